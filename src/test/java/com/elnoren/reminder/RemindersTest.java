package com.elnoren.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnoren.mobile.app.AppDelegate;
import com.elnoren.mobile.chat.ui.ChatMessageBigTextActivity;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.elnoren.reminder.attachment.ImageAttDao;
import com.elnoren.reminder.activity.ExitDialogActivity;
import com.elnoren.reminder.activity.GroupEditActivity;
import com.elnoren.reminder.activity.ImgDetailGalleryActivity;
import com.elnoren.reminder.activity.ImgEditGalleryActivity;
import com.elnoren.reminder.activity.RemindBoxActivity;
import com.elnoren.reminder.activity.RemindDetailActivity;
import com.elnoren.reminder.activity.RemindDetailByNetActivity;
import com.elnoren.reminder.activity.ReminderSearchActivity;
import com.elnoren.reminder.activity.RepeatChooseActivity;
import com.elnoren.reminder.bean.AttImage;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.receiver.AlarmReceive;
import com.elnoren.reminder.storage.AlarmScheduler;
import com.elnoren.reminder.storage.RemindConstants;
import com.elnoren.reminder.storage.RemindDao;
import com.daimajia.swipe.SwipeLayout;
import com.yancy.imageselector.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Reminders: add one with an alarm, the alarm opens the alert, the box lists and deletes. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private List<RemindBean> stored() {
        return new RemindDao(context).getByAccountAndRead(RemindConstants.tempPath, 0);
    }

    @Test
    public void addsReminderAndSetsItsAlarm() {
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().get();
        GroupTestSupport.tap(box.findViewById(R.id.iv_menu));
        AddRemindActivity activity = Robolectric.buildActivity(AddRemindActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();
        GroupTestSupport.tap(activity.findViewById(R.id.iv_picker_pic));
        assertEquals(ImageSelectorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((EditText) activity.findViewById(R.id.et_remind_content)).setText("Return the books");
        ((Switch) activity.findViewById(R.id.time_switch)).setChecked(true);
        // the time is picked in the date and time picker
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 2);
        Dialog picker = pickerOnDay(activity, due);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setHour(9);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(30);
        picker.findViewById(R.id.okButton).performClick();
        activity.findViewById(R.id.actionbar_tv_right).performClick();

        assertTrue(activity.isFinishing());
        List<RemindBean> list = stored();
        assertEquals(1, list.size());
        assertEquals("Return the books", list.get(0).getRemindContent());
        due.set(Calendar.HOUR_OF_DAY, 9);
        due.set(Calendar.MINUTE, 30);
        assertEquals(due.getTimeInMillis() / 60000, list.get(0).getHappenTime() / 60000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(list.get(0).getHappenTime().longValue(), alarm.getTriggerAtMs());
    }

    /** J58, J60: the title bar's back arrow of the reminder box and of a new reminder can be tapped, and leaves as Back does. */
    @Test
    public void titleBackArrowsOfTheBoxAndTheEditorLeave() {
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().get();
        GroupTestSupport.tap(box.findViewById(R.id.iv_menu));
        AddRemindActivity editor = Robolectric.buildActivity(AddRemindActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();
        GroupTestSupport.tap(editor.findViewById(R.id.actionbar_iv_left));
        assertTrue(editor.isFinishing());
        GroupTestSupport.tap(box.findViewById(R.id.iv_back));
        assertTrue(box.isFinishing());
    }

    /** The editor's date and time picker, opened from its time row and turned to the day of due; its OK not yet tapped. */
    private static Dialog pickerOnDay(AddRemindActivity activity, Calendar due) {
        activity.findViewById(R.id.tv_time_happen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        return picker;
    }

    /** J58: a new reminder turned after its time was picked keeps its text, switch and that time (the time went back to now). */
    @Test
    public void pickedTimeOutlivesATurn() {
        ActivityController<AddRemindActivity> controller = Robolectric.buildActivity(AddRemindActivity.class).setup();
        AddRemindActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_remind_content)).setText("Return the books");
        ((Switch) activity.findViewById(R.id.time_switch)).setChecked(true);
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 2);
        Dialog picker = pickerOnDay(activity, due);
        picker.findViewById(R.id.okButton).performClick();
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned).get().findViewById(R.id.actionbar_tv_right).performClick();

        assertEquals("Return the books", stored().get(0).getRemindContent());
        assertEquals(due.get(Calendar.DAY_OF_YEAR), dayOfYear(stored().get(0).getHappenTime()));
    }

    /** J58: a new reminder's form shows no blank band where its pictures go before one is added (the empty picture grid stood 200 dp high). */
    @Test
    public void newReminderWithoutPicturesShowsNoBlankPictureGrid() {
        AddRemindActivity activity = Robolectric.buildActivity(AddRemindActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.findViewById(R.id.add_img_container).getHeight());
    }

    /** J58: a photo taken for a new reminder closed the app when Android had ended the editor behind the camera. */
    @Test
    public void photoTakenWhileTheEditorWasRebuiltIsAdded() throws Exception {
        GroupTestSupport.openableSystemCamera();
        ActivityController<AddRemindActivity> controller = Robolectric.buildActivity(AddRemindActivity.class).setup();
        GroupTestSupport.tap(controller.get().findViewById(R.id.iv_camera_use));
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        java.nio.file.Files.write(new File(((android.net.Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                new byte[]{1, 2, 3, 4});
        AddRemindActivity rebuilt = controller.recreate().get();
        shadowOf(rebuilt).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertEquals(1, ((android.support.v7.widget.RecyclerView) rebuilt.findViewById(R.id.add_img_container)).getAdapter().getItemCount());
    }

    /** J58: a picture ticked in a reminder's picture chooser was unticked after a turn, so OK added none. */
    @Test
    public void pictureChooserKeepsItsTickOverATurn() throws Exception {
        AddRemindActivity activity = Robolectric.buildActivity(AddRemindActivity.class).setup().get();
        GroupTestSupport.tap(activity.findViewById(R.id.iv_picker_pic));
        File picture = GroupTestSupport.picture(activity, "receipt.png");
        GroupTestSupport.phoneHolds(picture);
        ActivityController<ImageSelectorActivity> chooser =
                Robolectric.buildActivity(ImageSelectorActivity.class, shadowOf(activity).getNextStartedActivity()).setup().visible();
        ViewGroup root = (ViewGroup) ((ViewGroup) chooser.get().findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        root = (ViewGroup) ((ViewGroup) chooser.recreate().get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((ListView) root.getChildAt(1)).isItemChecked(0));
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick(); // OK (1/9)
        assertEquals(java.util.Collections.singletonList(picture.getPath()),
                shadowOf(chooser.get()).getResultIntent().getStringArrayListExtra("select_result"));
    }

    private static int dayOfYear(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void repeatChooserMarksOnlyTheChosenRepeat() {
        RepeatChooseActivity repeat = Robolectric.buildActivity(RepeatChooseActivity.class).setup().get();
        ListView rows = (ListView) repeat.findViewById(R.id.repeat_lv);
        assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_repeat_choosed).getVisibility()); // never
        assertEquals(View.GONE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.iv_repeat_choosed).getVisibility());
    }

    /** J58: the repeat chooser's rows reach the screen's foot (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void repeatChoicesReachTheScreensFoot() {
        RepeatChooseActivity repeat = Robolectric.buildActivity(RepeatChooseActivity.class).setup().visible().get();
        View list = repeat.findViewById(R.id.repeat_lv), screen = repeat.findViewById(android.R.id.content);
        int[] at = new int[2], content = new int[2];
        list.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        assertEquals(content[1] + screen.getHeight(), at[1] + list.getHeight());
    }

    /** J58: the page a tap on the editor's repeat opens says what it sets. */
    @Test
    public void repeatChooserIsTitledRepeatReminder() {
        AddRemindActivity editor = Robolectric.buildActivity(AddRemindActivity.class).setup().get();
        editor.findViewById(R.id.repeat_time).performClick();
        RepeatChooseActivity repeat = Robolectric.buildActivity(RepeatChooseActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        assertEquals("重复提醒", ((TextView) repeat.findViewById(R.id.actionbar_tv_mid)).getText().toString());
    }

    @Test
    public void noAlarmWhenNotificationIsOff() {
        AddRemindActivity activity = Robolectric.buildActivity(AddRemindActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_remind_content)).setText("Note only");
        ((Switch) activity.findViewById(R.id.time_switch)).setChecked(false);
        activity.findViewById(R.id.actionbar_tv_right).performClick();

        assertEquals(1, stored().size());
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void dueAlarmOpensTheAlert() throws Exception {
        RemindBean bean = new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 60000, 0L, "Meeting", 0);
        bean.setNeedNoti(1);
        bean = new AlarmScheduler(context).insertRemind(bean);

        alarms().getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExitDialogActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("Meeting", ((RemindBean) alert.getParcelableExtra("remind")).getRemindContent());
        assertEquals(1, new RemindDao(context).getRedFlag(bean.getId()));

        // J59: the alert's rows below the time say what they do; 已完成 marks the reminder done
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the alarm sound
        Robolectric.buildActivity(ExitDialogActivity.class, alert).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView done = (TextView) dialog.findViewById(R.id.flag_done_tv);
        assertEquals("已完成", done.getText().toString());
        TextView later = (TextView) dialog.findViewById(R.id.delay_tv);
        assertTrue(later.length() > 0 && later.getTop() > dialog.findViewById(R.id.dialog_remind_time).getTop());
        GroupTestSupport.tap(done);
        assertTrue(stored().isEmpty());
    }

    /** J58: a time in the past gets the hint, closed by its 取消 row (a touch outside does not close it). */
    @Test
    public void pastTimeHintClosesByItsCancelRow() {
        AddRemindActivity activity = Robolectric.buildActivity(AddRemindActivity.class).setup().get();
        ((Switch) activity.findViewById(R.id.time_switch)).setChecked(true); // shows the time row
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -1);
        Dialog picker = pickerOnDay(activity, past);
        picker.findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog hint = ShadowDialog.getLatestDialog();
        TextView close = (TextView) hint.findViewById(R.id.hint_dialog_cancle);
        assertEquals("取消", close.getText().toString());
        GroupTestSupport.tap(close);
        assertFalse(hint.isShowing());
    }

    /** J58: a reminder whose time has passed, changed and saved with its alarm on, is refused with a hint that says why, and keeps its text. */
    @Test
    public void changeOfAPassedReminderIsRefusedWithItsReason() {
        RemindBean bean = new RemindBean(0, System.currentTimeMillis() - 7200000L, System.currentTimeMillis() - 3600000L, 0L, "Lab", 0);
        bean.setNeedNoti(1);
        bean = new AlarmScheduler(context).insertRemind(bean);
        RemindDetailActivity shown = Robolectric.buildActivity(RemindDetailActivity.class,
                new Intent(context, RemindDetailActivity.class).putExtra("remind", bean)).setup().get();
        GroupTestSupport.tap(shown.findViewById(R.id.detail_all_content));
        AddRemindActivity editor = Robolectric.buildActivity(AddRemindActivity.class, shadowOf(shown).getNextStartedActivity()).setup().get();
        ((TextView) editor.findViewById(R.id.et_remind_content)).setText("Lab moved");
        editor.findViewById(R.id.actionbar_tv_right).performClick();
        assertEquals("提醒时间已过", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hint_dialog_content)).getText().toString());
        assertEquals("Lab", stored().get(0).getRemindContent());
    }

    @Test
    public void unknownReminderIdOpensNothing() {
        new AlarmReceive().onReceive(context, new Intent(context, AlarmReceive.class).putExtra("remindId", 42));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void boxListsOpensAndDeletes() {
        RemindBean bean = new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 60000, 0L, "Call Bob", 0);
        bean.setNeedNoti(1);
        new AlarmScheduler(context).insertRemind(bean);

        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().get();
        ListView list = (ListView) box.findViewById(R.id.remind_box_lv);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((RadioButton) box.findViewById(R.id.rb_unhappen)).isChecked()); // the listed tab is marked
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(box).getNextStartedActivity();
        assertEquals(RemindDetailActivity.class.getName(), detail.getComponent().getClassName());
        RemindDetailActivity shown = Robolectric.buildActivity(RemindDetailActivity.class, detail).setup().get();
        GroupTestSupport.tap(shown.findViewById(R.id.detail_all_content)); // a tap on the reminder edits it
        assertEquals(AddRemindActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
        GroupTestSupport.tap(box.findViewById(R.id.reminder_search));
        Intent search = shadowOf(box).getNextStartedActivity();
        assertEquals(ReminderSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(View.GONE, Robolectric.buildActivity(ReminderSearchActivity.class, search).setup().get().findViewById(R.id.no_data_hint).getVisibility()); // J58: not before a search

        box.deleteReminder(0);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(stored().isEmpty());
        assertNull(alarms().getNextScheduledAlarm());
    }

    /** J60: each rung, unopened reminder of a day shows its mark, in the box and in the search results. */
    @Test
    public void everyRungReminderOfADayShowsItsMark() {
        for (int hour = 9; hour <= 10; hour++) {
            Calendar at = Calendar.getInstance();
            at.add(Calendar.DAY_OF_MONTH, 1);
            at.set(Calendar.HOUR_OF_DAY, hour);
            RemindBean bean = new RemindBean(0, System.currentTimeMillis(), at.getTimeInMillis(), 0L, "Lab " + hour, 0);
            bean.setNeedNoti(1);
            new RemindDao(context).setRedFlag(new AlarmScheduler(context).insertRemind(bean).getId(), 1); // as the rung alarm does
        }
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().visible().get();
        ReminderSearchActivity search = Robolectric.buildActivity(ReminderSearchActivity.class).setup().visible().get();
        search.search("Lab");
        shadowOf(Looper.getMainLooper()).idle();
        for (ListView list : new ListView[] {(ListView) box.findViewById(R.id.remind_box_lv), (ListView) search.findViewById(R.id.search_result_lv)}) {
            for (int i = 0; i < 2; i++) {
                View mark = list.getChildAt(i).findViewById(R.id.item_box_red_icon);
                assertTrue("row " + i, mark.isShown() && mark.getWidth() > 0 && mark.getHeight() > 0);
            }
            assertTrue(list.getChildAt(0).findViewById(R.id.item_box_header).getTop() < list.getChildAt(0).findViewById(R.id.item_box_clock_icon).getTop()); // the day's heading tops its first row
        }
    }

    /** J60: the white time of a reminder to come reads on its label in the box (3:1 at least), as a past one's does. */
    @Test
    public void upcomingRemindersTimeReadsOnItsLabel() {
        for (int hour = 9; hour <= 10; hour++) {
            Calendar at = Calendar.getInstance();
            at.add(Calendar.DAY_OF_MONTH, 1);
            at.set(Calendar.HOUR_OF_DAY, hour);
            RemindBean bean = new RemindBean(0, System.currentTimeMillis(), at.getTimeInMillis(), 0L, "Lab " + hour, 0);
            bean.setNeedNoti(1);
            new AlarmScheduler(context).insertRemind(bean);
        }
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().get();
        ListView list = (ListView) box.findViewById(R.id.remind_box_lv);
        TextView time = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_box_time);
        float text = Color.luminance(time.getCurrentTextColor());
        float ground = Color.luminance(((GradientDrawable) time.getBackground()).getColor().getDefaultColor());
        assertEquals(Color.WHITE, time.getCurrentTextColor());
        assertTrue((Math.max(text, ground) + 0.05f) / (Math.min(text, ground) + 0.05f) >= 3);
    }

    /** J60: a reminder to come shows a blue clock, a past one a grey clock (a green and a yellow green, hard to tell apart). */
    @Test
    public void upcomingReminderHasABlueClockAndAPastOneAGreyClock() {
        for (int days : new int[] {1, -1}) {
            RemindBean bean = new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + days * 86400000L, 0L, "Lab " + days, 0);
            bean.setNeedNoti(1);
            new AlarmScheduler(context).insertRemind(bean);
        }
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().get();
        ListView list = (ListView) box.findViewById(R.id.remind_box_lv);
        assertEquals(0xFF9E9E9E, clockColour(list.getAdapter().getView(0, null, list))); // yesterday's, not yet seen
        assertEquals(0xFF1E88E5, clockColour(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list))); // tomorrow's
    }

    /** The colour of a reminder row's clock. */
    private static int clockColour(View row) {
        ImageView clock = (ImageView) row.findViewById(R.id.item_box_clock_icon);
        assertEquals(View.VISIBLE, clock.getVisibility());
        return ((android.graphics.drawable.BitmapDrawable) clock.getDrawable()).getBitmap().getPixel(8, 8);
    }

    /** J60: search results come in time order, so each day shows its date once. */
    @Test
    public void searchResultsShowEachDayOnce() {
        for (int day : new int[] {1, 2, 1}) {
            Calendar at = Calendar.getInstance();
            at.add(Calendar.DAY_OF_MONTH, day);
            at.set(Calendar.HOUR_OF_DAY, 9 + stored().size());
            new AlarmScheduler(context).insertRemind(new RemindBean(0, System.currentTimeMillis(), at.getTimeInMillis(), 0L, "Lab", 0));
        }
        ReminderSearchActivity search = Robolectric.buildActivity(ReminderSearchActivity.class).setup().get();
        search.search("Lab");
        ListView list = (ListView) search.findViewById(R.id.search_result_lv);
        int dates = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            dates += list.getAdapter().getView(i, null, list).findViewById(R.id.item_box_header).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(2, dates);
    }

    /** J60: the box's reminders reach the search row at the screen's foot (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void boxRemindersReachTheSearchRowAtTheScreensFoot() {
        new AlarmScheduler(context).insertRemind(new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 3600000L, 0L, "Lab", 0));
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View list = box.findViewById(R.id.remind_box_lv), search = box.findViewById(R.id.reminder_search), screen = box.findViewById(android.R.id.content);
        int[] at = new int[2], content = new int[2];
        list.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        assertEquals(content[1] + screen.getHeight(), at[1] + list.getHeight() + search.getHeight());
    }

    /** J60: the search's results reach the screen's foot (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void searchResultsReachTheScreensFoot() {
        ReminderSearchActivity search = Robolectric.buildActivity(ReminderSearchActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View list = search.findViewById(R.id.search_result_lv);
        View screen = search.findViewById(android.R.id.content);
        int[] at = new int[2], content = new int[2];
        list.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        assertEquals(content[1] + screen.getHeight(), at[1] + list.getHeight());
    }

    /** J60: a turn keeps the search's results under the keyword still in the field. */
    @Test
    public void searchResultsStayListedAfterATurn() {
        new AlarmScheduler(context).insertRemind(new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 3600000L, 0L, "Lab", 0));
        ActivityController<ReminderSearchActivity> search = Robolectric.buildActivity(ReminderSearchActivity.class).setup();
        EditText field = (EditText) search.get().findViewById(R.id.search_content_et);
        field.setText("Lab");
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Configuration landscape = new Configuration(search.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        ReminderSearchActivity turned = search.configurationChange(landscape).get();
        assertEquals("Lab", ((EditText) turned.findViewById(R.id.search_content_et)).getText().toString());
        assertEquals(1, ((ListView) turned.findViewById(R.id.search_result_lv)).getAdapter().getCount());
    }

    /** J60: a reminder deleted from its search result's detail is gone from the results on return. */
    @Test
    public void reminderDeletedFromASearchResultLeavesTheResults() {
        RemindBean bean = new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 3600000L, 0L, "Lab", 0);
        bean.setNeedNoti(1);
        new AlarmScheduler(context).insertRemind(bean);
        ActivityController<ReminderSearchActivity> search = Robolectric.buildActivity(ReminderSearchActivity.class).setup();
        search.get().search("Lab");
        ListView list = (ListView) search.get().findViewById(R.id.search_result_lv);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        search.pause().stop();
        RemindDetailActivity shown = Robolectric.buildActivity(RemindDetailActivity.class, shadowOf(search.get()).getNextStartedActivity()).setup().get();
        shown.findViewById(R.id.remind_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        search.restart().start().resume();
        assertNull(alarms().getNextScheduledAlarm());
        assertEquals(0, list.getAdapter().getCount());
    }

    /** J58: a reminder whose alarm switch is turned off in the editor no longer rings. */
    @Test
    public void alarmSwitchedOffInTheEditorNoLongerRings() {
        RemindBean bean = new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 3600000L, 0L, "Lab", 0);
        bean.setNeedNoti(1);
        bean = new AlarmScheduler(context).insertRemind(bean);
        Intent detail = new Intent(context, RemindDetailActivity.class).putExtra("remind", bean);
        RemindDetailActivity shown = Robolectric.buildActivity(RemindDetailActivity.class, detail).setup().get();
        GroupTestSupport.tap(shown.findViewById(R.id.detail_all_content));
        AddRemindActivity editor = Robolectric.buildActivity(AddRemindActivity.class, shadowOf(shown).getNextStartedActivity()).setup().get();
        ((Switch) editor.findViewById(R.id.time_switch)).setChecked(false);
        editor.findViewById(R.id.actionbar_tv_right).performClick();

        assertEquals(0, stored().get(0).getNeedNoti());
        assertNull(alarms().getNextScheduledAlarm());
    }

    /** J58: the editor a reminder's detail opens for a change says 保存 on the button that keeps it. */
    @Test
    public void editorOfAReminderSaysSaveOnItsSaveButton() {
        RemindBean bean = new AlarmScheduler(context).insertRemind(new RemindBean(0, System.currentTimeMillis(),
                System.currentTimeMillis() + 3600000L, 0L, "Lab", 0));
        RemindDetailActivity shown = Robolectric.buildActivity(RemindDetailActivity.class,
                new Intent(context, RemindDetailActivity.class).putExtra("remind", bean)).setup().get();
        GroupTestSupport.tap(shown.findViewById(R.id.detail_all_content));
        AddRemindActivity editor = Robolectric.buildActivity(AddRemindActivity.class, shadowOf(shown).getNextStartedActivity()).setup().get();
        assertEquals("保存", ((TextView) editor.findViewById(R.id.actionbar_tv_right)).getText().toString());
    }

    /** J58: a note card removed from a reminder in the editor stays removed after 保存. */
    @Test
    public void noteCardRemovedInTheEditorStaysRemoved() {
        RemindBean bean = new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 3600000L, 0L, "Read it", 0);
        bean.setNoteJsonString("{\"attachmentType\":2,\"att_note\":{\"title\":\"Trip plan\"}}");
        bean = new AlarmScheduler(context).insertRemind(bean);
        Intent detail = new Intent(context, RemindDetailActivity.class).putExtra("remind", bean);
        RemindDetailActivity shown = Robolectric.buildActivity(RemindDetailActivity.class, detail).setup().get();
        GroupTestSupport.tap(shown.findViewById(R.id.detail_all_content));
        AddRemindActivity editor = Robolectric.buildActivity(AddRemindActivity.class, shadowOf(shown).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        GroupTestSupport.tap(editor.findViewById(R.id.edit_reminder_att_container).findViewById(R.id.att_delete_iv)); // the card's x
        editor.findViewById(R.id.actionbar_tv_right).performClick();

        detail = new Intent(context, RemindDetailActivity.class).putExtra("remind", stored().get(0));
        shown = Robolectric.buildActivity(RemindDetailActivity.class, detail).setup().get();
        assertEquals(0, ((ViewGroup) shown.findViewById(R.id.detail_att_container)).getChildCount());
    }

    /** J60: the box lists the signed-in user's reminders, not those of whoever signed out before. */
    @Test
    public void nextUserDoesNotSeeTheRemindersOfTheOneWhoSignedOut() {
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null); // not an earlier test's Application
        UserInfo user = new UserInfo();
        user.setId("501");
        LoginSession.getInstance(context).login(user, null);
        RemindBean bean = new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 60000, 0L, "Alice secret", 0);
        bean.setNeedNoti(1);
        new AlarmScheduler(context).insertRemind(bean);
        LoginSession.getInstance(context).logout();
        RemindBoxActivity signedOut = Robolectric.buildActivity(RemindBoxActivity.class).setup().get();
        assertEquals(0, ((ListView) signedOut.findViewById(R.id.remind_box_lv)).getAdapter().getCount()); // nor once signed out
        user.setId("502");
        LoginSession.getInstance(context).login(user, null);
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().get();
        assertEquals(0, ((ListView) box.findViewById(R.id.remind_box_lv)).getAdapter().getCount());
        assertEquals("没有数据", ((TextView) box.findViewById(R.id.no_remind)).getText().toString());
        assertNull(alarms().getNextScheduledAlarm()); // J58: nor does 501's alarm go off for 502
        LoginSession.getInstance(context).logout();
        user.setId("501");
        LoginSession.getInstance(context).login(user, null);
        assertNotNull(alarms().getNextScheduledAlarm());
    }

    /** J59: a restarted phone has dropped the alarms; the app's start (the splash's initApp) sets the signed-in user's again, a daily one missed for days at its next time. */
    @Test
    public void appStartAfterARestartSetsTheAlarmsAgain() {
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        UserInfo user = new UserInfo();
        user.setId("501");
        LoginSession.getInstance(context).login(user, null);
        RemindBean bean = new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() - 3 * 86400000L + 3600000L, 86400000L, "Daily", 0);
        bean.setNeedNoti(1);
        new AlarmScheduler(context).cancelAlarm(new AlarmScheduler(context).insertRemind(bean)); // the restart, three days ago
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null); // the app starts again
        ReflectionHelpers.setStaticField(AppDelegate.class, "instance", null);
        AppDelegate.getInstance(context).initApp();
        AppDelegate.getInstance(context).setCacheReady(false);
        assertTrue(alarms().getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());
    }

    /** J60: after a restart with a saved sign-in, a reminder joined from a web card shows in the box. */
    @Test
    public void reminderJoinedFromACardAfterARestartIsListed() {
        UserInfo user = new UserInfo();
        user.setId("501");
        LoginSession.getInstance(context).login(user, null);
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null); // the app starts again
        RemindConstants.tempPath = "";
        LoginSession.getInstance(context);
        Intent card = new Intent(context, RemindDetailByNetActivity.class).putExtra("remindeContent", "Web reminder")
                .putExtra("happenTime", System.currentTimeMillis() + 3600000L).putExtra("creatTime", System.currentTimeMillis());
        Robolectric.buildActivity(RemindDetailByNetActivity.class, card).setup().get().findViewById(R.id.join_reminder).performClick();
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().get();
        assertEquals(1, ((ListView) box.findViewById(R.id.remind_box_lv)).getAdapter().getCount());
    }

    /** J59: the alert of a due reminder turned with the phone rings once, not again on each turn. */
    @Test
    public void alertTurnedWithThePhoneDoesNotRingAgain() {
        RemindBean bean = new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 60000, 0L, "Meeting", 0);
        int[] rings = {0};
        ShadowMediaPlayer.setMediaInfoProvider(source -> { rings[0]++; return new ShadowMediaPlayer.MediaInfo(); }); // the alarm sound
        ActivityController<ExitDialogActivity> alert = Robolectric.buildActivity(ExitDialogActivity.class,
                new Intent(context, ExitDialogActivity.class).putExtra("remind", bean)).setup();
        Configuration turned = new Configuration(alert.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        alert.configurationChange(turned);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rings[0]);
    }

    /** J59: Back on the alert of a due reminder closes it as its delay button does, leaving no empty screen behind. */
    @Test
    public void backOnTheAlertClosesItsScreen() {
        RemindBean bean = new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 60000, 0L, "Meeting", 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the alarm sound
        ExitDialogActivity alert = Robolectric.buildActivity(ExitDialogActivity.class,
                new Intent(context, ExitDialogActivity.class).putExtra("remind", bean)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(alert.isFinishing());
    }

    /** J59: the alert of a due reminder shows over the page the user was on, not over a blank screen. */
    @Test
    public void alertShowsOverThePageBelow() {
        RemindBean bean = new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 60000, 0L, "Meeting", 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the alarm sound
        ExitDialogActivity alert = Robolectric.buildActivity(ExitDialogActivity.class,
                new Intent(context, ExitDialogActivity.class).putExtra("remind", bean)).setup().get();
        assertTrue(alert.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false));
        Drawable behind = alert.getWindow().getDecorView().getBackground();
        assertTrue(behind == null || behind.getOpacity() == PixelFormat.TRANSPARENT);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** J59: a reminder due while another app is in front rings in its notification: a sound of a second or more that can be heard. */
    @Test
    public void dueReminderNotificationRingsAudibly() throws Exception {
        RemindBean bean = new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 60000, 0L, "Meeting", 0);
        bean.setNeedNoti(1);
        new AlarmScheduler(context).insertRemind(bean);
        android.app.ActivityManager.RunningTaskInfo other = new android.app.ActivityManager.RunningTaskInfo();
        other.topActivity = new android.content.ComponentName("com.other.app", "com.other.app.Main");
        shadowOf((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(other));
        alarms().getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        android.net.Uri sound = shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0).sound;
        javax.sound.sampled.AudioInputStream audio = javax.sound.sampled.AudioSystem.getAudioInputStream(new java.io.BufferedInputStream(
                context.getResources().openRawResource(Integer.parseInt(sound.getLastPathSegment()))));
        assertTrue(audio.getFrameLength() >= audio.getFormat().getFrameRate()); // at least a second
        byte[] samples = audio.readAllBytes(); // unsigned 8-bit: 128 is silence
        int loudest = 0;
        for (byte sample : samples) {
            loudest = Math.max(loudest, Math.abs((sample & 0xff) - 128));
        }
        assertTrue(loudest > 64);
    }

    /** J59: two reminders due while another app is in front each keep their own notification. */
    @Test
    public void twoRemindersDueUnderAnotherAppGiveTwoNotifications() {
        AlarmScheduler scheduler = new AlarmScheduler(context);
        RemindBean first = new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 60000, 0L, "Meeting", 0);
        first.setNeedNoti(1);
        first = scheduler.insertRemind(first);
        RemindBean second = new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 120000, 0L, "Lab", 0);
        second.setNeedNoti(1);
        second = scheduler.insertRemind(second);
        android.app.ActivityManager.RunningTaskInfo other = new android.app.ActivityManager.RunningTaskInfo();
        other.topActivity = new android.content.ComponentName("com.other.app", "com.other.app.Main");
        shadowOf((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(other));
        new AlarmReceive().onReceive(context, new Intent(context, AlarmReceive.class).putExtra("remindId", first.getId()));
        new AlarmReceive().onReceive(context, new Intent(context, AlarmReceive.class).putExtra("remindId", second.getId()));
        assertEquals(2, shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
    }

    /** J60, J59: a reminder joined from a card (加入提醒, which refuses a time gone by) rings at the card's time. */
    @Test
    public void reminderJoinedFromACardRingsAtItsTime() {
        long due = System.currentTimeMillis() + 3600000L;
        Intent card = new Intent(context, RemindDetailByNetActivity.class).putExtra("remindeContent", "Web reminder")
                .putExtra("happenTime", due).putExtra("creatTime", System.currentTimeMillis());
        Robolectric.buildActivity(RemindDetailByNetActivity.class, card).setup().get().findViewById(R.id.join_reminder).performClick();
        assertEquals(due, alarms().getNextScheduledAlarm().getTriggerAtMs());
    }

    /** J58: with the reminder's only photo deleted in the gallery, a second tap on delete closed the app. */
    @Test
    public void secondDeleteInAnEmptiedGalleryKeepsItOpen() {
        ArrayList<AttImage> images = new ArrayList<AttImage>();
        images.add(new AttImage(0, 0, 0, "/missing.png", null));
        ImgEditGalleryActivity edit = Robolectric.buildActivity(ImgEditGalleryActivity.class,
                new Intent(context, ImgEditGalleryActivity.class).putParcelableArrayListExtra("imgDatas", images)).setup().get();
        edit.findViewById(R.id.edit_gallery_del).performClick();
        edit.findViewById(R.id.edit_gallery_del).performClick();
        edit.onBackPressed();
        assertEquals(0, shadowOf(edit).getResultIntent().getParcelableArrayListExtra("imgDatasBack").size());
    }

    /** J58: the editor the reminder box's "+" opens is titled 新增提醒. */
    @Test
    public void newReminderEditorIsTitledInWords() {
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().get();
        GroupTestSupport.tap(box.findViewById(R.id.iv_menu));
        AddRemindActivity editor = Robolectric.buildActivity(AddRemindActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();
        assertEquals("新增提醒", ((TextView) editor.findViewById(R.id.actionbar_tv_mid)).getText().toString());
    }

    /** J60: the reminder box's search row says 搜索, and so does the search screen it opens. */
    @Test
    public void reminderSearchReadsInWords() {
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().get();
        ViewGroup row = (ViewGroup) box.findViewById(R.id.reminder_search);
        assertEquals("搜索", ((TextView) row.getChildAt(0)).getText().toString());
        GroupTestSupport.tap(row);
        ReminderSearchActivity search = Robolectric.buildActivity(ReminderSearchActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();
        assertTrue(textShown(search.getWindow().getDecorView(), "搜索"));
    }

    private static boolean textShown(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (textShown(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** J60: a long press on a reminder's picture offers 转发 / 保存到相册 / 取消; a tap in the editor returns the list. */
    @Test
    public void galleryPictureAnswersLongPressAndTap() throws Exception {
        ImgDetailGalleryActivity gallery = galleryOfAPicture();
        File png = new File(context.getCacheDir(), "pic.png");
        View image = gallery.findViewById(R.id.item_vp_img);
        int[] at = new int[2];
        image.getLocationInWindow(at);
        touch(gallery.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, at[0] + image.getWidth() / 2f, at[1] + image.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100)); // the finger stays
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing());
        assertEquals("转发", ((TextView) menu.getContentView().findViewById(R.id.btn_down)).getText().toString());
        assertEquals("保存到相册", ((TextView) menu.getContentView().findViewById(R.id.btn_up)).getText().toString());
        assertEquals("取消", ((TextView) menu.getContentView().findViewById(R.id.btn_cancel)).getText().toString());

        ArrayList<AttImage> images = new ArrayList<AttImage>();
        images.add(new AttImage(0, 0, 0, png.getAbsolutePath(), null));
        ImgEditGalleryActivity edit = Robolectric.buildActivity(ImgEditGalleryActivity.class,
                new Intent(context, ImgEditGalleryActivity.class).putParcelableArrayListExtra("imgDatas", images)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        image = edit.findViewById(R.id.item_vp_img);
        image.getLocationInWindow(at);
        touch(edit.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, at[0] + image.getWidth() / 2f, at[1] + image.getHeight() / 2f);
        touch(edit.getWindow().getDecorView(), MotionEvent.ACTION_UP, at[0] + image.getWidth() / 2f, at[1] + image.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(1, shadowOf(edit).getResultIntent().getParcelableArrayListExtra("imgDatasBack").size());
    }

    /** J60: a picture long-pressed and then let go keeps the gallery open under its menu. */
    @Test
    public void galleryStaysOpenWhenALongPressIsLetGo() throws Exception {
        ImgDetailGalleryActivity gallery = galleryOfAPicture();
        View image = gallery.findViewById(R.id.item_vp_img);
        int[] at = new int[2];
        image.getLocationInWindow(at);
        touch(gallery.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, at[0] + image.getWidth() / 2f, at[1] + image.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(gallery.getWindow().getDecorView(), MotionEvent.ACTION_UP, at[0] + image.getWidth() / 2f, at[1] + image.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gallery.isFinishing());
    }

    /** J60: a picture stood in a 200dp band at the top of the gallery, and a picture smaller than that in a strip as tall as itself, the screen under it blank and deaf to the tap that closes the gallery. */
    @Test
    public void galleryPictureFillsItsPage() throws Exception {
        ImgDetailGalleryActivity gallery = galleryOfAPicture();
        View screen = gallery.findViewById(android.R.id.content);
        View picture = gallery.findViewById(R.id.item_vp_img);
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        assertEquals(screen.getBottom(), at[1] + picture.getHeight());
    }

    /** The detail gallery of one 40x30 picture, shown and laid out. */
    private ImgDetailGalleryActivity galleryOfAPicture() throws Exception {
        File png = new File(context.getCacheDir(), "pic.png");
        Bitmap pic = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            pic.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(png.getAbsolutePath());
        ImgDetailGalleryActivity gallery = Robolectric.buildActivity(ImgDetailGalleryActivity.class,
                new Intent(context, ImgDetailGalleryActivity.class).putStringArrayListExtra("imgUrls", urls)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    /** J60: 转发 on a reminder's picture opens the text on its own screen, which a tap below the text closes. */
    @Test
    public void forwardedPictureScreenClosesOnATapBelowTheText() {
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(new File(context.getCacheDir(), "pic.png").getAbsolutePath());
        ImgDetailGalleryActivity gallery = Robolectric.buildActivity(ImgDetailGalleryActivity.class,
                new Intent(context, ImgDetailGalleryActivity.class).putStringArrayListExtra("imgUrls", urls)).setup().get();
        gallery.shareImage(0); // the long-press menu's 转发
        Activity text = Robolectric.buildActivity(ChatMessageBigTextActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = text.getWindow().getDecorView();
        touch(root, MotionEvent.ACTION_DOWN, root.getWidth() / 2f, root.getHeight() - 20);
        touch(root, MotionEvent.ACTION_UP, root.getWidth() / 2f, root.getHeight() - 20);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text.isFinishing());
    }

    private static void touch(View root, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        root.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** J60: in the batch editor opened by a long press, a tap on a row selects it for 删除. */
    /** J60: a reminder ticked in the batch editor stays ticked after a turn, and 删除 deletes it. */
    @Test
    public void reminderTickedInTheBatchEditorIsDeletedAfterATurn() {
        new AlarmScheduler(context).insertRemind(new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 60000, 0L, "Call Bob", 0));
        new AlarmScheduler(context).insertRemind(new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 120000, 0L, "Lab", 0));
        ActivityController<GroupEditActivity> controller = Robolectric.buildActivity(GroupEditActivity.class,
                new Intent(context, GroupEditActivity.class).putExtra("happenFlag", 0)).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) controller.get().findViewById(R.id.group_edit_lv);
        list.performItemClick(list.getChildAt(0), 0, 0); // "Call Bob" ticked
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        GroupEditActivity turned = controller.configurationChange(landscape).get();
        turned.findViewById(R.id.group_edit_delete_tv).performClick();
        assertEquals(1, stored().size());
        assertEquals("Lab", stored().get(0).getRemindContent());
    }

    /** J60: the batch editor's reminders reach the screen's foot (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void batchEditorsRemindersReachTheScreensFoot() {
        new AlarmScheduler(context).insertRemind(new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 60000, 0L, "Call Bob", 0));
        GroupEditActivity edit = Robolectric.buildActivity(GroupEditActivity.class,
                new Intent(context, GroupEditActivity.class).putExtra("happenFlag", 0)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View list = edit.findViewById(R.id.group_edit_lv), screen = edit.findViewById(android.R.id.content);
        int[] at = new int[2], content = new int[2];
        list.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        assertEquals(content[1] + screen.getHeight(), at[1] + list.getHeight());
    }

    @Test
    public void tappedRowInTheBatchEditorIsDeleted() {
        RemindBean bean = new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 60000, 0L, "Call Bob", 0);
        bean.setNeedNoti(1);
        new AlarmScheduler(context).insertRemind(bean);
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((SwipeLayout) ((ListView) box.findViewById(R.id.remind_box_lv)).getChildAt(0)).getSurfaceView().performLongClick();
        GroupEditActivity edit = Robolectric.buildActivity(GroupEditActivity.class, shadowOf(box).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((ListView) edit.findViewById(R.id.group_edit_lv)).getChildAt(0);
        assertEquals(Color.WHITE, ((GradientDrawable) edit.findViewById(R.id.group_edit_delete_tv).getBackground()).getColor().getDefaultColor()); // the grey 删除 stands on white until a row is chosen
        assertTrue(row.findViewById(R.id.item_box_header).getTop() < row.findViewById(R.id.group_edit_item_cb).getTop()); // J60: the day's heading tops its first row
        int[] at = new int[2];
        row.getLocationInWindow(at);
        touch(edit.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f);
        touch(edit.getWindow().getDecorView(), MotionEvent.ACTION_UP, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list clicks after its pressed-state delay
        assertEquals("删除", ((TextView) edit.findViewById(R.id.group_edit_delete_tv)).getText().toString()); // the button says what it does
        GroupTestSupport.tap(edit.findViewById(R.id.group_edit_delete_tv));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void swipedRowsDoneButtonMarksTheReminderDone() {
        RemindBean bean = new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 60000, 0L, "Call Bob", 0);
        bean.setNeedNoti(1);
        new AlarmScheduler(context).insertRemind(bean);
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        swipeOpenAndTap(box, R.id.item_flag_done);
        assertTrue(stored().isEmpty());
        assertEquals("Call Bob", new RemindDao(context).getByAccountAndRead(RemindConstants.tempPath, 1).get(0).getRemindContent());
    }

    /** J60, J59: a daily reminder marked done from its swiped row comes back for the next day with its alarm, as the alert's 完成 keeps it. */
    @Test
    public void dailyReminderMarkedDoneInTheBoxRingsTheNextDay() {
        long due = System.currentTimeMillis() + 60000;
        assertEquals(due + 24L * 3600 * 1000, dailyReminderDoneInTheBox(due).getTriggerAtMs());
        RemindBoxActivity again = Robolectric.buildActivity(RemindBoxActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ListView) again.findViewById(R.id.remind_box_lv)).getChildAt(0).findViewById(R.id.item_box_clock_icon).isShown());
    }

    /** J60, J59: a daily reminder marked done on its detail (已完成) comes back for the next day with its alarm. */
    @Test
    public void dailyReminderMarkedDoneOnItsDetailRingsTheNextDay() {
        long due = System.currentTimeMillis() + 60000;
        RemindBean bean = new RemindBean(0, System.currentTimeMillis(), due, 24L * 3600 * 1000, "Call Bob", 0);
        bean.setNeedNoti(1);
        new AlarmScheduler(context).insertRemind(bean);
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().get();
        ListView list = (ListView) box.findViewById(R.id.remind_box_lv);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        RemindDetailActivity detail = Robolectric.buildActivity(RemindDetailActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();
        GroupTestSupport.tap(detail.findViewById(R.id.set_done));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(due + 24L * 3600 * 1000, alarm.getTriggerAtMs());
    }

    /** J60: a daily reminder marked done from its swiped row is listed at once for the next day, not only when the box opens again. */
    @Test
    public void dailyReminderMarkedDoneInTheBoxIsListedForTheNextDay() {
        long due = System.currentTimeMillis() + 60000;
        new AlarmScheduler(context).insertRemind(new RemindBean(0, System.currentTimeMillis(), due, 24L * 3600 * 1000, "Call Bob", 0));
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        swipeOpenAndTap(box, R.id.item_flag_done);
        ListView list = (ListView) box.findViewById(R.id.remind_box_lv);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(due + 24L * 3600 * 1000, ((RemindBean) list.getAdapter().getItem(0)).getHappenTime().longValue());
        assertFalse(box.findViewById(R.id.no_remind).isShown());
    }

    /** J60, J58: a daily reminder with a photo and a note card, marked done from its swiped row, comes back the next day with both, as the alert's 完成 keeps them. */
    @Test
    public void dailyReminderMarkedDoneInTheBoxKeepsItsPhotoAndCard() {
        storeDailyReminderWithPhotoAndCard();
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        swipeOpenAndTap(box, R.id.item_flag_done);
        assertNextDayShowsPhotoAndCard();
    }

    /** J60, J58: a daily reminder with a photo and a note card, marked done on its detail (已完成), comes back the next day with both. */
    @Test
    public void dailyReminderMarkedDoneOnItsDetailKeepsItsPhotoAndCard() {
        storeDailyReminderWithPhotoAndCard();
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().get();
        ListView list = (ListView) box.findViewById(R.id.remind_box_lv);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        RemindDetailActivity detail = Robolectric.buildActivity(RemindDetailActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();
        GroupTestSupport.tap(detail.findViewById(R.id.set_done));
        assertNextDayShowsPhotoAndCard();
    }

    /** Stores a daily reminder due in a minute with one photo and a note card. */
    private void storeDailyReminderWithPhotoAndCard() {
        RemindBean bean = new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 60000, 24L * 3600 * 1000, "Read it", 0);
        bean.setNoteJsonString("{\"attachmentType\":2,\"att_note\":{\"title\":\"Trip plan\"}}");
        bean = new AlarmScheduler(context).insertRemind(bean);
        new ImageAttDao(context).insert(new AttImage(0, bean.getId(), 0, "/missing.png", null));
    }

    /** The box, opened again, shows the next day's reminder with its photo and its card. */
    private void assertNextDayShowsPhotoAndCard() {
        RemindBoxActivity again = Robolectric.buildActivity(RemindBoxActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((ListView) again.findViewById(R.id.remind_box_lv)).getChildAt(0);
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.item_box_img_container)).getChildCount());
        assertEquals("Trip plan", ((TextView) row.findViewById(R.id.item_box_att_container).findViewById(R.id.att_title_tv)).getText().toString());
    }

    /** J59, J58: a monthly reminder (每月重复) on the 15th, marked done on its alert, comes back on the 15th of the next month, not 30 days on (the 14th after January). */
    @Test
    public void monthlyReminderDoneOnItsAlertComesBackOnTheSameDayNextMonth() throws Exception {
        Calendar due = Calendar.getInstance();
        due.set(due.get(Calendar.YEAR) + 1, Calendar.JANUARY, 15, 9, 0, 0);
        RemindBean bean = new RemindBean(0, System.currentTimeMillis(), due.getTimeInMillis(), 30 * RemindConstants.ONE_DAY, "Pay the rent", 0);
        bean.setNeedNoti(1);
        new AlarmScheduler(context).insertRemind(bean);
        nextAlarmRingsAndItsAlertIsMarkedDone();

        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((ListView) box.findViewById(R.id.remind_box_lv)).getChildAt(0);
        assertEquals("02月15日", ((TextView) row.findViewById(R.id.item_box_date)).getText().toString().substring(0, 6));
    }

    /** The next alarm rings, and its alert's 已完成 is tapped. */
    private void nextAlarmRingsAndItsAlertIsMarkedDone() throws Exception {
        alarms().getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the alarm sound
        Robolectric.buildActivity(ExitDialogActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        GroupTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.flag_done_tv));
    }

    /** J60, J58: a yearly reminder (每年重复) on 1 March, marked done from its swiped row before a leap year, comes back on 1 March, not 365 days on (29 February). */
    @Test
    public void yearlyReminderDoneInTheBoxComesBackOnTheSameDayNextYear() {
        java.util.GregorianCalendar due = new java.util.GregorianCalendar();
        int year = due.get(Calendar.YEAR) + 1;
        while (!due.isLeapYear(year + 1)) year++;
        due.set(year, Calendar.MARCH, 1, 9, 0, 0);
        new AlarmScheduler(context).insertRemind(new RemindBean(0, System.currentTimeMillis(), due.getTimeInMillis(), 365 * RemindConstants.ONE_DAY, "Renew the card", 0));
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        swipeOpenAndTap(box, R.id.item_flag_done);
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((ListView) box.findViewById(R.id.remind_box_lv)).getChildAt(0);
        assertEquals("03月01日", ((TextView) row.findViewById(R.id.item_box_date)).getText().toString().substring(0, 6));
    }

    /** J60, J59: a daily reminder left two days past (its alert put off), marked done from its swiped row, rings at its next time to come, not at yesterday's, which never rang. */
    @Test
    public void dailyReminderMarkedDoneDaysLateRingsAtItsNextTimeToCome() {
        long day = 24L * 3600 * 1000;
        long due = System.currentTimeMillis() - 2 * day + 3600 * 1000;
        assertEquals(due + 2 * day, dailyReminderDoneInTheBox(due).getTriggerAtMs());
    }

    /** A daily reminder with its alarm on, due then, marked done from its swiped row in the box: the alarm set next. */
    private ShadowAlarmManager.ScheduledAlarm dailyReminderDoneInTheBox(long due) {
        RemindBean bean = new RemindBean(0, Math.min(due, System.currentTimeMillis()) - 60000, due, 24L * 3600 * 1000, "Call Bob", 0);
        bean.setNeedNoti(1);
        new AlarmScheduler(context).insertRemind(bean);
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        swipeOpenAndTap(box, R.id.item_flag_done);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull(alarm);
        return alarm;
    }

    /** J60: the box's last reminder deleted from its swiped row leaves the box saying it has none. */
    @Test
    public void lastReminderDeletedFromItsSwipedRowLeavesTheNoDataLabel() {
        new AlarmScheduler(context).insertRemind(new RemindBean(0, System.currentTimeMillis(), System.currentTimeMillis() + 60000, 0L, "Call Bob", 0));
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        swipeOpenAndTap(box, R.id.item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stored().isEmpty());
        assertTrue(box.findViewById(R.id.no_remind).isShown());
    }

    /** J60, J59: a delete confirmed after another reminder's alert was marked done over the box deletes the reminder chosen, not the one moved into its row. */
    @Test
    public void deleteConfirmedAfterAnAlertOverTheBoxDeletesTheChosenReminder() throws Exception {
        long now = System.currentTimeMillis();
        RemindBean due = new RemindBean(0, now, now + 60000, 0L, "Call Bob", 0);
        due.setNeedNoti(1);
        new AlarmScheduler(context).insertRemind(due);
        new AlarmScheduler(context).insertRemind(new RemindBean(0, now, now + 120000, 0L, "Buy milk", 0));
        new AlarmScheduler(context).insertRemind(new RemindBean(0, now, now + 180000, 0L, "Water plants", 0));
        ActivityController<RemindBoxActivity> box = Robolectric.buildActivity(RemindBoxActivity.class).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        swipeOpenAndTap(box.get(), 1, R.id.item_delete); // Buy milk
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();

        box.pause(); // Call Bob's alarm rings over the box, and its alert is marked done
        nextAlarmRingsAndItsAlertIsMarkedDone();
        box.resume();

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stored().size());
        assertEquals("Water plants", stored().get(0).getRemindContent());
    }

    /** Swipes the box's first row from its right edge to its left, then taps the action where it shows. */
    private static void swipeOpenAndTap(RemindBoxActivity box, int action) {
        swipeOpenAndTap(box, 0, action);
    }

    /** Swipes the box's row (of those shown) from its right edge to its left, then taps the action where it shows. */
    private static void swipeOpenAndTap(RemindBoxActivity box, int rowIndex, int action) {
        View window = box.getWindow().getDecorView();
        View row = ((ListView) box.findViewById(R.id.remind_box_lv)).getChildAt(rowIndex);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float y = at[1] + row.getHeight() / 2f;
        touch(window, MotionEvent.ACTION_DOWN, at[0] + row.getWidth() - 5, y);
        for (int x = row.getWidth() - 25; x > 5; x -= 20) {
            touch(window, MotionEvent.ACTION_MOVE, at[0] + x, y);
        }
        touch(window, MotionEvent.ACTION_UP, at[0] + 5, y);
        shadowOf(Looper.getMainLooper()).idle();
        View button = row.findViewById(action);
        button.getLocationInWindow(at);
        touch(window, MotionEvent.ACTION_DOWN, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f);
        touch(window, MotionEvent.ACTION_UP, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
