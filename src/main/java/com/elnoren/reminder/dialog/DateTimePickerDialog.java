/*
 * Alert dialog that lets the user pick a date and a time on two ViewPager pages, with a radio
 * button row as tabs whose labels show the current pick. A single Calendar holds the choice: the
 * date listener writes year, month and day into it, and the time listener writes hour and minute.
 * The radio group and the pager keep each other in step, and only the OK button reports
 * calendar.getTime() to the DateSelectListener. All views are built in the constructor through
 * initView, so the dialog is ready before show.
 */
package com.elnoren.reminder.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.elnoren.reminder.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog extends AlertDialog implements ViewPager.OnPageChangeListener, View.OnClickListener, DatePicker.OnDateChangedListener, RadioGroup.OnCheckedChangeListener, TimePicker.OnTimeChangedListener {
    private ViewPager contentViewPager;
    private RadioGroup titleGroup;
    private RadioButton dateButton, timeButton;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private View datePickerLayout, timePickerLayout;
    private Calendar calendar;
    private Button okButton, cancelButton;

    /**
     * These patterns produce the date and time labels shown on the two radio buttons. They are
     * refreshed after every picker change.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH时mm分");
    private Date selectedDate;

    private DateSelectListener listener;

    /**
     * A null selectedDate starts the pickers at the current time. The listener may be null, in
     * which case OK only closes the dialog.
     */
    public DateTimePickerDialog(Context context, Date selectedDate, DateSelectListener listener) {
        super(context);
        this.selectedDate = selectedDate;
        this.listener = listener;
        initView();
    }

    public DateTimePickerDialog(Context context, DateSelectListener listener) {
        this(context, null, listener);
    }

    private void initView() {
        // Layouts are inflated through a Holo Light themed clone of the inflater, so the pickers
        // take that style whatever the activity theme is.
        Context themeContext = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light);
        LayoutInflater inflater = LayoutInflater.from(getContext()).cloneInContext(themeContext);
        View view = inflater.inflate(R.layout.layout_date_time_picker_dialog, null);
        setView(view);
        timePicker = new TimePicker(getContext());
        timePicker.setIs24HourView(true);//设置24小时制
        contentViewPager = (ViewPager) view.findViewById(R.id.contentViewPager);
        okButton = (Button) view.findViewById(R.id.okButton);
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        titleGroup = (RadioGroup) view.findViewById(R.id.titleGroup);
        dateButton = (RadioButton) view.findViewById(R.id.dateButton);
        timeButton = (RadioButton) view.findViewById(R.id.timeButton);
        datePickerLayout = inflater.inflate(R.layout.layout_date_picker, null);
        datePicker = (DatePicker) datePickerLayout.findViewById(R.id.datePicker);
        timePickerLayout = inflater.inflate(R.layout.layout_time_picker, null);
        timePicker = (TimePicker) timePickerLayout.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);//设置24小时制
        // When no date is given, the current time is stored back into selectedDate so the label
        // formatting below always has a value.
        if(selectedDate == null) {
            calendar = Calendar.getInstance();
            selectedDate = calendar.getTime();
        }else {
            calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);
        }
        dateButton.setText(dateFormat.format(selectedDate));
        timeButton.setText(timeFormat.format(selectedDate));
        // UNSPECIFIED specs let each picker report its natural height. The pager is then given the
        // taller of the two, so neither page is clipped and the height stays fixed when the user
        // swipes.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        timePicker.measure(w, h);
        datePicker.measure(w, h);
        int contentHeight = 0;
        if(datePicker.getMeasuredHeight() > timePicker.getMeasuredHeight()) {
            contentHeight= datePicker.getMeasuredHeight();
        }else {
            contentHeight = timePicker.getMeasuredHeight();
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, contentHeight);
        // The new LayoutParams replace the ones from XML, so the rule that keeps the pager below
        // the tabs has to be added again here.
        layoutParams.addRule(RelativeLayout.BELOW, titleGroup.getId());
        contentViewPager.setLayoutParams(layoutParams);
        {
            PickerPagerAdapter adapter = new PickerPagerAdapter();
            contentViewPager.setAdapter(adapter);
        }
        // Calendar.MONTH is zero-based, the same as DatePicker, so no offset is needed. Passing
        // this makes onDateChanged receive every later date edit.
        datePicker.init( calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ), calendar.get( Calendar.DAY_OF_MONTH ), this );
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        // Listeners are attached after the initial values are set, so setup does not run through
        // the change callbacks.
        titleGroup.setOnCheckedChangeListener(this);
        contentViewPager.addOnPageChangeListener(this);
        timePicker.setOnTimeChangedListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * OK and Cancel both call this while the dialog is open, so it dismisses it in that case.
     */
    public void toggle(){
        if(this == null)
            return;
        if(!this.isShowing()) {
            this.show();
        }else {
            this.dismiss();
        }
    }

    public void setListener(DateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Tab to page. onPageSelected does the reverse, and the loop stops once the tab and the page
     * already match.
     */
    @Override
    public void onCheckedChanged(RadioGroup rg, int id) {
        if(id == dateButton.getId()){
            contentViewPager.setCurrentItem(0);
        }else {
            contentViewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        if(position == 0) {
            titleGroup.check(dateButton.getId());
        }else {
            titleGroup.check(timeButton.getId());
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Only hour and minute really change. The first three sets write back the values already
     * there, so the date from onDateChanged is kept.
     */
    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        calendar.set( Calendar.YEAR, calendar.get( Calendar.YEAR ) );
        calendar.set( Calendar.MONTH, calendar.get( Calendar.MONTH ) );
        calendar.set( Calendar.DAY_OF_MONTH, calendar.get( Calendar.DAY_OF_MONTH ) );
        calendar.set( Calendar.HOUR_OF_DAY, hourOfDay );
        calendar.set( Calendar.MINUTE, minute );
        timeButton.setText(timeFormat.format(calendar.getTime()));
    }

    /**
     * The values are read from the picker rather than from the arguments, and the hour and minute
     * already in the calendar are kept.
     */
    @Override
    public void onDateChanged( DatePicker view, int year, int monthOfYear, int dayOfMonth ) {
        calendar.set( Calendar.YEAR, view.getYear() );
        calendar.set( Calendar.MONTH, view.getMonth() );
        calendar.set( Calendar.DAY_OF_MONTH, view.getDayOfMonth() );
        dateButton.setText(dateFormat.format(calendar.getTime()));
    }

    /**
     * Seconds and milliseconds are never reset. They remain from the starting Calendar, whether it
     * came from the current time or from selectedDate.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.cancelButton) {
            this.toggle();
        }else if(id == R.id.okButton) {
            this.toggle();
            if(listener != null) {
                // The date is only delivered after the dialog is closed, and only for OK.
                listener.onDateSelected(calendar.getTime());
            }
        }
    }

    /**
     * Two fixed pages: position 0 is the date layout and 1 is the time layout. Each view object is
     * its own page key, so isViewFromObject can compare by identity. destroyItem leaves the views
     * in place, so the prebuilt pickers keep their state.
     */
    public class PickerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject( View arg0, Object arg1 ) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem( ViewGroup container, int position, Object object ) {
        }

        @Override
        public Object instantiateItem( ViewGroup container, int position ) {
            View view = position == 0 ? datePickerLayout : timePickerLayout;
            container.addView(view);
            return view;
        }

    }

    /**
     * Called once with the picked date when OK is pressed.
     */
    public interface DateSelectListener {
        void onDateSelected(Date date);
    }
}
