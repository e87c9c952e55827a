/*
 * Pages through the readers of one topic, shows their count in the title bar, and decorates each
 * reader with flower counts and attention state. The base list fragment fetches pages from
 * buildUrl; after each load, onLoadComplete takes totalCount as the read count and calls
 * loadData2. loadData2 asks ContactFlowerLoader for flower data only for members that have none
 * yet, merges results into dataList by uid, and asks AttentionManager for attention states; both
 * callbacks redraw the adapter. EventBus ContactSlot events and an OK result from the friend
 * validation screen also just redraw the list.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.BaseDataListFragment;
import com.elnoren.mobile.contacts.ContactFlowerLoader;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.model.ContactSlot;
import com.elnoren.mobile.contacts.friend.AttentionManager;
import com.elnoren.mobile.contacts.ui.ContactListAdapter;
import com.elnoren.mobile.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.note.ui.NoteFriendAdapter;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TopicMemberFragment extends BaseDataListFragment<ContactPersonInfo> implements ContactListAdapter.AttentionListener {

    private static final int REQUEST_CODE_VALIDATE = 65075;

    private String topicId;
    private int readCount;
    private ContactFlowerLoader friendManager;
    private AttentionManager flowerManager;

    public TopicMemberFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // topicId and readCount must be in the arguments and are read before
        // super.onActivityCreated; a missing readCount gives 0.
        topicId = getArguments().getString("topicId");
        readCount = getArguments().getInt("readCount");
        super.onActivityCreated(savedInstanceState);

        // The title shows the argument's count until the first page load replaces it with
        // totalCount.
        showReadCount();

        friendManager = new ContactFlowerLoader(activity);
        flowerManager = new AttentionManager(activity);
        // loadData2 runs here on whatever dataList holds now, and again after every page load.
        loadData2();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here and unregistration in onStop are paired, so ContactSlot events arrive
        // only while the fragment is started.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void updateFriendInfo(ContactSlot slot) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showReadCount() {
        // For readCount 12 the title is "12 " followed by the read-count label.
        String title = this.readCount + " " + getString(R.string.topiclist_code_readcount);
        titleBar.titleText.setText(title);
    }

    @Override
    protected String buildUrl(int pageIndex, int pageSize) {
        return ApiUrls.getTopicReaderListUrl(activity, topicId, pageIndex, pageSize);
    }

    @Override
    protected Class<ContactPersonInfo> getDataClass() {
        return ContactPersonInfo.class;
    }

    @Override
    protected BaseAdapter createAdapter() {
        NoteFriendAdapter adapter = new NoteFriendAdapter(activity, dataList);
        // 关注事件监听
        adapter.setAttentionListener(this);
        // 加载关注状态管理
        adapter.setAttentionManager(flowerManager);
        return adapter;
    }

    //负责loadData2()请求
    @Override
    protected void onLoadComplete() {
        // The server's total replaces the count passed in the arguments.
        readCount = totalCount;
        showReadCount();
        loadData2();
    }

    protected void loadData2() {
        // Only members without flower data are requested, so members filled by an earlier page are
        // not requested again.
        List<ContactPersonInfo> contacts = getUnflowerredMembers();
        // 主动加载赞
        friendManager.setContacts(contacts);
        friendManager.loadFlowerData(new TaskCallback2() {

            @Override
            public void onPostExecute(Object result) {
                // The request can finish after the activity closes; the result is dropped then.
                if (ActivityUtils.isFinishing(getActivity())) {
                    return;
                }
                if (result != null) {
                    // The result is cast unchecked and must be a TDataList of FriendFlowerData.
                    TDataList<FriendFlowerData> tDataList = (TDataList<FriendFlowerData>) result;
                    if (tDataList.getData() != null){
                        TList<FriendFlowerData> friendFlowerMList = tDataList.getData();
                        if (friendFlowerMList.getList() != null){
                            applyFlowerData(friendFlowerMList.getList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        // 主动加载关注状态
        flowerManager.loadStates(contacts, new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private List<ContactPersonInfo> getUnflowerredMembers() {
        List<ContactPersonInfo> members = new ArrayList<ContactPersonInfo>();
        // Iterates over a copy, so the loop runs on a fixed snapshot of dataList.
        List<ContactPersonInfo> tmpList = new ArrayList<ContactPersonInfo>(dataList);
        for (ContactPersonInfo member : tmpList) {
            if (member.getUserFlowerData() == null) {
                members.add(member);
            }
        }
        return members;
    }

    /**
     * Each result is matched to the first member with the same uid, then the search stops; results
     * with no matching uid are ignored. puid is filled only when the member has none, while the
     * flower count is always overwritten. The copied list holds the same member objects as
     * dataList, so the changes show after notifyDataSetChanged.
     */
    private void applyFlowerData(List<FriendFlowerData> dataList) {
        List<ContactPersonInfo> members = new ArrayList<ContactPersonInfo>(this.dataList);
        for (FriendFlowerData data : dataList) {
            for (ContactPersonInfo member : members) {
                if (member.getUid().equals(data.getUid())) {
                    if (StringUtils3.isEmpty(member.getPuid())) {
                        member.setPuid(data.getPuid());
                    }
                    member.setUserFlowerData(data.getCount());
                    break;
                }
            }
        }
    }

    @Override
    public void onAttentionClick(ContactPersonInfo contact, boolean isAttention) {
        // Opens the validation screen asking for the opposite of the current attention state; the
        // outcome returns to onActivityResult under REQUEST_CODE_VALIDATE.
        ValidateFriendActivity.startByFriendId(activity, REQUEST_CODE_VALIDATE, contact.getUid(), !isAttention);
    }

    @Override
    public void onActivityResult(int resultCode, int responseCode, Intent data) {
        // Only this request finishing with RESULT_OK refreshes the list.
        if (resultCode == REQUEST_CODE_VALIDATE && responseCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // The attention manager is released before the base teardown.
        flowerManager.release();
        super.onDestroy();
    }
}
