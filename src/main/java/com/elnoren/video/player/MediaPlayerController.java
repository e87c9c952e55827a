/*
 * Wraps an IjkMediaPlayer behind a command queue. start, play, pause, reset and stop record the
 * requested state at once and queue a PlayCommand, and a PlayThread works through the queue in
 * order, acting on the player off the caller's thread. Player events become PlayerHandler
 * messages, so PlayerListener methods run on the handler's thread. Once media is prepared, a
 * ProgressTimer polls the position every 100 ms. Wake and Wi-Fi locks, if initLocks set them up,
 * are acquired on start and play and released on pause, reset and stop.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.elnoren.video.support.DebugLog;

import java.util.LinkedList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnSeekCompleteListener;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 封装 IJKPlayer 的播放控制方法
 */
public class MediaPlayerController {

	private static final String LOG_TAG = "k";

	/**
	 * Command codes double as playState values, so CMD_PLAY also means playing and CMD_STOP means
	 * stopped.
	 */
	private static final int CMD_START = 1;
	private static final int CMD_PLAY = 2;
	private static final int CMD_PAUSE = 3;
	private static final int CMD_STOP = 4;
	private static final int CMD_SEEK = 5;
	private static final int CMD_RESET = 6;

	private static final class PlayCommand {

		int code;
		Context context;
		String path;
		boolean looping;
		int streamType;
		int     seekPosition;

		@Override
		public String toString() {
			return "{"
					+ " code=" + code
					+ " looping=" + looping
					+ " stream=" + streamType
					+ " path=" + path
					+ " }";
		}

	}

	public interface PlayerListener {
		//播放结束
		void onCompletion2();
		//播放就绪
		void onPrepared2();
		//播放出错
		void onError2();
		//播放进度
		void onProgress(int position);
		//缓率更新
		void onBuffering(int percent);
		//播放信息
		void onInfo(int what);
	}

	public static final String TAG = "k";

	public static final int MODE_SINGLE = 1;
	public static final int MODE_LOOP = 2;

	private IjkMediaPlayer ijkPlayer;
	private PlayerListener listener;
	private SurfaceHolder surfaceHolder;
	private PlayThread playThread;
	private WakeLock wakeLock;
	private WifiLock wifiLock;
	private int videoDuration;
	private int videoWidth;
	private int videoHeight;
	private ProgressTimer progressTimer;
	private int loopMode = MODE_LOOP;
	/**
	 * Guarded by its own monitor: enqueue, stop and the worker's take-and-exit steps all
	 * synchronize on it.
	 */
	private final LinkedList<PlayCommand> commandQueue = new LinkedList();

	/**
	 * Set by the public methods when a command is queued, not when it runs, so isPlayingState and
	 * isPaused report the requested state.
	 */
	private int playState = CMD_STOP;
	private boolean seeking = false;
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs this controller, which must have one.
	 */
	private PlayerHandler handler = new PlayerHandler();

	public MediaPlayerController(Context ctx) {

	}

	/**
	 * Runs on PlayThread for CMD_START: builds and wires a fresh player, releases the previous
	 * one, then sets the source and starts preparation; any exception reaches the listener as an
	 * error.
	 */
	private void startVideo(PlayCommand command) {
		Log.i(LOG_TAG, "startVideo");

		IjkMediaPlayer player = new IjkMediaPlayer();
		player.setDisplay(surfaceHolder);
		player.setScreenOnWhilePlaying(surfaceHolder != null);
		PlayerEventListener l = new PlayerEventListener();
		player.setOnBufferingUpdateListener(l);
		player.setOnCompletionListener(l);
		player.setOnErrorListener(l);
		player.setOnPreparedListener(l);
		player.setOnSeekCompleteListener(l);
		player.setOnInfoListener(l);
		// In loop mode the screen is kept on even without a surface.
		if (loopMode == MODE_LOOP ) {
			player.setScreenOnWhilePlaying(true);
		}

		try {
			if (ijkPlayer != null) {
				ijkPlayer.release();
			}
			// Swapping here means later commands on PlayThread act on the new player.
			ijkPlayer = player;
			playState = CMD_PLAY;
			player.setDataSource(command.path);
			player.setLooping(command.looping);
			player.prepareAsync();
			player.start();
			acquireLocks();
		} catch (Exception e) {
			Log.e(TAG, "startVideo [" + command.path + "] error:" + e.toString());
			handler.sendEmptyMessage(PlayerHandler.MSG_ERROR);
		}
	}

