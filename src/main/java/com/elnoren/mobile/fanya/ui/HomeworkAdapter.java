/*
 * Lists homework entries over the caller's list, which is held by reference rather than copied.
 * Each row's holder shows the title, formatted creation time, the course name after a fixed prefix
 * and the course cover, and forwards taps on its remove and delete actions to the listener. The
 * row's right margin is set from the homework status so the container's width matches the actions
 * that status shows.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.TimeFormatUtils;
import com.elnoren.mobile.fanya.HomeworkInfo;
import com.elnoren.mobile.group.widget.GroupHead;
import com.elnoren.mobile.group.widget.TargetViewHelper;
import com.gartetor.util.DisplayUtils;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.widget.ViewSwipeListItem;

import java.util.List;

public class HomeworkAdapter extends BaseAdapter {

    /**
     * Pixel sizes are computed once in the constructor and used to work out the hidden action
     * width in bind.
     */
    private final int dp18;
    private final int dp16;
    private final int dp12;
    private static ImageLoader2 imageLoader = ImageLoader2.getInstance();
    private Context context;
    private List<HomeworkInfo> homeworks;
    private OnHomeworkActionListener listener;

    @Override
    public Object getItem(int position) {
        return getHomework(position);
    }

    public void setOnActionListener(OnHomeworkActionListener listener) {
        this.listener = listener;
    }

    public HomeworkAdapter(Context ctx, List<HomeworkInfo> h) {
        context = ctx;
        homeworks = h;
        dp16 = DisplayUtils.sp2px(context, 16.0f);
        dp18 = DisplayUtils.dp2px(context, 18.0f);
        dp12 = DisplayUtils.dp2px(context, 12.0f);
    }

    @Override
    public int getCount() {
        return homeworks.size();
    }

    public HomeworkInfo getHomework(int position) {
        return homeworks.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        HomeworkHolder holder;
        // A new row gets a holder stored in its tag; a recycled row reuses it.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homework_list_item, null);
            holder = new HomeworkHolder(view);
            view.setTag(holder);
        } else {
            holder = (HomeworkHolder) view.getTag();
        }

        holder.bind(getHomework(position), view);
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public class HomeworkHolder {
        public LinearLayout itemContainer;
        public GroupHead avatarView;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        public TextView removeTipView;
        public TextView deleteTipView;
        public TargetViewHelper tipPopup;

        public HomeworkHolder(View view) {
            itemContainer = (LinearLayout) ViewUtils.findView(view, R.id.itemContainer);
            avatarView = (GroupHead) ViewUtils.findView(view, R.id.iv_icon);
            nameView = (TextView) ViewUtils.findView(view, R.id.tvName);
            timeView = (TextView) ViewUtils.findView(view, R.id.tvTime);
            contentView = (TextView) ViewUtils.findView(view, R.id.tvContent);
            removeTipView = (TextView) ViewUtils.findView(view, R.id.tv_remove_tip);
            deleteTipView = (TextView) ViewUtils.findView(view, R.id.tv_delete_tip);

            // The tip helper is attached to the avatar view.
            tipPopup = new TargetViewHelper(view.getContext());
            tipPopup.setTargetView(avatarView);
        }

        public void bind(final HomeworkInfo homework, View view) {
            int removeWidth;
            // Statuses 0 and 1 show the tip and both remove and delete; any other status shows
            // only delete.
            if (homework.getStatus() != 0 && homework.getStatus() != 1) {
                tipPopup.setVisibility(View.GONE);
                removeTipView.setVisibility(View.GONE);
                deleteTipView.setVisibility(View.VISIBLE);
                // For example with dp18 = 36 px and dp16 = 32 px this gives 72 + 64 = 136 px.
                removeWidth = dp18 * 2 + dp16 * 2;
            } else {
                tipPopup.setVisibility(View.VISIBLE);
                tipPopup.setText("");
                removeTipView.setVisibility(View.VISIBLE);
                deleteTipView.setVisibility(View.VISIBLE);
                // For example with dp18 = 36, dp12 = 24 and dp16 = 32 px this gives 72 + 48 + 192
                // = 312 px, wider because the remove action is also shown.
                removeWidth = dp18 * 2 + dp12 * 2 + dp16 * 6;
            }

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
            // A negative right margin lets the container reach past the row's right edge by the
            // width of the actions shown.
            marginLayoutParams.rightMargin = -removeWidth;
            itemContainer.setLayoutParams(marginLayoutParams);
            ((ViewSwipeListItem) view).setSlideable(true);

            timeView.setText(TimeFormatUtils.formatTime(homework.getTaskcreatetime(), context));
            nameView.setText(homework.getTitle());
            String courseName = "来自课程：";
            contentView.setText(courseName + homework.getCoursename());
            avatarView.setUrl(homework.getCoursecover());
            // New listeners are attached on every bind so a recycled row reports the homework it
            // shows now, not an earlier one; with no listener set a tap does nothing.
            removeTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRemoveClick(homework);
                    }
                }
            });
            deleteTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteClick(homework);
                    }
                }
            });
        }
    }

    public interface OnHomeworkActionListener {
        void onRemoveClick(HomeworkInfo homeworkInfo);

        void onDeleteClick(HomeworkInfo homeworkInfo);
    }

}
