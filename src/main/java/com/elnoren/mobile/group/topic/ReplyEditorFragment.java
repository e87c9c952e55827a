package com.elnoren.mobile.group.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Attachment;
import com.gartetor.common.ImageItem;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor of a topic or a reply: a title (shown unless "showTitle" is false), the content and
 * the pictures ("imageList", ImageItems) given in the arguments, with "title" and "content" as the
 * text to start from. Sending hands everything to the OnSubmitListener: a reply ("replyType" above
 * 0) through onSubmitWithType with that type, anything else through onSubmit. The send button stays
 * disabled until the host calls resetPublishState or resetEditState after a failure.
 */
public class ReplyEditorFragment extends Fragment {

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
        ArrayList<ImageItem> images = args.getParcelableArrayList("imageList");
        if (images != null) {
            imageList.addAll(images);
        }
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new EditText(inflater.getContext());
        titleView.setHint("标题");
        titleView.setText(args.getString("title"));
        titleView.setVisibility(args.getBoolean("showTitle", true) ? View.VISIBLE : View.GONE);
        root.addView(titleView);
        contentView = new EditText(inflater.getContext());
        contentView.setHint("内容");
        contentView.setMinLines(5);
        contentView.setText(args.getString("content"));
        root.addView(contentView);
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
