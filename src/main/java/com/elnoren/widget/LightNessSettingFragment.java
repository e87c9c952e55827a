/*
 * Shows a brightness slider and four reading backgrounds (white, yellow, green, dark).
 * setBookReaderInfo must be called before the view is created, because initViews reads the saved
 * brightness and background colour from its prefs; setActionListener must come before any slider
 * change, which is forwarded as a LightnessSeekBar button event. changeTheme matches the saved
 * colour to a choice and restyles the panel, and tapping a choice restyles it the same way and
 * reports it through onColorSelectChanged. Dark uses light icons and the night slider drawable;
 * the other three use dark icons and the default drawable.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.bookreader.EnumReaderButton;

public class LightNessSettingFragment extends Fragment implements View.OnClickListener
{
    private BookReaderCallback actionListener;

    private View root;

    private View light_adjust_view;

    private SeekBar sbLightness;
    private TextView whiteTv;
    private TextView yellowTv;
    private TextView greenTv;
    private ImageButton blackIbn;
    private ImageView lowDarkIv;
    private ImageView highBrightIv;
    private Context mContext;
    /**
     * Optional; taps still restyle the panel when it is null.
     */
    private onColorSelectChanged mOnColorSelectChanged;
    private BookReader mBookReaderInfo;

    public LightNessSettingFragment()
    {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        root = inflater.inflate(R.layout.epub_read_lightness_setting, container, false);
        initViews();
        return root;
    }

    private void initViews()
    {
        mContext = getActivity();

        light_adjust_view = root.findViewById(R.id.light_adjust_view);
        sbLightness = (SeekBar) root.findViewById(R.id.sb_light_adjust);
        whiteTv = (TextView) root.findViewById(R.id.tv_white);
        yellowTv = (TextView) root.findViewById(R.id.tv_yellow);
        greenTv = (TextView) root.findViewById(R.id.tv_green);
        blackIbn = (ImageButton) root.findViewById(R.id.ib_dark);
        lowDarkIv = (ImageView) root.findViewById(R.id.lum_dark);
        highBrightIv = (ImageView) root.findViewById(R.id.lum_light);
        sbLightness.setOnSeekBarChangeListener(mLightnessSBListener);
        // The range is 0..255 and the saved brightness is used directly as the position, so a
        // stored 128 puts the thumb near the middle.
        sbLightness.setMax(255);

        // The listener is attached above, so this call reports to actionListener whenever the
        // saved value differs from the current position; actionListener must already be set here.
        sbLightness.setProgress(mBookReaderInfo.prefs.getBrightness());
        whiteTv.setOnClickListener(this);
        yellowTv.setOnClickListener(this);
        greenTv.setOnClickListener(this);
        blackIbn.setOnClickListener(this);
        // If the saved colour matches none of the four, nothing is selected and the slider keeps
        // the drawable from its layout.
        changeTheme();
        // Consuming every touch on the root stops taps on empty parts of the panel from reaching
        // views underneath.
        root.setOnTouchListener(new View.OnTouchListener()
            {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    return true;
                }
            });
    }

    /**
     * bgType is 1 for dark and 0 for the other three; the second argument is the colour of the
     * chosen background.
     */
    public interface onColorSelectChanged
    {
        public void onColorSelectChanged(int bgType, int textColor);
    }

    private SeekBar.OnSeekBarChangeListener mLightnessSBListener = new SeekBar.OnSeekBarChangeListener()
        {
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            // Every change, including programmatic ones, is forwarded with the new progress
            // whether or not the user moved the thumb.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                actionListener.onClickButton(EnumReaderButton.LightnessSeekBar, seekBar, progress);
            }
        };

    /**
     * Called on each theme change by setWhiteIcon and setDarkIcon.
     */
    private void setSeekBarStyle(int resStyle)
    {
        Rect bounds = sbLightness.getProgressDrawable().getBounds();
        sbLightness.setProgressDrawable(mContext.getResources().getDrawable(resStyle));
        // 新的进度条图片沿用原来的边界
        sbLightness.getProgressDrawable().setBounds(bounds);
    }

    public void setOnColorSelectChanged(onColorSelectChanged onColorSelectChanged)
    {
        this.mOnColorSelectChanged = onColorSelectChanged;
    }

    public void changeTheme()
    {
        // Compares resolved colour ints exactly, checking white, dark, yellow and green in that
        // order; the panel's own background differs from the matched colour, e.g. a match on
        // color_f5f6f8 paints light_adjust_view white.
        if (mContext.getResources().getColor(R.color.color_f5f6f8) == mBookReaderInfo.prefs.getBgColor())
        {
            setWhite();
        }
        else if (mContext.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.prefs.getBgColor())
        {
            setDark();
        }
        else if (mContext.getResources().getColor(R.color.color_faf3e3) == mBookReaderInfo.prefs.getBgColor())
        {
            setYellow();
        }
        else if (mContext.getResources().getColor(R.color.color_add0b2) == mBookReaderInfo.prefs.getBgColor())
        {
            setGreen();
        }
    }

    public void setActionListener(BookReaderCallback actionListener)
    {
        this.actionListener = actionListener;
    }

    /**
     * The BookReader whose prefs supply brightness and background colour; initViews and
     * changeTheme read it, so it must be set before either runs.
     */
    public void setBookReaderInfo(BookReader _bookReaderInfo)
    {
        mBookReaderInfo = _bookReaderInfo;
    }

    /**
     * Each of the four setters selects its own control and deselects the other three, so one
     * choice appears selected.
     */
    private void setWhite()
    {
        whiteTv.setSelected(true);
        yellowTv.setSelected(false);
        greenTv.setSelected(false);
        blackIbn.setSelected(false);
        light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        setDarkIcon();
    }

    private void setYellow()
    {
        whiteTv.setSelected(false);
        yellowTv.setSelected(true);
        greenTv.setSelected(false);
        blackIbn.setSelected(false);
        light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color.yellow_f8f4ec));
        setDarkIcon();
    }

    private void setGreen()
    {
        whiteTv.setSelected(false);
        yellowTv.setSelected(false);
        greenTv.setSelected(true);
        blackIbn.setSelected(false);
        light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color.green_cbe9cf));
        setDarkIcon();
    }

    private void setDark()
    {
        whiteTv.setSelected(false);
        yellowTv.setSelected(false);
        greenTv.setSelected(false);
        blackIbn.setSelected(true);
        light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color.epub_black_title_bar_bg_color));
        setWhiteIcon();
    }

    private void setWhiteIcon()
    {
        lowDarkIv.setImageResource(R.drawable.low_white);
        highBrightIv.setImageResource(R.drawable.high_bright);
        setSeekBarStyle(R.drawable.epub_seekbar_night_style_ep);
        return;
    }

    private void setDarkIcon()
    {
        lowDarkIv.setImageResource(R.drawable.lightness_dark);
        highBrightIv.setImageResource(R.drawable.lightness_bright);
        setSeekBarStyle(R.drawable.epub_seekbar_style_ep);
        return;
    }

    /**
     * A tap restyles first, then reports even when that choice is already active; the colours sent
     * are the ones changeTheme compares, so a receiver that stores them in prefs sees the same
     * choice selected next time.
     */
    public void onClick(View v)
    {
        if (v == whiteTv)
        {
            setWhite();
            if (mOnColorSelectChanged != null)
            {
                mOnColorSelectChanged.onColorSelectChanged(0, mContext.getResources().getColor(R.color.color_f5f6f8));
            }
        }
        else if (v == blackIbn)
        {
            setDark();
            if (mOnColorSelectChanged != null)
            {
                mOnColorSelectChanged.onColorSelectChanged(1, mContext.getResources()
                        .getColor(R.color.epub_black_bg_color));
            }
        }
        else if (v == greenTv)
        {
            setGreen();
            if (mOnColorSelectChanged != null)
            {
                mOnColorSelectChanged.onColorSelectChanged(0, mContext.getResources().getColor(R.color.color_add0b2));
            }
        }
        else if (v == yellowTv)
        {
            setYellow();
            if (mOnColorSelectChanged != null)
            {
                mOnColorSelectChanged.onColorSelectChanged(0, mContext.getResources().getColor(R.color.color_faf3e3));
            }
        }
    }
}
