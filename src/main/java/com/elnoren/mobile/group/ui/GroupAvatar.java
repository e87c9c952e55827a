package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.elnoren.mobile.group.widget.GroupHead;

import java.util.List;

/**
 * Avatar of a group, notice or message: one address (a logo) or the member photos (up to four
 * tiles, see GroupHead). Style 1 draws the avatar round; style 0, the default, leaves it square.
 */
public class GroupAvatar extends GroupHead {

    private static final ViewOutlineProvider ROUND_OUTLINE = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            outline.setOval(0, 0, view.getWidth(), view.getHeight());
        }
    };

    public GroupAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String url) {
        setUrl(url);
    }

    public void setImage(List<String> photoUrls) {
        setPhotoList(photoUrls);
    }

    public void setStyle(int style) {
        if (style == 1) {
            setOutlineProvider(ROUND_OUTLINE);
            setClipToOutline(true);
        } else {
            setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            setClipToOutline(false);
        }
    }

    public void setAvatarStyle(int style) {
        setStyle(style);
    }
}
