/*
 * Keeps one app-wide SQLite helper built on OrmLite: init creates it once and getHelper hands it
 * out afterwards. When the database file is first made, onCreate builds six tables, caches a DAO
 * for each and seeds default channels, categories and local songs, each only while its table is
 * empty. onUpgrade drops some tables and then runs onCreate again, so the same seeding path
 * rebuilds them. The seed methods reach the DAOs through getHelper, so they rely on init having
 * set the shared instance.
 */
package com.ralbetec.babybus.babysongfm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralbetec.babybus.babysongfm.common.AppHelper;

import java.sql.SQLException;

public class LocalDatabaseHelper extends OrmLiteSqliteOpenHelper {

    // database file name
    private static final String DB_NAME = "BabySongFM-database.db";
    /**
     * Shared instance, null until init runs; getHelper returns this field as it is.
     */
    private static LocalDatabaseHelper _instance = null;
    private Context mContext;

    /**
     * DAO caches, filled either by onCreate or by the first call to the matching getter. LocalSong
     * is keyed by a String, and the other five by an Integer.
     */
    private RuntimeExceptionDao<DownloadInfo, Integer> downloadInfoDAO = null;
    private RuntimeExceptionDao<ChannelInfo, Integer> channelDAO = null;
    private RuntimeExceptionDao<CategoryInfo, Integer> categoryDAO = null;
    private RuntimeExceptionDao<LikeSong, Integer> likeSongDAO = null;
    private RuntimeExceptionDao<DownloadSong, Integer> downloadSongDAO = null;
    private RuntimeExceptionDao<LocalSong, String> localSongDAO = null;

    /**
     * Private, so init is the only way to build one. SQLiteOpenHelper compares DB_VERSION with the
     * stored version when the database is first opened, not here, and then calls onCreate or
     * onUpgrade.
     */
    private LocalDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * Never creates anything; callers must have called init first.
     */
    public static synchronized LocalDatabaseHelper getHelper() {
        return _instance;
    }

