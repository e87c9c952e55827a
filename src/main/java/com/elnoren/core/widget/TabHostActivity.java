/*
 * Hosts child activities by starting them through the LocalActivityManager and handing their decor
 * views to a GLViewSwitcher. startTab passes the view to showNext, and switchTab passes it to
 * showPrevious. Both go through getTabView, which wraps the start in overridable before and after
 * hooks. The switcher's GL rendering is paused and resumed along with this activity.
 */
package com.elnoren.core.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.elnoren.core.BaseActivityGroup;
import com.elnoren.core.ResourceUtil;

/**
 * activity tab切换父类
 */
public class TabHostActivity extends BaseActivityGroup {
  private GLViewSwitcher glViewSwitcher;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());
    // The layout from getLayoutId must contain a GLViewSwitcher whose id is named glView; the
    // other methods use it without checks.
    glViewSwitcher = (GLViewSwitcher) findView(ResourceUtil.getResourceId(this, "id", "glView"));
  }

  /**
   * 获取布局id
   */
  protected int getLayoutId() {
    // Subclasses can override this to supply their own layout, as long as it keeps the glView
    // view.
    return ResourceUtil.getResourceId(this, "layout", "tab_host_activity");
  }

  /**
   * 开始添加一个activity，并显示在GL视图容器中
   *
   * @param id     activity唯一标示
   * @param intent activity启动的意图
   */
  public boolean startTab(String id, Intent intent) {
    return startTab(id, intent, null);
  }

  /**
   * 开始添加一个activity，并显示在GL视图容器中
   *
   * @param id       activity唯一标示
   * @param intent   activity启动的意图
   * @param listener 动画监听
   */
  public boolean startTab(String id, Intent intent, GLViewSwitcher.SwitchCallback listener) {
    final View view = getTabView(id, intent);
    return glViewSwitcher.showNext(view, listener);
  }

  /**
   * 切换到某个activity
   *
   * @param id     标示，如果已经开启了，那么不会重新打开，否则会去打开
   * @param intent 意图
   */
  public boolean switchTab(String id, Intent intent) {
    return switchTab(id, intent, null);
  }

  /**
   * 切换到某个activity
   *
   * @param id       标示，如果已经开启了，那么不会重新打开，否则会去打开
   * @param intent   意图
   * @param listener 动画监听
   */
  public boolean switchTab(String id, Intent intent, GLViewSwitcher.SwitchCallback listener) {
    final View view = getTabView(id, intent);
    return glViewSwitcher.showPrevious(view, listener);
  }

  /**
   * 打开Activity，获取activity的视图
   *
   * @param id     activity唯一标示
   * @param intent activity启动的意图
   */
  private View getTabView(String id, Intent intent) {
    beforeStartActivity();
    // The returned Window belongs to the activity registered under id, and its decor view is what
    // the switcher displays.
    final Window window = getLocalActivityManager().startActivity(id, intent);
    afterStartActivity();
    return window.getDecorView();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Keeps GL rendering in step with the host activity's lifecycle.
    glViewSwitcher.pauseGl();
  }

  @Override
  protected void onResume() {
    super.onResume();
    glViewSwitcher.resumeGl();
  }

  /**
   * Empty hooks that run just before and just after each child activity is started.
   */
  protected void beforeStartActivity() {
  }

  protected void afterStartActivity() {
  }
}
