/*
 * Shows a content view inside a bubble with a pointing arrow, added as a child of a RelativeLayout
 * rather than as a separate window. The constructor inflates the bubble, finds its content
 * container and four arrow images, and inserts the given view. show positions the bubble against
 * an anchor, picks the arrow side and adds the bubble to the parent. dismiss removes both the
 * bubble and the content view, and the showing flag mirrors these two calls.
 */
package com.elnoren.reader;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DensityUtil;

/**
 * 带小三角的提示弹窗
 */
public class TrianglePopupView {
    /**
     * These constants double as indexes into arrowViews, so their order must match the order in
     * which the constructor stores the arrows.
     */
    public static final int ARROW_UP = 0;
    public static final int ARROW_DOWN = ARROW_UP + 1;
    public static final int ARROW_LEFT = ARROW_UP + 2;
    public static final int ARROW_RIGHT = ARROW_UP + 3;

    /**
     * 弹出视图的父视图
     */
   private  final  RelativeLayout parentLayout;
    /**
     * 用于创建弹出视图的布局填充器
     */
    private final LayoutInflater inflater;
    private final Context context;

    protected final WindowManager windowManager;
    /**
     * 产生的弹出视图
     */
    private final View popupView;
    /**
     * 用于包含内容视图的容器
     */
    private LinearLayout contentLayout;

    private final ImageView[] arrowViews;

    /**
     * Holds the content view placed in contentLayout, not the anchor passed to show.
     */
    private View anchorView;
    /**
     * true 如果显示弹出视图
     */
    private boolean showing;

    public TrianglePopupView(RelativeLayout root, View view) {
        context = view.getContext();
        parentLayout = root;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        popupView = (ViewGroup) inflater.inflate(ResourceUtil.getResourceId(context, "layout", "popup_view_with_triangle"), null);
        contentLayout = (LinearLayout) popupView.findViewById(ResourceUtil.getResourceId(context, "id", "popup_content"));
        arrowViews = new ImageView[4];
        arrowViews[0] = (ImageView) popupView.findViewById(ResourceUtil.getResourceId(context, "id", "popup_arrow_up"));
        arrowViews[1] = (ImageView) popupView.findViewById(ResourceUtil.getResourceId(context, "id", "popup_arrow_down"));
        arrowViews[2] = (ImageView) popupView.findViewById(ResourceUtil.getResourceId(context, "id", "popup_arrow_left"));
        arrowViews[3] = (ImageView) popupView.findViewById(ResourceUtil.getResourceId(context, "id", "popup_arrow_right"));

        setContentView(view);
        setShowing(false);
    }


    public void show(View anchorView) {
        // dismiss detaches the content view, so it is re-added here when it has no parent. The
        // bubble itself must not already be in parentLayout, or addView throws.
        if (this.anchorView != null && this.anchorView.getParent() == null) {
            contentLayout.addView(this.anchorView);
        }
        positionAt(anchorView);
        parentLayout.addView(popupView);
        setShowing(true);
    }

