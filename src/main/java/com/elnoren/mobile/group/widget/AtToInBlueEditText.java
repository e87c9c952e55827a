/*
 * An EditText that colours @mentions in place as the user types. A TextWatcher, kept last among
 * the field's watchers, records where each edit starts. After each tracked change it runs
 * applyHighlight, which gets start-to-end mention ranges from PatternUtils.findMentions and moves
 * colour spans onto the live Editable instead of resetting the text. A separate list of AtToInfo
 * records can be read, cleared or serialised to JSON or a joined name string. Further helpers
 * colour every occurrence of a known display name, or delete a whole mention around the cursor,
 * using the ranges stored in those records.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;

import com.elnoren.mobile.group.AtToInfo;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.PatternUtils;

import java.util.ArrayList;
import java.util.List;

public class AtToInBlueEditText extends AppCompatEditText {

    private RemindCallback callback;
    private boolean atFound;
    private int selectionPos;
    private ArrayList<AtToInfo> atInfos;
    private int cursorPos;
    private boolean skipDelete;

    /**
     * canEdit always ends up as the opposite of the given state.
     */
    public void setIsEditState(boolean isEditState) {
        this.isEditState = isEditState;
        canEdit = !isEditState;
    }

    private boolean isEditState;
    private final String AT_SYMBOL = "@";
    private boolean canEdit = true;
    private boolean pendingAtDelete;
    private int deleteOffset = 0;
    private boolean trackSelection = true;
    private boolean hasSpans;
    private boolean hadSpans = false;

    public AtToInBlueEditText(Context context) {
        this(context, null);
    }

    /**
     * init runs after the field initialisers, so textWatcher already exists when it is registered.
     */
    public AtToInBlueEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AtToInBlueEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        atInfos = new ArrayList<AtToInfo>();
        addTextChangedListener(textWatcher);
    }

    private SparseIntArray findAtRanges(CharSequence content) {
        return PatternUtils.findMentions(content);
    }

    /**
     * True when mentions were just added or removed, or are present now; with no mentions before
     * or after, the live text is left alone.
     */
    private boolean spansChanged() {
        return hadSpans != hasSpans || hasSpans;
    }

    private boolean settingText;

    /**
     * While settingText is false this returns trackSelection itself.
     */
    private boolean shouldSkipChange() {
        return settingText == !trackSelection;
    }

    private void applyHighlight(CharSequence s) {
        SparseIntArray atRanges = findAtRanges(s);
        // Spans are built on a plain copy first, so the live text is touched only if spansChanged
        // says so.
        SpannableString ss = new SpannableString(s.toString());

        int currentColor = getCurrentTextColor();
        // The current text colour is laid over the whole text first, and the mention colour over
        // each range after it.
        ss.setSpan(new ForegroundColorSpan(currentColor), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //监测需要高亮的部分
        if (atRanges != null && atRanges.size() > 0) {
            hasSpans = true;
            for (int i = 0; i < atRanges.size(); i++) {
                int startPos = atRanges.keyAt(i);
                // Ranges map a start index to its end index, so two mentions can never share a
                // start.
                int endPos = atRanges.get(startPos);
                // TODO: 这里按需改变颜色
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), startPos, endPos,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            hasSpans = false;
        }
        if (spansChanged()) {
            // The colours are put on the text in place: setting the text again would drop the
            // word the keyboard is still composing (pinyin typed after an @ came out as letters).
            Editable text = getText();
            for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
                text.removeSpan(span);
            }
            // Zero-length spans are skipped; the base span over an empty text is one such span.
            for (ForegroundColorSpan span : ss.getSpans(0, ss.length(), ForegroundColorSpan.class)) {
                if (ss.getSpanStart(span) < ss.getSpanEnd(span)) {
                    text.setSpan(span, ss.getSpanStart(span), ss.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // Records this pass's state so the next spansChanged call can see whether mentions
        // appeared or vanished.
        settingText = false;
        hadSpans = hasSpans;
    }

    /**
     * setSelection throws when selectionPos lies beyond the text; the cursor then goes to the end.
     */
    private void setCursorPosition(String s) {
        try {
            setSelection(selectionPos);
        } catch (Exception e) {
            setSelection(s.length());
            e.printStackTrace();
        }
    }

    private void highlightAtNames(Editable s) {
        if (atInfos == null || atInfos.isEmpty()) {
            return;
        }
        SpannableString ss = new SpannableString(s);
        for (AtToInfo info : atInfos) {
            SparseIntArray validAtRanges = new SparseIntArray();
            int searchedIndex = 0;
            while (searchedIndex < s.length()) {
                // Every occurrence of the display name is coloured and recorded. The next search
                // starts just past the match, so matches never overlap: "@Li @Li" yields 0..3,
                // then 4..7.
                int startPos = s.toString().indexOf(info.getDisplayName(), searchedIndex);
                //not found
                if (startPos < 0) {
                    break;
                }
                atFound = true;
                searchedIndex = startPos + info.getDisplayName().length() - 1 + 1;
                int endPos = startPos + info.getDisplayName().length();
                validAtRanges.put(startPos, endPos);
                // TODO: 这里按需改变颜色
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), startPos, endPos,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The info's ranges are replaced with this scan, so later delete helpers see the
            // current offsets.
            info.setStartAndEndPosition(validAtRanges);
        }
        if (atFound) {
            // Setting the text fires the watcher again.
            setText(ss);
            deleteOffset = 0;
        }

        try {
            setSelection(selectionPos);
        } catch (Exception e) {
            e.printStackTrace();
            setSelection(s.length());
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // An empty text set again changes nothing, so tracking is left as it is.
            if (count == 0 && after == 0) {
                // Nothing changes (an empty text set again, as the restore after a turn does): the
                // tracking is kept, else the next typed characters would all go in at the start.
                return;
            }
            if ((after > 0 || count > 0) && shouldSkipChange()) {
                trackSelection = true;
                // Records where the edit starts; onTextChanged then moves it past the inserted
                // characters. Typing one character at index 3 leaves selectionPos at 4.
                selectionPos = start;
            } else {
                trackSelection = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (trackSelection) {
                selectionPos = selectionPos + count;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("MyEditText", "afterTextChanged >>> " + s.toString());
            if (trackSelection) {
                applyHighlight(s);
            } else {
                setCursorPosition(s.toString());
            }
        }
    };

    private void handleAfterDelete(Editable s) {
        // A pending delete is handled only when no skip was requested and there is an offset and a
        // mention to check; otherwise the offset is reset.
        if (!skipDelete && deleteOffset > 0 && atInfos != null && !atInfos.isEmpty()) {
            deleteAtNameAtCursor(s);
        } else {
            deleteOffset = 0;
        }
        if (skipDelete) {
            skipDelete = false;
        }
    }

    /**
     * 删除@XX时，删除全部
     */
    private void deleteAtNameAtCursor(Editable s) {
        selectionPos = getSelectionStart();
        // pos is where the deleted characters began. With a mention spanning 2..6, cursor 5 and
        // offset 1, pos 4 lies inside it, so one character is deleted at index 4.
        int pos = getSelectionStart() - deleteOffset;
        for (AtToInfo info : atInfos) {
            SparseIntArray ranges = info.getStartAndEndPosition();
            for (int i = 0; i < ranges.size(); i++) {
                if (pos > ranges.keyAt(i) && pos < ranges.valueAt(i)) {
                    selectionPos = pos ;
                    int offset = deleteOffset;
                    // -1 marks the delete as handled; the break only leaves the current info's
                    // ranges.
                    deleteOffset = -1;
                    try {
                        s.delete(pos, pos + offset);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * 删除@XX后面的内容，触发了删除@XX全部
     */
    private void deleteNextAtName(Editable s) {
        selectionPos = cursorPos;
        if (atInfos == null || atInfos.isEmpty()) {
            return;
        }
        // Checks the character just after the cursor: a mention 4..8 with the cursor at 6 tests 7,
        // which lies in (4, 8].
        cursorPos = cursorPos + 1;
        int i = 0;
        while (i < atInfos.size()) {
            SparseIntArray ranges = atInfos.get(i)
                    .getStartAndEndPosition();
            int j = 0;
            while (j < ranges.size()) {
                int atStartPos = ranges.keyAt(j);
                int atEndPos = ranges.valueAt(j);
                //找到符合条件的当前@XX
                if (cursorPos > atStartPos && cursorPos <= atEndPos) {
                    pendingAtDelete = false;
                    // A mention that occurs once drops its whole record; otherwise only this
                    // occurrence's range is dropped.
                    if (ranges.size() == 1) {
                        atInfos.remove(i);
                    } else {
                        ranges.removeAt(j);
                    }
                    try {
                        Log.d("MyEditText", " delete ^^^^^  start=" + atStartPos + " end=" + atEndPos);
                        selectionPos = atStartPos;
                        // Deletes from the start up to end-1, so the mention's final character
                        // stays in the text.
                        s.delete(atStartPos, atEndPos - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                j++;
            }
            i++;
        }
    }

    private void deleteAtNameBeforeCursor(Editable s) {
        if (!pendingAtDelete || atInfos == null || atInfos.isEmpty()) {
            pendingAtDelete = false;
            return;
        }
        int nameTotalLength = 0;
        // Treats the display names as if they sat end to end from index 0. For names of lengths 3
        // and 5, the running ends are 3 and 8; a cursor at 4 tests 5, skips the first name and
        // deletes 3..7 of the second.
        for (int i = 0; i < atInfos.size(); i++) {
            int nameLength = atInfos.get(i).getDisplayName().length();
            nameTotalLength = nameTotalLength + nameLength;

            if ((cursorPos + 1) > nameTotalLength) continue;

            pendingAtDelete = false;
            int index = nameTotalLength - nameLength;
            atInfos.remove(i);
            try {
                int end = index + nameLength - 1;
                Log.d("MyEditText", " delete ^^^^^  start=" + index + " end" + end);
                s.delete(index, index + nameLength - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        pendingAtDelete = false;
    }

    /**
     * Returns an empty string when there are no records, else the records as Gson JSON.
     */
    public String getAtToNameJsonString() {
        if (atInfos == null || atInfos.isEmpty()) {
            return "";
        }
        return GsonHelper.getInstance().toJson(atInfos);
    }

    /**
     * Names are joined with no separator.
     */
    public String getAtToNamesStr() {
        StringBuilder atToStr = new StringBuilder();
        for (AtToInfo info : atInfos) {
            atToStr.append(info.getDisplayName());
        }
        return atToStr.toString();
    }

    public String getReplyContent() {
        return getText().toString();
    }

    public void removeRemindAt(int position) {
        atInfos.remove(position);
    }

    public void clearRemind() {
        atInfos.clear();
    }

    /**
     * Returns the live list, so callers change the field's own records.
     */
    public List<AtToInfo> getRemindList() {
        return atInfos;
    }

    public void setCallbackListener(RemindCallback callback) {
        this.callback = callback;
    }


    public interface RemindCallback {
        void onRemindCleared();
    }

    /**
     * Keeps textWatcher registered last. Any other watcher is inserted before it, so it sees each
     * change after them; re-adding textWatcher itself only appends it.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (watcher != textWatcher) {
            super.removeTextChangedListener(textWatcher);
            super.addTextChangedListener(watcher);
        }
        super.addTextChangedListener(textWatcher);
    }
}
