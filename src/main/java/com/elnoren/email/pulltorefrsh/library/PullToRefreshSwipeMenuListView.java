/*
 * Extends ListView with three touch behaviours. A sideways drag on a row slides out its menu; a
 * downward drag at the top grows a header that starts a refresh once it passes a threshold; and
 * reaching the footer while it is in the list loads more. onInterceptTouchEvent records where each
 * gesture starts and which row it touched. onTouchEvent then decides, move by move, whether the
 * gesture is a swipe, a pull or a normal scroll, and cancels ListView's own handling once it takes
 * over. Only one row is tracked as having its menu open.
 */
package com.elnoren.email.pulltorefrsh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.email.pulltorefrsh.library.refresh.interfaces.OnRefreshListener;
import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenu;
import com.elnoren.email.pulltorefrsh.library.swipemenu.interfaces.SwipeListener;
import com.elnoren.email.pulltorefrsh.library.swipemenu.interfaces.SwipeMenuCreator;
import com.elnoren.email.pulltorefrsh.library.swipemenu.interfaces.SwipeMenuItemClickListener;
import com.elnoren.email.pulltorefrsh.library.swipemenu.view.SwipeMenuLayout;

/**
 * 可下拉刷新、上拉加载更多、列表项可侧滑出菜单的 ListView。
 * 下拉头是列表的第一个 header，所以列表项点击的 position 要减 1；
 * 加载更多的底部视图由调用方通过 getmFooterView() 自行添加或移除。
 */
public class PullToRefreshSwipeMenuListView extends ListView implements AbsListView.OnScrollListener {

    /** 下拉超过该高度（dp）松手即刷新 **/
    private static final int REFRESH_THRESHOLD_DP = 60;
    /**
     * Finger travel is divided by this, so the header grows more slowly than the drag: a 90 px
     * drag adds 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private TextView headerView;
    private TextView mFooterView;
    /**
     * The refresh threshold in pixels; at a density of 2.0 it is 120 px.
     */
    private int refreshThreshold;
    /**
     * The minimum travel, from ViewConfiguration, before a move counts as a swipe or a pull.
     */
    private int touchSlop;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    /**
     * While true, new pulls and load-more requests are refused until stopRefresh is called.
     */
    private boolean refreshing;
    private boolean loadingMore;
    private OnRefreshListener refreshListener;
    /**
     * The caller's scroll listener. ListView keeps this view as its own listener, and calls are
     * forwarded here.
     */
    private OnScrollListener outerScrollListener;

    private SwipeMenuCreator menuCreator;
    private SwipeMenuItemClickListener menuItemClickListener;
    private SwipeListener swipeListener;

