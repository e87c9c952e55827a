/*
 * Hosts a footer panel holding an OperationPagerFragment of tools, opened by show and closed by
 * hide, and pops up a short-lived preview of a recently taken picture. onActivityCreated builds
 * the popup and the pager child, hands over the click config and the list_tools argument, and
 * starts with the panel hidden. onResume and onPause open and clear the image repository that
 * showRecentPicture queries. show and hide switch the toggle icon, panel visibility and state, and
 * may post a BooleanHolder on the EventBus. A pick in the popup goes to the
 * OnImageSelectedListener, and a toggle tap reports the current state to the
 * OnStateChangedListener.
 */
package com.elnoren.mobile.editor.operation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.event.BooleanHolder;
import com.elnoren.mobile.chat.ui.ChatAttachListener;
import com.elnoren.mobile.chat.ui.RecentImagePopup;
import com.elnoren.mobile.group.dao.ImageRepository;
import com.gartetor.common.ImageItem;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OperationBottomFragment extends BaseFragment implements View.OnClickListener {

    public final static int STATE_CLOSED = 0;
    /**
     * 底部面板已打开
     */
    public final static int STATE_OPEN = 2;

    protected Handler handler = new Handler();

    /**
     * Preview popup for the newest picture, built in onActivityCreated; its selections are
     * forwarded to imageListener.
     */
    protected RecentImagePopup imagePopup;

    /**
     * 当前状态
     */
    public int state = STATE_CLOSED;

    private ChatAttachListener operationConfig;
    private View footerPanel;
    private ImageView toggleButton;
    private OperationPagerFragment operationFragment;
    private OnImageSelectedListener imageListener;
    private OnStateChangedListener stateListener;
    private SharedPreferences recentPrefs;
    /**
     * Created in onResume and cleared in onPause, so showRecentPicture depends on the fragment
     * being resumed.
     */
    private ImageRepository recentPictureDao;
    private List<String> toolNames = new ArrayList<String>();

    /**
     * 显示或隐藏面板后是否发送BooleanHolder事件
     */
    public boolean postEvents = false;
    /**
     * 为true时不发送BooleanHolder事件
     */
    public boolean suppressEvents = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_operation_bottom, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        toggleButton = (ImageView) view.findViewById(R.id.iv_operation);
        footerPanel = view.findViewById(R.id.fl_footer_panel);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recentPrefs = getActivity().getSharedPreferences("recent_picture", Context.MODE_PRIVATE);
        imagePopup = new RecentImagePopup(getActivity());
        operationFragment = new OperationPagerFragment();
        // The child first receives the same arguments; at the end of this method they are replaced
        // with a bundle holding only list_tools.
        operationFragment.setArguments(getArguments());
        // Re-applies any config set before the child existed, because setOperationConfig forwards
        // only once operationFragment is non-null.
        setOperationConfig(operationConfig);

        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, at the cost of that change not being restored.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, operationFragment).commitAllowingStateLoss();

        toggleButton.setOnClickListener(this);

        // The panel starts hidden, matching the initial STATE_CLOSED.
        footerPanel.setVisibility(View.GONE);
        imagePopup.setListener(new RecentImagePopup.OnRecentImageListener() {
            @Override
            public void onImageSelected(String path) {
                if (imageListener != null) {
                    imageListener.onImageSelected(path);
                }
            }
        });

        // getArguments() must be non-null here; the child is then given a bundle holding only this
        // tool list under list_tools.
        toolNames = getArguments().getStringArrayList("list_tools");
        if (operationFragment != null) {
            Bundle _srgs = new Bundle();
            _srgs.putStringArrayList("list_tools", (ArrayList<String>) toolNames);
            operationFragment.setArguments(_srgs);
        }
    }

    public void setOperationConfig(ChatAttachListener operationConfig) {
        this.operationConfig = operationConfig;
        if (operationFragment != null) {
            operationFragment.setOperationConfig(operationConfig);
        }
    }


    public void show() {
        // Hides the soft keyboard first and opens the panel 50 ms later, so state still reads
        // STATE_CLOSED until the runnable runs, while the event below is posted at once.
        ActivityUtils.hideSoftInput(getActivity(), footerPanel);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                operationFragment.setCurrentPage(0);
                toggleButton.setImageResource(R.drawable.note_panel_close);
                footerPanel.setVisibility(View.VISIBLE);
                state = OperationBottomFragment.STATE_OPEN;
            }
        }, 50);
        // Events are posted only when postEvents is true and suppressEvents is false; hide applies
        // the same test.
        if (postEvents && !suppressEvents) {
            EventBus.getDefault().post(new BooleanHolder(true));
        }
    }

    public void hide() {
        // Closes at once, unlike show, and likewise resets the pager to its first page.
        operationFragment.setCurrentPage(0);
        toggleButton.setImageResource(R.drawable.note_panel_open);
        footerPanel.setVisibility(View.GONE);
        state = OperationBottomFragment.STATE_CLOSED;
        if (postEvents && !suppressEvents) {
            EventBus.getDefault().post(new BooleanHolder(false));
        }
    }

    @Override
    public void onClick(View v) {
        // The toggle tap neither opens nor closes the panel here; it only tries the recent-picture
        // popup and reports the current state.
        if (v == toggleButton) {
            showRecentPicture();
            if (stateListener != null) {
                stateListener.onStateChanged(state);
            }
        }
    }

    protected long getLastPictureTime() {
        // A default of 0 means no picture time has been stored yet, so any picture passes the
        // newer-than check.
        return recentPrefs.getLong("last_picture_time", 0l);
    }

    protected void saveLastPictureTime(long time) {
        SharedPreferences.Editor editor = recentPrefs.edit();
        editor.putLong("last_picture_time", time);
        editor.commit();
    }

    /**
     * Shows the popup only for a picture newer than the last one shown and taken within the last
     * 600 000 ms. For example, with a stored time of 0, a picture taken 300 000 ms ago is shown
     * and its time saved so it will not pop again, while one taken 660 000 ms ago is skipped.
     */
    protected void showRecentPicture() {
        ImageItem item = recentPictureDao.getLatestImage();
        if (item == null)
            return;

        long lastTime = getLastPictureTime();
        if (item.getTokenTime() <= lastTime)
            return;

        long now = System.currentTimeMillis();
        if ((now - item.getTokenTime()) > 600 * 1000l)
            return;

        // The time is saved before the path check, so a picture with an empty path is also marked
        // as handled.
        saveLastPictureTime(item.getTokenTime());
        String localPath = item.getImagePath();
        if (StringUtils3.isEmpty(localPath))
            localPath = item.getImagePath();

        if (StringUtils3.isEmpty(localPath))
            return;
        Glide.with(getActivity()).load(localPath).into(imagePopup.imageView);
        imagePopup.bindPath(localPath);
        // Shows the popup after 300 ms at the bottom left, 12 dp in from the edge and raised by
        // the panel's current height plus 55 dp.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isActivityFinished(getActivity())) {
                    return;
                }
                int yOffset = footerPanel.getHeight() + DensityUtil.dpToPx(getActivity(), 55f);
                imagePopup.showAtLocation(getView(), Gravity.BOTTOM | Gravity.LEFT,
                        DensityUtil.dpToPx(getActivity(), 12f), yOffset);
                DialogManager.getInstance().add(imagePopup);
            }
        }, 300);
        // Dismisses the popup 5 s after it appears (5300 ms from this call); both runnables do
        // nothing once ActivityUtils reports the activity finished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isActivityFinished(getActivity())) {
                    return;
                }
                imagePopup.dismiss();
            }
        }, 300 + 5000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh repository is created on each resume and cleared again in onPause.
        recentPictureDao = new ImageRepository();
        recentPictureDao.init(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        recentPictureDao.clear();
    }

    public void setImageListener(OnImageSelectedListener imageListener) {
        this.imageListener = imageListener;
    }

    public void setStateListener(OnStateChangedListener stateListener) {
        this.stateListener = stateListener;
    }

    public interface OnStateChangedListener {

        /**
         * Receives state as read at tap time: STATE_CLOSED or STATE_OPEN.
         */
        void onStateChanged(int state);
    }

    public interface OnImageSelectedListener {

        /**
         * Receives the path reported by the recent-picture popup when the user picks the image.
         */
        void onImageSelected(String path);
    }
}