	/**
	 * Queues a CMD_START; the player itself is created later on PlayThread.
	 */
	public void start(Context context, String path, boolean looping, int streamType) {
		Log.i(LOG_TAG, "start-----------------");
		PlayCommand command = new PlayCommand();
		command.code = CMD_START;
		command.context = context;
		command.path = path;
		command.looping = looping;
		command.streamType = streamType;
		synchronized (commandQueue) {
			enqueue(command);
			playState = CMD_START;
		}
	}

	public void play() {
		Log.i(LOG_TAG, "play------------------");
		PlayCommand command = new PlayCommand();
		command.code = CMD_PLAY;
		synchronized (commandQueue) {
			enqueue(command);
			playState = CMD_PLAY;
		}
	}

	public void pause() {
		Log.i(LOG_TAG, "pause-----------------");
		PlayCommand command = new PlayCommand();
		command.code = CMD_PAUSE;
		synchronized (commandQueue) {
			enqueue(command);
			playState = CMD_PAUSE;
		}
	}

	public void reset() {
		Log.i(LOG_TAG, "reset-----------------");
		PlayCommand command = new PlayCommand();
		command.code = CMD_RESET;
		synchronized (commandQueue) {
			enqueue(command);
			playState = CMD_RESET;
		}
	}

	/**
	 * Clears all pending commands first so the stop runs next, and queues CMD_STOP only when the
	 * requested state is not already stopped; two stop calls in a row therefore queue one command.
	 */
	public void stop() {
		Log.i(LOG_TAG, "stop");
		synchronized (commandQueue) {
			commandQueue.clear();
			if (playState != CMD_STOP) {
				PlayCommand command = new PlayCommand();
				command.code = CMD_STOP;
				enqueue(command);
				playState = CMD_STOP;
			}
		}
	}

	/**
	 * Unlike the other controls, this acts on the current player directly on the caller's thread
	 * instead of going through the queue; with no player it does nothing.
	 */
	public void seekTo(int position) {
		Log.i(LOG_TAG, "seekTo------------------");
		if (ijkPlayer != null) {
			try {
				ijkPlayer.seekTo(position);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(PlayerHandler.MSG_ERROR);
			}
		}
	}

	/**
	 * Cancels any running timer first so only one ProgressTimer keeps reposting itself; a delay of
	 * 0 or less posts it immediately.
	 */
	private void startProgressTimer(int initialDelay) {
		stopProgressTimer();
		DebugLog.log(LOG_TAG, "setProgressTimer");
		progressTimer = new ProgressTimer();
		if (initialDelay > 0) {
			handler.postDelayed(progressTimer, initialDelay);
		} else {
			handler.post(progressTimer);
		}
	}

	private void stopProgressTimer() {
		DebugLog.log(LOG_TAG, "releaseProgressTimer");
		if (progressTimer != null) {
			progressTimer.cancel();
		}
	}

	/**
	 * 设置播放容器
	 */
	public void setDisplay(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
		if (ijkPlayer != null) {
			try {
				ijkPlayer.setDisplay(surfaceHolder);
				ijkPlayer.setScreenOnWhilePlaying(surfaceHolder != null);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(PlayerHandler.MSG_ERROR);
			}
		}
	}

	/**
	 * 获取播放回调接口
	 */
	public PlayerListener getListener() {
		return listener;
	}

	/**
	 * 设置播放回调接口
	 */
	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	/**
	 * A command with the same code as the last queued one is dropped: play, play, pause queues
	 * only play and pause, and two start calls before the worker runs keep only the first path.
	 * Callers hold the queue lock, which the worker also takes before clearing playThread, so a
	 * command added while it exits gets a new thread.
	 */
	private void enqueue(PlayCommand command) {
		if (!commandQueue.isEmpty()) {
			PlayCommand last = commandQueue.getLast();
			if (command.code == last.code) {
				return;
			}
		}
		commandQueue.add(command);
		if (playThread == null) {
			playThread = new PlayThread();
			playThread.setPriority(Thread.MAX_PRIORITY);
			playThread.start();
		}
	}

