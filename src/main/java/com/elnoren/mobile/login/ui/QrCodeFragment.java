/*
 * Shows the signed-in user's QR code, built on the device from the user id, together with the
 * user's avatar, nickname and unit name. onAttach reads the user and unit from the login session.
 * onCreateView then either finishes the page when there is no user, or inflates the layout, fills
 * it in initViews and draws the code in loadQrCode. The close button finishes the host activity.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.LegacyFragment;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupQrUtils;
import com.elnoren.mobile.group.widget.GroupHead;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.DisplayUtils;

/**
 * 我的二维码
 */
public class QrCodeFragment extends LegacyFragment implements View.OnClickListener {

    private Activity hostActivity;
    /**
     * Read from the session in onAttach; used only to show the unit name.
     */
    private UnitInfo unit;
    /**
     * Null when nobody is signed in; onCreateView checks this before any view code uses it.
     */
    private UserInfo user;

    /* View */
    private GroupHead groupHead;
    private TextView groupName;//用户昵称
    private TextView unitName; //单位名字
    private ImageView qrImage;
    private CircleProgressBar progressBar;
    private Button closeButton;
    private TextView titleView;
    private TextView tipText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The user is read in onAttach. With no logged-in user, no view is built and the page goes
        // back (finish: a back press here would pop the fragment manager in the middle of its own
        // transaction).
        if (user == null) {
            Toast.makeText(hostActivity, "您还没有登录", Toast.LENGTH_SHORT).show();
            hostActivity.finish();
            return null;
        }
        View view = inflater.inflate(R.layout.view_group_qrcode, container, false);
        initViews(view);
        // The QR content is the user id alone.
        loadQrCode(user.getId());
        return view;
    }

    private void loadQrCode(String uid) {
        // The bitmap is 146 dp converted to pixels for the screen's density.
        Bitmap bit = GroupQrUtils.createQrCode(uid, DisplayUtils.dp2px(hostActivity, 146.0F));
        if (bit != null) {
            qrImage.setImageBitmap(bit);
        }
        // The spinner is hidden whether or not a bitmap came back; on null the image view keeps
        // whatever the layout sets.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
        com.elnoren.mobile.login.LoginSession session = com.elnoren.mobile.login.LoginSession.getInstance(this.hostActivity);
        // The session hands out an empty user when nobody is signed in; that counts as no user.
        user = session.isLoggedIn() ? session.getUser() : null;
        // Read even when no user is signed in, but only used in initViews, which runs after the
        // user check.
        unit = com.elnoren.mobile.login.LoginSession.getInstance(this.hostActivity).getUnit();
    }

    private void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        titleView.setText("我的二维码");

        groupHead = (GroupHead) rootView.findViewById(R.id.ivGroupAvatar);
        groupName = (TextView) rootView.findViewById(R.id.tvGroupName);
        closeButton = (Button) rootView.findViewById(R.id.btnLeft);
        progressBar = (CircleProgressBar) rootView.findViewById(R.id.pbLoading);

        qrImage = (ImageView) rootView.findViewById(R.id.ivQRCode);
        unitName = (TextView) rootView.findViewById(R.id.tvUnitName);
        tipText = (TextView) rootView.findViewById(R.id.tip_text);

        // Relies on user being non-null, which onCreateView checks before calling this.
        groupHead.setUrl(user.getAvatarUrl());
        groupName.setText(user.getNickName());
        unitName.setText(unit.getName());
        unitName.setVisibility(View.VISIBLE);
        tipText.setText(R.string.hint_scan_user_qrcode);


        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closing finishes the whole host activity, not just this fragment.
        if (v.equals(closeButton)) {
            hostActivity.finish();
        }
    }
}
