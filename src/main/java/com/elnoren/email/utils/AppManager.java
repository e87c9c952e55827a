/*
 * Keeps one process-wide registry of activities, keyed by class simple name and held through weak
 * references, so finishAll can close every registered screen that is still reachable without
 * keeping it in memory.
 */
package com.elnoren.email.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class AppManager {

    private static AppManager instance;

    private HashMap<String, WeakReference<Activity>> activities;


    private AppManager(){
        activities = new HashMap<String, WeakReference<Activity>>();
    }

    public static AppManager getInstance(){
        if(instance == null){
            instance = new AppManager();
        }
        return instance;
    }


    /**
     * 注册activity到管理器中
     */
    public void register(Activity activity){
        if(activity != null){
            WeakReference<Activity> wr = new WeakReference<Activity>(activity);
            // Keying by simple class name means a second instance of the same activity class
            // replaces the first, so only the latest one is finished later.
            activities.put(activity.getClass().getSimpleName(),wr);
        }
    }



    /**
     * 销毁所有已注册且仍存在的activity
     */
    public void finishAll(){
        Set<String> set = activities.keySet();
        for(Iterator<String> iterator = set.iterator();iterator.hasNext();){
            String key = iterator.next();
            WeakReference<Activity> wr = activities.get(key);
            //如果此activity对象存在就退出
            if(wr != null && wr.get() != null){
                // Entries are never removed, so references already cleared by garbage collection
                // are skipped here.
                wr.get().finish();//销毁此activity
            }
        }
    }

    /**
     * 判断当前activity是否已经被销毁了
     */
    public static boolean isActivityDestroyed(Context context){
        // The context must be an Activity because it is cast before isFinishing is called; null
        // counts as destroyed.
        if(context == null ||
                (((Activity)context).isFinishing()))
        {
            return true;
        }else{
            return false;
        }
    }

}
