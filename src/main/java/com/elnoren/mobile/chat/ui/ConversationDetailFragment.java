/*
 * Shows a two-option screen for the host activity and returns the user's choice to its caller.
 * onAttach reads the "in" flag and a "conversationInfo" parcelable from the activity's launch
 * intent, before onCreateView runs. initViews then uses that flag to show either the "in" row or
 * the "out" row. onClick closes the activity with a cancelled result for the left button. The
 * right button and the visible row all return RESULT_OK together with the activity's own launch
 * intent.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.ConversationInfo;

/**
 * The fragment holds its views as fields so that onClick can tell which view was tapped by
 * comparing identities.
 */
public class ConversationDetailFragment extends BaseFragment implements View.OnClickListener {

    View containerView;
    private Activity activity;
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;

    private TextView inView;
    private TextView outView;

    private View divider;

    private boolean inMode;
    private ConversationInfo conversation;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The Fragment lifecycle calls onAttach before onCreateView, so inMode is already set when
        // initViews reads it; a missing extra defaults to false, which selects the "out" row.
        inMode = this.activity.getIntent().getBooleanExtra("in", false);
        conversation = this.activity.getIntent().getParcelableExtra("conversationInfo");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing a null parent means the root's layout params from the XML are not applied
        // against the container.
        View view = inflater.inflate(R.layout.activity_move_to_folder, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        containerView = view.findViewById(R.id.rlContainer);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.sub_moveToFolder));
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        // The right button is reused as a visible "done" action with fixed text, colour and a 16sp
        // size, so it no longer relies on the layout's defaults.
        rightButton.setText(getString(R.string.comment_done));
        rightButton.setTextColor(getResources().getColor(R.color.user_change_btn));
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        inView = (TextView) view.findViewById(R.id.tv_in);
        outView = (TextView) view.findViewById(R.id.tv_out);
        divider = view.findViewById(R.id.viewline);
        // Only one of the two rows is visible at a time, so only that row can receive a click; the
        // other is GONE.
        if (inMode) {
            inView.setVisibility(View.VISIBLE);
            outView.setVisibility(View.GONE);
        } else {
            inView.setVisibility(View.GONE);
            outView.setVisibility(View.VISIBLE);
        }

        divider.setVisibility(View.VISIBLE);
        containerView.setBackgroundColor(getResources().getColor(R.color.white));
        outView.setOnClickListener(this);
        inView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(leftButton)) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else if (v.equals(rightButton)) {
            // The activity's original intent is passed back unchanged, so the caller gets the same
            // extras it sent ("in", "conversationInfo") together with the OK code.
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
            activity.finish();
        } else if (v.equals(outView)) {
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
            activity.finish();
        } else if (v.equals(inView)) {
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
            activity.finish();
        }
    }
}
