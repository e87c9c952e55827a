/*
 * Shows a bottom-anchored popup menu with camera, pick and cancel buttons and reports taps to an
 * OnChooseListener. The constructor loads the slide-in and slide-out animations and builds the
 * PopupWindow once. show(parent, true) displays the window, registers it with DialogManager and
 * slides the button panel in. show(..., false) slides the panel out and dismisses the window only
 * after that animation ends. The animating flag is shared between show and the hide animation
 * listener, so a second hide request during the slide-out is ignored.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.AnimationEndListener;

/**
 * 选择菜单
 */
public class ChooseMenuPopup implements OnClickListener {
    private PopupWindow popup;
    private Context context;
    private OnChooseListener listener;
    private View menuLayout;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Set true when the hide animation starts and false when it ends; while it is true, further
     * hide requests return early.
     */
    private boolean animating;

    public ChooseMenuPopup(Context context) {
        this.context = context;
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        createPopup();
    }

    /**
     * The constructor calls this; calling it again replaces popup and menuLayout with a freshly
     * inflated window.
     */
    public PopupWindow createPopup() {
        popup = new PopupWindow(context);
        View view = LayoutInflater.from(context).inflate(R.layout.choosemenuview, null);
        menuLayout = view.findViewById(R.id.menuBtns);
        // Full width, height fitted to the buttons.
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.trans_50));
        popup.setBackgroundDrawable(dw);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setContentView(view);
        Button choose_camera = (Button) view.findViewById(R.id.choose_camera);
        Button choose_pick = (Button) view.findViewById(R.id.choose_pick);
        Button choose_canncel = (Button) view.findViewById(R.id.choose_canncel);
        choose_camera.setOnClickListener(this);
        choose_pick.setOnClickListener(this);
        choose_canncel.setOnClickListener(this);
        // menuLayout gets the listener too, so taps on the panel itself are consumed here and fall
        // through every branch of onClick instead of reaching rlMain.
        menuLayout.setOnClickListener(this);
        // Taps on rlMain are handled like the cancel button in onClick.
        view.findViewById(R.id.rlMain).setOnClickListener(this);
        return popup;
    }

    public void show(View parent, boolean show) {
        // Showing needs a non-null parent and menuLayout; without them the call does nothing and
        // no animation starts.
        if (show && !popup.isShowing()) {
            if (parent != null && menuLayout != null) {
                popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                DialogManager.getInstance().addPopupWindow(popup);
                menuLayout.startAnimation(showAnimation);
            }
        } else if (!show && popup.isShowing()) {
            // A hide already in progress takes precedence, so the repeated call returns without
            // reattaching the listener.
            if (animating) {
                return;
            }
            hideAnimation.setAnimationListener(new AnimationEndListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The dismissal is posted to the view's queue instead of running inside the
                    // animation callback, so the window is removed after the callback returns;
                    // animating is cleared at once, before the posted dismiss runs.
                    menuLayout.post(new Runnable() {

                        @Override
                        public void run() {
                            popup.dismiss();
                        }
                    });
                    animating = false;
                }
            });
            menuLayout.startAnimation(hideAnimation);
        }
    }

    /**
     * Dismisses immediately, with no slide-out animation, and leaves animating untouched.
     */
    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.choose_camera) {
            if (listener != null) {
                listener.onCameraClick();
            }
        } else if (v.getId() == R.id.choose_pick) {
            if (listener != null) {
                listener.onPickClick();
            }
        } else if (v.getId() == R.id.choose_canncel || v.getId() == R.id.rlMain) {
            // A null parent is accepted here because the hide branch never reads it; the cancel
            // callback fires at once, before the slide-out finishes.
            show(null, false);
            if (listener != null) {
                listener.onCancelClick();
            }
        }
    }

    public void setListener(OnChooseListener listener) {
        this.listener = listener;
    }

    public interface OnChooseListener {
        void onCameraClick();

        void onPickClick();

        void onCancelClick();
    }
}
