/*
 * Hosts a ReplyEditorFragment on an editor screen and turns its callbacks into hooks that
 * subclasses override. onCreate picks the keyboard mode from the launch bundle and builds the
 * layout. A subclass then calls createTopicFragment, which attaches or reuses the fragment and
 * routes its two submit callbacks to onContentSubmitted and onReplySubmitted. The subclass reports
 * progress and failures back through findContentView, hideLoading, onPublishFailed and
 * onEditFailed. Each exit through finish passes the current title, text and images to
 * onDraftSaved, and helpers build or compare ImageItem lists from server images or a JSON path
 * list.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SoftKeyboardActivity;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.topic.ReplyEditorFragment;
import com.elnoren.mobile.note.NoteAttachmentManager;
import com.gartetor.common.GsonHelper;
import com.gartetor.common.ImageItem;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseReplyEditorActivity extends SoftKeyboardActivity {
    public static final int MAX_IMAGE_SIZE = 1920;
    private ReplyEditorFragment topicFragment;
    private View loadingView;
    private TextView loadingText;
    protected NoteAttachmentManager editorHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launch intent carries its options in a nested "args" bundle; with no bundle,
        // inputType stays 0 and the keyboard is shown.
        Bundle bundle = getIntent().getBundleExtra("args");
        int inputType = 0;
        if (null != bundle) {
            inputType = bundle.getInt("inputType");
        }
        // Input types 1 and 3 open with the keyboard hidden and every other value opens with it
        // visible; both modes resize the window around the keyboard. The mode is set before
        // super.onCreate and setContentView so that it is in place when the window is first laid
        // out.
        if (inputType == 1 || inputType == 3) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_editor);
        // Built once per activity instance; subclasses use it through the protected field after
        // onCreate returns.
        editorHelper = new NoteAttachmentManager(this);
        initLoadingViews();
    }

    /**
     * Must run after onCreate, because the fragment goes into the flReplyEditor container from
     * activity_reply_editor. The bundle is only used when no fragment is already in the container.
     */
    public void createTopicFragment(Bundle bundle) {
        FragmentManager fm = getSupportFragmentManager();
        topicFragment = (ReplyEditorFragment) fm.findFragmentById(R.id.flReplyEditor); // kept over a rebuild
        if (topicFragment == null) {
            topicFragment = ReplyEditorFragment.newInstance(bundle);
            fm.beginTransaction().replace(R.id.flReplyEditor, topicFragment).commit();
        }
        // The listener is set on both paths, so a fragment restored by the FragmentManager also
        // reports its submissions to this activity.
        topicFragment.setOnSubmitListener(topicListener);
    }

    /**
     * Forwards plain submissions to onContentSubmitted and typed ones, with their int r, to the
     * abstract onReplySubmitted.
     */
    private ReplyEditorFragment.OnSubmitListener topicListener = new ReplyEditorFragment.OnSubmitListener() {
        @Override
        public void onSubmit(String title, String contentText, List<AtToInfo> atToInfoList, List<ImageItem> imageItems, List<Attachment> attachments) {
            onContentSubmitted(title, contentText, atToInfoList, imageItems, attachments);
        }

        @Override
        public void onSubmitWithType(int r, String title, String contentText, List<AtToInfo> atToInfoList, List<ImageItem> imageItems, List<Attachment> attachments) {
            onReplySubmitted(r, title, contentText, atToInfoList, imageItems, attachments);
        }
    };

    private void initLoadingViews() {
        loadingView = findViewById(R.id.viewLoading);
        loadingText = (TextView) findViewById(R.id.tvLoading);
    }

    /**
     * Despite its name, this shows the loading overlay with a "publishing, please wait" message;
     * hideLoading removes it.
     */
    protected void findContentView() {
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText("正在发表，请稍后…");
    }

    protected void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Requires createTopicFragment to have run, since topicFragment is used without a null check.
     * It puts the fragment back into a state where it can publish again, and shows the message
     * only when it is non-empty.
     */
    protected void onPublishFailed(String msg) {
        topicFragment.resetPublishState();
        if (!StringUtils3.isEmpty(msg)) {
            ToastUtils.show(this, msg);
        }
    }

    /**
     * Same as onPublishFailed, but resets the fragment's edit state instead of its publish state.
     */
    protected void onEditFailed(String msg) {
        topicFragment.resetEditState();
        if (!StringUtils3.isEmpty(msg)) {
            ToastUtils.show(this, msg);
        }
    }

    /**
     * Every close path goes through here, cancelEdit included, so onDraftSaved always runs before
     * the activity ends.
     */
    @Override
    public void finish() {
        hideSoftInput();
        String topicContent = "";
        String replyContent = "";
        List<ImageItem> localImgList = new ArrayList<>();
        // If the fragment was never created or is no longer attached, the draft hook receives
        // empty strings and an empty list rather than null.
        if (null != topicFragment && topicFragment.isAdded()) {
            topicContent = topicFragment.getTitleText();
            replyContent = topicFragment.getContentText();
            localImgList = topicFragment.getImageList();
        }
        onDraftSaved(topicContent, replyContent, localImgList);
        super.finish();
    }

    protected void submitContent() {
        if (null != topicFragment && topicFragment.isAdded()) {
            topicFragment.submit();
        }
    }

    /**
     * Back is always consumed. With a fragment, the fragment decides how to handle it; without
     * one, the screen closes and the draft hook still runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (null != topicFragment) {
                    topicFragment.handleBack();
                } else {
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    protected void onDraftSaved(String title, String replyContent, List<ImageItem> localImgList) {

    }

    protected void onContentSubmitted(String title, String content, List<AtToInfo> at,
                                List<ImageItem> imgList, List<Attachment> resList) {

    }

    protected abstract void onReplySubmitted(int r, String title, String content, List<AtToInfo> at,
                                    List<ImageItem> imgList, List<Attachment> resList);

    public void onImagesChanged(String title, List<ImageItem> localImgList) {

    }

    protected boolean hasUnsavedChanges() {
        return false;
    }

    /**
     * Order-sensitive comparison on image URL and local path only. Two null lists are equal; one
     * null and one non-null are not. For example, [A, B] against [B, A] returns false at the first
     * index, even though both lists hold the same images.
     */
    protected boolean isSameImageList(List<ImageItem> oldImgList, List<ImageItem> imgList) {
        if (oldImgList == null && imgList == null) {
            return true;
        }
        if ((oldImgList == null && imgList != null) || (oldImgList != null && imgList == null)) {
            return false;
        }
        if (oldImgList.size() != imgList.size()) {
            return false;
        }
        for (int i = 0; i < oldImgList.size(); i++) {
            ImageItem oldItem = oldImgList.get(i);
            ImageItem item = imgList.get(i);
            if (!StringUtils3.isEqual(oldItem.getImgUrl(), item.getImgUrl())) {
                return false;
            }
            if (!StringUtils3.isEqual(oldItem.getImagePath(), item.getImagePath())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marks each image as coming from the server and carries only its URL. A null input gives an
     * empty list, never null.
     */
    protected List<ImageItem> toImageItems(List<TopicImage> imgList) {
        List<ImageItem> localImgList = new ArrayList<>();
        if (null == imgList) {
            return localImgList;
        }
        for (TopicImage image : imgList) {
            ImageItem item = new ImageItem();
            item.setFromServer(true);
            item.setImgUrl(image.getImgUrl());
            localImgList.add(item);
        }
        return localImgList;
    }

    /**
     * Expects a JSON array of strings. Empty or null input, a null parse result, or an exception
     * all end with whatever list has been built so far, which is empty when the JSON itself fails
     * to parse.
     */
    protected List<ImageItem> parseImageItems(String imagePaths) {
        List<ImageItem> imageItems = new ArrayList<>();
        if (StringUtils3.isEmpty(imagePaths)) {
            return imageItems;
        }
        try {
            Type type = new TypeToken<List<String>>(){}.getType();
            List<String> pathList = (List<String>) GsonHelper.getGson().fromJson(imagePaths, type);
            if (null != pathList && !pathList.isEmpty()) {
                for (String path : pathList) {
                    // Blank entries are skipped, so an array of three strings with one empty one
                    // yields two items.
                    if (StringUtils3.isEmpty(path)) {
                        continue;
                    }
                    ImageItem item = new ImageItem();
                    // Strings that StringUtils3 recognises as URLs become server images; anything
                    // else is treated as a local file path.
                    if (StringUtils3.isUrl(path)) {
                        item.setFromServer(true);
                        item.setImgUrl(path);
                    } else {
                        item.setImagePath(path);
                    }
                    imageItems.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageItems;
    }

    /**
     * Sets RESULT_CANCELED before finish, so the caller sees a cancellation even though the draft
     * hook still runs inside finish.
     */
    protected void cancelEdit() {
        hideSoftInput();
        setResult(RESULT_CANCELED);
        finish();
    }
}
