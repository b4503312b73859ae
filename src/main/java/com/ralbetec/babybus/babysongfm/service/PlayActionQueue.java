/*
 * Runs playback commands (PlayActionEvent) one at a time from a static queue and drives one shared
 * MediaPlayer. add queues a command and calls runNextTask, which drops the finished head and gives
 * the new head to playActionEventHandler. Pause and the stop variants run at once on the calling
 * thread. Play, next, auto-next and replay run on a PlayActionThread, which picks the song, checks
 * for a downloaded copy or the network, and prepares the player asynchronously. Status, progress
 * and follow-up commands go out on EventBus, and the notification is updated through the
 * MusicService given to init, which must be called before commands arrive.
 */
package com.ralbetec.babybus.babysongfm.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.LogHelper;
import com.veldalin.android.fw.helper.NetworkHelper;
import com.ralbetec.babybus.babysongfm.base.AppApplication;
import com.ralbetec.babybus.babysongfm.common.AppHelper;
import com.ralbetec.babybus.babysongfm.common.PlayListHelper;
import com.ralbetec.babybus.babysongfm.db.DownloadSong;
import com.ralbetec.babybus.babysongfm.db.SongInfo;
import com.ralbetec.babybus.babysongfm.event.PlayActionEvent;
import com.ralbetec.babybus.babysongfm.event.PlayProgressEvent;
import com.ralbetec.babybus.babysongfm.event.PlayStatusEvent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 播放指令队列，实现队列的指令保证，以问题导向
 * 
 */
public class PlayActionQueue {
	public final static String TAG = PlayActionQueue.class.getSimpleName();
	private static PlayActionQueue _Instance = null;
	private static Context mContext;

	/**
	 * The head is the command being handled. This queue is also the lock for every change to the
	 * queue.
	 */
	private static final Queue<PlayActionEvent> mPlayActionTaskQueue = new LinkedList<PlayActionEvent>();
	private static MediaPlayer mMediaPlayer;

	/**
	 * The same object as the queue head while it is handled. runNextTask removes it on its next
	 * call.
	 */
	private static PlayActionEvent mCurrentPlayActionEvent = null;
	/**
	 * Set by getNextSong to the wrapped index before the network check, so it moves even when
	 * nothing plays. The progress loop, the error retry and auto-next all read it.
	 */
	private static int playIndex;
	/**
	 * Set only in onPrepared and cleared by stopPlay, so it is non-null only while a prepared song
	 * is loaded. The resume check and the fast-next check rely on this.
	 */
	private static SongInfo playSong;
	/**
	 * Set by playUrl. ACTION_STOP_whencell reads it to keep a local file playing when on cellular
	 * data.
	 */
	public static boolean isDownloaded;
	static MusicService musicService;

	/**
	 * Bound to the Looper of the thread that first loads this class. The progress loop and error
	 * recovery run on that thread.
	 */
	static Handler handler = new Handler();
	static Runnable progressUpdateRunnable = null;

	/**
	 * The worker for the latest play-type command. The fast-next check reads its event even after
	 * the worker has finished.
	 */
	private static PlayActionThread playActionThread;
	/** The index tried once more after an error, until a song plays to its end. */
	private static int errorIndex = -1;

	private PlayActionQueue() {
	}

	/**
	 * stopPlay here ends any old progress loop and resets a player left from earlier use.
	 */
	public static void init(Context mcontext, MusicService mService) {
		PlayActionQueue.mContext = mcontext;
		musicService = mService;
		stopPlay();
	}

	/**
	 * All state is static, so every instance shares the same queue and player.
	 */
	public static PlayActionQueue getInstance() {
		if (Helper.isNull(_Instance)) {
			_Instance = new PlayActionQueue();
		}
		return _Instance;
	}