	/**
	 * Throws if the locks already exist or the worker is running at the time of the call. Both
	 * locks are not reference-counted, so one release undoes any number of acquires.
	 */
	public void initLocks(Context context) {
		if (wakeLock == null && playThread == null) {
			// First time, we'll need to set it up.
			PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);
			wakeLock.setReferenceCounted(false);
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, LOG_TAG);
			wifiLock.setReferenceCounted(false);
		} else {
			throw new RuntimeException("assertion failed mWakeLock=" + wakeLock + " mThread=" + playThread);
		}
	}

	private void acquireLocks() {
		if (wakeLock != null) {
			wakeLock.acquire();
		}
		if (wifiLock != null) {
			wifiLock.acquire();
		}
	}

	private void releaseLocks() {
		// Released only when held; if the locks were never set up this does nothing.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
	}

	/**
	 * 获取视频长度
	 */
	public int getDuration() {
		return videoDuration;
	}

	public boolean isPlayingState() {
		return playState == CMD_PLAY;
	}

	public boolean isPaused() {
		return playState == CMD_PAUSE;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getLoopMode() {
		return loopMode;
	}

	public void setLoopMode(int loopMode) {
		this.loopMode = loopMode;
	}

	public boolean isSeeking() {
		return seeking;
	}

	public void setSeeking(boolean seeking) {
		DebugLog.log(LOG_TAG, "setSeeking---------" + seeking);
		// Seeking pauses progress reports; ending a seek restarts them after a 1000 ms delay.
		this.seeking = seeking;
		if (seeking) {
			stopProgressTimer();
		} else {
			startProgressTimer(1000);
		}
	}

	/**
	 * 按播放模式设置播放过程中屏幕常亮
	 */
	private void applyScreenOn() {
		// Call only while ijkPlayer is set; PlayThread checks for null before each use.
		if (loopMode == MODE_LOOP) {
			ijkPlayer.setScreenOnWhilePlaying(true);
		} else {
			ijkPlayer.setScreenOnWhilePlaying(false);
		}
	}

	class PlayerEventListener implements OnBufferingUpdateListener, OnCompletionListener, OnErrorListener, OnInfoListener,
			OnPreparedListener, OnSeekCompleteListener {

		/**
		 * Read and written through isPreparedFlag and setPreparedFlag; when true, onPrepared stops
		 * the player instead of reporting readiness.
		 */
		private boolean seekCompleteFlag = false;

		//播放出错
		public boolean onError(IMediaPlayer mediaPlayer, int arg1, int arg2) {
			Log.e(LOG_TAG, "onError what=" + arg1 + " , extra=");
			handler.sendEmptyMessage(PlayerHandler.MSG_ERROR);
			//不继续执行回调
			return true;
		}

		//缓率更新
		public void onBufferingUpdate(IMediaPlayer mediaPlayer, int percent) {
			handler.obtainMessage(PlayerHandler.MSG_BUFFERING, percent, 0).sendToTarget();
		}

		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			Log.i(LOG_TAG, "onInfo what=" + what + ", extra=" + extra);
			handler.obtainMessage(PlayerHandler.MSG_INFO, what, 0).sendToTarget();
			return true;
		}

		public boolean isPreparedFlag() {
			return seekCompleteFlag;
		}

		public void setPreparedFlag(boolean preparedFlag) {
			seekCompleteFlag = preparedFlag;
		}

		//播放结束
		public void onCompletion(IMediaPlayer mediaPlayer) {
			Log.i(LOG_TAG, "onCompletion");
			handler.sendEmptyMessage(PlayerHandler.MSG_COMPLETION);
		}

		//play prepare OK
		public void onPrepared(IMediaPlayer mediaPlayer) {
			if (seekCompleteFlag) {
				ijkPlayer.stop();
				return;
			}
			Log.i(LOG_TAG, "onPrepared");
			try {
				videoHeight = ijkPlayer.getVideoHeight();
				videoWidth = ijkPlayer.getVideoWidth();
				videoDuration = (int) ijkPlayer.getDuration();
				Log.i(LOG_TAG, "onPrepared videoLength = " + videoDuration + " videoHeight = " + videoHeight + " videoWidth = " + videoWidth);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(PlayerHandler.MSG_ERROR);
				return;
			}
			// A zero duration is reported as an error, and neither MSG_PREPARED nor the progress
			// timer follows.
			if (videoDuration == 0) {
				handler.sendEmptyMessage(PlayerHandler.MSG_ERROR);
				return;
			}
			handler.sendEmptyMessage(PlayerHandler.MSG_PREPARED);
			// Progress polling begins only after a successful prepare.
			startProgressTimer(0);
		}

		public void onSeekComplete(IMediaPlayer arg0) {
			DebugLog.log(LOG_TAG, "onSeekComplete--------------");
			setSeeking(false);
		}

	}

	class PlayerHandler extends Handler {

		public static final int MSG_ERROR = 1;
		public static final int MSG_COMPLETION = 2;
		public static final int MSG_BUFFERING = 3;
		public static final int MSG_PROGRESS = 4;
		public static final int MSG_PREPARED = 5;
		public static final int MSG_INFO = 6;

		//播放事件处理
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PROGRESS:
					if (listener != null) {
						int currentPosition = msg.arg1;
						listener.onProgress(currentPosition);
						// After one position is delivered, pending progress messages are removed
						// so no backlog builds up; the timer sends a fresh one 100 ms later.
						removeMessages(MSG_PROGRESS);
					}
					break;
				case MSG_COMPLETION:
					if (listener != null) {
						listener.onCompletion2();
					}
					break;
				case MSG_BUFFERING:
					if (listener != null) {
						int percent = msg.arg1;
						listener.onBuffering(percent);
					}
					break;
				case MSG_PREPARED:
					if (listener != null) {
						listener.onPrepared2();
					}
					break;
				case MSG_ERROR:
					if (listener != null) {
						listener.onError2();
					}
					break;
				case MSG_INFO:
					if (listener != null) {
						int what = msg.arg1;
						listener.onInfo(what);
					}
					break;
				default:
					break;
			}
		}

	}

	class PlayThread extends Thread {

		public void run() {
			PlayCommand cmd;
			// Loops until the queue is empty, then clears playThread under the queue lock and
			// exits.
			while (true) {
				Log.i(LOG_TAG,"playThread running mCmdQueue.size = "+commandQueue.size());
				synchronized (commandQueue) {
					if (!commandQueue.isEmpty()) {
						cmd = commandQueue.removeFirst();
					} else {
						cmd = null;
						playThread = null;
					}
				}
				// The command queue is empty.
				if (cmd == null) {
					return;
				}
				Log.i(LOG_TAG,"playThread running cmd.code "+cmd.code);
				switch (cmd.code) {
					case CMD_START:
						startVideo(cmd);
						break;
					case CMD_PLAY:
						if (ijkPlayer != null) {
							ijkPlayer.start();
							applyScreenOn();
							acquireLocks();
						}
						break;
					case CMD_PAUSE:
						// Pause acts only if the player reports it is playing; otherwise the
						// command has no effect, though playState is already CMD_PAUSE.
						if (ijkPlayer != null && ijkPlayer.isPlaying()) {
							applyScreenOn();
							ijkPlayer.pause();
							releaseLocks();
						}
						break;
					case CMD_STOP:
						stopProgressTimer();
						// Listeners are cleared before release, and ijkPlayer is nulled so a later
						// CMD_PLAY or seekTo finds no player until the next start.
						if (ijkPlayer != null) {
							ijkPlayer.stop();
							ijkPlayer.setScreenOnWhilePlaying(false);
							ijkPlayer.setOnBufferingUpdateListener(null);
							ijkPlayer.setOnCompletionListener(null);
							ijkPlayer.setOnErrorListener(null);
							ijkPlayer.setOnPreparedListener(null);
							ijkPlayer.setOnSeekCompleteListener(null);
							ijkPlayer.setOnInfoListener(null);
							ijkPlayer.release();
							releaseLocks();
							ijkPlayer = null;
						}
						break;
					case CMD_SEEK:
						if (ijkPlayer != null) {
							ijkPlayer.seekTo(cmd.seekPosition);
							int progress = (int)ijkPlayer.getCurrentPosition();
							Log.i(TAG,"SEEK progress="+progress+" position = "+cmd.seekPosition + "--"+ijkPlayer);
						}
						break;
					case CMD_RESET:
						stopProgressTimer();
						if (ijkPlayer != null ) {
							// The player instance is kept but reset, and progress polling and
							// locks stop with it.
							ijkPlayer.reset();
							applyScreenOn();
							releaseLocks();
						}
						break;
					default:
						break;
				}
				// The command queue is empty, so exit the thread and next command push different thread
				synchronized (commandQueue) {
					if (commandQueue.size() == 0) {
						playThread = null;
						return;
					}
				}
			}
		}

	}

	/**
	 * Reposts itself every 100 ms while a player and listener exist and it is not cancelled; once
	 * any check fails it stops reposting until startProgressTimer makes a new one.
	 */
	private final class ProgressTimer implements Runnable {

		private boolean cancelled;

		public synchronized void run() {
			if (ijkPlayer != null && listener != null && !cancelled) {
				try {
					// Any failure reading the position is reported as an error, and the timer
					// stops reposting.
					int progress = (int)ijkPlayer.getCurrentPosition();
					handler.obtainMessage(PlayerHandler.MSG_PROGRESS, progress, 0).sendToTarget();
					handler.postDelayed(this, 100);
				} catch (Exception ex) {
					ex.printStackTrace();
					handler.sendEmptyMessage(PlayerHandler.MSG_ERROR);
				}
			}
		}

		/**
		 * Takes effect at the next run, since a post already queued on the handler is not removed.
		 */
		public synchronized void cancel() {
			cancelled = true;
		}

	}

}
