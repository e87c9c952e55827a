/*
 * Screen for opening a red packet: it fetches the packet by id on a background executor, then
 * either jumps straight to a web detail page or shows the sender, title and an open button.
 * Arguments are read in onAttach, the view holder is built in onCreateView, and loading starts in
 * onActivityCreated, so the holder exists before the result arrives. Every path that opens the
 * detail page or fails to load also finishes the host activity.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.RedPacketForOpen;
import com.elnoren.mobile.chat.widget.RedPacketViewHolder2;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.task.LoadDataTask;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TMsg;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ToastUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RedPacketOpenFragment extends BaseFragment {

    private RedPacketViewHolder2 viewHolder;
    private String packetId;
    private int sourceType;
    /**
     * Runs the load task off the main thread; shut down in onDestroy, after which no new task is
     * submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        // Requires fragment arguments; the packet id is read from the redPacketId key.
        Bundle bundle = getArguments();
        packetId = bundle.getString("redPacketId");
        sourceType = bundle.getInt(Constants.EXTRA_FROM);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_red_packet, null);
        viewHolder = new RedPacketViewHolder2(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadPacket(packetId);
    }

    private void loadPacket(String packetId) {
        viewHolder.loadingLayout.setVisibility(View.VISIBLE);
        String url = ApiUrls.getOpenRedPacketUrl(packetId);

        LoadDataTask task = new LoadDataTask<>(
                activity.getApplicationContext(), url, RedPacketForOpen.class, new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                // Results arriving after the fragment is finishing or detached are dropped, so the
                // view holder and activity below are not touched.
                if (isFinishing() || !isAdded()) {
                    return;
                }
                super.onPostExecute(result);
                // isDestroyed exists only from API 17, hence the version check before calling it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                    return;
                }
                viewHolder.loadingLayout.setVisibility(View.GONE);
                TMsg msg = (TMsg) result;
                // A result of 1 means success with the packet as the message; anything else shows
                // the server error, or a default text when it is empty, then closes the screen.
                if (msg.getResult() == 1) {
                    RedPacketForOpen packet = (RedPacketForOpen) msg.getMsg();
                    showPacket(packet);
                } else {
                    String message = msg.getErrorMsg();
                    if (TextUtils.isEmpty(message)) message = "获取红包信息失败";
                    ToastUtils.showText(activity, message);
                    activity.finish();
                }
                return;
            }
        });
        // executeOnExecutor on a shut-down executor would reject the task, so the load is skipped
        // once onDestroy has run.
        if (!executor.isShutdown()) {
            task.executeOnExecutor(executor, new String[0]);
        }
    }

    private void showPacket(final RedPacketForOpen packet) {
        // Status -1 skips this screen and opens the detail page without the open action; status 1
        // shows the title and an open button that opens the detail page with showOpen true; any
        // other status hides the button and shows the packet content as a tip.
        if (packet.getStatus() == -1) {
            openPacketDetail(packet.getId(), false);
            return;
        }
        viewHolder.mainLayout.setVisibility(View.VISIBLE);
        showSender(packet);
        viewHolder.userNameView.setText(packet.getName());
        if (packet.getStatus() == 1) {
            viewHolder.packetTitleView.setText(packet.getTitle());
            viewHolder.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPacketDetail(packet.getId(), true);
                }
            });
        } else {
            viewHolder.openButton.setVisibility(View.GONE);
            viewHolder.sendDescView.setVisibility(View.GONE);
            viewHolder.packetTitleView.setVisibility(View.GONE);
            viewHolder.packetTipView.setVisibility(View.VISIBLE);
            viewHolder.packetTipView.setText(packet.getContent());
        }

        // Type 3 hides the more-info link but keeps its space with INVISIBLE; other types link it
        // to the detail page, and type 1 also changes the send description.
        if (packet.getPacketType() == 3) {
            viewHolder.moreInfoView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.moreInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPacketDetail(packet.getId(), false);
                }
            });
            if (packet.getPacketType() == 1) {
                viewHolder.sendDescView.setText("发了一个拼手气红包");
            }
        }
        viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    private void showSender(final RedPacketForOpen packet) {
        ActivityUtils.loadImage(activity, packet.getPicture(), viewHolder.avatarView, R.drawable.icon_user_head_portrait);
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginInfoActivity.start(activity, packet.getUid());
            }
        });
    }

    /**
     * showOpen becomes 1 or 0 in the detail URL; the host activity is finished after the web
     * viewer starts, so this screen does not come back to the foreground.
     */
    private void openPacketDetail(String packetId, boolean showOpen) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getRedPacketDetailUrl(packetId, showOpen ? 1 : 0));
        params.setUseClientTool(3);
        params.setCanPull(true);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onDestroy() {
        // shutdownNow attempts to interrupt a running load and discards any queued one.
        executor.shutdownNow();
        super.onDestroy();
    }
}
