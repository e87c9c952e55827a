/*
 * Records a voice clip and plays it back through the shared VoiceRecorder, using one round button
 * (progressView) plus confirm and cancel buttons. Clicks read the recorder's numeric state and
 * call the matching recorder action. The recorder reports back through VoiceRecorderListener
 * callbacks, which redraw the views via updateViewState and forward events to the host's
 * VoiceRecordListener. The recorder and the EventBus subscription are set up in onActivityCreated
 * and torn down in onDestroy. When the "from" argument is 1, confirming uploads the recording and
 * finishes the activity with the uploaded item as its result; otherwise it asks the recorder to
 * save.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.util.ViewUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.event.BooleanHolder;
import com.elnoren.mobile.chat.manager.VoiceRecorder;
import com.elnoren.mobile.clouddisk.CloudUploadTask;
import com.elnoren.mobile.clouddisk.ThirdCloudData;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.widget.VoicePlayProgressView;
import com.gartetor.loader.Result;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VoiceRecordFragment extends BaseFragment implements View.OnClickListener, VoiceRecorder.VoiceRecorderListener {
    /**
     * The last value read from recorder.getState(). Each handler rereads it before deciding, so it
     * is not relied on between calls. By togglePlay's actions: 0 starts recording, 1 stops
     * recording, 2 starts playback, 3 stops playback, and 4 resumes recording.
     */
    private int state = 0;
    private VoicePlayProgressView progressView;
    private Button cancelButton;
    private Button okButton;
    private View bottomLayout;
    private TextView tagText;
    private TextView remindText;
    private View timeLayout;
    private ImageView rightWaveView;
    private ImageView leftWaveView;
    private AnimationDrawable leftAnimation;
    private AnimationDrawable rightAnimation;

    /**
     * Formats a millisecond count as minutes and seconds. UTC keeps the device's time zone offset
     * out, so 75,000 ms reads 1:15. Hours are not shown, so 3,661,000 ms reads 1:01.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("m:ss");
    {
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private VoiceRecordListener listener;
    private VoiceRecorder recorder;
    /**
     * Value of the "from" argument; 1 makes confirm upload the recording instead of saving it.
     */
    private int sourceType;
    /**
     * From the "imedite" argument: start recording as soon as the recorder is ready. It is cleared
     * once recording has started, so it acts only once.
     */
    private boolean immediate = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_record_voice, null);
        // Views are bound here, so every view field exists before onActivityCreated wires click
        // listeners and recorder callbacks to them.
        bindViews(v);
        return v;
    }

    private void bindViews(View v) {
        tagText = ViewUtils.findView(v, R.id.tvTag);
        progressView = ViewUtils.findView(v, R.id.vPlayProgressView);
        cancelButton = ViewUtils.findView(v, R.id.btnCancal);
        okButton = ViewUtils.findView(v, R.id.btnOk);
        bottomLayout = ViewUtils.findView(v, R.id.llbottom);
        remindText = ViewUtils.findView(v, R.id.tvTagRemind);
        timeLayout = ViewUtils.findView(v, R.id.lltime);
        leftWaveView = ViewUtils.findView(v, R.id.iv1);
        rightWaveView = ViewUtils.findView(v, R.id.iv2);

        // Initial look before any recording: no buttons and no timer, only the hint text, with
        // progress display off.
        bottomLayout.setVisibility(View.INVISIBLE);
        timeLayout.setVisibility(View.INVISIBLE);
        remindText.setVisibility(View.VISIBLE);
        progressView.setShowProgress(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            sourceType = b.getInt("from");
            immediate = b.getBoolean("imedite", false);
        }

        // Registration lets showFloatView receive BooleanHolder events; it is undone in onDestroy.
        EventBus.getDefault().register(this);

        progressView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // The recorder is a shared instance. This fragment becomes its listener and releases it in
        // onDestroy.
        recorder = VoiceRecorder.getInstance(getActivity());
        recorder.init();
        recorder.setListener(this);

        if (immediate) {
            togglePlay();
            showFloatView(new BooleanHolder(false));
            immediate = false;
        }
    }

    public void setListener(VoiceRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Every click is ignored while the recorder reports busy.
        if (recorder.isBusy()) {
            return;
        }
        if (view == okButton) {
            // The state read before stopping decides what follows. If a recording (1) or playback
            // (3) was stopped, neither branch below matches, so nothing else happens on this
            // click. In state 0 the host is told to start; in state 2 the clip is uploaded or
            // saved.
            state = recorder.getState();
            if (state == 1) {
                recorder.stopRecord();
            }
            if (state == 3) {
                recorder.stopPlay();
            }
            if (state == 0) {
                if (listener != null) {
                    listener.onRecordStart();
                }
            } else if (state == 2) {
                if (sourceType == 1) {
                    // Only the single record file is uploaded.
                    File outFile = recorder.getRecordFile();
                    List<String> localPathList = new ArrayList<>();
                    localPathList.add(outFile.getAbsolutePath());
                    uploadFile(localPathList);
                } else {
                    recorder.saveRecord();
                }
            }
        } else if (view == cancelButton) {
            // Recording or playback is stopped before the dialog appears, so nothing keeps running
            // behind it.
            state = recorder.getState();
            if (state == 1) {
                recorder.stopRecord();
            }
            if (state == 3) {
                recorder.stopPlay();
            }
            showDeleteDialog();
        } else if (view == progressView) {
            togglePlay();
        }
    }

    /**
     * Performs one step of the record and play cycle for the current state. Starting or resuming
     * (0 or 4) first checks canRecord. The host gets onRecordingToggled(false) after a start and
     * onRecordingToggled(true) when canRecord refuses.
     */
    public void togglePlay() {
        state = recorder.getState();
        if (state == 0) {
            if (recorder.canRecord()) {
                recorder.startRecord();
                if (listener != null) {
                    listener.onRecordingToggled(false);
                }
                // In immediate mode the floating window is hidden the first time recording
                // actually starts, and the flag is cleared.
                if (immediate) {
                    showFloatView(new BooleanHolder(false));
                    immediate = false;
                }
            } else {
                if (listener != null) {
                    listener.onRecordingToggled(true);
                }
            }
        } else if (state == 1) {
            recorder.stopRecord();
        } else if (state == 2) {
            recorder.startPlay();
        } else if (state == 3) {
            recorder.stopPlay();
        } else if (state == 4) {//录制暂停
            if (recorder.canRecord()) {
                recorder.startRecord();
                if (listener != null) {
                    listener.onRecordingToggled(false);
                }
                if (immediate) {
                    showFloatView(new BooleanHolder(false));
                    immediate = false;
                }
            } else {
                if (listener != null) {
                    listener.onRecordingToggled(true);
                }
            }
        }
    }

    /**
     * Confirming deletes the record file if it exists, then tells the host whether or not a file
     * was deleted.
     */
    private void showDeleteDialog() {
        CustomerDialog alertDialog = new CustomerDialog(getActivity());
        alertDialog.setMessage("删除录音后将无法恢复!确认删除?");
        alertDialog.setCancelButton(R.string.cancel, null);
        alertDialog.setOkButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                File file = recorder.getRecordFile();
                if (file != null) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
                if (listener != null) {
                    listener.onRecordDeleted();
                }
            }
        });
        alertDialog.show();
    }

    @Subscribe
    public void showFloatView(BooleanHolder holder) {
        if (holder.isFlag()) {
            recorder.showFloatWindow();
        } else {
            recorder.hideFloatWindow();
        }
    }

    @Override
    public void onPause() {
        // Only playback is stopped when the fragment pauses; a recording keeps going.
        state = recorder.getState();
        if (state == 3) {
            recorder.stopPlay();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        state = recorder.getState();
        if (state == 3) {
            recorder.stopPlay();
        }
        super.onStop();
    }

    /**
     * Redraws the button image, wave animation, timer and hint for the recorder's current state.
     * In state 2 the confirm and cancel bar appears, and the timer shows the full length,
     * converting getDuration seconds to milliseconds. No state here hides that bar again.
     */
    public void updateViewState() {
        state = recorder.getState();
        if (state == 0) {
            progressView.setImageResource(R.drawable.icon_record_voice_start);
            timeLayout.setVisibility(View.INVISIBLE);
            stopAnimations();
            remindText.setVisibility(View.VISIBLE);
            remindText.setText(getString(R.string.record_click_record));
        } else if (state == 1) {
            progressView.setImageResource(R.drawable.icon_record_voice_stop);
            startAnimations();
            timeLayout.setVisibility(View.VISIBLE);
            remindText.setText(getString(R.string.record_click_record_finish));
        } else if (state == 2) {
            bottomLayout.setVisibility(View.VISIBLE);
            progressView.setImageResource(R.drawable.icon_voice_play_start);
            String t = timeFormat.format(recorder.getDuration() * 1000L);
            tagText.setText(t);
            stopAnimations();
            timeLayout.setVisibility(View.VISIBLE);
            remindText.setVisibility(View.INVISIBLE);
        } else if (state == 3) {
            progressView.setImageResource(R.drawable.icon_record_voice_stop);
            startAnimations();
            timeLayout.setVisibility(View.VISIBLE);
            remindText.setVisibility(View.INVISIBLE);
        } else if (state == 4) {
            progressView.setImageResource(R.drawable.icon_record_voice_pause);
            stopAnimations();
            timeLayout.setVisibility(View.VISIBLE);
            remindText.setVisibility(View.VISIBLE);
            remindText.setText(getString(R.string.record_click_continue));
        }
    }

    private void startAnimations() {
        // The wave images must be animation-list drawables for these casts to succeed. The started
        // animations are kept so stopAnimations can stop them.
        leftWaveView.setImageResource(R.drawable.voice_left_animation);
        rightWaveView.setImageResource(R.drawable.voice_right_animation);
        leftAnimation = (AnimationDrawable) leftWaveView.getDrawable();
        leftAnimation.start();
        rightAnimation = (AnimationDrawable) rightWaveView.getDrawable();
        rightAnimation.start();
    }

    private void stopAnimations() {
        // Stops any animations that were started, then puts a still frame back in both wave views.
        if (leftAnimation != null) {
            leftAnimation.stop();
        }
        if (rightAnimation != null) {
            rightAnimation.stop();
        }
        leftWaveView.setImageResource(R.drawable.voice_left_01);
        rightWaveView.setImageResource(R.drawable.voice_left_01);
    }

    //上传录音文件
    private void uploadFile(List<String> localPathList) {
        // An empty or null list returns without starting a task.
        if (localPathList == null || localPathList.isEmpty()) return;
        CloudUploadTask uploadTask = new CloudUploadTask(localPathList);
        uploadTask.setCallback(new CloudUploadTask.CloudUploadCallback() {
            @Override
            public void onComplete(Result result) {
                // Nothing is done if the fragment was detached before the upload
                // finished.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // On status 1 with data, the first uploaded item goes back to the calling activity
                // as "resultData". If the upload reports no duration, the recorder's length in
                // seconds is stored in milliseconds, so 12 s becomes 12,000.
                if (result.getStatus() == 1) {
                    ArrayList<ThirdCloudData> cloudDatas = (ArrayList<ThirdCloudData>) result.getData();
                    if (cloudDatas != null && !cloudDatas.isEmpty()) {
                        Bundle b = new Bundle();
                        ThirdCloudData cloudData = cloudDatas.get(0);
                        if (cloudData.getDuration() <= 0) {
                            cloudData.setDuration(recorder.getDuration() * 1000L);
                        }
                        b.putParcelable("resultData", cloudData);
                        Intent i = new Intent();
                        i.putExtras(b);
                        activity.setResult(Activity.RESULT_OK, i);
                    }
                }
                // The activity finishes on any outcome, so a result is set only in the success
                // case above.
                activity.finish();
            }

            @Override
            public void onProgress(int progress, int max) {

            }

            @Override
            public void onStart() {

            }
        });
        // Runs on the shared thread pool, so the task can run alongside other AsyncTasks instead
        // of waiting in the serial queue.
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops whatever is running and refreshes the views. It then releases the recorder and
        // drops the EventBus registration made in onActivityCreated.
        state = recorder.getState();
        if (state == 1) {
            recorder.stopRecord();
        }
        if (state == 3) {
            recorder.stopPlay();
        }
        updateViewState();
        recorder.release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPlayEnded() {
        if (listener != null) {
            listener.onRecordFinished();
        }
    }

    @Override
    public void onPlayCompleted() {
        if (listener != null) {
            listener.onRecordStop();
        }
        updateViewState();
    }

    @Override
    public void onProgressChanged(long progress) {
        // progress is in milliseconds. The timer shows it as m:ss, and the progress view, measured
        // in seconds like setMaxLength in onPlaybackPrepared, gets progress / 1000, so 4,500 ms
        // becomes 4.
        String t = timeFormat.format(progress);
        tagText.setText(t);
        if (progressView.isShowProgress()) {
            progressView.setCurLength(progress / 1000);
        }
    }

    @Override
    public void onRecordPaused() {
        if (listener != null) {
            listener.onRecordPause();
        }
    }

    @Override
    public void onPlayStopped() {
        updateViewState();
    }

    @Override
    public void onRecordStarted() {
        if (listener != null) {
            listener.onRecordResume();
        }
    }

    @Override
    public void onAttachmentSelected(Attachment attachment) {
        if (listener != null) {
            listener.onAttachment(attachment);
        }
    }

    @Override
    public void onSaveRequested() {
        if (listener != null) {
            listener.onSave();
        }
    }

    @Override
    public void onPlaybackPrepared() {
        // Playback is ready: the progress display runs from 0 to the recording's duration in
        // seconds.
        updateViewState();
        progressView.setShowProgress(true);
        progressView.setMaxLength(recorder.getDuration());
        progressView.setCurLength(0L);
    }

    @Override
    public void onPlaybackReset() {
        // Undoes onPlaybackPrepared: hides the progress display and zeroes its range.
        updateViewState();
        progressView.setShowProgress(false);
        progressView.setMaxLength(0L);
        progressView.setCurLength(0L);
    }

    @Override
    public void onRecordError() {
        updateViewState();
    }


    /**
     * Callbacks to the host screen. Names do not always match the recorder event that triggers
     * them; for example, onRecordStarted arrives as onRecordResume, and onPlayCompleted arrives as
     * onRecordStop.
     */
    public interface VoiceRecordListener {
        void onRecordingToggled(boolean isRecording);

        void onAttachment(Attachment attachment);

        void onRecordStart();

        void onRecordDeleted();

        void onSave();

        void onRecordPause();

        void onRecordStop();

        void onRecordResume();

        void onRecordFinished();
    }
}
