/*
 * Draws a vertical strip of the letters A to Z plus '#' and turns a press or drag on it into a
 * jump in the attached ListView. A touch maps its height to one letter, shows that letter in the
 * index view and selects the first list section whose title starts with it. Lifting or cancelling
 * the touch hides the index view. The list and the index view are both optional, and the steps
 * that need them are skipped while they are unset.
 */
package com.elnoren.email.view.recipients;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 联系人列表右侧的字母索引条：按住字母时列表跳到该分组，并在提示框里显示字母
 */
public class Sidebar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private TextView indexView;

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // Sets the text to 12 sp in pixels, so the letters follow the user's font scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setIndexView(TextView indexView) {
        this.indexView = indexView;
    }

    /**
     * 显示或隐藏索引提示
     *
     * @param show 是否显示
     * @param text 当前分组的拼音，取首字母显示
     */
    public void showIndex(boolean show, String text) {
        if (indexView == null) {
            return;
        }
        if (show && !TextUtils.isEmpty(text)) {
            // Shows only the first character, upper-cased; any non-letter shows '#'.
            String letter = text.substring(0, 1).toUpperCase();
            indexView.setText(Character.isLetter(letter.charAt(0)) ? letter : "#");
            indexView.setVisibility(VISIBLE);
        } else {
            indexView.setVisibility(GONE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Splits the height into 27 equal slots, with each baseline a quarter slot above the
        // slot's bottom. At height 540, 'A' is drawn at y = 15.
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch height picks a slot, clamped so drags past either end stay on 'A' or '#'. At
        // height 540, y = 270 gives 13.5, which truncates to 13, the slot for 'N'.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                showIndex(true, LETTERS[index]);
                scrollToLetter(index);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                showIndex(false, "");
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollToLetter(int index) {
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        // When the list has header or footer views, the section data lives in the wrapped adapter.
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] sections = indexer.getSections();
        if (sections == null) {
            return;
        }
        for (int i = 0; i < sections.length; i++) {
            // Compares only the first character, ignoring case; with no match the list does not
            // move.
            if (String.valueOf(sections[i]).regionMatches(true, 0, LETTERS[index], 0, 1)) {
                // Adapter positions exclude header views while setSelection counts them, so the
                // header count is added.
                listView.setSelection(indexer.getPositionForSection(i) + listView.getHeaderViewsCount());
                return;
            }
        }
    }
}
