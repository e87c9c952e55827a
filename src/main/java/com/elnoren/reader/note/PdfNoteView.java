/*
 * Draws selections, highlights and note tags over a rendered PDF page image, and turns touches
 * into text selections, popup menus and saved notes. A host supplies page bounds through
 * setPageBounds, a BitmapManager for page text geometry and a PdfNoteXmlParser for stored notes.
 * loadPageHighlights then refills the shared highlights list on a worker thread, and onDraw paints
 * whatever the drawState field selects. In the default reading mode, touches are passed to the
 * SearchGroupFragment. onLongPress switches to text-selection mode, where handle drags recompute
 * selectionBoxes through the BitmapManager and a release opens the action menu. Every add, remove
 * and clear on the highlights list happens while holding that list's own monitor.
 */
package com.elnoren.reader.note;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.artifex.mupdf.BlockInfo;
import com.artifex.mupdf.LineInfo;
import com.artifex.mupdf.PageWordInfo;
import com.artifex.mupdf.SpanInfo;
import com.artifex.mupdf.WordInfo;
import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.reader.SearchGroupFragment;
import com.elnoren.reader.document.HighLightInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.notexml.BitmapManager;
import com.elnoren.reader.notexml.PdfNoteXmlParser;
import com.elnoren.reader.notexml.WebSearchHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;

public class PdfNoteView extends View {
    private static final String LOG_TAG = PdfNoteView.class.getSimpleName();

    private Context context;
    private Paint bitmapPaint;
    private Paint handlePaint;
    private Bitmap startHandleBitmap;
    private Bitmap endHandleBitmap;
    private RectF startHandleRect;
    private RectF endHandleRect;

    private BitmapManager bitmapManager = null;

    /**
     * Selects what onDraw paints. 1 draws highlights plus selectionRect with handles, 3 draws
     * highlights plus the selection, 4 draws search boxes, 5 draws text line rectangles, and 6
     * draws highlights plus any selection boxes. onDraw has no branch for 0 or 2, so those values
     * paint no page content and at most the magnifier appears.
     */
    private int drawState = 0;
    /**
     * Highlights and notes of the displayed page. The list object is also the monitor that
     * drawing, editing and the loader thread started by loadPageHighlights synchronize on.
     */
    private ArrayList<HighLightInfo> highlights;

    /**
     * Most recent loader thread. loadPageHighlights joins it before starting another, so loads run
     * one after another.
     */
    private Thread updateThread;

    //开始的handle的范围
    private int startHandleWidth;
    private int startHandleHeight;
    //结束的handle的范围
    private int endHandleWidth;
    private int endHandleHeight;

    private PdfNoteXmlParser noteXmlParser;

    /**
     * Multiplier applied to searchBoxes when drawing. prepareScale sets it to image width divided
     * by page width; setSourceScale can also set it.
     */
    private float sourceScale;
    /**
     * Word or phrase rectangle picked on a long press, in page-image coordinates with no view
     * offset added.
     */
    private RectF selectionRect;
    /**
     * Per-line rectangles of a dragged or select-all selection, in page-image coordinates. When
     * present, they are drawn and saved in preference to selectionRect.
     */
    private RectF[] selectionBoxes;
    private RectF[] searchBoxes;
    /**
     * Block, line, span and word geometry of the page, loaded by getbmp. Word lookups return null
     * while it is unset.
     */
    private PageWordInfo pageWords;

    private int selectedNoteType;
    private String selectedNoteText;
    /**
     * XML node of the currently selected highlight. It is matched by identity against
     * HighLightInfo.mXmlSelf everywhere in this class.
     */
    private Element selectedElement;
    private Element selectedParentElement;

    private int bookType;

    private int noteType;
    private EditText inputEditText;
    private Button deleteButton;
    private int noteColor;
    private int readMode = 0;
    private SearchGroupFragment screenProvider = null;

    private float downX;
    private float downY;
    private float dragNoteX;
    private float dragNoteY;
    private float selectionWidth = 0;
    private float selectionHeight = 0;
    public float touchX;
    public float touchY;
    public float dragStartX;
    public float dragStartY;

    private boolean showMagnifier = false;
    private Bitmap screenBitmap = null;
    private int screenOffsetY = 0;
    public Handler handler;
    /**
     * When false, notes are shown read-only: the tag editor text is disabled, color and delete are
     * hidden, and taps on text-less highlights select nothing.
     */
    private boolean myNote = true;
    private Object lock;
    private boolean editingNote;
    private TagEditorPdf tagEditor;
    private float popupX;
    private float popupY;
    private String noteText;
    /**
     * Makes the next type 0 menu anchor at the long-press point instead of the start handle.
     * showMenu clears it again.
     */
    private boolean longPress = false;
    private boolean draggingStart = false;
    private boolean draggingEnd = false;
    private boolean touchActive = false;
    private boolean moveStarted = false;
    private boolean touchEnded = false;
    private boolean moved = false;

    private float endHandleX;
    private float endHandleY;
    /**
     * Row that a dragged handle snaps back to while the finger stays within one box height of it.
     */
    private float anchorX;
    private float anchorY;
    public int menuType;
    /**
     * First and last boxes of the current selection. The handles are drawn at them, and
     * onTouchMove uses them to stop one handle from passing the other.
     */
    RectF startRect = null;
    RectF endRect = null;
    private PageInfo currentPage;
    private int pageNumber;
    private LinearLayout colorLayout;
    /**
     * Distance from the finger to the selection corner under the grabbed handle, so the corner
     * keeps its position relative to the finger during the drag.
     */
    private float handleOffsetX = 0;
    private float handleOffsetY = 0;

    /**
     * Selection corners in view coordinates, with the offset included. Subtracting offsetX and
     * offsetY gives the page-image coordinates that BitmapManager receives.
     */
    private float selStartX;
    private float selStartY;
    private float selEndX;
    private float selEndY;

    private int imageHeight = 0;
    private int imageWidth = 0;

    /**
     * View position of the page image's top-left corner. It is added when drawing and subtracted
     * from touch positions before hit tests.
     */
    public int offsetX = 0;
    public int offsetY = 0;

    private static final int MODE_READTEPLATE1 = 0;
    private static final int MODE_SELECT_TEXT = 1;
    private int mode = MODE_READTEPLATE1;

    /**
     * Set by Select All so that the next drawSelection, after it has recomputed the handle
     * rectangles, opens the menu beside them.
     */
    private boolean menuPending = false;
    private WebSearchHelper webSearchHelper;
    /**
     * Page whose highlights are loaded, or -1 while none is or while a load is in progress.
     */
    private int highlightPageType = -1;
    private int highlightPageNo = -1;

    private PopupWindow menuPopup;
    private Button noteButton;
    private Button highlightButton;
    private Button copyButton;
    private Button searchButton;
    private Button selectAllButton;
    private Button viewNoteButton;
    private Button colorButton;
    private PopupWindow colorPopup;
    private ImageButton blackButton;
    private ImageButton yellowButton;
    private ImageButton greenButton;
    private ImageButton blueButton;
    private ImageButton redButton;
    private NotePopViewContainer notePopViewContainer;

    private float touchDownX = 0;
    private float touchDownY = 0;
    /**
     * Page currently displayed, set by setCurrentPage. pendingPage is the page last requested from
     * loadPageHighlights and is read by the loader thread.
     */
    private PageInfo pageInfo;
    private PageInfo pendingPage;

    // 0: a text range is selected, 1: only a point is selected
    private static final int TAP_STATE_INITIAL = 0;
    private static final int TAP_STATE_POSITION_CHANGED = 1;
    /**
     * TAP_STATE_POSITION_CHANGED marks a point note placed where no word was under the finger.
     * getSelectedText then returns null and getEndPos returns -1, -1.
     */
    private int touchState1 = TAP_STATE_INITIAL;

    private boolean draggingNote = false;
    /**
     * Set by getbmp for word-level selection. It hides the handles and makes onDraw show the
     * magnifier.
     */
    public boolean textSelectMode = false;
    /**
     * True picks the single word under the finger; false picks a short phrase through
     * findPhraseRect.
     */
    private boolean wordMode = false;

    /**
     * Size of the screen crop shown as a magnifier, in pixels.
     */
    private final int magnifierWidth = 100;
    private final int magnifierHeight = 45;

    private Bitmap noteTagIcon;

