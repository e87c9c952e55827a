/*
 * Shows the popups a reader uses on selected or annotated text: a magnifier that follows the
 * finger, an action menu whose buttons depend on a menu type, a colour picker, a note-text dialog
 * and a web-search chooser. Callers set the touch point and screen bounds first, because showMenu,
 * showMagnifier and showColorPicker place their windows from those two points. Each button or
 * dialog reports back through the one NoteActionListener, either as an onAction code tuple or as
 * the edited note text. Each popup or dialog is registered with DialogManager when shown.
 * cropAround and roundCorners prepare the bitmap the magnifier displays.
 */
package com.elnoren.reader.note;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NotePopMenu {
    /**
     * Type of the menu last shown. It starts at -1, so the first showMenu call with any other type
     * counts as a change. Type 1 and type 2 set fixed button sets, and any other value keeps the
     * layout's own visibility.
     */
    public int menuType;
    private PopupWindow menuPopup;
    private Button copyButton;
    private Button highlightButton;
    private Button noteButton;
    private Button searchButton;
    private Button selectAllButton;
    private Button viewNoteButton;
    private Button colorButton;
    private Button deleteButton;

    private ImageButton yellowButton;
    private ImageButton redButton;
    private ImageButton greenButton;
    private ImageButton blueButton;
    private ImageButton pinkButton;
    /**
     * Gap in pixels between the touch row and the magnifier. showMagnifier adds it to the caller's
     * verticalOffset on both the above and the below branch.
     */
    private int magnifierOffset;
    /**
     * Built on the first showMagnifier call and reused afterwards, together with magnifierImage.
     */
    private PopupWindow magnifierPopup;
    private ImageView magnifierImage;
    private NoteActionListener listener;
    /**
     * Set from showMenu's index and from setColor, and returned by getColor. A colour pick sends
     * it in the pageIndex slot of onAction.
     */
    private int noteIndex;
    /**
     * Text preloaded into the note dialog each time it opens. A null value shows as an empty
     * field.
     */
    private String noteText;
    /**
     * When false, the type-1 menu hides the colour and delete buttons and relabels the view-note
     * button.
     */
    private boolean editable;
    /**
     * Index of the engine picked in the search dialog, 0 to 2. buildSearchUrl reads it to choose
     * the URL prefix.
     */
    public int searchEngine;
    private PopupWindow colorPopup;
    /**
     * Last swatch index, 0 to 4. A click on an unrecognised view keeps the previous value, which
     * is 0 at start.
     */
    private int selectedColor;
    /**
     * Anchor for the action menu and the colour picker. It stays (0,0) until setTouchPoint is
     * called.
     */
    private Point touchPoint;
    /**
     * Only x is read, to clamp popup positions. With the default width of 0, the magnifier's left
     * ends up at -126.
     */
    private Point screenSize;
    /**
     * Kept by showMenu so that the colour button can anchor the picker to the same view.
     */
    private View anchorView;
    /**
     * True while the magnifier sits below the touch point with the flipped background. The upper
     * branch uses it to reset the background only once, on the switch back.
     */
    private boolean magnifierFlipped;
    private Context context;

    /**
     * Receives every user choice. onAction carries a type and an action code plus two ints whose
     * meaning depends on the action. onNoteChanged gets the dialog text on each dismissal.
     */
    public interface NoteActionListener {
        public void onAction(int type, int action, int pageIndex, int pos);

        public void onNoteChanged(int index, String text);
    }

    public NotePopMenu(Context context) {
        noteText = "";
        magnifierFlipped = false;
        this.context = context;
        editable = true;

        initDefaults();
    }

    private void initDefaults() {
        menuType = -1;
        magnifierOffset = 20;
        touchPoint = new Point(0, 0);
        screenSize = new Point(0, 0);
    }

    /**
     * Same as the five-argument form with no extra vertical offset.
     */
    public void showMagnifier(View anchorView, Bitmap srcBmp, int displayPos,
                              int viewTop) {
        showMagnifier(anchorView, srcBmp, displayPos, viewTop, 0);
    }

    /**
     * Rounds the corners of srcBmp, then places the magnifier around displayPos horizontally and
     * above viewTop, or below it when there is too little room. The first call shows the window;
     * later calls only move it.
     */
    public void showMagnifier(View anchorView, Bitmap srcBmp, int displayPos,
                              int viewTop, int verticalOffset) {
        int top;
        int left;

        // Inflated once. Later calls only swap the bitmap and move the window.
        if (magnifierPopup == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(
                    ResourceUtil.getResourceId(context, "layout", "note_magnifier_epub"), null);
            magnifierImage = (ImageView) view
                    .findViewById(ResourceUtil.getResourceId(anchorView.getContext(),
                            "id", "img_magnifier"));
            magnifierPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // roundCorners returns null for a null source or a failed allocation, and the image is
        // then cleared.
        Bitmap bitmap = roundCorners(srcBmp, 3f);
        magnifierImage.setImageBitmap(bitmap);

        // Keep the magnifier horizontally inside the screen
        left = displayPos - 63;
        // Example on a 720-pixel-wide screen: displayPos 700 gives 637, which is capped to 594.
        // displayPos 30 gives -33, which is raised to 0.
        left = Math.max(0, left);
        left = Math.min(left, screenSize.x - 126);
        // Not enough room above the touch point: show the magnifier below it
        if (viewTop - magnifierOffset - verticalOffset < 82) {
            // Example: viewTop 90, offset 20 and no extra offset give 70, which is below 82. So
            // top = 90+82+20 = 192 and the flipped background is set on each such call.
            top = viewTop + 82 + magnifierOffset + verticalOffset;
            magnifierFlipped = true;
            magnifierImage.setBackgroundResource(ResourceUtil.getResourceId(context,
                    "drawable", "note_copymagnifier_plus"));
        } else {
            // Example: viewTop 300 gives top = 300-82-20 = 198.
            top = viewTop - 82 - magnifierOffset - verticalOffset;
            if (magnifierFlipped) {
                magnifierFlipped = false;
                magnifierImage.setBackgroundResource(ResourceUtil.getResourceId(context,
                        "drawable", "note_copymagnifier"));
            }
        }
        // Only the first show registers the window with DialogManager. While it is visible, later
        // calls move it with update instead of showing it again.
        if (!magnifierPopup.isShowing()) {
            magnifierPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                    left, top);
            DialogManager.getInstance().add(magnifierPopup);
        } else {
            magnifierPopup.update(left, top,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public void hideMagnifier() {
        // Does nothing when the magnifier was never built or is already hidden.
        if ((magnifierPopup != null) && magnifierPopup.isShowing()) {
            magnifierPopup.dismiss();
        }
    }

    /**
     * Builds a new dialog on each call, preloaded with noteText. The edited text goes to the
     * listener with index 0 when the dialog closes.
     */
    private void showNoteTagDialog() {
        Dialog dialog = new Dialog(
                context,
                ResourceUtil.getResourceId(context, "style", "myNoteDialogEp"));
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(
                ResourceUtil.getResourceId(context, "layout", "note_tag_edt_epub"),
                null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Fixed window size in pixels, slightly translucent.
        lp.width = 445;
        lp.height = 356;
        lp.alpha = 0.9f;
        dialogWindow.setAttributes(lp);
        final TextView tagText = (TextView) view.findViewById(ResourceUtil
                .getResourceId(context, "id", "noteTagText"));
        tagText.setEnabled(true);

        if (noteText != null) {
            tagText.setText(noteText);
        } else {
            tagText.setText("");
        }
        // Runs on every dismissal, including a touch outside. Closing without editing therefore
        // still reports the current text, and the listener must already be set.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Editable editText = tagText.getEditableText();
                listener.onNoteChanged(0, editText.toString());
            }
        });
        dialog.show();
        DialogManager.getInstance().add(dialog);
    }

    public void setNoteText(String text) {
        noteText = text;
    }

    /**
     * Inflates the menu layout again on every call and points the button fields at this new view.
     * The popup window is rebuilt only when the type changes, and it is shown at a position
     * derived from touchPoint.
     */
    public void showMenu(View anchorView, int type, int index) {
        noteIndex = index;
        this.anchorView = anchorView;

        // A change of type drops the old popup, so a new one is built below from this call's view.
        if (menuType != type) {
            menuPopup = null;
        }
        menuType = type;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(ResourceUtil.getResourceId(context,
                "layout", "book_note_menu_popup_pdf"), null);

        copyButton = (Button) view.findViewById(ResourceUtil.getResourceId(context,
                "id", "btn_copy"));
        highlightButton = (Button) view.findViewById(ResourceUtil.getResourceId(context,
                "id", "btn_highlight"));
        noteButton = (Button) view.findViewById(ResourceUtil.getResourceId(context,
                "id", "btn_note_text"));
        searchButton = (Button) view.findViewById(ResourceUtil.getResourceId(context,
                "id", "btn_search"));
        selectAllButton = (Button) view.findViewById(ResourceUtil
                .getResourceId(context, "id", "btn_select_all"));
        viewNoteButton = (Button) view.findViewById(ResourceUtil.getResourceId(context,
                "id", "btn_view_note_text"));
        colorButton = (Button) view.findViewById(ResourceUtil.getResourceId(context,
                "id", "btn_color"));
        deleteButton = (Button) view.findViewById(ResourceUtil.getResourceId(context,
                "id", "btn_delete"));

        int offsetX = 0;
        int offsetY = 0;

        // Listeners are bound only when a popup is built, and they go to the buttons of the view
        // that popup holds.
        if (menuPopup == null) {
            menuPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            bindMenuListeners();
        }

        // Type 1 shows colour, delete and view-note, or only view-note when not editable. It is
        // anchored 30 px left of and 60 px above the touch point, without clamping.
        if (type == 1) {
            copyButton.setVisibility(View.GONE);
            highlightButton.setVisibility(View.GONE);
            noteButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            colorButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            viewNoteButton.setVisibility(View.VISIBLE);

            if (!editable) {
                colorButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                String text = context.getString(ResourceUtil.getResourceId(context,
                        "string", "view_note_text_no_edit"));
                // Keeps the layout's label when the string resource is empty.
                if (text != null && (text.length() > 0)) {
                    viewNoteButton.setText(text);
                }
            }
            offsetX = touchPoint.x - 30;
            offsetY = touchPoint.y - 60;
        } else if (type == 2) {

            copyButton.setVisibility(View.GONE);
            highlightButton.setVisibility(View.GONE);
            noteButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
            colorButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.VISIBLE);
            viewNoteButton.setVisibility(View.GONE);

            offsetX = touchPoint.x - 40;
            offsetY = touchPoint.y - 70;
        } else {
            // Other types are clamped to the screen. Example: touch (50,40) gives (0,0). Touch
            // (700,300) on a 720-pixel-wide screen gives x 605, which is capped to 470.
            offsetX = Math.max(0, touchPoint.x - 95);
            offsetY = Math.max(0, touchPoint.y - 60);
            offsetX = Math.min(offsetX, screenSize.x - 250);
        }
        menuPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                offsetX, offsetY);
        // Registered again on every show, not only when the popup is built.
        DialogManager.getInstance().add(menuPopup);
    }

    public void hideMenu() {
        if ((menuPopup != null) && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    /**
     * Stores the Point by reference, so later changes to that object move the popups that follow.
     */
    public void setTouchPoint(Point position) {
        touchPoint = position;
    }

    public void setScreenBounds(Point bounds) {
        screenSize = bounds;
    }

    public void setListener(NoteActionListener listener) {
        this.listener = listener;
    }

    /**
     * Missing int arguments go to the listener as 0.
     */
    private void notifyAction(int type, int action) {
        listener.onAction(type, action, 0, 0);
    }

    private void notifyAction(int type, int action, int value) {
        listener.onAction(type, action, value, 0);
    }

    /**
     * Sent as type 0, action 5, with the note index in the pageIndex slot and the colour in pos.
     */
    private void notifyColorPicked(int color, int point) {
        listener.onAction(0, 5, point, color);
    }

    /**
     * Action codes sent: copy 0, highlight 1, view-note 2 with type 1, search 3, select all 4,
     * colour 5 and delete 6. The note, search and colour buttons open a dialog or picker, which
     * reports later, or in the note button's case reports only text.
     */
    private void bindMenuListeners() {
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAction(0, 0);
            }
        });

        highlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAction(0, 1);
            }
        });

        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoteTagDialog();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAction(0, 4);
            }
        });

        viewNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports first, so the listener can call setNoteText before the dialog reads
                // noteText.
                notifyAction(1, 2);
                showNoteTagDialog();
            }
        });
        colorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showColorPicker(anchorView);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyAction(0, 6);
            }
        });
    }

    /**
     * Lists three engines. The tapped row index becomes searchEngine and is reported as action 3
     * with that index as the value. Opening the page is left to openSearch.
     */
    private void showSearchDialog() {
        Resources res = context.getResources();
        String items[] = new String[3];
        items[0] = res.getString(ResourceUtil.getResourceId(context, "string",
                "search_web_zhizhen"));
        items[1] = res.getString(ResourceUtil.getResourceId(context, "string",
                "search_web_baidu"));
        items[2] = res.getString(ResourceUtil.getResourceId(context, "string",
                "search_web_google"));

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(res.getString(ResourceUtil.getResourceId(context, "string",
                "search_web_title")));
        b.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The row index maps straight to the engine. Any index outside 0 to 2 would leave
                // 0.
                searchEngine = 0;
                switch (item) {
                    case 0:
                        searchEngine = 0;
                        break;
                    case 1:
                        searchEngine = 1;
                        break;
                    case 2:
                        searchEngine = 2;
                        break;
                    default:
                        break;
                }
                notifyAction(0, 3, searchEngine);
            }
        });

        AlertDialog alert = b.show();
        DialogManager.getInstance().add(alert);
    }

    /**
     * Keeps the first 8 chars and percent-encodes them as GB2312. Example: "abcdefghij" becomes
     * "abcdefgh". If the charset were unsupported, the truncated raw text would be returned.
     */
    private String encodeQuery(String content) {
        if (content.length() > 8) {
            content = content.substring(0, 8);
        }
        try {
            content = URLEncoder.encode(content, "GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Returns null for a null or empty query and "" when searchEngine is outside 0 to 2. Otherwise
     * it returns the engine prefix plus the encoded query, and engine 0 adds a channel suffix.
     */
    private String buildSearchUrl(String query) {
        String ret = "";
        if ((query != null) && (query.length() > 0)) {
            String content = encodeQuery(query);
            switch (searchEngine) {
                case 0:
                    ret += "http://test.search.example/kn/search.jhtml?ec=gb2312&sw=";
                    ret += content;
                    ret += "&channel=search";
                    break;
                case 1:
                    ret += "http://www.baidu.com/s?wd=";
                    ret += content;
                    break;
                case 2:
                    ret += "http://www.google.com.hk/search?q=";
                    ret += content;
                    break;
                default:
                    break;
            }
        } else {
            return null;
        }
        return ret;
    }

    /**
     * Starts an ACTION_VIEW intent only for a non-empty URL, so an empty query or an unknown
     * engine does nothing.
     */
    public void openSearch(String query) {
        String ret = buildSearchUrl(query);
        if ((ret != null) && !(ret.equals(""))) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(ret));
            context.startActivity(intent);
        }
    }

    /**
     * Paints a grey rounded rectangle with radius pixels, draws the source over it in SRC_IN mode,
     * then tints the result. The output has the source's size, but the source is scaled into a
     * fixed 118x64 area at the top left. A 113x61 crop from cropAround is therefore enlarged
     * slightly and clipped at the edges.
     */
    private static Bitmap roundCorners(Bitmap bitmap, float pixels) {
        if (bitmap == null)
            return null;
        Bitmap output = null;
        int width = 118;
        int height = 64;
        float roundPx = pixels;
        // An OutOfMemoryError here is logged and turned into a null result.
        try {
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            Log.e("NotePopMenu", "get round corner bitmap error: " + error.toString());
            return null;
        }

        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        final Rect rect2 = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts fully transparent, so the corners outside the rounded shape stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the rounded shape already has alpha, which cuts
        // the corners off the source.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect2, paint);
        // Lays a faint grey over the whole output in the default blend mode.
        canvas.drawColor(0x20424242);
        return output;
    }

    /**
     * Crops a 113x61 window whose start is 56 px left of and 30 px above the given centre.
     */
    public Bitmap cropAround(Bitmap bitmap, int centerWidth, int centerHeight) {
        return cropAround(bitmap, centerWidth, centerHeight, null);
    }

    /**
     * With an offset, the start is the centre minus half of (offset plus window size). Example:
     * centre (200,150) and offset (7,9) give x = 200-120/2 = 140 and y = 150-70/2 = 115.
     */
    public Bitmap cropAround(Bitmap bitmap, int centerWidth, int centerHeight,
                             Point offset) {
        if (bitmap == null) {
            return null;
        }

        Bitmap output = null;
        int offsetX = 0;
        int offsetY = 0;
        if (offset != null) {
            offsetX = centerWidth - (offset.x + 113) / 2;
            offsetY = centerHeight - (offset.y + 61) / 2;
        } else {
            offsetX = centerWidth - 56;
            offsetY = centerHeight - 30;
        }
        // Clamped so the window fits, e.g. x -36 becomes 0. A source narrower than 113 or shorter
        // than 61 px gives a negative start, and createBitmap rejects that with an exception. Only
        // an OutOfMemoryError becomes null here.
        offsetX = Math.max(0, offsetX);
        offsetX = Math.min(offsetX, bitmap.getWidth() - 113);
        offsetY = Math.max(0, offsetY);
        offsetY = Math.min(offsetY, bitmap.getHeight() - 61);
        try {
            output = Bitmap.createBitmap(bitmap, offsetX, offsetY, 113,
                    61);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            return null;
        }

        return output;
    }

    /**
     * Hides the action menu, then builds a new focusable picker on each call, 60 px above the
     * touch point. All five swatches share one listener.
     */
    private void showColorPicker(View anchor) {
        hideMenu();

        LayoutInflater flater = LayoutInflater.from(context);
        View view = flater.inflate(ResourceUtil.getResourceId(context,
                "layout", "note_color_epub_dlg"), null);

        yellowButton = (ImageButton) view.findViewById(ResourceUtil
                .getResourceId(context, "id", "mNoteColorDlgToYel"));
        redButton = (ImageButton) view.findViewById(ResourceUtil.getResourceId(
                context, "id", "mNoteColorDlgToRed"));
        blueButton = (ImageButton) view.findViewById(ResourceUtil.getResourceId(
                context, "id", "mNoteColorDlgToBlu"));
        greenButton = (ImageButton) view.findViewById(ResourceUtil.getResourceId(
                context, "id", "mNoteColorDlgToGrn"));
        pinkButton = (ImageButton) view.findViewById(ResourceUtil.getResourceId(
                context, "id", "mNoteColorDlgToPink"));

        LinearLayout noteColorWinBack = (LinearLayout) view
                .findViewById(ResourceUtil.getResourceId(context, "id",
                        "note_color_win_back"));
        noteColorWinBack.setBackgroundResource(ResourceUtil.getResourceId(context,
                "drawable", "epub_lum_back"));

        ColorClickListener listener = new ColorClickListener();
        yellowButton.setOnClickListener(listener);
        redButton.setOnClickListener(listener);
        blueButton.setOnClickListener(listener);
        greenButton.setOnClickListener(listener);
        pinkButton.setOnClickListener(listener);

        colorPopup = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(686869);
        colorPopup.setBackgroundDrawable(dw);
        colorPopup.setFocusable(true);
        int offsetX = touchPoint.x;
        int offsetY = touchPoint.y - 60;
        colorPopup.showAtLocation(anchor, Gravity.NO_GRAVITY,
                offsetX, offsetY);
        DialogManager.getInstance().add(colorPopup);
    }

    /**
     * Reads and writes noteIndex, the same value showMenu sets and a colour pick sends.
     */
    public int getColor() {
        return noteIndex;
    }

    public void setColor(int color) {
        noteIndex = color;
    }

    /**
     * Maps the clicked swatch to 0 yellow, 1 red, 2 green, 3 blue or 4 pink. It reports the result
     * with noteIndex, then closes the picker. The ids are looked up by name on each click.
     */
    class ColorClickListener implements View.OnClickListener {
        public ColorClickListener() {
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (ResourceUtil.getResourceId(context, "id",
                    "mNoteColorDlgToYel") == id) {
                selectedColor = 0;
            } else if (ResourceUtil.getResourceId(context, "id",
                    "mNoteColorDlgToRed") == id) {
                selectedColor = 1;
            } else if (ResourceUtil.getResourceId(context, "id",
                    "mNoteColorDlgToGrn") == id) {
                selectedColor = 2;
            } else if (ResourceUtil.getResourceId(context, "id",
                    "mNoteColorDlgToBlu") == id) {
                selectedColor = 3;
            } else if (ResourceUtil.getResourceId(context, "id",
                    "mNoteColorDlgToPink") == id) {
                selectedColor = 4;
            }
            notifyColorPicked(selectedColor, noteIndex);
            if ((colorPopup != null) && colorPopup.isShowing()) {
                colorPopup.dismiss();
            }
        }
    }
}
