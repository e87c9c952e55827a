/*
 * Builds the contacts home screen: a vertical header of entry rows above the list this fragment
 * inherits, each row opening another screen when tapped. The header is built in onCreateView
 * before the super call and added to the list in onActivityCreated after the base setup, which
 * also hides some entries by sourceType or while no departments are loaded. onDeptItemClicked
 * tells rows apart by identity and gives each target a copy of this fragment's arguments with its
 * own keys added or removed. onPersonsLoaded attaches the header only while personCount is 0 and
 * removes it otherwise.
 */
package com.elnoren.mobile.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.courselist.StudentCourseListFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChatGroupSearchFragment;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.widget.DeptItemView;
import com.elnoren.mobile.notify.ui.SelGroupReceiverActivity;
import com.gartetor.task.TaskCallback2;
import com.gartetor.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录首页
 */
public class ContactsFragment extends ContactsBaseFragment {
    private View headerView;
    private View orgLabelView;
    private DeptItemView personGroupItem;
    private DeptItemView myContactsItem;
    private DeptItemView phoneContactsItem;
    private DeptItemView addFriendItem;
    private DeptItemView selectGroupItem;
    private DeptItemView groupChatItem;
    private DeptItemView orgContactsItem;
    private DeptItemView coursesItem;
    private DeptItemView followingItem;
    private DeptItemView fansItem;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // createHeaderView and getResString read activity, so it has to be set here, before
        // onCreateView runs.
        this.activity = getActivity();
    }

    //============== header ===================================
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The header is built before view creation is handed to the base class, so the header
        // views exist by the time onActivityCreated attaches it.
        headerView = createHeaderView(inflater);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Inflates one entry row that has no member count and sends its taps to onDeptItemClicked,
     * which matches the row against the item fields.
     */
    private DeptItemView createDeptItem(LayoutInflater inflater, String label) {
        DeptItemView item = (DeptItemView)inflater.inflate(R.layout.item_contacts_dept, null);
        item.setOptions(false, false, false);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeptItemClicked((DeptItemView) v);
            }
        });
        // usercount -1: the item shows no member count
        ContactsDepartmentInfo deptInfo = new ContactsDepartmentInfo();
        deptInfo.setUsercount(-1);
        deptInfo.setName(label);

        // Labels are compared as text, not by resource id, so the icon goes only to an item whose
        // label equals that resource's text.
        if (TextUtils.equals(label, getResString(R.string.pcenter_message_SendWeChat_Persongroup))) {
            item.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.contacts_persongroup, 0, 0, 0);
            item.nameView.setCompoundDrawablePadding(DisplayUtils.dp2px(activity, 5.0F));
        }
        item.setDepartmentInfo(deptInfo);
        return  item;
    }

    /**
     * The order of the addView calls sets the row order on screen; the organization label is a
     * plain view, not a clickable entry.
     */
    private LinearLayout createHeaderView(LayoutInflater inflater) {
        LinearLayout headerView = new LinearLayout(activity);
        headerView.setOrientation(LinearLayout.VERTICAL);
        personGroupItem=createDeptItem(inflater, getResString(R.string.pcenter_message_my_Persongroup));
        myContactsItem = createDeptItem(inflater, getResString(R.string.pcenter_message_SendWeChat_MyContacts));
        phoneContactsItem = createDeptItem(inflater, getResString(R.string.pcenter_message_SendWeChat_PhoneContacts));
        addFriendItem = createDeptItem(inflater, getResString(R.string.pcenter_contents_addFirend));
        selectGroupItem = createDeptItem(inflater, getResString(R.string.pcenter_message_SendWeChat_SelectGroup));
        coursesItem = createDeptItem(inflater, getResString(R.string.pcenter_message_courses_taken));
        groupChatItem = createDeptItem(inflater, getResString(R.string.pcenter_notes_group_addmember_MyGrouChat));
        orgContactsItem = createDeptItem(inflater, getResString(R.string.pcenter_message_SendWeChat_OrganizationContacts));
        followingItem = createDeptItem(inflater, getResString(R.string.pcenter_message_my_attention));
        fansItem = createDeptItem(inflater, getResString(R.string.pcenter_message_attention_my));
        orgLabelView = LayoutInflater.from(activity).inflate(R.layout.item_dept_group, null);
        TextView labelView = (TextView)orgLabelView.findViewById(R.id.tv_label);
        labelView.setText(getResString(R.string.pcenter_message_SendWeChat_OrganizationContacts));
        // One LayoutParams object, full width and wrapped height, is shared by every row added.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.addView(personGroupItem, itemParams);
        headerView.addView(orgContactsItem, itemParams);
        headerView.addView(orgLabelView, itemParams);
        headerView.addView(phoneContactsItem, itemParams);
        headerView.addView(myContactsItem, itemParams);
        headerView.addView(followingItem, itemParams);
        headerView.addView(fansItem, itemParams);

        return headerView;
    }

    public String getResString(int id) {
        return activity.getString(id);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For source CODE_6 the add-friend and courses entries are hidden.
        if(sourceType==Constants.CODE_6){
            addFriendItem.setVisibility(View.GONE);
            coursesItem.setVisibility(View.GONE);
        }
        // The header is added only after the super call, once listView exists.
        listView.addHeaderView(headerView);
        refreshLayout.setEnabled(false);
        progressView.setVisibility(View.GONE);
        // hide the organization entry until departments are available
        if (adapter.getDepartmentCount(true) == 0) {
            orgContactsItem.setVisibility(View.GONE);
            // Registered only when no departments were present here. After the data task posts its
            // result the count is checked again, and the entry is shown if departments came; it is
            // never hidden again by this callback.
            dataTask.setCallback(new TaskCallback2() {
                @Override
                public void onPostExecute(Object data) {
                    if (adapter.getDepartmentCount(true) != 0) {
                        orgContactsItem.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * A copy of the arguments is the base of each request, so keys put here (showDeptList,
     * choiceModel, isfollower) do not reach this screen's own arguments, which a rebuild reads.
     */
    private void onDeptItemClicked(DeptItemView view) {
        // My contacts and organization contacts open the same screen with the department list and
        // search header on and no "dept"; they differ only in EXTRA_FROM3, set to CODE_20 for the
        // first and removed for the second.
        Bundle params = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
        if (view == myContactsItem) {
            params.putBoolean("showDeptList", true);
            params.putBoolean("showSearchHeader", true);
            params.remove("dept");
            params.putInt(Constants.EXTRA_FROM3, Constants.CODE_20);
            Intent intent = new Intent(activity, ContactsBaseFragment.class);
            intent.putExtras(params);
            startFragmentForResult(intent, 1);
        } else if (view == phoneContactsItem) {
            // Phone contacts and group selection start through the host activity, so their results
            // reach the activity's onActivityResult rather than this fragment.
            Intent intent = new Intent(activity, SystemContactsActivity.class);
            params.putBoolean("choiceModel", false);
            intent.putExtras(params);
            getActivity().startActivityForResult(intent, 1);
        } else if (view == addFriendItem) {
        } else if (view == selectGroupItem) {
            startGroupSelection();
        } else if (view == coursesItem) {
            startFragment(new Intent(activity, StudentCourseListFragment.class));
        } else if (view == groupChatItem) {
            Intent intent = new Intent(activity, ChatGroupSearchFragment.class);
            intent.putExtras(params);
            startFragmentForResult(intent, 1);
        } else if (view == orgContactsItem) {
            params.putBoolean("showDeptList", true);
            params.putBoolean("showSearchHeader", true);
            params.remove("dept");
            params.remove(Constants.EXTRA_FROM3);
            Intent intent = new Intent(activity, ContactsBaseFragment.class);
            intent.putExtras(params);
            startFragmentForResult(intent, 1);
        }else if(view == personGroupItem){
            params.putBoolean("showDeptList", true);
            params.putBoolean("showSearchHeader", true);
            params.remove("dept");
            params.remove(Constants.EXTRA_FROM3);
            Intent intent = new Intent(activity, ContactPickerActivity.class);
            intent.putExtras(params);
            startFragmentForResult(intent, 1);
        }else if(view==followingItem){
            // isfollower 1 asks for the people the user follows and 0 for their followers, the
            // values ContactPersonListFragment reads as followType.
            Intent intent = new Intent(activity, FollowingFragment.class);
            params.putInt("isfollower", 1);
            intent.putExtras(params);
            startFragmentForResult(intent, 1);
        }else if(view==fansItem){
            Intent intent = new Intent(activity, BaseContactPersonFragment.class);
            params.putInt("isfollower", 0);
            intent.putExtras(params);
            startFragmentForResult(intent, 1);
        }
    }

    private void startGroupSelection() {
        // A copy of the arguments is used, so choiceModel does not reach this fragment's own
        // arguments.
        Bundle params = getArguments() != null ? new Bundle(getArguments()) : null;
        if (params == null) {
            params = new Bundle();
        }
        Intent intent = new Intent(activity, SelGroupReceiverActivity.class);
        // The group picker starts with an empty selection.
        intent.putParcelableArrayListExtra("selectedItems", new ArrayList<>());
        intent.putExtra("title", getResString(R.string.pcenter_message_SendWeChat_SelectGroup));
        params.putBoolean("choiceModel", false);
        intent.putExtras(params);
        getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View view) {
        // Only the search view is handled here; every other view goes to the base class.
        if (view == searchView) {
            Intent intent = new Intent(getActivity(), AllPersonSearchActivity.class);
            Bundle params = getArguments() != null ? new Bundle(getArguments()) : null;
            if (params == null) {
                params = new Bundle();
            }
            params.putBoolean("showContacts", true);			
            intent.putExtras(params);
            getActivity().startActivityForResult(intent, 1);
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onPersonsLoaded(List<ContactPersonInfo> persons) {
        super.onPersonsLoaded(persons);
        // The header's visibility records whether it is attached, so it is added or removed only
        // when personCount crosses zero, never twice in a row.
        if (personCount == 0) {
            if (headerView.getVisibility() == View.GONE) {
                headerView.setVisibility(View.VISIBLE);
                listView.addHeaderView(headerView);
            }
        } else {
            if (headerView.getVisibility() == View.VISIBLE) {
                headerView.setVisibility(View.GONE);
                listView.removeHeaderView(headerView);
            }
        }
    }

    @Override
    protected void onEmptyStateHidden() {
    }

    @Override
    protected void setTitleText() {
        super.setTitleText();
        titleView.setText(getResString(R.string.pcenter_message_Contacts));
    }

    @Override
    protected void onPageChanged(int tabIndex) {
    }

    @Override
    protected void updateHeaderVisibility(boolean headerVisibility) {
        // A visible header hides the progress view and the organization label and pads the content
        // 200 dp from the top; otherwise only the label comes back.
        emptyView.setVisibility(View.GONE);
        if (headerVisibility) {
            progressView.setVisibility(View.GONE);
            orgLabelView.setVisibility(View.GONE);
            contentView.setPadding(0, DisplayUtils.dp2px(activity, 200.0F), 0, 0);
        } else {
            orgLabelView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hideGroupLabel(boolean blHide) {
        orgLabelView.setVisibility(View.GONE);
    }
}
