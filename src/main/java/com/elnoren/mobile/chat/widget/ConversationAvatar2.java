/*
 * Round conversation avatar that tiles one to four member images under a cover image. Six fixed
 * image slots and the cover are created once. The cover is added last so it draws above them.
 * setImage loads thumbnails for the chosen URLs into slots picked by how many URLs there are. It
 * then shows only those slots and hides the rest. Layout divides the view into a full slot, four
 * quadrants and a top-centre slot, separated by a 1 px gap.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConversationAvatar2 extends ViewGroup {

    private ImageView coverView;
    /**
     * Slot 0 covers the whole view. Slots 1 to 4 are the top-left, top-right, bottom-left and
     * bottom-right quadrants. Slot 5 is the top half, centred.
     */
    private ImageView[] avatarViews;
    private int gap;

    public ConversationAvatar2(Context context) {
        super(context);
        init();
    }

    public ConversationAvatar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConversationAvatar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        gap = DisplayUtils.dpToPx(getContext(), 1);
        createViews();
    }

    private void createViews() {
        coverView = new ImageView(getContext());
        coverView.setImageResource(R.drawable.bg_conversation_head_round);
        avatarViews = new ImageView[6];
        for (int i = 0; i < avatarViews.length; i++) {
            ImageView imageView = new ImageView(getContext());
            avatarViews[i] = imageView;
            addView(imageView);
        }
        addView(coverView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed only when this view's bounds change. Showing or hiding slots reuses
        // the same places.
        if (changed) {
            layoutAvatars();
        }
    }

    private void layoutAvatars() {
        // For example, with a width of 101 px and a 1 px gap, the half size is 50. The quadrants
        // span 0 to 50 and 51 to 101, and slot 5 spans 25 to 75 across the top.
        int childWidth = (getWidth() - gap) / 2;
        avatarViews[0].layout(0, 0, getWidth(), getHeight());
        avatarViews[1].layout(0, 0, childWidth, childWidth);
        avatarViews[2].layout(childWidth + gap, 0, getWidth(), childWidth);
        avatarViews[3].layout(0, childWidth + gap, childWidth, getHeight());
        avatarViews[4].layout(childWidth + gap, childWidth + gap, getWidth(), getHeight());
        avatarViews[5].layout(getWidth() / 4, 0, getWidth() * 3 / 4, childWidth);
        coverView.layout(0, 0, getWidth(), getHeight());
    }

    public void setCoverResource(int resId) {
        coverView.setImageResource(resId);
    }

    /**
     * Each listed slot becomes VISIBLE and every other slot GONE. Matching is by identity, and a
     * matched entry is removed so it is not checked again. Null or no arguments hide every slot.
     */
    private void setVisibleAvatars(ImageView... visibleAvatars) {
        List<ImageView> visibleList = new ArrayList<>();
        if (visibleAvatars != null) {
            visibleList.addAll(Arrays.asList(visibleAvatars));
        }
        for (final ImageView avatarView : avatarViews) {
            boolean contains = false;
            for (int i = 0; i < visibleList.size(); i++) {
                if (visibleList.get(i) == avatarView) {
                    avatarView.setVisibility(VISIBLE);
                    visibleList.remove(i);
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                avatarView.setVisibility(GONE);
            }
        }
    }

    public void setImageResource(int resId) {
        avatarViews[0].setImageResource(resId);
        setVisibleAvatars(avatarViews[0]);
    }

    public void setImageBitmap(Bitmap bitmap) {
        avatarViews[0].setImageBitmap(bitmap);
        setVisibleAvatars(avatarViews[0]);
    }

    /**
     * A null or empty URL becomes an empty list, which shows the default group image.
     */
    public void setImage(String iconUrl) {
        List<String> icons = new ArrayList<>();
        if (!StringUtils3.isEmpty(iconUrl)) {
            icons.add(iconUrl);
        }
        setImage(icons);
    }

    public void setImage(List<String> iconUrls) {
        if (iconUrls == null || iconUrls.isEmpty()) {
            setImageResource(R.drawable.ic_group_head_item);
            return;
        }
        // One URL fills the whole view. Two URLs go on the diagonal, top-left and bottom-right.
        // Three URLs go top-centre, bottom-left and bottom-right. Four or more fill the quadrants,
        // and any URLs after the fourth are not shown.
        if (iconUrls.size() == 1) {
            loadAvatar(avatarViews[0], iconUrls.get(0));
            setVisibleAvatars(avatarViews[0]);
        } else if (iconUrls.size() == 2) {
            loadAvatar(avatarViews[1], iconUrls.get(0));
            loadAvatar(avatarViews[4], iconUrls.get(1));
            setVisibleAvatars(avatarViews[1], avatarViews[4]);
        } else if (iconUrls.size() == 3) {
            loadAvatar(avatarViews[5], iconUrls.get(0));
            loadAvatar(avatarViews[3], iconUrls.get(1));
            loadAvatar(avatarViews[4], iconUrls.get(2));
            setVisibleAvatars(avatarViews[5], avatarViews[3], avatarViews[4]);
        } else if (iconUrls.size() >= 4) {
            loadAvatar(avatarViews[1], iconUrls.get(0));
            loadAvatar(avatarViews[2], iconUrls.get(1));
            loadAvatar(avatarViews[3], iconUrls.get(2));
            loadAvatar(avatarViews[4], iconUrls.get(3));
            setVisibleAvatars(avatarViews[1], avatarViews[2], avatarViews[3], avatarViews[4]);
        }
    }

    /**
     * Requests a 100 by 100 thumbnail of the URL, with the default group image as the placeholder.
     */
    private void loadAvatar(ImageView imageView, String iconUrl) {
        String thumbnailUrl = ActivityUtils.getThumbnailUrl(iconUrl, 100, 100, 1);
        ActivityUtils.loadImage(getContext(), thumbnailUrl, imageView, R.drawable.ic_group_head_item);
    }
}
