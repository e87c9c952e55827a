/*
 * Supplies rows for a drag-sortable chapter list with two row layouts chosen by layer: layer 1
 * gets the chapter layout, any other layer the sub chapter layout. getView inflates or reuses a
 * holder per type and binds the label and name. It then sets the sort handle and action buttons,
 * and finally pulls the row's container right by the measured width of its options strip.
 * dragEnabled and sortMode decide dragging through canDrag. Button clicks go to the
 * ChapterActionListener set by the owner. The list is stored by reference, not copied.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.mobeta.android.dslv.DragSortAdapter;

import java.util.List;

public class ChapterAdapter extends DragSortAdapter {

    private Context context;

    private List<Chapter> chapters;

    /**
     * Ordinals double as view type ids (chapter 0, subChapter 1), and getViewTypeCount returns
     * their count, 2, so reordering or adding constants changes the ids.
     */
    private enum ViewType {
        chapter, subChapter;
    }

    private ChapterActionListener actionListener;

    private boolean dragEnabled;
    private int sortMode;

    public ChapterAdapter(Context context, List<Chapter> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int i) {
        return getChapter(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids move with rows when the list is reordered.
        return i;
    }

    public Chapter getChapter(int i) {
        return chapters.get(i);
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int i) {
        // Only layer exactly 1 is a chapter row; a layer of 2, or 0, gives a sub chapter row.
        if (getChapter(i).getLayer() == 1) {
            return ViewType.chapter.ordinal();
        }
        return ViewType.subChapter.ordinal();
    }

    /**
     * Examples: dragEnabled false blocks every row; with dragging on, sortMode 0 blocks chapter
     * rows but allows sub chapters, and sortMode 1 allows every row.
     */
    @Override
    public boolean canDrag(int position) {
        if (!dragEnabled) {
            return false;
        }
        if (sortMode == 0 && getItemViewType(position) == ViewType.chapter.ordinal()) {
            return false;
        }
        return true;
    }

    /**
     * Because getItemViewType is reported to the list, a recycled convertView always comes from
     * the same layout, so casting its tag to the matching holder type holds.
     */
    @SuppressWarnings("unused")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == ViewType.chapter.ordinal()) {
            ChapterViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_chapter, null);
                holder = new ChapterViewHolder();
                holder.container = (LinearLayout) convertView.findViewById(R.id.itemContainer);
                holder.labelView = (TextView) convertView.findViewById(R.id.tv_label);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.addIcon = (ImageView) convertView.findViewById(R.id.iv_add);
                holder.optionsLayout = (LinearLayout) convertView.findViewById(R.id.options);
                holder.addButton = (TextView) convertView.findViewById(R.id.tv_option);
                holder.sortIcon = (ImageView) convertView.findViewById(R.id.iv_sort);
                holder.settingsButton = (TextView) convertView.findViewById(R.id.tv_option2);
                holder.editButton = (TextView) convertView.findViewById(R.id.tv_option3);
                holder.deleteButton = (TextView) convertView.findViewById(R.id.tv_option4);
                convertView.setTag(holder);
            } else {
                holder = (ChapterViewHolder) convertView.getTag();
            }
            // Binding runs on every call, new or recycled, so no stale text or listener from an
            // earlier chapter survives.
            bindChapterRow(holder, getChapter(position));
        } else {
            SubChapterViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sub_chapter, null);
                holder = new SubChapterViewHolder();
                holder.container = (LinearLayout) convertView.findViewById(R.id.itemContainer);
                holder.labelView = (TextView) convertView.findViewById(R.id.tv_label);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.sortIcon = (ImageView) convertView.findViewById(R.id.iv_sort);
                holder.optionsLayout = (LinearLayout) convertView.findViewById(R.id.options);
                holder.insertButton = (TextView) convertView.findViewById(R.id.tv_option);
                holder.settingsButton = (TextView) convertView.findViewById(R.id.tv_option2);
                holder.editButton = (TextView) convertView.findViewById(R.id.tv_option3);
                holder.deleteButton = (TextView) convertView.findViewById(R.id.tv_option4);
                convertView.setTag(holder);
            } else {
                holder = (SubChapterViewHolder) convertView.getTag();
            }
            bindSubChapterRow(holder, position, getChapter(position));
        }
        return convertView;
    }

    private void bindChapterRow(ChapterViewHolder holder, final Chapter chapter) {
        holder.labelView.setText(chapter.getLabel());
        holder.titleView.setText(chapter.getName());
        // The add icon appears only when a listener is set; the action buttons bound later call
        // actionListener without a null check.
        if (actionListener != null) {
            holder.addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onAddChapter(chapter);
                }
            });
            holder.addIcon.setVisibility(View.VISIBLE);
        } else {
            holder.addIcon.setVisibility(View.GONE);
        }
        // Chapter rows show the handle only for sortMode 1, whatever dragEnabled is. Sub chapter
        // rows follow canDrag(position) instead.
        if (sortMode == 1) {
            holder.sortIcon.setVisibility(View.VISIBLE);
        } else {
            holder.sortIcon.setVisibility(View.GONE);
        }

        // Runs after the sort handle is set so the options offset is measured with final button
        // visibilities.
        bindChapterActions(holder, chapter);
    }

    private void bindSubChapterRow(SubChapterViewHolder holder, int position, final Chapter chapter) {
        holder.labelView.setText(chapter.getLabel());
        holder.titleView.setText(chapter.getName());

        if (canDrag(position)) {
            holder.sortIcon.setVisibility(View.VISIBLE);
        } else {
            holder.sortIcon.setVisibility(View.GONE);
        }

        bindSubChapterActions(holder, chapter);
    }

    /**
     * Chapter rows show edit (common_modify text) and delete; add and settings get listeners but
     * stay hidden. New listeners are made per bind so a recycled row acts on its current chapter.
     */
    private void bindChapterActions(ChapterViewHolder holder, final Chapter chapter) {
        holder.addButton.setText("新增");
        holder.addButton.setBackgroundResource(R.color.common_stick);
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onAddSubChapter(chapter);
            }
        });
        // Hidden add button; its click would call onAddSubChapter for this chapter.
        holder.addButton.setVisibility(View.GONE);

        holder.settingsButton.setText("设置");
        holder.settingsButton.setBackgroundResource(R.color.common_setting);
        holder.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onSettings(chapter);
            }
        });
        holder.settingsButton.setVisibility(View.GONE);

        holder.editButton.setText(context.getString(R.string.common_modify));
        holder.editButton.setBackgroundResource(R.color.common_edit);
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onEdit(chapter);
            }
        });
        holder.editButton.setVisibility(View.VISIBLE);

        holder.deleteButton.setText(context.getString(R.string.common_delete));
        holder.deleteButton.setBackgroundResource(R.color.common_delete);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onDelete(chapter);
            }
        });
        holder.deleteButton.setVisibility(View.VISIBLE);

        // Must run last: GONE buttons take no width, so measuring before the visibilities above
        // are set would give the wrong offset.
        applyChapterOptionsOffset(holder);
    }

    /**
     * Sub chapter rows show insert and delete, while settings and edit stay hidden; insert calls
     * onAddSubChapter with the sub chapter itself.
     */
    private void bindSubChapterActions(SubChapterViewHolder holder, final Chapter chapter) {
        holder.insertButton.setText("插入");
        holder.insertButton.setBackgroundResource(R.color.common_stick);
        holder.insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onAddSubChapter(chapter);
            }
        });
        holder.insertButton.setVisibility(View.VISIBLE);

        holder.settingsButton.setText("设置");
        holder.settingsButton.setBackgroundResource(R.color.common_setting);
        holder.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onSettings(chapter);
            }
        });
        holder.settingsButton.setVisibility(View.GONE);

        holder.editButton.setText(context.getString(R.string.common_edit));
        holder.editButton.setBackgroundResource(R.color.common_edit);
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onEdit(chapter);
            }
        });
        holder.editButton.setVisibility(View.GONE);

        holder.deleteButton.setText(context.getString(R.string.common_delete));
        holder.deleteButton.setBackgroundResource(R.color.common_delete);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onDelete(chapter);
            }
        });
        holder.deleteButton.setVisibility(View.VISIBLE);

        // Same offset as for chapter rows, measured after this row's own visibilities.
        applySubChapterOptionsOffset(holder);
    }

    // Shifts the row right by the options width so the action buttons start hidden off-screen
    private void applyChapterOptionsOffset(ChapterViewHolder holder) {
        // UNSPECIFIED specs let the strip report its natural width, the sum of its visible
        // buttons.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsLayout.measure(w, h);
        int width = holder.optionsLayout.getMeasuredWidth();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
        // Example: two visible 80px buttons measure 160, giving rightMargin -160, which pushes
        // them past the row's right edge.
        params.rightMargin = -width;
        holder.container.setLayoutParams(params);
    }

    /**
     * Duplicate of applyChapterOptionsOffset for the sub chapter holder type.
     */
    private void applySubChapterOptionsOffset(SubChapterViewHolder holder) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsLayout.measure(w, h);
        int width = holder.optionsLayout.getMeasuredWidth();
        // The cast requires the container's parent to give it margin layout params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
        params.rightMargin = -width;
        holder.container.setLayoutParams(params);
    }

    /**
     * Affects only rows bound afterwards; rows already on screen keep their add icon state until
     * rebound.
     */
    public void setActionListener(ChapterActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Read by canDrag and, through it, by sub chapter handles; rows already bound keep their
     * handle until rebound.
     */
    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /**
     * 0 pins chapter rows in canDrag(). 1 also shows the chapter sort handles. Any other value matters
     * only through canDrag().
     */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Caches the chapter row's child views in its tag so reuse skips findViewById.
     */
    static class ChapterViewHolder {
        LinearLayout container;
        TextView labelView;
        TextView titleView;
        ImageView addIcon;
        LinearLayout optionsLayout;
        TextView addButton;
        ImageView sortIcon;
        TextView settingsButton;
        TextView editButton;
        TextView deleteButton;
    }

    /**
     * Caches the sub chapter row's child views; insertButton occupies the slot that addButton
     * fills in chapter rows.
     */
    static class SubChapterViewHolder {
        LinearLayout container;
        TextView labelView;
        TextView titleView;
        ImageView sortIcon;
        LinearLayout optionsLayout;
        TextView insertButton;
        TextView settingsButton;
        TextView editButton;
        TextView deleteButton;
    }

    /**
     * Receives the row actions bound in getView: onAddChapter from the chapter add icon,
     * onAddSubChapter from the chapter add button and sub chapter insert button, plus settings,
     * edit and delete.
     */
    public interface ChapterActionListener {
        boolean isDraggable(Chapter chapter);

        void onAddSubChapter(Chapter chapter);

        void onAddChapter(Chapter chapter);

        void onSettings(Chapter chapter);

        void onEdit(Chapter chapter);

        void onDelete(Chapter chapter);
    }

}
