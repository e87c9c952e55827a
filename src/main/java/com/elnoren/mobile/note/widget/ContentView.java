/*
 * Shows a note as a vertical stack of child views built from a ContentItems model. Type 1 items
 * become NoteTextItemView and type 2 items become NoteImageItemView, and child index i stands for
 * item index i. Each edit (inserting images, deleting an item, dropping missing images) follows
 * the same path: getContentItems copies the edited text back into the model, updateItems is
 * called, and setContentItems rebuilds every child, reusing the previous views where it can. Focus
 * requests record currentPosition and pendingSelection so that setIsEdit can restore the caret
 * later, and focus after an edit is posted 100 ms later through a Handler.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteText;
import com.gartetor.common.ImageItem;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DisplayUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ContentView extends LinearLayout {

    private ContentItems contentItems;//要显示的数据。
    /**
     * Set on every child during rebuildChildren and null-checked at every use, so the view works
     * without one.
     */
    private NoteActionListener contentItemListener;
    /**
     * Kept only so rebuildChildren can hand it to each text child, including reused ones.
     */
    private NoteTextItemView.OnContentTouchListener contentTouchListener;

    public ContentView(Context context) {
        super(context);
        initClickListeners();
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListeners();
    }

    private boolean editMode = false;

    /**
     * A long click is consumed only when a listener exists and reports isEnabled; a plain tap
     * calls onLoadStart.
     */
    private void initClickListeners() {
        setOrientation(LinearLayout.VERTICAL);

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (contentItemListener != null) {
                    return contentItemListener.isEnabled();
                }
                return false;
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onLoadStart();
                }
            }
        });

    }

    public void setOnContentTouchListener(NoteTextItemView.OnContentTouchListener listener) {
        contentTouchListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Does nothing when the mode is unchanged. On entering edit mode, a nonzero pendingSelection
     * (left by focusTextAt) puts the caret back at that offset in child currentPosition; otherwise
     * the last child is focused with the caret at its end.
     */
    public void setIsEdit(boolean isEdit) {
        if (editMode != isEdit) {
            editMode = isEdit;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof NoteTextItemView) {
                    ((NoteTextItemView) child).setEditMode(isEdit);
                }
                if (child instanceof NoteImageItemView) {
                    ((NoteImageItemView) child).setEditMode(isEdit);
                }
            }
            if (isEdit) {
                if (pendingSelection != 0) {
                    focusTextAt(currentPosition, pendingSelection);
                } else {
                    focusChildAt(getChildCount() - 1, true);
                }
            }
        }
    }

    /**
     * Works like setIsEdit, except that entering edit mode always focuses the last child through
     * the voice path with the given hint text and ignores pendingSelection.
     */
    public void enterEditMode(boolean isEdit, String hint) {
        if (editMode != isEdit) {
            editMode = isEdit;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof NoteTextItemView) {
                    ((NoteTextItemView) child).setEditMode(isEdit);
                }
                if (child instanceof NoteImageItemView) {
                    ((NoteImageItemView) child).setEditMode(isEdit);
                }
            }
            if (isEdit) {
                focusChildAt(getChildCount() - 1, true, hint);
            }
        }
    }

    /**
     * 获取ContentItem并更新每个NoteText的text。
     */
    public ContentItems getContentItems() {
        // Text is copied back only in edit mode and relies on child i matching item i. Because
        // lastTextViewFocused starts as null, a missing child at a text index (getChildAt returns
        // null past the end) makes the comparison true, so the loop returns early instead of
        // dereferencing it.
        NoteTextItemView lastTextViewFocused = null;
        if (editMode) {
            for (int i = 0; i < contentItems.size(); i++) {
                int type = contentItems.getContentType(i);
                if (type == 1) {
                    NoteText noteText = (NoteText) contentItems.get(i);
                    NoteTextItemView noteTextItemView = (NoteTextItemView) getChildAt(i);
                    if (lastTextViewFocused == noteTextItemView) {
                        return contentItems;
                    }
                    noteText.setText(noteTextItemView.getText());

                    lastTextViewFocused = noteTextItemView;
                }
            }
        }
        return contentItems;
    }

    /**
     * 设置并显示ContentItems。
     */
    public void setContentItems(ContentItems contentItems) {
        // A null model leaves the container empty after the rebuild.
        this.contentItems = contentItems;
        rebuildChildren();
    }

    /**
     * Remembered so children created later by rebuildChildren get the same colour.
     */
    private int backgroundColor = Color.TRANSPARENT;

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.setBackgroundColor(this.backgroundColor);
        }
    }

    /**
     * Bound to the thread that creates the view; used only to delay focus changes after a rebuild.
     */
    private Handler handler = new Handler();

    /**
     * 清除当前childView，再将contentItems中的元素转为一个个view加入当前容器中。
     */
    public void rebuildChildren() {

        // Once the hosting activity is finishing, nothing is rebuilt and the old children stay.
        if (ActivityUtils.isFinishing(getContext())) {
            return;
        }

        // The current children are collected before removal so addTextView and addImageView can
        // reuse them.
        recycleChildren();
        removeAllViews();

        if (contentItems == null) {
            return;
        }

        for (int i = 0; i < contentItems.size(); i++) {
            int contentType = contentItems.getContentType(i);
            if (contentType == 1) {
                NoteText noteText = (NoteText) contentItems.get(i);
                // A note with exactly one item gives its text view a 100 dp minimum height in
                // pixels; with two or more items the minimum is 0.
                int minHeight = contentItems.size() == 1 ? DisplayUtils.dp2px(getContext(), 100.0F) : 0;
                addTextView(noteText, minHeight);
            } else if (contentType == 2) {
                NoteImage noteImage = (NoteImage) contentItems.get(i);
                addImageView(noteImage);
            }
        }
        // Background and listeners are applied after all children are added, so reused views also
        // pick up the current values.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setBackgroundColor(backgroundColor);
            if (child instanceof NoteTextItemView) {
                NoteTextItemView textView = (NoteTextItemView) child;
                textView.setContentItemListener(contentItemListener);
                textView.setOnContentTouchListener(contentTouchListener);
            }
            if (child instanceof NoteImageItemView) {
                ((NoteImageItemView) child).setContentItemListener(contentItemListener);
            }
        }

    }

    /**
     * 添加一个{@link NoteTextItemView}到当前容器，并设置内容为noteText，minHeight限制该view的最小高度。
     *
     * @param minHeight 用于限制该view的最小高度。
     */

    private void addTextView(NoteText noteText, int minHeight) {
        // Text views are reused in the order they were collected: the first text item gets the
        // previous first text view. A reused view keeps its own edit mode; only a new one is given
        // editMode. setPosition receives the index the view will have once added.
        if (noteText == null) {
            return;
        }

        NoteTextItemView textItemView;
        if (!recycledTextViews.isEmpty()) {
            textItemView = recycledTextViews.remove(0);
        } else {
            textItemView = new NoteTextItemView(getContext());
            textItemView.setEditMode(editMode);
        }
        textItemView.setNoteText(noteText);
        textItemView.setPosition(getChildCount());

        textItemView.setMinHeight(minHeight);
        addView(textItemView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    /**
     * Chooses where focus lands after insertImages.
     */
    private boolean addRecentImage = false;

    public void setAddRecentImage(boolean addRecentImage) {
        this.addRecentImage = addRecentImage;
    }

    /**
     * 添加一个{@link NoteImageItemView}到当前容器，并设置图片数据为NoteImage。
     */
    private void addImageView(NoteImage noteImage) {
        if (noteImage == null) {
            return;
        }

        // An image view is reused only if an old one holds an equal NoteImage and has no parent;
        // it keeps its image and edit mode.
        NoteImageItemView noteImageView = findDetachedImageView(noteImage);

        if (noteImageView == null) {
            noteImageView = new NoteImageItemView(getContext());
            noteImageView.setNoteImage(noteImage);
            noteImageView.setEditMode(editMode);
        }

        noteImageView.setPosition(getChildCount());

        addView(noteImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 添加图片到当前容器，以当前获取焦点的NoteTextItemView作为插入位置，
     * 没有获取焦点的NoteTextItemView时使用最后一个。
     */
    public void insertImages(NoteImage... noteImages) {
        // The scan stops at the first focused text child, otherwise ending on the last text child;
        // index is that child's position. With no text child, nothing is inserted.
        NoteTextItemView noteTextItemView = null;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof NoteTextItemView) {
                noteTextItemView = (NoteTextItemView) child;
                index = i;
                if (noteTextItemView.hasFocus()) {
                    break;
                }
            }
        }

        if (noteTextItemView == null) {
            return;
        }
        EditText editText = noteTextItemView.getEditText();

        String originText = editText.getText().toString();
        // The insertion point defaults to the end of the text and uses the caret only when the
        // EditText has focus.
        int selectionStart = originText.length();
        if (editText.isFocused()) {
            selectionStart = editText.getSelectionStart();
        }
        Editable editable = editText.getText();
        StringBuilder sb = new StringBuilder();
        // Each image is written into the text as its getString() form, and index advances two
        // children per image. Example: text at child 0 plus two images gives caret 4, so focus
        // goes to child 4 without jumping to its end, or to child 2 with jump-to-end when
        // addRecentImage is set.
        for (NoteImage noteImage : noteImages) {
            sb.append(noteImage.getString());
            index++;
            index++;
        }
        // A newline just before the insertion point is deleted first and the point moves back one,
        // so the inserted strings take its place.
        if (selectionStart > 0) {
            if (originText.charAt(selectionStart - 1) == '\n') {
                editable.delete(selectionStart - 1, selectionStart);
                selectionStart = selectionStart - 1;
            }
        }
        editable.insert(selectionStart, sb.toString());

        // The edited text is pulled back into the model and the children are rebuilt before focus
        // is moved.
        refreshContentItems();

        if (contentItemListener != null) {
            contentItemListener.onDismiss();
        }

        // The target index is copied into a final local for the Runnable, which runs 100 ms later
        // against the rebuilt children.
        final int caret = index;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (addRecentImage) {
                    focusChildAt(caret - 2, true);
                } else {
                    focusChildAt(caret, false);
                }
            }
        }, 100);
    }

    /**
     * An image is kept only if some entry in images has a non-empty local path equal to its local
     * path, or a non-empty URL equal to its URL; an empty list removes every image. The model is
     * then normalised and redisplayed.
     */
    public void removeMissingImages(List<ImageItem> images) {
        ContentItems contentItems = getContentItems();
        List<NoteImage> noteImages = contentItems.getNoteImages();
        for (int i = noteImages.size() - 1; i >= 0; i--) {
            NoteImage noteImage = noteImages.get(i);
            boolean exist = false;
            for (ImageItem image : images) {
                if ((!TextUtils.isEmpty(image.getImagePath()) && TextUtils.equals(image.getImagePath(), noteImage.getLocalPath()))
                        || (!TextUtils.isEmpty(image.getImgUrl()) && TextUtils.equals(image.getImgUrl(), noteImage.getImgUrl()))) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                contentItems.remove(noteImages.get(i));
            }
        }
        contentItems.updateItems();
        setContentItems(contentItems);

        if (contentItemListener != null) {
            contentItemListener.onDismiss();
        }
    }

    /**
     * 用当前内容更新ContentItems并重新显示。
     */
    public void refreshContentItems() {
        // Pulls the edited text into the model, lets updateItems normalise it, then rebuilds the
        // children from it.
        ContentItems contentItems = getContentItems();
        contentItems.updateItems();
        setContentItems(contentItems);
    }

    /**
     * 删除一个内容类型的item，并将当前需要被删除的item的前一个text的末尾开始，限制editText的focus。
     */
    public void deleteItemAt(final int position) {
        // Before removal, the caret target is the text length of item position-1, which is cast to
        // NoteText, so the item before the removed one must be text. Example: the previous text is
        // "abc", so after the rebuild child position-1 gets the caret at 3. For position 0 the
        // caret is 0 and focusTextAt(-1) falls back to the last child.
        ContentItems contentItems = getContentItems();

        int selectionStart = 0;
        if (position > 0) {
            NoteText prevTextItem = (NoteText) contentItems.get(position - 1);
            if (prevTextItem != null && !TextUtils.isEmpty(prevTextItem.getText())) {
                selectionStart = prevTextItem.getText().length();
            }
        }

        contentItems.remove(position);
        contentItems.updateItems();

        setContentItems(contentItems);

        if (contentItemListener != null) {
            contentItemListener.onDismiss();
        }
        final int caretOffset = selectionStart;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusTextAt(position - 1, caretOffset);
            }
        }, 100);
    }

    /**
     * 视图显示图片。
     */
    public void showImageViewer(int position, NoteImage noteImage) {
        // Each image's position is set to its index. When the tapped image has a local path, every
        // image's local path is listed, even an empty one. Otherwise, when it has a URL, every URL
        // is listed. With neither, the list stays empty. selectedImage is the last match, and a
        // non-negative position overrides it.
        List<NoteImage> noteImages = getContentItems().getNoteImages();

        ArrayList<String> images = new ArrayList<>();
        int selectedImage = 0;
        for (int i = 0; i < noteImages.size(); i++) {
            NoteImage item = noteImages.get(i);
            item.setPosition(i);
            String localPath1 = noteImage.getLocalPath();
            String localPath2 = item.getLocalPath();
            if (!TextUtils.isEmpty(localPath1)) {
                if (!TextUtils.isEmpty(localPath2) && localPath1.equals(localPath2)) {
                    selectedImage = i;
                }
                images.add(localPath2);
                continue;
            }

            String imgUrl1 = noteImage.getImgUrl();
            String imgUrl2 = item.getImgUrl();
            if (!TextUtils.isEmpty(imgUrl1)) {
                if (!TextUtils.isEmpty(imgUrl2) && imgUrl1.equals(imgUrl2)) {
                    selectedImage = i;
                }
                images.add(imgUrl2);
            }
        }

        int index = position >= 0 ? position : selectedImage;
        TopicImageViewerActivity.startWithCheck(getContext(), images, index, true);
    }

    /******************************* 视图复用部分 ******************************/
    private List<NoteImageItemView> noteImageViews = new ArrayList<>();
    /**
     * A LinkedList because views are taken from its front with remove(0).
     */
    private List<NoteTextItemView> recycledTextViews = new LinkedList<>();

    /**
     * The previous pools are cleared first, then filled with the current children in display
     * order.
     */
    private void recycleChildren() {
        noteImageViews.clear();
        recycledTextViews.clear();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof NoteImageItemView) {
                NoteImageItemView noteImageView = (NoteImageItemView) child;
                noteImageViews.add(noteImageView);
                continue;
            }

            if (child instanceof NoteTextItemView) {
                NoteTextItemView recycledTextView = (NoteTextItemView) child;
                recycledTextViews.add(recycledTextView);
                continue;
            }
        }
    }

    /**
     * The parent check stops one old view from being returned twice: once addImageView re-adds it,
     * it has a parent and a second equal image gets a new view.
     */
    private NoteImageItemView findDetachedImageView(NoteImage noteImage) {
        for (NoteImageItemView noteImageView : noteImageViews) {
            if (noteImage.equals(noteImageView.getNoteImage())) {
                if (noteImageView.getParent() == null) {
                    return noteImageView;
                }
            }
        }
        return null;
    }

    /******************************* 焦点部分 ******************************/

    public int currentPosition = 0;
    public boolean jumpToEnd = true;
    public int pendingSelection = 0;

    public void focusChildAt(int childPosition, boolean jumpToEnd) {
        focusChildAt(childPosition, jumpToEnd, false);
    }


    public void focusChildAt(int childPosition, boolean jumpToEnd, String text) {
        focusChildAt(childPosition, jumpToEnd, false, text);
    }

    /**
     * A negative position means the last child; an empty container or an out-of-range index
     * returns without changes. The state is recorded and pendingSelection reset even when the
     * target is an image view, which is not focused.
     */
    public void focusChildAt(int childPosition, boolean jumpToEnd, boolean isShowKeyboard) {
        if (ActivityUtils.isFinishing(getContext())) {
            return;
        }

        if (childPosition < 0) {
            childPosition = getChildCount() - 1;
        }

        if (childPosition < 0) {
            return;
        }

        View childAt = getChildAt(childPosition);
        if (childAt == null) {
            return;
        }
        currentPosition = childPosition;
        this.jumpToEnd = jumpToEnd;
        pendingSelection = 0;
        if (childAt instanceof NoteTextItemView) {
            ((NoteTextItemView) childAt).requestFocusAndShowKeyboard(jumpToEnd, isShowKeyboard);
        }
    }

    /**
     * Uses the same index rules as focusChildAt and stores the offset for setIsEdit. An offset of
     * 0 is indistinguishable from no pending selection, so it is not restored later.
     */
    public void focusTextAt(int ChildPosition, int selection) {
        if (ActivityUtils.isFinishing(getContext())) {
            return;
        }

        if (ChildPosition < 0) {
            ChildPosition = getChildCount() - 1;
        }

        if (ChildPosition < 0) {
            return;
        }

        View childAt = getChildAt(ChildPosition);
        if (childAt == null) {
            return;
        }
        currentPosition = ChildPosition;
        pendingSelection = selection;
        jumpToEnd = false;
        if (childAt instanceof NoteTextItemView) {
            ((NoteTextItemView) childAt).requestFocusAt(selection);
        }
    }

    /**
     * Same index rules and state updates as the other focusChildAt, but passes text to
     * requestFocusForVoice.
     */
    public void focusChildAt(int childPosition, boolean jumpToEnd, boolean isShowKeyboard, String text) {
        if (ActivityUtils.isFinishing(getContext())) {
            return;
        }

        if (childPosition < 0) {
            childPosition = getChildCount() - 1;
        }

        if (childPosition < 0) {
            return;
        }

        View childAt = getChildAt(childPosition);
        if (childAt == null) {
            return;
        }
        currentPosition = childPosition;
        this.jumpToEnd = jumpToEnd;
        pendingSelection = 0;
        if (childAt instanceof NoteTextItemView) {
            ((NoteTextItemView) childAt).requestFocusForVoice(jumpToEnd, isShowKeyboard, text);
        }
    }

    public void setContentItemListener(NoteActionListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    /**
     * Joins each child's own string with ";" after it; an empty container gives "".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            sb.append(view.toString());
            sb.append(";");
        }
        return sb.toString();
    }
}
