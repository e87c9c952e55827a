/*
 * Shows the outcome of one QR-code sign-in: it reads the scanned JSON and user id from the
 * launching intent, builds a signed sign-in URL and sends it through a Volley queue. The raw
 * response string is forwarded to responseHandler, which parses it, stores the course, teacher and
 * time fields, and calls showResult to switch from the loading layout to the success or failure
 * layout. onCreate must bind the views before parseIntent runs, because every path out of
 * parseIntent can end in showResult. A failed attempt offers a retry that reopens the scanner with
 * the same user id.
 */
package com.elnoren.mobile.sign.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnoren.core.LegacyActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.sign.util.DeviceIdProvider;
import com.elnoren.video.support.DebugLog;
import com.elnoren.mobile.sign.ApiConfig;
import com.elnoren.mobile.webapp.ui.WebAppManager;
import com.gartetor.util.HashUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInfoActivity extends LegacyActivity {

    /**
     * Set to the activity itself in onCreate before initViews, which needs it to build the request
     * queue.
     */
    private Context appContext;

    private String signId;
    private String signTime;
    /**
     * Starts empty and is only replaced from the top-level "stuName" of a status-300 response; on
     * success it is the text shown in userView.
     */
    private String stuName = "";
    private String phoneId;
    private String userId;
    private RequestQueue requestQueue;

    private LinearLayout successLayout;
    private LinearLayout failLayout;
    private LinearLayout loadingLayout;
    private LinearLayout courseLayout;
    private LinearLayout teacherLayout;

    private TextView courseView;
    private TextView timeView;
    private TextView userView;
    private TextView teacherView;
    private TextView failMsgView;
    private Button retryButton;
    private Button backButton;

    /**
     * These four are filled only when the response has status true, and showResult reads them only
     * on that same success path.
     */
    private String userName;
    private String courseName;
    private String className;
    private String addTime;
    /**
     * Kept from the last parsed response; 300 means the server handled the sign-in, and any other
     * value is mapped to a message by getStatusMessage.
     */
    private int statusCode;

    /**
     * Receives the raw response text from sendRequest and turns it into UI state; any missing key
     * or bad JSON in it lands in the JSONException branch.
     */
    private Handler responseHandler = new Handler() {
        public void handleMessage(Message msg) {
            String strResult = (String) msg.obj;
            DebugLog.log(strResult);

            try {
                JSONObject jsonObject = new JSONObject(strResult);
                statusCode = jsonObject.getInt("statusCode");
                if (300 == statusCode) {
                    boolean status = jsonObject.getBoolean("status");
                    String message = jsonObject.getString("msg");
                    stuName = jsonObject.getString("stuName");
                    // With status false the server's own "msg" is shown as a toast, and showResult
                    // then displays the failure layout.
                    if (status) {
                        JSONObject jsonobject = jsonObject.getJSONObject("data");
                        userName = jsonobject.getString("userName");
                        courseName = jsonobject.getString("courseName");
                        className = jsonobject.getString("className");
                        // addTime is an object whose "time" field holds epoch milliseconds; it is
                        // rendered as "yyyy-MM-dd HH:mm" in the device's default time zone.
                        Long time = jsonobject.getJSONObject("addTime").getLong("time");
                        Date date = new Date(time);
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        addTime = dateFormat.format(date);
                    } else {
                        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                    }
                    showResult(status, message);
                } else {
                    // For codes getStatusMessage does not list, result is null.
                    String result = getStatusMessage(statusCode);
                    Toast.makeText(appContext, result, Toast.LENGTH_SHORT).show();
                    showResult(false, result);
                }
            } catch (JSONException e) {
                showResult(false, "");
                Toast.makeText(appContext, R.string.json_unusual, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signinfo);
        // The order matters: appContext first for the queue, then views, then parseIntent, which
        // can already call showResult.
        appContext = this;
        initViews();
        parseIntent();
    }


    private void parseIntent() {
        Intent intent = getIntent();
        String result = intent.getStringExtra(StartSignActivity.EXTRA_RESULT);
        userId = intent.getStringExtra(StartSignActivity.EXTRA_USER_ID);
        DebugLog.log("userId==" + userId);
        // Without a user id no request is sent and the activity closes right away.
        if (userId == null || TextUtils.isEmpty(userId)) {
            Toast.makeText(this, R.string.user_error, Toast.LENGTH_LONG).show();
            this.finish();
        } else {
            handleScanResult(result, userId);
        }
    }

    /**
     * Always hides the loading layout. On failure it wires the retry button to restart
     * StartSignActivity with the same userId and close this one; on success it fills the four text
     * views.
     */
    private void showResult(boolean isSuccess, String msg) {
        loadingLayout.setVisibility(View.GONE);
        if (!isSuccess) {
            successLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SignInfoActivity.this, StartSignActivity.class);
                    DebugLog.log("传递userId：" + userId);
                    intent.putExtra(StartSignActivity.EXTRA_USER_ID, userId);
                    SignInfoActivity.this.startActivity(intent);
                    SignInfoActivity.this.finish();
                }
            });
        } else if (isSuccess) {
            successLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            courseView.setText(courseName);
            timeView.setText(addTime);
            userView.setText(stuName);
            teacherView.setText(userName);

            // Runs only once the success layout is shown.
            WebAppManager.getInstance().notifySignSuccess();
        }
    }

    private void initViews() {
        requestQueue = Volley.newRequestQueue(appContext);
        courseView = (TextView) findViewById(R.id.sign_course);
        timeView = (TextView) findViewById(R.id.sign_time);
        userView = (TextView) findViewById(R.id.sign_user);
        teacherView = (TextView) findViewById(R.id.sign_tea);
        failMsgView = (TextView) findViewById(R.id.sign_fail_msg);
        retryButton = (Button) findViewById(R.id.bt_again);
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        successLayout = (LinearLayout) findViewById(R.id.sign_success);
        failLayout = (LinearLayout) findViewById(R.id.sign_false);
        loadingLayout = (LinearLayout) findViewById(R.id.sign_loading);

        // Only the loading layout stays visible until a response or an error arrives.
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);

        courseLayout = (LinearLayout) findViewById(R.id.ll_course);
        teacherLayout = (LinearLayout) findViewById(R.id.ll_teacher);
    }

    /**
     * Wraps the URL in a Volley StringRequest, which uses GET with this constructor. A network or
     * HTTP error skips the handler and goes straight to the failure layout.
     */
    private void sendRequest(String url) {
        StringRequest jsonRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Message msg = responseHandler.obtainMessage();
                        msg.obj = response;
                        responseHandler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(appContext, R.string.request_unusual, Toast.LENGTH_LONG).show();
                        showResult(false, "");
                    }
                });

        requestQueue.add(jsonRequest);
    }

    /**
     * Reads "time" and "signId" from the scanned text, adds the device id, and signs the four
     * values with an MD5 hex digest sent as enc.
     */
    private void handleScanResult(String strResult, String userId) {

        try {
            JSONObject jsonObject = new JSONObject(strResult);
            signTime = jsonObject.getString("time");
            signId = jsonObject.getString("signId");
            phoneId = DeviceIdProvider.getDeviceId(appContext);
            // Joined with hyphens in a fixed order, e.g. signId "a", userId "u", time "t" give
            // "a-u-t-" followed by the device id; the same values are also sent in plain form.
            String secret = signId + "-" + userId + "-" + signTime + "-" + phoneId;
            String enc = HashUtils.md5Hex(secret);
            StringBuilder str = new StringBuilder();
            // ApiConfig.URL_SIGN is used as is and is followed directly by "signId=", so it has to
            // end where the first query parameter begins.
            str.append(ApiConfig.URL_SIGN).append("signId=").append(signId).append("&userId=").append(userId)
                    .append("&time=").append(signTime)
                    .append("&phoneId=").append(phoneId).append("&enc=").append(enc).append("&ctype=stusign");
            DebugLog.log(str.toString());
            sendRequest(str.toString());
        } catch (JSONException e) {
            showResult(false, "");
            Toast.makeText(appContext, R.string.json_unusual, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels queued requests whose tag is this activity once it is no longer visible.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stops the queue's dispatcher threads for good; the queue is not reused after this.
            requestQueue.stop();
        }
    }

    /**
     * Maps a non-300 status code to a user-facing message and returns null for any code not
     * listed.
     */
    public String getStatusMessage(int statusCode) {
        String result = null;
        switch (statusCode) {
            case 301://数据库插入失败
                result = "签到失败（数据库插入失败）";
                break;
            case 306://enc验证错误
                result = "enc验证错误";
                break;
            case 307://二维码时间过期
                result = "二维码时间过期";
                break;
            case 308://签到id不存在
                result = "签到id不存在";
                break;
            case 312://系统错误
                result = "系统错误";
                break;
            case 310://用户单位信息错误
                result = "用户单位信息错误";
                break;
            case 309://用户不存在
                result = "用户不存在";
                break;
            // No break here, but control just falls into default, so 311 still returns this
            // message.
            case 311://用户角色错误
                result = "用户角色错误 ";
            default:
                break;
        }
        return result;
    }

}
