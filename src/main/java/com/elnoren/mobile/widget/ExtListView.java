/*
 * Adds pull-down refresh and pull-up load-more to a ListView. It puts a ListHeaderView at the top
 * and a ListFooterView at the bottom. onTouchEvent grows the header's visible height or the
 * footer's bottom margin as the finger drags. On release it may call startRefresh or
 * startLoadMore, then resetHeader and resetFooter start a Scroller that computeScroll plays back
 * frame by frame. The refreshing and loading flags stay set until the caller calls stopRefresh or
 * stopLoadMore. The list listens to its own scroll events to keep totalItemCount, and passes them
 * on to the listener stored by setOnScrollListener.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 自定义ListView
 */
public class ExtListView extends ListView implements AbsListView.OnScrollListener {
    
    /**
     * Callbacks for the host: onRefresh and onLoadMore fire once each time a refresh or load
     * starts, and updateRefreshTime runs on every header drag step.
     */
    public static interface PullListener {
        public void onRefresh();

        public void updateRefreshTime(TextView refreshTimeView);
        
        public void onLoadMore();
    }
    
    /**
     * A scroll listener that is also told, through onPullScroll, each time the header changes
     * height during a drag or while the Scroller animates.
     */
    public static interface PullScrollListener extends AbsListView.OnScrollListener {
        public void onPullScroll(View view);
    }
    
    private final static int SCROLL_HEADER = 0;
    private final static int SCROLL_FOOTER = 1;
    
    private final static int SCROLL_DURATION = 400;
    /**
     * Footer bottom margin, in pixels, that a pull-up must pass before a release starts loading.
     */
    private final static int PULL_LOAD_THRESHOLD = 50;
    
    /**
     * Finger travel is divided by this, so the header or footer moves slower than the finger: a 90
     * px drag moves it 50 px.
     */
    private final static float PULL_RATIO = 1.8f;

    private ListHeaderView headerView;
    private ListFooterView footerView;
    private RelativeLayout headerContentLayout;
    private TextView headerTimeView;
    
    /**
     * Height of the header content, measured once after the first layout and 0 until then; the
     * header must be pulled past it to trigger a refresh.
     */
    private int headerHeight;

    /**
     * -1 means no previous touch position is known; onTouchEvent then takes the current raw y as
     * the start.
     */
    private float lastY = -1; // save event y
    private Scroller scroller; // used for scroll back
    private AbsListView.OnScrollListener scrollListener; // user's scroll listener

    // the interface to trigger refresh and load more;
    private PullListener listViewListener;

    // -- header view
    private boolean pullRefreshEnable = true; // enable or disable header refresh
    private boolean refreshing = false; // is refreshing.

    // -- footer view
    private boolean pullLoadEnable; // enable or disable load more
    private boolean loading; // is loading more

    private int totalItemCount; // for detect the bottom

    /**
     * Either SCROLL_HEADER or SCROLL_FOOTER; it tells computeScroll which view the current
     * Scroller run drives.
     */
    private int scrollTarget; // which view is being scrolled back