    /**
     * call the init method at first
     *
     * @param context
     */
    public static void init(Context context) {
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops a second thread that waited on the lock from building another helper.
        // Later calls with a different context change nothing.
        if (_instance == null) {
            synchronized (LocalDatabaseHelper.class) {
                if (_instance == null) {
                    _instance = new LocalDatabaseHelper(context);
                }
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists lets onCreate run again from onUpgrade without failing on the
            // tables that the upgrade kept.
            TableUtils.createTableIfNotExists(connectionSource, DownloadInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ChannelInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, CategoryInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, LikeSong.class);
            TableUtils.createTableIfNotExists(connectionSource, DownloadSong.class);
            TableUtils.createTableIfNotExists(connectionSource, LocalSong.class);

            // The caches are filled before seeding, and the seed methods then reuse these same DAO
            // objects through the getters.
            downloadInfoDAO = getDownloadInfoDAO();
            channelDAO = getChannelDAO();
            categoryDAO = getCategoryDAO();
            likeSongDAO = getLikeSongDAO();
            downloadSongDAO = getDownloadSongDAO();
            localSongDAO = getLocalSongDAO();

            // Channels are seeded first, then categories and then songs, which the existing
            // comment says go under the seeded categories. Each category row passes 5 or 6, the
            // same numbers the two channel rows pass first.
            createChannelData();
            createCategoryData();
            createLocalSongData();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // Only a version 1 file loses its channel and category tables, which onCreate then
        // recreates empty and seeds again. From version 2 or 3 those tables keep their rows, so
        // their seed methods see a non-zero count and do nothing.
        if (oldVersion == 1) {
            try {
                // The true flag tells OrmLite to ignore errors, so a table that is not there does
                // not throw.
                TableUtils.dropTable(connectionSource, ChannelInfo.class, true);
                TableUtils.dropTable(connectionSource, CategoryInfo.class, true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // This runs in its own try, so a failure while dropping the version 1 tables does not stop
        // it. LocalSong is dropped on every upgrade, so for example 3 to 4 drops only this table,
        // while 1 to 4 drops three.
        try {
            TableUtils.dropTable(connectionSource, LocalSong.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // 创建新的
        onCreate(sqLiteDatabase, connectionSource);

    }

    /**
     * The first call asks OrmLite for the DAO and caches it; later calls return the same object. A
     * RuntimeExceptionDao rethrows SQLExceptions as unchecked exceptions, so callers need no
     * checked handling. The five getters below follow the same pattern.
     */
    public RuntimeExceptionDao<DownloadInfo, Integer> getDownloadInfoDAO() {
        if (downloadInfoDAO == null) {
            downloadInfoDAO = getRuntimeExceptionDao(DownloadInfo.class);
        }
        return downloadInfoDAO;
    }

    public RuntimeExceptionDao<ChannelInfo, Integer> getChannelDAO() {
        if (channelDAO == null) {
            channelDAO = getRuntimeExceptionDao(ChannelInfo.class);
        }
        return channelDAO;
    }

    public RuntimeExceptionDao<CategoryInfo, Integer> getCategoryDAO() {
        if (categoryDAO == null) {
            categoryDAO = getRuntimeExceptionDao(CategoryInfo.class);
        }
        return categoryDAO;
    }

    public RuntimeExceptionDao<LikeSong, Integer> getLikeSongDAO() {
        if (likeSongDAO == null) {
            likeSongDAO = getRuntimeExceptionDao(LikeSong.class);
        }
        return likeSongDAO;
    }

    public RuntimeExceptionDao<DownloadSong, Integer> getDownloadSongDAO() {
        if (downloadSongDAO == null) {
            downloadSongDAO = getRuntimeExceptionDao(DownloadSong.class);
        }
        return downloadSongDAO;
    }

    public RuntimeExceptionDao<LocalSong, String> getLocalSongDAO() {
        if (localSongDAO == null) {
            localSongDAO = getRuntimeExceptionDao(LocalSong.class);
        }
        return localSongDAO;
    }

    /**
     * Only delegates to the superclass; the cached DAO fields are left as they are.
     */
    @Override
    public void close() {
        super.close();

    }

    /**
     * version of database file
     */
    private static final int DB_VERSION = 4;

    /**
     * 初始化db中的频道表，系统默认频道
     */
    public void createChannelData() {
        // countOf returns a long, so it is compared with 0L. Seeding only an empty table means
        // that a rerun from onUpgrade leaves any existing rows untouched. createOrUpdate inserts a
        // row, or updates it if a row with that id already exists.
        if (0L == getHelper()
                .getChannelDAO()
                .countOf()) {
            //插入默认的频道数据
            getHelper()
                    .getChannelDAO()
                    .createOrUpdate(new ChannelInfo(5, "\u591a\u8bed\u9891\u9053", 1, 0));
            getHelper()
                    .getChannelDAO()
                    .createOrUpdate(new ChannelInfo(6, "\u7279\u8272\u9891\u9053", 1, 1));
        }
    }

    /**
     * 初始化db中的分类表，系统默认分类
     */
    public void createCategoryData() {
        // Ten rows are seeded, and each row passes the same image string twice. The second-to-last
        // argument groups the rows into fives, 5 or 6. Across the rows the eleventh argument
        // counts down from 100 to 91, and the last argument restarts at 0 to 4 within each group.
        if (0L == getHelper()
                .getCategoryDAO()
                .countOf()) {
            //插入默认的分类数据
            getHelper()
                    .getCategoryDAO()
                    .createOrUpdate(new CategoryInfo(
                            59, "\u65b0\u6b4c",
                            1,
                            42,
                            2,
                            "http://images.example/playlist/image/78eaa22f5a23c05837a550a324de1338.png",
                            "http://images.example/playlist/image/78eaa22f5a23c05837a550a324de1338.png",
                            "", "",
                            1, 100,
                            5, 0));
            getHelper()
                    .getCategoryDAO()
                    .createOrUpdate(new CategoryInfo(51, "\u4e2d\u6587",
                            1,
                            128,
                            2,
                            "http://images.example/playlist/image/53af992e1f019c411bbc6a06f83c2424.png",
                            "http://images.example/playlist/image/53af992e1f019c411bbc6a06f83c2424.png",
                            "", "",
                            1, 99,
                            5, 1));
            getHelper()
                    .getCategoryDAO()
                    .createOrUpdate(new CategoryInfo(52, "\u82f1\u8bed",
                            1,
                            153,
                            2,
                            "http://images.example/playlist/image/09ba940a020413bffe12672131520324.png",
                            "http://images.example/playlist/image/09ba940a020413bffe12672131520324.png",
                            "", "",
                            1, 98,
                            5, 2));
            getHelper()
                    .getCategoryDAO()
                    .createOrUpdate(new CategoryInfo(53, "\u65e5\u97e9",
                            1,
                            108,
                            2,
                            "http://images.example/playlist/image/370f35e02ad1a41a0e1804e423171a55.png",
                            "http://images.example/playlist/image/370f35e02ad1a41a0e1804e423171a55.png",
                            "", "",
                            1, 97,
                            5, 3));
            getHelper()
                    .getCategoryDAO()
                    .createOrUpdate(new CategoryInfo(49, "\u5168\u7403",
                            1,
                            123,
                            2,
                            "http://images.example/playlist/image/d47d549d0a21d2f44d6f97704860d190.png",
                            "http://images.example/playlist/image/d47d549d0a21d2f44d6f97704860d190.png",
                            "", "",
                            1, 96,
                            5, 4));
            getHelper()
                    .getCategoryDAO()
                    .createOrUpdate(new CategoryInfo(68, "\u54c4\u7761",
                            1,
                            98,
                            2,
                            "http://images.example/playlist/image/93ea0a88ddd033609a5138540e4e8b02.png",
                            "http://images.example/playlist/image/93ea0a88ddd033609a5138540e4e8b02.png",
                            "", "",
                            1, 95,
                            6, 0));
            getHelper()
                    .getCategoryDAO()
                    .createOrUpdate(new CategoryInfo(73, "\u6b22\u52a8",
                            1,
                            105,
                            2,
                            "http://images.example/playlist/image/b957803847e0d8d3eeeb594902cd2995.png",
                            "http://images.example/playlist/image/b957803847e0d8d3eeeb594902cd2995.png",
                            "", "",
                            1, 94,
                            6, 1));
            getHelper()
                    .getCategoryDAO()
                    .createOrUpdate(new CategoryInfo(57, "\u7eaf\u97f3",
                            1,
                            104,
                            2,
                            "http://images.example/playlist/image/053e043ccd395eb360ae728421420b33.png",
                            "http://images.example/playlist/image/053e043ccd395eb360ae728421420b33.png",
                            "", "",
                            1, 93,
                            6, 2));
            getHelper()
                    .getCategoryDAO()
                    .createOrUpdate(new CategoryInfo(58, "\u4e50\u5668",
                            1,
                            62,
                            2,
                            "http://images.example/playlist/image/75fdde5e61b0978a93101a56cc8e815e.png",
                            "http://images.example/playlist/image/75fdde5e61b0978a93101a56cc8e815e.png",
                            "", "",
                            1, 92,
                            6, 3));
            getHelper()
                    .getCategoryDAO()
                    .createOrUpdate(new CategoryInfo(56, "\u81ea\u7136",
                            1,
                            96,
                            2,
                            "http://images.example/playlist/image/bb2567ab4b4bf2df2cef402fbbabd293.png",
                            "http://images.example/playlist/image/bb2567ab4b4bf2df2cef402fbbabd293.png",
                            "", "",
                            1, 91,
                            6, 4));
        }
    }

    /**
     * 初始化db中的本地歌曲表，系统默认分类下的默认歌曲
     */
    public void createLocalSongData() {
        // Seeds only into an empty LocalSong table, so a new install has songs before the first
        // sync. Each row is a category seeded above, a song id, its name and whether it has lyrics;
        // the key is "<category id>_<song id>", as a sync stores it.
        if (0L == getHelper()
                .getLocalSongDAO()
                .countOf()) {
            // Twenty rows, two for each of the ten category ids above. The fourth column is "lrc"
            // or empty and only decides whether a lyrics address is built.
            String[][] songs = {
                    {"59", "5901", "\u5c0f\u661f\u661f", "lrc"},
                    {"59", "5902", "\u4e24\u53ea\u8001\u864e", "lrc"},
                    {"51", "5101", "\u62cd\u62cd\u624b", "lrc"},
                    {"51", "5102", "\u5c0f\u9e2d\u5b50", "lrc"},
                    {"52", "5201", "Twinkle Twinkle Little Star", "lrc"},
                    {"52", "5202", "Row Row Row Your Boat", "lrc"},
                    {"53", "5301", "\u6a31\u82b1", ""},
                    {"53", "5302", "\u963f\u91cc\u90ce", ""},
                    {"49", "4901", "Fr\u00e8re Jacques", "lrc"},
                    {"49", "4902", "\u751f\u65e5\u5feb\u4e50", "lrc"},
                    {"68", "6801", "\u6447\u7bee\u66f2", "lrc"},
                    {"68", "6802", "\u665a\u5b89\u66f2", ""},
                    {"73", "7301", "\u8df3\u4e00\u8df3", "lrc"},
                    {"73", "7302", "\u8f6c\u5708\u5708", "lrc"},
                    {"57", "5701", "\u94a2\u7434\u5c0f\u54c1", ""},
                    {"57", "5702", "\u516b\u97f3\u76d2", ""},
                    {"58", "5801", "\u5c0f\u63d0\u7434", ""},
                    {"58", "5802", "\u5c0f\u9f13\u549a\u549a", ""},
                    {"56", "5601", "\u68ee\u6797\u9e1f\u9e23", ""},
                    {"56", "5602", "\u6d77\u6d6a\u58f0", ""}};
            // Both ids are parsed with Integer.parseInt, so every row must hold digits there. For
            // example, the row 59, 5901 gets an audio file named 5901.wav and a lyrics file named
            // 5901.lrc. The row 53, 5301 has an empty fourth column, so its lyrics address stays
            // empty.
            for (String[] row : songs) {
                //插入默认的歌曲数据，歌曲和歌词都在歌曲服务器上
                SongInfo song = new SongInfo(Integer.parseInt(row[1]), row[2], 1, 1, 0, 0, 0, "", "",
                        "http://api.songs.example/audio/" + row[1] + ".wav",
                        row[3].isEmpty() ? "" : "http://api.songs.example/lrc/" + row[1] + ".lrc", "", "");
                // AppHelper turns the song into a LocalSong under the parsed category id, such as
                // 59 for the first row. createOrUpdate then writes it into the LocalSong table.
                getHelper()
                        .getLocalSongDAO()
                        .createOrUpdate(AppHelper.createLocalSongFromSong(song, Integer.parseInt(row[0])));
            }
        }
    }

}
