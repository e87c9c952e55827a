/*
 * Shows the user's invite code and a QR image of the invite URL in a styled dialog. The
 * constructor inflates the layout and finds the views. setUserProfile then fills the code text,
 * renders the QR bitmap and wires the share, scan-guide and long-press-copy actions, but the
 * actions are wired only when the profile has an invite URL. Taps on the user-info text are passed
 * to the InfoClickListener given to setListener, and setUserInfoVisible shows or removes that
 * text.
 */
package com.elnoren.mobile.login.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.email.utils.StringUtils2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardLauncher;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.GroupQrUtils;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.ui.GroupScanInstructionsActivity;
import com.elnoren.mobile.group.widget.UserForwordInfo;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

public class InviteCodeDialog extends Dialog {

    private TextView inviteCodeText;

    private ImageView qrImageView;

    private CircleProgressBar progressBar;

    private Context context;

    private UserProfile userProfile;

    private TextView userInfoText;

    public InviteCodeDialog(Context context) {
        // Views are found here in the constructor, so setUserProfile and setUserInfoVisible can be
        // called as soon as the dialog exists.
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    private void initViews() {
        super.setContentView(R.layout.dialog_user_qrcode_view);
        inviteCodeText = (TextView) findViewById(R.id.tvInvitCode);
        qrImageView = (ImageView) findViewById(R.id.ivQRCode);
        progressBar = (CircleProgressBar) findViewById(R.id.pbLoading);
        userInfoText = (TextView) findViewById(R.id.tvShowUserInfo);
        // The listener field is read at tap time, so a listener set with setListener after
        // construction still receives taps; with none set, the tap does nothing.
        userInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoClickListener !=null){
                    infoClickListener.onInfoClick();
                }
            }
        });
    }

    /**
     * Runs on every refreshInviteCode call that finds an invite URL; each view keeps one listener
     * of each kind, so repeated calls replace the listeners rather than stack them.
     */
    private void bindListeners() {
        Button shareBtn = (Button) findViewById(R.id.btnShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareInviteCode();
            }
        });

        TextView viewHelpTextView = (TextView) findViewById(R.id.tvScanHint);
        viewHelpTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openScanGuide();
            }
        });

        // Returning true consumes the long press, so no ordinary click follows; the code copied is
        // read from the current userProfile at the moment of the press.
        inviteCodeText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                StringUtils2.copyToClipboard(userProfile.getInviteCode(), context);
                ToastUtils.showShort(context, "邀请码已复制到粘贴板");
                return true;
            }
        });
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
        refreshInviteCode();

    }

    /**
     * The code text is set only when the code is non-empty, so an empty code leaves whatever text
     * was there. The QR branch is independent: a missing profile or empty URL skips the image and
     * the action wiring and shows the failure toast, even when the code text was just set.
     */
    private void refreshInviteCode() {
        if (userProfile != null && !StringUtils3.isEmpty(userProfile.getInviteCode())) {
            inviteCodeText.setText(userProfile.getInviteCode());
        }

        if (userProfile != null && !StringUtils3.isEmpty(userProfile.getInviteCodeUrl())) {

            // The progress bar is shown and hidden within this same synchronous call, around the
            // QR generation.
            progressBar.setVisibility(View.VISIBLE);

            // The side length of the bitmap is 182 passed through DisplayUtils.dp2px with this
            // dialog's context.
            Bitmap codeImage = GroupQrUtils.createQrCode(userProfile.getInviteCodeUrl(), DisplayUtils.dp2px(getContext(), 182.0f));

            // A null bitmap leaves the previous image in place.
            if (codeImage != null) {
                qrImageView.setImageBitmap(codeImage);
            }

            bindListeners();

            progressBar.setVisibility(View.GONE);
        } else {
            ToastUtils.show(getContext(), "邀请码获取失败了");
        }
    }

    private void openScanGuide() {
        Intent intent = new Intent(context, GroupScanInstructionsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Converts the profile with UserForwordInfo.castUserInfo, wraps it in a SourceData of source
     * type 20 and hands it to ForwardLauncher with the context given to the constructor.
     */
    private void shareInviteCode() {
        UserForwordInfo userForwordInfo = UserForwordInfo.castUserInfo(userProfile);
        SourceData sharedata = new SourceData();
        sharedata.setSourceType(20);
        sharedata.setUserForwordInfo(userForwordInfo);
        ForwardLauncher.forward(context, sharedata);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden text takes no layout space.
     */
    public void setUserInfoVisible(boolean isVisible) {
        if (isVisible) {
            userInfoText.setVisibility(View.VISIBLE);
        } else {
            userInfoText.setVisibility(View.GONE);
        }

    }

    public interface InfoClickListener {
        public void onInfoClick();
    }

    /**
     * Null until setListener is called; the info-text tap checks for that.
     */
    private InfoClickListener infoClickListener;

    public void setListener(InfoClickListener listener) {
        this.infoClickListener = listener;
    }
}
