/*
 * Starts the offline download service, binds to it and shows which collections are downloading and
 * how far along they are. onActivityCreated binds views from the host activity and calls
 * setupDownload, which starts the service and binds to it. onServiceConnected then builds the list
 * and hands the paging record and a DownloadCallback to the binder. It also starts the controller
 * if it has not started. The callback moves a progress bar of 100 steps per collection and closes
 * the activity when downloads finish. onPause clears the listener and unbinds, onResume binds
 * again, and onDestroy stops the service only when the controller is idle.
 */
package com.elnoren.mobile.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.CoreApplication;
import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.rss.RssDownloadCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadService;
import com.elnoren.mobile.rss.RssPagingInfo;
import com.elnoren.mobile.rss.dao.UserSettingDao;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.util.AppConstants;
import com.gartetor.util.Logger2;

import java.util.List;

public class RssDownloadFragment extends Fragment implements ServiceConnection {
    private static final String TAG = "RssDownloadFragment";
    Button cancelButton;
    ProgressBar progressBar;
    TextView downingNameView;
    LinearLayout contentLayout;
    LinearLayout emptyLayout;
    TextView progressText;
    ListView listView;
    RelativeLayout downloadLayout;
    private Button actionButton;
    private RssDownloadAdapter adapter;
    private RssDownloadService.DownloadBinder downloadBinder;
    private RssDownloadService.DownloadController downloadSession;
    /**
     * Comes from the binder; the adapter and the progress math read its size on each callback.
     */
    private List<RssDownloadCollectionsInfo> collections;
    /**
     * The host activity, captured in onActivityCreated and later cast to Activity to finish it.
     */
    private Context context;
    private TextView emptyTextView;
    private TextView emptyTipsView;
    private UserSettingDao downloadManager;
    private ImageView itemImage;
    /**
     * Paging record for the logged-in user, loaded or created in setupDownload and handed to the
     * binder on every connection.
     */
    private RssPagingInfo downloadTask;

    private class DownloadCallback implements RssDownloadService.DownloadListener {
        private DownloadCallback() {
        }

