/*
 * Tracks whether each first-run guide cover has been shown, keeping the answer in two places:
 * in-memory AppConfig flags read by the shouldShow methods, and preference entries read by the
 * get...State methods. Each mark method except markFirstCreateNoteCoverShown writes the preference
 * and then sets the matching AppConfig flag, so the cover stops showing at once in this process. A
 * stored state counts as done when its preference holds any non-empty string; the module cover
 * alone stores an int. The single shared instance also carries a select listener, a dismiss
 * listener and an index that every caller reads and replaces.
 */
package com.elnoren.mobile.main;

import android.content.Context;

import com.elnoren.mobile.util.PreferenceUtil;
import com.gartetor.AppConfig;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;

/**
 * 用于管理app中首次打开时用于说明用户操作指南的样式
 */
public class CoverGuideManager {
    /**
     * Stores the int FLAG_SET, unlike the other keys, so it is read back with getInt2 rather than
     * as a string.
     */
    private static final String KEY_MODULE_COVER = "moduleCover";//模块页面的导航覆盖
    private static final String KEY_NEW_VERSION_COVER_IN_MODEL = "newVersionCoverInModel";//模块页面的导航覆盖
    private static final String KEY_MODULE_NEW_VERSION_COVER = "moduleNewversionCover";//模块页面的导航覆盖
    /**
     * These keys store the app version string at the moment the cover was marked shown; only
     * emptiness is checked later, so any recorded version counts as shown.
     */
    private static final String KEY_NEW_VERSION_GUIDE_PAGER = "newVersionGuidePager00";   //新版本导航页
    private static final String KEY_NEW_VERSION_3_1_2 = "newVersion_3.1.2";             //新版本导航页3.1.2
    private static final String KEY_FIRST_COME_COURSE_COVER = "firstComeCourseCoverView";   //首次进入课程的导航
    private static final String KEY_FIRST_CREATE_NOTE_COVER = "firstCreateNoteCoverView";   //首次新建笔记的导航
    private final static String KEY_NEW_NOTE_COVER_3_2_1 = "newNoteCoverView_3.2.1";       //新版本新建笔记的导航页3.2.1
    private final static String KEY_NEW_NOTE_COVER_3_2_2 = "newNoteCoverView_3.2.2";       //新版本新建笔记的导航页3.2.2


    /**
     * Values returned by the state getters; they equal FLAG_SET and FLAG_UNSET, so callers can
     * compare against these public names.
     */
    public static final int STATE_DONE = 1;
    public static final int STATE_PENDING = 0;
    private static final int FLAG_SET = 1;
    private static final int FLAG_UNSET = 0;
    /**
     * Listener and index fields live on the singleton, so a later setter call replaces what an
     * earlier caller registered.
     */
    private SelectListener selectListener;
    private DismissListener dismissListener;
    private static CoverGuideManager instance;
    private CoverGuideManager() {

    }

    private int index;

    /**
     * Creates the shared instance lazily on first call, checking for null again inside the class
     * lock before constructing.
     */
    public static CoverGuideManager getInstance() {
        if (instance == null) {
            synchronized (CoverGuideManager.class) {
                if (instance == null) {
                    instance = new CoverGuideManager();
                }
            }
        }
        return instance;
    }


    /**
     * Reads only the AppConfig flag, not the preference, so the persisted state matters here only
     * once something copies it into that flag.
     */
    public boolean shouldShowModuleCover(Context context) {
        return AppConfig.moduleCoverFlag != FLAG_SET;
    }

    /**
     * Writes the preference before setting the in-memory flag, so both sources agree once this
     * returns.
     */
    public void markModuleCoverShown(Context context) {
        PreferenceUtil.putInt2(context, KEY_MODULE_COVER, FLAG_SET);
        AppConfig.moduleCoverFlag = FLAG_SET;
    }

    /**
     * Returns FLAG_UNSET (0) when the key was never written, so a fresh install reads as pending.
     */
    public int getModuleCoverState(Context context) {
        return PreferenceUtil.getInt2(context, KEY_MODULE_COVER, FLAG_UNSET);
    }


