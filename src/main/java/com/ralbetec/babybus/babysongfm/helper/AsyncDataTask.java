/*
 * Syncs channel, category and song data from the server into the local database in three chained
 * stages: channels, then each channel's categories, then each category's song pages, and finally a
 * completion callback. Each stage saves its results and then starts the next one. When isSync is
 * false, network callbacks call the next step directly. When isSync is true, results are posted to
 * the handler, which runs the database saves on new threads that post back to it again. The loaded
 * lists and the two index fields carry progress between steps, so one instance drives a single
 * chain.
 */
package com.ralbetec.babybus.babysongfm.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.veldalin.android.fw.helper.DateHelper;
import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.LogHelper;
import com.veldalin.android.fw.helper.NetworkHelper;
import com.veldalin.android.fw.net.Request;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ralbetec.babybus.babysongfm.bean.BaseRespBean;
import com.ralbetec.babybus.babysongfm.bean.CategoryInfoResp;
import com.ralbetec.babybus.babysongfm.bean.ChannelInfoResp;
import com.ralbetec.babybus.babysongfm.bean.PlayListResp;
import com.ralbetec.babybus.babysongfm.common.AppConstant;
import com.ralbetec.babybus.babysongfm.common.AppHelper;
import com.ralbetec.babybus.babysongfm.db.CategoryInfo;
import com.ralbetec.babybus.babysongfm.db.ChannelInfo;
import com.ralbetec.babybus.babysongfm.db.LocalDatabaseHelper;
import com.ralbetec.babybus.babysongfm.db.LocalSong;
import com.ralbetec.babybus.babysongfm.db.SongInfo;
import com.ralbetec.babybus.babysongfm.net.BabyHttpRequest;
import com.ralbetec.babybus.babysongfm.net.CommonEventHandler;
import com.ralbetec.babybus.babysongfm.net.EventHandler2Post;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AsyncDataTask {
    private static final String TAG = AsyncDataTask.class.getSimpleName();
    private Context ctx;
    /**
     * Set to today's yyyyMMdd string only when a daily sync starts. nextStep stores it as the last
     * sync date, so nothing is stored for song-list-only runs or same-day runs.
     */
    private String cur_asyncdate = "";
    List<ChannelInfo> channelList;
    /**
     * Position in channelList of the channel whose categories are being fetched. It is -1 until
     * asyncCategoryInfo loads the list, and it is advanced after each channel is saved.
     */
    int curChannelIndex = -1;
    List<CategoryInfo> categoryList;
    /**
     * Position in categoryList of the category whose song pages are being fetched. It is advanced
     * only when that category runs out of pages or a request for it fails.
     */
    int curCategoryIndex = -1;

    /**
     * TYPE_ASYNC_SONGLIST skips channels and categories and refreshes songs for every stored
     * category. TYPE_ASYNC_FIRST still fetches all categories but songs only for the first
     * category of the first channel. Any other value fetches songs for every category.
     */
    int type = TYPE_ASYNCALL;
    public static final int TYPE_ASYNCALL = 0;
    public static final int TYPE_ASYNC_FIRST = 1;
    public static final int TYPE_ASYNC_SONGLIST = 2;
    private ResultHandler resultHandler;
    /**
     * When true, results return through the handler and saves run on worker threads. When false,
     * each callback moves straight to the next step on its own thread.
     */
    boolean isSync = false;

    /**
     * The chain starts inside the constructor, so doTaskComplete can run before the constructor
     * returns, for example when the stored date equals today's and the task goes straight to
     * nextStep.
     */
    public AsyncDataTask(ResultHandler resultHandler, int type, boolean isSync, Context ctx) {
        this.ctx = ctx;
        this.resultHandler = resultHandler;
        this.type = type;
        this.isSync = isSync;
        LocalDatabaseHelper.getHelper();
        LocalDatabaseHelper.init(ctx);
        if (TYPE_ASYNC_SONGLIST == type) {
            asyncSongList();
        } else {
            String lastDate_AsyncData = AppHelper.getLastDate_AsyncData();
            String curDate = DateHelper.date2String("yyyyMMdd");
            // The dates are compared as plain yyyyMMdd text. A match means a full sync already ran
            // today, so cur_asyncdate stays empty and the date is not stored again.
            if (!curDate.equals(lastDate_AsyncData)) {
                cur_asyncdate = curDate;
                requestChannelInfo();
            } else {
                nextStep();
            }
        }
    }

    /**
     * 同步分类信息
     */
    private void requestChannelInfo() {
        LogHelper.i(TAG, "同步渠道信息...");
        // With no network, or when the request fails, the channel fetch is skipped and categories
        // are requested for whatever channels are already stored.
        if (NetworkHelper.isNetworkAvailable(ctx)) {
            if (isSync) {
                new EventHandler2Post(AppHelper.getUrl("/getsonglistcategory", AppHelper.getChannelParams(1)), null, new CommonEventHandler.ResultHandlerInEvent() {
                    @Override
                    public void doResultHandler(String resultStr) {
                        // The response is only handed to the handler here; the handler then saves
                        // it on a new thread.
                        Message msg = handler.obtainMessage();
                        msg.what = MSGKEY_saveChannelInfo;
                        msg.obj = resultStr;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void doExceptionHandler() {
                        handler.sendEmptyMessage(MSGKEY_asyncCategoryInfo);
                    }
                });
            } else {
                new BabyHttpRequest().post(ctx, AppHelper.getUrl("/getsonglistcategory", AppHelper.getChannelParams(1)), null, new Request.ResultProcess() {
                    @Override
                    public void success(String resultStr, Object... extras) {
                        saveChannelInfo(resultStr);
                    }

                    @Override
                    public void fail(Exception exception, Object... extras) {
                        asyncCategoryInfo();
                    }
                });
            }
        } else {
            asyncCategoryInfo();
        }
    }


    /**
     * Stores each returned channel with its list position as its order, so the first channel gets
     * order 0, which asyncSongList relies on for TYPE_ASYNC_FIRST. The chain moves on to
     * categories whether or not the response was usable.
     */
    private void saveChannelInfo(String resultStr) {
        BaseRespBean<ChannelInfoResp> entity = AppHelper.getChannelInfoResp(resultStr);
        if (Helper.isNotNull(entity) && entity.isSuccess() && Helper.isNotNull(entity.getRecord()) && Helper.isNotEmpty(entity.getRecord().getCategoryList())) {
            List<ChannelInfo> list = entity.getRecord().getCategoryList();
            for (int i = 0; i < list.size(); i++) {
                ChannelInfo channelInfo = list.get(i);
                LogHelper.i(TAG, "保存渠道：" + channelInfo.getSonglist_category_name() + "   order: " + i);
                channelInfo.setOrder(i);
                LocalDatabaseHelper.getHelper().getChannelDAO().createOrUpdate(channelInfo);
            }
        }
        // In isSync mode this runs on a worker thread, so control returns to the handler instead
        // of calling asyncCategoryInfo here.
        if (isSync) {
            handler.sendEmptyMessage(MSGKEY_asyncCategoryInfo);
        } else {
            asyncCategoryInfo();
        }
    }

    /**
     * 同步歌曲列表信息
     */
    private void asyncCategoryInfo() {
        LogHelper.i(TAG, "同步分类信息...");
        // Reads every stored channel, including those saved by earlier runs, not only the ones
        // from the latest response.
        channelList = LocalDatabaseHelper.getHelper().getChannelDAO().queryForAll();
        if (Helper.isNotEmpty(channelList)) {
            curChannelIndex = 0;
            requestCategoryInfo();
        } else {
            nextStep();
        }
    }

    /**
     * Fetches categories for one channel at a time. saveCategoryInfo increments curChannelIndex
     * and comes back here, so with three channels this runs for indexes 0, 1 and 2, and at index 3
     * moves on to songs.
     */
    private void requestCategoryInfo() {
        if (NetworkHelper.isNetworkAvailable(ctx)) {
            if (Helper.isNotEmpty(channelList) && curChannelIndex < channelList.size()) {
                final ChannelInfo curChannel = channelList.get(curChannelIndex);
                if (isSync) {
                    new EventHandler2Post(AppHelper.getUrl("/getsonglistbycategoryid", AppHelper.getCategoryParams(curChannel.getId())), null, new CommonEventHandler.ResultHandlerInEvent() {
                        @Override
                        public void doResultHandler(String resultStr) {
                            Message msg = handler.obtainMessage();
                            msg.what = MSGKEY_saveCategoryInfo;
                            msg.obj = resultStr;
                            // arg1 carries the channel id so the saved categories can be linked
                            // back to that channel.
                            msg.arg1 = curChannel.getId();
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void doExceptionHandler() {
                            // A failed category request skips the remaining channels and starts
                            // the song stage.
                            handler.sendEmptyMessage(MSGKEY_asyncSongList);
                        }
                    });
                } else {
                    new BabyHttpRequest().post(ctx, AppHelper.getUrl("/getsonglistbycategoryid", AppHelper.getCategoryParams(curChannel.getId())), null, new Request.ResultProcess() {
                        @Override
                        public void success(String resultStr, Object... extras) {
                            saveCategoryInfo(resultStr, curChannel.getId());
                        }

                        @Override
                        public void fail(Exception exception, Object... extras) {
                            asyncSongList();
                        }
                    });
                }
            } else {
                asyncSongList();
            }
        } else {
            // Losing the network partway through the loop ends the task without fetching any song
            // lists.
            nextStep();
        }
    }

    /**
     * Tags each category with its channel id and its list position as its order. It then advances
     * curChannelIndex before fetching the next channel's categories.
     */
    private void saveCategoryInfo(String resultStr, int channel_id) {
        BaseRespBean<CategoryInfoResp> entity = AppHelper.getCategoryInfoResp(resultStr);
        if (Helper.isNotNull(entity) && entity.isSuccess() && Helper.isNotNull(entity.getRecord()) && Helper.isNotEmpty(entity.getRecord().getSongList())) {
            List<CategoryInfo> list = entity.getRecord().getSongList();
            for (int i = 0; i < list.size(); i++) {
                CategoryInfo categoryInfo = list.get(i);
                LogHelper.i(TAG, categoryInfo.getSong_list_name() + "   id: " + categoryInfo.getId() + "\torder: " + i);
                categoryInfo.setChannel_id(channel_id);
                categoryInfo.setOrder(i);
                LocalDatabaseHelper.getHelper().getCategoryDAO().createOrUpdate(categoryInfo);
            }
        }
        curChannelIndex++;
        if (isSync) {
            handler.sendEmptyMessage(MSGKEY_requestCategoryInfo);
        } else {
            requestCategoryInfo();
        }
    }

    /**
     * 同步歌曲信息
     */
    private void asyncSongList() {
        LogHelper.i(TAG, "同步歌曲信息...");
        // For TYPE_ASYNC_FIRST this picks the channel with order 0 and, inside it, the category
        // with order 0. A SQLException is only printed and leaves categoryList unchanged, which
        // ends the task if the list was empty.
        if (TYPE_ASYNC_FIRST == type) {
            // This local list is separate from the channelList field used by the category stage.
            List<ChannelInfo> channelList = LocalDatabaseHelper.getHelper().getChannelDAO().queryForEq("order", 0);
            if (Helper.isNotEmpty(channelList)) {
                QueryBuilder<CategoryInfo, Integer> queryBuilder = LocalDatabaseHelper.getHelper().getCategoryDAO().queryBuilder();
                try {
                    queryBuilder.where().eq("channel_id", channelList.get(0).getId()).and().eq("order", 0);
                    categoryList = LocalDatabaseHelper.getHelper().getCategoryDAO().query(queryBuilder.prepare());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } else {
            categoryList = LocalDatabaseHelper.getHelper().getCategoryDAO().queryForAll();
        }
        if (Helper.isNotEmpty(categoryList)) {
            curCategoryIndex = 0;
            requestSongListInfo();
        } else {
            nextStep();
        }
    }

    /**
     * Starts paging the category at curCategoryIndex from page 1. The index moves on inside
     * requestSongInfo4Category once that category has no more pages.
     */
    private void requestSongListInfo() {
        if (NetworkHelper.isNetworkAvailable(ctx)) {
            if (Helper.isNotEmpty(categoryList) && curCategoryIndex < categoryList.size()) {
                final CategoryInfo curCategory = categoryList.get(curCategoryIndex);
                requestSongInfo4Category(curCategory.getId(), 1, true);
            } else {
                nextStep();
            }
        } else {
            nextStep();
        }
    }

    /**
     * Page n requests offset (n - 1) × PAGESIZE, so page 1 starts at 0 and page 3 at 2 × PAGESIZE.
     * When hasMore is false the page number is ignored (callers pass -1), and the next category
     * starts.
     */
    private void requestSongInfo4Category(final int cate_id, final int pageno, boolean hasMore) {
        LogHelper.i(TAG, "同步歌曲信息..." + cate_id + "   pageno: " + pageno);
        if (hasMore) {
            if (isSync) {
                new EventHandler2Post(AppHelper.getUrl("/getsonglistbyplaylistid", AppHelper.getPlayListParams(cate_id, (pageno - 1) * AppConstant.PAGESIZE)), null, new CommonEventHandler.ResultHandlerInEvent() {
                    @Override
                    public void doResultHandler(String resultStr) {
                        Message msg = handler.obtainMessage();
                        msg.what = MSGKEY_saveSongList;
                        msg.obj = resultStr;
                        msg.arg1 = cate_id;
                        msg.arg2 = pageno;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void doExceptionHandler() {
                        Message msg = handler.obtainMessage();
                        msg.what = MSGKEY_requestSongInfo4Category;
                        msg.arg1 = cate_id;
                        // An arg2 of -1 together with hasMore false ends this category after a
                        // failed request instead of retrying it.
                        msg.arg2 = -1;
                        msg.obj = false;
                        handler.sendMessage(msg);
                    }
                });
            } else {
                new BabyHttpRequest().post(ctx, AppHelper.getUrl("/getsonglistbyplaylistid", AppHelper.getPlayListParams(cate_id, (pageno - 1) * AppConstant.PAGESIZE)), null, new Request.ResultProcess() {
                    @Override
                    public void success(String resultStr, Object... extras) {
                        saveSongList(resultStr, cate_id, pageno);
                    }

                    @Override
                    public void fail(Exception exception, Object... extras) {
                        requestSongInfo4Category(cate_id, -1, false);
                    }
                });
            }
        } else {
            curCategoryIndex++;
            requestSongListInfo();
        }
    }

    private void saveSongList(String resultStr, int cate_id, int pageno) {
        BaseRespBean<PlayListResp> entity = AppHelper.getPlayListResp(resultStr);
        // An empty or unusable page ends the category. Any non-empty page, even a short one, leads
        // to a request for the next page.
        if (Helper.isNotNull(entity) && entity.isSuccess() && Helper.isNotNull(entity.getRecord()) && Helper.isNotEmpty(entity.getRecord().getSongs())) {
            LogHelper.i(TAG, pageno + "返回数量：" + entity.getRecord().getSongs().size());
            ArrayList<SongInfo> songlist = entity.getRecord().getSongs();
            for (int i = 0; i < songlist.size(); i++) {
                SongInfo song = songlist.get(i);
                LocalSong localSong = AppHelper.createLocalSongFromSong(song, cate_id);
                // createOrUpdate updates an existing row with the same id instead of inserting a
                // second one.
                LocalDatabaseHelper.getHelper().getLocalSongDAO().createOrUpdate(localSong);
            }
            if (isSync) {
                Message msg = handler.obtainMessage();
                msg.what = MSGKEY_requestSongInfo4Category;
                msg.arg1 = cate_id;
                msg.arg2 = pageno + 1;
                // obj carries the hasMore flag, which the handler casts back to Boolean.
                msg.obj = true;
                handler.sendMessage(msg);
            } else {
                requestSongInfo4Category(cate_id, pageno + 1, true);
            }
        } else {
            if (isSync) {
                Message msg = handler.obtainMessage();
                msg.what = MSGKEY_requestSongInfo4Category;
                msg.arg1 = cate_id;
                msg.arg2 = -1;
                msg.obj = false;
                handler.sendMessage(msg);
            } else {
                requestSongInfo4Category(cate_id, -1, false);
            }
        }
    }

    /**
     * Reached from the success, failure and no-network branches alike. It records the date only if
     * a daily sync was started, then notifies the caller.
     */
    private void nextStep() {
        if (Helper.isNotEmpty(cur_asyncdate)) {
            LogHelper.i(TAG, "保存最后的同步日期..." + cur_asyncdate);
            AppHelper.setLastDate_AsyncData(cur_asyncdate);
        }
        if (Helper.isNotNull(resultHandler)) {
            resultHandler.doTaskComplete();
        }
    }


    /**
     * 同步完成回调
     */
    public interface ResultHandler {
        void doTaskComplete();
    }

    /**
     * Message codes for the handler; each one names the step it resumes.
     */
    public static final int MSGKEY_saveChannelInfo = 10;
    public static final int MSGKEY_asyncCategoryInfo = 11;
    public static final int MSGKEY_saveCategoryInfo = 12;
    public static final int MSGKEY_asyncSongList = 13;
    public static final int MSGKEY_saveSongList = 14;
    public static final int MSGKEY_requestSongInfo4Category = 15;
    public static final int MSGKEY_requestCategoryInfo = 16;

    /**
     * Created with no Looper argument, so it attaches to the looper of the thread that constructs
     * this task. In isSync mode every step transition runs on that thread, while the saves run on
     * the threads below.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSGKEY_saveChannelInfo:
                    new Thread_saveChannelInfo((String) msg.obj).start();
                    break;
                case MSGKEY_asyncCategoryInfo:
                    asyncCategoryInfo();
                    break;
                case MSGKEY_saveCategoryInfo:
                    new Thread_saveCategoryInfo((String) msg.obj, msg.arg1).start();
                    break;
                case MSGKEY_requestCategoryInfo:
                    requestCategoryInfo();
                    break;
                case MSGKEY_asyncSongList:
                    asyncSongList();
                    break;

                case MSGKEY_saveSongList:
                    new Thread_saveSongList((String) msg.obj, msg.arg1, msg.arg2).start();
                    break;
                case MSGKEY_requestSongInfo4Category:
                    requestSongInfo4Category(msg.arg1, msg.arg2, (Boolean) msg.obj);
                    break;
            }
        }
    };

    /**
     * Runs saveChannelInfo away from the handler's thread; in isSync mode that method posts the
     * next step back to the handler.
     */
    class Thread_saveChannelInfo extends Thread {
        String resultStr;

        public Thread_saveChannelInfo(String resultStr) {
            this.resultStr = resultStr;
        }

        @Override
        public void run() {
            super.run();
            saveChannelInfo(resultStr);
        }
    }

    /**
     * Runs saveCategoryInfo on its own thread with the channel id taken from the message.
     */
    class Thread_saveCategoryInfo extends Thread {
        String resultStr;
        int channel_id;

        public Thread_saveCategoryInfo(String resultStr, int channel_id) {
            this.resultStr = resultStr;
            this.channel_id = channel_id;
        }

        @Override
        public void run() {
            super.run();
            saveCategoryInfo(resultStr, channel_id);
        }
    }

    /**
     * Runs saveSongList on its own thread; the page number it carries decides which page is
     * requested next.
     */
    class Thread_saveSongList extends Thread {
        String resultStr;
        int cate_id;
        int pageno;

        public Thread_saveSongList(String resultStr, int cate_id, int pageno) {
            this.resultStr = resultStr;
            this.cate_id = cate_id;
            this.pageno = pageno;
        }

        @Override
        public void run() {
            super.run();
            saveSongList(resultStr, cate_id, pageno);
        }
    }
}
