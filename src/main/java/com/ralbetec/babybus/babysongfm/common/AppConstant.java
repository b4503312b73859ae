/*
 * Holds the app's shared constants as static final fields, grouped into nested classes by purpose.
 * The groups are response codes, paging, download folder, preference keys, server URLs, analytics
 * event keys, broadcast action and play-action codes. Nothing here is computed; callers read the
 * fields directly.
 */
package com.ralbetec.babybus.babysongfm.common;

import com.ralbetec.babybus.babysongfm.R;

public class AppConstant {

    /**
     * 响应数据状态
     * 200为成功，-1为失败
     */
    public static final int RESPONSECODE_SUCCESS = 200;
    public static final int RESPONSECODE_FAIL = -1;

    /**
     * 网络数据返回per page大小
     */
    public static final int PAGESIZE = 40;

    /**
     * 下载存放路径
     */
    public static final String DOWNLOAD_PATH = "babysongfm";

    //sharedpreference键值

    public static final class Preferences{
        // 键值 首次开启应用启动的FRAGMENT
        public static final String  FIRST_START_HOMEFRAGMENT = "FIRST_START_HOMEFRAGMENT";
        // 键值 最后一次同步数据的时间
        public static final String  LASTDATE_ASYNCDATA = "LASTDATE_ASYNCDATA";
        //上一次选择的二级分类ID
        public static final String LAST_CATEGORY_ID = "LAST_CATEGORY_ID";
        /**
         * Each preference key's string equals its field name. Changing a string means entries
         * saved under the old string are no longer read by that key.
         */
        public static final String LAST_CHANNEL_ID = "LAST_CHANNEL_ID";
        public static final String NEED_ASYNC_SONGLIST = "NEED_ASYNC_SONGLIST";
        public static final String UPDATEVERSION_ISFORCE = "UPDATEVERSION_ISFORCE";
        public static final String CURRENT_THEMEINDEX = "CURRENT_THEMEINDEX";
        public static final String USE_CELLNET = "USE_CELLNET";
        public static final String PLAYACTION_USER = "PLAYACTION_USER";

    }

    /**
     * MD5 秘钥
     */
    public static final String MD5_KEY = "MD5_KEY_PLACEHOLDER";

    /**
     * 我的频道分类id
     */
    public static final int[] MYCHANNEL_CATEGORYLIST_ID={-101};

    /**
     * 消息key
     */
    public static final class MessageKey{
        public static final int EVENT_EXCEPTION = -8888;
    }

    /**
     * These are color resource IDs from R, not ARGB values, so they must be resolved through
     * resources before use. Valid indexes are 0 to 2.
     */
    public static final int[] array_bgcolor={R.color.color_green, R.color.color_blue, R.color.color_red};

    /**
     * url
     */
    public static final class URL{
        /**
         * HOST has no trailing slash and every path below except RECOMMENDLIST starts with one, so
         * HOST plus a path gives a full address. For example, HOST plus GET_CHANNEL ends in
         * "/getsonglistcategory". RECOMMENDLIST is already an absolute address and must not be
         * prefixed with HOST.
         */
        public static final String HOST = "http://api.kidsradio.example";
        //获取频道分类
        public static final String GET_CHANNEL = "/getsonglistcategory";
        //根据分类id获取歌单列表
        public static final String GET_CATEGORY = "/getsonglistbycategoryid";
        //根据歌单id获取歌单列表
        public static final String GET_PLAYLIST = "/getsonglistbyplaylistid";
        //是否强制升级
        public static final String VERSIONUPDATE_ISFORCE = "/getisupgrade";
        //推荐应用
        public static final String RECOMMENDLIST = "http://test.api.kidsradio.example/getappmore";
    }

    /**
     * Umeng 统计事件Key
     */
    public static final class UMENG_EVENTKEY{
        public static final String channel_play_count = "channel_play_count";
        public static final String music_play_count = "music_play_count";
        public static final String music_change_count = "music_change_count";
        public static final String channel_change_count = "channel_change_count";
        public static final String music_liked_count = "music_liked_count";
        public static final String channel_liked_count = "channel_liked_count";
        public static final String music_downloaded_count = "music_downloaded_count";
        public static final String channel_downloaded_count = "channel_downloaded_count";
        public static final String channel_alldownloaded_count = "channel_alldownloaded_count";
        public static final String repeat_count = "repeat_count";
        /**
         * Unlike the other event keys, this string differs from its field name. The string, not
         * the field name, is what identifies the event.
         */
        public static final String cellnet_open_count = "2_3_4G_open_count";
        public static final String sidebar_count = "sidebar_count";
        public static final String list_count = "list_count";

    }

    /**
     * 音乐广播更新当前播放音乐信息的action
     */
    public static final String BR_UPDATE_SONG_INFO = "update_song_info";

    /**
     * Play-action codes are 1 for play and 2 for stop. Zero is neither, so a stored or passed zero
     * matches no action.
     */
    public static final int PLAYACTION_USER_PLAY = 1;

    public static final int PLAYACTION_USER_STOP = 2;
}
