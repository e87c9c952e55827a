/*
 * Shows one content view in a full-screen translucent window added directly to the WindowManager,
 * centred and sized as a fraction of the window. show() adds the window and, on the next message,
 * animates the content growing out of an anchor view. hide(), or a tap outside the content,
 * animates the content shrinking and removes the window when that animation ends. stateFlag marks
 * a running animation, and show and hide calls are ignored while it is set. Visibility tracks
 * whether the window is attached. setContentView must be called before show, since the animations
 * work on contentView.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.elnoren.core.ResourceUtil;

/**
 * 用于展示消息框，浮于整个屏幕上面
 */
public class MaskView extends FrameLayout {

  /**
   * The full size from the last measure pass; onLayout centres the content inside it.
   */
  int heightSize, widthSize;
  private WindowManager windowManager;
  private LayoutInflater inflater;
  private final Rect parentTouchFrame = new Rect();
  private WindowManager.LayoutParams params;
  View contentView;
  /**
   * Fractions of the window size, 1 by default; the width is forced to its fraction, while the
   * height is only capped.
   */
  float maxHeightPercent, maxWidthPercent;
  int contentWidth, contentHeight;
  private static final int STATE_ANIMATING = 1;
  /**
   * Bit flags of which only STATE_ANIMATING is used; it is set when an animation is started and
   * cleared by that animation's listener.
   */
  int stateFlag;
  boolean frame;

  public MaskView(final Context context) {
    this(context, null);
  }

  public MaskView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MaskView(final Context context, final AttributeSet attrs, final int defstyle) {
    super(context, attrs, defstyle);
    this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Starts hidden; show() and hide() treat GONE as not attached to the window.
    setVisibility(View.GONE);

    TypedArray ta = context.obtainStyledAttributes(attrs,
        ResourceUtil.getStyleableArray(context, "MaskView"), defstyle, 0);
    this.maxHeightPercent = ta.getFloat(ResourceUtil.getStyleableId(context, "MaskView_heightPercentToParent"), 1);
    this.maxWidthPercent = ta.getFloat(ResourceUtil.getStyleableId(context, "MaskView_widthPercentToParent"), 1);
    this.frame = ta.getBoolean(ResourceUtil.getStyleableId(context, "MaskView_frame"), true);
    ta.recycle();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    this.windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    setVisibility(View.GONE);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Centres the content: in a 1080-wide window with content 864 wide, left is (1080 - 864) / 2 =
    // 108.
    final int contentLeft = (widthSize - contentWidth) / 2;
    final int contentTop = (heightSize - contentHeight) / 2;

    if (contentView != null && contentView.getVisibility() != View.GONE) {
      contentView.layout(contentLeft, contentTop, contentLeft + contentWidth,
          contentTop + contentHeight);
    }
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    this.widthSize = MeasureSpec.getSize(widthMeasureSpec);
    this.heightSize = MeasureSpec.getSize(heightMeasureSpec);
    // With maxWidthPercent 0.8 and a 1080 px width, the content is measured at exactly 864 px; the
    // cast truncates toward zero.
    final int widthSize = (int) (this.widthSize * maxWidthPercent);
    final int heightSize = (int) (this.heightSize * maxHeightPercent);

    if (contentView != null && contentView.getVisibility() != View.GONE) {
      // OR-ing size and mode forms a MeasureSpec as long as the size fits below the mode bits;
      // height is AT_MOST, so shorter content keeps its own height.
      contentView.measure(widthSize | MeasureSpec.EXACTLY, MeasureSpec.AT_MOST
          | heightSize);
      contentWidth = contentView.getMeasuredWidth();
      contentHeight = contentView.getMeasuredHeight();
      // Clamped again in case the child reports more than the AT_MOST limit.
      contentHeight = contentHeight <= heightSize ? contentHeight : heightSize;
    }
    setMeasuredDimension(this.widthSize, this.heightSize);
  }

  public interface MaskListener {
    void onMaskShown(MaskView maskView);

    void onMaskHidden(MaskView maskView);
  }

