/*
 * The form is built in code in onCreate. The picture list is one list, shared by the strip's
 * adapter and by every handler that adds or removes pictures, and each handler refreshes the
 * adapter afterwards. Across a rebuild the pictures and the panel's view id are saved and
 * restored, so the fragment manager finds the existing picture panel instead of adding a second
 * one. Sending checks the content and the receiver count, disables the button, and runs a task
 * that uploads a copy of the pictures before posting. Its callback re-enables the button and
 * finishes only when the result is 1.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.LogUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.ui.ChatAttachListener;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.topic.ReplyEditorFragment;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.ui.ReplyImageAdapter;
import com.elnoren.mobile.group.ui.TopicReplyEditorActivity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.notify.MsgRequestTask;
import com.gartetor.cache.AppCacheDir;
import com.gartetor.common.GsonHelper;
import com.gartetor.common.ImageItem;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsg;
import com.gartetor.util.ToastUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for writing and sending a notice. The receivers come in as extras ("selPersonInfo": the
 * people, departments and groups picked; "selSubjectItems": subjects, each with its id as uid) and
 * are kept in the static selectedReceivers, which the receiver header reads its counts from.
 * The picture panel under the form (AttachOperationFragment) adds pictures from the album or the
 * camera to the strip above it. Sending uploads the pictures, then posts the title, content,
 * receivers' ids and the pictures (as imgs) to ApiUrls.getSendNoticeUrl().
 */
public class CreateNoticeActivity extends BaseActivity2 implements ChatAttachListener, ReplyImageAdapter.ReplyImageListener {


    /**
     * Static: each onCreate replaces it with the extra's value or an empty set, and it stays set
     * after this screen finishes.
     */
    public static SelPersonInfo selectedReceivers = new SelPersonInfo();

    /**
     * Subjects are ContactPersonInfo entries whose uid holds the subject id; the field is never
     * null after onCreate.
     */
    private ArrayList<ContactPersonInfo> subjects;
    private EditText titleEdit;
    private EditText contentEdit;
    private Button sendButton;
    /**
     * Owned here and handed to ReplyImageAdapter for display; every add or remove must be followed
     * by notifyDataSetChanged.
     */
    private final List<ImageItem> images = new ArrayList<>();
    private ReplyImageAdapter imageAdapter;
    /**
     * Saved so a rebuilt screen gives the panel the same id, which findFragmentById needs to find
     * the restored fragment.
     */
    private int panelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelPersonInfo selPersonInfo = getIntent().getParcelableExtra("selPersonInfo");
        // A missing extra gives an empty set, so the later size checks never see null.
        selectedReceivers = selPersonInfo != null ? selPersonInfo : new SelPersonInfo();
        subjects = getIntent().getParcelableArrayListExtra("selSubjectItems");
        if (subjects == null) {
            subjects = new ArrayList<>();
        }
        if (savedInstanceState != null) { // the pictures picked before a rebuild (behind the album or camera, or turned)
            images.addAll(savedInstanceState.<ImageItem>getParcelableArrayList("images"));
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16dp converted by hand from the display density; for example, a density of 2.0 gives
        // 32px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView receiversView = new TextView(this);
        // selectedReceivers.getSize() plus the number of subjects, computed once when the screen
        // is built.
        receiversView.setText("接收人：" + (selectedReceivers.getSize() + subjects.size()));
        root.addView(receiversView);
        titleEdit = new EditText(this);
        titleEdit.setId(R.id.editTitle); // ids, so that a rebuilt screen (behind the album or camera, or turned) keeps the text
        titleEdit.setHint("标题");
        root.addView(titleEdit);
        contentEdit = new EditText(this);
        contentEdit.setId(R.id.etContent);
        contentEdit.setHint("内容");
        contentEdit.setMinLines(5);
        root.addView(contentEdit);
        sendButton = new Button(this);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(sendButton);
        RecyclerView imageStrip = new RecyclerView(this);
        imageStrip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new ReplyImageAdapter(this, images);
        imageAdapter.setListener(this);
        imageStrip.setAdapter(imageAdapter);
        root.addView(imageStrip);
        FrameLayout panel = new FrameLayout(this);
        // generateViewId is used only on a first start; a rebuild reuses the saved id.
        panelId = savedInstanceState != null ? savedInstanceState.getInt("panelId") : View.generateViewId();
        panel.setId(panelId);
        root.addView(panel);
        setContentView(root);
        // After a rebuild the fragment manager has already restored the panel under panelId, so
        // only a first start adds one. The listener is set in both cases, so it points at this
        // activity instance.
        AttachOperationFragment attachFragment = (AttachOperationFragment) getSupportFragmentManager().findFragmentById(panelId);
        if (attachFragment == null) {
            attachFragment = new AttachOperationFragment();
            Bundle args = new Bundle();
            // The panel offers only the picture actions.
            args.putInt("UI_FLAG", Constants.UI_FLAG_PICTURE_ONLY);
            attachFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(panel.getId(), attachFragment).commit();
        }
        attachFragment.setListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("images", new ArrayList<>(images));
        outState.putInt("panelId", panelId);
    }

    @Override
    public void onAttachItemClick(int nameResId) {
        // Actions are told apart by their string resource id; any other id does nothing.
        if (nameResId == R.string.attach_picture) {
            onGalleryClick();
        } else if (nameResId == R.string.attach_take_pic) {
            onTakePhotoClick();
        }
    }

