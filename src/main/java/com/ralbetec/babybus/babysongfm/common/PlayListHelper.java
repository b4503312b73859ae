/*
 * Keeps one shared play list and its category, and turns play, pause, next and stop requests into
 * PlayActionEvent posts on the default EventBus. Every play, pause and next request first starts
 * MusicService if it is not already running. A song that is not yet downloaded needs a network.
 * The foreground methods ask through a network tip dialog and post only on confirmation. The
 * _background methods check Wi-Fi and cellular state themselves and show a toast instead. The next
 * song is picked at random and never repeats the current index when the list holds two or more
 * songs.
 */
package com.ralbetec.babybus.babysongfm.common;

import android.content.Context;

import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.NetworkHelper;
import com.veldalin.android.fw.helper.ToastHelper;
import com.ralbetec.babybus.babysongfm.R;
import com.ralbetec.babybus.babysongfm.base.AppApplication;
import com.ralbetec.babybus.babysongfm.db.DownloadSong;
import com.ralbetec.babybus.babysongfm.db.SongInfo;
import com.ralbetec.babybus.babysongfm.event.PlayActionEvent;
import com.ralbetec.babybus.babysongfm.service.MusicService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayListHelper {
    /**
     * Lazily created singleton; random is shared by all callers and created on first use in
     * getRandom.
     */
    private static PlayListHelper _instance = null;
    private static Random random = null;
    
    /**
     * The same list object is returned by getSongList, so edits made by callers change the
     * helper's list directly.
     */
    ArrayList<SongInfo> songList;
    int category_id = 0;
    String category_name = "";

    private PlayListHelper() {
    }

    public static synchronized PlayListHelper getInstance() {
        if (_instance == null) {
            synchronized (PlayListHelper.class) {
                if (_instance == null) {
                    _instance = new PlayListHelper();
                }
            }
        }
        return _instance;
    }

    /**
     * Replaces the list contents and the category, then posts a stop so that playback from the
     * previous list ends.
     */
    public void init(int category_id, String category_name, List<SongInfo> songlist) {
        // The existing list object is reused and cleared, so references obtained earlier see the
        // new songs.
        if (Helper.isNull(songList))
            songList = new ArrayList<SongInfo>();
        if (Helper.isNotEmpty(songList))
            songList.clear();
        this.category_id = category_id;
        this.category_name = category_name;

        // A null input swaps in a new empty list, so earlier references keep the old, already
        // cleared object.
        if (Helper.isNull(songlist))
            songList = new ArrayList<SongInfo>();
        else
            songList.addAll(songlist);
        stopPlay();
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public int getTotalcount() {
        return Helper.isNull(songList) ? 0 : songList.size();
    }

    public SongInfo getSongInfo(int index) {
        // Out-of-range indexes and an empty or null list give null instead of throwing.
        return (index >= 0 && Helper.isNotEmpty(songList) && index < songList.size()) ? songList.get(index) : null;
    }
    
    public void removeSongInfo(int index) {
        // Out-of-range indexes are ignored, and removal shifts later songs down by one index.
        if (index >= 0 && Helper.isNotEmpty(songList) && index < songList.size()) {
            songList.remove(index);
        }
    }

    public ArrayList<SongInfo> getSongList() {
        return songList;
    }

    public ArrayList<SongInfo> appendSong(SongInfo songInfo) {
        ArrayList<SongInfo> addList = null;
        if (Helper.isNotNull(songInfo)) {
            // A null song is skipped; otherwise it is added at the end of the current list.
            songList.add(songInfo);
        }
        return addList;
    }
    
    /**
     * 点击单曲播放
     * @param ctx
     * @param index
     */
    public void playSong(Context ctx, final int index) {

        if (!MusicService.isRunning()) {
            MusicService.start(ctx);
        }

        if (Helper.isNotEmpty(songList)) {

            // Downloaded songs are posted for playback at once; any other song plays only if the
            // user confirms the network tip dialog.
            if (isDownloaded(index)) {
                EventBus.getDefault().post(new PlayActionEvent(PlayActionEvent.ACTION_PLAY, index));
            }
            else {
                AppHelper.showNetTipDialog_play(ctx, new AppHelper.ConfirmInterface() {

                    @Override
                    public void onSure() {
                        EventBus.getDefault().post(new PlayActionEvent(PlayActionEvent.ACTION_PLAY, index));
                    }

                });
            }

        }
    }

    /**
     * 在后台播放，有网络就播，不需要弹框
     * @param ctx
     * @param index
     */
    public void playSong_background(Context ctx, final int index) {

        if (!MusicService.isRunning()) {
            MusicService.start(ctx);
        }

        if (Helper.isNotEmpty(songList)) {

            if (isDownloaded(index)) {
                EventBus.getDefault().post(new PlayActionEvent(PlayActionEvent.ACTION_PLAY, index));
            }
            else {

                boolean isCellOk = NetworkHelper.isCellOk(ctx);
                boolean isWifiOk = NetworkHelper.isWifiOk(ctx);

                // Three cases: no network gives an error toast; cellular only, with cellular use
                // switched off, gives a hint toast; otherwise playback is posted.
                if (!isCellOk && !isWifiOk) {
                    ToastHelper.showLongToast(R.string.hint_networkerror);
                }
                else if (isCellOk && !isWifiOk && !AppHelper.isUseCellNet()) {
                    ToastHelper.showLongToast("请使用wifi，或者设置使用2/3/4G网络播放！");
                }
                else {
                    EventBus.getDefault().post(new PlayActionEvent(PlayActionEvent.ACTION_PLAY, index));
                }
            }

        }
        else {
            // Unlike playSong, an empty list is reported to the user.
            ToastHelper.showLongToast("歌曲列表为空！");
        }
    }

    /**
     * 暂停播放
     * @param index
     */
    public void pauseSong(Context ctx, int index) {
        
        if (!MusicService.isRunning()) {
            MusicService.start(ctx);
        }
        
        // Posted even when the list is empty; the index is not checked here.
        EventBus.getDefault().post(new PlayActionEvent(PlayActionEvent.ACTION_PAUSE, index));
    }

    /**
     * 随机播放下一首
     * @param ctx
     * @param playIndex
     */
    public void playNextSong(Context ctx, int playIndex) {

        if (!MusicService.isRunning()) {
            MusicService.start(ctx);
        }

        // Current playback is stopped before the next song is picked.
        stopPlay();

        if (Helper.isNotEmpty(songList)) {

            final int next_playIndex = getInstance().getRandomNextIndex(playIndex);

            // Null means the picked song is neither downloaded nor streamable on the current
            // network, which leads to the confirmation dialog.
            SongInfo nextSong = getNextSongWithoutDownload(next_playIndex);
            if (Helper.isNotNull(nextSong)) {
                EventBus.getDefault().post(new PlayActionEvent(PlayActionEvent.ACTION_NEXT, next_playIndex));
            }
            else {
                AppHelper.showNetTipDialog_play(ctx, new AppHelper.ConfirmInterface() {

                    @Override
                    public void onSure() {
                        EventBus.getDefault().post(new PlayActionEvent(PlayActionEvent.ACTION_NEXT, next_playIndex));
                    }

                });
            }

        }
    }
    
    public void playNextSong_background(Context ctx, int playIndex) {

        if (!MusicService.isRunning()) {
            MusicService.start(ctx);
        }

        // Uses the stop variant that posts ACTION_STOP_NO_NOTIFICATION instead of the plain stop.
        stopPlay_no_notification();

        if (Helper.isNotEmpty(songList)) {

            final int next_playIndex = getInstance().getRandomNextIndex(playIndex);

            SongInfo nextSong = getNextSongWithoutDownload(next_playIndex);
            if (Helper.isNotNull(nextSong)) {
                EventBus.getDefault().post(new PlayActionEvent(PlayActionEvent.ACTION_NEXT, next_playIndex));
            }
            else {
                
                // Same network decision as playSong_background, but it posts ACTION_NEXT with the
                // randomly picked index.
                boolean isCellOk = NetworkHelper.isCellOk(ctx);
                boolean isWifiOk = NetworkHelper.isWifiOk(ctx);

                if (!isCellOk && !isWifiOk) {
                    ToastHelper.showLongToast(R.string.hint_networkerror);
                }
                else if (isCellOk && !isWifiOk && !AppHelper.isUseCellNet()) {
                    ToastHelper.showLongToast("请使用wifi，或者设置使用2/3/4G网络播放！");
                }
                else {
                    EventBus.getDefault().post(new PlayActionEvent(PlayActionEvent.ACTION_NEXT, next_playIndex));
                }
            }

        }
        else {
            ToastHelper.showLongToast("歌曲列表为空！");
        }
    }
    
    /**
     * 停止
     */
    public void stopPlay() {
        // Index -1 marks a stop that targets no particular song.
        EventBus.getDefault().post(new PlayActionEvent(PlayActionEvent.ACTION_STOP, -1));
    }
    
    public void stopPlay_no_notification() {
        EventBus.getDefault().post(new PlayActionEvent(PlayActionEvent.ACTION_STOP_NO_NOTIFICATION, -1));
    }
    
    public boolean isDownloaded(int index) {
        boolean flag = false;
        
        ArrayList<SongInfo> songlist = getSongList();
        if (Helper.isNotEmpty(songlist) && index >= 0 && index < songlist.size()) {
            SongInfo song = getSongInfo(index);
            
            // A song counts as downloaded when a completed download record exists for its URL.
            DownloadSong downloadInfo = AppHelper.getDownloadCompleteInfo(song.getSong_url());

            if (Helper.isNotNull(downloadInfo)) {
                flag = true;
            }
        }
        
        return flag;
    }
    
    /**
     * 获取下一首可播放的歌曲（已下载或可在线播放），否则返回null
     * @param playIndex
     * */
    private SongInfo getNextSongWithoutDownload(int playIndex){
        SongInfo song = null;
        PlayListHelper helper = getInstance();
        ArrayList<SongInfo> songlist = helper.getSongList();
        //playIndex合理性判断
        if(Helper.isEmpty(songlist)){
            song = null;
        }else{
            // A negative index is wrapped once and the modulo then wraps large ones, so with 5
            // songs -1 becomes 4 and 7 becomes 2.
            if (playIndex < 0){// 如果当前是第0首，再按上一首，显示最后一首
                playIndex = playIndex + songlist.size();
            }
            playIndex %= songlist.size();
            
            song = songlist.get(playIndex);
            
            DownloadSong downloadInfo = AppHelper.getDownloadCompleteInfo(song.getSong_url());
            if(downloadInfo == null){// 该音频是否已下载
                String url = song.getSong_url();
                // A song that is not downloaded is returned only if its URL is non-empty and
                // either Wi-Fi is up, or cellular use is allowed and cellular is up.
                if((Helper.isNotEmpty(url) && NetworkHelper.isWifiOk(AppApplication.getAppInstance()))
                        || (Helper.isNotEmpty(url) && AppHelper.isUseCellNet() && NetworkHelper.isCellOk(AppApplication.getAppInstance()))){
                    // 无下载，有网络
                }else{
                    song = null;
                }
                
            }
        }
        
        return song;
    }

    public Random getRandom() {
        if (Helper.isNull(random)) {
            random = new Random();
        }
        return random;
    }

    public int getRandomNextIndex(int curIndex) {

        int index = 0;

        if (Helper.isNotEmpty(songList)) {
            // With a single song, the current index is returned unchanged.
            if (getTotalcount() < 2) {
                index = curIndex;
            }
            else {
                Random random = getRandom();
                index = random.nextInt(getTotalcount());

                // Draws again until the pick differs from curIndex; for example, with 3 songs and
                // curIndex 1, only 0 or 2 can result.
                while (index == curIndex) {
                    index = random.nextInt(getTotalcount());
                }
            }
        }

        // A negative result can only come from the single-song case with a negative curIndex, and
        // it is clamped to 0; an empty list also yields 0.
        if (index < 0)
            index = 0;
        return index;
    }
}