  @Override
  protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
    // Children added without params fill the mask.
    return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
  }

  public void show(final View anchor) {
    show(anchor, (MaskListener) null, 0);
  }

  public void show(final View anchor, final long timeTook) {
    show(anchor, (MaskListener) null, timeTook);
  }

  public void show(final View anchor, final MaskListener listener) {
    show(anchor, listener, 0);
  }

  public void show(final View anchor, final MaskListener listener, final long timeTook) {
    // Ignored while the mask is already shown or an animation is running, so repeated calls do not
    // add the view to the window twice.
    if (getVisibility() == View.VISIBLE || (this.stateFlag & STATE_ANIMATING) == STATE_ANIMATING)
      return;

    // Built once and reused, so flags changed by setFrameEnabled persist between shows;
    // FLAG_NOT_FOCUSABLE keeps key input going to the window below until setFrameEnabled(true).
    if (params == null) {
      params = new WindowManager.LayoutParams();
      params.gravity = Gravity.CENTER;
      params.height = LayoutParams.MATCH_PARENT;
      params.width = LayoutParams.MATCH_PARENT;
      params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
      params.windowAnimations = 0;
      params.format = PixelFormat.TRANSLUCENT;
      params.alpha = 1f;
    }

    setVisibility(View.VISIBLE);
    // Visibility is set first so the show and hide guards see the attached state.
    windowManager.addView(this, params);

    // Posted so the window has been measured and laid out before animateIn reads sizes and screen
    // positions.
    post(new Runnable() {
      @Override
      public void run() {
        animateIn(anchor, listener, timeTook);
      }
    });
  }

  /**
   * Needs a non-null anchor and contentView, and content with a non-zero measured size, since the
   * start scale divides by it.
   */
  void animateIn(final View anchor, final MaskListener listener, final long timeTook) {
    // animationSet动画集合
    final AnimationSet set = new AnimationSet(true);
    final long startTime = AnimationUtils.currentAnimationTimeMillis();

    final int anchorWidth = anchor.getWidth();
    final int anchorHeight = anchor.getHeight();
    final int contentWidth = contentView.getMeasuredWidth();
    final int contentHeight = contentView.getMeasuredHeight();

    final int[] anchorRect = new int[2];
    final int[] contentRect = new int[2];
    anchor.getLocationOnScreen(anchorRect);
    contentView.getLocationOnScreen(contentRect);
    // Starts at the anchor's size relative to the content: a 108 px anchor over 864 px content
    // starts at 0.125 and grows to 1, with the pivot at the content's top-left corner.
    Animation animation = new ScaleAnimation((float) anchorWidth / (float) contentWidth, 1f,
        (float) anchorHeight / (float) contentHeight, 1f);
    set.addAnimation(animation);

    // 位移动画，从anchor位置移动到目标位置
    animation = new TranslateAnimation(Animation.ABSOLUTE,
        (float) anchorRect[0] - contentRect[0], Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE,
        (float) anchorRect[1] - contentRect[1], Animation.RELATIVE_TO_SELF, 0f);
    // Together with the top-left scale pivot, moving from the anchor's screen offset to 0 makes
    // the content appear to grow out of the anchor's position.
    set.addAnimation(animation);
    // 透明度
    animation = new AlphaAnimation(0.1f, 1f);
    set.addAnimation(animation);
    set.setStartTime(startTime);
    // timeTook delays the start, and the run after that lasts 300 ms with an accelerate-decelerate
    // curve.
    set.setStartOffset(timeTook);
    set.setInterpolator(new AccelerateDecelerateInterpolator());
    set.setDuration(1000 * 3 / 10);
    set.setAnimationListener(new SimpleAnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        if (listener != null) {
          listener.onMaskShown(MaskView.this);
        }
        // The flag is cleared when the animation starts rather than when it ends, so hide() can be
        // accepted during the rest of the grow-in.
        stateFlag &= ~STATE_ANIMATING;
      }
    });
    // 设置此项动画标志
    stateFlag |= STATE_ANIMATING;
    contentView.clearAnimation();
    contentView.startAnimation(set);
  }

  void animateOut(final MaskListener listener) {
    final AnimationSet set = new AnimationSet(true);

    final long startTime = AnimationUtils.currentAnimationTimeMillis();
    // 缩放
    ScaleAnimation animation = new ScaleAnimation(1f, .01f, 1f, .01f, Animation.RELATIVE_TO_SELF,
        .5f, Animation.RELATIVE_TO_SELF, .5f);
    // Shrinks to 1% about the content's centre while fading to 0.2, linearly over 300 ms.
    set.addAnimation(animation);
    // 透明度
    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, .2f);
    set.addAnimation(alphaAnimation);
    set.setStartTime(startTime);
    set.setInterpolator(new LinearInterpolator());
    set.setDuration(300);
    set.setAnimationListener(new SimpleAnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        // The mask is hidden and taken off the window only at the end, so the flag blocks show and
        // hide until removal is done.
        setVisibility(View.GONE);
        windowManager.removeView(MaskView.this);
        if (listener != null) {
          listener.onMaskHidden(MaskView.this);
        }
        stateFlag &= ~STATE_ANIMATING;
      }
    });
    stateFlag |= STATE_ANIMATING;
    contentView.startAnimation(set);
  }

  /**
   * 将一布局资源添加到窗口
   *
   * @param resId 布局资源id
   */
  public View setContentLayout(final int resId) {
    // Inflated with no parent, so root layout attributes in the resource are dropped and
    // generateDefaultLayoutParams makes the content fill the mask.
    final View view = inflater.inflate(resId, null);
    setContentView(view);
    return view;
  }

  /**
   * 重新加入内容
   *
   * @param content 要显示的内容视图
   */
  public void setContentViewInLayout(final View content) {
    // Removes every child, so the mask holds exactly one content view; because of the cast, the
    // content's params must be FrameLayout.LayoutParams or null.
    removeAllViewsInLayout();
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) content.getLayoutParams();
    if (layoutParams == null)
      layoutParams = generateDefaultLayoutParams();
    // contentView changes only when the add succeeds.
    if (addViewInLayout(content, 0, layoutParams)) {
      this.contentView = content;
    }
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    if (contentView != null) {
      // 如果不是contentView处的消息，则隐藏窗口
      contentView.getHitRect(parentTouchFrame);
      if (!parentTouchFrame.contains((int) (event.getX()), (int) event.getY())) {
        // Touches outside the content are always consumed, and the mask hides when the finger
        // lifts; touches inside go to FrameLayout handling.
        if (event.getAction() == MotionEvent.ACTION_UP)
          hide();
        return true;
      }
    }
    return super.onTouchEvent(event);
  }

  /**
   * 重新加入内容
   *
   * @param content 要显示的内容视图
   */
  public void setContentView(final View content) {
    setContentViewInLayout(content);
    // Unlike setContentViewInLayout, this also requests a new layout and a redraw so the change
    // shows at once.
    requestLayout();
    invalidate();
  }

  /**
   * Takes effect on the next measure pass.
   */
  public void setHeightPercent(float percent) {
    this.maxHeightPercent = percent;
  }

  public void setWidthPercent(float percent) {
    this.maxWidthPercent = percent;
  }

  public void hide(final MaskListener listener) {
    // Ignored when the mask is not shown or while an animation runs.
    if (getVisibility() == View.GONE || (this.stateFlag & STATE_ANIMATING) == STATE_ANIMATING)
      return;
    animateOut(listener);
    invalidate();
  }

  public void hide() {
    hide(null);
  }

  /**
   * 设置获取焦点
   */
  public void setFrameEnabled(boolean enable) {
    if (enable) {
      // Toggles FLAG_NOT_FOCUSABLE in the stored params and pushes them to the window only while
      // attached; a hidden mask picks them up on its next show. The params object is created by
      // the first show() call.
      if ((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
        params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (getVisibility() == View.VISIBLE)
          windowManager.updateViewLayout(this, params);
      }
    } else {
      if ((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (getVisibility() == View.VISIBLE)
          windowManager.updateViewLayout(this, params);
      }
    }
  }
}
