package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.ChatNotifyDisabledHelper;
import com.elnoren.mobile.chat.util.NoDisturbUtil;
import com.gartetor.util.DisplayUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one chat group (argument "imGroupId"): "do not disturb" turns the group's
 * notifications and push off. A change is reported to the opener as RESULT_OK.
 */
public class GroupSettingFragment extends BaseFragment {
    private String groupId;
    private Switch noDisturbSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        groupId = getArguments().getString("imGroupId");
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = DisplayUtils.dp2px(getActivity(), 12);
        root.setPadding(padding, padding, padding, padding);
        noDisturbSwitch = new Switch(getActivity());
        noDisturbSwitch.setText("消息免打扰");
        noDisturbSwitch.setChecked(ChatNotifyDisabledHelper
                .loadGroupsOfNotificationDisabledNew(getActivity()).contains(groupId));
        noDisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNoDisturb(isChecked);
            }
        });
        root.addView(noDisturbSwitch, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void setNoDisturb(final boolean noDisturb) {
        if (noDisturb) {
            NoDisturbUtil.setGroupNoDisturb(getActivity(), groupId);
        } else {
            NoDisturbUtil.clearGroupNoDisturb(getActivity(), groupId);
        }
        final List<String> groupIds = new ArrayList<String>();
        groupIds.add(groupId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().pushManager().updatePushServiceForGroup(groupIds, noDisturb);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        getActivity().setResult(Activity.RESULT_OK);
    }
}
