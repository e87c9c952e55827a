/*
 * Lets the web page pick files through the CLIENT_SELECT_CLOUDRES call. handleCall shows a cloud
 * disk popup anchored to the page title, and each of its three menu entries starts a different
 * picker activity for a result, each under its own request code. onActivityResult routes the
 * result by that code. File lists from the cloud list or the file manager are serialized with Gson
 * and sent back under this protocol's name, while the web viewer's string result goes to
 * CLIENT_WEB_EXTRAINFO.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudDiskMenuListener;
import com.elnoren.mobile.clouddisk.CloudDiskPopupHelper;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.common.GsonHelper;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

@ApiInfo(name = "CLIENT_SELECT_CLOUDRES")
public class CloudResSelectProtocol extends BaseJsProtocalExecutor {
    /**
     * These three codes must stay distinct, since onActivityResult tells the pickers apart by them
     * alone.
     */
    private static final int REQUEST_WEB_EXTRA_INFO = 0x4901;
    private static final int REQUEST_CLOUD_FILE_LIST = 0x4902;
    private static final int REQUEST_FILE_MANAGER = 0x4903;

    private View titleView;

    public CloudResSelectProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }


    @Override
    public void handleCall(String param) {
        // The parameter from the page is not read, so every call opens the same menu.
        showCloudDiskMenu();
    }

    private void showCloudDiskMenu() {
        // view is inherited, and the popup is anchored to its R.id.title child.
        titleView = view.findViewById(R.id.title);
        CloudDiskPopupHelper popupHelper = new CloudDiskPopupHelper(activity, titleView);
        popupHelper.setSelectMode(true);
        popupHelper.show();
        popupHelper.setMenuListener(new CloudDiskMenuListener() {
            @Override
            public void onMyCloudClick() {
                openCloudFileList();//我的云盘
            }

            @Override
            public void onWebCloudClick() {
                openWebViewer();
            }

            @Override
            public void onLocalFileClick() {
                openFileManager();
            }
        });
    }

    private void openFileManager() {
        Intent intent = new Intent(getActivity(), FileManagerActivity.class);
        // The file manager gets an empty destination and mode 2. Its selection comes back as a
        // list directly under the "data" extra, not inside a bundle.
        intent.putExtra("destination", "");
        intent.putExtra("mode", 2);
        getActivity().startActivityForResult(intent, REQUEST_FILE_MANAGER);
    }

    private void openWebViewer() {
        WebViewerParams webViewerParams = new WebViewerParams();
        // The cloud resource page opens in the app's own web viewer, and whatever it returns as
        // "value" is relayed to the page unchanged.
        webViewerParams.setUrl(ApiUrls.getCloudResUrl());
        webViewerParams.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        activity.startActivityForResult(intent, REQUEST_WEB_EXTRA_INFO);
    }

    private void openCloudFileList() {
        Intent intent = new Intent(activity, CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        // editMode 1 travels inside a nested "args" bundle, and the selection returns in a nested
        // "data" bundle under "selectedCloudList".
        bundle.putInt("editMode", 1);
        intent.putExtra("args", bundle);
        activity.startActivityForResult(intent, REQUEST_CLOUD_FILE_LIST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CLOUD_FILE_LIST) {//我的云盘选择
            // A cancel, a missing bundle or a missing list sends nothing, so the page gets no
            // reply for that call.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<CloudDiskFile1> filesList = bundle.getParcelableArrayList("selectedCloudList");
                    if (filesList != null) {
                        sendSelectedFiles(filesList);
                    }
                }
            }

        } else if (requestCode == REQUEST_WEB_EXTRA_INFO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String result = data.getStringExtra("value");
                // result is null when the viewer set no "value", and it is still passed on as is.
                triggerJs("CLIENT_WEB_EXTRAINFO", result);
            }
        } else if (requestCode == REQUEST_FILE_MANAGER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                sendSelectedFiles(data.getParcelableArrayListExtra("data"));
            } else {
                // Only this picker reports a cancelled or failed selection, with a toast; the
                // other two stay silent.
                ToastUtils.showText(getActivity(), "选择文件失败!");
            }
        }
    }


    private void sendSelectedFiles(ArrayList<CloudDiskFile1> filesList) {
        if (filesList == null) {
            return;
        }
        try {
            Gson gson = GsonHelper.getGson();
            // Gson produces JSON array text, which is then stored as a string value. The page
            // therefore receives something like {"selectInfo":"[{...},{...}]"} and must parse
            // selectInfo a second time.
            String jsonTarget = gson.toJson(filesList);
            JSONObject totalJson = new JSONObject();
            totalJson.put("selectInfo", jsonTarget);
            // The reply goes out under the inherited protocolName. Any exception while building it
            // is only printed, and nothing is sent.
            triggerJs(protocolName, totalJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
