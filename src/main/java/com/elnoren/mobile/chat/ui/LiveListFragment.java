/*
 * Shows a list of live sessions passed in by the launching intent and returns the one the user
 * taps to the caller. The list arrives as a parcelable ChatLiveList under "chatLiveList" with a
 * title under "title"; if the list or its entries are missing, no adapter is set and the no-data
 * view is left as it is. A tap puts the chosen ChatLiveInfo2 under "chatLiveInfo" in a RESULT_OK
 * intent and finishes the activity. Row avatars go through loadAvatar, which prefers a cached file
 * and saves downloaded bitmaps to that cache.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatLiveInfo2;
import com.elnoren.mobile.chat.ChatLiveList;
import com.elnoren.mobile.common.SearchListFragment;
import com.gartetor.cache.CachePaths;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播列表
 */
public class LiveListFragment extends SearchListFragment {
    /**
     * Kept from onAttach to read the intent, inflate rows and set the result.
     */
    private Activity attachedActivity;
    private ChatLiveList liveList;
    private List<ChatLiveInfo2> liveInfos;

    private ImageLoader2 imageLoader = ImageLoader2.getInstance();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedActivity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title bar buttons and the loading and reload views inherited from SearchListFragment
        // are hidden, since the data comes from the intent.
        titleBar.leftButton.setVisibility(View.GONE);
        titleBar.rightButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);

        liveList = attachedActivity.getIntent().getParcelableExtra("chatLiveList");
        String title = attachedActivity.getIntent().getStringExtra("title");
        titleBar.titleText.setText(title);

        if (liveList != null) {
            liveInfos = liveList.getLiveList();

            if (liveInfos != null) {
                final LiveListAdapter adapter = new LiveListAdapter(liveInfos);
                listView.setAdapter(adapter);
                noDataTipView.setVisibility(View.GONE);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter is final so the listener can read the item at the tapped
                        // position.
                        ChatLiveInfo2 item = (ChatLiveInfo2) adapter.getItem(position);
                        Intent t = new Intent();
                        t.putExtra("chatLiveInfo", item);
                        attachedActivity.setResult(Activity.RESULT_OK, t);
                        attachedActivity.finish();
                    }
                });
            }
        }
    }

    /**
     * Sets a placeholder first so a reused row does not keep the previous avatar while loading.
     * When the URL maps to an existing cache file, the file URI is loaded and nothing is saved;
     * otherwise the remote URL is loaded and a non-null bitmap is written to the cache path on
     * completion, so the next call finds it locally.
     */
    private void loadAvatar(ImageView imageView, String iconUrl) {
        imageView.setImageResource(R.drawable.ic_group_head_item);
        if (!StringUtils3.isEmpty(iconUrl)) {
            final String cachePath = CachePaths.getImagePath(iconUrl);
            // Final so the anonymous listener can read it.
            final boolean isLocal;
            File file = new File(cachePath);
            if (file.exists()) {
                iconUrl = Uri.fromFile(file).toString();
                isLocal = true;
            } else {
                isLocal = false;
            }
            imageLoader.display(iconUrl, imageView, null, new ImageLoadListener() {

                @Override
                public void onComplete(String imageUri, View view, Bitmap loadedBitmap) {
                    if (loadedBitmap != null && !isLocal) {
                        ActivityUtils.saveBitmap(loadedBitmap, cachePath);
                    }
                }

            }, null);
        }
    }


    /**
     * Rows reuse views through a LiveViewHolder stored as the view tag.
     */
    class LiveListAdapter extends BaseAdapter {
        private List<ChatLiveInfo2> items = new ArrayList<ChatLiveInfo2>();

        public LiveListAdapter(List<ChatLiveInfo2> liveInfos2) {
            this.items = liveInfos2;
        }

        @Override
        public int getCount() {
            // A null list shows as empty rather than failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0; the click handler uses the position, not the id.
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup arg2) {

            LiveViewHolder holderView;
            if (view == null) {
                holderView = new LiveViewHolder();
                view = LayoutInflater.from(attachedActivity).inflate(R.layout.chatlivelist_item, null);
                holderView.avatarView = (ImageView) view.findViewById(R.id.ivAvatar);
                holderView.nameView = (TextView) view.findViewById(R.id.tvName);
                holderView.playView = (ImageView) view.findViewById(R.id.ivPlay);
                holderView.titleView = (TextView) view.findViewById(R.id.tvTitle);
                view.setTag(holderView);
            } else {
                holderView = (LiveViewHolder) view.getTag();
            }

            ChatLiveInfo2 info = items.get(pos);
            loadAvatar(holderView.avatarView, info.getIconUrl());
            holderView.nameView.setText(info.getUserName());
            // The second text line shows the viewer name.
            holderView.titleView.setText(info.getViewerName());
            return view;
        }

    }

    class LiveViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public ImageView playView;
        public TextView titleView;
    }
}
