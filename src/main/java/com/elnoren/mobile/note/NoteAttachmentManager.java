/*
 * Keeps an ordered list of attachments, each paired with the Parcelable object it came from, and
 * shows them as removable views. Objects come in through syncItems, which replaces all entries of
 * one class, or through addItem and mergeItems, which only add or update. An AttachmentProvider
 * supplies the class and the attachments, and entries match by attachment type plus a non-empty
 * id. Deletes from the rendered views or the attachment layout remove entries, set the changed
 * flag and call an OnChangedListener. Call setContainer or setAttachmentLayout first, since render
 * and setupRemoveListener do nothing without them.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.widget.RedPacketAttachmentView;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.notify.widget.DeletableAttachmentView;

import java.util.ArrayList;
import java.util.List;

public class NoteAttachmentManager extends ContextHolder {

    public interface AttachmentProvider<T> {

        Class<T> getType();

        List<Attachment> getAttachments(T t);
    }

    public interface OnChangedListener {
        void onChanged();
    }

    private ArrayList<AttachmentItem> items = new ArrayList<>();

    private LinearLayout container;
    /**
     * Set whenever an entry is added or removed; only setChanged(false) clears it.
     */
    private boolean changed = false;
    private AttachmentViewLayout attachmentLayout;

    public NoteAttachmentManager(Context context) {
        super(context);
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
    }

    public void setAttachmentLayout(AttachmentViewLayout attachmentLayout) {
        this.attachmentLayout = attachmentLayout;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public <T extends Parcelable> void syncItems(List<T> items, AttachmentProvider<T> provider) {
        if (items == null) {
            return;
        }

        // The first pass marks as stale each entry whose source object has exactly the provider's
        // class; entries from other classes or subclasses keep their state.
        for (AttachmentItem attachmentItem : this.items) {
            if (attachmentItem.item != null && attachmentItem.item.getClass() == provider.getType()) {
                attachmentItem.state = 1;
            }
        }

        for (T t : items) {
            List<Attachment> attachments = provider.getAttachments(t);
            if (attachments == null) {
                continue;
            }

            for (Attachment attachment : attachments) {
                // A match is reused and unmarked, so it survives the sweep below, while an
                // unmatched attachment is appended. Example: entries A and B come from this class
                // and the new list yields B and C, so B is kept, C is added and A is removed.
                AttachmentItem item = findItem(attachment);
                if (item == null) {
                    item = new AttachmentItem();
                    item.attachment = attachment;
                    item.item = t;
                    this.items.add(item);
                    changed = true;
                } else {
                    item.attachment = attachment;
                    item.item = t;
                    item.state = 0;
                }
            }
        }

        // Walks backwards so that removing at index i does not shift entries not yet visited.
        for (int i = this.items.size() - 1; i >= 0; i--) {
            AttachmentItem attachmentItem = this.items.get(i);
            if (attachmentItem.state == 1) {
                this.items.remove(i);
                changed = true;
            }
        }
    }

    public <T extends Parcelable> void addItem(T t, AttachmentProvider<T> provider) {
        if (t == null) {
            return;
        }

        List<T> list = new ArrayList<>();
        list.add(t);
        mergeItems(list, provider);
    }

    /**
     * Works like syncItems without the stale marking, so existing entries are never removed here.
     */
    public <T extends Parcelable> void mergeItems(List<T> items, AttachmentProvider<T> provider) {
        if (items == null) {
            return;
        }

        for (T t : items) {
            List<Attachment> attachments = provider.getAttachments(t);
            if (attachments == null) {
                continue;
            }

            for (Attachment attachment : attachments) {
                AttachmentItem item = findItem(attachment);
                if (item == null) {
                    item = new AttachmentItem();
                    item.attachment = attachment;
                    item.item = t;
                    this.items.add(item);
                    changed = true;
                } else {
                    item.attachment = attachment;
                    item.item = t;
                    item.state = 0;
                }
            }
        }
    }

    /**
     * Returns null for an empty or null id, so such attachments never match and each call adds
     * them as a new entry.
     */
    private <T extends Parcelable> AttachmentItem findItem(Attachment attachment) {
        String id = attachment.getId();
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        AttachmentItem item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            if (item.attachment.getAttachmentType() == attachment.getAttachmentType() && TextUtils.equals(id, item.attachment.getId())) {
                return item;
            }
        }
        return null;
    }

    public <T extends Parcelable> ArrayList<T> getParcelables(Class<T> type, int attachmentType) {
        ArrayList<T> list = new ArrayList<>();
        for (AttachmentItem attachmentItem : items) {
            if (attachmentItem.item != null && type.isAssignableFrom(attachmentItem.item.getClass())) {
                if (attachmentItem.attachment.getAttachmentType() == attachmentType) {
                    // The unchecked cast holds because the class check above passed; an entry must
                    // match both the class and attachmentType.
                    list.add((T) attachmentItem.item);
                }
            }
        }
        return list;
    }

    public void refresh() {
        render(null);
    }

    /**
     * Rebuilds the container from scratch, one view per entry in list order.
     */
    public void render(OnChangedListener listener) {
        if (container == null) {
            return;
        }

        container.removeAllViews();
        for (final AttachmentItem item : items) {
            View child = createOptionView(item, listener);
            container.addView(child);
        }

    }

    public void setupRemoveListener(OnChangedListener listener) {
        if (attachmentLayout != null && items != null && !items.isEmpty()) {
            attachmentLayout.setAttachmentList(getAttachments());
            attachmentLayout.setOnItemRemovedListener(new AttachmentViewLayout.OnItemRemovedListener() {
                @Override
                public void onItemRemoved(Attachment attachment) {
                    // Matches by Attachment.equals rather than by id. Breaking right after remove
                    // keeps the for-each loop from continuing over the changed list.
                    for (AttachmentItem tempItem : items) {
                        if (tempItem.attachment.equals(attachment)) {
                            items.remove(tempItem);
                            setChanged(true);
                            break;
                        }
                    }
                    // Re-registers with the current list so the layout is given the shortened
                    // list; when the list is now empty, the call does nothing.
                    setupRemoveListener(listener);
                    if (listener != null) {
                        listener.onChanged();
                    }
                }
            });
        }
    }

    private DeletableAttachmentView createOptionView(final AttachmentItem item, final OnChangedListener listener) {
        DeletableAttachmentView view = new DeletableAttachmentView(context);
        // Red packet views are bound with the first flag false, all others with it true.
        if (view.attachmentView.dataView instanceof RedPacketAttachmentView) {
            view.bindAttachment(item.attachment, false, true);
        } else {
            view.bindAttachment(item.attachment, true, true);
        }
        view.setOnOptionListener(new DeletableAttachmentView.OptionListener() {
            @Override
            public void onOption() {
                // The delete option drops this entry and redraws every view before reporting the
                // change.
                items.remove(item);
                render(listener);
                changed = true;
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });
        return view;
    }

    public ArrayList<Attachment> getAttachments() {
        ArrayList<Attachment> result = new ArrayList<>();
        if (!items.isEmpty()) {
            for (AttachmentItem attachmentItem : items) {
                result.add(attachmentItem.attachment);
            }
        }
        return result;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }

    /**
     * Pairs one attachment with the object it came from; state is 0 for a live entry.
     */
    public class AttachmentItem<T> {

        public Attachment attachment;
        public T item;
        // 1 marks an item that was not found again during syncItems and will be removed
        public int state = 0;
    }

}
