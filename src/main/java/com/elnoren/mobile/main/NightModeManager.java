/*
 * Handles day and night display in two ways. Per activity, an instance adds a non-touchable
 * colored view to the window in night mode and removes it in day mode. Statically, it keeps the
 * current skin mode, notifies registered listeners when it changes, and maps a resource id to its
 * "_n"-suffixed night variant by name, caching the lookups. Static state is shared by every
 * caller, while overlay state belongs to each instance.
 */
package com.elnoren.mobile.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.mobile.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NightModeManager {
    public static final int MODE_DAY = 0;
    public static final int MODE_NIGHT = 1;

    public static final String SKIN_KEY = "appSkin";

    private static final String NIGHT_SUFFIX = "_n";

    /**
     * Static, so listeners stay registered across activities until removeListener is called.
     */
    private static List<SkinChangeListener> listeners = new LinkedList<>();

    public interface SkinChangeListener {
        void onSkinChanged();
    }

    private Activity activity;
    private View overlayView = null;

    protected WindowManager windowManager;
    /**
     * Static and starts at 0, which is MODE_DAY, until setSkinMode changes it.
     */
    private static int currentMode;
    private boolean overlayShown;

    /**
     * Maps resource type name to a map from suffixed entry name to the id found; a 0 is stored
     * when no variant exists.
     */
    private static HashMap<String, HashMap<String, Integer>> resourceIdCache = new HashMap<>();

    public static NightModeManager create() {
        return new NightModeManager();
    }

    /**
     * Must be called before toggleOverlay, since showing and hiding use the activity and window
     * manager set here.
     */
    public NightModeManager attach(Activity activity) {
        this.activity = activity;
        windowManager = (WindowManager) activity
                .getSystemService(activity.WINDOW_SERVICE);
        return this;
    }

    /**
     * Any mode other than MODE_DAY shows the overlay.
     */
    public void toggleOverlay(int mode) {
        if (mode == MODE_DAY) {
            hideOverlay();
        } else {
            showOverlay();
        }
    }

    protected void showOverlay() {
        // Guard keeps repeated calls from adding a second view to the window.
        if (overlayShown) {
            return;
        }

        // Not focusable and not touchable, so input passes through to the activity beneath the
        // overlay.
        WindowManager.LayoutParams overlayParameters = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.WRAP_CONTENT);

        overlayParameters.gravity = Gravity.BOTTOM;
        // Offsets the view 10 pixels up from the bottom edge given by the gravity.
        overlayParameters.y = 10;

        overlayView = new View(activity);
        overlayView.setBackgroundResource(R.color.night_float_color);

        windowManager.addView(overlayView, overlayParameters);
        overlayShown = true;
    }

    protected void hideOverlay() {
        // Does nothing when no overlay view exists.
        if (overlayView != null) {
            windowManager.removeView(overlayView);
            overlayView = null;
            overlayShown = false;
        }
    }


    public static void setSkinMode(int mode){
        // Listeners are called only on an actual change, synchronously, on the calling thread;
        // setting the same mode again does nothing.
        if (currentMode != mode) {
            currentMode = mode;
            if (listeners.size() > 0){
                for (SkinChangeListener listener : listeners){
                    listener.onSkinChanged();
                }
            }
        }
    }

    public static int getNightResourceId(Context context, int rId) {
        return resolveResourceId(context, rId, getCurrentMode());
    }

    public static int resolveResourceId(Context context, int rId, int mode) {
        // Day mode uses the id unchanged and skips the cache.
        if (mode == MODE_DAY) return rId;
        // These lookups sit outside the try, so an unknown rId throws to the caller.
        String entryName = context.getResources().getResourceEntryName(rId);
        String typeName = context.getResources().getResourceTypeName(rId);

        HashMap<String, Integer> resIds = resourceIdCache.get(typeName);
        // A new map is put into the cache only after the identifier lookup below succeeds.
        if (null == resIds) {
            resIds = new HashMap<>();
        }
        Integer resId = resIds.get(entryName + NIGHT_SUFFIX);
        // A cached 0 is not returned, so a variant found missing is looked up again on each call.
        if(null != resId && resId != 0){
            return resId;
        }

        try {
            // getIdentifier returns 0 rather than throwing when the name is not found, so a 0
            // result falls back to rId.
            resId = context.getResources().getIdentifier(entryName + NIGHT_SUFFIX,
                    typeName, context.getPackageName());
            // Example: a color entry named "bg" in night mode looks up "bg_n" of type "color"; its
            // id is cached, and if absent 0 is cached and rId is returned.
            resIds.put(entryName + NIGHT_SUFFIX, resId);
            resourceIdCache.put(typeName, resIds);
            return resId != 0 ? resId : rId;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return rId;
    }

    public static int getNightColor(Context context, int rId) {
        return context.getResources().getColor(
                getNightResourceId(context, rId));
    }

    /** The color of rId in the current mode (its "_n" variant at night). */
    public static int getColor(Context context, int rId) {
        return getNightColor(context, rId);
    }

    /** The drawable id of rId in the current mode (its "_n" variant at night). */
    public static int getDrawableId(Context context, int rId) {
        return getNightResourceId(context, rId);
    }

    /**
     * Uses the mode passed in rather than the current mode.
     */
    public static int resolveColor(Context context,int rId,int mode){
        return context.getResources().getColor(resolveResourceId(context,rId,mode));
    }

    public static void addListener(SkinChangeListener listener) {
        // The contains check keeps a listener from being registered twice, so it is notified once
        // per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(SkinChangeListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public static int getCurrentMode() {
        return currentMode;
    }
}
