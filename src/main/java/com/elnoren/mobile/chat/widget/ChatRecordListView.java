/*
 * Chat history list that loads more records when pulled down at the top. A header is hidden above
 * the first row by a negative top padding equal to its measured height. Touch handling moves
 * through these states. DONE means hidden. PULL means dragging, with the header shown by a third
 * of the drag distance. NORMAL means dragged far enough, so releasing starts a refresh. REFRESHING
 * means the header is fully shown and OnRefreshListener is notified. onRefreshComplete returns the
 * state to DONE. The list is its own scroll listener to track the first visible row and forwards
 * scroll events to any listener the caller sets. A large height change jumps the list to its end.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.DisplayUtils;

import java.util.Date;

/**
 * 用于聊天记录下拉加载更多
 */
public class ChatRecordListView extends ListView implements AbsListView.OnScrollListener {
    private static final String TAG = "ChatRecordListView";

    /**
     * Despite its label, NORMAL is the "dragged far enough" state. Releasing in it starts a
     * refresh.
     */
    private static final int STATE_NORMAL = 0;                            //松开即刷新
    private static final int STATE_PULL = 1;                              //下拉列表状态
    private static final int STATE_REFRESHING = 2;                        //正在刷新列表状态
    private static final int STATE_DONE = 3;                              //刷新完成
    private static final int STATE_LAST = 4;                              //最后状态

    private static final int DEFAULT_STATE = STATE_DONE;

    private LayoutInflater inflater;
    private View headerView;                                             //头部刷新视图
    private TextView tipsTextView;
    private TextView lastUpdatedTextView;
    private ImageView arrowImageView;
    private ProgressBar progressBar;

    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;

    /**
     * Set once a gesture starts while the first row is visible. startY is the touch y where the
     * pull began.
     */
    private boolean pulling;                                             //是否正在下拉
    private int headerWidth;
    private int headerHeight;
    private int startY;
    private int firstVisible;
    private int state;
    /**
     * Cleared at the end of every gesture.
     */
    private boolean pulledToRefresh;
    private OnRefreshListener refreshListener;
    private OnScrollListener scrollListener;
    /**
     * Pulling does nothing until setOnRefreshListener turns this on.
     */
    private boolean refreshEnabled;

    private int screenHeight = 0;
    private int pullThreshold = 0;

    /**
     * 30 dp; smaller height changes do not move the list.
     */
    private int minSizeChange = 0;

    public ChatRecordListView(Context context) {
        super(context);
        initHeader(context);
    }

