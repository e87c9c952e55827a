/*
 * Plays a caller's voice attachments through the shared AudioPlayerManager, as one app-wide
 * instance. play drops rapid taps and asks for confirmation on mobile data. startPlayback keeps
 * only the voice items and records the starting activity, and loadAndPlay registers this class's
 * callbacks and hands the manager a list of titles under a fresh session id. The manager then asks
 * for each item's URL, which a background task resolves through a conversion or a download
 * endpoint, preferring a local copy. Progress for one item at a time is stored per user in
 * SharedPreferences and offered back as a start position, and state changes are passed to
 * registered listeners.
 */
package com.elnoren.mobile.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.Audio;
import com.elnoren.mobile.audioplayer.AudioPlayerManager;
import com.elnoren.mobile.audioplayer.AudioUrlListener;
import com.elnoren.mobile.audioplayer.AudioUrlProvider;
import com.elnoren.mobile.audioplayer.PlayProgressCallback;
import com.elnoren.mobile.audioplayer.PlayStateCallback;
import com.elnoren.mobile.audioplayer.ServiceConnectionCallback;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.db.FileRelationDao;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.cache.CachePaths;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音播放控制器
 */
public class AudioAttachmentPlayer {

    /**
     * 保存播放进度的SharedPreferences信息
     */
    public static final String PREFERENCES_NAME_PREFIX = "subject_audio";
    /**
     * Holds a single JSON record of item id and position, so a save for one item replaces the
     * saved position of any other.
     */
    public static final String KEY_PLAY_POSITION = "subject_audio_play_position";


    /**
     * 应用环境变量
     */
    private Context appContext;
    /**
     * 起播索引
     */
    private int startIndex;
    /**
     * 待播放的附件集
     */
    private List<Attachment> attachments = new ArrayList<>();

    /**
     * 播放服务连接回调
     */
    private ServiceConnectionCallback playbackCallback = new ServiceConnectionCallback() {
        // Reached only when startPlayback found the service unconnected; playback then begins here
        // instead of directly.
        @Override
        public void onConnected() {
            loadAndPlay();
        }

        @Override
        public void onDisconnected() {
            // DO NOTHING
        }
    };

    /**
     * 播放地址获取回调
     */
    private AudioUrlProvider urlFetchCallback = new AudioUrlProvider() {
        // Shared by all fetchUrl calls, so at most one URL request is in flight at a time.
        private AsyncTask<Attachment,Integer,Result> task;

        @Override
        public void fetchUrl(final long id, final int index,
                      final AudioUrlListener listener) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a superseded
            // request never reports to its listener.
            if (null != task && !task.isCancelled()) {
                // 一次只获取一个播放地址，中断已有的任务
                task.cancel(true);
            }

            task = new AsyncTask<Attachment,Integer,Result>() {
                @Override
                protected void onPreExecute() {
                    if(listener != null) {
                        listener.onFetchStart(id, index);
                    }
                }

                @Override
                protected Result doInBackground(Attachment... params) {
                    // Runs on a worker thread, which is why the blocking network calls in
                    // fetchPlayUrl are allowed here.
                    return fetchPlayUrl(params);
                }

                @Override
                protected void onPostExecute(Result result) {
                    handleResult(result);
                }

                // The result's status is set to 1 only by the parse methods on success; every
                // other path leaves a message or an untouched result.
                protected Result fetchPlayUrl(Attachment... params) {
                    Result r = new Result();

                    try {
                        Attachment att = params[0];
                        // A null voice throws on the next line and ends up in the catch block as
                        // an error result.
                        AttVoice voice = att.getAtt_voice();
                        // 有转码文件ID时通过转码接口获取音频地址
                        if (!StringUtils3.isEmpty(voice.getObjectId2())) {
                            String fileId = att.getAtt_voice().getObjectId2();
                            String fileUrl = NetworkUtils2.getString(ApiUrls.getConvertAudioUrl(fileId));
                            // The raw response body is stored first, and the parse method then
                            // reads it back from r.
                            r.setRawData(fileUrl);

                            parseConvertResponse(att, r);
                        } else {  // 直接获取的方式
                            String downUrl = NetworkUtils2.getString(ApiUrls.getAudioDownloadUrl(voice.getObjectId()));
                            r.setRawData(downUrl);

                            parseDirectResponse(att, r);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Any failure, network or parse, is handed to DataParser.processError with
                        // the same result object.
                        DataParser.processError(appContext, r, e, null);
                    }

                    return r;
                }

                // Runs on the main thread. On status 1 the data is either a local absolute path or
                // a remote URL, as chosen by the parse methods.
                protected void handleResult(Result result) {
                    if(result.getStatus() == 1) {
                        String url = (String) result.getData();
                        if(listener != null) {
                            listener.onFetchSuccess(id, index, url);
                        }
                    } else {
                        if(listener != null) {
                            // The error callback gets null for its third argument and the result's
                            // message, which may be one of the parse messages.
                            listener.onFetchError(id, index, null, result.getMessage());
                        }
                    }
                }
            };

            // index refers to the filtered voice list built in startPlayback, which is the same
            // order as the titles given to the manager. An index outside that list throws here, on
            // the calling thread.
            AsyncTaskCompat.executeParallel(task, attachments.get(index));
        }
    };