    private boolean footerAdded;
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once the list takes over a gesture, the parent is asked not to intercept the rest of it,
        // so an outer scrolling container cannot steal the pull.
        boolean intercepted = super.onInterceptTouchEvent(ev);
        if (intercepted) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return intercepted;
    }

    public ExtListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ExtListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExtListView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // setOnScrollListener is overridden to only store the caller's listener, so the super call
        // is needed to make the list deliver scroll events to itself.
        super.setOnScrollListener(this);

        // init header view
        headerView = new ListHeaderView(context);
        headerContentLayout = (RelativeLayout) headerView.findViewById(R.id.xlistview_header_content);
        headerTimeView = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        addHeaderView(headerView);

        footerView = new ListFooterView(context);

        headerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Read after layout because the height is 0 before measuring; the listener
                        // is then removed so the height is taken only once.
                        headerHeight = headerContentLayout.getHeight();
                        ExtListView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // make sure the footer view is the last footer view, and only add once.
        if (footerAdded == false) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    /**
     * enable or disable pull down refresh feature.
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (pullRefreshEnable == false) {
            // INVISIBLE rather than GONE hides the header content while the header view stays in
            // the list.
            headerContentLayout.setVisibility(View.INVISIBLE);
        } else {
            headerContentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * enable or disable pull up load more feature.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!pullLoadEnable) {
            footerView.hide();
            footerView.setOnClickListener(null);
        } else {
            // Enabling clears any loading left over, so the footer starts from state 0 and a click
            // can start a load, unless a refresh is running.
            loading = false;
            footerView.show();
            footerView.setState(0);
            footerView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (refreshing) return;
                            startLoadMore();
                        }
                    }
            );
        }
    }

    public void stopRefresh() {
        if (refreshing == true) {
            refreshing = false;
            // refreshing is cleared first, so resetHeader animates the header fully back to height
            // 0.
            resetHeader();
        }
    }

    public void stopLoadMore() {
        if (loading == true) {
            loading = false;
            footerView.setState(0);
        }
    }

    public void setRefreshTime(String refreshTime) {
        headerTimeView.setText(refreshTime);
    }

    private void notifyPullScroll() {
        if (scrollListener instanceof PullScrollListener) {
            ((PullScrollListener) scrollListener).onPullScroll(this);
        }
    }
    
    /**
     * Adds the scaled drag delta to the header's visible height. When refresh is enabled and none
     * is running, it sets state 1 if the height is above headerHeight and state 0 otherwise.
     * setSelection(0) keeps the list pinned to the top while the header grows.
     */
    private void updateHeader(float delta) {
        if (listViewListener != null) {
            listViewListener.updateRefreshTime(headerTimeView);
        }
        headerView.setVisiableHeight(((int) delta) + headerView.getVisiableHeight());
        if (pullRefreshEnable && !refreshing) {
            if (headerView.getVisiableHeight() > headerHeight) {
                headerView.setState(1);
            } else {
                headerView.setState(0);
            }
        }
        // scroll to the top
        setSelection(0);
    }

    /**
     * Picks the height the header springs back to. If it is already 0, nothing happens. While
     * refreshing, a header at or under headerHeight stays put, and a taller one shrinks to
     * headerHeight. Otherwise it shrinks to 0. Example: visible 300, headerHeight 120, refreshing,
     * gives a scroll from 300 by -180.
     */
    private void resetHeader() {
        int visibleHeight = headerView.getVisiableHeight();
        if (visibleHeight == 0) {
            return;
        }
        
        if (refreshing && visibleHeight <= headerHeight) {
            return;
        }
        
        int finalHeight = 0;
        if (refreshing && visibleHeight > headerHeight) {
            finalHeight = headerHeight;
        }

        scrollTarget = SCROLL_HEADER;
        scroller.startScroll(0, visibleHeight, 0, finalHeight - visibleHeight, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooter(float delta) {
        // Example: margin 40 plus delta 20 gives 60, above the threshold of 50, so state 1 is set.
        int bottomMargin = footerView.getBottomMargin() + (int) delta;
        if (pullLoadEnable && !loading) {
            if (bottomMargin > PULL_LOAD_THRESHOLD) {
                footerView.setState(1);
            } else {
                footerView.setState(0);
            }
        }
        footerView.setBottomMargin(bottomMargin);
    }

    private void resetFooter() {
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollTarget = SCROLL_FOOTER;
            // Scrolls the margin from its current value down to 0; computeScroll applies each
            // step.
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    public void startLoadMore() {
        // The flag check and set happen under the list's lock, so repeated calls from release and
        // footer clicks start only one load until stopLoadMore.
        synchronized (this) {
            if (loading) {
                return;
            }
            
            loading = true;
            footerView.setState(2);
            if (listViewListener != null) {
                listViewListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose ACTION_DOWN did not reach this method, so the first delta starts
        // at 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down; lastY moves on each step, so each move adds
                // only the distance since the previous event.
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header grows only while no load is running and the first item shows, and
                // only if it is already open or the finger moves down; shrinking stops at whatever
                // updateHeader allows.
                if (!loading && getFirstVisiblePosition() == 0
                        && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                    // first item is showing, header has shown or pull down.
                    updateHeader(deltaY / PULL_RATIO);
                    notifyPullScroll();
                }
                // The footer responds only while no refresh is running, so one gesture never
                // drives both views; the delta is negated so an upward drag grows the margin.
                if (!refreshing && getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    // last item, already pulled up or want to pull up.
                    updateFooter(-deltaY / PULL_RATIO);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Releasing decides on refresh or load from the final header height or footer
                // margin, and then starts the spring-back animation.
                lastY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // invoke refresh
                    if (pullRefreshEnable && headerView.getVisiableHeight() > headerHeight) {
                        startRefresh();
                    }
                    resetHeader();
                }
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    // invoke load more.
                    if (pullLoadEnable && footerView.getBottomMargin() > PULL_LOAD_THRESHOLD) {
                        startLoadMore();
                    }
                    resetFooter();
                }
                break;
            default:
                break;
        }
        // The super call still runs, so the normal list scrolling happens along with the pull.
        return super.onTouchEvent(ev);
    }

    public void startRefresh() {
        // Same guard as startLoadMore: a second call while refreshing is ignored, so onRefresh
        // fires once per refresh.
        synchronized (this) {
            if (refreshing) {
                return;
            }
            
            refreshing = true;
            headerView.setState(2);
            if (listViewListener != null) {
                listViewListener.onRefresh();
            }
        }
    }
    
    @Override
    public void computeScroll() {
        // Each frame while the Scroller runs, its current y becomes the header height or the
        // footer margin. postInvalidate asks for the next frame until computeScrollOffset returns
        // false.
        if (scroller.computeScrollOffset()) {
            if (scrollTarget == SCROLL_HEADER) {
                headerView.setVisiableHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            notifyPullScroll();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Only stores the listener; the list stays registered as its own scroll listener and
        // forwards to this one.
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Kept so onTouchEvent can tell when the last position is visible; this count comes from
        // the list's own scroll callback.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void setListViewListener(PullListener listener) {
        listViewListener = listener;
    }

}
