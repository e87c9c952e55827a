/*
 * Offers two ways to choose who a notebook is shared with: whole groups through
 * SelGroupReceiverActivity, or personal groups through ContactPickerActivity, both in choice mode.
 * An OK result with data from either picker is tagged with isFromGroup (true for groups, false for
 * personal groups) and set as the host's result before the host finishes. The back button finishes
 * the host with RESULT_CANCELED.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.contacts.ui.ContactPickerActivity;
import com.elnoren.mobile.notify.ui.SelGroupReceiverActivity;

public class ShareRangeFragment extends BaseFragment implements View.OnClickListener {
    protected Button leftButton;
    protected Button rightButton;
    protected TextView titleView;
    protected View groupView;
    protected View personGroupView;
    /**
     * The host captured in onAttach; every result and finish goes through it.
     */
    private Activity activity;

    /**
     * Request codes that tell the two pickers apart in onActivityResult.
     */
    private final static int requestGroup = 9814;
    private final static int requestPersonGroup = 9815;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notebook_select_contact_fragment, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View convertView) {
        rightButton = convertView.findViewById(R.id.btnRight);
        titleView = convertView.findViewById(R.id.tvTitle);
        titleView.setText(R.string.pcenter_notes_share_range);
        titleView.setVisibility(View.VISIBLE);
        leftButton = convertView.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        personGroupView = convertView.findViewById(R.id.rlpersonGroup);
        groupView = convertView.findViewById(R.id.rlGroup);
        personGroupView.setOnClickListener(this);
        groupView.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btnLeft) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else if (vId == R.id.rlGroup) {
            // When the fragment has arguments, the flags are put straight into that bundle, so
            // they remain there for later clicks.
            Bundle data = getArguments();
            if (data == null) {
                data = new Bundle();
            }
            Intent selContactIntent = new Intent(activity, SelGroupReceiverActivity.class);
            selContactIntent.putExtra("title", activity.getString(R.string.pcenter_message_SendWeChat_SelectGroup));
            data.putBoolean("choiceModel", true);
            data.putBoolean("onlyChoiceGroup", true);
            selContactIntent.putExtras(data);
            getActivity().startActivityForResult(selContactIntent, requestGroup);
        } else if (vId == R.id.rlpersonGroup) {
            // The arguments are copied, so the flags below and the removed EXTRA_FROM3 key leave
            // the fragment's own bundle unchanged.
            Bundle data = getArguments() != null ? new Bundle(getArguments()) : null;
            if (data == null) {
                data = new Bundle();
            }
            data.putBoolean("showDeptList", false);
            data.putBoolean("showSearchHeader", false);
            data.putBoolean("choiceModel", true);
            data.putInt("choiceModelFlag", 10);
            data.putString("title", activity.getString(R.string.pcenter_message_my_Persongroup));
            data.remove(Constants.EXTRA_FROM3);
            Intent addContact = new Intent(activity, ContactPickerActivity.class);
            addContact.putExtras(data);
            ActivityLauncher.startForResult(activity, addContact, requestPersonGroup);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestGroup) {
            // A canceled pick or missing data leaves this screen open.
            if (resultCode == Activity.RESULT_OK && data != null) {
                data.putExtra("isFromGroup", true);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        } else if (requestCode == requestPersonGroup) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                data.putExtra("isFromGroup", false);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }
        // super runs after the result is handled, even when the host has already been asked to
        // finish.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
