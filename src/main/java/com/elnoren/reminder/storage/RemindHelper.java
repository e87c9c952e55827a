/*
 * Static entry points that connect screens to reminder storage. They look reminders up by create
 * time through RemindDao, send inserts and updates through AlarmScheduler, open detail or add
 * screens with Intents, and replace a reminder's image attachments through ImageAttDao. Each call
 * builds fresh DAO or scheduler objects, so no state is kept between calls.
 */
package com.elnoren.reminder.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.reminder.activity.AddRemindActivity;
import com.elnoren.reminder.activity.RemindDetailActivity;
import com.elnoren.reminder.activity.RemindDetailByNetActivity;
import com.elnoren.reminder.attachment.ImageAttDao;
import com.elnoren.reminder.bean.AttImage;
import com.elnoren.reminder.bean.RemindBean;

import java.util.ArrayList;
import java.util.List;

public class RemindHelper {

    /**
     * Returns null when the current account has no unread reminder.
     */
    public static RemindBean getFirstUnread(Context context){
        RemindDao dao = new RemindDao(context) ;
        return dao.getFirstUnread() ;
    }

    public static void showError(Context context,String message){

    }
    public static void showMessage(Context context,String message){

    }
    public static void refresh(Context context){

    }

    /**
     * If a stored reminder has this create time, it is passed as a Parcelable under "remind" to
     * RemindDetailActivity. Otherwise RemindDetailByNetActivity receives the three given values as
     * separate extras.
     */
    public static void openRemindDetail(Context context,Long creatTime,Long happenTime,String remindeContent){
        RemindDao dao = new RemindDao(context) ;
        RemindBean remind = dao.getByCreateTime(creatTime) ;
        if (remind!=null){
            Intent intent = new Intent(context, RemindDetailActivity.class) ;
            Bundle bundle = new Bundle();
            bundle.putParcelable("remind", remind);
            intent.putExtras(bundle) ;
            context.startActivity(intent) ;

        }else{
            Intent intent = new Intent(context, RemindDetailByNetActivity.class) ;
            intent.putExtra("remindeContent",remindeContent) ;
            intent.putExtra("happenTime",happenTime) ;
            intent.putExtra("creatTime",creatTime) ;

            context.startActivity(intent) ;
        }
    }

    /**
     * Returns null, not an empty list, when reminds is null or empty. Otherwise every reminder
     * gets the same note JSON and is inserted through the scheduler, and the scheduler's results
     * are returned in input order.
     */
    public static List<RemindBean> saveNoteForAll(Context context,List<RemindBean> reminds,String noteJson){
        AlarmScheduler scheduler = new AlarmScheduler(context) ;
        List<RemindBean> localReminds ;
        if (reminds ==null||reminds.size()<=0){
            localReminds = null ;
        }else{
            localReminds = new ArrayList<RemindBean>() ;
            for (RemindBean remind : reminds) {
                // This changes the caller's beans in place.
                remind.setNoteJsonString(noteJson);
                localReminds.add(scheduler.insertRemind(remind)) ;
            }
        }

        if (localReminds!=null&&localReminds.size()>0){
            for (RemindBean remind : reminds) {
                // Attachments are saved under each input bean's getId() with its local images.
                RemindHelper.saveAttachments(context, remind.getId(), remind.getLocalImgs()) ;
            }
        }

        return localReminds;
    }

    /**
     * Does nothing when no reminder has this create time; otherwise only the note changes and the
     * whole bean goes through the scheduler's update.
     */
    public static void updateNote(Context context,Long creatTime,String noteJson){
        RemindDao dao = new RemindDao(context) ;
        RemindBean remind = dao.getByCreateTime(creatTime) ;
        if (remind!=null){
            remind.setNoteJsonString(noteJson);
            AlarmScheduler scheduler = new AlarmScheduler(context) ;
            scheduler.updateRemind(remind) ;
        }
    }

    public static void deleteRemind(Context context,Long creatTime){
        RemindDao dao = new RemindDao(context) ;
        // Deletes directly through the DAO rather than through the scheduler; image rows for the
        // reminder are not removed here.
        dao.deleteByCreateTime(creatTime);
    }

    /**
     * 打开新增提醒页面
     */
    public static void openAddRemind(Activity activity, String noteJsonString, int requestCode){
        Intent intent = new Intent(activity, AddRemindActivity.class) ;
        // The note JSON travels under the extra key "attachmentJson".
        intent.putExtra("attachmentJson",noteJsonString);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Existing images are deleted first, so a null or empty list clears all images of the
     * reminder. Each new image is stamped with remindId before the batch insert.
     */
    public static void saveAttachments(Context context, int remindId, List<AttImage> images) {
        ImageAttDao dao = new ImageAttDao(context) ;

        dao.deleteByReminderId(remindId);
        if (images!=null&&images.size()>0){
            for (AttImage image : images) {
                image.setReminderId(remindId);
            }
            dao.insertAll(images);
        }
    }
}