    public ChatRecordListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    public ChatRecordListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHeader(context);
    }

    private void initHeader(Context context) {
        minSizeChange = DisplayUtils.dpToPx(context, 30);
        this.setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
        inflater = LayoutInflater.from(context);
        // The header is inflated without a parent, so it must be measured by hand to learn the
        // height used to hide it. It appears in the list only after addHeader.
        headerView = inflater.inflate(R.layout.pull_to_refresh_header1, null);
        arrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
        progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
        tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);
        measureHeader(headerView);
        headerHeight = headerView.getMeasuredHeight();
        headerWidth = headerView.getMeasuredWidth();

        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();
        setHeaderDividersEnabled(false);
        // super is called because this class overrides setOnScrollListener to keep the caller's
        // listener as a delegate.
        super.setOnScrollListener(this);

        // 动画
        flipUpAnimation = new RotateAnimation(0, 180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200);
        flipDownAnimation.setFillAfter(true);

        state = DEFAULT_STATE;
        refreshEnabled = false;

        screenHeight = DisplayUtils.getScreenHeight(context);
        pullThreshold = screenHeight / 4;

        // In normal transcript mode, the list follows new data to the bottom only when it is
        // already showing the last row.
        setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        // A 1x1 px footer row, counted by getCount and by isAtBottom.
        View footer = new View(getContext());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, 1);
        footer.setLayoutParams(params);
        addFooterView(footer);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void addHeader() {
        addHeaderView(headerView, null, true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisible = firstVisibleItem;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull can start only while row 0, the header when it was added, is the
                    // first visible row.
                    if (firstVisible == 0 && !pulling) {
                        pulling = true;
                        startY = (int) event.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Releasing in PULL hides the header again without a refresh. Releasing in
                    // NORMAL starts one. While refreshing or in STATE_LAST, a release changes
                    // nothing.
                    if (state != STATE_REFRESHING && state != STATE_LAST) {
                        int previousState = state;
                        if (state == STATE_PULL) {
                            state = STATE_DONE;
                            updateHeaderState();
                        }
                        // 下拉刷新
                        if (state == STATE_NORMAL) {
                            state = STATE_REFRESHING;
                            updateHeaderState();
                            notifyRefresh();
                        }
                    }
                    pulling = false;
                    pulledToRefresh = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int currentY = (int) event.getY();
                    // A drag that reaches the top partway through starts the pull from the current
                    // point.
                    if (!pulling && firstVisible == 0) {
                        pulling = true;
                        startY = currentY;
                    }
                    if (state != STATE_REFRESHING && pulling && state != STATE_LAST) {
                        if (state == STATE_NORMAL) {
                            // Keeps the list pinned to its top while the finger drags the header
                            // down.
                            setSelection(0);
                            // Drag distance divided by 3 sets how far the header shows. For
                            // example, with a 60 px header, a 120 px drag gives 40 px and stays in
                            // PULL. A drag of 180 px or more reaches the full 60 px and turns into
                            // NORMAL.
                            if (((currentY - startY) / 3 < headerHeight) && (currentY - startY > 0)) {
                                state = STATE_PULL;
                                updateHeaderState();
                            } else if (currentY - startY <= 0) {                                //cancellation pull down state
                                state = STATE_DONE;
                                updateHeaderState();
                            }
                        }
                        if (state == STATE_PULL) {                                              //completing pull down
                            setSelection(0);
                            if ((currentY - startY) / 3 >= headerHeight) {
                                state = STATE_NORMAL;
                                pulledToRefresh = true;
                                updateHeaderState();
                            } else if (currentY - startY <= 0) {
                                state = STATE_DONE;
                                updateHeaderState();
                            }
                        }
                        if (state == STATE_DONE) {
                            if (currentY - startY > 0) {
                                state = STATE_PULL;
                                updateHeaderState();
                            }
                        }
                        if (state == STATE_PULL || state == STATE_NORMAL) {
                            // Top padding equals shown height minus header height. A 120 px drag
                            // with a 60 px header gives a padding of -20, so 40 px are visible.
                            headerView.setPadding(0, (currentY - startY) / 3 - headerHeight, 0, 0);
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 根据刷新状态改变显示
     */
    private void updateHeaderState() {
        // NORMAL changes only the progress bar, because the padding set during the drag keeps the
        // header's position.
        switch (state) {
            case STATE_NORMAL:                                      //松开即刷新
                progressBar.setVisibility(View.VISIBLE);
                break;
            case STATE_PULL:                                        //下拉列表状态
                arrowImageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.GONE);
                if (pulledToRefresh) {
                    pulledToRefresh = false;
                    tipsTextView.setText("下拉刷新");
                } else {
                    tipsTextView.setText("下拉刷新");
                }
                break;

            case STATE_REFRESHING:                                          //正在刷新列表状态
                headerView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case STATE_DONE:                                            //刷新完成
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(R.drawable.refresh_completed);
                tipsTextView.setText("下拉刷新");
                break;
            default:
        }
    }

    /**
     * Shows the spinner header without changing state, so isRefreshing stays false and pulls still
     * work.
     */
    public void showLoading() {
        headerView.setPadding(0, 0, 0, 0);
        arrowImageView.setVisibility(View.GONE);
        tipsTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        refreshEnabled = true;
    }

    /**
     * The refresh owner calls this when loading ends. It hides the header, stamps the update time
     * and redraws the rows.
     */
    public void onRefreshComplete() {
        state = STATE_DONE;
        lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
        updateHeaderState();
        invalidateViews();
    }

    private void notifyRefresh() {                                              //通知刷新时调用
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /**
     * Starts a refresh from code with the same effect as releasing a full pull.
     */
    public void startRefresh() {
        state = STATE_REFRESHING;
        updateHeaderState();
        notifyRefresh();
    }

    //测量headerView的大小
    private void measureHeader(View headerView) {
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        if (params == null)
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        // The header has no parent, so it is measured unconstrained to get its natural height.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int heightSpec;
        int height = params.height;
        if (height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        headerView.measure(widthSpec, heightSpec);
    }

    /**
     * This overloads ListView.setAdapter(ListAdapter) rather than overriding it, so the time is
     * stamped only when the argument's static type is BaseAdapter.
     */
    public void setAdapter(BaseAdapter adapter) {
        lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
        super.setAdapter(adapter);
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // For example, a 20 dp height change is ignored. When the height changes by 30 dp or more,
        // the list jumps to position count, which is at or next to the last row.
        if (Math.abs(oldH - h) < minSizeChange) {
            return;
        }
        final ListAdapter adapter = getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            if (count > 0) {
                setSelection(count);
            }
        }
    }

    public boolean isAtBottom() {
        // getCount includes headers and the 1 px footer, so this is true only while that footer is
        // the last visible row.
        return getLastVisiblePosition() + 1 == getCount();
    }
}
