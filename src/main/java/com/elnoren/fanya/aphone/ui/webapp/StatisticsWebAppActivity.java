/*
 * Shows a course's statistics pages in a WebView, with a score tab, a visit tab and a class
 * picker. onCreate wires the views, the WebView clients and the listeners. It then copies the
 * current class id from CourseClazzHolder into CourseContext.clazzId and opens the score tab. Each
 * tab builds its URL from the course id and that class id, loads it and records itself in mode;
 * picking a class updates the id and reloads the tab that mode names. uploadCallback carries an
 * image picked for the page's file input through onActivityResult.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.VersionUtil;
import com.android.common.widget.LoadingView;
import com.elnoren.core.LegacyActivity;
import com.elnoren.core.util.DialogManager;
import com.elnoren.fanya.aphone.ui.course.ClazzMenuAdapter;
import com.elnoren.fanya.aphone.ui.course.CourseContext;
import com.elnoren.fanya.common.AppConstants;
import com.elnoren.fanya.common.config.ApiUrls;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.mobile.R;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 统计页面(成绩统计 / 访问统计)
 *
 */
public class StatisticsWebAppActivity extends LegacyActivity implements View.OnClickListener, LoadingView.OnRetryListener {
    protected LoadingView $Loading;

    private Context context;

    private Button btnVisit;// 访问统计

    private Button btnScore;// 成绩统计

    private RelativeLayout rlClass;// 班级选择

    private TextView classNameView;// 班级名称

    private ImageView selectIcon;// 选择图标

    private View lineView;// 线

    /**
     * The page's pending file-input callback. It is set when a chooser opens and cleared once
     * onActivityResult hands back the result.
     */
    private ValueCallback<Uri> uploadCallback;

    private WebView webView;

    /**
     * The last URL requested or started, which retry reloads.
     */
    private String mUrl;

    /**
     * The class list popup, built on first open and reused after that.
     */
    private PopupWindow popupWindow;// 班级选择弹窗