	/**
	 * Once the player is released and nulled, the next playUrl creates a fresh one.
	 */
	public void onDestroy() {
		stopPlay();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * 添加播放指令到队列
	 */
	public void add(PlayActionEvent event) {
		synchronized (mPlayActionTaskQueue) {
			// An event equal to one already queued, including the head in progress, is dropped. A
			// null event still triggers runNextTask.
			if (Helper.isNotNull(event) && !mPlayActionTaskQueue.contains(event)) {
				mPlayActionTaskQueue.add(event);
			}
			// This finishes the current head even if its worker is still preparing, so a new
			// command takes over at once.
			runNextTask();
		}
	}

	/**
	 * 运行下一个任务
	 */
	private void runNextTask() {
		// The handled event stays at the head (peek, not poll) until this call removes it. This is
		// what keeps contains() in add from queueing a command equal to the one in progress. The
		// worker thread and the error handler call this too, so it takes the queue's lock.
		synchronized (mPlayActionTaskQueue) {
			if (Helper.isNotNull(mCurrentPlayActionEvent)) {
				mPlayActionTaskQueue.remove(mCurrentPlayActionEvent);
				mCurrentPlayActionEvent = null;
			}

			if (Helper.isNotEmpty(mPlayActionTaskQueue)) {
				mCurrentPlayActionEvent = mPlayActionTaskQueue.peek();
				playActionEventHandler();
			}
		}
	}

	/**
	 * 任务处理
	 */
	private void playActionEventHandler() {
		if (Helper.isNotNull(mCurrentPlayActionEvent)) {
			// Handles taps of next in quick succession. Example: the first next's worker is still
			// preparing, so isPlaying is false and playSong is null; the second next is dropped
			// through runNextTask instead of starting another load.
			if (PlayActionEvent.ACTION_NEXT == mCurrentPlayActionEvent.getAction()
					&& Helper.isNotNull(playActionThread) && PlayActionEvent.ACTION_NEXT == playActionThread.event.getAction()) {
				// 下一首快速按的情况
				if (mMediaPlayer == null || Helper.isNull(playSong) || !mMediaPlayer.isPlaying()) {
					LogHelper.i(TAG, "快速下一首..返回");
					runNextTask();
					return;
				}
			}
			switch (mCurrentPlayActionEvent.getAction()) {
			case PlayActionEvent.ACTION_PAUSE:
				LogHelper.i(TAG, "MusicService......暂停播放");
				pausePlayer();
				// Nothing is preparing after a pause or stop, so a next that follows is taken.
				playActionThread = null;
				runNextTask();
				break;
			case PlayActionEvent.ACTION_STOP:
				LogHelper.i(TAG, "MusicService......停止播放");
				stopPlay();
				EventBus.getDefault().post(new PlayStatusEvent(-1, -1, "", PlayStatusEvent.PLAYSTATUS_STOP));
				musicService.updateNotification(-1, -1, MusicService.PlayButtonStatus_PLAY_NOTIFICATION, "");
				LogHelper.i(TAG, "停止播放......updateNotification");
				playActionThread = null;
				runNextTask();
				break;
			// This event does not call runNextTask, so it stays at the head until the next add,
			// and an equal event added meanwhile is dropped.
			case PlayActionEvent.ACTION_STOP_whencell:
				LogHelper.i(TAG, "MusicService......使用移动停止播放");
				if (!NetworkHelper.isWifiOk(mContext) && NetworkHelper.isCellOk(mContext)) {
					// 如果是非wifi情况，使用移动停止播放
					if (!isDownloaded) {
						// 非下载情况
						stopPlay();
						EventBus.getDefault().post(new PlayStatusEvent(-1, -1, "", PlayStatusEvent.PLAYSTATUS_STOP));
						musicService.updateNotification(-1, -1, MusicService.PlayButtonStatus_PLAY_NOTIFICATION, "");
					}
				}
				break;
			case PlayActionEvent.ACTION_STOP_NO_NOTIFICATION:// 仅停止播放
				LogHelper.i(TAG, "MusicService......停止播放, 不更新notification");
				stopPlay();
				EventBus.getDefault().post(new PlayStatusEvent(-1, -1, "", PlayStatusEvent.PLAYSTATUS_STOP));
				playActionThread = null;
				runNextTask();
				break;
			// ACTION_PLAY, ACTION_NEXT, ACTION_NEXT_AUTO, ACTION_REPLAY and any other action land
			// here. The worker's own default case just moves the queue on.
			default:// 播放
				// 以下操作放入线程执行处理
				if (Helper.isNotNull(playActionThread) && playActionThread.isAlive()) {
					playActionThread.interrupt();
					playActionThread = null;
				}
				playActionThread = new PlayActionThread(mCurrentPlayActionEvent);
				playActionThread.start();
				break;
			}
		}
	}

	class PlayActionThread extends Thread {

		PlayActionEvent event;

		public PlayActionThread(PlayActionEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			super.run();

			if (event != null) {
				switch (event.getAction()) {
				case PlayActionEvent.ACTION_PLAY:
					LogHelper.i(TAG, "MusicService......播放");
					playSong(event.getIndex(), false);
					break;
				case PlayActionEvent.ACTION_NEXT:
					LogHelper.i(TAG, "MusicService......下一首");
					playNextSong(false, event.getIndex());
					break;
				case PlayActionEvent.ACTION_NEXT_AUTO:
					LogHelper.i(TAG, "MusicService......自动下一首");
					playNextSong(true, -1);
					break;
				case PlayActionEvent.ACTION_REPLAY:
					LogHelper.i(TAG, "MusicService......重新播放");
					// Replay acts only while a song is playing, and reloads it from the start.
					// Otherwise nothing calls runNextTask, and the event stays at the head until
					// the next add.
					if (mMediaPlayer != null && mMediaPlayer.isPlaying() && playIndex >= 0 && Helper.isNotNull(playSong)) {
						// 重置当前连接
						playSong(playIndex, true);
					}
					break;
				default:
					runNextTask();
					break;
				}
			}
		}

		@Override
		public void interrupt() {
			super.interrupt();
		}

	}

	/****************************************************************************************************
	 * 播放指令区域
	 ****************************************************************************************************/
	private synchronized void playSong(int index, boolean reStart) {
		// The song only resumes when it is not a restart and both the index and the song id still
		// match the loaded one. Anything else stops and reloads the song. An interrupted worker
		// runs on, so workers take turns here and never set up the shared player at once.
		SongInfo wantPlaySong = getSong(index);
		if (!reStart && mMediaPlayer != null && playIndex >= 0 && index == playIndex && Helper.isNotNull(wantPlaySong)
				&& Helper.isNotNull(playSong) && wantPlaySong.getId() == playSong.getId()) {
			continuePlayer();
		} else {
			stopPlay();
			// getNextSong wraps the index, so it can pick a different song than getSong looked at.
			// It also returns null when the list is empty or the network rules forbid streaming.
			SongInfo songInfo = getNextSong(index);
			if (Helper.isNotNull(songInfo)) {
				EventBus.getDefault().post(
						new PlayStatusEvent(index, songInfo.getId(), songInfo.getSong_name(), PlayStatusEvent.PLAYSTATUS_LOADING));
				musicService.updateNotification(index, songInfo.getId(), MusicService.PlayButtonStatus_STOP_NOTIFICATION, songInfo.getSong_name());
				doPlaySong(songInfo);
			} else {
				EventBus.getDefault().post(new PlayStatusEvent(-1, -1, "", PlayStatusEvent.PLAYSTATUS_STOP));
				musicService.updateNotification(-1, -1, MusicService.PlayButtonStatus_PLAY_NOTIFICATION, "");
			}
		}
	}

	/**
	 * Auto mode asks PlayListHelper for the index that follows playIndex. Manual next uses the
	 * caller's index. Both pass restart, so even the current index reloads from the start.
	 */
	private void playNextSong(boolean isAuto, int next_index) {
		if (isAuto) {
			playSong(PlayListHelper.getInstance().getRandomNextIndex(playIndex), true);
		} else {
			playSong(next_index, true);
		}
	}

	/**
	 * Does nothing while a song is still preparing (playSong is null) or already playing.
	 */
	private void continuePlayer() {
		if (mMediaPlayer != null && !mMediaPlayer.isPlaying() && Helper.isNotNull(playSong)) {
			mMediaPlayer.start();
			EventBus.getDefault().post(new PlayStatusEvent(playIndex, playSong.getId(), playSong.getSong_name(), PlayStatusEvent.PLAYSTATUS_PLAYING));
			musicService.updateNotification(playIndex, playSong.getId(), MusicService.PlayButtonStatus_STOP_NOTIFICATION, playSong.getSong_name());
		}
	}

	/**
	 * When nothing is playing, for example during preparation or after an earlier pause, the
	 * player is reset. A later play then reloads the song from the start instead of resuming it.
	 */
	private void pausePlayer() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying() && Helper.isNotNull(playSong)) {
			mMediaPlayer.pause();
			EventBus.getDefault().post(new PlayStatusEvent(playIndex, playSong.getId(), playSong.getSong_name(), PlayStatusEvent.PLAYSTATUS_PAUSE));
			musicService.updateNotification(playIndex, playSong.getId(), MusicService.PlayButtonStatus_PLAY_NOTIFICATION, playSong.getSong_name());
		} else {
			if (Helper.isNotNull(playSong)) {
				musicService.updateNotification(playIndex, playSong.getId(), MusicService.PlayButtonStatus_PLAY_NOTIFICATION, playSong.getSong_name());
			} else {
				musicService.updateNotification(-1, -1, MusicService.PlayButtonStatus_PLAY_NOTIFICATION, "");
			}
			stopPlay();
			// Posts pause with the last index but id -1, since playSong has just been cleared.
			EventBus.getDefault().post(new PlayStatusEvent(playIndex, -1, "", PlayStatusEvent.PLAYSTATUS_PAUSE));
		}
	}

	/****************************************************************************************************
	 * 获取播放内容操作区域
	 ****************************************************************************************************/
	/**
	 * 获取播放实体
	 */
	private SongInfo getNextSong(int index) {
		// Unlike getSong, this wraps out-of-range indexes and records the result in playIndex.
		SongInfo song = null;
		ArrayList<SongInfo> songlist = PlayListHelper.getInstance().getSongList();
		if (Helper.isEmpty(songlist)) {
			return song;
		}

		// Example with 5 songs: index -1 becomes 4 and index 7 becomes 2.
		int nextIndex = index;
		if (nextIndex < 0) {
			nextIndex += songlist.size();
		}
		nextIndex = nextIndex % songlist.size();
		PlayActionQueue.playIndex = nextIndex;
		song = songlist.get(nextIndex);

		// The lookup is keyed by the song URL. A finished download skips the network check below.
		DownloadSong downloadInfo = AppHelper.getDownloadCompleteInfo(song.getSong_url());
		if (downloadInfo == null) {
			// 网络播放
			String url = song.getSong_url();
			if (Helper.isNotEmpty(url)) {
				// 需要当前的网络正常..包括设置联网情况..
				if (!(NetworkHelper.isWifiOk(AppApplication.getAppInstance()) || (AppHelper.isUseCellNet() && NetworkHelper.isCellOk(AppApplication.getAppInstance())))) {
					song = null;
				}
			} else {
				song = null;
			}
		}

		return song;
	}

	/**
	 * Static so that init can call it. The player object is kept and reused, and only onDestroy
	 * releases it.
	 */
	private static void stopPlay() {
		if (progressUpdateRunnable != null) {
			handler.removeCallbacks(progressUpdateRunnable);
			progressUpdateRunnable = null;
		}

		// reset also cancels a preparation, so onPrepared cannot start a paused or stopped song.
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
		}
		playSong = null;
	}

	/**
	 * The two analytics events are sent on every attempt, before it is known whether the song can
	 * play.
	 */
	private void doPlaySong(SongInfo song) {

		/**
		 * 听歌监听
		 */
		HashMap<String, String> hashMapMusic = new HashMap<String, String>();
		hashMapMusic.put("name", song.getSong_name());
		MobclickAgent.onEvent(mContext, "music_play_count", hashMapMusic);

		/**
		 * 听专辑监听
		 */
		HashMap<String, String> hashMapChannel = new HashMap<String, String>();
		hashMapChannel.put("name", PlayListHelper.getInstance().getCategory_name());
		MobclickAgent.onEvent(mContext, "channel_play_count", hashMapChannel);

		DownloadSong downloadInfo = AppHelper.getDownloadCompleteInfo(song.getSong_url());
		if (downloadInfo == null) {
			// 网络播放
			String url = song.getSong_url();
			if (Helper.isNotEmpty(url)) {
				// If streaming is not allowed at this point, nothing is played and no status is
				// posted.
				if (NetworkHelper.isWifiOk(AppApplication.getAppInstance()) || (AppHelper.isUseCellNet() && NetworkHelper.isCellOk(AppApplication.getAppInstance()))) {
					playUrl(song, url, false);
				}
			} else {
				EventBus.getDefault().post(new PlayActionEvent(PlayActionEvent.ACTION_NEXT_AUTO, -1));
			}
		} else {
			// 下载本地
			playUrl(song, downloadInfo.getLocal_path(), true);
		}
	}

	/**
	 * 播放逻辑
	 */
	private void playUrl(final SongInfo song, String playPath, boolean isDownload) {
		// Set before the check below, so a failed network check still updates the flag that
		// ACTION_STOP_whencell reads.
		PlayActionQueue.isDownloaded = isDownload;
		// Local files pass without a network. A stream needs wifi or cellular data to be up.
		if (isDownloaded || NetworkHelper.isCellOk(mContext) || NetworkHelper.isWifiOk(mContext)) {
			try {
				if (mMediaPlayer == null) {
					mMediaPlayer = new MediaPlayer();
				}
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}

				// reset puts the player back in the idle state, which setDataSource requires.
				mMediaPlayer.reset();
				mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						LogHelper.i(TAG, "播放出错...what: " + what + "   extra: " + extra);
						stopPlay();
						// Recovery is posted to the handler after 100 ms, not run from the
						// callback. If another command is waiting behind the current one, it runs
						// next. Otherwise the same index is requested once more, and if that fails
						// too, the next automatic song.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (Helper.isNotEmpty(mPlayActionTaskQueue) && mPlayActionTaskQueue.size() > 1) {
									if (Helper.isNotNull(playActionThread))
										playActionThread.interrupt();
									LogHelper.i(TAG, "下一个任务...");
									runNextTask();
								} else if (errorIndex != playIndex) {
									errorIndex = playIndex;
									LogHelper.i(TAG, "再次播放...");
									EventBus.getDefault().post(new PlayActionEvent(PlayActionEvent.ACTION_PLAY, playIndex));
								} else {
									EventBus.getDefault().post(new PlayActionEvent(PlayActionEvent.ACTION_NEXT_AUTO, -1));
								}
							}
						}, 100);
						// Returning true marks the error as handled, so MediaPlayer does not also
						// call onCompletion.
						return true;
					}
				});
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// Clearing this gives the next failure of any index its one retry again.
						errorIndex = -1;
						stopPlay();
						EventBus.getDefault().post(new PlayStatusEvent(playIndex, song.getId(), song.getSong_name(), PlayStatusEvent.PLAYSTATUS_STOP));
						LogHelper.i(TAG, "完成。。。。");
						// The next song is requested on EventBus, not added to the queue directly.
						EventBus.getDefault().post(new PlayActionEvent(PlayActionEvent.ACTION_NEXT_AUTO, -1));
					}
				});
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setDataSource(playPath);
				// The loop posts progress every 200 ms and reposts itself; stopPlay removes its
				// callback to end it. Example: started 1000 ms after onPrepared, it then fires at
				// 1200, 1400 ms and so on.
				progressUpdateRunnable = new Runnable() {

					@Override
					public void run() {
						if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
							long curtime = mMediaPlayer.getCurrentPosition();
							// 当前播放的曲目、当前进度/总进度
							long longTime = mMediaPlayer.getDuration();
							// playSong was set in onPrepared before this loop was first posted.
							EventBus.getDefault().post(new PlayProgressEvent(playIndex, playSong.getId(), curtime, longTime));
						}

						handler.postDelayed(progressUpdateRunnable, 200);
					}
				};

				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						if (mp != null) {
							// Starts through the shared field rather than mp. Both point to the
							// same player, since reset reuses it.
							mMediaPlayer.start();
							// Setting playSong only here keeps it null during preparation, which
							// pausePlayer and the fast-next check rely on.
							playSong = song;
							EventBus.getDefault().post(
									new PlayStatusEvent(playIndex, playSong.getId(), playSong.getSong_name(), PlayStatusEvent.PLAYSTATUS_PLAYING));

							musicService.updateNotification(playIndex, playSong.getId(), MusicService.PlayButtonStatus_STOP_NOTIFICATION, playSong.getSong_name());

							handler.postDelayed(progressUpdateRunnable, 1000);
						}
					}
				});

				// Preparation starts once the prepared listener is set, or a quick preparation would
				// finish unheard and the song would never start.
				mMediaPlayer.prepareAsync();
				// The command counts as done once preparation is queued, not once sound starts.
				// This call runs on the worker and takes the queue lock.
				runNextTask();
			} catch (Exception e) {
				e.printStackTrace();
				LogHelper.e(TAG, "Exception..." + e.getMessage());
				stopPlay();
				// More than one entry means something is queued behind the current event, so that
				// runs instead of retrying. A song is retried once, then the next automatic one.
				if (Helper.isNotEmpty(mPlayActionTaskQueue) && mPlayActionTaskQueue.size() > 1) {
					if (Helper.isNotNull(playActionThread))
						playActionThread.interrupt();
					LogHelper.i(TAG, "下一个任务...");
					runNextTask();
				} else if (errorIndex != playIndex) {
					errorIndex = playIndex;
					LogHelper.i(TAG, "再次播放...");
					EventBus.getDefault().post(new PlayActionEvent(PlayActionEvent.ACTION_PLAY, playIndex));
				} else {
					EventBus.getDefault().post(new PlayActionEvent(PlayActionEvent.ACTION_NEXT_AUTO, -1));
				}
			}
		} else {
			// This branch does not call runNextTask, so the event stays at the head until the next
			// add.
			stopPlay();
			// 非下载情况，设置了仅wifi或未连接网络情况
			EventBus.getDefault().post(new PlayStatusEvent(playIndex, song.getId(), song.getSong_name(), PlayStatusEvent.PLAYSTATUS_STOP_NETWORK));
			musicService.updateNotification(playIndex, song.getId(), MusicService.PlayButtonStatus_PLAY_NOTIFICATION, song.getSong_name());
		}
	}

	/**
	 * 获取播放实体
	 */
	private SongInfo getSong(int index) {
		// Returns null for any out-of-range index; it does not wrap, check the network or change
		// playIndex. playSong uses it only for the resume check.
		SongInfo song = null;
		ArrayList<SongInfo> songlist = PlayListHelper.getInstance().getSongList();
		if (index >= 0 && Helper.isNotEmpty(songlist) && index < songlist.size()) {
			song = songlist.get(index);
		}
		return song;
	}
}