    /**
     * 播放进度回调
     */
    private PlayProgressCallback progressCallback = new PlayProgressCallback() {

        @Override
        public void onComplete(long id) {
            // Callbacks from an older session are ignored because each loadAndPlay issues a new
            // session id. A finished item clears the single saved record.
            if (playSessionId != -1 && (id == playSessionId)) {
                clearSavedPosition();
            }
        }

        @Override
        public void onProgress(long id, int index, int posInMillis) {
            if (playSessionId != -1 && (id == playSessionId)) {
                // Zero is not saved, so the first progress tick of an item does not erase the
                // position saved for it earlier.
                if (posInMillis > 0) {
                    savePosition(index, posInMillis);
                }
            }
        }

        @Override
        public int getStartPosition(long id, int index) {
            // The session id is not checked here. The result is -1 when nothing is saved for this
            // item.
            int posInMillis = restorePosition(index);
            return posInMillis;
        }
    };

    /**
     * 界面回调，回到发起播放的界面时只处理一次
     */
    private AudioPlayerManager.ActivityListener activityCallback = new AudioPlayerManager.ActivityListener() {
        @Override
        public void onActivityChanged(Activity activity) {
            // The check is re-armed by each startPlayback. Playback is paused the first time the
            // manager reports the activity that started it, and the check stays off until the next
            // playback.
            if (pendingActivityCheck) {
                String check = activity.getComponentName().getClassName();
                if (StringUtils3.isEqual(check, courseActivityName)) {
                    AudioPlayerManager.getInstance().pause();
                    pendingActivityCheck = false;
                }
            }
        }
    };

    /**
     * 播放状态
     */
    private int playState = 0;
    /**
     * 播放状态回调
     */
    private PlayStateCallback playerStateCallback = new PlayStateCallback() {

        @Override
        public void onStateChanged(Context context,int state) {
            playState = state;
            // Only states 1 and 2 keep a current attachment; every other state clears it.
            if (state != 1 && state != 2) {
                currentAttachment = null;
            } else {
                int index = AudioPlayerManager.getInstance().getCurrentIndex();
                // If the manager's index is out of range, currentAttachment keeps whatever value
                // it had before.
                if (index >= 0 && null != attachments && index < attachments.size()) {
                    currentAttachment = attachments.get(index);
                }
            }

            // Listeners are kept in a HashSet, so the order in which they are notified is not
            // defined.
            for (PlayStateListener listener : stateListeners) {
                if (null != listener) {
                    listener.onStateChanged();
                }
            }
        }
    };
    /**
     * Stays -1 until the first loadAndPlay, and the progress callbacks ignore everything while it
     * is -1.
     */
    private long playSessionId = -1;

    /**
     * 当前播放的语音附件
     */
    private Attachment currentAttachment;
    /**
     * 播放状态监听回调
     */
    private Set<PlayStateListener> stateListeners = new HashSet<>();
    /**
     * 发起播放的界面名称
     */
    private String courseActivityName;
    /**
     * 活动界面检查
     */
    private boolean pendingActivityCheck = true;

