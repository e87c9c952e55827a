/*
 * Renders a notice attachment card with a tag-based icon, title, content, a two-colored "from"
 * source line and a remove button. bindData accepts only attachment type 8 with a notice payload,
 * then calls setData to fill and style the views and setClickListener to forward taps to
 * itemClickListener. The tag string drives both the icon and the source label through getTagLabel,
 * and the visibility of title and content decides font size, color and line limits. getImageUrl
 * rewrites the first image's URL to a 68 dp wide thumbnail with the height in proportion.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.notify.NoticeInfo;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公告
 */
public class NoticeAttachmentView extends AttachmentView {
    private Context context;
    private TextView contentView;
    private TextView titleView;
    private ImageView iconView;
    private TextView sourceView;
    private TextView tagView;
    private RelativeLayout noticeLayout;
    private LayoutInflater layoutInflater;
    private ImageView removeView;

    public NoticeAttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public NoticeAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoticeAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Order matters: the layout is inflated into this view before bindViews looks up its children.
     * The minimum height keeps the card at least 70 dp tall.
     */
    protected void initView(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        inflate(getContext(), R.layout.attachment_view_topic, this);
        this.setMinimumHeight(DisplayUtils.dp2px(this.context, 70));
        bindViews(this);
    }

    protected void bindViews(View itemView) {
        iconView = (ImageView) itemView.findViewById(R.id.ivImage);
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        contentView = (TextView) itemView.findViewById(R.id.tvContent);
        sourceView = (TextView) itemView.findViewById(R.id.tvGroup);
        tagView = (TextView) findViewById(R.id.tv_tag);
        noticeLayout = (RelativeLayout) findViewById(R.id.rl_notice);
        removeView = (ImageView) findViewById(R.id.iv_remove);
    }

    @Override
    public void clear() {
        super.clear();
        if(sourceView != null) {
            sourceView.setOnClickListener(null);
            sourceView.setOnLongClickListener(null);
        }
    }

    @Override
    public void bindData() {
        // Any attachment that is not type 8 with a notice payload clears the card and returns.
        if (attachment == null || attachment.getAttachmentType() != 8
        || attachment.getAtt_notice() == null) {
                clear();
                return;
        }
        NoticeInfo noticeInfo = attachment.getAtt_notice();
        setData(noticeInfo);
        setClickListener();
    }

