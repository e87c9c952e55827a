/*
 * Renders one contact row. After inflation it caches its child views. bindPersonInfo then fills
 * the name, unit, flower statistics, avatar and an optional source label from a ContactPersonInfo,
 * and makes a tap on the avatar open a profile screen. onFinishInflate has to run before any other
 * method, because all of them work on the cached children. setShowFrom only counts at the next
 * bindPersonInfo. The three button methods reveal trailing action buttons by giving the container
 * a negative right margin equal to the buttons' width.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.util.TextHighlighter;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.StringUtils3;

/**
 * 联系人ItemView
 */
public class FriendItemView extends LinearLayout {

    public View containerView;
    /**
     * The contact from the last bindPersonInfo call, or null until the first bind.
     */
    private ContactPersonInfo personInfo;
    public CheckBox selectCheckBox;
    public ImageView iconView;
    public TextView nameView;
    public TextView deleteView;
    public TextView attentionDeleteView;
    public TextView moveView;
    public TextView unitView;
    public TextView attentionView;
    public ImageView arrowView;
    public TextView countView;
    public TextView groupNameView;
    public TextView timeView;
    //来源
    private TextView fromView;
    public StatisUserDataView flowerView;
    public FriendFlowerData flowerData;
    public TextView attentionMeView;
    public LinearLayout attentionLayout;
    private Context context;
    /**
     * Read only inside bindPersonInfo, so changing it has no effect until the row is bound again.
     */
    private boolean showFrom = false;
    /**
     * Singleton fetched once in the constructor. Name lookup falls back to the raw show name only
     * when this is null.
     */
    private ContactManager contactNameHelper;

    /**
     * Inflation constructor. It keeps the context because image loading and starting the profile
     * activity both need it.
     */
    public FriendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        contactNameHelper = ContactManager.getInstance(context);
    }

    public FriendItemView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        containerView = this.findViewById(R.id.itemContainer);
        selectCheckBox = (CheckBox) findViewById(R.id.cb_selected);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        attentionDeleteView = (TextView) findViewById(R.id.tvAttentionDelete);
        moveView = (TextView) findViewById(R.id.tvMove);
        unitView = (TextView) findViewById(R.id.tv_unit);
        attentionView = (TextView) findViewById(R.id.tv_attention);
        arrowView = (ImageView) findViewById(R.id.ivRightArrow);
        countView = (TextView) findViewById(R.id.tvCount);
        groupNameView = (TextView) findViewById(R.id.tvGroupName);
        timeView = (TextView) findViewById(R.id.tvTime);
        flowerView = (StatisUserDataView) findViewById(R.id.userFlower);
        attentionMeView = (TextView) findViewById(R.id.tvAttentionMe);
        attentionLayout = (LinearLayout) findViewById(R.id.linearl_attention);
        fromView = (TextView) findViewById(R.id.tvFrom);
    }

    /**
     * Takes effect at the next bindPersonInfo call and does not redraw the current row. When it is
     * false, the label's visibility is not touched by a bind.
     */
    public void setShowFrom(boolean showFrom) {
        this.showFrom = showFrom;
    }

    /**
     * Picks one of two fixed labels from the contact type. Type 11 gives the first label and every
     * other value gives the second. The label is made non-clickable each time.
     */
    private void updateFromText(ContactPersonInfo contactPersonInfo) {
        fromView.setVisibility(VISIBLE);
        int resetCode = contactPersonInfo.getType();
        fromView.setClickable(false);
        if (resetCode == 11) {
            fromView.setText("全网");
        } else {
            fromView.setText("通讯录");
        }
    }

    public ContactPersonInfo getPersonInfo() {
        return personInfo;
    }

    /**
     * bNOName reaches the flower view as 1 when true and 0 when false. Every visible field is set
     * in both branches, so a recycled row never keeps state from its previous contact.
     */
    public void bindPersonInfo(final ContactPersonInfo personInfo, boolean bNOName) {
        this.personInfo = personInfo;
        String n = "";
        if (contactNameHelper != null) {
            // The uid is turned into a string key by concatenating it with "", and the contact's
            // show name is passed in too.
            n = contactNameHelper.getDisplayName(this.personInfo.getUid() + "", this.personInfo.getShowName());
        } else {
            n = this.personInfo.getShowName();
        }
        TextHighlighter.setHighlightedText(nameView, n);

        // Both branches set visibility, so an empty school name on a reused row hides the unit
        // text that an earlier bind had shown.
        if (StringUtils3.isEmpty(this.personInfo.getSchoolname())) {
            unitView.setVisibility(View.GONE);
        } else {
            unitView.setText(this.personInfo.getSchoolname());
            unitView.setVisibility(View.VISIBLE);
        }

        UserFlowerData userFlowerData = personInfo.getUserFlowerData();
        if (userFlowerData != null) {
            // The flower view gets the statistics together with a UserInfo built from the same
            // contact.
            UserInfo userInfo = personInfo.toUserInfo();
            flowerView.setData(userFlowerData, userInfo, (bNOName ? 1 : 0));
            flowerView.setVisibility(VISIBLE);
        } else {
            flowerView.setVisibility(View.GONE);
        }
        String pic = this.personInfo.getPic();
        // The head-portrait drawable is passed as the default resource for this image load.
        ActivityUtils.loadImage(context, pic, iconView, R.drawable.icon_user_head_portrait);

        // A new listener replaces the old one on every bind. It captures the parameter, not the
        // field, so a reused row opens the contact it was bound to this time.
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginInfo(personInfo.getUid(), personInfo.getPuid());
            }
        });
        if (showFrom) {
            updateFromText(personInfo);
        }
    }

    /**
     * Concatenating with "" turns each id into a string, and a null id becomes the text "null".
     */
    private void openLoginInfo(String uid, String puid) {
        Intent intent = new Intent(context, LoginInfoActivity.class);
        intent.putExtra("uid", "" + uid);
        intent.putExtra("puid", "" + puid);
        context.startActivity(intent);
    }

    /**
     * For show=true the move and delete buttons become visible and the right margin is set to
     * minus 120dp, e.g. -240px at density 2. For show=false both buttons are hidden and the margin
     * returns to 0.
     */
    public void setShowDelButton(boolean show) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) containerView.getLayoutParams();
        moveView.setVisibility(show ? View.VISIBLE : View.GONE);
        deleteView.setVisibility(show ? View.VISIBLE : View.GONE);
        int width = show ? 120 : 0;
        params.rightMargin = 0 - DisplayUtils.dp2px(getContext(), width);
        containerView.setLayoutParams(params);
    }

    /**
     * Shows only the move button, with a 60dp negative margin, which is half the width used when
     * both buttons are shown.
     */
    public void showMoveButton() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) containerView.getLayoutParams();
        moveView.setVisibility(View.VISIBLE);
        deleteView.setVisibility(View.GONE);
        int width = 60;
        params.rightMargin = 0 - DisplayUtils.dp2px(getContext(), width);
        containerView.setLayoutParams(params);
    }

    /**
     * Hides the delete and move buttons first, so only the attention-delete button can be
     * revealed. Its 80dp width is converted before the choice, and show=false resets the margin to
     * 0.
     */
    public void setShowAttentionDelButton(boolean show) {
        deleteView.setVisibility(View.GONE);
        moveView.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) containerView.getLayoutParams();
        int width = DisplayUtils.dp2px(getContext(), 80);
        attentionDeleteView.setVisibility(show ? View.VISIBLE : View.GONE);
        int marginRight = show ? width : 0;
        params.rightMargin = 0 - marginRight;
        containerView.setLayoutParams(params);
    }
}