    /**
     * 单例模式实例
     */
    private static final AudioAttachmentPlayer INSTANCE = new AudioAttachmentPlayer();

    /**
     * The instance is created eagerly and shared, so each new playback replaces the previous list
     * for every caller.
     */
    public static AudioAttachmentPlayer getInstance() {
        return INSTANCE;
    }

    /**
     * 播放一系列语音
     * @param attachments 语音集
     * @param position 起播位置
     */
    public void play(final Context context, final List<Attachment> attachments, final int position) {
        // Calls that CommonUtils.isFastClick reports within its 500 ms window return without any
        // effect.
        if (CommonUtils.isFastClick(500L)) {
            // 防止频繁操作
            return;
        }

        // 移动网络下播放需用户确认
        if (NetworkUtils2.isMobileNetwork(context)) {
            // Playback on mobile data starts only from the OK button. Cancel just closes the
            // dialog, and the dialog cannot be dismissed any other way.
            CustomerDialog dialog = new CustomerDialog(context);
            dialog.setTitle("提示");
            dialog.setMessage("当前为2G/3G/4G网络，是否要继续播放？");
            dialog.setCancelable(false);
            dialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // The arguments are captured by the listener, so playback starts with the list
                    // as it is when OK is pressed.
                    startPlayback(context, attachments, position);
                }
            });
            dialog.show();
        } else {
            startPlayback(context, attachments, position);
        }
    }

    /**
     * 开始播放一个语音集
     * @param attachments 语音集
     * @param position 起播位置
     */
    private void startPlayback(Context context, final List<Attachment> attachments, int position) {
        // A null list is ignored and leaves any current playback untouched.
        if (null == attachments) {
            return;
        }

        // 过滤非语音附件
        List<Attachment> voices = new ArrayList<>();
        // The caller's position is translated into the filtered list. For example, with an image
        // followed by two voice items and position 2, callerIndex reaches 2 at the second voice,
        // so voicePosition becomes 1.
        int callerIndex = 0;
        int voicePosition = -1;
        for (Attachment attachment : attachments) {
            // Only type 26 voice items are played. The position is mapped from the caller's list
            // to the matching index within the filtered voices.
            if (null != attachment && attachment.getAttachmentType() == 26) {
                if (callerIndex == position) {
                    voicePosition = voices.size();
                }
                voices.add(attachment);
            }
            callerIndex++;
        }

        // A list without voice items returns before any state changes, so the current playlist
        // remains.
        if (voices.isEmpty()) {
            return;
        }

        // 记录发起播放的界面名称
        courseActivityName = null;
        // Re-armed on each playback so that activityCallback pauses once more for this new
        // session.
        pendingActivityCheck = true;
        if (context instanceof Activity) {
            courseActivityName = ((Activity) context).getComponentName().getClassName();
        }

        // Only the application context is kept in the singleton; the starting Activity is
        // remembered only by its class name.
        appContext = context.getApplicationContext();
        AudioPlayerManager.getInstance().setPlayMode(0);

        // fetchUrl, the progress callbacks and the state callback all index into this copied list.
        this.attachments.clear();
        this.attachments.addAll(voices);
        // If the position did not point at a voice item, the caller's raw position is used
        // unchanged.
        this.startIndex = voicePosition >= 0 ? voicePosition : position;

        // 未连接播放服务时先连接，连接后再开始播放
        if (!AudioPlayerManager.getInstance().isConnected()) {
            // When the service is not connected, loadAndPlay runs later from
            // playbackCallback.onConnected.
            AudioPlayerManager.getInstance().connect(context, playbackCallback);
        } else {
            loadAndPlay();
        }
    }

    /**
     * 播放控制前端准备完毕，提供资料给播放控制端
     */
    private void loadAndPlay() {
        AudioPlayerManager.getInstance().setAudioType(1);
        // All callbacks are registered before play is called, so the manager has them for the
        // first item.
        AudioPlayerManager.getInstance().setUrlProvider(urlFetchCallback);
        AudioPlayerManager.getInstance().setProgressCallback(progressCallback);
        AudioPlayerManager.getInstance().setPlayStateCallback(playerStateCallback);
        AudioPlayerManager.getInstance().setActivityListener(activityCallback);

        // Only titles are given up front. URLs are fetched per index on demand through
        // urlFetchCallback.
        List<Audio> audios = new ArrayList<>();
        for (Attachment attachment : this.attachments) {
            AttVoice att_voice = attachment.getAtt_voice();
            Audio audio = new Audio();
            audio.setTitle(att_voice.getFileTitle());

            audios.add(audio);
        }
        // A fresh id on every start makes the progress callbacks ignore reports from earlier
        // sessions.
        playSessionId = System.currentTimeMillis();
        AudioPlayerManager.getInstance().play(playSessionId, null, audios, startIndex);
    }

    public void stop() {
        // The stop request uses CommonUtils.isFastClick with its default window.
        if (CommonUtils.isFastClick()) {
            // 防止请求过于频繁
            return;
        }

        AudioPlayerManager.getInstance().stop();
    }

    /**
     * 解析文件转换音频返回
     * @param att
     * @param r
     */
    private void parseConvertResponse(Attachment att, Result r) {
        // An empty body leaves r unchanged, so no message is set and the status is not marked as
        // success.
        if (StringUtils3.isEmpty(r.getRawData())) {
            return;
        }

        try {
            JSONObject json = new JSONObject(r.getRawData());
            String status = json.optString("status");
            // optString returns an empty string, not null, when the key is missing, so equals is
            // safe to call. Only "success" together with a non-empty "http" value counts as
            // success.
            if (status.equals("success")) {
                String downUrl = json.optString("http");
                if (!StringUtils3.isEmpty(downUrl)) {
                    // The conversion file id is the key for the stored file record.
                    FileRelation relation = findRelation(att.getAtt_voice().getObjectId2(), downUrl);
                    File downFile = resolveLocalFile(relation);
                    if (downFile != null && downFile.exists()) {
                        r.setData(downFile.getAbsolutePath());
                    } else {
                        r.setData(downUrl);
                    }

                    // Success is reported for either a local file or the remote URL.
                    r.setStatus(1);
                } else {
                    r.setMessage("音频播放地址错误!");
                }
            } else if (StringUtils3.isEqual("converting", status) || StringUtils3.isEqual("waiting", status)) {
                r.setMessage("音频处理中…");
            } else {
                r.setMessage("音频播放地址错误!");
            }
        } catch (JSONException e) {
            e.printStackTrace();

            r.setMessage("音频播放地址错误!");
        }
    }

    /**
     * 解析直接下载服务返回
     * @param att
     * @param r
     */
    private void parseDirectResponse(Attachment att, Result r) {
        if (StringUtils3.isEmpty(r.getRawData())) {
            return;
        }
        try {
            JSONObject json = new JSONObject(r.getRawData());
            // optInt yields 0 for a missing key, which is handled as a failure.
            int resultFlag = json.optInt("result");
            if (resultFlag == 1) {
                String downUrl = json.optString("msg");
                if (!StringUtils3.isEmpty(downUrl)) {
                    // The plain object id is the key for the stored file record.
                    FileRelation relation = findRelation(att.getAtt_voice().getObjectId(), downUrl);
                    File downFile = resolveLocalFile(relation);
                    if (downFile != null && downFile.exists()) {
                        r.setData(downFile.getAbsolutePath());
                    } else {
                        r.setData(downUrl);
                    }

                    r.setStatus(1);
                } else {
                    r.setMessage("音频播放地址错误!");
                }
            } else {
                // The server's errorMsg is shown when present; otherwise a default message is
                // used.
                String errorMsg = json.optString("errorMsg");
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "音频播放地址错误!";
                }

                r.setMessage(errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();

            r.setMessage("音频播放地址错误!");
        }
    }

    /**
     * Returns a file record to resolve: a new one with a random crc when the key is blank, the
     * stored one when the key is found, or a new one with this URL and key.
     */
    private FileRelation findRelation(String crc, String url) {
        FileRelation relation = null;
        if (StringUtils3.isBlank(crc)) {
            relation = new FileRelation();
            relation.setUrl(url);
            relation.setCrc(UUID.randomUUID().toString());
        } else {
            // A stored record is returned as is, so its own URL, not the freshly fetched one, is
            // used for the cache lookup.
            relation = FileRelationDao.getInstance(appContext)
                    .queryByCrc(crc);
            if(relation == null) {
                relation = new FileRelation();
                relation.setUrl(url);
                relation.setCrc(crc);
            }
        }

        return relation;
    }

    /**
     * Looks first at the recorded local path and then at the cache path derived from the URL;
     * returns null when neither file exists.
     */
    private File resolveLocalFile(FileRelation relation) {
        if(null == relation) {
            return null;
        }

        // 本地路径记录优先使用
        String filePath = relation.getLocalPath();
        if(!StringUtils3.isBlank(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                return file;
            }
        }

        // 匹配缓存机制的文件
        if(StringUtils3.isBlank(relation.getUrl())) {
            return null;
        }

        filePath = CachePaths.getCachePath(relation.getUrl());
        File file = new File(filePath);
        if(file.exists()) {
            return file;
        }

        return null;
    }

    /**
     * Uses one preferences file per user, named by prefix and user id. It needs a logged-in user
     * and the appContext that startPlayback sets.
     */
    private SharedPreferences getPreferences() {
        UserInfo user = LoginSession.getInstance(appContext).getUser();
        String name = PREFERENCES_NAME_PREFIX + "_" + user.getId();
        return appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void clearSavedPosition() {
        SharedPreferences sp = getPreferences();
        // commit writes synchronously, on whatever thread delivers the manager's callback.
        sp.edit().remove(KEY_PLAY_POSITION).commit();
    }

    private void savePosition(int index, int posInMillis) {
        // Indexes outside the current list are ignored.
        if (index < 0 || index >= attachments.size()) {
            return;
        }

        SharedPreferences sp = getPreferences();
        if (posInMillis <= 0) {
            sp.edit().remove(KEY_PLAY_POSITION).commit();
        } else {
            try {
                // 保存播放进度
                AttVoice attVoice = attachments.get(index).getAtt_voice();
                // The id prefers the plain object id and falls back to the conversion id.
                // restorePosition builds the id in the same way, so the two match.
                String id = StringUtils3.isEmpty(attVoice.getObjectId()) ? attVoice.getObjectId2() : attVoice.getObjectId();

                // For example, 15 seconds into an item is stored as a position of 15000.
                JSONObject json = new JSONObject();
                json.put("id", id);
                json.put("position", posInMillis);
                sp.edit().putString(KEY_PLAY_POSITION, json.toString()).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int restorePosition(int index) {
        if (index <= 0 || index < attachments.size()) {
            SharedPreferences sp = getPreferences();
            try {
                AttVoice attVoice = attachments.get(index).getAtt_voice();
                String id = StringUtils3.isEmpty(attVoice.getObjectId()) ? attVoice.getObjectId2() : attVoice.getObjectId();
                // Returns -1 when nothing is saved, so the manager has no position to resume from.
                String text = sp.getString(KEY_PLAY_POSITION, null);
                if (StringUtils3.isEmpty(text)) {
                    return -1;
                }

                JSONObject json = new JSONObject(text);
                String msgId = json.optString("id");
                // optInt yields 0 when the position key is missing.
                int position = json.optInt("position");
                // A saved position is returned only for the same item id; any other item falls
                // through to -1.
                if (StringUtils3.isEqual(msgId, id)) {
                    return position;
                }
            } catch (Exception e) {
                // Exceptions, for example from a missing voice, are swallowed and give -1.
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Null unless the last reported state was 1 or 2.
     */
    public Attachment getCurrentAttachment() {
        return currentAttachment;
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * Because a set is used, adding the same listener twice registers it only once. Listeners stay
     * referenced until they are removed.
     */
    public void addStateListener(PlayStateListener listener) {
        stateListeners.add(listener);
    }

    public void removeStateListener(PlayStateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Carries no data. Listeners read getPlayState and getCurrentAttachment when notified.
     */
    public interface PlayStateListener {

        void onStateChanged();
    }
}
