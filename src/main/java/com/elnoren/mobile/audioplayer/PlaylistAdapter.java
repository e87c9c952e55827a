/*
 * ArrayAdapter that renders each Audio as one title row inflated from item_playlist. Rows are
 * recycled through a ViewHolder kept in the view tag. A Provider supplies the playing position:
 * that row's title gets a fixed highlight color and every other row is white. Without a provider,
 * every row is white.
 */
package com.elnoren.mobile.audioplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;

public class PlaylistAdapter extends ArrayAdapter<Audio> {
    /**
     * Read on each getView call, so replacing it takes effect on the next redraw.
     */
    private PlaylistAdapter.Provider provider;

    public PlaylistAdapter(@NonNull Context context, List<Audio> datum) {
        super(context, R.layout.item_playlist, datum);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder is stored in the tag. Recycled rows reuse the holder and skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_playlist, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Audio audio = getItem(position);
        holder.titleView.setText(audio.getTitle());
        // The color is set in both branches because recycled rows can keep a previous row's
        // highlight.
        if (provider != null && provider.getPlayingPosition() == position) {
            holder.titleView.setTextColor(0xFF0099FF);
        } else {
            holder.titleView.setTextColor(getContext().getResources().getColor(android.R.color.white));
        }
        return convertView;
    }

    public void setProvider(PlaylistAdapter.Provider provider) {
        this.provider = provider;
    }

    static class ViewHolder {
        View itemView;
        TextView titleView;

        ViewHolder(View itemView) {
            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }

    public interface Provider {
        Audio getAudio();
        int getPlayingPosition();
    }
}
