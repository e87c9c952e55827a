/*
 * Shows attachments as a vertical stack of AttachmentView children, one for each active
 * attachment, followed by a count footer. Callers set the full list and choose whether every entry
 * or just one becomes active. rebuildViews then clears the layout, reuses earlier children whose
 * attachment type matches and creates the rest through AttachmentViewFactory. A child's remove
 * callback detaches it and notifies OnItemRemovedListener, while shared internal listeners forward
 * clicks and long clicks to the caller's listeners. The footer count is taken from the full
 * attachment list, not the active subset.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.group.AttMission;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.widget.AttachmentPlaylistView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 附件列表布局，附件多于一个时在底部显示附件总数。
 */
public class AttachmentViewLayout extends LinearLayout {

    /**
     * Listeners supplied by the caller; the internal listeners below forward events to them.
     */
    private OnItemRemovedListener onItemRemovedListener;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    /**
     * Footer view, inflated once on first access by getTailView and then added or removed as the
     * count changes.
     */
    private View tailView;

    //附件总数
    private TextView tailCountView;

    /**
     * Finds the child by reference equality on its Attachment, not equals, so only the exact
     * instance shown is matched. Only the first match is handled, then the loop stops.
     */
    private AttachmentView.AttachmentItemCallback removeCallback =
            new AttachmentView.AttachmentItemCallback() {
                @Override
                public void onRemove(Attachment attachment) {
                    Iterator<AttachmentView> iter = itemViews.iterator();
                    while (iter.hasNext()) {
                        AttachmentView view = iter.next();
                        if (view.getAttachment() == attachment) {
                            iter.remove();
                            recycledViews.add(view);
                            // A child may sit inside another container rather than directly in
                            // this layout; in that case that container is removed from this layout
                            // instead.
                            View parent = (View) view.getParent();
                            if (parent == AttachmentViewLayout.this){
                                removeView(view);
                            } else {
                                removeView(parent);
                            }
                            view.release();
                            if (onItemRemovedListener != null) {
                                onItemRemovedListener.onItemRemoved(attachment);
                            }
                            break;
                        }
                    }
                }
            };

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Divider views are AttachmentViews too, but clicks on them are never reported. The
            // first argument passed to the caller is always true.
            if (v instanceof AttachmentView
                    && clickListener != null
                    && !(v instanceof AttachmentDividerView)) {
                clickListener.onItemClick(true, (AttachmentView) v);
            }
        }
    };

    private OnLongClickListener itemLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v instanceof AttachmentView
                    && longClickListener != null
                    && !(v instanceof AttachmentDividerView)) {
                // Long clicks on dividers, or with no caller listener set, return false so the
                // event is not consumed.
                return longClickListener.onItemLongClick(true, (AttachmentView) v);
            }
            return false;
        }
    };

    private AttachmentPlaylistView.PlaylistCallback playlistCallback =
            new AttachmentPlaylistView.PlaylistCallback() {
                @Override
                public List<Attachment> getPlaylist() {
                    // Builds a fresh list on each call from every attachment, active or not,
                    // keeping only those of type 26 in list order.
                    List<Attachment> items = new ArrayList<>();
                    for (Attachment attachment : attachments) {
                        if (attachment.getAttachmentType() == 26) {
                            items.add(attachment);
                        }
                    }
                    return items;
                }
            };

    private List<Attachment> attachments = new ArrayList<>();//所有附件
    //激活的附件
    private List<Attachment> activeAttachments = new ArrayList<>();
    /**
     * Children currently shown, in the same order as activeAttachments.
     */
    private List<AttachmentView> itemViews = new ArrayList<>();
    /**
     * Detached views waiting for reuse; refilled from itemViews at the start of each rebuildViews.
     */
    private Set<AttachmentView> recycledViews = new HashSet<>();

    /**
     * When true, rebuildViews and setEditMode force each child's status to 1.
     */
    private boolean editMode = false;
    private boolean showTailView = true;

    public AttachmentViewLayout(Context context) {
        this(context, null);
    }

    public AttachmentViewLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * Keeps the whole list but activates a single entry; an out-of-range index falls back to 0.
     * For example, three attachments with activeIndex 5 show the first one, while the footer still
     * reports 3.
     */
    public void setAttachmentListAndActivate(List<Attachment> attList, int activeIndex) {
        attachments.clear();
        activeAttachments.clear();
        if (attList != null && !attList.isEmpty()) {
            attachments.addAll(attList);
            int index = !(activeIndex < 0 || activeIndex >= attachments.size()) ? activeIndex : 0;
            activeAttachments.add(attachments.get(index));
        }
        rebuildViews();
    }

    /**
     * Every entry becomes active, so one child is shown per attachment.
     */
    public void setAttachmentList(List<Attachment> attList) {
        attachments.clear();
        activeAttachments.clear();
        if (attList != null && !attList.isEmpty()) {
            attachments.addAll(attList);
            activeAttachments.addAll(attList);
        }
        rebuildViews();
    }

    protected void rebuildViews() {
        // Removing all children also drops the footer; updateTailView adds it back after the
        // items, so it stays last.
        removeAllViews();

        // Every previously shown view becomes a reuse candidate, and whatever is still in the set
        // after the loop is released.
        recycledViews.clear();
        recycledViews.addAll(itemViews);
        itemViews.clear();
        for (Attachment attachment : activeAttachments) {

            AttachmentView attachmentView = takeRecycledView(attachment);
            if (attachmentView == null) {
                attachmentView = AttachmentViewFactory.create(getContext(), attachment);
                // Only freshly created playlist views get the callback here; reused ones got it
                // when they were first created in this method.
                if (attachmentView instanceof AttachmentPlaylistView) {
                    ((AttachmentPlaylistView) attachmentView).setPlaylistCallback(playlistCallback);
                }
            }
            attachmentView.setItemCallback(removeCallback);

            // addView throws IllegalStateException if the child already has a parent, so a reused
            // view is first detached from wherever it still sits.
            ViewGroup parent = (ViewGroup) attachmentView.getParent();
            if (parent != null) {
                parent.removeView(attachmentView);
            }

            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // Adds 4dp above and below each item, converted to pixels with dpToPx.
            lp.topMargin = dpToPx(4);
            lp.bottomMargin = dpToPx(4);
            addView(attachmentView, lp);

            // Outside edit mode, a reused view keeps whatever status it had before.
            attachmentView.setStatus(editMode ? 1 : attachmentView.getStatus());
            attachmentView.setStyle(0);
            attachmentView.setAttachment(attachment);
            attachmentView.updateView();

            // Listeners are attached only when set; setOnItemClickListener and
            // setOnItemLongClickListener update existing children later.
            if (clickListener != null) {
                attachmentView.setOnClickListener(itemClickListener);
            }
            if (longClickListener != null) {
                attachmentView.setOnLongClickListener(itemLongClickListener);
            }
            itemViews.add(attachmentView);
        }

        updateTailView();

        // Views not reused for any active attachment are released rather than kept.
        for (AttachmentView rcv : recycledViews) {
            rcv.release();
        }
    }

    // 从回收的视图中取出可复用于该附件类型的视图
    private AttachmentView takeRecycledView(Attachment attachment) {
        // The first check in the loop skips any view whose type differs, so each branch below only
        // sees type2 equal to type. Types 15 and 30 also require the nested course or mission
        // values to be non-null with equal sub-types. For example, two type-30 attachments whose
        // missions have different atype values do not share a view.
        int type = attachment.getAttachmentType();
        Iterator<AttachmentView> iterator = recycledViews.iterator();
        while (iterator.hasNext()) {
            AttachmentView view = iterator.next();
            com.elnoren.mobile.group.Attachment attachment2 = view.getAttachment();
            int type2 = attachment2.getAttachmentType();
            if (view.getAttachment().getAttachmentType() != attachment.getAttachmentType()) {
                continue;
            }
            if (type == 3 || type == 4
                    || type == 5
                    || type == 6) {
                if (type2 == 3
                        || type2 == 4
                        || type2 == 5
                        || type2 == 6) {
                    iterator.remove();
                    return view;
                }
            } else if (type == 10 || type == 11) {
                if (type2 == 10
                        || type2 == 11) {
                    iterator.remove();
                    return view;
                }
            } else if (type == 37) {
                if (type2 == 37) {
                    iterator.remove();
                    return view;
                }
            } else if (type == 29 || type == 28) {
                if (type2 == 29
                        || type2 == 28) {
                    iterator.remove();
                    return view;
                }
            } else if (type == 15) {
                AttChatCourse lesson1 = attachment.getAtt_chat_course();
                AttChatCourse lesson2 = attachment2.getAtt_chat_course();
                if (lesson1 != null && lesson2 != null
                        && lesson1.getType() == lesson2.getType()) {
                    iterator.remove();
                    return view;
                }
            } else if (type == 30) {
                AttMission mission1 = attachment.getAtt_mission();
                AttMission mission2 = attachment2.getAtt_mission();
                if (mission1 != null && mission2 != null
                        && mission1.getAtype() == mission2.getAtype()) {
                    iterator.remove();
                    return view;
                }
            } else {
                if (type == view.getAttachment().getAttachmentType()) {
                    iterator.remove();
                    return view;
                }
            }
        }
        return null;
    }

    protected View getTailView() {
        if (tailView == null) {
            // Inflated with a null root, so the footer's XML layout params are not applied and
            // addView supplies default ones.
            tailView = LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_layout_tail, null);
            tailCountView = (TextView) tailView.findViewById(R.id.tv_attachment_count);
        }
        return tailView;
    }

    protected void updateTailView() {
        getTailView();
        // The footer shows only when enabled and the full list has two or more entries; for
        // example, three attachments put 3 into the footer text.
        if (showTailView && attachments.size() > 1) {
            if (tailView.getParent() == null) {
                // Added at the end only if it is not already attached, so repeated calls do not
                // add it twice.
                addView(tailView);
            }
            tailCountView.setText("共有" + attachments.size() + "个附件");
        } else {
            hideTailView();
        }
    }

    /**
     * Goes through getTailView, so it also works before the footer has ever been inflated.
     */
    public void hideTailView() {
        if (getTailView().getParent() != null) {
            removeView(getTailView());
        }
    }

    /**
     * Turning edit mode on sets each child's status to 1; turning it off leaves each child's
     * status as it is.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        for (AttachmentView av : itemViews) {
            av.setStatus(this.editMode ? 1 : av.getStatus());
            av.updateView();
        }
    }

    /**
     * Turning the footer on re-checks the attachment count rather than adding the footer
     * unconditionally.
     */
    public void setShowTailView(boolean showTailView) {
        this.showTailView = showTailView;
        if (this.showTailView) {
            updateTailView();
        } else{
            hideTailView();
        }
    }

    public int getAttachmentListSize() {
        return attachments.size();
    }

    /**
     * Indexes the full list, not the active subset; out-of-range positions return null.
     */
    public Attachment getAttachment(int position) {
        return (position < 0 || position >= attachments.size()) ? null : attachments.get(position);
    }

    public int getActiveAttachmentListSize() {
        return activeAttachments.size();
    }

    /**
     * Indexes the shown children, which follow the order of activeAttachments.
     */
    public AttachmentView getItemView(int position) {
        return (position < 0 || position >= itemViews.size()) ? null : itemViews.get(position);
    }

    public void setOnItemRemovedListener(OnItemRemovedListener onItemRemovedListener) {
        this.onItemRemovedListener = onItemRemovedListener;
    }

    /**
     * Applies at once to existing children; a null listener clears their click listener.
     */
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
        for (AttachmentView av : itemViews) {
            if (this.clickListener == null) {
                av.setOnClickListener(null);
            } else {
                av.setOnClickListener(itemClickListener);
            }
        }
    }

    /**
     * Applies at once to existing children; a null listener clears their long-click listener.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        for (AttachmentView av : itemViews) {
            if (this.longClickListener == null) {
                av.setOnLongClickListener(null);
            } else {
                av.setOnLongClickListener(itemLongClickListener);
            }
        }
    }

    protected int dpToPx(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 4dp at density
        // 2.625 is 10.5, plus 0.5 gives 11.
        return (int) (dpValue * scale + 0.5);
    }

    public interface OnItemRemovedListener {
        void onItemRemoved(Attachment attachment);
    }

    public interface OnItemClickListener {
        void onItemClick(boolean isDel, AttachmentView v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(boolean isDel, AttachmentView v);
    }
}