    /**
     * All three constructors store the Context and call initViews, so the handle bitmaps and
     * defaults exist before the first draw or touch.
     */
    public PdfNoteView(final Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PdfNoteView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public PdfNoteView(Context mContext, AttributeSet attrs, int defStyle) {
        super(mContext, attrs, defStyle);
        this.context = mContext;
        initViews();
    }

    public NotePopViewContainer getNotePopViewContainer() {
        return notePopViewContainer;
    }

    public void setNotePopViewContainer(
            NotePopViewContainer notePopViewContainer) {
        this.notePopViewContainer = notePopViewContainer;
    }

    /**
     * Loads the handle bitmaps and caches their sizes. Those sizes position the handle images and
     * also define the touch rectangles that onTouchPress hit-tests.
     */
    private void initViews() {
        startHandleBitmap = BitmapFactory.decodeResource(context.getResources(),
                ResourceUtil.getResourceId(context, "drawable", "pstart"));
        startHandleWidth = startHandleBitmap.getWidth();
        startHandleHeight = startHandleBitmap.getHeight();
        endHandleBitmap = BitmapFactory.decodeResource(context.getResources(),
                ResourceUtil.getResourceId(context, "drawable", "pend"));
        endHandleWidth = endHandleBitmap.getWidth();
        endHandleHeight = endHandleBitmap.getHeight();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 4 decodes the tag icon at a quarter of its width and height.
        options.inSampleSize = 4;
        noteTagIcon = BitmapFactory.decodeResource(context.getResources(),ResourceUtil.getResourceId(context, "drawable", "note_tag_icon_yel"), options);

        bitmapPaint = new Paint();
        handlePaint = new Paint();
        handlePaint.setColor(0xff157dd7);
        startHandleRect = new RectF();
        endHandleRect = new RectF();
        noteType = 0;
        highlights = new ArrayList<HighLightInfo>();
        editingNote = false;
        selectedNoteType = 0;
        selectedNoteText = "";
        selectedElement = null;
        selectedParentElement = null;
        noteColor = 0x80ffff00;
        lock = new Object();
        menuType = -1;
        currentPage = new PageInfo();
        touchState1 = TAP_STATE_INITIAL;

        // If the helper cannot be built, webSearchHelper stays null and the search button falls
        // back to its fixed list of three engines.
        try {
            webSearchHelper = new WebSearchHelper(context);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setScreenProvider(SearchGroupFragment fragment) {
        this.screenProvider = fragment;
    }

    /**
     * Each drawState branch is tested separately, and the values differ, so at most one runs.
     * Afterwards, while word selection or a handle drag is active, a crop of the screen snapshot
     * around the finger is passed to the NotePopViewContainer as a magnifier.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (drawState == 1) {
            drawHighlights(canvas);
            drawSelectionWithHandles(canvas);
        }
        if (drawState == 3) {
            drawHighlights(canvas);
            drawSelection(canvas);
        }
        if (drawState == 4) {
            drawSearchBoxes(canvas);
        }
        if (drawState == 5) {
            drawTextBlocks(canvas);
        }
        if (drawState == 6) {
            drawHighlights(canvas);
            if (selectionBoxes != null)
                drawSelection(canvas);
        }
        if (textSelectMode || showMagnifier) {
            // Centers the crop on the finger. For touchX 300 and touchY 200, left is 250 and top
            // is 178, because 45 / 2 is 22 in integer division.
            int left = (int) (touchX - magnifierWidth / 2);
            int top = (int) touchY - magnifierHeight / 2;
            int width = magnifierWidth;
            int height = magnifierHeight;
            Log.i(LOG_TAG, left + ", " + top + ", " + width + ", " + height);
            Bitmap bm = createMagnifierBitmap(left, top, width, height);
            if (bm != null) {
                getNotePopViewContainer().showZone(bm, (int) (touchX), (int) (touchY));
            }
        }
    }

    /**
     * Keeps endRect as the box that ends the selection. A box whose bottom is more than 5 px lower
     * replaces it. A box within 5 px of its bottom replaces it only if it reaches further right. A
     * box more than 5 px higher is ignored. Example: endRect bottom 100 and right 200, word bottom
     * 103 and right 250 gives t = 3, within tolerance and further right, so the word is taken.
     */
    private void setEndRect(RectF word) {
        if (endRect == null) {
            endRect = word;
        } else {
            float t = word.bottom - endRect.bottom;
            if (t > 0) {
                if (t > 5) {
                    endRect = word;
                } else {
                    if (endRect.right < word.right) {
                        endRect = word;
                    }
                }
            } else if (t < 0) {
                if (Math.abs(t) > 5) {

                } else {
                    if (endRect.right < word.right) {
                        endRect = word;
                    }
                }
            } else {
                if (endRect.right < word.right) {
                    endRect = word;
                }
            }
        }
    }

    /**
     * Mirror of setEndRect for the first box. A box whose top is more than 5 px higher wins. On
     * the same row within 5 px, the box further left wins. A box more than 5 px lower is ignored.
     */
    private void setStartRect(RectF word) {
        if (startRect == null) {
            startRect = word;
        } else {
            float t = startRect.top - word.top;
            if (t > 0) {
                if (t > 5) {
                    startRect = word;
                } else {
                    if (startRect.left > word.left) {
                        startRect = word;
                    }
                }
            } else if (t < 0) {
                if (Math.abs(t) > 5) {

                } else {
                    if (startRect.left > word.left) {
                        startRect = word;
                    }
                }
            } else {
                if (startRect.left > word.left) {
                    startRect = word;
                }
            }
        }
    }

    /**
     * Rebuilds startRect and endRect from scratch on every pass over selectionBoxes, then draws
     * the handles there and rewrites startHandleRect and endHandleRect. Touch hit tests therefore
     * always use the handles as last drawn.
     */
    private void drawSelection(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(0x8000ccff);
        if (selectionBoxes != null) {
            // Cleared so that boxes from an earlier selection cannot remain the start or end.
            startRect = null;
            endRect = null;
            for (RectF box : selectionBoxes) {
                if (box == null) {
                    continue;
                }
                float r = box.right;
                float l = box.left;
                float t = box.top;
                float b = box.bottom;
                setEndRect(box);
                setStartRect(box);
                canvas.drawRect(l + offsetX, t + offsetY, r + offsetX, b + offsetY, p);
            }
        } else if (selectionRect != null) {
            canvas.drawRect(selectionRect.left + offsetX, selectionRect.top + offsetY,
                    selectionRect.right + offsetX, selectionRect.bottom + offsetY, p);
        }

        if (startRect != null) {
            float sx = startRect.left + offsetX;
            float sy = startRect.top + offsetY;
            float ex = startRect.right + offsetX;
            float ey = startRect.bottom + offsetY;
            // The handle bar covers three quarters of the box height, so a 20 px box gets a 15 px
            // bar.
            float vis = 3 * startRect.height() / 4f;
            // The start bar runs down from the box's top-left corner, and the start bitmap sits
            // just above the box.
            canvas.drawRect(new RectF(sx - 1, sy - 1, sx + 1, sy - 1 + vis), handlePaint);
            canvas.drawBitmap(startHandleBitmap, sx - 1, sy - startHandleHeight - 1,
                    bitmapPaint);
            startHandleRect.left = sx - 1;
            startHandleRect.right = startHandleRect.left + startHandleWidth;
            startHandleRect.top = sy - startHandleHeight - 1;
            startHandleRect.bottom = startHandleRect.top + startHandleHeight;
        }
        if (endRect != null) {
            float sx = endRect.left + offsetX;
            float sy = endRect.top + offsetY;
            float ex = endRect.right + offsetX;
            float ey = endRect.bottom + offsetY;
            float vis = 3 * endRect.height() / 4f;
            // The end bar rises from the box's bottom-right corner, and the end bitmap hangs just
            // below it, right-aligned to that corner.
            canvas.drawRect(new RectF(ex - 1, ey - vis, ex + 1, ey + 1), handlePaint);
            canvas.drawBitmap(endHandleBitmap, ex - endHandleWidth + 1, ey + 1,
                    bitmapPaint);
            endHandleRect.left = ex - endHandleWidth + 1;
            endHandleRect.right = endHandleRect.left + endHandleWidth;
            endHandleRect.top = ey + 1;
            endHandleRect.bottom = endHandleRect.top + endHandleHeight;
        }
        // The deferred menu opens only after startHandleRect has been updated above, because the
        // type 0 menu is positioned from it.
        if (menuPending) {
            menuPending = false;
            showMenu(0);
        }
    }

    /**
     * Paints every highlight box in its own color, then places the note tag icon of any highlight
     * that has text. Each tag's rectangle is stored back on the highlight in image coordinates for
     * later hit tests.
     */
    private void drawHighlights(Canvas canvas) {
        if (highlights == null) {
            return;
        }
        synchronized (highlights) {
            int size = highlights.size();
            if (size <= 0) {
                return;
            }
            Paint p = new Paint();
            for (HighLightInfo hinfo : highlights) {
                if (hinfo == null) {
                    continue;
                }
                int pageType = hinfo.pageType;
                int pageNo = hinfo.pageNo;
                // An entry from a page other than pageInfo means the list is stale. Drawing stops
                // and the selection state is cleared instead of painting another page's marks.
                if (pageInfo.pageType != pageType || pageInfo.pageNo != pageNo) {
                    clearSelectionState();
                    return;
                }
                int noteType = hinfo.noteType;
                String noteText = hinfo.noteText;
                //draw highlight boxes
                RectF[] boxes = hinfo.boxes;
                p.setColor(hinfo.color);
                if (boxes != null) {
                    // The selected highlight is drawn with a drop shadow. The shadow layer is
                    // reset for the others because the Paint is shared across entries.
                    if (selectedElement != null && selectedElement == hinfo.mXmlSelf) {
                        p.setShadowLayer(5f, 3f, 3f, 0xa01f1f1f);
                    } else {
                        p.setShadowLayer(0f, 0f, 0f, 0);
                    }
                    float rMin = 0;
                    float rRight = 0;
                    RectF leftRect = null;
                    for (RectF box : boxes) {
                        // Tracks the topmost box, which sets the row of the tag icon for
                        // multi-line highlights.
                        if (rMin == 0 || box.top < rMin) {
                            rMin = box.top;
                            leftRect = box;
                        }
                        if (rRight == 0 || box.right > rRight) {
                            rRight = box.right;
                        }
                        float r = box.right;
                        float l = box.left;
                        float b = box.bottom;
                        float t = box.top;
                        canvas.drawRect(l + offsetX, t + offsetY, r + offsetX, b
                                + offsetY, p);
                    }

                    //place tag icon
                    if (noteText != null && noteText.length() > 0 && leftRect != null && noteTagIcon != null) {
                        int tagWidth = noteTagIcon.getWidth();
                        int tagHeight = noteTagIcon.getHeight();
                        // Boxed notes get their tag at the right edge of the page image, 10 px in,
                        // on the row of the topmost box.
                        float sx = offsetX + imageWidth - tagWidth - 10;
                        float sy = offsetY + leftRect.top;
                        canvas.drawBitmap(noteTagIcon, sx, sy, null);
                        // Stored without offsets so it matches touch points that callers have
                        // already converted to image coordinates.
                        RectF noteTagRect = new RectF(sx - offsetX, sy - offsetY, sx + tagWidth - offsetX,
                                sy + tagHeight - offsetY);
                        hinfo.noteTagRect = noteTagRect;
                    }
                } else {
                    //place tag icon
                    if (noteText != null && noteText.length() > 0 && noteTagIcon != null) {
                        // Point notes have no boxes. Their saved position is scaled by the current
                        // image width over the width at save time. Example: saved at 600 px, now
                        // 900 px, s = 1.5, so startX 100 draws at 150 + offsetX.
                        int imgWidth = hinfo.imgWidth;
                        float s = (float) imageWidth / imgWidth;
                        int tagWidth = noteTagIcon.getWidth();
                        int tagHeight = noteTagIcon.getHeight();
                        float sx;
                        float sy;
                        // While this note's tag is being dragged, it follows the finger instead of
                        // its saved position.
                        if (draggingNote && (selectedElement != null)
                                && (selectedElement == (hinfo.mXmlSelf))) {
                            sx = dragNoteX;
                            sy = dragNoteY;
                        } else {
                            sx = offsetX + hinfo.startX * s;
                            sy = offsetY + hinfo.startY * s;
                        }
                        canvas.drawBitmap(noteTagIcon, sx, sy, null);
                        RectF noteTagRect = new RectF(sx - offsetX, sy - offsetY, sx + tagWidth - offsetX,
                                sy + tagHeight - offsetY);
                        hinfo.noteTagRect = noteTagRect;
                    }
                }
            }
        }
    }

    /**
     * In reading mode the event goes to the screen provider and normal View handling. In selection
     * mode every event is consumed, and the handle logic runs through onTouchPress, onTouchMove
     * and onTouchHover.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        if (mode == MODE_READTEPLATE1) {//模版1的处理逻辑
            if (screenProvider != null) {
                screenProvider.dispatchTouch(event);
            }
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Runs before touchX and touchY are updated, so the handle hit test uses the new
                // press point while the magnifier fields still hold the old one.
                onTouchPress(x, y);
                touchX = x;
                touchY = y;
                dragStartX = touchX;
                dragStartY = touchY;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // Pairs with the openDocument done on press, so a cancelled gesture also closes
                // the document.
                bitmapManager.closeDocument();
                break;
            case MotionEvent.ACTION_UP:
                onTouchHover(x, y);
                break;
            case MotionEvent.ACTION_MOVE: {
                // The dirty region covers 50 px around both the previous and the new finger
                // position, so the magnifier trail is repainted without a full invalidate.
                Rect touchRect = new Rect((int) touchX - 50, (int) touchY - 50, (int) dragStartX + 50, (int) dragStartY + 50);
                // The magnifier center is shifted from the finger by the selection size captured
                // at the long press: to the right and up for the end handle, to the left for the
                // start handle.
                if (draggingEnd) {
                    touchX = selectionWidth + x;
                    touchY = y - selectionHeight / 2;
                } else if (draggingStart) {
                    touchX = x - selectionWidth;
                    touchY = y;
                }
                dragStartX = touchX;
                dragStartY = touchY;
                touchRect.union((int) touchX - 50, (int) touchY - 50, (int) dragStartX + 50, (int) dragStartY + 50);
                invalidate(touchRect);
                onTouchMove(x, y);
                break;
            }
            default:
                break;
        }
        return true;
    }

    // Press while selecting: check whether one of the selection handles was hit.
    private void onTouchPress(float x, float y) {
        // Opens the page document for the drag. onTouchHover or ACTION_CANCEL closes it again.
        bitmapManager.openDocument(pageInfo);
        touchDownX = x;
        touchDownY = y;
        dismissMenu();
        touchActive = true;
        moved = false;
        moveStarted = false;
        touchEnded = false;
        // Hit-tests the handle rectangles recorded at the last draw. If both contain the point,
        // the end handle wins because draggingEnd is checked first below.
        draggingStart = startHandleRect.contains(x, y);
        draggingEnd = endHandleRect.contains(x, y);
        handleOffsetX = 0;
        handleOffsetY = 0;
        if (draggingEnd) {
            // Maps the finger to the selection's bottom-right corner plus 2 px. Example: handle
            // left 180, width 30, top 301 (corner 209, 300), finger at (190, 320) gives offsets 21
            // and 18, so the drag point starts at (211, 302).
            handleOffsetX = endHandleRect.width() - (x - endHandleRect.left - 1);
            handleOffsetY = y - endHandleRect.top - 1;
            anchorX = x + handleOffsetX;
            anchorY = y - handleOffsetY;
            showMagnifier = true;
        } else if (draggingStart) {
            startHandleRect.width();
            // Maps the finger to the selection's top-left corner. At the press, onTouchMove's x -
            // handleOffsetX lands 2 px left of the corner and y + handleOffsetY lands exactly on
            // its top.
            handleOffsetX = x - startHandleRect.left + 1;
            handleOffsetY = startHandleRect.bottom - y + 1;
            anchorX = x + handleOffsetX;
            anchorY = y + handleOffsetY;
            showMagnifier = true;
        }
    }

    /**
     * Moves one corner of the selection with the finger and asks BitmapManager for the line boxes
     * between the two corners. A move that would cross the other handle leaves the selection
     * unchanged.
     */
    private void onTouchMove(float x, float y) {
        moveStarted = true;
        moved = true;

        if (draggingEnd) {//拖动右边选区
            drawState = 2;
            float newEndX = x + handleOffsetX;
            float newEndY = y - handleOffsetY;

            // Vertical wobble within one box height keeps the handle on its row. Example: box
            // height 20, anchorY 302, finger giving 315 differs by 13, so the row stays 302.
            if (Math.abs(newEndY - anchorY) <= endRect.height()) {
                newEndY = anchorY;
            }
            if (startRect != null) {
                // Rejects an end point above the start box (more than 5 px above its bottom) or
                // left of the start box on its row. drawState 3 redraws the previous boxes.
                if ((newEndY - offsetY < (startRect.bottom - 5))
                        || (newEndX - offsetX < startRect.left && (newEndY - offsetY <= startRect.bottom))) {//过头了
                    drawState = 3;
                    invalidate();
                    return;
                }
            }
            selEndX = newEndX;
            selEndY = newEndY;
            // Converts both corners to image coordinates and pulls them 1 px inward, the same
            // inset used by getSelectedText.
            float bx0 = selStartX - offsetX + 1;
            float by0 = selStartY - offsetY + 1;
            float bx1 = selEndX - offsetX - 1;
            float by1 = selEndY - offsetY - 1;
            // BitmapManager takes a zero-based page index, so pageNumber - 1. If the result is
            // null, drawState stays 2, which onDraw paints no content for.
            selectionBoxes = bitmapManager.calcSelectionRects(
                    pageNumber - 1, bx0, by0, bx1, by1, imageWidth, imageHeight, pageInfo);
            if (selectionBoxes != null) {
                drawState = 3;
            }
            invalidate();
        } else if (draggingStart) {//拖动左边选区
            drawState = 2;
            float newStartX = x - handleOffsetX;
            float newStartY = y + handleOffsetY;

            // Same row snapping as the end handle, measured against the start box height.
            if (Math.abs(newStartY - anchorY) <= startRect.height()) {
                newStartY = anchorY;
            }
            if (endRect != null) {
                // Rejects a start point below the end box's top by more than 5 px, or to the right
                // of the end box on its row.
                if ((newStartY - offsetY > endRect.top + 5)
                        || (newStartX - offsetX > endRect.right && (newStartY - offsetY >= endRect.top))) {//过头了
                    drawState = 3;
                    invalidate();
                    return;
                }
            }
            selStartX = newStartX;
            selStartY = newStartY;
            float bx0 = selStartX - offsetX + 1;
            float by0 = selStartY - offsetY + 1;
            float bx1 = selEndX - offsetX - 1;
            float by1 = selEndY - offsetY - 1;
            selectionBoxes = bitmapManager.calcSelectionRects(pageNumber - 1,
                    bx0, by0, bx1, by1, imageWidth, imageHeight, pageInfo);
            if (selectionBoxes != null) {
                drawState = 3;
            }
            invalidate();
        }
    }

    // Finger released while selecting.
    private void onTouchHover(float x, float y) {
        bitmapManager.closeDocument();
        draggingNote = false;
        showMagnifier = false;
        notePopViewContainer.hideZone();
        float summ = Math.abs(x - touchDownX);
        float sumy = Math.abs(y - touchDownY);
        // A release within 5 px of the press counts as a tap even if MOVE events arrived, so
        // jitter does not keep a selection.
        if ((summ < 5) && (sumy < 5)  && moved) {
            moved = false;
        }
        touchEnded = true;
        if (moved == false) {
            mode = MODE_READTEPLATE1;
            resetSelection();
        } else {
            showMenu(0);
        }
        draggingStart = false;
        draggingEnd = false;
        // Reset so that getNoteType reports nothing pending after the gesture.
        noteType = 0;
        touchDownX = 0;
        touchDownY = 0;
    }

    // Tap in reading mode: select a highlight or open the tag editor of a note tag.
    private boolean onTouchTap(float x, float y) {
        if (mode == MODE_READTEPLATE1) {
            selectedNoteType = 0;
            selectedNoteText = "";
            selectedElement = null;
            selectedParentElement = null;
            dismissMenu();
            if (selectHighlightAt(x, y)) {
                // Another user's highlight without note text is not selectable: the selection is
                // dropped, but the tap still counts as handled.
                if (!myNote && selectedNoteText.length() <= 0) {
                    selectedNoteType = 0;
                    selectedNoteText = "";
                    selectedElement = null;
                    selectedParentElement = null;
                    return true;
                }
                // hitBoxes has just set popupX and popupY to the topmost box, so the type 1 menu
                // opens above that highlight.
                showMenu(1);
                postInvalidate();
                return true;
            }
            if (selectNoteTagAt(x, y)) {
                // A tag tap opens the tag editor directly with the note text. The type 1 menu is
                // not shown.
                menuType = 1;
                showTagEditor();
                return true;
            }
        }
        return false;
    }

    /**
     * Only works in selection mode with a selected element. x and y are view coordinates;
     * drawHighlights draws the tag there and onTouchRelease stores the final position.
     */
    public boolean moveNoteTag(float x, float y) {
        //note TAG调节位置
        if (mode == MODE_SELECT_TEXT && selectedElement != null) {
            draggingNote = true;
            dragNoteX = x;
            dragNoteY = y;
            postInvalidate();
            return true;
        }
        return false;
    }

    /**
     * Takes view coordinates. It changes no selection fields, although hitBoxes still updates
     * popupX and popupY.
     */
    public boolean hitTestAt(float x, float y) {
        return hitNoteTag(x - offsetX, y - offsetY);
    }

    private boolean hitNoteTag(float x, float y) {
        boolean hit = false;
        if (highlights != null && highlights.size() > 0) {
            for (HighLightInfo hinfo : highlights) {
                RectF noteTagRect = hinfo.noteTagRect;
                if (noteTagRect != null) {
                    if (noteTagRect.contains(x, y)) {
                        hit = true;
                    }
                }
            }
        }
        if(!hit){
            hit = hitHighlightBoxes(x, y);
        }

        return hit;
    }

    /**
     * Passes an 8 dp tolerance to dealBoxesSpace and tests the rectangles it returns, so a
     * fingertip near a highlight still hits it.
     */
    private boolean hitHighlightBoxes(float x, float y) {
        if (highlights != null && highlights.size() > 0) {
            for (HighLightInfo hinfo : highlights) {
                //偏差，一个指头能点中
                int deviation = DensityUtil.dpToPx(context, 8.0F);
                RectF[] rectFs = hinfo.dealBoxesSpace(deviation);
                if (rectFs != null) {
                    if (hitBoxes(rectFs, x, y)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The first tag in list order that contains the point wins, and its note fields become the
     * selection.
     */
    private boolean selectNoteTagAt(float x, float y) {
        if (highlights == null || highlights.size() <= 0) {
            return false;
        }
        for (HighLightInfo hinfo : highlights) {
            RectF noteTagRect = hinfo.noteTagRect;
            if (noteTagRect != null) {
                if (noteTagRect.contains(x, y)) {
                    selectedNoteType = hinfo.noteType;
                    selectedNoteText = hinfo.noteText;
                    selectedElement = hinfo.mXmlSelf;
                    selectedParentElement = hinfo.mXmlParent;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets all selection fields for a new gesture, then only checks whether a point-note tag was
     * pressed. The return value says whether one was.
     */
    public boolean startSelection(float x, float y) {
        drawState = 1;
        menuType = -1;
        editingNote = false;
        touchState1 = TAP_STATE_INITIAL;
        pageNumber = pageInfo.pageNo;
        selectionRect = null;
        selStartX = 0;
        selStartY = 0;
        selEndX = 0;
        selEndY = 0;
        noteText = "";
        menuPending = false;

        return selectPointNoteAt(x - offsetX, y - offsetY);
    }

    /**
     * A point note is stored with negative endX and endY, as produced by getEndPos for a tap with
     * no word. Only those tags are tested here.
     */
    private boolean selectPointNoteAt(float x, float y) {
        if (highlights == null || highlights.size() <= 0) {
            return false;
        }
        for (HighLightInfo hinfo : highlights) {
            RectF noteTagRect = hinfo.noteTagRect;
            if (hinfo.endX < 0 && hinfo.endY < 0) {// Point note
                if (noteTagRect != null) {
                    if (noteTagRect.contains(x, y)) {
                        selectedNoteType = hinfo.noteType;
                        selectedNoteText = hinfo.noteText;
                        selectedElement = hinfo.mXmlSelf;
                        selectedParentElement = hinfo.mXmlParent;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same tolerance test as hitHighlightBoxes, but the first hit in list order becomes the
     * selected element.
     */
    private boolean selectHighlightAt(float x, float y) {
        if (highlights == null || highlights.size() <= 0) {
            return false;
        }
        for (HighLightInfo hinfo : highlights) {
            //偏差，一个指头能点中
            int deviation = DensityUtil.dpToPx(context, 8.0F);
            RectF[] rectFs = hinfo.dealBoxesSpace(deviation);

            if (rectFs != null) {
                if (hitBoxes(rectFs, x, y)) {
                    selectedNoteType = hinfo.noteType;
                    selectedNoteText = hinfo.noteText;
                    selectedElement = hinfo.mXmlSelf;
                    selectedParentElement = hinfo.mXmlParent;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests every box and also records, in view coordinates, the top-left of the topmost box as
     * the popup anchor, whether or not the point hit. Example: tops 120 and 100 give popupY = 100
     * + offsetY.
     */
    private boolean hitBoxes(RectF[] boxes, float x, float y) {
        boolean hit = false;
        if (boxes == null || boxes.length == 0) {
            return false;
        }
        float rMin = 0;
        for (RectF box : boxes) {
            if (rMin == 0 || box.top < rMin) {
                rMin = box.top;
                popupX = box.left + offsetX;
                popupY = box.top + offsetY;
            }
            if (box.contains(x, y)) {
                hit = true;
            }
        }
        return hit;
    }

    /**
     * Search rectangles from BitmapManager are multiplied by sourceScale before the offset is
     * added. With scale 1.5, a box left of 40 is drawn at 60 + offsetX.
     */
    private void drawSearchBoxes(Canvas canvas) {
        Paint p = new Paint();
        float s = sourceScale;
        if (searchBoxes != null) {
            p.setColor(0x8000ccff);
            for (RectF box : searchBoxes) {
                float l = box.left * s;
                float t = box.top * s;
                float r = box.right * s;
                float b = box.bottom * s;
                canvas.drawRect(l + offsetX, t + offsetY, r + offsetX, b + offsetY, p);
            }
        }
    }

    /**
     * Fills the rectangle of every text line in pageWords, skipping blocks without lines.
     */
    private void drawTextBlocks(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(0x8000ccff);
        if (pageWords == null)
            return;
        BlockInfo[] blocks = pageWords.blocks;
        if (blocks == null)
            return;
        int blockNum = blocks.length;
        for (BlockInfo bi : blocks) {
            LineInfo[] linesInfo = bi.lines;
            if (linesInfo == null)
                continue;
            for (LineInfo li : linesInfo) {
                canvas.drawRect(li.x0 + offsetX, li.y0, li.x1 + offsetX,li.y1, p);
            }
        }
    }

    /**
     * Draws the long-press word or phrase. Handles are drawn only outside word-level mode, and
     * drawing them also refreshes their touch rectangles.
     */
    private void drawSelectionWithHandles(Canvas canvas) {
        if (selectionRect == null)
            return;
        Paint p = new Paint();
        p.setColor(0x8000ccff);
        canvas.drawRect(selectionRect.left + offsetX, selectionRect.top + offsetY,
                selectionRect.right + offsetX, selectionRect.bottom + offsetY, p);

        if (!textSelectMode) {
            drawStartHandle(canvas);
            drawEndHandle(canvas);
        }
    }

    private void drawSelectionPlaceholder(Canvas canvas) {
        if (selectionRect == null)
            return;
    }

    /**
     * Same geometry as the start handle in drawSelection, taken from selectionRect, which is a
     * single box.
     */
    private void drawStartHandle(Canvas canvas) {
        float sx = selectionRect.left + offsetX;
        float sy = selectionRect.top + offsetY;
        float ex = selectionRect.right + offsetX;
        float ey = selectionRect.bottom + offsetY;
        float vis = 3 * selectionRect.height() / 4f;
        canvas.drawRect(new RectF(sx - 1, sy - 1, sx + 1, sy - 1 + vis), handlePaint);
        canvas.drawBitmap(startHandleBitmap, sx - 1, sy - startHandleHeight - 1,
                bitmapPaint);
        startHandleRect.left = sx - 1;
        startHandleRect.right = startHandleRect.left + startHandleWidth;
        startHandleRect.top = sy - startHandleHeight - 1;
        startHandleRect.bottom = startHandleRect.top + startHandleHeight;
    }

    /**
     * Same geometry as the end handle in drawSelection. The corner is also kept in endHandleX and
     * endHandleY.
     */
    private void drawEndHandle(Canvas canvas) {
        float sx = selectionRect.left + offsetX;
        float sy = selectionRect.top + offsetY;
        float ex = selectionRect.right + offsetX;
        float ey = selectionRect.bottom + offsetY;
        float vis = 3 * selectionRect.height() / 4f;
        canvas.drawRect(new RectF(ex - 1, ey - vis, ex + 1, ey + 1), handlePaint);
        canvas.drawBitmap(endHandleBitmap, ex - endHandleWidth + 1, ey + 1, bitmapPaint);
        endHandleRect.left = ex - endHandleWidth + 1;
        endHandleRect.right = endHandleRect.left + endHandleWidth;
        endHandleRect.top = ey + 1;
        endHandleRect.bottom = endHandleRect.top + endHandleHeight;
        endHandleX = ex;
        endHandleY = ey;
    }

    /**
     * Re-picks the word under the finger during word-level moves. Unlike beginSelectionAt, it
     * leaves the selection corners and handle rectangles alone. A point-note hit leaves
     * selectionRect null.
     */
    private void updateSelectionAt(float x, float y) {
        drawState = 1;
        menuType = -1;
        editingNote = false;
        touchState1 = TAP_STATE_INITIAL;
        pageNumber = pageInfo.pageNo;
        selectionRect = null;
        menuPending = false;
        if (selectPointNoteAt(x - offsetX, y - offsetY))
            return;
        if (pageWords != null)
            selectionRect = findWordRectAt(x - offsetX, y - offsetY);
        if (selectionRect != null)
            postInvalidate();
    }

    /**
     * Starts a selection at a long press in view coordinates. It either hits a point-note tag,
     * finds a word, or, with no word, prepares a point note at the tap.
     */
    public void beginSelectionAt(float x, float y) {
        drawState = 1;
        menuType = -1;
        editingNote = false;
        touchState1 = TAP_STATE_INITIAL;
        pageNumber = pageInfo.pageNo;
        selectionRect = null;
        selStartX = 0;
        selStartY = 0;
        selEndX = 0;
        selEndY = 0;
        noteText = "";
        menuPending = false;
        if (!selectPointNoteAt(x - offsetX, y - offsetY)) {
            // Handles are emptied so a press cannot grab the previous selection's handles before
            // the next draw.
            startHandleRect.setEmpty();
            endHandleRect.setEmpty();
            if (pageWords != null) {
                selectionRect = findWordRectAt(x - offsetX, y - offsetY);
            }
            if (selectionRect == null) {
                // no word under the finger: select the whole page as a point note
                selStartX = offsetX;
                selStartY = offsetY;
                selEndX = offsetX + imageWidth;
                selEndY = offsetY + imageHeight;
                startRect = null;
                endRect = null;
                resetSelection();
                popupX = x;
                popupY = y;
                touchState1 = TAP_STATE_POSITION_CHANGED;
                if (!textSelectMode) {
                    showMenu(2);
                }
            } else {
                // downX and downY anchor the menu after a long press. The selection corners come
                // from the word rectangle with the view offset added back.
                downX = x;
                downY = y;
                selStartX = selectionRect.left + offsetX;
                selStartY = selectionRect.top + offsetY;
                selEndX = selectionRect.right + offsetX;
                selEndY = selectionRect.bottom + offsetY;
                // A single word is both the first and the last box, so both handles attach to it.
                startRect = selectionRect;
                endRect = selectionRect;
                float left = selectionRect.left + offsetX;
                float top = selectionRect.top + offsetY;
                // The start handle rectangle is set immediately, so a press on it works even
                // before the next draw.
                startHandleRect.left = left - 1;
                startHandleRect.right = startHandleRect.left + startHandleWidth;
                startHandleRect.top = top - startHandleHeight - 1;
                startHandleRect.bottom = startHandleRect.top + startHandleHeight;
            }
        }
        postInvalidate();
    }

    // Looks for a word at the given line height and slightly above and below it.
    private RectF findWordRectAt(float x, float y) {
        for (int i = 0; i < 3; i++) {
            float testY = 0;
            if (i == 0) {
                testY = y;
            } else if (i == 1) {
                testY = y + 10;
            } else if (i == 2) {
                testY = y - 10;
            }
            RectF rect = findWordRectInBlocks(x, testY);
            if (rect != null) {
                return rect;
            }
        }
        return null;
    }

    /**
     * Descends block, line and span by containment. The first span that contains the point and has
     * a words array decides the result, even if none of its words match.
     */
    private RectF findWordRectInBlocks(float x, float y) {
        if (pageWords != null) {
            BlockInfo[] blocks = pageWords.blocks;
            if (blocks != null) {
                for (BlockInfo block : blocks) {
                    if (new RectF(block.x0, block.y0, block.x1, block.y1).contains(x, y)) {
                        LineInfo[] lines = block.lines;
                        if (lines != null) {
                            for (LineInfo line : lines) {
                                if (new RectF(line.x0, line.y0, line.x1, line.y1).contains(x, y)) {
                                    SpanInfo[] spans = line.spans;
                                    if (spans != null) {
                                        for (SpanInfo span : spans) {
                                            if (new RectF(span.x0, span.y0, span.x1, span.y1).contains(x, y)) {
                                                WordInfo[] words = span.words;
                                                if (words != null) {
                                                    return !wordMode ? findPhraseRect(words, x, y) : findWordRect(words, x, y);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Tries x, then x + 2, then x - 2, so a touch in the gap between words still finds one.
     */
    private RectF findPhraseRect(WordInfo[] words, float x, float y) {
        for (int i = 0; i < 3; i++) {
            float testX = 0;
            if (i == 0) {
                testX = x;
            } else if (i == 1) {
                testX = x + 2;
            } else if (i == 2) {
                testX = x - 2;
            }
            RectF rect = findPhraseRectAt(words, testX, y);
            if (rect != null) {
                return rect;
            }
        }
        return null;
    }

    // The hit word plus up to three following words; near the end of the span earlier words are added instead.
    private RectF findPhraseRectAt(WordInfo[] words, float x, float y) {
        RectF result = null;
        if (words != null) {
            int length = words.length;
            int index = 0;
            int hitIndex = 0;
            int added = 0;
            for (WordInfo word : words) {
                index++;
                RectF rect = new RectF(word.x0, word.y0, word.x1, word.y1);
                if (result != null && added < 3) {
                    added++;
                    result.union(rect);
                } else {
                    boolean contains = rect.contains(x, y);
                    if (result == null && contains) {
                        result = new RectF(rect);
                        hitIndex = index;
                    }
                }
            }
            if (hitIndex > 0 && length >= hitIndex) {
                // remaining counts the hit word and those after it. Indexes here are 1-based, so
                // the loop subtracts 1 to reach array positions.
                int remaining = length - hitIndex + 1;
                if (remaining < 4) {
                    if (length >= 4) {
                        for (int i = hitIndex - (4 - remaining) - 1; i < hitIndex - 1; i++) {
                            WordInfo word = words[i];
                            RectF rect = new RectF(word.x0, word.y0, word.x1, word.y1);
                            if (result != null) {
                                result.union(rect);
                            }
                        }
                    } else {
                        for (WordInfo word : words) {
                            RectF rect = new RectF(word.x0, word.y0, word.x1, word.y1);
                            if (result != null) {
                                result.union(rect);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Works in view coordinates by adding offsets to every rectangle, unlike the word lookups. It
     * returns the first line containing the point.
     */
    private RectF findLineRectAt(float x, float y) {
        if (pageWords != null) {
            BlockInfo[] blocks = pageWords.blocks;
            if (blocks != null) {
                for (BlockInfo block : blocks) {
                    if (new RectF(block.x0 + offsetX, block.y0 + offsetY, block.x1 + offsetX, block.y1 + offsetY).contains(x, y)) {
                        LineInfo[] lines = block.lines;
                        if (lines != null) {
                            for (LineInfo line : lines) {
                                RectF rect = new RectF(line.x0 + offsetX, line.y0 + offsetY, line.x1 + offsetX, line.y1 + offsetY);
                                if (rect.contains(x, y)) {
                                    return rect;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns a copy of the first word rectangle containing the point, or null.
     */
    RectF findWordRect(WordInfo[] words, float x, float y) {
        RectF result = null;
        if (words != null) {
            for (WordInfo word : words) {
                RectF rect = new RectF(word.x0, word.y0, word.x1, word.y1);
                boolean contains = rect.contains(x, y);
                if (result == null && contains) {
                    result = new RectF(rect);
                }
            }
        }
        return result;
    }

    /**
     * Moves the magnifier with the finger and repaints only the region around the old and new
     * positions. In word-level mode it also selects the word under the new position.
     */
    public void onLongPressMove(MotionEvent e) {
        Rect touchRect = new Rect((int) touchX - 50, (int) touchY - 50, (int) dragStartX + 50, (int) dragStartY + 50);
        touchX = (int) e.getX();
        touchY = (int) e.getY();
        dragStartX = touchX;
        dragStartY = touchY;
        touchRect.union((int) touchX - 50, (int) touchY - 50, (int) dragStartX + 50, (int) dragStartY + 50);
        invalidate(touchRect);
        if (textSelectMode) {
            updateSelectionAt(e.getX(), e.getY());
        }
    }

    /**
     * The order matters: the previous selectionRect's size is captured before beginSelectionAt
     * replaces it, and onTouchEvent uses that size to offset the magnifier during handle drags.
     */
    public void onLongPress(MotionEvent e) {
        textSelectMode = false;
        wordMode = false;
        longPress = true;
        notePopViewContainer.hideZone();
        if (selectionRect != null) {
            selectionHeight = selectionRect.height();
            selectionWidth = selectionRect.width();
        }
        beginSelectionAt(touchX, touchY);
        // showMenu dismisses any popup beginSelectionAt already opened, so only one menu remains.
        if (selectionRect != null)
            showMenu(0);
        else
            showMenu(2);
        // From here on, onTouchEvent handles touches itself instead of passing them to the screen
        // provider.
        setMode(MODE_SELECT_TEXT);
    }

    /**
     * Leaving to reading mode closes the menu, drops the line boxes and shows stored highlights
     * through drawState 6.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == MODE_READTEPLATE1) {
            dismissMenu();
            selectionBoxes = null;
            drawState = 6;
            postInvalidate();
        }
    }

    public int getMode() {
        return mode;
    }

    public void setNumberInFile(int number) {
        pageNumber = number;
    }

    public void setPageBounds(int x, int y, int width, int height, PageInfo info) {
        boolean sizeChanged;
        // Size and page changes are handled differently. A new page triggers a full reload through
        // loadPageHighlights and returns early, after updating the offset. A new
        // size on the same page only rescales the existing boxes.
        if (imageWidth == width && imageHeight == height) {
            sizeChanged = false;
        } else {
            imageWidth = width;
            imageHeight = height;
            sizeChanged = true;
        }
        // A different page takes the early return. The offset is set first because the reload
        // repaints with it.
        if (info != null && !info.equals(currentPage)) {
            setOffset(x, y);
            setCurrentPage(info.pageType, info.pageNo);
            loadPageHighlights(info.pageType, info.pageNo);
            return;
        }
        // A resize on the same page only rescales boxes, under the list lock because the loader
        // thread may be using the list.
        if (sizeChanged && highlights != null) {
            synchronized (highlights) {
                updateHighlightBoxes(width, height);
            }
        }
        setOffset(x, y);
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Only acts in drawState 1. A word selection opens the menu. A dragged note tag is converted
     * back to the scale of its saved image width and written to the XML.
     */
    public void onTouchRelease(MotionEvent event) {
        if (drawState == 1) {
            if (selectionRect != null) {
                showMenu(0);
            } else if (draggingNote) {
                if (highlights != null && highlights.size() > 0) {
                    for (HighLightInfo hl : highlights) {
                        if (hl == null || selectedElement == null || selectedElement != hl.mXmlSelf) {
                            continue;
                        }
                        // This is the inverse of drawHighlights' scaling. Saved width 600 and
                        // current width 900 give s = 0.667, so a drop at x 450 with offset 0
                        // stores startX 300.
                        float s = (float) hl.imgWidth / imageWidth;
                        hl.startX = (dragNoteX - offsetX) * s;
                        hl.startY = (dragNoteY - offsetY) * s;
                        noteXmlParser.setHighLightStart(selectedParentElement, selectedElement, hl.startX, hl.startY);
                        break;
                    }
                }
                selectedParentElement = null;
                selectedElement = null;
                draggingNote = false;
                mode = MODE_READTEPLATE1;
            }
        }
    }

    /**
     * Reloads the page named by pageInfo, which must already be set.
     */
    public void refreshPage() {
        drawState = 0;
        loadPageHighlights(pageInfo.pageType, pageInfo.pageNo);
    }

    public void setSourceScale(float scale) {
        sourceScale = scale;
    }

    public void setDrawState(int drawState) {
        this.drawState = drawState;
    }

    /**
     * Only stores and repaints; the boxes are drawn once drawState is 4.
     */
    public void setSearchBoxes(RectF[] searchBoxes) {
        this.searchBoxes = searchBoxes;
        postInvalidate();

    }

    /**
     * Synchronized on the view and joins the previous loader, so the caller blocks until that load
     * ends. The thread reads the pendingPage field, which is set only after that join.
     */
    public synchronized void loadPageHighlights(final int pageType,
                                                final int pageNo) {
        if (updateThread != null) {
            try {
                updateThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            updateThread = null;
        }
        // The menu is kept while a selection exists and closed otherwise.
        if (selectionBoxes != null || selectionRect != null) {
        } else {
            dismissMenu();
        }
        PageInfo tempPage = new PageInfo();
        tempPage.pageNo = pageNo;
        tempPage.pageType = pageType;
        pendingPage = tempPage;

        updateThread = new Thread("updatePdfNoteThread") {
            @Override
            public void run() {
                super.run();
                synchronized (highlights) {
                    loadHighlightsForPage(pendingPage);
                }
            }
        };
        updateThread.start();
    }

    /**
     * Runs on the loader thread. If the page image has no size yet, it marks no page as loaded and
     * returns without loading anything. A later call with a real size does the load. The list is
     * cleared and refilled only when the page differs from currentPage. For the same page, only
     * the boxes are recomputed for the current image size.
     */
    private void loadHighlightsForPage(PageInfo page) {
        if (noteXmlParser == null || page == null) {
            return;
        }
        // Marks nothing as loaded until updateHighlightBoxes confirms the page.
        highlightPageType = -1;
        highlightPageNo = -1;

        int oldImgWidth = imageWidth;
        int oldImgHeight = imageHeight;
        if (oldImgWidth <= 0 || oldImgHeight <= 0) {
            currentPage = new PageInfo();
            return;
        }
        if (!page.equals(currentPage)) {//换了一页，需要刷新
            currentPage = page;
            int pageNo = page.pageNo;
            int pageType = page.pageType;
            if (highlights != null) {
                highlights.clear();
            }
            // The parser appends the stored entries for this page to the cleared list.
            noteXmlParser.collectHighLights(highlights, Integer.toString(pageNo), Integer.toString(pageType));
        }
        drawState = 0;
        if (highlights != null) {
            updateHighlightBoxes(oldImgWidth, oldImgHeight);
            postInvalidate();
        }
    }

    /**
     * Both parameters are the current image size. For each text highlight, the saved corners are
     * rescaled from the width at save time and turned into line boxes again. Point notes, with
     * non-positive ends, are skipped.
     */
    private void updateHighlightBoxes(int oldImgWidth, int oldImgHeight) {
        int size = highlights.size();
        if (size <= 0) {
            return;
        }
        if (oldImgWidth <= 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            HighLightInfo hl = highlights.get(i);
            int imgWidth = hl.imgWidth;
            int imgHeight = hl.imgHeight;
            float newUlx;
            float newUly;
            float newLrx;
            float newLry;
            if ((hl.endX > 0) && (hl.endY > 0)) {
                // Example: saved width 600, current 900, startX 100 gives 151 and endX 400 gives
                // 599, with the same 1 px inset as a live selection.
                float s = (float) oldImgWidth / imgWidth;
                newUlx = 1 + hl.startX * s;
                newUly = 1 + hl.startY * s;
                newLrx = -1 + hl.endX * s;
                newLry = -1 + hl.endY * s;
                // For bookType 100 the page number is used directly. Otherwise BitmapManager maps
                // type and number to the page within the file.
                if (bookType == 100) {
                    pageNumber = currentPage.pageNo;
                } else {
                    pageNumber = bitmapManager.getPageNumberInFile(
                            currentPage.pageType, currentPage.pageNo);
                }
                RectF[] highBoxes = bitmapManager.calcSelectionRectsAt(
                        pageNumber - 1, newUlx, newUly, newLrx, newLry,
                        oldImgWidth, oldImgHeight, pendingPage);
                // When no boxes come back, the highlight keeps its previous boxes.
                if (highBoxes != null) {
                    hl.boxes = highBoxes;
                }
            }
        }
        // If the displayed page changed during the load, the list is emptied rather than kept for
        // the wrong page.
        if (pageInfo == null || pageInfo.pageType != currentPage.pageType || pageInfo.pageNo != currentPage.pageNo) {
            highlights.clear();
            return;
        }
        highlightPageType = currentPage.pageType;
        highlightPageNo = currentPage.pageNo;
        if (mode == MODE_READTEPLATE1) {
            drawState = 6;
        }
    }

    public int getNoteType() {
        return noteType;
    }

    public void clearHighlights() {
        if (highlights == null) {
            return;
        }
        synchronized (highlights) {
            highlights.clear();
        }
    }

    /**
     * Search boxes and menuType are always cleared; the rest only when something is currently
     * being drawn.
     */
    public void clearSelectionState() {
        searchBoxes = null;
        menuType = -1;
        if (drawState == 0) {
            return;
        }
        drawState = 0;
        selectionBoxes = null;
        selectedElement = null;
        selectedParentElement = null;
        dismissMenu();
        postInvalidate();
    }

    /**
     * Clears selection and search state under the list lock. drawState returns to 6 when
     * highlights exist to show, and to 0 otherwise.
     */
    public void resetSelection() {
        if (highlights == null) {
            return;
        }
        synchronized (highlights) {
            menuType = -1;
            int size = highlights.size();
            if (size > 0) {
                drawState = 6;
            } else {
                drawState = 0;
            }
            searchBoxes = null;
            selectionBoxes = null;
            selectedElement = null;
            selectedParentElement = null;
            dismissMenu();
            postInvalidate();
        }
    }

    /**
     * Does nothing for a point selection, where getSelectedText returns null, or when no clipboard
     * service is available.
     */
    private void copySelectedText() {
        String copied = getSelectedText();
        if (copied == null) {
            return;
        }
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clip == null) {
            return;
        }
        clip.setText(copied);
        Resources res = context.getResources();
        Toast.makeText(
                context,
                res.getString(ResourceUtil.getResourceId(context, "string",
                        "sel_text_copied")), Toast.LENGTH_SHORT).show();
    }

    private void searchSelectedText(String engine) {
        String copied = getSelectedText();
        if (copied == null) {
            return;
        }
        String url = buildLinkUrl(copied, engine);
        openUrl(url);
    }

    private void searchSelectedTextWith(int engine) {
        String copied = getSelectedText();
        if (copied == null) {
            return;
        }
        String url = buildSearchUrl(copied, engine);
        openUrl(url);
    }

    /**
     * Uses the first 8 characters, encoded with the charset under the engine's "linkEcode" key and
     * inserted into its "linkHref" format. If the encoding fails, an empty string is returned and
     * openUrl ignores it.
     */
    private String buildLinkUrl(String anchor, String engineName) {
        if (anchor == null || anchor.length() <= 0) {
            return null;
        }
        String encoder;
        String href = "";
        if (anchor.length() > 8) {
            anchor = anchor.substring(0, 8);
        }
        try {
            encoder = URLEncoder
                    .encode(
                            anchor,
                            webSearchHelper.getConfigValue(engineName,
                                    "linkEcode"));
            href = String.format(webSearchHelper.getConfigValue(engineName,
                    "linkHref"), encoder);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return href;
    }

    /**
     * Uses the first 8 characters. SEARCH_TYPE_CHOOSER inserts a UTF-8 encoding into a format
     * string, and the other two append a GB2312 encoding. An unknown type yields an empty string.
     */
    private String buildSearchUrl(String anchor, int searchType) {
        if (anchor == null || anchor.length() <= 0) {
            return null;
        }
        String encoderG2312 = "";
        String href = "";

        if (anchor.length() > 8) {
            anchor = anchor.substring(0, 8);
        }

        try {
            encoderG2312 = URLEncoder.encode(anchor, "GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        switch (searchType) {
            case SEARCH_TYPE_CHOOSER:
                String encoder = "";
                try {
                    encoder = URLEncoder.encode(anchor, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                href = "http://www.search.example/s?sw=%s&x=0_1";
                href = String.format(href, encoder);
                break;
            case SEARCH_TYPE_BAIDU:
                href = "http://www.baidu.com/s?wd=";
                href += encoderG2312;
                break;
            case SEARCH_TYPE_GOOGLE:
                href = "http://www.google.com.hk/search?q=";
                href += encoderG2312;
                break;
        }
        return href;
    }

    private static final int SEARCH_TYPE_GOOGLE = 2;
    private static final int SEARCH_TYPE_BAIDU = 1;
    private static final int SEARCH_TYPE_CHOOSER = 0;

    /**
     * Converts the corners to image coordinates, 1 px inward, and asks BitmapManager for the text
     * in that range. It returns null for a point-note tap.
     */
    public String getSelectedText() {
        if (touchState1 != TAP_STATE_INITIAL) {
            return null;
        }
        float x0 = selStartX - offsetX + 1;
        float y0 = selStartY - offsetY + 1;
        float x1 = selEndX - offsetX - 1;
        float y1 = selEndY - offsetY - 1;
        return bitmapManager.getSelectedText(pageNumber - 1, x0, y0, x1, y1,
                imageWidth, imageHeight, pageInfo);
    }

    public void openUrl(String url) {
        if (url == null || url.length() <= 0) {
            return;
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void searchText(String term) {
        prepareScale();
        searchBoxes = bitmapManager.searchPageRects(pageNumber - 1, term, pageInfo);
        if (searchBoxes != null) {
            drawState = 4;
            postInvalidate();
        }
    }

    /**
     * The scale is image width over page width. A 900 px image of a 600-unit page gives 1.5.
     */
    private void prepareScale() {
        pageNumber = pageInfo.pageNo;
        int imgW = imageWidth;
        int imgH = imageHeight;
        PointF pageSize = bitmapManager.getPageSizeOf(pageNumber - 1, pageInfo);
        float pageScale = imgW / pageSize.x;
        sourceScale = pageScale;
    }

    public int getImgWidth() {
        return imageWidth;
    }

    public int getImgHeight() {
        return imageHeight;
    }

    public String getNoteText() {
        return noteText;
    }

    /**
     * Image coordinates of the selection start. For a point note, the tap position is returned
     * instead.
     */
    public PointF getStartPos() {
        float realStartX = selStartX - offsetX;
        float realStartY = selStartY - offsetY;
        if (touchState1 == TAP_STATE_POSITION_CHANGED) {
            realStartX = popupX - offsetX;
            realStartY = popupY - offsetY;
        }
        return new PointF(realStartX, realStartY);
    }

    /**
     * -1, -1 marks a point note; selectPointNoteAt later recognises it by its negative ends.
     */
    public PointF getEndPos() {
        float realEndX = selEndX - offsetX;
        float realEndY = selEndY - offsetY;
        if (touchState1 == TAP_STATE_POSITION_CHANGED) {
            realEndX = -1;
            realEndY = -1;
        }
        return new PointF(realEndX, realEndY);
    }

    public int getColor() {
        return noteColor;
    }

    public void setColor(int color) {
        noteColor = color;
    }

    public void setNoteXmlParser(PdfNoteXmlParser xmlParser) {
        noteXmlParser = xmlParser;
    }

    /**
     * editingNote makes the next saveNoteText update this note rather than create a new one. Other
     * users' notes open with the text disabled.
     */
    private void showTagEditor() {
        editingNote = true;
        tagEditor.setText(selectedNoteText);
        tagEditor.setVisibility(View.VISIBLE);
        if (myNote) {
            tagEditor.tagText.setEnabled(true);
        } else {
            tagEditor.tagText.setEnabled(false);
        }
    }

    public boolean isMenuShowing() {
        return menuPopup != null && menuPopup.isShowing();
    }

    /**
     * Builds a fresh popup on every call. Type 1 is an existing highlight, anchored above its
     * topmost box. Type 2 is a point note, anchored at the tap. Any other type is a text
     * selection, anchored at the long-press point or the start handle and clamped to the screen's
     * top-left.
     */
    public void showMenu(int menuType) {
        this.menuType = menuType;
        if (menuPopup != null) {
            menuPopup.dismiss();
            menuPopup = null;
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuCont = inflater.inflate(ResourceUtil.getResourceId(context,
                "layout", "book_note_menu_popup_pdf"), null);

        copyButton = (Button) menuCont.findViewById(ResourceUtil.getResourceId(
                context, "id", "btn_copy"));
        highlightButton = (Button) menuCont.findViewById(ResourceUtil
                .getResourceId(context, "id", "btn_highlight"));
        noteButton = (Button) menuCont.findViewById(ResourceUtil.getResourceId(
                context, "id", "btn_note_text"));
        searchButton = (Button) menuCont.findViewById(ResourceUtil
                .getResourceId(context, "id", "btn_search"));
        selectAllButton = (Button) menuCont.findViewById(ResourceUtil
                .getResourceId(context, "id", "btn_select_all"));
        viewNoteButton = (Button) menuCont.findViewById(ResourceUtil
                .getResourceId(context, "id", "btn_view_note_text"));
        colorButton = (Button) menuCont.findViewById(ResourceUtil
                .getResourceId(context, "id", "btn_color"));
        deleteButton = (Button) menuCont.findViewById(ResourceUtil
                .getResourceId(context, "id", "btn_delete"));
        menuPopup = new PopupWindow(menuCont, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        int popX;
        int popY;
        if (menuType == 1) {
            copyButton.setVisibility(View.GONE);
            highlightButton.setVisibility(View.GONE);
            noteButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            colorButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            viewNoteButton.setVisibility(View.VISIBLE);

            // Other users' highlights lose color and delete, and the view button gets a read-only
            // label.
            if (!myNote) {
                colorButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);

                String vnnt = context
                        .getString(ResourceUtil.getResourceId(context,
                                "string", "view_note_text_no_edit"));
                if (vnnt != null && vnnt.length() > 0) {
                    viewNoteButton.setText(vnnt);
                }
            }
            popX = (int) popupX;
            popY = (int) popupY - DensityUtil.dpToPx(context, 60);
        } else if (menuType == 2) {
            copyButton.setVisibility(View.GONE);
            highlightButton.setVisibility(View.GONE);
            noteButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
            colorButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.VISIBLE);
            viewNoteButton.setVisibility(View.GONE);
            popX = (int) popupX - DensityUtil.dpToPx(context, 40);
            popY = (int) popupY - DensityUtil.dpToPx(context, 70);
        } else {
            if (longPress) {
                popX = (int) downX - DensityUtil.dpToPx(context, 95);
                popY = (int) downY - DensityUtil.dpToPx(context, 60) - startHandleHeight;
            } else {
                popX = (int) startHandleRect.left - DensityUtil.dpToPx(context, 95);//向左偏移
                popY = (int) startHandleRect.top - DensityUtil.dpToPx(context, 60);//向上偏移
            }
            if (popX < 0) {
                popX = 0;
            }
            if (popY < 0) {
                popY = 0;
            }
            longPress = false;
        }
        menuPopup.showAtLocation(this, Gravity.NO_GRAVITY, popX, popY);
        DialogManager.getInstance().addDialog(menuPopup);
        // Listeners are attached after showing, to the button fields just replaced by this
        // inflation.
        copyButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                copySelectedText();
                resetSelection();
                dismissMenu();
                mode = MODE_READTEPLATE1;
            }
        });
        // Stores the current image size with the highlight so updateHighlightBoxes can rescale it
        // later. The boxes come from selectionBoxes, or else from the single selectionRect.
        highlightButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (noteXmlParser == null) {
                    return;
                }
                noteType = 1;
                drawState = 6;
                dismissMenu();
                int imgW = imageWidth;
                int imgH = imageHeight;
                highlightPageType = pageInfo.pageType;
                highlightPageNo = pageInfo.pageNo;
                HighLightInfo hinfo = new HighLightInfo();
                hinfo.pageType = pageInfo.pageType;
                hinfo.pageNo = pageInfo.pageNo;
                hinfo.imgWidth = imgW;
                hinfo.imgHeight = imgH;
                if (selectionBoxes != null) {
                    hinfo.boxes = selectionBoxes;
                } else if (selectionRect != null) {
                    hinfo.boxes = new RectF[]{new RectF(selectionRect.left, selectionRect.top,
                            selectionRect.right, selectionRect.bottom)};
                }
                // The entry is added to the list and to the XML under the list lock, so it does
                // not interleave with a load or draw.
                synchronized (highlights) {
                    highlights.size();
                    highlights.add(hinfo);
                    selectionBoxes = null;
                    searchBoxes = null;
                    postInvalidate();
                    noteXmlParser
                            .addHighLight(hinfo, Integer
                                            .toString(pageInfo.pageNo),
                                    Integer.toString(pageInfo.pageType),
                                    String.valueOf(imgW),
                                    String.valueOf(imgH));
                    mode = MODE_READTEPLATE1;
                    startRect = null;
                    endRect = null;
                }
            }
        });
        // Only opens the editor. The note is created when its text comes back through saveNoteText
        // with editingNote false.
        noteButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                noteType = 2;
                tagEditor.setVisibility(View.VISIBLE);
                tagEditor.tagText.setEnabled(true);
                dismissMenu();
            }
        });
        viewNoteButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showTagEditor();
                dismissMenu();
            }
        });
        colorButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showColorPicker();
            }
        });
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without configured engines, a fixed three-item dialog is shown, and its
                // positions map to the SEARCH_TYPE constants.
                if (webSearchHelper == null || webSearchHelper.getEngineCount() == 0) {
                    Resources res = context.getResources();
                    String items[] = {
                            res.getString(ResourceUtil.getResourceId(context, "string",
                                    "search_web_zhizhen")),
                            res.getString(ResourceUtil.getResourceId(context, "string",
                                    "search_web_baidu")),
                            res.getString(ResourceUtil.getResourceId(context, "string",
                                    "search_web_google"))
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(res.getString(ResourceUtil.getResourceId(context, "string",
                            "search_web_title")));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    searchSelectedTextWith(SEARCH_TYPE_CHOOSER);
                                    break;
                                case 1:
                                    searchSelectedTextWith(SEARCH_TYPE_BAIDU);
                                    break;
                                case 2:
                                    searchSelectedTextWith(SEARCH_TYPE_GOOGLE);
                                    break;
                            }
                        }
                    });
                    AlertDialog ad = builder.show();
                    DialogManager.getInstance().addDialog(ad);
                    return;
                }
                LinkedList<String> engineList = webSearchHelper
                        .getEngineNames();
                final String[] items = new String[engineList.size()];
                int index = 0;
                for (String key : engineList) {
                    items[index] = key;
                    index++;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(ResourceUtil
                        .getResourceId(context, "string", "search_web_title")));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String name = items[which].toString();
                        searchSelectedText(name);
                        dismissMenu();
                    }
                });
                AlertDialog ad = builder.show();
                DialogManager.getInstance().addDialog(ad);
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismissMenu();
                confirmDeleteNote();
            }
        });
        // Selects the whole page image. On success, menuPending defers the menu until
        // drawSelection has placed the handles. On failure, the view goes back to reading mode.
        selectAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                float imgWidth = imageWidth;
                float imgHeight = imageHeight;
                selStartX = offsetX + 0;
                selStartY = offsetY + 0;
                selEndX = offsetX + imgWidth;
                selEndY = offsetY + imgHeight;

                selectionBoxes = bitmapManager.calcSelectionRectsAt(pageNumber - 1, 0, 0, imgWidth, imgHeight, imageWidth, imageHeight, pageInfo);
                if (selectionBoxes != null) {
                    touchState1 = TAP_STATE_INITIAL;
                    drawState = 3;
                    menuPending = true;
                } else {
                    mode = MODE_READTEPLATE1;
                    dismissMenu();
                }
                invalidate();
            }
        });
    }

    /**
     * A highlight without note text is removed at once. One with text asks first. Declining drops
     * the selection so its shadow disappears.
     */
    public void confirmDeleteNote() {
        if (highlights == null) {
            return;
        }
        if (selectedElement == null) {
            return;
        }
        editingNote = false;
        if (selectedNoteText == null || selectedNoteText.length() <= 0) {
            removeNote();
            return;
        }
        AlertDialog dlg = new AlertDialog.Builder(getContext())
                .setTitle(ResourceUtil.getResourceId(context, "string", "warning"))
                .setMessage(ResourceUtil.getResourceId(context, "string", "delete_pdf_note_tip"))
                .setPositiveButton(ResourceUtil.getResourceId(context, "string", "yes"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeNote();
                            }
                        })
                .setNegativeButton(ResourceUtil.getResourceId(context, "string", "no"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedElement = null;
                                postInvalidate();
                            }
                        }).show();
        DialogManager.getInstance().addDialog(dlg);
    }

    /**
     * Removes the first entry whose XML node is the selected one, from both the XML and the list.
     */
    private void removeNote() {
        if (highlights == null || selectedElement == null) {
            return;
        }
        synchronized (highlights) {
            Iterator<HighLightInfo> it = highlights.iterator();
            while (it.hasNext()) {
                HighLightInfo hl = it.next();
                Element xmlSelf = hl.mXmlSelf;
                if (xmlSelf == selectedElement) {
                    noteXmlParser.removeHighLight(hl.mXmlParent, hl.mXmlSelf);
                    it.remove();
                    selectedElement = null;
                    postInvalidate();
                    break;
                }
            }
        }
    }

    /**
     * Removes the matching entry from the list only; the XML is not touched.
     */
    public void removeHighlight(HighLightInfo tnote){
        if (highlights == null) {
            return;
        }
        synchronized (highlights) {
            if (highlights == null) {
                return;
            }
            Iterator<HighLightInfo> it = highlights.iterator();
            while (it.hasNext()) {
                HighLightInfo hl = it.next();
                Element xmlSelf = hl.mXmlSelf;
                if(xmlSelf == tnote.mXmlSelf){
                    it.remove();
                    postInvalidate();
                    break;
                }
            }
        }
    }

    public void clearAllHighlights() {
        if (highlights == null) {
            return;
        }
        synchronized (highlights) {
            if (highlights == null) {
                return;
            }
            highlights.clear();
            postInvalidate();
        }
    }

    private void dismissMenu() {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
    }

    /**
     * Resets all five swatches, marks the pressed one, and sets noteColor. If a highlight is
     * selected, it is recolored in the list and in the XML. Button ids are resolved by name at
     * runtime, which is why an if chain is used instead of a switch.
     */
    class NoteColorListener implements OnClickListener {
        public void onClick(View v) {
            int id = v.getId();
            resetColorButtons();
            if (ResourceUtil.getResourceId(context, "id", "mNoteColorDlgToRed") == id) {
                redButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "stocke_red_bg_xml"));
                noteColor = 0x80ff0000;
            } else if (ResourceUtil.getResourceId(context, "id", "mNoteColorDlgToGrn") == id) {
                greenButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "stocke_grn_bg_xml"));
                noteColor = 0x8035ff43;
            } else if (ResourceUtil.getResourceId(context, "id", "mNoteColorDlgToBlu") == id) {
                blueButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "stocke_blue_bg_xml"));
                noteColor = 0x800000ff;
            } else if (ResourceUtil.getResourceId(context, "id", "mNoteColorDlgToBlk") == id) {
                blackButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "stocke_blk_bg_xml"));
                noteColor = 0x80000000;
            } else if (ResourceUtil.getResourceId(context, "id", "mNoteColorDlgToYel") == id) {
                yellowButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "stocke_yel_bg_xml"));
                noteColor = 0x80ffff00;
            }
            //标note变色
            if (highlights != null && selectedElement != null) {
                synchronized (highlights) {
                    for (HighLightInfo hl : highlights) {
                        if (hl.mXmlSelf == selectedElement) {
                            hl.color = noteColor;
                            noteXmlParser.setHighLightColor(
                                    selectedParentElement, selectedElement,
                                    noteColor);
                            postInvalidate();
                            break;
                        }
                    }
                }
            }
            if (colorPopup != null && colorPopup.isShowing()) {
                colorPopup.dismiss();
            }
        }
    }

    /**
     * Calling it while the popup is showing just closes it. Otherwise the picker is built fresh,
     * but it is shown only if a menu popup has been created.
     */
    private void showColorPicker() {
        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.dismiss();
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View cont = inflater.inflate(ResourceUtil.getResourceId(context,
                "layout", "note_color_dlg"), null);
        redButton = (ImageButton) cont
                .findViewById(ResourceUtil.getResourceId(context, "id",
                        "mNoteColorDlgToRed"));
        yellowButton = (ImageButton) cont
                .findViewById(ResourceUtil.getResourceId(context, "id",
                        "mNoteColorDlgToYel"));
        blueButton = (ImageButton) cont
                .findViewById(ResourceUtil.getResourceId(context, "id",
                        "mNoteColorDlgToBlu"));
        greenButton = (ImageButton) cont
                .findViewById(ResourceUtil.getResourceId(context, "id",
                        "mNoteColorDlgToGrn"));
        blackButton = (ImageButton) cont
                .findViewById(ResourceUtil.getResourceId(context, "id",
                        "mNoteColorDlgToBlk"));
        colorLayout = (LinearLayout) cont.findViewById(ResourceUtil
                .getResourceId(context, "id", "note_color_win_back"));

        if(readMode == 1){
            colorLayout.setBackgroundResource(ResourceUtil
                    .getResourceId(context, "drawable", "epub_lum_back_nightmode"));
        }else{
            colorLayout.setBackgroundResource(ResourceUtil
                    .getResourceId(context, "drawable", "epub_lum_back"));
        }
        NoteColorListener cl = new NoteColorListener();
        blackButton.setOnClickListener(cl);
        redButton.setOnClickListener(cl);
        blueButton.setOnClickListener(cl);
        greenButton.setOnClickListener(cl);
        yellowButton.setOnClickListener(cl);

        colorPopup = new PopupWindow(cont, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        ColorDrawable cd = new ColorDrawable(0x000a7b15);
        colorPopup.setBackgroundDrawable(cd);
        colorPopup.setFocusable(true);
        if(menuPopup == null)
            return;
        int x = (int) popupX;
        // Placed 60 raw pixels above the popup anchor.
        int y = (int) popupY - 60;
        colorPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        DialogManager.getInstance().addDialog(colorPopup);
    }

    private void resetColorButtons() {
        blackButton.setBackgroundColor(0xff000000);
        redButton.setBackgroundColor(0xffff0000);
        yellowButton.setBackgroundColor(0xffffff00);
        greenButton.setBackgroundColor(0xff00ff00);
        blueButton.setBackgroundColor(0xff0000ff);
    }

    public void setBitmapManager(BitmapManager bitmapManager) {
        this.bitmapManager = bitmapManager;
    }

    public void setTagEditor(TagEditorPdf editor) {
        this.tagEditor = editor;
    }

    /**
     * Back while a note is being written ends the writing as a release on the editor does (the
     * note is kept, an empty one refused); false when the editor is not open.
     */
    public boolean endTagEditing() {
        if (tagEditor == null || tagEditor.getVisibility() != View.VISIBLE) {
            return false;
        }
        tagEditor.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return true;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public void setMyNote(boolean mine) {
        this.myNote = mine;
    }

    /**
     * Creates pageInfo on first use. Selection, search, loading and saving all dereference
     * pageInfo, so this call, directly or through setPageBounds, has to come first.
     */
    public void setCurrentPage(int type, int number) {
        if (pageInfo == null) {
            pageInfo = new PageInfo();
        }
        pageInfo.pageType = type;
        pageInfo.pageNo = number;
        this.invalidate();
    }

    /**
     * Writes the text to the selected note in the XML and in the list, then drops the selection.
     */
    public void updateSelectedNote(String text) {
        if (highlights == null || selectedElement == null) {
            return;
        }
        synchronized (highlights) {
            editingNote = false;
            Iterator<HighLightInfo> it = highlights.iterator();
            while (it.hasNext()) {
                HighLightInfo hl = it.next();
                Element xmlSelf = hl.mXmlSelf;
                if (xmlSelf == selectedElement) {
                    noteXmlParser.setHighLightNote(hl.mXmlParent, hl.mXmlSelf,
                            text);
                    hl.noteText = text;
                    selectedElement = null;
                    postInvalidate();
                    break;
                }
            }
            touchState1 = TAP_STATE_INITIAL;
        }
    }

    /**
     * With editingNote set, it updates the selected note. Otherwise it creates a new note from the
     * current selection, and with neither boxes nor selectionRect it gets no boxes, so
     * drawHighlights treats it as a point note. Either way it ends in drawState 6 with the menu
     * closed. Null text is ignored.
     */
    public void saveNoteText(String text) {
        if (highlights == null) {
            return;
        }
        synchronized (highlights) {
            if (noteXmlParser == null || text == null) {
                return;
            }
            noteText = text;
            if (editingNote) {
                if (highlights != null && selectedElement != null) {
                    Iterator<HighLightInfo> it = highlights.iterator();
                    while (it.hasNext()) {
                        HighLightInfo hl = it.next();
                        Element xmlSelf = hl.mXmlSelf;
                        if (xmlSelf == selectedElement) {
                            hl.noteText = text;
                            noteXmlParser.setHighLightNote(selectedParentElement, selectedElement, text);
                            break;
                        }
                    }

                }
                selectedElement = null;
                selectedParentElement = null;
                editingNote = false;
            } else {
                int imgW = imageWidth;
                int imgH = imageHeight;
                highlightPageType = pageInfo.pageType;
                highlightPageNo = pageInfo.pageNo;
                HighLightInfo hinfo = new HighLightInfo();
                hinfo.noteType = 2;
                hinfo.noteText = text;
                hinfo.pageType = pageInfo.pageType;
                hinfo.pageNo = pageInfo.pageNo;
                hinfo.imgWidth = imgW;
                hinfo.imgHeight = imgH;
                if (selectionBoxes != null) {
                    hinfo.boxes = selectionBoxes;
                } else if (selectionRect != null) {
                    hinfo.boxes = new RectF[]{new RectF(selectionRect.left, selectionRect.top,
                            selectionRect.right, selectionRect.bottom)};
                }
                highlights.size();
                highlights.add(hinfo);
                selectionBoxes = null;
                searchBoxes = null;
                noteXmlParser.addHighLight(hinfo, Integer
                                .toString(pageInfo.pageNo),
                        Integer.toString(pageInfo.pageType),
                        String.valueOf(imgW), String.valueOf(imgH));
                mode = MODE_READTEPLATE1;
                startRect = null;
                endRect = null;
            }
            drawState = 6;
            postInvalidate();
            dismissMenu();
            touchState1 = TAP_STATE_INITIAL;
        }
    }

    /**
     * Any tap clears line and search boxes. If a highlight was selected, the tap only deselects
     * it; otherwise it tries to select one at the tap in image coordinates.
     */
    public boolean handleTouchTap(MotionEvent me) {
        float x = me.getX();
        float y = me.getY();
        selectionBoxes = null;
        searchBoxes = null;

        if (selectedElement != null) {
            resetSelection();
            return true;
        }
        if (onTouchTap(x - offsetX, y - offsetY)) {
            return true;
        }
        return false;
    }

    void showInput() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputEditText, 0);
        }
    }

    void hideInput() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
    }


    /**
     * Crops the screen snapshot and overlays the parts of the selection that fall inside the crop,
     * then rounds the corners. Any failure, such as a crop outside the bitmap near a screen edge,
     * returns null, and no magnifier is shown.
     */
    private Bitmap createMagnifierBitmap(int left, int top, int width, int height) {
        if (screenBitmap == null) {
            return null;
        }
        try {
            int top1 = top - screenOffsetY;
            Bitmap resizedBitmap = Bitmap.createBitmap(screenBitmap, left, top1, width, height);
            Canvas myCanvas = new Canvas(resizedBitmap);
            Paint p1 = new Paint();
            p1.setColor(0x8000ccff);

            if (selectionRect != null) {
                // The word is marked only when it fits horizontally inside the crop.
                if (textSelectMode && left <= (selectionRect.left + offsetX) && (left + width) >= (selectionRect.right + offsetX)) {
                    RectF rect = mapSelectionRect(selectionRect, left, top1, width, height);
                    myCanvas.drawRect(rect, p1);
                }
            }
            if (showMagnifier && draggingEnd) {
                if (endRect != null) {
                    if (left < (endRect.right + offsetX) && (left + width) > (endRect.left + offsetX)) {
                        RectF rect = mapEndRect(endRect, left, top1, width, height);
                        myCanvas.drawRect(rect, p1);
                    }
                }
            }
            if (showMagnifier && draggingStart) {
                if (startRect != null) {
                    if (left < (startRect.right + offsetX) && (left + width) > (startRect.left + offsetX)) {
                        RectF rect = mapStartRect(startRect, left, top1, width, height);
                        myCanvas.drawRect(rect, p1);
                    }
                }
            }
            return roundCorners(resizedBitmap, 12f);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Clips the rectangle vertically to the crop. Example: crop top 200, height 45, word from 190
     * to 215 after offset gives top 0 and bottom 15.
     */
    private RectF mapSelectionRect(RectF toMap, int left, int top1, int width, int height) {
        float mleft1 = toMap.left + offsetX - left;
        float mright1 = toMap.right + offsetX - left;
        float mtop1 = 0;
        float mbottom1 = 0;
        if ((toMap.top + offsetY) < top1 || (toMap.bottom + offsetY) > (top1 + height)) {
            if ((toMap.top + offsetY) < top1) {
                mbottom1 = toMap.bottom + offsetY - top1;
            } else if ((toMap.bottom + offsetY) > (top1 + height)) {
                mtop1 = toMap.top + offsetY - top1;
                mbottom1 = height;
            }
        } else {
            mtop1 = toMap.top + offsetY - top1;
            mbottom1 = toMap.bottom + offsetY - top1;
        }
        return new RectF(mleft1, mtop1, mright1, mbottom1);
    }

    /**
     * Boxes wider than 50 px keep a left edge of 0, so the crop shows their right end. A box that
     * covers the crop both above and below yields a zero-height rectangle.
     */
    private RectF mapEndRect(RectF toMap, int left, int top1, int width, int height) {
        float mleft1 = 0;
        float mright1 = 0;
        float mtop1 = 0;
        float mbottom1 = 0;
        if (toMap.width() <= 50) {
            if ((toMap.left + offsetX) > left) {
                mleft1 = toMap.left + offsetX - left;
            }
        }
        if ((toMap.top + offsetY) > top1 && (toMap.bottom + offsetY) < (top1 + height)) {//全部上下都在中间
            mtop1 = toMap.top + offsetY - top1;
            mright1 = toMap.right + offsetX - left;
            mbottom1 = toMap.bottom + offsetY - top1;
        } else if ((toMap.top + offsetY) > top1 && (toMap.bottom + offsetY) >= (top1 + height)) {//底部截断
            mtop1 = toMap.top + offsetY - top1;
            mright1 = toMap.right + offsetX - left;
            mbottom1 = height;
        } else if ((toMap.top + offsetY) <= top1 && (toMap.bottom + offsetY) < (top1 + height)) {//顶部截断
            mright1 = toMap.right + offsetX - left;
            mbottom1 = toMap.bottom + offsetY - top1;
        }
        return new RectF(mleft1, mtop1, mright1, mbottom1);
    }

    /**
     * Mirror of mapEndRect: boxes wider than 50 px extend to the crop's right edge, so the crop
     * shows their left end.
     */
    private RectF mapStartRect(RectF toMap, int left, int top1, int width, int height) {
        float mleft1 = 0;
        float mright1 = toMap.width() <= 50 ? toMap.right + offsetX - left : width;
        float mtop1 = 0;
        float mbottom1 = 0;
        if ((toMap.top + offsetY) > top1 && (toMap.bottom + offsetY) < (top1 + height)) {//全部上下都在中间
            mleft1 = toMap.left + offsetX - left;
            mtop1 = toMap.top + offsetY - top1;
            mbottom1 = toMap.bottom + offsetY - top1;
        } else if ((toMap.top + offsetY) > top1 && (toMap.bottom + offsetY) >= (top1 + height)) {//底部截断
            mleft1 = toMap.left + offsetX - left;
            mtop1 = toMap.top + offsetY - top1;
            mbottom1 = height;
        } else if ((toMap.top + offsetY) <= top1 && (toMap.bottom + offsetY) < (top1 + height)) {//顶部截断
            mleft1 = toMap.left + offsetX - left;
            mbottom1 = toMap.bottom + offsetY - top1;
            mtop1 = 0;
        }
        return new RectF(mleft1, mtop1, mright1, mbottom1);
    }


    /**
     * Paints a rounded mask, then draws the source with SRC_IN so only pixels inside the mask
     * remain. The input bitmap is recycled, so callers must use only the returned bitmap.
     */
    public static Bitmap roundCorners(Bitmap bmp, float radius) {
        if (bmp == null) {
            return null;
        }
        final int color = 0xff424242;
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(),
                bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bmp, rect, rect, paint);
        bmp.recycle();
        return output;
    }

    //将bmp回收!
    public void releaseScreenBitmap() {
        if (screenBitmap != null && !screenBitmap.isRecycled()) {
            screenBitmap.recycle();
            screenBitmap = null;
        }
    }

    /**
     * Enters word-level selection. It takes a fresh snapshot, from the screen provider when its
     * state is 1 or else by capturing the root view, then loads word geometry and selects the word
     * under the finger. If no snapshot is obtained, it returns with the old one already released.
     */
    public void getbmp() {
        if (screenBitmap != null && !screenBitmap.isRecycled()) {
            screenBitmap.recycle();
            screenBitmap = null;
        }
        if (screenProvider != null && screenProvider.getScreenState() == 1) {
            screenBitmap = screenProvider.getScreenBitmap();
            if (screenBitmap == null) {
                screenBitmap = captureViewBitmap(getRootView());
            }
        } else {
            screenBitmap = captureViewBitmap(getRootView());
        }
        if (screenBitmap == null) {
            return;
        }
        wordMode = true;
        pageWords = bitmapManager.getPageWordInfo(pageInfo.pageNo - 1,
                imageWidth, imageHeight, pageInfo);
        updateSelectionAt(touchX, touchY);
        textSelectMode = true;
    }

    /**
     * Returns null when the view produced no drawing cache. The cache is switched off again after
     * a bitmap is obtained.
     */
    public static Bitmap captureViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();
        if (drawingCache != null) {
            Bitmap bitmap = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
            return bitmap;
        } else {
            return null;
        }
    }


    /**
     * Uses the top of the visible window frame, never less than 0.
     */
    public static int getStatusBarHeight(View view) {
        Rect rect = new Rect();
        view.getRootView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        if (statusBarHeight < 0) {
            statusBarHeight = 0;
        }
        return statusBarHeight;
    }

    public void setReadMode(int mode) {//0, 普通模式;1:夜间模式
        readMode = mode;
    }

    public void onPointerMove(float x, float y) {
    }
}
