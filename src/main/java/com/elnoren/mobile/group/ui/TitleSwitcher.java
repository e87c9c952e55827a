/*
 * Builds a vertical list of two title items inside a PopupWindow with a fixed width of 160dp. show
 * colours the current item and drops the popup centred under the anchor. A tap on an item first
 * dismisses the popup and then calls both listener methods for that item. The dismiss listener
 * passes every close, whether from a tap, an outside touch or dismiss(), to onDismiss, so on a
 * pick onDismiss runs before the item callbacks.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;

/**
 * Drop-down under a title that switches between "replies to me" (item 0) and "my replies"
 * (item 1). The current item is drawn highlighted; picking an item closes the drop-down.
 */
public class TitleSwitcher {

    /**
     * Told which item was picked (each pick calls both names of that item) and when the drop-down
     * closes.
     */
    public static abstract class SwitchListener {
        /**
         * Every method has an empty body, so a listener overrides only the ones it needs.
         */
        public void onFirstItemSelected() {
        }

        public void onSecondItemSelected() {
        }

        public void onReplyMeSelected() {
        }

        public void onMyReplySelected() {
        }

        public void onDismiss() {
        }
    }

    private final Activity activity;
    private final View anchor;
    private final PopupWindow popupWindow;
    /**
     * Indexes follow the titles array, and the index each item passes to select is its place in
     * this array.
     */
    private final TextView[] itemViews = new TextView[2];
    private SwitchListener switchListener;

    public TitleSwitcher(Activity activity, TextView anchor) {
        this.activity = activity;
        this.anchor = anchor;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int[] titles = {R.string.pcenter_replyme_title, R.string.pcenter_myreply_title};
        int padding = DensityUtil.dpToPx(activity, 12);
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView item = new TextView(activity);
            item.setText(titles[i]);
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            itemViews[i] = item;
            content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A fixed width lets getWidth return the width before the popup is shown; show needs it to
        // centre the popup.
        popupWindow = new PopupWindow(content, DensityUtil.dpToPx(activity, 160),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, made transparent here, is what lets an outside touch or the back
        // key close the PopupWindow.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (switchListener != null) {
                    switchListener.onDismiss();
                }
            }
        });
    }

    public void setSwitchListener(SwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    /**
     * Opens the drop-down centred under the title with the given item (0 or 1) highlighted.
     */
    public void show(int currentIndex) {
        for (int i = 0; i < itemViews.length; i++) {
            // Only the current item is blue; any index other than 0 or 1 leaves both items grey.
            itemViews[i].setTextColor(i == currentIndex ? 0xFF0099FF : 0xFF333333);
        }
        // The colours are still updated, but no popup is attached to an activity that is
        // finishing.
        if (activity.isFinishing()) {
            return;
        }
        // Example: an anchor 400px wide and a popup 480px wide (160dp at density 3) give an offset
        // of -40, so the popup overhangs the anchor by 40px on each side.
        int offsetX = (anchor.getWidth() - popupWindow.getWidth()) / 2;
        popupWindow.showAsDropDown(anchor, offsetX, 0);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private void select(int index) {
        // Dismissing first means onDismiss reaches the listener before the selection callbacks.
        dismiss();
        if (switchListener == null) {
            return;
        }
        // Any index other than 0 counts as the second item.
        if (index == 0) {
            switchListener.onFirstItemSelected();
            switchListener.onReplyMeSelected();
        } else {
            switchListener.onSecondItemSelected();
            switchListener.onMyReplySelected();
        }
    }
}
