/*
 * Adapts a list of playlist beans to episode-number buttons, one TextView per row, reused through
 * a ViewHolder. Each row's label comes from either its position or the bean's video name,
 * depending on displayMode, and the row at selectedPosition gets the selected background and blue
 * text. Tapping a row asks the ItemSelectListener, and only a true answer moves the selection and
 * redraws the list.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.video.R;
import com.elnoren.video.database.SSVideoPlayListBean;

import java.util.List;

public class PlayListAdapter extends BaseAdapter {

    interface ItemSelectListener {
        boolean onItemSelect(int position);
    }

    private int layoutResId;
    private List<SSVideoPlayListBean> playList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * -1 means nothing is selected, since no row has that position.
     */
    private int selectedPosition = -1;
    public ItemSelectListener itemSelectListener;
    private int displayMode = 1;

    public PlayListAdapter(Context context, List<SSVideoPlayListBean> playList) {
        this.context = context;
        this.playList = playList;
        inflater = LayoutInflater.from(context);
        layoutResId = R.layout.audio_play_list_item;
    }

    public PlayListAdapter(Context context, List<SSVideoPlayListBean> playList, int layoutId) {
        this.context = context;
        this.playList = playList;
        inflater = LayoutInflater.from(context);
        layoutResId = layoutId;
    }

    @Override
    public int getCount() {
        return playList.size();
    }

    @Override
    public Object getItem(int i) {
        return playList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // New rows inflate the layout chosen in the constructor, which is the default item layout
        // unless one was passed.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(layoutResId, null);
            holder.numberText = (TextView) view.findViewById(R.id.tvNum);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (selectedPosition == position) {
            holder.numberText.setBackgroundResource(R.drawable.video_list_btn_selected_bg);
            holder.numberText.setTextColor(context.getResources().getColor(R.color.normal_blue));
        } else {
            holder.numberText.setBackgroundResource(R.drawable.video_list_btn_normal_bg);
            holder.numberText.setTextColor(Color.WHITE);
        }
        final SSVideoPlayListBean bean = playList.get(position);
        // Mode 2 numbers by position, so position 0 shows episode 1; mode 1 parses the bean's
        // video name as an integer, so a name of "12" shows episode 12, and a non-numeric name
        // makes parseInt throw. Any other mode leaves the recycled view's previous text.
        if (displayMode == 2) {
            holder.numberText.setText(String.format("第%d集", position + 1));
        } else if (displayMode == 1) {
            holder.numberText.setText(String.format("第%d集", Integer.parseInt(bean.getStrVideoName())));
        }
        // The click listener is rebuilt on every bind so it captures this row's current position.
        holder.numberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemSelectListener != null && itemSelectListener.onItemSelect(position)) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Does not refresh the list; call notifyDataSetChanged for the new highlight to appear.
        this.selectedPosition = selectedPosition;
    }

    public ItemSelectListener getItemSelectListener() {
        return itemSelectListener;
    }

    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public class ViewHolder {
        public TextView numberText;
    }

}
