package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.BaseReplyEditorActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.ui.ReplyImageAdapter;
import com.elnoren.mobile.settings.ImagePreviewActivity;
import com.gartetor.cache.AppCacheDir;
import com.gartetor.common.ImageItem;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor of a topic or a reply: a title (shown unless "showTitle" is false), the content and
 * the pictures ("imageList", ImageItems) given in the arguments, with "title" and "content" as the
 * text to start from. The pictures show in a strip under the content, followed by the add cell
 * (the album) and the take-photo cell (the camera); a picture's delete button takes it out. Sending hands everything to the OnSubmitListener: a reply ("replyType" above
 * 0) through onSubmitWithType with that type, anything else through onSubmit. The send button stays
 * disabled until the host calls resetPublishState or resetEditState after a failure.
 */
public class ReplyEditorFragment extends Fragment implements ReplyImageAdapter.ReplyImageListener {

    public static final int REQUEST_ALBUM = 1;
    public static final int REQUEST_CAMERA = 2;

    public interface OnSubmitListener {
        void onSubmit(String title, String contentText, List<AtToInfo> atToInfoList, List<ImageItem> imageItems,
                      List<Attachment> attachments);

        void onSubmitWithType(int r, String title, String contentText, List<AtToInfo> atToInfoList,
                              List<ImageItem> imageItems, List<Attachment> attachments);
    }

    private OnSubmitListener onSubmitListener;
    private EditText titleView;
    private EditText contentView;
    private Button sendButton;
    private int replyType;
    private final ArrayList<ImageItem> imageList = new ArrayList<ImageItem>();
    /** imageList followed by the add and take-photo cells, as the strip shows them. */
    private final List<ImageItem> imageCells = new ArrayList<ImageItem>();
    private ReplyImageAdapter imageAdapter;
    private final List<AtToInfo> atToInfoList = new ArrayList<AtToInfo>();
    private final List<Attachment> attachments = new ArrayList<Attachment>();

    public static ReplyEditorFragment newInstance(Bundle args) {
        ReplyEditorFragment fragment = new ReplyEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        this.onSubmitListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        replyType = args.getInt("replyType");
        // the pictures picked before a rebuild (behind the album or camera, or turned), else those given
        ArrayList<ImageItem> images = (savedInstanceState != null ? savedInstanceState : args).getParcelableArrayList("imageList");
        if (images != null) {
            imageList.addAll(images);
        }
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new EditText(inflater.getContext());
        titleView.setId(R.id.editTitle); // ids, so that a rebuilt editor (behind the album or camera, or turned) keeps the text
        titleView.setHint("标题");
        titleView.setText(args.getString("title"));
        titleView.setVisibility(args.getBoolean("showTitle", true) ? View.VISIBLE : View.GONE);
        root.addView(titleView);
        contentView = new EditText(inflater.getContext());
        contentView.setId(R.id.etContent);
        contentView.setHint("内容");
        contentView.setMinLines(5);
        contentView.setText(args.getString("content"));
        root.addView(contentView);
        RecyclerView imageStrip = new RecyclerView(inflater.getContext());
        imageStrip.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new ReplyImageAdapter(inflater.getContext(), imageCells);
        imageAdapter.setListener(this);
        imageStrip.setAdapter(imageAdapter);
        root.addView(imageStrip);
        showImages();
        sendButton = new Button(inflater.getContext());
        sendButton.setText("发表");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(sendButton);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("imageList", imageList);
    }

    private void showImages() {
        imageCells.clear();
        imageCells.addAll(imageList);
        for (ImageItem.SELECT_TYPE type : new ImageItem.SELECT_TYPE[]{ImageItem.SELECT_TYPE.SELECT_TYPE_ADD,
                ImageItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO}) {
            ImageItem cell = new ImageItem();
            cell.setSelectType(type.ordinal());
            imageCells.add(cell);
        }
        imageAdapter.notifyDataSetChanged();
    }

    private void onImagesChanged() {
        showImages();
        if (getActivity() instanceof BaseReplyEditorActivity) {
            ((BaseReplyEditorActivity) getActivity()).onImagesChanged(getTitleText(), imageList);
        }
    }

    @Override
    public void onAddClick() {
        onGalleryClick();
    }

