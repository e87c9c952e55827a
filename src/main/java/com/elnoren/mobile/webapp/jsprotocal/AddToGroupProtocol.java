/*
 * Joins a group described by the web page and reports the outcome back through the JS callback.
 * handleCall decodes the "groupInfo" JSON string into a Group with Gson and stores it in the group
 * field. joinGroup then hands that group to GroupJoinHelper, which may show a join-request popup
 * over the activity's root view. Both the helper's load callback and the popup's result lead to
 * sendJoinResult. The constructor needs a FragmentActivity because the helper works with its
 * support LoaderManager.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.view.View;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupBranchManager;
import com.elnoren.mobile.group.ui.GroupJoinHelper;
import com.elnoren.mobile.group.ui.JoinRequestPopup;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.StringUtils3;
import com.gartetor.to.TData;
import com.gartetor.ui.WebClient;

import java.util.List;

import org.json.JSONObject;

@ApiInfo(name = "CLIENT_ADDTO_GROUP")
public class AddToGroupProtocol extends BaseJsProtocalExecutor {

    /**
     * Request code handed to GroupJoinHelper together with the loader manager.
     */
    private static final int JOIN_GROUP_REQUEST_CODE = 0x0000FF55;

    private LoaderManager loaderManager;

    /**
     * 要加入的群组
     */
    private Group group;

    public AddToGroupProtocol(FragmentActivity activity, WebClient client) {
        super(activity, client);
        loaderManager = activity.getSupportLoaderManager();
    }

    @Override
    public void handleCall(String data) {
        if(StringUtils3.isEmpty(data)){
            return;
        }
        // Registers on the GroupBranchManager singleton on every call with data, before the
        // payload is parsed.
        GroupBranchManager.getInstance().addListener(groupListener);
        try{
            JSONObject object = new JSONObject(data);
            final String groupInfo = object.optString("groupInfo");
            if(StringUtils3.isEmpty(groupInfo)){
                return;
            }
            // A payload that isn't valid JSON, or groupInfo that Gson can't map, ends in the catch
            // below, and nothing is sent to the page.
            group = GsonHelper.getInstance().fromJson(groupInfo,Group.class);
            joinGroup();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private GroupBranchManager.GroupListener groupListener = new GroupBranchManager.GroupListener(){

        @Override
        public void onGroupsLoaded(List<Group> groups) {
            if(groups.isEmpty()){
                return;
            }
            Group group = groups.get(0);
            if(group.getIsFolder()!=1){
                return;
            }
            String uid = group.getId();
        }
    };

    private void joinGroup() {
        // A missing group or a group without an id is dropped without any answer.
        if (group == null || group.getId() == null) return;
        // A status_join of 1 skips the join flow entirely, and then no result is sent to the page.
        if (group.getStatus_join() != 1) {
            GroupJoinHelper groupJoinHelper = GroupJoinHelper.create(activity, group, loaderManager, JOIN_GROUP_REQUEST_CODE);
            groupJoinHelper.setListener(new GroupJoinHelper.LoadCallback() {
                @Override
                public void onJoinStart() {
                    // The loading indicator shown here is hidden again in onJoinResult or in the
                    // popup's onResult before the result is sent.
                    webClient.showLoading("正在加入小组...");
                }

                @Override
                public void onJoinResult(TData data) {
                    webClient.hideLoading();
                    sendJoinResult(group, data);
                }

                @Override
                public void onJoinError(String errMsg) {

                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish() {


                }
            });
            // The popup is anchored to the root of the window's content view.
            View activityRoot = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
            groupJoinHelper.join(activityRoot, new JoinRequestPopup.PopupListener() {

                @Override
                public void onSubmitStart() {

                }

                @Override
                public void onError(String error) {

                }

                @Override
                public void onResult(TData<String> data) {
                    // The popup result can arrive after the page or the activity is gone; then the
                    // indicator and the page are left alone.
                    if (webClient == null || getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    webClient.hideLoading();
                    sendJoinResult(group, data);
                }

                @Override
                public void onDismiss2() {

                }

                @Override
                public void onJoinSuccess(Group groups, String tip) {


                }
            });
        }
    }

    /**
     * Example: result 1 with msg "ok" sends {"result":1,"resultMsg":"ok","groupId":<id>}; any
     * other result sends the error message as resultMsg and no groupId.
     */
    private void sendJoinResult(Group group, TData<String> data) {
        try{
            JSONObject object = new JSONObject();
            int result = data.getResult();
            object.put("result",data.getResult());
            if(result == 1){
                object.put("resultMsg",data.getMsg());
                object.put("groupId",group.getId());
            }else{
                object.put("resultMsg",data.getErrorMsg());
            }
            // Any exception while building or sending is caught below, and then the page gets no
            // answer.
            webClient.executeJsCallback(protocolName,object.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void release(){
        super.release();
        // Also calls clear on the GroupBranchManager singleton that handleCall registered with.
        GroupBranchManager.getInstance().clear();
    }
}