        @Override
        public void onWifiOnly() {
            // Asks whether to open offline settings; only the positive button acts, and the dialog
            // is also registered with DialogManager.
            AlertDialog create = new AlertDialog.Builder(RssDownloadFragment.this.context).setTitle(R.string.title_error).setMessage(R.string.current_wifi_only_go_setting).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RssDownloadFragment.this.openSettings();
                }
            }).setNegativeButton(R.string.no, null).create();
            create.show();
            DialogManager.getInstance().addDialog(create);
        }

        @Override
        public void onItemChanged() {
            if (RssDownloadFragment.this.adapter != null) {
                RssDownloadFragment.this.adapter.notifyDataSetChanged();
            }
            // Max is recomputed on each change because the collection count is read afresh every
            // time.
            RssDownloadFragment.this.progressBar.setMax(RssDownloadFragment.this.collections.size() * 100);
            RssDownloadFragment.this.progressText.setText(String.format("%d/%d", new Object[]{Integer.valueOf(RssDownloadFragment.this.downloadSession.getCurrentIndex() + 1), Integer.valueOf(RssDownloadFragment.this.collections.size())}));
            // Finishes when the current index is the last one: index 2 of 3 shows "3/3" and
            // closes. The -1 check keeps an empty list, where -1 + 1 equals size 0, from matching.
            if (RssDownloadFragment.this.downloadSession.getCurrentIndex() + 1 == RssDownloadFragment.this.collections.size() && RssDownloadFragment.this.downloadSession.getCurrentIndex() != -1) {
                finishIfCompleted();
            }
        }

        @Override
        public void onProgress(int index, String name, int percent) {
            if (RssDownloadFragment.this.adapter != null) {
                RssDownloadFragment.this.adapter.notifyDataSetChanged();
            }
            // percent is the progress of the collection at index; the bar spans 100 steps per
            // collection.
            RssDownloadFragment.this.progressBar.setProgress(index * 100 + percent);
            // At index 1 and percent 40 of 3 collections, the bar reads 140 of 300 and the label
            // ends "(2/3)". At 100 percent the label is kept unless this was the last collection,
            // in which case it is cleared.
            if (percent != 100) {
                RssDownloadFragment.this.downingNameView.setText("正在离线 " + name + String.format("(%d/%d)", new Object[]{Integer.valueOf(index + 1), Integer.valueOf(RssDownloadFragment.this.collections.size())}));
            } else if (index + 1 == RssDownloadFragment.this.collections.size()) {
                RssDownloadFragment.this.downingNameView.setText("");
            }
            RssDownloadFragment.this.progressText.setText(String.format("%d/%d", new Object[]{Integer.valueOf(index + 1), Integer.valueOf(RssDownloadFragment.this.collections.size())}));
        }

        @Override
        public void onFinished() {
            finishIfCompleted();
        }

        /** Closes the host activity once at least one download has completed. */
        public void finishIfCompleted() {
            // A completed count of 0 keeps the screen open even when the session ends. The
            // getActivity check skips the finish once the fragment is detached.
            if (RssDownloadFragment.this.downloadSession.getCompletedCount() > 0) {
                if (RssDownloadFragment.this.getActivity() != null) {
                    ((Activity) RssDownloadFragment.this.context).finish();
                } else {
                    return;
                }
            }
        }
    }

    private class ButtonClickListener implements View.OnClickListener {
        private ButtonClickListener() {
        }

        @Override
        public void onClick(View view) {
            // actionButton is shown in the empty state, where it leads to offline settings.
            if (view.equals(RssDownloadFragment.this.actionButton)) {
                RssDownloadFragment.this.openSettings();
            } else if (view.equals(RssDownloadFragment.this.cancelButton)) {
                // Cancel also works before the service connects: without a session it just closes
                // the screen.
                if (RssDownloadFragment.this.downloadSession != null) {
                    RssDownloadFragment.this.downloadSession.cancel();
                }
                ((Activity) RssDownloadFragment.this.context).finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        Logger2.log(TAG, "onActivityCreated");
        super.onActivityCreated(bundle);
        // Must be set before setupDownload, which uses it to start and bind the service.
        this.context = getActivity();
        bindViews();
        setupDownload();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent, so the root's XML layout parameters are not applied here; the
        // fragment manager attaches the view.
        return layoutInflater.inflate(R.layout.rss_download_fragment, null);
    }

    private void bindViews() {
        // Views are looked up through the activity, which works because the fragment's view is
        // already attached when onActivityCreated runs.
        this.contentLayout = (LinearLayout) getActivity().findViewById(R.id.layout_downLoadContent);
        this.emptyLayout = (LinearLayout) getActivity().findViewById(R.id.view_no_content);
        this.actionButton = (Button) getActivity().findViewById(R.id.btnAction);
        this.emptyTextView = (TextView) getActivity().findViewById(R.id.tvText);
        this.emptyTipsView = (TextView) getActivity().findViewById(R.id.tvTips);
        this.itemImage = (ImageView) getActivity().findViewById(R.id.iv_item);
        this.cancelButton = (Button) getActivity().findViewById(R.id.btn_cancleDownLoad);
        this.progressBar = (ProgressBar) getActivity().findViewById(R.id.pb_downingProgress);
        this.downingNameView = (TextView) getActivity().findViewById(R.id.tvDowningName);
        this.progressText = (TextView) getActivity().findViewById(R.id.tv_downingProcess);
        this.listView = (ListView) getActivity().findViewById(R.id.lv_downLoadList);
        this.downloadLayout = (RelativeLayout) getActivity().findViewById(R.id.layout_downLoad);
    }

    private void setupDownload() {
        CoreApplication coreApplication = (CoreApplication) getActivity().getApplication();
        // Starting the service first keeps it alive across unbinds. The bind below uses flag 0,
        // which does not create the service, so it relies on this start.
        this.context.startService(new Intent(this.context, RssDownloadService.class));
        coreApplication.addServiceClass(AppConstants.RSS_DOWNLOAD_SERVICE);
        // Expects a logged-in user; a null user would throw at getId.
        UserInfo user = LoginSession.getInstance(getActivity()).getUser();
        this.downloadManager = UserSettingDao.getInstance(this.context.getApplicationContext());
        this.downloadTask = this.downloadManager.findByUsername(user.getId());
        // With no saved record, a new one is keyed by the user id with a total of zero.
        if (this.downloadTask == null) {
            this.downloadTask = new RssPagingInfo();
            this.downloadTask.setPageToken(user.getId());
            this.downloadTask.setTotalCount(0);
        }
        // The result arrives in onServiceConnected; onResume binds again with the same connection.
        this.context.bindService(new Intent(this.context, RssDownloadService.class), this, 0);
        View.OnClickListener buttonClickListener = new ButtonClickListener();
        this.actionButton.setOnClickListener(buttonClickListener);
        this.cancelButton.setOnClickListener(buttonClickListener);
    }

    private void openSettings() {
        startActivity(new Intent(this.context, RssDownloadSettingsActivity.class));
        // Slide animations for entering the settings screen.
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

    @Override
    public void onDestroy() {
        // downloadSession is null if the service never connected, in which case the service is left as is.
        if (this.downloadSession != null && this.downloadSession.isIdle()) {
            this.context.stopService(new Intent(this.context, RssDownloadService.class));
        }
        Logger2.log(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Logger2.log(TAG, "onResume");
        super.onResume();
        this.context.bindService(new Intent(this.context, RssDownloadService.class), this, 0);
    }

    @Override
    public void onPause() {
        // Clearing the listener first stops callbacks from reaching this fragment's views while it
        // is paused.
        if (this.downloadBinder != null) {
            this.downloadBinder.setListener(null);
        }
        // Pairs with the bind in onResume, where the connection is reestablished and
        // onServiceConnected sets a fresh listener.
        this.context.unbindService(this);
        Logger2.log(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onStart() {
        Logger2.log(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onCreate(Bundle bundle) {
        Logger2.log(TAG, "onCreate");
        super.onCreate(bundle);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger2.log(TAG, "onServiceConnected");
        // The cast holds only for the service's own binder in the same process.
        this.downloadBinder = (RssDownloadService.DownloadBinder) iBinder;
        if (this.downloadBinder != null) {
            // Each connection refreshes the binder and rebuilds the adapter over its current
            // collections list.
            this.downloadBinder.refresh();
            this.collections = this.downloadBinder.getCollections();
            this.adapter = new RssDownloadAdapter(this.context, this.collections);
            this.listView.setAdapter(this.adapter);
            this.downloadSession = this.downloadBinder.getController();
            this.downloadBinder.setPagingInfo(this.downloadTask);
            this.downloadBinder.setListener(new DownloadCallback());
            // The controller is prepared, reset and started, in that order, only when it has not
            // started, so reconnecting during a download leaves it running as is.
            if (!(this.downloadSession == null || this.downloadSession.isStarted())) {
                this.downloadSession.prepare();
                this.downloadSession.reset();
                this.downloadSession.start();
            }
            // An empty list shows the empty state with a button to offline settings,
            // after the download was already started.
            if (this.collections.size() <= 0) {
                this.contentLayout.setVisibility(View.GONE);
                this.emptyLayout.setVisibility(View.VISIBLE);
                this.itemImage.setImageResource(R.drawable.iv_no_download_task);
                this.emptyTextView.setText(R.string.no_download_task);
                this.emptyTipsView.setText(R.string.no_download_task_tips);
                this.actionButton.setText(R.string.off_line_setting);
                this.actionButton.setVisibility(View.VISIBLE);
                return;
            }
            this.contentLayout.setVisibility(View.VISIBLE);
            this.emptyLayout.setVisibility(View.GONE);
            this.progressBar.setMax(this.collections.size() * 100);
            // Restores the bar from the controller's progress value; the text shows the current
            // collection, so index 0 of 4 reads "1/4".
            this.progressBar.setProgress(this.downloadSession.getProgress());
            this.progressText.setText(String.format("%d/%d", new Object[]{Integer.valueOf(this.downloadSession.getCurrentIndex() + 1), Integer.valueOf(this.collections.size())}));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only the listener is cleared; the binder, controller and list references stay set until
        // the next connection replaces them.
        Logger2.log(TAG, "onServiceConnected");
        if (this.downloadBinder != null) {
            this.downloadBinder.setListener(null);
        }
    }
}