    private float downX;
    private float downY;
    private float lastY;
    /**
     * Both flags are cleared on each down. At most one can become set per gesture, because the
     * swipe check requires pulling to be false and a swipe returns before the pull check is
     * reached.
     */
    private boolean pulling;
    private boolean swiping;
    /**
     * The row under the finger at the last down, or null when the finger is not on a swipe row.
     */
    private SwipeMenuLayout touchedLayout;
    /**
     * The one row whose menu is left open, or null when none is.
     */
    private SwipeMenuLayout openedLayout;

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        refreshThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, REFRESH_THRESHOLD_DP,
                context.getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        // Starting at height 0 means the header takes no space until it is pulled.
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added as the first header and made unselectable, so item-click positions are one higher
        // than the adapter's positions.
        addHeaderView(headerView, null, false);

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setText("查看更多");
        // With a threshold of 120 px this gives 30 px of padding above and below.
        int padding = refreshThreshold / 4;
        mFooterView.setPadding(0, padding, 0, padding);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Calls super, because the override below only stores the caller's listener.
        super.setOnScrollListener(this);
    }

    public View getmFooterView() {
        return mFooterView;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            // Collapses the header, but a refresh already running keeps its refreshing flag until
            // stopRefresh is called.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // The footer is hidden but stays in the list.
        mFooterView.setVisibility(enable ? VISIBLE : GONE);
        if (!enable) {
            loadingMore = false;
        }
    }

    public void setXListViewListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.menuCreator = creator;
    }

    public void setOnMenuItemClickListener(SwipeMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    /** 刷新完成，收起下拉头 **/
    public void stopRefresh() {
        // The owner must call this after onRefresh finishes; until then no new pull can start and
        // load-more is refused.
        refreshing = false;
        setHeaderHeight(0);
    }

    /** 加载更多完成 **/
    public void stopLoadMore() {
        // Until this is called, every further load-more request is ignored.
        loadingMore = false;
        mFooterView.setText("查看更多");
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Overridden so ListView keeps reporting to this view, which forwards each call to the
        // stored listener.
        this.outerScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every non-null adapter is wrapped anew; null is passed through unwrapped.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private void startRefresh() {
        refreshing = true;
        headerView.setText("正在刷新...");
        // Holds the header open at exactly the threshold height while the refresh runs.
        setHeaderHeight(refreshThreshold);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // The checks make repeated scroll callbacks start only one load at a time.
        if (!pullLoadEnable || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        mFooterView.setText("正在加载...");
        if (refreshListener != null) {
            refreshListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        // A negative height, from dragging back up during a pull, is clamped to 0.
        lp.height = Math.max(0, height);
        headerView.setLayoutParams(lp);
    }

    private void cancelSuperTouch(MotionEvent ev) {
        // A copy of the event, switched to CANCEL, makes ListView drop its own scroll or press
        // tracking once this view claims the gesture. The copy is recycled; the original event is
        // left untouched.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // 底部视图已在列表中并滚动到可见时自动加载更多
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && getFooterViewsCount() > 0 && mFooterView.getParent() != null) {
            // totalItemCount includes the header and footer rows, so this fires once the last row
            // is on screen.
            startLoadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs on every down, even when a child later takes the touch, so the start point and the
        // touched row are always current.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            lastY = ev.getY();
            pulling = false;
            swiping = false;
            // pointToPosition returns -1 when the point is off every row. getChildAt then returns
            // null, touchedLayout becomes null, and no swipe can start.
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            View child = getChildAt(position - getFirstVisiblePosition());
            touchedLayout = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
            // Touching anywhere other than the open row closes that row's menu first.
            if (openedLayout != null && openedLayout != touchedLayout) {
                openedLayout.close();
                openedLayout = null;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // A swipe starts only on a row that has a menu, when sideways travel passes the
                // touch slop and exceeds vertical travel. Example: with a slop of 16, dx -20 and
                // dy 5 qualifies.
                if (!swiping && !pulling && touchedLayout != null && touchedLayout.getMenuWidth() > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    cancelSuperTouch(ev);
                    if (swipeListener != null) {
                        swipeListener.onSwipeStart(touchedLayout.getPosition());
                    }
                }
                if (swiping) {
                    // An open row starts from its full menu width, so dragging right closes it. A
                    // closed row starts from 0, so dragging left opens it: dx -80 gives 80.
                    int base = touchedLayout == openedLayout ? touchedLayout.getMenuWidth() : 0;
                    touchedLayout.swipe((int) (base - dx));
                    return true;
                }
                // A pull needs the header position to be visible and a downward start that passes
                // the slop and is steeper than it is sideways. Once pulling has begun it continues
                // in either direction.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (pulling || (dy > touchSlop && Math.abs(dy) > Math.abs(dx)))) {
                    if (!pulling) {
                        cancelSuperTouch(ev);
                    }
                    pulling = true;
                    // Uses the movement since the last event rather than since the down, so the
                    // header follows the finger step by step.
                    float delta = ev.getY() - lastY;
                    lastY = ev.getY();
                    ViewGroup.LayoutParams lp = headerView.getLayoutParams();
                    setHeaderHeight((int) (lp.height + delta / PULL_RATIO));
                    // lp is the same object that setHeaderHeight just changed, so the label
                    // reflects the new height.
                    headerView.setText(lp.height >= refreshThreshold ? "松开刷新" : "下拉刷新");
                    return true;
                }
                // Keeping lastY current during ordinary scrolls stops a later pull from jumping by
                // the distance already scrolled.
                lastY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // The menu snaps open past half its width: with a 200 px menu, scrollX 101
                    // opens it and 100 closes it.
                    if (touchedLayout.getScrollX() > touchedLayout.getMenuWidth() / 2) {
                        touchedLayout.open();
                        openedLayout = touchedLayout;
                    } else {
                        touchedLayout.close();
                        if (openedLayout == touchedLayout) {
                            openedLayout = null;
                        }
                    }
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(touchedLayout.getPosition());
                    }
                    return true;
                }
                if (pulling) {
                    pulling = false;
                    // Releasing at or past the threshold starts a refresh; a shorter pull
                    // collapses the header.
                    if (headerView.getLayoutParams().height >= refreshThreshold) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 把调用方的适配器包一层：有菜单创建者时每个列表项外面套 SwipeMenuLayout
     */
    private class MenuAdapter extends BaseAdapter implements SwipeMenuLayout.OnMenuClickListener {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            // Registering the observer on the wrapped adapter as well lets the caller's
            // notifyDataSetChanged reach the list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (menuCreator == null) {
                // The caller's adapter only ever receives its own views or null, never a recycled
                // SwipeMenuLayout.
                View recycled = convertView instanceof SwipeMenuLayout ? null : convertView;
                return adapter.getView(position, recycled, parent);
            }
            SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout
                    ? (SwipeMenuLayout) convertView : new SwipeMenuLayout(parent.getContext());
            // The layout's previous content view is offered for reuse. View types pass through
            // unchanged, so that view always came from a row of the same type.
            View content = adapter.getView(position, layout.getContentView(), layout);
            // A new menu is built on every bind and carries the row's view type, so the creator
            // can vary the menu by type.
            SwipeMenu menu = new SwipeMenu(parent.getContext());
            menu.setViewType(adapter.getItemViewType(position));
            menuCreator.create(menu);
            layout.bind(content, menu, position, this);
            if (openedLayout == layout) {
                openedLayout = null; // bind closed it
            }
            return layout;
        }

        @Override
        public void onMenuClick(SwipeMenuLayout layout, int index) {
            if (menuItemClickListener != null) {
                menuItemClickListener.onItemClick(layout.getPosition(), layout.getMenu(), index);
            }
            // After each menu click the row is closed, and it is forgotten if it was the open one.
            layout.close();
            if (openedLayout == layout) {
                openedLayout = null;
            }
        }
    }
}
