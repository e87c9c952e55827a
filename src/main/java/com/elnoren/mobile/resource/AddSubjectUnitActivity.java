/*
 * Screen for adding a named unit under a given chapter of a course. The confirm button is enabled
 * only while the trimmed name is non-empty. Confirm builds a multipart form and starts a
 * DataLoader under LOADER_ID. SubmitCallbacks then closes the screen with RESULT_OK when the JSON
 * reply has status true, or shows a toast and re-enables confirm otherwise. Keeping a single
 * loader id lets a request started before a configuration change deliver its result to the
 * recreated activity.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class AddSubjectUnitActivity extends SwipeBackActivity {

    /**
     * One id shared by submitChapter, the reattach check in onCreate and the destroy in
     * handleLoadResult, so at most one submission is tracked at a time.
     */
    private static final int LOADER_ID = 0xF0F9;

    private Button backButton;

    private TextView titleView;

    private Button confirmButton;

    private EditText nameInput;

    private ImageView clearButton;

    private View loadingView;

    private String chapterId;

    private String courseId;

    /**
     * One listener dispatches by view id for the back, confirm and clear views.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLeft:
                    onBackPressed();
                    break;
                case R.id.btnRight:
                    submitChapter();
                    break;
                case R.id.iv_clear:
                    // Clearing fires the text watcher, which disables confirm again.
                    nameInput.setText("");
                    break;
            }
        }
    };

    /**
     * 输入内容变化监听
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-evaluated after every edit, including programmatic ones such as the clear button.
            updateConfirmState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_subject_unit);

        // Expects extras holding "courseId" and "chapterId"; both are sent unchanged in the form.
        Bundle bundle = getIntent().getExtras();
        courseId = bundle.getString("courseId");
        chapterId = bundle.getString("chapterId");

        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.course_chapter_add_unit_title));

        confirmButton = (Button) findViewById(R.id.btnRight);
        confirmButton.setText(getString(R.string.course_teacher_new_class_ok));
        confirmButton.setOnClickListener(clickListener);
        confirmButton.setVisibility(View.VISIBLE);
        nameInput = (EditText) findViewById(R.id.et_name);
        nameInput.setHint(getString(R.string.course_chapter_add_unit_title_hint));
        nameInput.addTextChangedListener(textWatcher);

        clearButton = (ImageView) findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(clickListener);
        loadingView = findViewById(R.id.loading);

        // Starts disabled, since the input is empty at creation.
        updateConfirmState();
        if (getSupportLoaderManager().getLoader(LOADER_ID) != null) { // a unit still being added when the screen was turned answers this one
            loadingView.setVisibility(View.VISIBLE);
            confirmButton.setEnabled(false);
            // A null form is enough here because initLoader reuses the existing loader and does
            // not call onCreateLoader; only the callbacks are replaced.
            getSupportLoaderManager().initLoader(LOADER_ID, null, new SubmitCallbacks(null));
        }
    }

    /**
     * 更新确认按钮的状态
     */
    private void updateConfirmState() {
        // Trimming makes whitespace-only input such as "   " count as empty.
        String contentStr = nameInput.getText().toString().trim();
        if (contentStr.length() == 0) {
            confirmButton.setTextColor(0xFF999999);
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setTextColor(0xFF0099FF);
            confirmButton.setEnabled(true);
        }
    }

    @SuppressWarnings("unchecked")
    private void submitChapter() {
        // Disabled first so a second tap cannot start another request while this one runs; it is
        // re-enabled only on failure.
        confirmButton.setEnabled(false);
        try {
            // Drops any earlier loader so the initLoader below creates a fresh one with these
            // args, instead of reusing an old loader and its old result.
            getSupportLoaderManager().destroyLoader(LOADER_ID);
            String name = nameInput.getText().toString().trim();

            // 网络获取数据参数
            String url = ApiUrls.getAddChapterUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", url);
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("layer", new StringBody("1", Charset.forName("UTF-8")));
            // The chapter id from the extras becomes the parent "knowledgeId" of the new unit.
            multipartEntity.addPart("knowledgeId", new StringBody(chapterId, Charset.forName("UTF-8")));
            multipartEntity.addPart("chapterName", new StringBody(name, Charset.forName("UTF-8")));
            multipartEntity.addPart("courseId", new StringBody(courseId, Charset.forName("UTF-8")));
            multipartEntity.addPart("ctype", new StringBody("Course", Charset.forName("UTF-8")));
            multipartEntity.addPart("isJson", new StringBody("1", Charset.forName("UTF-8")));
            getSupportLoaderManager().initLoader(LOADER_ID, args, new SubmitCallbacks(multipartEntity));

            loadingView.setVisibility(View.VISIBLE);
            ActivityUtils.hideSoftInput(this, nameInput);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the form into onCreateLoader; holds null when reattaching after recreation, where
     * onCreateLoader is not called.
     */
    private class SubmitCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        MultipartEntity formEntity;

        SubmitCallbacks(MultipartEntity multipartEntity) {
            formEntity = multipartEntity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            return new DataLoader(AddSubjectUnitActivity.this, args, formEntity);
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleLoadResult(loader, result);
        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            // Destroying the finished loader keeps a later recreation from finding it in onCreate
            // and delivering the same result again.
            AddSubjectUnitActivity.this.getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);

            String resultStr = result.getRawData();
            if (!StringUtils3.isEmpty(resultStr)) {
                // Defaults stand when parsing fails: isOk stays false and the parse-error text is
                // shown.
                boolean isOk = false;
                String msg = "数据解析出错";
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    // A missing or non-boolean status counts as failure; optString returns an
                    // empty string when msg is absent.
                    isOk = jsonObject.optBoolean("status");
                    msg = jsonObject.optString("msg");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isOk) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showText(AddSubjectUnitActivity.this, msg);
                    confirmButton.setEnabled(true);
                }
            } else {
                // Reached when the loader returned no raw data; the Result's own message is
                // preferred over the generic text.
                String msg = "操作失败";
                if (result.getMessage() != null) {
                    msg = result.getMessage();
                }
                ToastUtils.showLongText(AddSubjectUnitActivity.this, msg);
                confirmButton.setEnabled(true);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

}