    public boolean shouldShowNewVersionCoverInModel(Context context) {
        return AppConfig.newVersionCoverInModelFlag != FLAG_SET;
    }
    public void markNewVersionCoverInModelShown(Context context) {
        PreferenceUtil.putValue(context,KEY_NEW_VERSION_COVER_IN_MODEL,ActivityUtils.getAppVersion(context));
        AppConfig.newVersionCoverInModelFlag = FLAG_SET;
    }
    public void markNewVersionGuideShown(Context context,int newVersion){
        PreferenceUtil.putValue(context,KEY_NEW_VERSION_GUIDE_PAGER,ActivityUtils.getAppVersion(context));
        AppConfig.newVersionGuidePagerFlag = FLAG_SET;
    }
    //标示首次新建笔记的引导页显示
    public void markFirstCreateNoteCoverShown(Context context){
        // Only persists; no AppConfig flag is touched, so this cover's state is known only through
        // getFirstCreateNoteCoverState.
        PreferenceUtil.putValue(context,KEY_FIRST_CREATE_NOTE_COVER,ActivityUtils.getAppVersion(context));
    }
    public int getFirstCreateNoteCoverState(Context context) {
        // Example: after the mark method stores a version such as "3.2.1", the string is non-empty
        // and 1 is returned; with nothing stored the default "" gives 0.
        String appVersion = PreferenceUtil.getString3(context,KEY_FIRST_CREATE_NOTE_COVER,"");
        return StringUtils3.isEmpty(appVersion) ? FLAG_UNSET : FLAG_SET;

    }
	public int getNewVersionGuidePagerState(Context context){
        String appVersion = PreferenceUtil.getString3(context,KEY_NEW_VERSION_GUIDE_PAGER,"");
        return StringUtils3.isEmpty(appVersion) ? FLAG_UNSET : FLAG_SET;
    }
    public boolean shouldShowNewVersionGuide() {
        return AppConfig.newVersionGuidePagerFlag != FLAG_SET;
    }
    public int getNewVersionCoverInModelState(Context context) {
        String appVersion = PreferenceUtil.getString3(context,KEY_NEW_VERSION_COVER_IN_MODEL,"");
        return StringUtils3.isEmpty(appVersion) ? FLAG_UNSET : FLAG_SET;
    }

    public boolean shouldShowNewVersion312Cover() {
        return AppConfig.newVersion312Flag != FLAG_SET;
    }

    public int getNewVersion312State(Context context) {
        return getGuideCoverState(context, KEY_NEW_VERSION_3_1_2);
    }

    public void markNewVersion312Shown(Context context) {
        PreferenceUtil.putValue(context, KEY_NEW_VERSION_3_1_2, ActivityUtils.getAppVersion(context));
        AppConfig.newVersion312Flag = FLAG_SET;
    }

    public boolean shouldShowFirstComeCourseCover() {
        return AppConfig.firstComeCourseCoverFlag != FLAG_SET;
    }

    public int getFirstComeCourseCoverState(Context context) {
        return getGuideCoverState(context, KEY_FIRST_COME_COURSE_COVER);
    }

    public void markFirstComeCourseCoverShown(Context context) {
        PreferenceUtil.putValue(context, KEY_FIRST_COME_COURSE_COVER, ActivityUtils.getAppVersion(context));
        AppConfig.firstComeCourseCoverFlag = FLAG_SET;
    }

    public boolean shouldShowNewNoteCover321() {
        return AppConfig.newNoteCover321Flag != FLAG_SET;
    }

    public int getNewNoteCover321State(Context context) {
        return getGuideCoverState(context, KEY_NEW_NOTE_COVER_3_2_1);
    }

    public void markNewNoteCover321Shown(Context context) {
        PreferenceUtil.putValue(context, KEY_NEW_NOTE_COVER_3_2_1, ActivityUtils.getAppVersion(context));
        AppConfig.newNoteCover321Flag = FLAG_SET;
    }

    public boolean shouldShowNewNoteCover322() {
        return AppConfig.newNoteCover322Flag != FLAG_SET;
    }

    public int getNewNoteCover322State(Context context) {
        return getGuideCoverState(context, KEY_NEW_NOTE_COVER_3_2_2);
    }

    public void markNewNoteCover322Shown(Context context) {
        PreferenceUtil.putValue(context, KEY_NEW_NOTE_COVER_3_2_2, ActivityUtils.getAppVersion(context));
        AppConfig.newNoteCover322Flag = FLAG_SET;
    }

    // 已记录版本号返回1，否则返回0
    private int getGuideCoverState(Context context, String coverKey) {
        String appVersion = PreferenceUtil.getString3(context, coverKey,"");
        return StringUtils3.isEmpty(appVersion) ? FLAG_UNSET : FLAG_SET;
    }


    public void setSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Calls the listener directly, so setSelectListener must have been called first.
     */
    public void notifySelect(int position) {
        selectListener.onSelect(position);
    }

    /**
     * A plain shared position, set and read by callers through the singleton.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Does nothing when no dismiss listener is registered.
     */
    public void notifyDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public interface SelectListener {
        public void onSelect(int position);
    }

    public interface DismissListener {
        public void onDismiss();
    }

}
