/*
 * Handles the CLIENT_OPEN_EMAIL bridge call. It reads an option from the JSON parameter and opens
 * the mail home page, a named folder, or the compose screen for an address. Options match
 * MailOption's toString values ignoring case, and unknown options do nothing. Any JSONException,
 * such as one from a missing key, is logged instead of thrown. An empty param is ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.elnoren.email.activity.EmailPullHomeActivity;
import com.elnoren.email.utils.MailComposeHelper;
import com.elnoren.mobile.downloadcenter.file.DownloadLogger;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用协议-客户端打开邮件
 */

@ApiInfo(name = "CLIENT_OPEN_EMAIL")
public class MailOperationJsProtocalExecutor extends BaseJsProtocalExecutor {

    public MailOperationJsProtocalExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String param) {
        if (!StringUtils3.isEmpty(param)) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                String option = jsonObject.getString("option");

                // Comparison ignores case, so openhomepage and OPENHOMEPAGE both open the home
                // page.
                if (option.equalsIgnoreCase(MailOption.OPEN_HOME_PAGE.toString())) {
                    openHomePage();

                } else if (option.equalsIgnoreCase(MailOption.OPEN_FOLDER.toString())) {
                    // Here param must itself be JSON text with a foldername key, which is parsed a
                    // second time.
                    JSONObject param1Json = new JSONObject(jsonObject.getString("param"));
                    String folderName = param1Json.getString("foldername");
                    openFolder(folderName);

                } else if (option.equalsIgnoreCase(MailOption.WRITE_EMAIL.toString())) {
                    // For openEditEmail, "param" is the plain address string.
                    String toAddress = jsonObject.getString("param");
                    MailComposeHelper.openEditEmail(getActivity(), toAddress);
                }

            } catch (JSONException e) {
                DownloadLogger.error(getClass().getSimpleName(), Log.getStackTraceString(e));
            }
        }
    }

    private void openHomePage() {
        Intent intent = new Intent(getActivity(), EmailPullHomeActivity.class);
        getActivity().startActivity(intent);
    }

    private void openFolder(String folderName) {
        Intent intent = new Intent(getActivity(), EmailPullHomeActivity.class);
        // The folder name travels as the open_folder extra to the same home activity that
        // openHomePage starts.
        intent.putExtra("open_folder", folderName);
        getActivity().startActivity(intent);
    }

    private enum MailOption {
        OPEN_HOME_PAGE, //打开邮箱首页
        WRITE_EMAIL, //写邮件
        OPEN_FOLDER; //打开某个文件夹

        @Override
        public String toString() {
            switch (this) {
                case OPEN_HOME_PAGE:
                    return "openHomePage";
                case WRITE_EMAIL:
                    return "writeMail";
                case OPEN_FOLDER:
                    return "openFolder";
            }
            return super.toString();
        }
    }
}
