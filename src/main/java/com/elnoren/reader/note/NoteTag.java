/*
 * A tag-style note view laid over a book page. It keeps the note's rectangle in page coordinates,
 * shifted by the container's horizontal book offset, and recomputes its on-screen layout when the
 * zoom or pan changes. bind must run before drawing or touch handling, because onDraw skips
 * unbound tags and onTouchEvent relies on noteView, container and popContainer. setScale and
 * setOffset lay the view out at once, while scaleTo marks a transform that applyTransform
 * resolves. After a drag, updateBookCoords converts the position back to unscaled page coordinates
 * and reports it to the container's listener; cancelDraw deletes the note and returns the view to
 * the pool.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;

import org.w3c.dom.Element;

public class NoteTag extends LinearLayout implements NoteDrawListener {

    /**
     * Supplies the book offset, page origin and size, scrolling, the note listener and the active
     * and pooled tag collections.
     */
    private NoteContainer container;
    /**
     * Replaces View's own selection state; when noteStyle is not 0, onTouchEvent returns it to
     * decide whether the touch is consumed.
     */
    private boolean selected = false;
    public Element xmlElement;
    public Element xmlElementAlt;
    public TextView textView;
    private ImageView tagImage;
    public String text;
    public int color;
    public float rawTouchY;
    /**
     * bind sets this rectangle unscaled. pageLeft and pageRight include the book offset X, while
     * pageTop and pageBottom do not, and their differences give the tag's unscaled width and
     * height.
     */
    public float pageX;
    public float pageY;
    public float startLeft;
    public float pageLeft;
    public float pageTop;
    public float pageRight;
    public float pageBottom;
    /**
     * The current layout rectangle, cut to int when passed to layout().
     */
    private float left;
    private float top;
    private float right;
    private float bottom;
    /**
     * Unscaled base rectangle (left and right include the book offset) that applyTransform scales
     * from; updateBookCoords moves it after a drag.
     */
    public float dragLeft;
    public float dragTop;
    public float dragRight;
    public float dragBottom;
    public boolean bound;
    public boolean detached;
    private float scale = 1;
    /**
     * Starts at 0, so the first setScale with any nonzero scale marks a pending scale and stores
     * its pivot.
     */
    private float lastScale;
    /**
     * Pan offset; appliedOffsetX and appliedOffsetY hold the part already added to the layout
     * rectangle, so that only the difference is added next time.
     */
    private float offsetY;
    private float offsetX;
    private boolean pendingScale;
    private float pivotX;
    private float pivotY;
    private boolean pendingTransform;
    private float appliedOffsetX;
    private float appliedOffsetY;
    /**
     * Raw touch-down point minus the view's left and top, so the drag keeps the grab point under
     * the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Raw touch-down point; an exact match on release counts as a tap rather than a drag.
     */
    private PointF lastTouch;
    private NoteView noteView;
    private NotePopViewContainer popContainer;

    public NoteTag(Context context) {
        super(context);
        // LinearLayout skips onDraw by default, and onDraw is where applyTransform lays the view
        // out.
        this.setWillNotDraw(false);
        this.setBackgroundColor(0x01000000);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceUtil.getResourceId(context, "layout", "taglyr_items"), this);
        textView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "mTagStr"));
        tagImage = (ImageView) findViewById(ResourceUtil.getResourceId(context, "id", "mTagImg"));
        text = "";
        bound = false;
        detached = false;
        scale = 1;
        lastScale = 0;
        offsetX = 0;
        offsetY = 0;
        lastTouch = new PointF();
    }


    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void bind(float x, float y, float right, float bottom, float scale, String text, NoteContainer container, NotePopViewContainer popContainer, NoteView noteView) {
        this.noteView = noteView;
        this.container = container;
        this.popContainer = popContainer;
        pageX = x;
        pageY = y;
        this.startLeft = this.pageX + container.getBookOffsetX();
        pageLeft = x + container.getBookOffsetX();
        pageTop = y;
        pageRight = right + container.getBookOffsetX();
        pageBottom = bottom;
        dragLeft = pageLeft;
        dragTop = pageTop;
        dragRight = pageRight;
        dragBottom = pageBottom;
        this.scale = scale;
        this.text = text;
        color = noteView.paintColor;
        // Forces full alpha on the stored colour, e.g. 0x3366cc becomes 0xff3366cc.
        textView.setTextColor(0xff000000 | color);
        bound = true;
        detached = false;
        left = pageLeft;
        top = pageTop;
        this.right = pageRight;
        this.bottom = pageBottom;
        // The layout rectangle was just rebuilt without any offset, so no offset counts as applied
        // yet.
        appliedOffsetX = appliedOffsetY = 0;
        selected = false;
    }

    public void reset() {
        this.pageX = 0;
        this.pageY = 0;
        this.startLeft = 0;
        this.pageLeft = 0;
        this.pageTop = 0;
        this.pageRight = 0;
        this.pageBottom = 0;
        this.rawTouchY = 0;
        this.text = "";
        // Shrinks the pooled view to a 1×1 box at the origin.
        this.layout(0, 0, 1, 1);
        this.setBackgroundColor(0x01000000);
        touchOffsetX = 0;
        touchOffsetY = 0;
        bound = false;
        detached = true;
        selected = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!bound) {
            return;
        }
        // This runs on every draw; with nothing pending it reapplies left/top/right/bottom, which
        // is how a position set during a drag move reaches the layout.
        applyTransform();
        super.onDraw(canvas);
    }

    private void applyPendingLayout() {
        if (pendingScale) {
            // A scale above 1 scales the page rectangle about the origin and then shifts it by the
            // pivot, e.g. pageLeft 100, scale 2, pivotX -50 gives left 150. Any other scale snaps
            // to 1 and the unscaled rectangle.
            if (scale > 1) {
                left = pageLeft * scale + pivotX;
                right = pageRight * scale + pivotX;
                top = pageTop * scale + pivotY;
                bottom = pageBottom * scale + pivotY;
            } else {
                scale = 1;
                left = pageLeft;
                top = pageTop;
                right = pageRight;
                bottom = pageBottom;
            }
            // The rectangle was rebuilt without the pan offset, so the full offset must be added
            // below.
            appliedOffsetX = appliedOffsetY = 0;

            pendingScale = false;
        }
        // Adds only the change in offset, e.g. 10 already applied and a new offset of 25 moves the
        // view by 15.
        left += offsetX - appliedOffsetX;
        right += offsetX - appliedOffsetX;
        top += offsetY - appliedOffsetY;
        bottom += offsetY - appliedOffsetY;
        appliedOffsetX = offsetX;
        appliedOffsetY = offsetY;
        layout((int) left, (int) top, (int) right, (int) bottom);
    }

    private void applyTransform() {
        if (pendingTransform) {
            // Exact comparison: at scale 1 the container scroll resets and vertical scrolling is
            // disabled, and the drag rectangle is shifted by the offset.
            if (scale == 1) {
                container.scrollTo(0, 0);
                container.verticalScrollAllowed = false;

                left = dragLeft + offsetX;
                top = dragTop + offsetY;
                right = dragRight + offsetX;
                bottom = dragBottom + offsetY;
            } else {
                // Scales relative to the book offset and then adds it back, e.g. dragLeft 300,
                // offset 100, scale 1.5, offsetX -20 gives left 380. With an unscaled width of 80,
                // right is 500.
                left = (dragLeft - container.getBookOffsetX()) * scale + offsetX + container.getBookOffsetX();
                top = dragTop * scale + offsetY;
                right = left + (pageRight - pageLeft) * scale;
                bottom = top + (pageBottom - pageTop) * scale;
            }
            appliedOffsetX = offsetX;
            appliedOffsetY = offsetY;
            pendingTransform = false;
        }
        layout((int) left, (int) top, (int) right, (int) bottom);
    }

    public void setScale(float scale, float pivotX, float pivotY) {
        this.scale = scale;
        // The pivot is stored only when the scale changes; applyPendingLayout still applies any
        // change in offset.
        if (this.scale != lastScale) {
            pendingScale = true;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
        }
        lastScale = this.scale;
        applyPendingLayout();
        invalidate();
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
        applyPendingLayout();
        invalidate();
    }

    public void scaleTo(float scale, float x, float y) {
        this.scale = scale;
        offsetX = x;
        offsetY = y;
        // The rectangle is rebuilt from the drag rectangle instead of adding to the current one.
        pendingTransform = true;
        applyTransform();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noteView == null)
            return false;
        // Raw screen coordinates; the layout edges are compared with them through touchOffsetX and
        // touchOffsetY.
        final float x = ev.getRawX();
        final float y = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                popContainer.handleNoteAction(0, 0, false);
                lastTouch.set(x, y);
                touchOffsetX = x - this.getLeft();
                touchOffsetY = y - this.getTop();
                popContainer.notes.add(this);
                break;
            case MotionEvent.ACTION_MOVE:
                // In style 0 and on detached tags, moves do nothing.
                if (noteView.noteStyle == 0 || detached) {
                    break;
                }
                // Drag the tag while keeping it inside the page bounds
                left = (int) (x - touchOffsetX);
                top = (int) (y - touchOffsetY);
                if (left < container.getPageLTPoint().x)
                    left = container.getPageLTPoint().x;
                if (top < container.getPageLTPoint().y)
                    top = container.getPageLTPoint().y;
                right = (int) (left + this.getWidth());
                // The right edge is clamped after the left edge, so a tag wider than the page ends
                // with right on the page edge and left pushed back. With a page origin of 0, a
                // width of 600 and a tag 100 wide, a left of 550 becomes 500.
                if (right > container.getPageLTPoint().x + container.getCurBookWidth()) {
                    right = container.getPageLTPoint().x + container.getCurBookWidth();
                    left = right - this.getWidth();
                }
                bottom = (int) (top + this.getHeight());
                if (bottom > container.getPageLTPoint().y + container.getCurBookHeight()) {
                    bottom = container.getPageLTPoint().y + container.getCurBookHeight();
                    top = bottom - this.getHeight();
                }
                rawTouchY = ev.getRawY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (detached) {
                    break;
                }
                if (noteView.noteStyle != 0) {
                    popContainer.handleNoteAction((int) x, (int) y, true);
                }
                // Float equality means any movement at all counts as a drag.
                if (lastTouch.equals(x, y)) {
                    if (noteView.noteStyle == 0) {
                        popContainer.setSelectedNote(this);
                        popContainer.handleNoteAction((int) x, (int) y, true);
                    }
                } else {
                    startLeft = left;
                    updateBookCoords();
                }
                break;
        }
        if (noteView.noteStyle == 0) {
            return true;
        }
        // Style 0 always consumes the event; other styles consume it only while the tag is
        // selected.
        return selected;
    }

    // Converts the current screen position back to unscaled page coordinates and saves the note
    public void updateBookCoords() {
        // Removes the page origin and the zoom, e.g. left 250, page x 50, scale 2 gives x 100. The
        // listener gets this point before the drag rectangle is updated.
        PointF pt = new PointF((left - container.getPageLTPoint().x) / scale, (top - container.getPageLTPoint().y) / scale);
        container.noteEventListener.updateNote(null, this, pt);
        dragLeft = pt.x + container.getBookOffsetX();
        dragTop = pt.y;
        dragRight = dragLeft + (pageRight - pageLeft);
        dragBottom = dragTop + (pageBottom - pageTop);
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        textView.setTextColor(0xff000000 | color);
        // Reports the tag through the listener so the new colour is saved with its position.
        updateBookCoords();
        invalidate();
    }

    @Override
    public void setPenWidth(int value) {

    }

    @Override
    public void startDraw() {
        // Only makes the tag visible.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void endDraw() {

    }

    @Override
    public void cancelDraw() {
        // A detached tag has already been reset. Skipping it avoids deleting it again and adding
        // it to highlightLayerPool twice.
        if (detached) {
            return;
        }
        container.noteEventListener.deleteNote(null, this);
        container.activeHighlightLayers.remove(this);
        container.highlightLayerPool.add(this);
        // Reset comes after the listener's delete so that the listener still sees the tag's text
        // and coordinates; it also sets detached, which makes later calls return early.
        reset();
    }

    @Override
    public void clearDraw() {

    }
}