    @Override
    public void onGalleryClick() {
        startActivityForResult(new Intent(getActivity(), AlbumActivity.class), REQUEST_ALBUM);
    }

    @Override
    public void onTakePhotoClick() {
        AppCacheDir cache = AppCacheDir.getInstance();
        // JCameraActivity.start2's intent, started by this fragment so that the photo comes back here
        startActivityForResult(new Intent(getActivity(), JCameraActivity.class).putExtra("config", new JCameraConfig.Builder()
                .withImageHome(cache.getFile(AppCacheDir.IMAGES).getAbsolutePath() + File.separator).withMaxImage(1)
                .withVideoHome(cache.getFile(AppCacheDir.VIDEO_CACHE).getAbsolutePath() + File.separator).build()), REQUEST_CAMERA);
    }

    @Override
    public void onImageClick(ReplyImageAdapter.SelectedImageHolder selectedImageHolder) {
        startActivity(previewIntent(getActivity(), selectedImageHolder.image));
    }

    /** Shows a chosen picture full screen (ImagePreviewActivity, view only): its file, or its address on the server. */
    public static Intent previewIntent(Context context, ImageItem image) {
        Intent intent = new Intent(context, ImagePreviewActivity.class).setAction(ImagePreviewActivity.previewAction);
        if (image.isFromServer()) {
            return intent.setData(Uri.parse(image.getImgUrl()));
        }
        return intent.putExtra(ImagePreviewActivity.imagePathExtra, image.getImagePath());
    }

    @Override
    public void onDeleteClick(ReplyImageAdapter.SelectedImageHolder selectedImageHolder) {
        imageList.remove(selectedImageHolder.image);
        onImagesChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<ImageItem> picked = pickedImages(requestCode, resultCode, data);
        if (!picked.isEmpty()) {
            imageList.addAll(picked);
            onImagesChanged();
        }
    }

    /**
     * The pictures an album (REQUEST_ALBUM, its "selectedBmp") or camera (REQUEST_CAMERA, the photos
     * of its "data") result hands back; none for another result or a cancel.
     */
    public static List<ImageItem> pickedImages(int requestCode, int resultCode, Intent data) {
        List<ImageItem> picked = new ArrayList<ImageItem>();
        if (requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_OK) {
            picked.addAll((ArrayList<ImageItem>) data.getSerializableExtra("selectedBmp"));
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            JCameraResult result = data.getParcelableExtra("data");
            if (result.getOptMode() == JCameraActivity.MODE_IMAGE) {
                for (Uri image : result.getImageUris()) {
                    ImageItem item = new ImageItem();
                    item.setImagePath(image.getPath());
                    picked.add(item);
                }
            }
        }
        return picked;
    }

    public String getTitleText() {
        return titleView == null ? "" : titleView.getText().toString();
    }

    public String getContentText() {
        return contentView == null ? "" : contentView.getText().toString();
    }

    public List<ImageItem> getImageList() {
        return imageList;
    }

    /**
     * Sends the editor's content to the listener; nothing is sent while text and pictures are all
     * empty.
     */
    public void submit() {
        String title = getTitleText().trim();
        String content = getContentText().trim();
        if (StringUtils3.isEmpty(title) && StringUtils3.isEmpty(content) && imageList.isEmpty()) {
            ToastUtils.showText(getActivity(), "内容不能为空");
            return;
        }
        if (onSubmitListener == null) {
            return;
        }
        sendButton.setEnabled(false);
        if (replyType > 0) {
            onSubmitListener.onSubmitWithType(replyType, title, content, atToInfoList, imageList, attachments);
        } else {
            onSubmitListener.onSubmit(title, content, atToInfoList, imageList, attachments);
        }
    }

    public void resetPublishState() {
        if (sendButton != null) {
            sendButton.setEnabled(true);
        }
    }

    public void resetEditState() {
        if (sendButton != null) {
            sendButton.setEnabled(true);
        }
    }

    /**
     * Back leaves the editor; the host's finish hides the keyboard and keeps the unsent text as a
     * draft. The host (BaseReplyEditorActivity) is no RoboGuice activity, so this is a plain
     * Fragment.
     */
    public void handleBack() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
