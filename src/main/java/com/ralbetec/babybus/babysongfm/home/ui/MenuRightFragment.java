/*
 * Shows the current category's songs as a side menu and handles playing, pausing, downloading and
 * deleting single songs, downloading or cancelling a whole category, and sharing the category.
 * EventBus events drive it: OpenRightMenuEvent fills the list from PlayListHelper and
 * CloseRightMenuEvent empties it. PlayStatusEvent and FileDownloadStatusEvent are passed to two
 * Handlers, which update the play position and download progress. The datalist is the same object
 * the adapter displays, so rows change by editing its items and calling notifyDataSetChanged, and
 * initListview always replaces list and adapter together. Download-all queues songs on a
 * background thread that reports back to myHandler.
 */
package com.ralbetec.babybus.babysongfm.home.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldalin.android.fw.helper.FileHelper;
import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.ToastHelper;
import com.ralbetec.babybus.babysongfm.R;
import com.ralbetec.babybus.babysongfm.base.AppApplication;
import com.ralbetec.babybus.babysongfm.base.AppFragment;
import com.ralbetec.babybus.babysongfm.common.AppConstant;
import com.ralbetec.babybus.babysongfm.common.AppHelper;
import com.ralbetec.babybus.babysongfm.common.CommonDialog;
import com.ralbetec.babybus.babysongfm.common.PlayListHelper;
import com.ralbetec.babybus.babysongfm.db.DownloadSong;
import com.ralbetec.babybus.babysongfm.db.LocalDatabaseHelper;
import com.ralbetec.babybus.babysongfm.db.SongDetail;
import com.ralbetec.babybus.babysongfm.db.SongInfo;
import com.ralbetec.babybus.babysongfm.download.DownloadQueue;
import com.ralbetec.babybus.babysongfm.event.CloseRightMenuEvent;
import com.ralbetec.babybus.babysongfm.event.FileDeleteEvent;
import com.ralbetec.babybus.babysongfm.event.FileDownloadStatusEvent;
import com.ralbetec.babybus.babysongfm.event.OpenRightMenuEvent;
import com.ralbetec.babybus.babysongfm.event.PlayStatusEvent;
import com.ralbetec.babybus.babysongfm.event.RefreshUiEvent;
import com.ralbetec.babybus.babysongfm.helper.ShareHelper;
import com.ralbetec.babybus.babysongfm.home.adapter.PlayListAdapter;
import com.ralbetec.babybus.babysongfm.interfaces.DialogClickListener;
import com.ralbetec.babybus.babysongfm.widget.ActionSheet;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class MenuRightFragment extends AppFragment implements View.OnClickListener {

    public static final String TAG = MenuRightFragment.class.getSimpleName();
    /**
     * Rows shown by the adapter. The adapter is built on this exact list, so edits here followed
     * by notifyDataSetChanged update the screen. Code that removes a row by position must also
     * remove it from the play list at the same position to keep both aligned.
     */
    private ArrayList<SongDetail> datalist;
    private PlayListAdapter adapter;
    private ListView lv_song_list;

    /**
     * Position and song id of the current song in the play list, and the last play status
     * received. Each is -1 until a play event arrives, and the two position fields go back to -1
     * after any stop status.
     */
    int playIndex = -1;
    int playsong_id = -1;
    int playStatus = -1;
    /**
     * True between an open and a close event. Playing, pause, change and loading events push the
     * new play position to the adapter only while this is set, but stop events reset the adapter
     * regardless.
     */
    boolean isShowing = false;

    PlayListHelper playListHelper;

    Resources res;
    ShareHelper shareHelper;
    RelativeLayout rootview;
    LinearLayout ll_downloadandshare;
    LinearLayout ll_downloadall;
    LinearLayout ll_share;
    TextView tv_downloadall;
    /**
     * The two states of the download-all button. DOWNLOAD queues the whole list and CANCEL cancels
     * the queue, and the label text is always set together with the state.
     */
    private final static int DownloadButtonStatus_DOWNLOAD = 1;
    private final static int DownloadButtonStatus_CANCEL = 2;
    int downloadButtonStatus = DownloadButtonStatus_DOWNLOAD;
    TextView tv_category_name;
    TextView tv_count;
    LinearLayout layout_loading;// 加载、无数据控件
    ImageView img_globalError;
    TextView text_globalError;

    /**
     * Set at the start of each click handler and cleared before it returns; a click that arrives
     * while it is set is ignored.
     */
    boolean isClicking = false;
    /**
     * Category shown since the last open event, reset to -1 on close. The MYCHANNEL id hides the
     * download and share bar and makes delete remove the row from the list.
     */
    int page_category_id = -1;
    CommonDialog dialog;
    ActionSheet actionSheet;

    /**
     * Chosen by theme index modulo the array length, for example theme 4 gives 4 % 3 = 1, the blue
     * button.
     */
    public static final int[] array_bgbtnshare = {R.drawable.btn_share_green, R.drawable.btn_share_blue,
            R.drawable.btn_share_red};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered only while the view exists, because the onEvent methods touch view fields
        // that are null before initViews runs.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_menu_right);
        shareHelper = ShareHelper.getInstance(getActivity());
        playListHelper = PlayListHelper.getInstance();
        res = getResources();

        initializationData();
    }

    @Override
    protected void initViews() {
        // 根布局
        rootview = (RelativeLayout) findView(R.id.rootview);
        // 开始下载、分享
        ll_downloadandshare = (LinearLayout) findView(R.id.ll_downloadandshare);

        ll_downloadall = (LinearLayout) findView(R.id.ll_downloadall);
        ll_downloadall.setOnClickListener(this);

        tv_downloadall = (TextView) findView(R.id.tv_downloadall);

        ll_share = (LinearLayout) findView(R.id.ll_share);
        ll_share.setOnClickListener(this);
        tv_category_name = (TextView) findView(R.id.tv_category_name);
        tv_count = (TextView) findView(R.id.tv_count);
        layout_loading = (LinearLayout) findView(R.id.layout_loading);
        img_globalError = (ImageView) findView(R.id.img_globalError);
        text_globalError = (TextView) findView(R.id.text_globalError);
        lv_song_list = (ListView) findView(R.id.lv_song_list);

    }

    /**
     * Resets to an empty list that keeps the known play state, hides the download and share bar
     * and applies the current theme colours.
     */
    protected void reload() {
        super.reload();
        initListview();
        ll_downloadandshare.setVisibility(View.GONE);
        refreshUI(AppHelper.getCurrentThemeIndex());
    }

    public void onEvent(final OpenRightMenuEvent event) {
        isShowing = true;

        page_category_id = playListHelper.getCategory_id();
        // Non-negative category ids and the MYCHANNEL id show a titled list. Any other id
        // leaves the title, count and list empty.
        if (page_category_id >= 0 ||
                AppConstant.MYCHANNEL_CATEGORYLIST_ID[0] == page_category_id) {
            tv_category_name.setText(playListHelper.getCategory_name());
            tv_count.setText(playListHelper.getTotalcount() + "首");
            refreshListview();
        } else {
            tv_category_name.setText("");
            tv_count.setText("");
            // Keeps the existing list object if it has rows, or creates one, then builds an
            // adapter with play position and id of -1 so no row is highlighted.
            if (Helper.isNotEmpty(datalist)) {
                datalist.clear();
            } else {
                datalist = new ArrayList<SongDetail>();
            }
            adapter = new PlayListAdapter(datalist, -1, -1, playStatus, getActivity());
            lv_song_list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        // The MYCHANNEL list never shows the download and share bar. Other lists show it with a
        // label matching the live download queue.
        if (AppConstant.MYCHANNEL_CATEGORYLIST_ID[0] == page_category_id) {
            ll_downloadandshare.setVisibility(View.GONE);
        } else {
            ll_downloadandshare.setVisibility(View.VISIBLE);
            refreshDownloadButton();
        }
    }

    /**
     * Clears the category and the rows so the next open event rebuilds everything from the play
     * list.
     */
    public void onEvent(final CloseRightMenuEvent event) {
        isShowing = false;
        page_category_id = -1;
        initListview();
        ll_downloadandshare.setVisibility(View.GONE);
    }

    /**
     * Reapplies theme colours to this view and to the adapter rows when the app theme changes.
     */
    public void onEvent(RefreshUiEvent event) {
        refreshUI(AppHelper.getCurrentThemeIndex());
        if (Helper.isNotNull(adapter)) {
            adapter.setCurChannelIndex(AppHelper.getCurrentThemeIndex());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Indexes wrap with modulo, so any theme index picks a valid entry even if it exceeds the
     * colour or button arrays.
     */
    private void refreshUI(int channelIndex) {
        rootview.setBackgroundColor(res.getColor(AppConstant.array_bgcolor[channelIndex
                % AppConstant.array_bgcolor.length]));
        ll_downloadall.setBackgroundColor(res.getColor(AppConstant.array_bgcolor[channelIndex
                % AppConstant.array_bgcolor.length]));
        ll_share.setBackgroundResource(array_bgbtnshare[channelIndex % array_bgbtnshare.length]);
    }

    /**
     * Derives the button state from the queue, not from the rows: an unfinished queue always shows
     * cancel, even if it holds songs from another category.
     */
    private void refreshDownloadButton() {
        if (DownloadQueue.getInstance().isFinish()) {
            downloadButtonStatus = DownloadButtonStatus_DOWNLOAD;
            tv_downloadall.setText(R.string.tv_btn_download_all);
        } else {
            downloadButtonStatus = DownloadButtonStatus_CANCEL;
            tv_downloadall.setText(R.string.tv_btn_download_cancel);
        }
    }

    /**
     * Rebuilds the adapter, copies the play list into it as SongDetail rows, and attaches the row
     * handler that routes download, delete and select actions back to this fragment.
     */
    private void refreshListview() {
        initListview();
        adapter.setCurChannelIndex(AppHelper.getCurrentThemeIndex());
        final ArrayList<SongInfo> songlist = playListHelper.getSongList();
        ArrayList<SongDetail> detailList = AppHelper.getSongDetailList(songlist);
        if (Helper.isNotNull(detailList))
            datalist.addAll(detailList);
        adapter.notifyDataSetChanged();
        adapter.setItemHandler(new PlayListAdapter.ItemHandler() {

            @Override
            public void onDownload(int pos) {
                itemclick_download(pos);
            }

            @Override
            public void onDelete(int pos) {
                itemclick_delete(pos);
            }

            @Override
            public void onSelectSong(int pos) {
                // 再次点击正在播放的歌曲则暂停
                if (pos == playIndex && playStatus == PlayStatusEvent.PLAYSTATUS_PLAYING) {
                    AppHelper.setUserPlayAction(AppConstant.PLAYACTION_USER_STOP);
                    playListHelper.pauseSong(getActivity(), pos);
                } else {
                    AppHelper.setUserPlayAction(AppConstant.PLAYACTION_USER_PLAY);
                    playListHelper.playSong(getActivity(),pos);
                }
            }
        });
        // 滚动到当前播放项
        if (playIndex >= 0 && playIndex < datalist.size()) {
            lv_song_list.setSelection(playIndex);
        }
        showNoData();
    }

    /**
     * Swaps between the list and the empty-state icon and text depending on whether there are
     * rows.
     */
    private void showNoData() {
        if (Helper.isNotEmpty(datalist)) {
            lv_song_list.setVisibility(View.VISIBLE);
            layout_loading.setVisibility(View.GONE);
        } else {
            img_globalError.setBackgroundResource(R.drawable.icon_empty);
            text_globalError.setText(R.string.text_no_data2);
            lv_song_list.setVisibility(View.GONE);
            layout_loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_share:
                clickhandler_share();
                break;
            case R.id.ll_downloadall:
                clickhandler_downloadAll();
                break;
        }
    }

    /**
     * 点击事件：下载全部
     */
    private void clickhandler_downloadAll() {
        if (isClicking) {
            return;
        }
        isClicking = true;

        // 是否已全部下载
        if (isAllDownloaded()) {
            ToastHelper.showToast(R.string.tv_hint_download_complete);
        } else {
            // 下载
            if (DownloadButtonStatus_DOWNLOAD == downloadButtonStatus) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", playListHelper.getCategory_name());
                MobclickAgent.onEvent(AppApplication.getAppInstance(), "channel_alldownloaded_count", map);
                // Nothing is queued until the network tip dialog is confirmed. Then the thread
                // starts and message 10001 switches the button to cancel at once, and the thread
                // sends 10003 once queuing ends.
                if (Helper.isNotEmpty(datalist)) {
                    AppHelper.showNetTipDialog_download(getActivity(), new AppHelper.ConfirmInterface() {

                        @Override
                        public void onSure() {
                            new Thread_downAll(datalist, playListHelper.getCategory_name()).start();
                            myHandler.sendEmptyMessage(10001);
                        }
                    });
                }
            }
            // 取消
            else {
                // Cancelling resets the label directly, uses 10003 to re-read every row's status,
                // and posts an empty-url progress event so other subscribers refresh.
                DownloadQueue.getInstance().cancelAll();
                downloadButtonStatus = DownloadButtonStatus_DOWNLOAD;
                tv_downloadall.setText(R.string.tv_btn_download_all);
                myHandler.sendEmptyMessage(10003);

                EventBus.getDefault().post(new FileDownloadStatusEvent("", 0));
            }

        }
        isClicking = false;
    }

    /**
     * Queues a whole list without blocking the click. It keeps the list reference it was given and
     * reads playIndex only when run executes, then asks myHandler to refresh all rows.
     */
    class Thread_downAll extends Thread {

        ArrayList<SongDetail> datalist;
        String cate_name;

        public Thread_downAll(ArrayList<SongDetail> datalist, String cate_name) {
            this.datalist = datalist;
            this.cate_name = cate_name;
        }

        @Override
        public void run() {
            super.run();
            DownloadQueue.getInstance().addList(AppHelper.getSongListFromDetail(datalist), getActivity(), cate_name,
                    playIndex);
            myHandler.sendEmptyMessage(10003);
        }
    }

    /**
     * 点击事件：分享 SHARE_MEDIA 弹出分享框
     */
    private void clickhandler_share() {
        if (isClicking) {
            return;
        }
        isClicking = true;

        getActivity().setTheme(R.style.ActionSheetStyleIOS7);
        actionSheet = ActionSheet.createBuilder(getActivity(), getFragmentManager())
                .setOtherButtonTitles(ShareHelper.array_platform_name).setCancelButtonTitle("取消").setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        try {
                            // The pressed index selects the platform from array_platform_media,
                            // which is read in parallel with the array_platform_name titles shown
                            // as buttons.
                            SHARE_MEDIA curMedia = ShareHelper.array_platform_media[index];
                            String title = getString(R.string.app_name).concat("-").concat(playListHelper.getCategory_name())
                                    .concat("频道");
                            String shareContent;
                            // Sina gets the link inside the text as well; other platforms get only
                            // the text, with the link passed on its own. The category name is
                            // URL-encoded as UTF-8 so it can sit in the query string. Any
                            // exception here ends the share without a message.
                            if (SHARE_MEDIA.SINA == curMedia) {
                                shareContent = "我的宝宝正在听".concat(getString(R.string.app_name)).concat("-")
                                        .concat(playListHelper.getCategory_name()).concat("频道\n").concat(
                                                "http://www.kidsradio.example?classname="
                                                        .concat(URLEncoder.encode(
                                                                playListHelper.getCategory_name(), "UTF-8")));
                            } else {
                                shareContent = "我的宝宝正在听".concat(getString(R.string.app_name)).concat("-")
                                        .concat(playListHelper.getCategory_name()).concat("频道");
                            }
                            shareHelper.performShare(curMedia, title, shareContent, "http://www.kidsradio.example?classname="
                                    .concat(URLEncoder.encode(playListHelper.getCategory_name(), "UTF-8")), getActivity());

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }
                }).show();
        isClicking = false;
    }

    /**
     * AppHelper turns the event into a message for playStatusHandler, which reads the status from
     * what, the play position from arg1 and the song id from arg2.
     */
    public void onEvent(final PlayStatusEvent event) {
        AppHelper.sendPlayStatusEvent(playStatusHandler, event.playStatus, event.playIndex, event.songId,
                event.songName);
    }

    /**
     * Stores every status and passes it to the adapter. For playing, pause, change and loading,
     * the new position is accepted only if the play list song at arg1 has id arg2. For example,
     * arg1 2 with arg2 57 is ignored when the song at 2 has id 60. STOP_NETWORK shows a toast and
     * then falls through to the stop cases, which clear the position.
     */
    Handler playStatusHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            playStatus = msg.what;
            if(Helper.isNotNull(adapter)){
                adapter.setPlayStatus(playStatus);
            }
            switch (msg.what) {
                case PlayStatusEvent.PLAYSTATUS_PLAYING:
                case PlayStatusEvent.PLAYSTATUS_PAUSE:
                case PlayStatusEvent.PLAYSTATUS_CHANGESONG:
                case PlayStatusEvent.PLAYSTATUS_LOADING:
                    SongInfo songInfo = playListHelper.getSongInfo(msg.arg1);
                    if (Helper.isNotNull(songInfo) && msg.arg2 == songInfo.getId()) {
                        playIndex = msg.arg1;
                        playsong_id = msg.arg2;
                        if (isShowing && Helper.isNotNull(adapter)) {
                            adapter.setCurPlayIndex(playIndex, playsong_id);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case PlayStatusEvent.PLAYSTATUS_STOP_NETWORK:
                    ToastHelper.showLongToast(R.string.errormsg_requesttimeout);
                case PlayStatusEvent.PLAYSTATUS_STOP:
                case PlayStatusEvent.PLAYSTATUS_STOP_ERROR:
                    playIndex = -1;
                    playsong_id = -1;
                    if (Helper.isNotNull(adapter)) {
                        adapter.setCurPlayIndex(playIndex, playsong_id);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 下载进度
     *
     * @param event
     */
    public void onEvent(final FileDownloadStatusEvent event) {
        Message msg = myHandler.obtainMessage();
        msg.what = 10002;
        msg.obj = event;
        myHandler.sendMessage(msg);
    }

    /**
     * Message codes: 10001 shows the cancel label, 10003 re-reads the stored download status of
     * every row, and 10002 applies one progress event.
     */
    Handler myHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // 显示「取消」
            if (10001 == msg.what) {

                downloadButtonStatus = DownloadButtonStatus_CANCEL;
                tv_downloadall.setText(R.string.tv_btn_download_cancel);
            }
            else if (10003 == msg.what) {
                if (Helper.isNotEmpty(datalist)) {
                    // 更新状态：刷新ui
                    for (int i = 0; i < datalist.size(); i++) {
                        SongDetail song = datalist.get(i);
                        int[] infos = AppHelper.getSongDownLoadStatus(song);
                        // AppHelper returns status and progress as a two-element array; any other
                        // result leaves that row unchanged.
                        if (Helper.isNotNull(infos) && infos.length == 2) {
                            int downloadStatus = infos[0];
                            int downloadProgress = infos[1];

                            song.setDownloadStatus(downloadStatus);
                            song.setProgress(downloadProgress);
                        }
                    }

                    if (Helper.isNotNull(adapter)) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            else if (10002 == msg.what) {
                FileDownloadStatusEvent event = (FileDownloadStatusEvent) msg.obj;
                if (Helper.isNotNull(adapter)) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        SongDetail songDetail = (SongDetail) adapter.getItem(i);
                        if (event.url.equals(songDetail.getSong_url())) {
                            // 下载完成
                            if (event.progress >= 100) {
                                songDetail.setDownloadStatus(3);
                                songDetail.setProgress(0);
                                refreshDownloadButton();
                            } else {
                                songDetail.setDownloadStatus(2);
                                Log.i(TAG, "progress: " + event.progress);
                                songDetail.setProgress(event.progress);

                            }
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

        };
    };

    /**
     * Builds a new list and a new adapter together, since the adapter keeps the list it was built
     * on. Anything still holding the old list, such as a running Thread_downAll, no longer affects
     * the screen.
     */
    private void initListview() {
        datalist = new ArrayList<SongDetail>();
        adapter = new PlayListAdapter(datalist, playIndex, playsong_id, playStatus, getActivity());
        lv_song_list.setAdapter(adapter); // 为ListView绑定适配器
        adapter.notifyDataSetChanged();
    }

    /**
     * Works only for positions below the adapter's count. After confirmation the row shows status
     * 2 at progress 0 only if the queue accepts the song. If it is the playing song, a
     * zero-progress event is posted so the player can show the download too.
     */
    private void itemclick_download(final int pos) {
        if (Helper.isNotNull(adapter) && adapter.getCount() > pos) {

            final SongDetail songDetail = (SongDetail) adapter.getItem(pos);

            AppHelper.showNetTipDialog_download(getActivity(), new AppHelper.ConfirmInterface() {

                @Override
                public void onSure() {
                    SongInfo song = AppHelper.getSongFromSongDetail(songDetail);
                    if (Helper.isNotNull(song) && DownloadQueue.getInstance().add(song)) {
                        songDetail.setProgress(0);
                        songDetail.setDownloadStatus(2);
                        adapter.notifyDataSetChanged();

                        if (pos == playIndex)
                            // 更新播放器状态
                            EventBus.getDefault().post(
                                    new FileDownloadStatusEvent(songDetail.getSong_url(),
                                            0));

                        // 友盟事件：下载
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("name", song.getSong_name());
                        MobclickAgent.onEvent(AppApplication.getAppInstance(), "music_downloaded_count", map);
                        // 友盟事件：频道下载
                        HashMap<String, String> map1 = new HashMap<String, String>();
                        map1.put("name", playListHelper.getCategory_name());
                        MobclickAgent.onEvent(AppApplication.getAppInstance(), "channel_downloaded_count", map1);
                    }
                }
            });

        }
    }

    /**
     * Closes any earlier delete dialog before opening a new one. On confirm, nothing happens
     * unless a completed download record exists for the row's url; otherwise the file and its
     * database record are removed.
     */
    private void itemclick_delete(final int pos) {
        if (Helper.isNotNull(adapter) && adapter.getCount() > pos) {
            if (Helper.isNotNull(dialog) && dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = new CommonDialog(getActivity());
            dialog.setContentCenterAlign(true);
            dialog.initConfirm("确定删除本地文件？", getString(R.string.text_btn_sure), new DialogClickListener() {

                @Override
                public void confirmClick() {
                    dialog.dismiss();

                    final SongDetail songDetail = (SongDetail) adapter.getItem(pos);

                    // query
                    DownloadSong downloadSong = AppHelper.getDownloadCompleteInfo(songDetail.getSong_url());
                    if (Helper.isNotNull(downloadSong)) {
                        FileHelper.deleteFile(downloadSong.getLocal_path());
                        LocalDatabaseHelper.getHelper().getDownloadSongDAO().delete(downloadSong);
                        // In the MYCHANNEL list the row leaves both the play list and datalist at
                        // the same position, and if it was playing the next song starts. Other
                        // lists keep the row but set status 1 with progress 0. Both cases then
                        // post a FileDeleteEvent with the position and song id.
                        if (AppConstant.MYCHANNEL_CATEGORYLIST_ID[0] == page_category_id) { // 「我的下载」：删除播放列表、初始化形况			
                            playListHelper.removeSongInfo(pos);
                            tv_count.setText(playListHelper.getTotalcount() + "首");
                            datalist.remove(pos);
                            adapter.notifyDataSetChanged();
                            showNoData();
                            // 正在播放的被删除了，播放下一首
                            if (pos == playIndex) {
                                playListHelper.playNextSong(getActivity(),pos);
                            }
                        } else {
                            songDetail.setDownloadStatus(1);
                            songDetail.setProgress(0);
                            adapter.notifyDataSetChanged();
                        }
                        // 播放器列表
                        EventBus.getDefault().post(new FileDeleteEvent(pos, songDetail.getId()));
                    }

                }

                @Override
                public void cancelClick() {
                }
            });
            dialog.show();
        }
    }

    /**
     * Closes the share sheet if it is still attached, before the back action goes ahead.
     */
    public void beforeBack() {
        if (Helper.isNotNull(actionSheet) && actionSheet.isAdded()) {
            actionSheet.dismiss();
        }

    }

    /**
     * True only for a non-empty list in which every row has status 3. For example, statuses 3, 3,
     * 2 stop at the third row and return false.
     */
    private boolean isAllDownloaded() {
        boolean isAllfinish = true;
        if (Helper.isEmpty(datalist)) {
            isAllfinish = false;
        }
        // 遍历判断
        else if (Helper.isNotNull(datalist)) {
            for (int i = 0; i < datalist.size(); i++) {
                if (3 != datalist.get(i).getDownloadStatus()) {
                    isAllfinish = false;
                    break;
                }
            }
        }
        return isAllfinish;
    }
}
