/*
 * Holds the annotation tool buttons of a sliding panel built on Panel. After inflation,
 * ViewInjector fills the button fields, one shared click listener is attached to all eight
 * buttons, and the slide gets an elastic easing interpolator. setBtnsDefaultBg and setBgAndIcon
 * restyle the panel for read mode 0 or 1 (the night drawables), and leave it unchanged for other
 * values.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.annotation.ViewId;
import com.elnoren.core.util.ViewInjector;

public class NotePanel extends Panel {

    @ViewId(value = "mNoteHighLt")
    public ImageButton  mNoteHighLtBtn;

    @ViewId(value = "mNoteRect")
    public ImageButton  mNoteRectBtn;

    @ViewId(value = "mNoteLink")
    public ImageButton  mNoteLinkBtn;

    public ImageButton  mNoteUndoBtn;

    @ViewId(value = "mNoteLiberalLine")
    public ImageButton  mNoteLiberalBtn;

    @ViewId(value="mNoteLine")
    public ImageButton  mNoteLineBtn;

    @ViewId(value = "mNoteTag")
    public ImageButton  mNoteTagBtn;

    public ImageButton  mNoteCloseBtn;
    /**
     * All eight buttons share this one listener, so its handler has to tell the buttons apart by
     * the clicked view.
     */
    private View.OnClickListener mNoteListener;

    public NotePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotePanel(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Injection runs before setListener so that the button fields are filled in by the time
        // listeners are attached.
        ViewInjector.injectViews(this, getContext());
        // The listener is attached here only if setNoteListener was called before inflation
        // finished; otherwise setNoteListener attaches it itself.
        if (mNoteListener != null) {
            setListener();
        }
        // Gives the panel's slide an elastic ease-out curve.
        setInterpolator(new ElasticInterpolator(EasingType.Type.OUT, 1.f, 0.3f));
        setChangeHandle(false);
    }

    private void setListener() {
        mNoteCloseBtn.setOnClickListener(mNoteListener);
        mNoteLineBtn.setOnClickListener(mNoteListener);
        mNoteHighLtBtn.setOnClickListener(mNoteListener);
        mNoteRectBtn.setOnClickListener(mNoteListener);
        mNoteTagBtn.setOnClickListener(mNoteListener);
        mNoteLiberalBtn.setOnClickListener(mNoteListener);
        mNoteUndoBtn.setOnClickListener(mNoteListener);
        mNoteLinkBtn.setOnClickListener(mNoteListener);
    }

    /**
     * Stores the listener and attaches it right away, so the button fields must already be filled,
     * which means onFinishInflate has to have run first.
     */
    public void setNoteListener(final View.OnClickListener mNoteListener) {
        this.mNoteListener = mNoteListener;
        setListener();
    }

    /**
     * Mode 0 gives each of the six tool buttons the day background selector, mode 1 gives them the
     * night one, and any other value keeps their current backgrounds. In every mode the six tool
     * buttons end up deselected. The undo and close buttons are left untouched.
     */
    public void setBtnsDefaultBg(int readMode) {
        if (readMode == 0) {
            mNoteLineBtn.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "note_item_bg_xml"));
            mNoteHighLtBtn.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "note_item_bg_xml"));
            mNoteRectBtn.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "note_item_bg_xml"));
            mNoteTagBtn.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "note_item_bg_xml"));
            mNoteLiberalBtn.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "note_item_bg_xml"));
            mNoteLinkBtn.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "note_item_bg_xml"));
        } else if (readMode == 1){
            mNoteLineBtn.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "note_item_bg_night_xml"));
            mNoteHighLtBtn.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "note_item_bg_night_xml"));
            mNoteRectBtn.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "note_item_bg_night_xml"));
            mNoteTagBtn.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "note_item_bg_night_xml"));
            mNoteLiberalBtn.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "note_item_bg_night_xml"));
            mNoteLinkBtn.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "note_item_bg_night_xml"));
        }

        mNoteLineBtn.setSelected(false);
        mNoteHighLtBtn.setSelected(false);
        mNoteRectBtn.setSelected(false);
        mNoteTagBtn.setSelected(false);
        mNoteLiberalBtn.setSelected(false);
        mNoteLinkBtn.setSelected(false);

    }

    /**
     * Swaps the content and handle backgrounds, plus the icons of all eight buttons, to day (0) or
     * night (1) drawables that ResourceUtil looks up by name. For any other mode nothing changes,
     * so the panel keeps whatever look it had before.
     */
    public void setBgAndIcon(int readMode){
        //设置背景
        if(readMode==0){
            this.getContent().setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "reader_toolbar_bottom_bg"));
            this.getHandle().setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "note_panel_handle"));
            mNoteCloseBtn.setImageResource(ResourceUtil.getDrawableId(getContext(), "note_retn") );
            mNoteTagBtn.setImageResource(ResourceUtil.getDrawableId(getContext(), "note_tag_xml"));
            mNoteLineBtn.setImageResource(ResourceUtil.getDrawableId(getContext(), "note_line_xml"));
            mNoteLiberalBtn.setImageResource(ResourceUtil.getDrawableId(getContext(), "note_freeline_xml"));
            mNoteHighLtBtn.setImageResource(ResourceUtil.getDrawableId(getContext(), "note_highlt_xml"));
            mNoteRectBtn.setImageResource(ResourceUtil.getDrawableId(getContext(), "note_rect_xml"));
            mNoteLinkBtn.setImageResource(ResourceUtil.getDrawableId(getContext(), "note_link_xml"));
            mNoteUndoBtn.setImageResource(ResourceUtil.getDrawableId(getContext(), "note_undo"));

        }else if(readMode==1){//背景来自夜间模式
            this.getContent().setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "reader_toolbar_bottom_bg_night"));
            this.getHandle().setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "note_panel_handle_night"));
            mNoteCloseBtn.setImageResource(ResourceUtil.getDrawableId(getContext(),"note_retn_night"));
            mNoteTagBtn.setImageResource(ResourceUtil.getDrawableId(getContext(), "note_tag_night_xml"));
            mNoteLineBtn.setImageResource(ResourceUtil.getDrawableId(getContext(), "note_line_night_xml"));
            mNoteLiberalBtn.setImageResource(ResourceUtil.getDrawableId(getContext(), "note_freeline_night_xml"));
            mNoteHighLtBtn.setImageResource(ResourceUtil.getDrawableId(getContext(), "note_highlt_night_xml"));
            mNoteRectBtn.setImageResource(ResourceUtil.getDrawableId(getContext(), "note_rect_night_xml"));
            mNoteLinkBtn.setImageResource(ResourceUtil.getDrawableId(getContext(), "note_link_night_xml"));
            mNoteUndoBtn.setImageResource(ResourceUtil.getDrawableId(getContext(), "note_undo_night"));
        }
    }


}
