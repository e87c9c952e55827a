/*
 * Wraps a PopupWindow anchored to the view passed first to the constructor; the content it shows
 * is set separately through setContentView or setContentViewLayout. Each show path runs
 * prepareWindow, which fires the callback's onShow and sets size, background, touch and focus. It
 * then shows the window and registers it with DialogManager. Dismissal, whether by a touch outside
 * or by dismiss, reaches the constructor's dismiss listener, which fires onDismiss3 and restores
 * the activity window alpha to 1. Subclasses hook in through onInit.
 */
package com.elnoren.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;

/**
 * 显示弹出窗口
 */
public class PopupMenuWindow {

    /**
     * 用于包含弹出窗口容器的根节点。
     */
    protected final View rootView;

    /**
     * 在绘制窗口时作为锚
     */
    protected final View anchorView;
    protected final WindowManager windowManager;
    protected final PopupWindow popupWindow;
    protected int mode;
    protected int offsetY;
    protected PopupCallback callback;
    private Context context;

    /**
     * 创建弹出窗口
     *
     * @param contentView
     * @param root
     */
    public PopupMenuWindow(View contentView, View root) {
        // The constructor's view becomes the anchor, not the content; contentView stays null until
        // setContentView is called.
        context = contentView.getContext();
        anchorView = contentView;
        rootView = root;

        popupWindow = new PopupWindow(contentView.getContext());

        // Touches that land outside the popup dismiss it and are consumed; all others pass
        // through.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onDismiss3();
                }
                // Full opacity is restored on every dismissal, whatever alpha the window had while
                // the popup was shown.
                setWindowAlpha(1.0f);
            }
        });

        windowManager = (WindowManager) contentView.getContext().getSystemService(Context.WINDOW_SERVICE);
        // This runs at the end of the base constructor, so a subclass's field initializers have
        // not run yet when an override executes.
        onInit();
    }

    private void setWindowAlpha(float i) {
        // The context comes from the anchor view and must be an Activity, otherwise this cast
        // throws when the popup is dismissed.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = i;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    private Drawable background = null;

    protected void notifyShow() {
        if (callback != null) {
            callback.onShow();
        }
    }

    /**
     * Pre-show the popup window and ensure we have a content view
     *
     * @throws IllegalStateException 抛出异常，当没有内容 视图显示在窗口。
     */
    protected void prepareWindow() {
        // Showing before any content view is set fails here, before onShow is fired.
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }

        notifyShow();

        // 防御处理 ，在外部如果设置了背景，则使用自己的背景
        if (background == null) {
            // With no background supplied, an empty BitmapDrawable is installed instead.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            popupWindow.setBackgroundDrawable(background);
        }

        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // The popup wraps its content horizontally and fills its container vertically.
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(contentView);
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    private View contentView;

    /**
     * 设置popupwindow 的视图
     *
     * @param view
     */
    public void setContentView(View view) {
        this.contentView = view;
        popupWindow.setContentView(contentView);
    }

    public void setContentViewLayout(int rid) {
        LayoutInflater inflator = (LayoutInflater) anchorView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setContentView(inflator.inflate(rid, null));
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        // PopupWindow keeps a single dismiss listener. A listener set here replaces the
        // constructor's, so onDismiss3 and the alpha reset no longer run.
        popupWindow.setOnDismissListener(listener);
    }

    /**
     * Show the popup window. Activated {@link #prepareWindow()} for yourself.
     */
    public void show() {
        this.showAsDropDown(0, 0);
    }

    /**
     * Show the popup window at the given location. Activated
     * {@link #prepareWindow()} for yourself.
     */
    public void showAsDropDown(int xoff, int yoff) {
        prepareWindow();

        popupWindow.setAnimationStyle(ResourceUtil.getResourceId(context, "style", "style.Animations_PopDownMenu"));
        popupWindow.showAsDropDown(anchorView, xoff, yoff);
        DialogManager.getInstance().register(popupWindow);
    }


    /**
     * Show the popup window. Activated {@link #prepareWindow()} for yourself.
     */
    public void showCentered() {
        this.showCenteredAt(0, 0);
    }

    /**
     * Show the popup window at the given location. Activated
     * {@link #prepareWindow()} for yourself.
     */
    public void showCenteredAt(int xoff, int yoff) {
        prepareWindow();

        popupWindow.setAnimationStyle(ResourceUtil.getResourceId(context, "style", "Animations_PopUpMenu_Center"));//动画效果

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1]
                + anchorView.getHeight());
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int contentWidth = contentView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();
        // Horizontal centre: a 1080 px display and 400 px of content give (1080 - 400) / 2 = 340,
        // plus xoff.
        int xPos = windowManager.getDefaultDisplay().getWidth() - contentWidth;
        xPos = xPos / 2 + xoff;
        // By default the popup sits right above the anchor: an anchor top of 800 and a content
        // height of 500 give 300, plus yoff.
        int yPos = anchorRect.top - contentHeight;

        yPos = yPos + yoff; // 在y轴增加偏移量

        // Compares with the anchor's top on screen; when content is
        // taller, it drops below the anchor and switches animation.
        if (contentHeight > anchorRect.top) {
            // E.g. an anchor top of 300 with content 500 tall lands here, and y becomes the
            // anchor's bottom plus yoff.
            yPos = anchorRect.bottom + yoff;
            popupWindow.setAnimationStyle(ResourceUtil.getResourceId(context, "style", "Animations_PopDownMenu_Center"));
        }
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
        DialogManager.getInstance().register(popupWindow);
    }

    /**
     * 关闭弹出框
     */
    public void dismiss() {
        // The exit animation is set just before dismissing so that it applies to this dismissal;
        // the dismiss listener then runs.
        popupWindow.setAnimationStyle(R.anim.slide_out_left);
        popupWindow.dismiss();

    }

    // 设置模式
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

    /**
     * Empty hook, called once from the constructor.
     */
    protected void onInit() {
    }

    public interface PopupCallback {
        /**
         * onShow fires from prepareWindow before the window appears; onDismiss3 fires from the
         * default dismiss listener.
         */
        public void onShow();

        public void onDismiss3();
    }
}