    /**
     * 根据指定的锚视图计算弹出视图的位置
     *
     * @param anchorView the target anchor view
     */
    public void positionAt(View anchorView) {
        // The positions computed below are screen coordinates. They end up as the bubble's left
        // and top margins in parentLayout, and updateArrow gets the anchor centre measured from
        // the bubble's left edge.
        int xPos;
        int yPos;

        // 获取锚视图的绘制矩形
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1]
                + anchorView.getHeight());
        // 获取内容视图的高、宽
        popupView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int contentHeight = popupView.getMeasuredHeight();
        int contentWidth = popupView.getMeasuredWidth();
        int parentWidth = parentLayout.getMeasuredWidth();
        // The width is clamped to parentLayout's measured width, so the parent should already be
        // laid out.
        if(contentWidth > parentWidth) {
            contentWidth = parentWidth;
        }

        // 获取手机屏幕的宽、高
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        //锚视图的中心点
        xPos=anchorRect.centerX()-contentWidth/2; //宽度减半: 控制左右
        // Example on a 1080 px screen with a 400 px bubble: an anchor centre of 100 gives -100,
        // clamped to 0. An anchor centre of 1000 gives 1000 + 200 > 1080, so x becomes 680.
        if(xPos < 0) {
            xPos = 0;
        } else if(anchorRect.centerX() + contentWidth / 2 > screenWidth) {
            xPos = screenWidth - contentWidth;
        }

        // 指示箭头的方向
        int arrow = ((anchorRect.top > contentHeight) ? ARROW_DOWN : ARROW_UP);

        // 锚视图的正下方显示
        yPos = anchorRect.bottom;
        if (arrow == ARROW_DOWN) {
            // 显示在指定锚视图的上方. 箭头朝下
            yPos = anchorRect.top - contentHeight;
            if(contentHeight>anchorRect.top){
                yPos =15;
            }
        }

        // 放置箭头
        updateArrow(arrow, anchorRect.centerX() - xPos, contentWidth);
        ((ViewGroup.MarginLayoutParams) popupView.getLayoutParams()).leftMargin = xPos;
        ((ViewGroup.MarginLayoutParams) popupView.getLayoutParams()).topMargin = yPos;
    }

    /**
     * 关闭弹出视图
     */
    public void dismiss() {
        // Removing the content view lets the next show add it back.
        if (anchorView != null) {
            contentLayout.removeView(anchorView);
        }
        parentLayout.removeView(popupView);
        setShowing(false);
    }

    /**
     * Only the chosen arrow is shown; the others are INVISIBLE, so they keep their layout space.
     */
    private void updateArrow(int arrow, int xPos, int popupWidth) {
        for (int i = 0; i < arrowViews.length; i++) {
            if (i == arrow) {
                arrowViews[i].setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams arrowLayoutParams = (ViewGroup.MarginLayoutParams) arrowViews[i]
                        .getLayoutParams();
                int space = 5;
                int arrowWidth = arrowViews[i].getMeasuredWidth();
                int half = arrowWidth / 2;

                // Example with a 20 px arrow in a 400 px bubble: an anchor at 15 gives a start of
                // 5, below 20, so the margin is 20. At 390, 390 + 30 > 400, so the margin is 400 -
                // 40 - 5 = 355. At 200 the margin is 190, which centres the arrow.
                int startArrowX=xPos-half;
                if(startArrowX<arrowWidth) {
                    arrowLayoutParams.leftMargin = arrowWidth ;  //小三角视图距离父容器最左边1个arrowWidth

                } else if(xPos+arrowWidth+half>popupWidth) {
                    arrowLayoutParams.leftMargin = (popupWidth-arrowWidth*2 - space ); //小三角视图距离父容器最右边1个arrowWidth再加5

                } else {
                    arrowLayoutParams.leftMargin =  startArrowX; //正中心
                }
            } else {
                arrowViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setContentView(View view) {

        // The previous content view is removed before the new one is added. The new view must have
        // no parent, or addView throws.
        if (anchorView != null) {
           contentLayout.removeView(anchorView);
        }
        anchorView = view;
        contentLayout.addView(anchorView);
    }

    /**
     * 设置弹出视图的背景
     *
     * @param background
     */
    public void setBackgroundRes(int background) {
        contentLayout.setBackgroundResource(background);

    }

    /**
     * 设置弹出视图指示箭头的图标
     *
     * @param resId
     */
    public void setArrowImage(int resId) {
        for (int i = 0; i < arrowViews.length; i++) {
            arrowViews[i].setImageResource(resId);

            // For this arrow image, the content layout's top margin grows by 2 dp - 1 px and the
            // down arrow's by 4 dp + 1 px. The margins are added to rather than set, so each such
            // call shifts them again.
            if (resId == ResourceUtil.getResourceId(context, "drawable", "read_popup_arrow_down_white")) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) arrowViews[i].getLayoutParams();
                ViewGroup.MarginLayoutParams cand = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
                if (i == 0) {
                    cand.topMargin +=  DensityUtil.dpToPx(context, 2.0f) - 1;
                } else if (i == 1) {
                    lp.topMargin +=  DensityUtil.dpToPx(context, 4.0f) + 1;
                }
            }
        }
    }

    /**
     * Is the pop-up view showing?
     *
     * @return <code>true</code> if the pop-up is showing; <code>false</code>
     *         otherwise
     */
    public boolean isShowing() {
        return showing;
    }

    private void setShowing(boolean showing) {
        this.showing = showing;
    }







}