    @Override
    public void onGalleryClick() {
        // The picked pictures come back through onActivityResult under REQUEST_ALBUM.
        startActivityForResult(new Intent(this, AlbumActivity.class), ReplyEditorFragment.REQUEST_ALBUM);
    }

    @Override
    public void onTakePhotoClick() {
        AppCacheDir cache = AppCacheDir.getInstance();
        // Photos are saved under the image cache directory; the trailing separator turns each path
        // into a directory prefix.
        JCameraActivity.start2(this, cache.getFile(AppCacheDir.IMAGES).getAbsolutePath() + File.separator,
                cache.getFile(AppCacheDir.VIDEO_CACHE).getAbsolutePath() + File.separator, 1, ReplyEditorFragment.REQUEST_CAMERA);
    }

    @Override
    public void onAddClick() {
        // The strip's add tile opens the album, the same as the panel's picture action.
        onGalleryClick();
    }

    @Override
    public void onImageClick(ReplyImageAdapter.SelectedImageHolder selectedImageHolder) {
        startActivity(ReplyEditorFragment.previewIntent(this, selectedImageHolder.image));
    }

    @Override
    public void onDeleteClick(ReplyImageAdapter.SelectedImageHolder selectedImageHolder) {
        // Removes the ImageItem held by the tapped tile, found by equality.
        images.remove(selectedImageHolder.image);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result passes through pickedImages, which works from the request and
        // result codes; whatever list it returns is appended.
        images.addAll(ReplyEditorFragment.pickedImages(requestCode, resultCode, data));
        imageAdapter.notifyDataSetChanged();
    }

    private void send() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        // The title may be empty. Only the content is required, and it is checked after trimming,
        // so content made only of whitespace is refused.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, "请输入内容");
            return;
        }
        // Refused when there is no receiver of any kind.
        if (selectedReceivers.getSize() + subjects.size() == 0) {
            ToastUtils.show(this, "请选择接收人");
            return;
        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", LoginSession.getInstance(this).getUid()));
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("content", content));
        // People and groups go as comma-joined ids; departments and subjects go as the text of a
        // JSON array.
        params.add(new BasicNameValuePair("touids", joinPersonIds(selectedReceivers.getPersonList())));
        params.add(new BasicNameValuePair("todeptids", deptIds(selectedReceivers.list_dept).toString()));
        params.add(new BasicNameValuePair("tobbsids", joinGroupIds(selectedReceivers.list_group)));
        params.add(new BasicNameValuePair("tozhuantiids", subjectIds(subjects).toString()));

        // The button stays disabled until the callback runs, so a second tap cannot start a second
        // send while one is in progress.
        sendButton.setEnabled(false);
        // Copied so pictures added or removed during the send do not change what is uploaded.
        final List<ImageItem> pictures = new ArrayList<>(images);
        MsgRequestTask task = new MsgRequestTask() {
            @Override
            protected String request(Object... params) {
                try {
                    ((List<NameValuePair>) params[1]).add(new BasicNameValuePair("imgs",
                            GsonHelper.getGson().toJson(TopicReplyEditorActivity.uploadImages(pictures))));
                } catch (Exception e) {
                    LogUtils.e(e.toString(), e);
                    return null;
                }
                return super.request(params);
            }
        };
        task.setListener(new TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                sendButton.setEnabled(true);
                TMsg msg = (TMsg) result;
                // A result of 1 means success: the screen closes with RESULT_OK. Otherwise the
                // server's error message, or a generic one, is shown and the form stays open for
                // another try.
                if (msg != null && msg.getResult() == 1) {
                    ToastUtils.show(CreateNoticeActivity.this, "发送成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtils.show(CreateNoticeActivity.this,
                            msg != null && msg.getErrorMsg() != null ? msg.getErrorMsg() : "发送失败");
                }
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }
        });
        // The URL and the parameter list reach request in that order, as params[0] and params[1].
        task.execute(ApiUrls.getSendNoticeUrl(), params);
    }

    /**
     * Example: uids "5" and "7" give "5,7"; an empty list gives "". The list must be non-null.
     */
    private static String joinPersonIds(List<ContactPersonInfo> persons) {
        StringBuilder sb = new StringBuilder();
        for (ContactPersonInfo person : persons) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(person.getUid());
        }
        return sb.toString();
    }

    /**
     * Joins the groups' bbs ids the same way, with commas.
     */
    private static String joinGroupIds(List<Group> groups) {
        StringBuilder sb = new StringBuilder();
        for (Group group : groups) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(group.getBbsid());
        }
        return sb.toString();
    }

    /**
     * One entry per department id, in list order; an empty list gives the text "[]".
     */
    private static JSONArray deptIds(List<ContactsDepartmentInfo> departments) {
        JSONArray ids = new JSONArray();
        for (ContactsDepartmentInfo department : departments) {
            ids.put(department.getId());
        }
        return ids;
    }

    /**
     * Each subject's id is read from its uid.
     */
    private static JSONArray subjectIds(List<ContactPersonInfo> subjects) {
        JSONArray ids = new JSONArray();
        for (ContactPersonInfo subject : subjects) {
            ids.put(subject.getUid());
        }
        return ids;
    }
}
