/*
 * Renders a note attachment card with title, content text, creator name and an optional thumbnail,
 * and opens the note screen when tapped. bindData accepts only attachment type 2 with a note
 * payload. It fills each text view, hiding the ones with empty text, and falls back to a
 * placeholder title when nothing else would show. It then styles the texts from which views stayed
 * visible. getImageUrl takes the first note image and rewrites its URL to a 68 dp width with a
 * height kept in proportion. When title and content are both visible, the thumbnail is sized after
 * layout, because the decision depends on how many lines the content wraps to.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 笔记
 */
public class NoteAttachmentView extends AttachmentView {

    private View containerView;
    public View getRlcontainer() {
        return containerView;
    }
    private TextView titleView;
    private TextView contentView;
    private TextView groupView;
    /**
     * Starts true and selects the creator text color in bindData: blue when set, grey otherwise.
     */
    private boolean highlighted = true;
    private ImageView imageView;
    private ImageView removeView;
    private Context context;

    public NoteAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation has to come before the findViewById lookups that follow.
        LayoutInflater.from(context).inflate(R.layout.attachment_view_note, this, true);
        this.context = context;
        imageView = (ImageView) findViewById(R.id.ivImage);
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentView = (TextView) findViewById(R.id.tvContent);
        groupView = (TextView) findViewById(R.id.tvGroup);
        containerView = findViewById(R.id.rlcontainer);
        removeView = (ImageView) findViewById(R.id.iv_remove);
    }

    public NoteAttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public NoteAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void clear() {
        super.clear();
        groupView.setOnClickListener(null);
        groupView.setOnLongClickListener(null);
    }

    @Override
    public void bindData() {
        // Anything other than type 2 with a note payload clears the card and stops.
        if (attachment == null || attachment.getAttachmentType() != 2 || attachment.getAtt_note() == null) {
            clear();
            return;
        }
        final AttNote att_note = attachment.getAtt_note();

        //标题
        if (StringUtils3.isEmpty(att_note.getTitle())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(att_note.getTitle());
            titleView.setVisibility(VISIBLE);
        }

        //内容
        if (StringUtils3.isEmpty(att_note.getContentTxt())) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setText(att_note.getContentTxt());
            contentView.setVisibility(VISIBLE);
        }

        // When images exist but title and content are both empty, the title view shows a fixed
        // picture label so the card is not blank.
        if(att_note.getImages() != null && !att_note.getImages().isEmpty()
                && StringUtils3.isEmpty(att_note.getTitle())
                && StringUtils3.isEmpty(att_note.getContentTxt())) {
            titleView.setText("图片");
            titleView.setVisibility(VISIBLE);
        }

        //创建者
        groupView.setText(att_note.getCreatorName());
        groupView.setVisibility(VISIBLE);

        // 无可见内容时显示笔记标签
        if (StringUtils3.isEmpty(getImageUrl(att_note)) && titleView.getVisibility() == GONE && contentView.getVisibility() == GONE) {
            titleView.setText(context.getString(R.string.tab_note));
            titleView.setVisibility(VISIBLE);
        }

        //高亮设置
        if (highlighted) {
            groupView.setTextColor(Color.parseColor("#FF0099ff"));
        } else {
            groupView.setTextColor(Color.parseColor("#FF999999"));
        }

        final String imageUrl = getImageUrl(att_note);
        // Both texts visible: title one line, content small grey. The image waits for layout so
        // that the content's line count is known.
        if (titleView.getVisibility() == VISIBLE && contentView.getVisibility() == VISIBLE) {
            titleView.setMaxLines(1);
            contentView.setTextSize(12);
            contentView.setTextColor(Color.parseColor("#999999"));
            // 等布局完成后才能取得内容行数
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (StringUtils3.isEmpty(imageUrl)) {
                        imageView.setVisibility(GONE);
                    } else{
                        // When the content wraps to exactly two lines, the thumbnail is forced to
                        // 60 dp square. Otherwise the size from the layout is kept.
                        if (contentView.getLineCount() == 2) {
                            // 设置图片的宽高
                            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                            layoutParams.width = DisplayUtils.dp2px(context, 60);
                            layoutParams.height = DisplayUtils.dp2px(context, 60);
                            imageView.setLayoutParams(layoutParams);
                        }
                        ActivityUtils.loadImage(context, imageUrl, imageView, R.drawable.bg_img_default_att_header);
                        imageView.setVisibility(VISIBLE);
                    }
                }
            });
        } else {
            // Without both texts there is no line-count dependency, so the image is loaded or
            // hidden right away.
            if (StringUtils3.isEmpty(imageUrl)) {
                imageView.setVisibility(GONE);
            } else {
                ActivityUtils.loadImage(context, imageUrl, imageView, R.drawable.bg_img_default_att_header);
                imageView.setVisibility(VISIBLE);
            }

            //  仅显示笔记内容
            if (titleView.getVisibility() == GONE && contentView.getVisibility() == VISIBLE) {
                contentView.setTextSize(14);
                contentView.setTextColor(Color.parseColor("#333333"));
            } else {
                contentView.setTextSize(12);
                contentView.setTextColor(Color.parseColor("#999999"));
            }
        }

        // editMode 1 shows the remove icon wired to removeAttachment. Other modes hide it and
        // clear the listener.
        if (editMode == 1) {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAttachment();
                }
            });
        } else {
            removeView.setVisibility(View.GONE);
            removeView.setOnClickListener(null);
        }

        // This card does not use itemClickListener. A tap builds its own intent and starts
        // ShowNoteActivity with the note's cid and its notebook's cid and name.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开笔记
                Intent intent = new Intent(getContext(), ShowNoteActivity.class);
                intent.putExtra(Constants.EXTRA_FROM, Constants.CODE_21);
                intent.putExtra("notebookCid", att_note.getNoteBookCid());
                intent.putExtra("notebookName", att_note.getNoteBookName());
                intent.putExtra("noteId", att_note.getCid());
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Returns null when the note has no images. Otherwise it returns the first image URL,
     * rewritten when it contains "origin" or "star3" and unchanged when it contains neither.
     */
    private String getImageUrl(AttNote att_note) {
        String imageUrl = null;
        // Target thumbnail width in pixels; if dp2px gives 136 here, every example below uses 136.
        int paramSize =DisplayUtils.dp2px(context,68);

        if (att_note.getImages() != null && !att_note.getImages().isEmpty()) {
            List<String> images = att_note.getImages();
            imageUrl = images.get(0);
            if (!StringUtils3.isEmpty(imageUrl)) {
                int rw = 0;
                int rh =0;
                // The "rw" and "rh" query values are the source width and height. A parse error is
                // logged and leaves any unparsed value at 0, which keeps the height equal to the
                // width.
                try {
                    String strRw = NetworkUtils2.getUrlParam(imageUrl, "rw");
                    if(!StringUtils3.isEmpty(strRw)){
                        rw = Integer.parseInt(strRw);
                    }
                    String strRh = NetworkUtils2.getUrlParam(imageUrl, "rh");
                    if(!StringUtils3.isEmpty(strRh)){
                        rh = Integer.parseInt(strRh);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                //同比例
                int scale_h = paramSize;
                // The height keeps the source aspect ratio. Integer division truncates before
                // Math.round sees the value, so rw 300 and rh 200 give 200*136/300 = 90.
                if(rw!=0&&rh!=0){
                    scale_h =Math.round(rh*paramSize/rw);
                }
                // An "origin" marker is replaced by a size token. Using the previous numbers,
                // "origin" becomes "136_90Q50".
                if (imageUrl.contains("origin")){
                    imageUrl = imageUrl.replace("origin", paramSize + "_" + scale_h + "Q50");
                }else if (imageUrl.contains("star3")){
                    //新的图片样式
                    Pattern pattern = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*");
                    Matcher matcher = pattern.matcher(imageUrl);
                    imageUrl = matcher.replaceFirst(paramSize + "_" + scale_h + "Q50");
                }
            }
        }
        return imageUrl;
    }
}
