/*
 * Shows a video attachment card for type codes 28 and 29 and plays the video when the card is
 * tapped. setAttachment fills the icon, size and title and installs the handlers. A tap, filtered
 * by a fast-click check, goes to playVideo. playVideo resolves a FileRelation record keyed by the
 * attachment's id, plays a cached local file when one exists, and otherwise requires a network
 * connection. A missing remote URL is fetched by downloadFile and saved through FileRelationDao
 * before playback. Attachments lacking an id or URL first ask CloudVideoUrlTask for a download
 * address. Remote playback on a mobile network asks for confirmation first.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudVideoUrlTask;
import com.elnoren.mobile.common.ChatExecutors;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.main.NightModeManager;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.db.FileRelationDao;
import com.elnoren.mobile.note.ui.VideoViewActivity;
import com.gartetor.cache.CachePaths;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.task.LoadUrlTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TMsg;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAttachmentView extends ViewAttachment {
    private Context context;
    private LayoutInflater inflater;
    private ImageView imageView;
    private TextView sizeView;
    private TextView titleView;
    private TextView timeView;
    private View rlContainer;
    private TextView processView;
    /**
     * Static, so the URL requests from every instance's downloadFile run on the one executor from
     * ChatExecutors.
     */
    private static Executor executor = ChatExecutors.getExecutor();
    /**
     * Holds the most recent cloud address lookup. Each tap on an attachment without an id or URL
     * replaces it with a new task.
     */
    private CloudVideoUrlTask downloadTask;

    public View getRlcontainer() {
        return rlContainer;
    }


    public VideoAttachmentView(Context context) {
        super(context);
        initView(context);
    }

    public VideoAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // 附件布局
        contentView = inflater.inflate(R.layout.view_attachment_video_file, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(contentView, params);
        bindViews(contentView);
    }

    private void bindViews(View view) {
        // 附件View
        imageView = (ImageView) view.findViewById(R.id.ivImage);
        sizeView = (TextView) view.findViewById(R.id.tvSize);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        timeView = (TextView) view.findViewById(R.id.tvTime);
        processView = (TextView) view.findViewById(R.id.tvProcess);
        processView.setVisibility(View.GONE);
        rlContainer = view.findViewById(R.id.rlcontainer);
    }


    @Override
    public void setAttachment(Attachment attachment, boolean clickable) {
        if (attachment != null && (attachment.getAttachmentType() == 29 ||
                attachment.getAttachmentType() == 28) &&
                attachment.getAtt_video() != null) {
            final AttVideo video = attachment.getAtt_video();
            contentView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.icon_att_video);
            // The size label shows formatSize of the file length, for example 1536 bytes as 1.5KB.
            // A blank title hides the title line instead of showing empty text.
            sizeView.setText(formatSize(video.getFileLength()));
            sizeView.setVisibility(View.VISIBLE);
            if (StringUtils3.isBlank(video.getFileTitle())) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(video.getFileTitle());
                titleView.setVisibility(View.VISIBLE);
            }
            if (clickable) {
                contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Drops a tap that isFastClick reports as too soon after the last one,
                        // using the 1000L interval. This way a quick double tap cannot start two
                        // lookups or two players.
                        if (CommonUtils.isFastClick(1000L)) {
                            return;
                        }
                        playVideo(video);
                    }
                });

                // Returns true so the long press is consumed and does not also start playback.
                contentView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (contentLongClickListener != null) {
                            contentLongClickListener.onContentLongClick();
                        }
                        return true;
                    }
                });
            }
        } else {
            contentView.setVisibility(View.GONE);
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
        }
    }

    /**
     * Two paths lead into the same relation logic. With both objectId and url present, the
     * relation is keyed by objectId and resolved at once. Otherwise objectId2 is sent to
     * CloudVideoUrlTask, and the relation is keyed by it once the download address arrives.
     */
    private void playVideo(final AttVideo video) {
        String objectId = video.getObjectId();
        String videoUrl = video.getUrl();

        if (!TextUtils.isEmpty(objectId) && !TextUtils.isEmpty(videoUrl)) { // 1.附件id和播放地址都不为空
            FileRelation fileRelation = findOrCreateRelation(objectId, videoUrl);
            // A local copy takes priority over streaming and needs no network check. Connectivity
            // is required only when no local copy exists.
            File localFile = getLocalFile(fileRelation);
            if (localFile != null && localFile.exists()) {
                openPlayer(localFile.getAbsolutePath());
            } else {
                if (!NetworkUtils2.isNetworkAvailable(context)) {
                    ToastUtils.showText(context, "网络已断开");
                    return;
                }
                // 校验视频地址是否存在
                if (StringUtils3.isEmpty(fileRelation.getUrl())) {
                    // On this path a newly created relation always has the non-empty videoUrl, so
                    // an empty URL can only come from a stored record. downloadFile fetches and
                    // saves the address, and playback continues only when the result code is 1, so
                    // a failed fetch ends without a message.
                    downloadFile(fileRelation, new TaskCallback2() {
                        @Override
                        public void onPostExecute(Object result) {
                            TMsg msg = (TMsg) result;
                            if (msg.getResult() == 1) {
                                playWithNetworkCheck(video, fileRelation);
                            }
                        }
                    });
                } else {
                    playWithNetworkCheck(video, fileRelation);
                }
            }
        } else { // 2.附件id或者播放地址为空
            String attId = video.getObjectId2();
            downloadTask = new CloudVideoUrlTask(attId);
            downloadTask.setCallback(new CloudVideoUrlTask.Callback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(String result) {
                    // An empty response does nothing and shows no message.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String status = json.optString("status");
                            // A success status with a non-empty download field continues as in the
                            // first path. Converting or waiting reports that the video is still
                            // being processed. Any other status, or JSON that fails to parse,
                            // reports a bad address.
                            if (status.equals("success")) {
                                String videoUrl = json.optString("download", "");
                                videoUrl = videoUrl + "";
                                if (!TextUtils.isEmpty(videoUrl)) { // 获取到的播放地址不为空

                                    // attId may be empty here. In that case findOrCreateRelation
                                    // returns a relation with a random UUID crc that is not looked
                                    // up in the database.
                                    FileRelation fileRelation = findOrCreateRelation(attId, videoUrl);
                                    File localFile = getLocalFile(fileRelation);
                                    if (localFile != null && localFile.exists()) {
                                        openPlayer(localFile.getAbsolutePath());
                                    } else {
                                        if (!NetworkUtils2.isNetworkAvailable(context)) {
                                            ToastUtils.showText(context, "网络已断开");
                                            return;
                                        }
                                        // 校验视频地址是否存在
                                        if (StringUtils3.isEmpty(fileRelation.getUrl())) {
                                            downloadFile(fileRelation, new TaskCallback2() {
                                                @Override
                                                public void onPostExecute(Object result) {
                                                    TMsg msg = (TMsg) result;
                                                    if (msg.getResult() == 1) {
                                                        playWithNetworkCheck(video, fileRelation);
                                                    }
                                                }
                                            });
                                        } else {
                                            playWithNetworkCheck(video, fileRelation);
                                        }
                                    }

                                } else { // 获取到的播放地址为空
                                    ToastUtils.showText(context, "视频播放地址错误!");
                                }

                            } else if (StringUtils3.isEqual("converting", status)
                                    || StringUtils3.isEqual("waiting", status)) {

                                ToastUtils.showText(context, "视频处理中…");

                            } else {
                                ToastUtils.showText(context, "视频播放地址错误!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showText(context, "视频播放地址错误!");
                        }
                    }
                }

                @Override
                public void onProgress(int cur, int total) {

                }
            });
            downloadTask.execute();
        }
    }

    /**
     * Only remote playback reaches this point. On a mobile network, a file of 1024 bytes or more
     * asks for confirmation first. An 800-byte file, or any file on another network, plays at
     * once.
     */
    private void playWithNetworkCheck(AttVideo video, FileRelation fileRelation) {
        if (NetworkUtils2.isMobileNetwork(context) && video.getFileLength() >= 1024) {
            confirmMobilePlay(fileRelation);
        } else {
            playRelation(fileRelation);
        }
    }

    /**
     * Cancel has a null listener and only dismisses the dialog. OK plays the relation's remote
     * URL.
     */
    private void confirmMobilePlay(final FileRelation fileRelation) {
        CustomerDialog mPlayVideoTipDialog = new CustomerDialog(context);
        mPlayVideoTipDialog.setMessage("当前为2G/3G/4G网络,\n是否仍要播放视频?");
        mPlayVideoTipDialog.setCancelButton(R.string.cancel, null);
        mPlayVideoTipDialog.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playRelation(fileRelation);
            }
        });
        mPlayVideoTipDialog.show();
    }

    /**
     * Passes the remote URL under the same attVideo_path extra used for local files, so
     * VideoViewActivity receives either a file path or a URL under that key.
     */
    public void playRelation(FileRelation relation) {
        openPlayer(relation.getUrl());
    }

    /**
     * Requests the address from ApiUrls.getFileUrlApi for the relation's crc on the shared
     * executor. On result code 1 the message is taken as the URL string, set on the relation and
     * saved, updating the row for that crc or inserting a new one. The caller's callback then runs
     * for every result, success or not, so it must check the code itself.
     */
    private void downloadFile(final FileRelation relation, final TaskCallback callback) {
        String url = ApiUrls.getFileUrlApi(relation.getCrc());
        LoadUrlTask<String> task = new LoadUrlTask<>(getContext(), url, String.class, new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                TMsg msg = (TMsg) result;
                if (msg.getResult() == 1) {
                    FileRelationDao dao = FileRelationDao.getInstance(context);
                    // The existence check queries by crc; the result only chooses between update
                    // and insert.
                    FileRelation existing = dao.queryByCrc(relation.getCrc());
                    relation.setUrl((String) msg.getMsg());
                    if (existing != null) {
                        dao.updateByCrc(relation);
                    } else {
                        dao.insertRelation(relation);
                    }
                }
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        });
        task.executeOnExecutor(executor, new String[0]);
    }

    /**
     * 根据Crc值查找FileRelation对象，查不到时新建
     *
     * @param Crc      附件的objectId或objectId2
     * @param videoUrl 新建时使用的播放地址
     * @return 查到或新建的FileRelation
     */
    private FileRelation findOrCreateRelation(String Crc, String videoUrl) {
        // An existing database record is returned unchanged, so its stored URL, even an empty one,
        // takes precedence over videoUrl. Only a new, unsaved relation gets videoUrl. An empty key
        // gets a random UUID crc so the relation still has one.
        FileRelation fileRelation;
        if (StringUtils3.isEmpty(Crc)) {
            fileRelation = new FileRelation();
            fileRelation.setUrl(videoUrl);
            fileRelation.setCrc(UUID.randomUUID().toString());
            return fileRelation;
        }
        FileRelationDao dao = FileRelationDao.getInstance(context);
        fileRelation = dao.queryByCrc(Crc);
        if (fileRelation == null) {
            fileRelation = new FileRelation();
            fileRelation.setUrl(videoUrl);
            fileRelation.setCrc(Crc);
        }
        return fileRelation;
    }

    /**
     * Checks two places in order: the relation's recorded localPath, then the cache location
     * CachePaths derives from its URL. It returns a file only when that file exists. It returns
     * null for a null relation, when neither file exists, or when there is no URL to derive a
     * cache path from.
     */
    private File getLocalFile(FileRelation fileRelation) {
        if (fileRelation == null) {
            return null;
        }
        String localPath = fileRelation.getLocalPath();
        if (!StringUtils3.isEmpty(localPath)) {
            File file = new File(localPath);
            if (file.exists()) {
                return file;
            }
        }
        if (StringUtils3.isEmpty(fileRelation.getUrl())) {
            return null;
        }
        String vUrl = CachePaths.getVideoPath(fileRelation.getUrl());
        File file = new File(vUrl);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    private void openPlayer(String filePath) {
        Intent intent = new Intent(context, VideoViewActivity.class);
        intent.putExtra("attVideo_path", filePath);
        context.startActivity(intent);
    }

    private void openPlayerWithVideo(AttVideo attVideo) {
        Intent intent = new Intent(context, VideoViewActivity.class);
        intent.putExtra("attVideo", attVideo);
        context.startActivity(intent);
    }

    /**
     * Not called by the constructors. Recolors the border, title and size label with the
     * NightModeManager variants for the current mode.
     */
    public void init() {
        rlContainer.setBackgroundResource(NightModeManager.getDrawableId(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeManager.getColor(context, R.color.textcolor_black));
        sizeView.setTextColor(NightModeManager.getColor(context, R.color.CommentTextColor2));
    }



    /**
     * 格式化文件的大小
     */
    protected String formatSize(long size) {
        String fileLengthString = "";
        //format size
        if (size / 1024 > 0) {
            // Keeps one decimal digit by truncation, not rounding. 3,670,016 bytes gives 3 and
            // 524,288*10/1,048,576 = 5, so 3.5MB. 1,100 bytes gives 1 and 76*10/1024 = 0, so
            // 1.0KB. Sizes under 1024, such as 500, show as 500B.
            if (size / (1024 * 1024) > 0) {//大于1M的文件
                fileLengthString = size / (1024 * 1024) + "." + (size % (1024 * 1024)) * 10 / (1024 * 1024) + "MB";
            } else {
                fileLengthString = (size / 1024) + "." + (size % 1024) * 10 / 1024 + "KB";
            }
        } else {
            fileLengthString = size + "B";
        }
        return fileLengthString;
    }
}