    /**
     * 1 means score statistics and 2 means visit statistics; the value stays 0 until showScore
     * runs in onCreate.
     */
    private int mode;// 模式 1为成绩统计 2为访问统计

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webapp_statistics);
        context = this;

        // 初始化
        initViews();
        // Runs after initViews because it uses the views that method assigns.
        initListeners();


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持js
        // Replaces the default user agent with the app tag followed directly by the app version
        // name, with no separator.
        webSettings.setUserAgentString(AppConstants.defaultTag + VersionUtil.getAppVersionName(this));

        webView.setWebViewClient(new WebViewClient() {
            // Every link loads inside this WebView and is stored in mUrl, so retry targets the
            // newest page.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                mUrl = url;
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mUrl = url;
                // Puts the loading view into its busy state until onPageFinished calls loadEnd.
                $Loading.loadBegin();
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                $Loading.loadEnd(true, null);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            // Each of the three openFileChooser overloads stores the callback and opens an image
            // picker with request code 1; acceptType and capture are not used.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadCallback = valueCallback;
                Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), 1);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                uploadCallback = valueCallback;
                Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), 1);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadCallback = valueCallback;
                Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), 1);
            }
        });

        // Sets the shared class id before the first load, because showScore reads
        // CourseContext.clazzId to build its URL.
        CourseContext.clazzId = CourseClazzHolder.clazz.id;// 当前班级

        showScore();// 默认成绩统计
    }

    private void initListeners() {
        $Loading.setOnRetryListener(this);
        btnScore.setOnClickListener(this);
        btnVisit.setOnClickListener(this);
        rlClass.setOnClickListener(this);
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.wv_ccs);
        $Loading = (LoadingView) findViewById(R.id.loading_view);
        btnScore = (Button) findViewById(R.id.btn_score);
        btnVisit = (Button) findViewById(R.id.btn_visit);
        rlClass = (RelativeLayout) findViewById(R.id.rl_class);
        classNameView = (TextView) findViewById(R.id.class_checked);
        selectIcon = (ImageView) findViewById(R.id.iv_select);

        // With a single class there is nothing to choose, so the selector is disabled and its
        // arrow hidden; otherwise it is clickable.
        if (CourseClazzHolder.course.clazzList.size() == 1) {// 只有一个班级
            rlClass.setEnabled(false);
            selectIcon.setVisibility(View.GONE);
        } else {
            rlClass.setEnabled(true);
            selectIcon.setVisibility(View.VISIBLE);
        }

        classNameView.setText(CourseClazzHolder.clazz.name);
        lineView = findViewById(R.id.view_line);
    }

    @Override
    public void retry() {
        // Does nothing when no URL has been set yet.
        if (!TextUtils.isEmpty(mUrl)) {
            webView.loadUrl(mUrl);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1, which the image pickers use, is handled, and a result that arrives
        // with no pending callback is ignored.
        if (requestCode == 1) {
            if (null == uploadCallback) {
                return;
            }
            // A cancelled pick or a missing intent gives null, which tells the page no file was
            // chosen. The callback is then cleared, so each chooser is answered only once.
            Uri result = (intent == null || resultCode != RESULT_OK)
                    ? null
                    : intent.getData();
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_visit:// 访问统计
                // Tapping the tab that is already shown does nothing, so the same page is not
                // reloaded.
                if (mode != 2) {
                    showVisit();
                }
                break;
            case R.id.btn_score:// 成绩统计
                if (mode != 1) {
                    showScore();
                }
                break;
            case R.id.rl_class:
                showClassMenu();
                break;

            default:
                break;
        }
    }

    private void showScore() {
        btnVisit.setBackgroundColor(getResources().getColor(R.color.white));
        btnVisit.setTextColor(getResources().getColor(R.color.bg_blue));
        btnScore.setBackgroundColor(getResources().getColor(R.color.bg_blue));
        btnScore.setTextColor(getResources().getColor(R.color.white));
        // The URL template gets the course id as its first format argument and the class id as its
        // second.
        mUrl = String.format(ApiUrls.getScoreStatisticsUrl(), CourseClazzHolder.course.id, CourseContext.clazzId);
        webView.loadUrl(mUrl);
        // Recording mode lets onClick skip repeat taps and tells the class picker which tab to
        // reload.
        mode = 1;
    }

    private void showVisit() {
        btnVisit.setBackgroundColor(getResources().getColor(R.color.bg_blue));
        btnVisit.setTextColor(getResources().getColor(R.color.white));
        btnScore.setBackgroundColor(getResources().getColor(R.color.white));
        btnScore.setTextColor(getResources().getColor(R.color.bg_blue));
        mUrl = String.format(ApiUrls.getVisitStatisticsUrl(), CourseClazzHolder.course.id, CourseContext.clazzId);
        webView.loadUrl(mUrl);
        mode = 2;
    }

    private void showClassMenu() {
        if (popupWindow == null) {
            createClassPopup();
        }
        // Each open shows the same popup below lineView and registers it with DialogManager. The
        // class name is highlighted with an up arrow until onDismiss restores it.
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(lineView, 0, 0);
        DialogManager.getInstance().addPopupWindow(popupWindow);
        classNameView.setTextColor(context.getResources().getColor(R.color.bg_select_tv));
        selectIcon.setImageResource(R.drawable.select_up);
    }

    // 创建班级选择列表
    private void createClassPopup() {
        final View classMenuView = LayoutInflater.from(context).inflate(R.layout.popup_class_menu, null);

        ListView menuListView = (ListView) classMenuView.findViewById(R.id.lv_menu);

        // The list shows the course's class list in the holder's order, so a tapped position maps
        // straight to getClazz(position).
        final ClazzMenuAdapter adapter = new ClazzMenuAdapter(context, CourseClazzHolder.course.clazzList);

        menuListView.setAdapter(adapter);
        // 设置点击事件
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = adapter.getClazz(position).name;
                classNameView.setText(name);
                // Dismissing first restores the selector through onDismiss. Then the chosen class
                // id is stored and the tab named by mode reloads; for example, with mode 2 the
                // visit statistics reload for the chosen class.
                popupWindow.dismiss();

                CourseContext.clazzId = adapter.getClazz(position).id;
                if (mode == 1) {
                    showScore();
                } else {
                    // Any mode other than 1 reloads the visit page; by the time the list can open,
                    // mode is already 1 or 2.
                    showVisit();
                }
            }
        });
        // 设置按钮监听
        menuListView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The menu key closes an open popup and the key is consumed; other keys pass
                // through.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // 创建弹出窗体
        popupWindow = new PopupWindow(classMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 点击外部popupWindow消失
        popupWindow.setOutsideTouchable(true);
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 实现监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            // Resets the class name colour and the arrow whether the popup closed by a pick, an
            // outside tap or the menu key.
            @Override
            public void onDismiss() {
                classNameView.setTextColor(context.getResources()
                        .getColor(R.color.bg_tv));
                selectIcon.setImageResource(R.drawable.select_down);
            }
        });
    }
}
