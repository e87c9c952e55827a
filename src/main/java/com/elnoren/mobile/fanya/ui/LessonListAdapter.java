/*
 * Adapts a list of lessons to rows that show each lesson's name, with delete and rename actions.
 * Tapping an action hands that row's lesson to a LessonActionListener. A null lesson list shows as
 * no rows.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Lesson;
import com.elnoren.mobile.R;

import java.util.List;

public class LessonListAdapter extends BaseAdapter {
    private Context context;
    private List<Lesson> lessons;
    private LessonActionListener listener;

    /**
     * Receives the lesson of the row whose action was tapped.
     */
    public interface LessonActionListener {
        void onDelete(Lesson lesson);

        void onEdit(Lesson lesson);
    }

    public class LessonViewHolder {
        public TextView titleView;
        public TextView deleteView;
        public TextView editNameView;
    }

    public LessonListAdapter(Context context, List<Lesson> lessons) {
        this.context = context;
        this.lessons = lessons;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before lessons arrive.
        // getItem and getView still need a list.
        return lessons == null ? 0 : lessons.size();
    }

    @Override
    public Object getItem(int i) {
        return lessons.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LessonViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.lesson_item, null);
            holder = new LessonViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.deleteView = (TextView) view.findViewById(R.id.tvDelete);
            holder.editNameView = (TextView) view.findViewById(R.id.tvEditName);
            view.setTag(holder);
        } else {
            holder = (LessonViewHolder) view.getTag();
        }

        // The lesson is captured per bind, so a recycled row's handlers act on the lesson it now
        // shows.
        final Lesson lesson = lessons.get(i);
        holder.titleView.setText(lesson.name);

        // The layout may lack these views, so each handler is set only when its view exists.
        if (holder.deleteView != null) {
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so one set after the rows are drawn
                    // still gets clicks. With none set, a tap does nothing.
                    if (listener != null) {
                        listener.onDelete(lesson);
                    }
                }
            });
        }

        if (holder.editNameView != null) {
            holder.editNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onEdit(lesson);
                    }
                }
            });
        }

        return view;
    }

    public void setListener(LessonActionListener listener) {
        this.listener = listener;
    }

}