    private  void setClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes taps do nothing, without an error.
                if (itemClickListener != null) {
                    itemClickListener.onAttachmentClick(attachment);
                }
            }
        });
    }


    /**
     * Maps "topicDiscuss" and "homework" to their own labels. Any other tag, including null, gets
     * the default notice label.
     */
    public String getTagLabel(NoticeInfo tag) {
        String tagLabel = "通知";
        if("topicDiscuss".equals(tag.getTag())) {
            tagLabel = "写话题";
        } else if("homework".equals(tag.getTag())) {
            tagLabel = "作业";
        }
        return tagLabel;
    }

    protected void setData(NoticeInfo tagObject) {
        String imageUrl = null;
        // Only the first image is used. imageUrl is computed here but not applied to any view in
        // this method.
        if(tagObject.getImgs() != null && !tagObject.getImgs().isEmpty()) {
            TopicImage image =  tagObject.getImgs().get(0);
            String url = image.getImgUrl();
            imageUrl = getImageUrl(url);
        }

        // The icon is made visible on every bind, with its drawable picked by the same tags as
        // getTagLabel.
        iconView.setVisibility(VISIBLE);
        if ("topicDiscuss".equals(tagObject.getTag())) {
            iconView.setImageResource(R.drawable.ic_topic_discuss);
        } else if ("homework".equals(tagObject.getTag())) {
            iconView.setImageResource(R.drawable.ic_homework);
        } else {
            iconView.setImageResource(R.drawable.icon_att_notice);
        }

        //标题
        if (StringUtils3.isEmpty(tagObject.getTitle())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(tagObject.getTitle());
            titleView.setVisibility(VISIBLE);
        }


        //内容
        if (StringUtils3.isEmpty(tagObject.getContent())) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setText(tagObject.getContent());
            contentView.setVisibility(VISIBLE);
        }

        // Images with no title and no content give the title a fixed picture label so the card has
        // text.
        if(tagObject.getImgs() != null && !tagObject.getImgs().isEmpty()
                && StringUtils3.isEmpty(tagObject.getTitle())
                && StringUtils3.isEmpty(tagObject.getContent())) {
            titleView.setText("图片");
            titleView.setVisibility(VISIBLE);
        }

        //来源
        sourceView.setVisibility(VISIBLE);
        // The three-character "from" prefix is grey and the label is blue. For tag "homework" the
        // spans cover characters 0 to 3 and 3 to the end of the string.
        String  source = "来自-"+getTagLabel(tagObject);
        SpannableString sourceText = new SpannableString(source);
        sourceText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, "来自-".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sourceText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), "来自-".length(), source.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sourceView.setText(sourceText);

        // 无可见内容时显示类型标签
        if (iconView.getVisibility() == GONE && titleView.getVisibility() == GONE && contentView.getVisibility() == GONE) {
            titleView.setText(getTagLabel(tagObject));
            titleView.setVisibility(VISIBLE);
        } else {
            tagView.setVisibility(GONE);
        }

        // Title and content both visible: one line each, with small grey content.
        if (titleView.getVisibility() == VISIBLE && contentView.getVisibility() == VISIBLE) {
            titleView.setMaxLines(1);
            contentView.setMaxLines(1);
            contentView.setTextSize(12);
            contentView.setTextColor(Color.parseColor("#999999"));
        } else {
            // The line limits are lifted so that a one-line limit set by an earlier bind on this
            // view does not carry over.
            titleView.setMaxLines(Integer.MAX_VALUE);
            contentView.setMaxLines(Integer.MAX_VALUE);
            //  仅显示内容
            if (titleView.getVisibility() == GONE && contentView.getVisibility() == VISIBLE) {
                contentView.setTextSize(14);
                contentView.setTextColor(Color.parseColor("#333333"));
            } else {
                contentView.setTextSize(12);
                contentView.setTextColor(Color.parseColor("#999999"));
            }
        }

        // editMode 1 shows the remove icon wired to removeAttachment. Any other value hides it and
        // clears its listener.
        if(editMode == 1) {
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
    }

    /**
     * Same rewrite as the note card, except that an empty or null URL is returned as given. The
     * "rw" and "rh" query values set the proportional height.
     */
    private String getImageUrl(String url) {
        String imageUrl = url;
        int paramSize =DisplayUtils.dp2px(context,68);
        if (!StringUtils3.isEmpty(url)) {
            int rw = 0;
            int rh =0;
            try {
                String strRw = NetworkUtils2.getUrlParam(url, "rw");
                if(!StringUtils3.isEmpty(strRw)){
                    rw = Integer.parseInt(strRw);
                }
                String strRh = NetworkUtils2.getUrlParam(url, "rh");
                if(!StringUtils3.isEmpty(strRh)){
                    rh = Integer.parseInt(strRh);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            //同比例
            int scale_h = paramSize;
            // A parse failure or a missing value leaves rw or rh at 0, so the height equals the
            // width. With a width of 136, rw 640 and rh 480 give 480*136/640 = 102.
            if(rw!=0&&rh!=0){
                scale_h =Math.round(rh*paramSize/rw);
            }
            // "origin" becomes the size token, e.g. "136_102Q50"; otherwise, for "star3" URLs, the
            // first size token matching the pattern below is replaced.
            if (imageUrl.contains("origin")){
                imageUrl = imageUrl.replace("origin", paramSize + "_" + scale_h + "Q50");
            }else if (imageUrl.contains("star3")){
                //新的图片样式
                Pattern pattern = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*");
                Matcher matcher = pattern.matcher(imageUrl);
                imageUrl = matcher.replaceFirst(paramSize + "_" + scale_h + "Q50");
            }
        }
        return imageUrl;
    }
}
