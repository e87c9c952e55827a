/*
 * Shows one progress row per transfer and reacts to progress broadcasts sent from inside the app.
 * A receiver registered in onCreate reads an op code and a serialized ProgressInfo from each
 * broadcast. It finds the matching row in progressLayout or inflates a new one, then updates or
 * removes that row. The page finishes itself once the last row is gone. Each row gets this
 * activity as its TransferListener, and the two listener methods send op 11 broadcasts with an
 * ssid. The receiver is unregistered in onDestroy.
 */
package com.elnoren.booktransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.elnoren.core.LegacyActivity;
import com.elnoren.core.ResourceUtil;

/**
 * @描述:传输进度显示页面
 */
public class TransferProgressActivity extends LegacyActivity implements TransferListener {
    private LinearLayout progressLayout;
    private BroadcastReceiver receiver;

    private static final String TAG = "TransferProgressActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtil.getResourceId(this, "layout", "activity_transfer_progress"));
        this.progressLayout = (LinearLayout) this.findViewById(ResourceUtil.getResourceId(this, "id","ll_progess"));

        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elnoren.showtransferprogress");

        this.receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.elnoren.showtransferprogress".equals(intent.getAction())) {
                    Bundle bundle = intent.getExtras();
                    int op = bundle.getInt("op", -1);
                    ProgressInfo pInfo = (ProgressInfo) bundle.getSerializable("pInfo");
                    // The row is looked up or created before the op is checked. Ops 12 and 14 for
                    // an unknown transfer therefore add a row and drop it at once, which still
                    // finishes the page when no other rows exist.
                    ProgressItemView itemView = findOrCreateItemView(pInfo);
                    switch (op) {
                        case 12:
                            removeItemView(itemView);
                            break;
                        case 13:
                            itemView.updateProgressInfo(pInfo);
                            break;
                        case 14:
                        	removeItemView(itemView);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        // From API 33 a runtime receiver must say whether it is exported; RECEIVER_NOT_EXPORTED
        // limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.receiver, filter);
        }
    }

    /**
     * @描述 查找或创建传输进度VIEW
     * @param pInfo
     * @return
     */
    private ProgressItemView findOrCreateItemView(ProgressInfo pInfo) {
        // A row matches when its getpInfo() equals the incoming ProgressInfo. Every child is cast
        // to ProgressItemView, so the layout must hold only such rows.
        for (int i = 0; i < this.progressLayout.getChildCount(); i++) {
            ProgressItemView itemView = (ProgressItemView) progressLayout.getChildAt(i);
            if (itemView.getpInfo().equals(pInfo)) {
                return itemView;
            }
        }
        final ProgressItemView itemView = (ProgressItemView) this.getLayoutInflater().inflate(
                ResourceUtil.getResourceId(TransferProgressActivity.this, "layout", "transfer_progress_item"), null);
        itemView.setpInfo(pInfo);
        itemView.setpControl(this);
        this.progressLayout.addView(itemView);
        return itemView;
    }

    /**
     * @描述 移除进度VIEW，全部移除后关闭页面
     * @param itemView
     */
    private void removeItemView(ProgressItemView itemView) {
        this.progressLayout.removeView(itemView);
        // When no rows are left there is nothing to show, so the page closes.
        if (this.progressLayout.getChildCount() == 0) {
            TransferProgressActivity.this.finish();
        }
    }

    @Override
    public void sendControl(String ssid) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.elnoren.sendcontrol");
        Bundle bundle = new Bundle();
        bundle.putInt("op", 11);
        bundle.putString("ssid", ssid);
        broadcast.putExtras(bundle);
        this.sendBroadcast(broadcast);
    }

    @Override
    public void acceptControl(String ssid) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.elnoren.acceptcontrol");
        Bundle bundle = new Bundle();
        bundle.putInt("op", 11);
        bundle.putString("ssid", ssid);
        broadcast.putExtras(bundle);
        this.sendBroadcast(broadcast);
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before onCreate assigned the receiver.
        if (this.receiver != null) {
            this.unregisterReceiver(this.receiver);
        }
        super.onDestroy();
    }

}
