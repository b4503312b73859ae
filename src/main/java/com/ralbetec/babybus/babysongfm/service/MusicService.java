/*
 * A background service that owns the playback command queue and the ongoing status-bar control
 * notification. onCreate sets up PlayActionQueue, subscribes to EventBus so PlayActionEvents are
 * queued off the main thread, and registers a receiver for the notification's play, pause and next
 * buttons; onDestroy undoes these steps. updateNotification rebuilds the whole notification from
 * the last known song index and title. ControlBroadcast turns button taps into PlayListHelper
 * calls that use the same remembered index. The static isRunning flag lets other code check
 * whether the service is alive without binding.
 */
package com.ralbetec.babybus.babysongfm.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.LogHelper;
import com.ralbetec.babybus.babysongfm.R;
import com.ralbetec.babybus.babysongfm.common.AppConstant;
import com.ralbetec.babybus.babysongfm.common.AppHelper;
import com.ralbetec.babybus.babysongfm.common.PlayListHelper;
import com.ralbetec.babybus.babysongfm.event.PlayActionEvent;
import com.ralbetec.babybus.babysongfm.home.ui.HomeActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class MusicService extends Service {
    private static final String TAG = MusicService.class.getSimpleName();
    /**
     * Set to true at the end of onCreate and back to false at the end of onDestroy.
     */
    private static boolean isRunning = false;

    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Starting a service that is already running creates no second instance; it only delivers
     * another onStartCommand. A null context is ignored.
     */
    public static void start(Context ctx) {
        LogHelper.i(TAG, "MusicService......start");
        if (ctx != null) {
            Intent it = new Intent(ctx, MusicService.class);
            ctx.startService(it);
        }
    }

    /**
     * A null context is ignored. Otherwise stopping the service leads to onDestroy, which clears
     * the notification and unregisters everything.
     */
    public static void stop(Context ctx) {
        LogHelper.i(TAG, "MusicService......stop");
        if (ctx != null) {
            Intent it = new Intent(ctx, MusicService.class);
            ctx.stopService(it);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so control comes only through start, stop,
        // EventBus events and the notification broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.i(TAG, "MusicService......onCreate");
        // The queue is set up before EventBus registration, so every PlayActionEvent delivered to
        // onEventBackgroundThread finds it ready.
        PlayActionQueue.init(getBaseContext(), MusicService.this);

        EventBus.getDefault().register(this);

        // The notification id and manager are static and assigned only here, so updateNotification
        // must not be called before onCreate has run.
        NOTIFICATION_ID = R.id.notification_id;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The receiver listens for the three private action strings that updateNotification
        // attaches to the notification buttons.
        mControlBroadcast = new ControlBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NOTIFICATION_PLAY_BROADCAST_NAME);
        filter.addAction(NOTIFICATION_NEXT_BROADCAST_NAME);
        filter.addAction(NOTIFICATION_STOP_BROADCAST_NAME);
        registerReceiver(mControlBroadcast, filter);

        isRunning = true;
    }

    @Override
    public void onDestroy() {
        LogHelper.i(TAG, "MusicService......onDestroy");
        // Removes the ongoing notification, which the user cannot swipe away because of
        // FLAG_ONGOING_EVENT.
        mNotificationManager.cancel(NOTIFICATION_ID);
        if (null != mControlBroadcast) {
            unregisterReceiver(mControlBroadcast);
        }
        PlayActionQueue.getInstance().onDestroy();

        EventBus.getDefault().unregister(this);
        super.onDestroy();

        isRunning = false;
    }

    /**
     * greenrobot EventBus calls onEventBackgroundThread methods off the main thread, on a
     * background thread or directly on the posting thread when that thread is not the main one.
     * Here each event is only handed to the queue.
     */
    public void onEventBackgroundThread(PlayActionEvent event) {
        PlayActionQueue.getInstance().add(event);
    }

    private static final String NOTIFICATION_PLAY_BROADCAST_NAME = "com.ralbetec.babybus.babysongfm.music.notification.play.broadcast";
    private static final String NOTIFICATION_NEXT_BROADCAST_NAME = "com.ralbetec.babybus.babysongfm.music.notification.next.broadcast";
    private static final String NOTIFICATION_STOP_BROADCAST_NAME = "com.ralbetec.babybus.babysongfm.music.notification.stop.broadcast";

    // 播放按钮的状态
    public static final int PlayButtonStatus_PLAY_NOTIFICATION = 1;
    public static final int PlayButtonStatus_STOP_NOTIFICATION = 2;
    private static NotificationManager mNotificationManager;
    private static int NOTIFICATION_ID = -1;
    private static RemoteViews rv;
    private static Notification notification;
    private ControlBroadcast mControlBroadcast;
    /**
     * The remembered song index and title for the notification and its buttons; -1 means no song
     * has been shown yet.
     */
    private int playIndex_notification = -1;
    private String playSongName_notification = "";

    // 当播放器播放后一直显示在状态栏
    public void updateNotification(int playIndex, int play_songid, int playStatus, String title) {
        // A negative index keeps the previous index and title. For example, updateNotification(-1,
        // id, PlayButtonStatus_STOP_NOTIFICATION, null) only switches the button to pause while
        // still showing the last song.
        if (playIndex >= 0) {
            playIndex_notification = playIndex;
            playSongName_notification = title;
        }

        // The RemoteViews and Notification are rebuilt on each call, and notify with the same
        // NOTIFICATION_ID replaces the one already shown.
        rv = new RemoteViews(getPackageName(), R.layout.view_notification_mc); // 新建

        // 通知内容 歌曲
        rv.setTextViewText(R.id.title_view_notification_mc, playSongName_notification);

        // In PLAY status the button shows the play image and sends the play broadcast. Any other
        // status shows the pause image and sends the stop broadcast.
        if (PlayButtonStatus_PLAY_NOTIFICATION == playStatus) {
            // 播放按钮
            rv.setImageViewResource(R.id.btn_play_view_notification_mc, R.drawable.btn_play_notification);
            Intent playIntent = new Intent(NOTIFICATION_PLAY_BROADCAST_NAME);
            // All broadcast PendingIntents use request code 0 but differ by action, so each button
            // keeps its own intent.
            PendingIntent playPIntent = PendingIntent.getBroadcast(this, 0, playIntent, 0);
            rv.setOnClickPendingIntent(R.id.btn_play_view_notification_mc, playPIntent);
            rv.setOnClickPendingIntent(R.id.layout_iv_play_view_notification_mc, playPIntent);// 播放按钮
        } else {
            // 停止按钮
            rv.setImageViewResource(R.id.btn_play_view_notification_mc, R.drawable.btn_pause_notification);
            Intent pauseIntent = new Intent(NOTIFICATION_STOP_BROADCAST_NAME);
            PendingIntent pausePIntent = PendingIntent.getBroadcast(this, 0, pauseIntent, 0);
            rv.setOnClickPendingIntent(R.id.btn_play_view_notification_mc, pausePIntent);
            rv.setOnClickPendingIntent(R.id.layout_iv_play_view_notification_mc, pausePIntent);
        }

        // 下一首按钮
        rv.setImageViewResource(R.id.btn_next_view_notification_mc, R.drawable.btn_next_notification);
        Intent nextIntent = new Intent(NOTIFICATION_NEXT_BROADCAST_NAME);
        PendingIntent nextPIntent = PendingIntent.getBroadcast(this, 0, nextIntent, 0);
        rv.setOnClickPendingIntent(R.id.btn_next_view_notification_mc, nextPIntent);
        rv.setOnClickPendingIntent(R.id.layout_iv_next_view_notification_mc, nextPIntent);

        rv.setImageViewResource(R.id.imageview_notification_mc, R.drawable.ic_launcher);

        // Tapping the notification body opens HomeActivity. FLAG_ACTIVITY_CLEAR_TOP finishes
        // activities above an existing instance instead of stacking a new one, and
        // FLAG_UPDATE_CURRENT updates an existing matching PendingIntent.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = playSongName_notification;
        notification.contentIntent = pi;
        notification.contentView = rv;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    // 控制Broadcast
    private class ControlBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action is ignored.
            if (Helper.isNotNull(action)) {
                // 播放
                if (NOTIFICATION_PLAY_BROADCAST_NAME.equals(action)) {
                    AppHelper.setUserPlayAction(AppConstant.PLAYACTION_USER_PLAY);
                    // With a remembered index that song is played; with -1 the index comes from
                    // getRandomNextIndex(-1).
                    if (playIndex_notification >= 0) {
                        PlayListHelper.getInstance().playSong_background(
                                MusicService.this, playIndex_notification);
                    } else {
                        PlayListHelper.getInstance().playSong_background(
                                MusicService.this,
                                PlayListHelper.getInstance().getRandomNextIndex(
                                        playIndex_notification));
                    }
                    // 停止播放
                } else if (NOTIFICATION_STOP_BROADCAST_NAME.equals(action)) {
                    // Pausing needs a known index; without one, playback is stopped outright.
                    if (playIndex_notification >= 0) {
                        PlayListHelper.getInstance().pauseSong(
                                MusicService.this, playIndex_notification);
                    } else {
                        PlayListHelper.getInstance().stopPlay();
                    }
                    // 下一首
                } else if (NOTIFICATION_NEXT_BROADCAST_NAME.equals(action)) {
                    // Passes the remembered index, which may be -1, and counts the skip as a
                    // music_change_count analytics event.
                    PlayListHelper.getInstance().playNextSong_background(
                            MusicService.this, playIndex_notification);
                    MobclickAgent.onEvent(MusicService.this, "music_change_count");
                }
            }
        }

    }

}
