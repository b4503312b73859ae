/*
 * Static helpers for the song app. They build signed request URLs and their parameter maps, parse
 * JSON replies into typed response beans, and copy song fields between the SongInfo, LocalSong,
 * LikeSong, DownloadSong and SongDetail shapes. They also read and write app settings in
 * preferences and work out each song's download state. That state combines three sources, checked
 * in a fixed order: the download-progress records, the download queue and the finished rows in the
 * local download-song table. The network tip dialog holds back a play or download action until the
 * user agrees to use cellular data, and it stores that choice in the same preferences.
 */
package com.ralbetec.babybus.babysongfm.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.veldalin.android.fw.code.MD5;
import com.veldalin.android.fw.helper.FileHelper;
import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.JsonHelper;
import com.veldalin.android.fw.helper.NetworkHelper;
import com.veldalin.android.fw.helper.PreferencesHelper;
import com.veldalin.android.fw.helper.ToastHelper;
import com.google.gson.reflect.TypeToken;
import com.ralbetec.babybus.babysongfm.R;
import com.ralbetec.babybus.babysongfm.bean.BaseRespBean;
import com.ralbetec.babybus.babysongfm.bean.CategoryInfoResp;
import com.ralbetec.babybus.babysongfm.bean.ChannelInfoResp;
import com.ralbetec.babybus.babysongfm.bean.PlayListResp;
import com.ralbetec.babybus.babysongfm.bean.RecommendListResp;
import com.ralbetec.babybus.babysongfm.bean.VersionUpdateInfoResp;
import com.ralbetec.babybus.babysongfm.db.DownloadInfo;
import com.ralbetec.babybus.babysongfm.db.DownloadSong;
import com.ralbetec.babybus.babysongfm.db.LikeSong;
import com.ralbetec.babybus.babysongfm.db.LocalDatabaseHelper;
import com.ralbetec.babybus.babysongfm.db.LocalSong;
import com.ralbetec.babybus.babysongfm.db.SongDetail;
import com.ralbetec.babybus.babysongfm.db.SongInfo;
import com.ralbetec.babybus.babysongfm.download.DownloadDBHelper;
import com.ralbetec.babybus.babysongfm.download.DownloadQueue;
import com.ralbetec.babybus.babysongfm.interfaces.DialogClickListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static. The only shared mutable state is the dialog field, so callers never
 * create an instance.
 */
public class AppHelper
{
	/**
	 * The key is appended to the joined parameter values before hashing in getUrl. The server can
	 * only check the sign if it uses the same key.
	 */
	private final static String KEY = "YOUR_SIGN_KEY";

	/**
	 * Holds the most recent cellular-network dialog, so a new request can dismiss a dialog that is
	 * still showing instead of stacking a second one on top.
	 */
	private static CommonDialog dialog_cell = null;

	/**
	 * 获取网络请求Url
	 */
	public static final <T> String getUrl(String url, HashMap<String, T> params)
	{
		// A relative path gets the API host prefixed. A value already starting with "http" is kept
		// as is, and that includes "https" URLs.
		if (Helper.isNotEmpty(url) && !url.startsWith("http")) {
			url = "http://api.songs.example".concat(url);
		}
		// With a null map the URL is returned without any query string or sign. With a non-null
		// map the sign is appended even when the map is empty.
		if (Helper.isNotNull(params)) {
			ArrayList<String> keys = Helper.keyList(params);
			// Sorting keys gives a fixed order for both the query string and the signed value
			// string, so the same parameters always produce the same sign. Example: {playListId=7,
			// limit=40, offset=0} sorts to limit, offset, playListId. The URL becomes
			// "?limit=40&offset=0&playListId=7&sign=…", and the signed string is "4007" followed
			// by the key.
			Collections.sort(keys);

			ArrayList<T> values = new ArrayList<T>();
			for (int i = 0; i < keys.size(); i++) {
				// Values are collected in sorted-key order so that values.get(i) matches
				// keys.get(i) in the loop below. Each value must be non-null because toString() is
				// called on it.
				values.add(params.get(keys.get(i)));
			}
			for (int i = 0; i < keys.size(); i++) {
				// The separator depends on whether the URL already has a query string. If the
				// caller's path already contains "?", the parameters are appended with "&".
				if (url.contains("?")) {
					url = url.concat("&").concat(keys.get(i)).concat("=").concat(values.get(i).toString());
				}
				else {
					url = url.concat("?").concat(keys.get(i)).concat("=").concat(values.get(i).toString());
				}
			}

			// 按键排序后的参数值拼接密钥，取MD5作为签名
			String resultvalue = Helper.listToString(values, "");
			// The digest is lowercased so the sign always has one letter case.
			String sign = MD5.md5(resultvalue.concat(AppHelper.KEY)).toLowerCase();
			if (url.contains("?")) {
				url = url.concat("&sign=").concat(sign);
			}
			else {
				url = url.concat("?sign=").concat(sign);
			}
		}
		return url;
	}

	/**
	 * 转化频道信息返回的结果字串
	 */
	public static BaseRespBean<ChannelInfoResp> getChannelInfoResp(String resultStr)
	{
		// The anonymous TypeToken subclass keeps the full generic type
		// BaseRespBean<ChannelInfoResp> at runtime despite erasure, so Gson can build the nested
		// response type. The parse methods below use the same pattern.
		return JsonHelper.fromJson(resultStr, new TypeToken<BaseRespBean<ChannelInfoResp>>() {
		}.getType());
	}

	/**
	 * 转化updateversion执行返回的结果字串
	 */
	public static BaseRespBean<VersionUpdateInfoResp> getVersionUpdateInfoResp(String resultStr)
	{
		return JsonHelper.fromJson(resultStr, new TypeToken<BaseRespBean<VersionUpdateInfoResp>>() {
		}.getType());
	}

	/**
	 * 转化分类信息返回的结果字串
	 */
	public static BaseRespBean<CategoryInfoResp> getCategoryInfoResp(String resultStr)
	{
		return JsonHelper.fromJson(resultStr, new TypeToken<BaseRespBean<CategoryInfoResp>>() {
		}.getType());
	}

	/**
	 * 转化播放列表返回的结果字串
	 */
	public static BaseRespBean<PlayListResp> getPlayListResp(String resultStr)
	{
		return JsonHelper.fromJson(resultStr, new TypeToken<BaseRespBean<PlayListResp>>() {
		}.getType());
	}

	/**
	 * 转化推荐列表返回的结果字串
	 */
	public static BaseRespBean<RecommendListResp> getRecommendListResp(String resultStr)
	{
		return JsonHelper.fromJson(resultStr, new TypeToken<BaseRespBean<RecommendListResp>>() {
		}.getType());
	}

	/**
	 * 获取请求的参数PlayList
	 */
	public static HashMap<String, String> getPlayListParams(int playId, int offset)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("playListId", new StringBuilder().append(playId).toString());
		// The page size is fixed at 40. The caller only picks the offset, so successive pages are
		// offset 0, 40, 80 and so on.
		params.put("limit", "40");
		params.put("offset", new StringBuilder().append(offset).toString());
		return params;
	}

	/**
	 * 获取请求的参数updateversion
	 */
	public static HashMap<String, String> getVersionUpdateParams(int appId)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appId", new StringBuilder().append(appId).toString());
		params.put("os", "android");
		return params;
	}

	/**
	 * 获取请求的参数channel
	 */
	public static HashMap<String, String> getChannelParams(int appId)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appId", new StringBuilder().append(appId).toString());
		return params;
	}

	/**
	 * 获取请求的参数category
	 */
	public static HashMap<String, String> getCategoryParams(int categoryId)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("categoryId", new StringBuilder().append(categoryId).toString());
		return params;
	}

	/**
	 * 获取推荐列表的参数
	 */
	public static HashMap<String, String> getRecommendListParams(int appId)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appId", new StringBuilder().append(appId).toString());
		params.put("os", "android");
		return params;
	}

	/**
	 * No copy is made. Each SongDetail is added as the same object under its SongInfo type, so
	 * changes through the returned list affect the caller's elements. A null or empty input gives
	 * an empty list, not null.
	 */
	public static ArrayList<SongInfo> getSongListFromDetail(List<SongDetail> songlist)
	{
		ArrayList<SongInfo> list = new ArrayList<SongInfo>();
		if (Helper.isNotEmpty(songlist)) {
			for (int i = 0; i < songlist.size(); i++) {
				list.add(songlist.get(i));
			}
		}
		return list;
	}

	/**
	 * Like the detail version, the same DownloadSong objects are added as SongInfo. A null or
	 * empty input returns an empty list.
	 */
	public static ArrayList<SongInfo> getSongListFromDownload(List<DownloadSong> downloadlist)
	{
		ArrayList<SongInfo> list = new ArrayList<SongInfo>();
		if (Helper.isNotEmpty(downloadlist)) {
			for (int i = 0; i < downloadlist.size(); i++) {
				list.add(downloadlist.get(i));
			}
		}
		return list;
	}

	/**
	 * Unlike the two methods above, each LocalSong is copied field by field into a new SongInfo,
	 * so the result does not share objects with the input. Fields not set here, such as cate_id,
	 * are left out.
	 */
	public static ArrayList<SongInfo> getSongListFromLocal(List<LocalSong> locallist)
	{
		ArrayList<SongInfo> list = new ArrayList<SongInfo>();
		if (Helper.isNotEmpty(locallist)) {
			for (int i = 0; i < locallist.size(); i++) {

				SongInfo item = new SongInfo();
				LocalSong detail = locallist.get(i);

				item.setCopyright_name(detail.getCopyright_name());
				item.setId(detail.getId());
				item.setSinger(detail.getSinger());
				item.setSong_age_type(detail.getSong_age_type());
				item.setSong_copy_right_type(detail.getSong_copy_right_type());
				item.setSong_image(detail.getSong_image());
				item.setSong_image_suffix(detail.getSong_image_suffix());
				item.setSong_lyrics_url(detail.getSong_lyrics_url());
				item.setSong_name(detail.getSong_name());
				item.setSong_type(detail.getSong_type());
				item.setSong_play_count(detail.getSong_play_count());
				item.setSong_status(detail.getSong_status());
				item.setSong_url(detail.getSong_url());

				list.add(item);
			}
		}
		return list;
	}

	/*-----------------SP相关---------------------*/
	public static void setIsUseCellNet(boolean canUse)
	{
		PreferencesHelper.getInstance().putBoolean("USE_CELLNET", canUse);
	}

	public static boolean isUseCellNet()
	{
		// Defaults to false, so cellular use needs explicit consent through the tip dialog before
		// it is allowed.
		return PreferencesHelper.getInstance().getBoolean("USE_CELLNET", false);
	}

	public static int getLastChannelId()
	{
		return PreferencesHelper.getInstance().getInt("LAST_CHANNEL_ID", 0);
	}

	public static void setLastChannelId(int lastchannelid)
	{
		PreferencesHelper.getInstance().putInt("LAST_CHANNEL_ID", lastchannelid);
	}

	public static int getCurrentThemeIndex()
	{
		return PreferencesHelper.getInstance().getInt("CURRENT_THEMEINDEX", 0);
	}

	public static void setCurrentThemeIndex(int curtheme)
	{
		PreferencesHelper.getInstance().putInt("CURRENT_THEMEINDEX", curtheme);
	}

	public static void setLastCategoryId(int categoryId)
	{
		PreferencesHelper.getInstance().putInt("LAST_CATEGORY_ID", categoryId);
	}

	public static int getLastCategoryId()
	{
		return PreferencesHelper.getInstance().getInt("LAST_CATEGORY_ID", 0);
	}

	public static void setUserPlayAction(int action)
	{
		PreferencesHelper.getInstance().putInt("PLAYACTION_USER", action);
	}

	public static int getUserPlayAction()
	{
		// When nothing has been stored yet, the default is the user "play" action.
		return PreferencesHelper.getInstance().getInt("PLAYACTION_USER", AppConstant.PLAYACTION_USER_PLAY);
	}

	public static boolean getUpdateVersionIsForce()
	{
		return PreferencesHelper.getInstance().getBoolean("UPDATEVERSION_ISFORCE", false);
	}

	public static void setUpdateVersionIsForce(boolean isforce)
	{
		PreferencesHelper.getInstance().putBoolean("UPDATEVERSION_ISFORCE", isforce);
	}

	public static String getLastDate_AsyncData()
	{
		// An empty string means no sync date has been stored yet.
		return PreferencesHelper.getInstance().getString("LASTDATE_ASYNCDATA", "");
	}

	public static void setLastDate_AsyncData(String date)
	{
		PreferencesHelper.getInstance().putString("LASTDATE_ASYNCDATA", date);
	}

	// 是否需要同步songdetail到Song相关表中
	public static boolean getNeedAsyncSongList()
	{
		return PreferencesHelper.getInstance().getBoolean("NEED_ASYNC_SONGLIST", false);
	}

	public static void setNeedAsyncSongList(boolean isNeed)
	{
		PreferencesHelper.getInstance().putBoolean("NEED_ASYNC_SONGLIST", isNeed);
	}

	/**
	 * A null URL gives a null key. The hash can be negative, which gives keys such as
	 * "media-12345".
	 */
	public static String getCacheKey(String url)
	{
		String key = null;
		if (url != null) {
			key = "media" + String.valueOf(url.hashCode());
		}
		return key;
	}

	/**
	 * Returns null for a null song. Otherwise the new LikeSong gets the thirteen shared song
	 * fields and nothing else.
	 */
	public static LikeSong createLikeSongFromSong(SongInfo bean)
	{
		LikeSong tempsong = null;
		if (Helper.isNotNull(bean)) {

			tempsong = new LikeSong();
			tempsong.setCopyright_name(bean.getCopyright_name());
			tempsong.setId(bean.getId());
			tempsong.setSinger(bean.getSinger());
			tempsong.setSong_age_type(bean.getSong_age_type());
			tempsong.setSong_copy_right_type(bean.getSong_copy_right_type());
			tempsong.setSong_image(bean.getSong_image());
			tempsong.setSong_image_suffix(bean.getSong_image_suffix());
			tempsong.setSong_lyrics_url(bean.getSong_lyrics_url());
			tempsong.setSong_name(bean.getSong_name());
			tempsong.setSong_type(bean.getSong_type());
			tempsong.setSong_play_count(bean.getSong_play_count());
			tempsong.setSong_status(bean.getSong_status());
			tempsong.setSong_url(bean.getSong_url());
		}
		return tempsong;
	}

	public static LocalSong createLocalSongFromSong(SongInfo bean, int cate_id)
	{
		LocalSong tempsong = null;
		if (Helper.isNotNull(bean)) {

			tempsong = new LocalSong();
			tempsong.setCopyright_name(bean.getCopyright_name());
			tempsong.setId(bean.getId());
			tempsong.setSinger(bean.getSinger());
			tempsong.setSong_age_type(bean.getSong_age_type());
			tempsong.setSong_copy_right_type(bean.getSong_copy_right_type());
			tempsong.setSong_image(bean.getSong_image());
			tempsong.setSong_image_suffix(bean.getSong_image_suffix());
			tempsong.setSong_lyrics_url(bean.getSong_lyrics_url());
			tempsong.setSong_name(bean.getSong_name());
			tempsong.setSong_type(bean.getSong_type());
			tempsong.setSong_play_count(bean.getSong_play_count());
			tempsong.setSong_status(bean.getSong_status());
			tempsong.setSong_url(bean.getSong_url());
			// The category key joins the category id and the song id. For example, category 5 and
			// song 120 give "5_120", so the same song stored under two categories gets two
			// distinct keys.
			tempsong.setCate_id(new StringBuilder().append(cate_id).append("_").append(bean.getId()).toString());
		}
		return tempsong;
	}

	public static SongInfo getSongFromDownloadSong(DownloadSong bean)
	{
		SongInfo tempsong = null;
		if (Helper.isNotNull(bean)) {

			tempsong = new SongInfo();
			tempsong.setCopyright_name(bean.getCopyright_name());
			tempsong.setId(bean.getId());
			tempsong.setSinger(bean.getSinger());
			tempsong.setSong_age_type(bean.getSong_age_type());
			tempsong.setSong_copy_right_type(bean.getSong_copy_right_type());
			tempsong.setSong_image(bean.getSong_image());
			tempsong.setSong_image_suffix(bean.getSong_image_suffix());
			tempsong.setSong_lyrics_url(bean.getSong_lyrics_url());
			tempsong.setSong_name(bean.getSong_name());
			tempsong.setSong_type(bean.getSong_type());
			tempsong.setSong_play_count(bean.getSong_play_count());
			tempsong.setSong_status(bean.getSong_status());
			tempsong.setSong_url(bean.getSong_url());
		}
		return tempsong;
	}

	public static SongInfo getSongFromSongDetail(SongDetail bean)
	{
		SongInfo tempsong = null;
		if (Helper.isNotNull(bean)) {

			tempsong = new SongInfo();
			tempsong.setCopyright_name(bean.getCopyright_name());
			tempsong.setId(bean.getId());
			tempsong.setSinger(bean.getSinger());
			tempsong.setSong_age_type(bean.getSong_age_type());
			tempsong.setSong_copy_right_type(bean.getSong_copy_right_type());
			tempsong.setSong_image(bean.getSong_image());
			tempsong.setSong_image_suffix(bean.getSong_image_suffix());
			tempsong.setSong_lyrics_url(bean.getSong_lyrics_url());
			tempsong.setSong_name(bean.getSong_name());
			tempsong.setSong_type(bean.getSong_type());
			tempsong.setSong_play_count(bean.getSong_play_count());
			tempsong.setSong_status(bean.getSong_status());
			tempsong.setSong_url(bean.getSong_url());
		}
		return tempsong;
	}

	public static DownloadSong createDownloadSongFromSong(SongInfo bean)
	{
		// A null song gives a null result. A non-null song must have a non-null URL, because its
		// hashCode is used to build the file name.
		DownloadSong tempsong;
		if (bean == null) {
			tempsong = null;
		}
		else {
			tempsong = new DownloadSong();
			tempsong.setCopyright_name(bean.getCopyright_name());
			tempsong.setId(bean.getId());
			tempsong.setSinger(bean.getSinger());
			tempsong.setSong_age_type(bean.getSong_age_type());
			tempsong.setSong_copy_right_type(bean.getSong_copy_right_type());
			tempsong.setSong_image(bean.getSong_image());
			tempsong.setSong_image_suffix(bean.getSong_image_suffix());
			tempsong.setSong_lyrics_url(bean.getSong_lyrics_url());
			tempsong.setSong_name(bean.getSong_name());
			tempsong.setSong_type(bean.getSong_type());
			tempsong.setSong_play_count(bean.getSong_play_count());
			tempsong.setSong_status(bean.getSong_status());
			tempsong.setSong_url(bean.getSong_url());

			// The file name is the song name followed by the URL's hash, so two songs with the
			// same name but different URLs get different files. For example, name "Twinkle" with
			// hash 987 becomes "<music dir>/Twinkle987".
			String temppath = new StringBuilder().append(bean.getSong_name()).append(String.valueOf(bean.getSong_url().hashCode())).toString();
			String basePath = FileHelper.getBaseMusicPath();
			String local_path = new StringBuilder().append(basePath).append(File.separator).append(temppath).toString();
			long time = System.currentTimeMillis();

			tempsong.setLocal_path(local_path);
			// A new download record always starts as unfinished and stamped with the current time.
			// isDownloadComplete and the finished-list queries only match it once is_finished is
			// true.
			tempsong.setIs_finished(false);
			tempsong.setTime(time);
		}

		return tempsong;
	}

	/**
	 * A null or empty input returns null, not an empty list. All progress records are loaded once
	 * before the loop instead of once per song.
	 */
	public static ArrayList<SongDetail> getSongDetailList(ArrayList<SongInfo> songlist)
	{
		ArrayList<SongDetail> tempSongList = null;
		if (Helper.isNotEmpty(songlist)) {
			tempSongList = new ArrayList<SongDetail>();
			List<DownloadInfo> downloadlist = DownloadDBHelper.getInstance().getAllDownLoadInfos();
			LocalDatabaseHelper.getHelper();
			for (int i = 0; i < songlist.size(); i++) {

				SongDetail item = new SongDetail();
				SongInfo detail = songlist.get(i);

				item.setCopyright_name(detail.getCopyright_name());
				item.setId(detail.getId());
				item.setSinger(detail.getSinger());
				item.setSong_age_type(detail.getSong_age_type());
				item.setSong_copy_right_type(detail.getSong_copy_right_type());
				item.setSong_image(detail.getSong_image());
				item.setSong_image_suffix(detail.getSong_image_suffix());
				item.setSong_lyrics_url(detail.getSong_lyrics_url());
				item.setSong_name(detail.getSong_name());
				item.setSong_type(detail.getSong_type());
				item.setSong_play_count(detail.getSong_play_count());
				item.setSong_status(detail.getSong_status());
				item.setSong_url(detail.getSong_url());
				// Status 1 with progress 0 is the default. The checks below run in order and each
				// may overwrite it: queued gives 2, a progress record gives 2 with its completed
				// percent, and a finished download gives 3. So a finished song shows 3 even if it is
				// still queued or has a record.
				item.setDownloadStatus(1);
				item.setProgress(0);

				String song_url = detail.getSong_url();
				DownloadInfo tempdown = getDownloadProgress(downloadlist, song_url);
				if (DownloadQueue.getInstance().isInQueued(song_url)) {
					item.setDownloadStatus(2);
					item.setProgress(0);
				}

				if (Helper.isNotNull(tempdown)) {
					item.setDownloadStatus(2);
					// The percent is the completed size over the inclusive byte range. For
					// example, 250 done of range 0 to 999 gives 250*100/1000 = 25.
					item.setProgress(tempdown.getCompeleteSize() * 100 / (tempdown.getEndPos() - tempdown.getStartPos() + 1));
				}

				if (isDownloadComplete(song_url)) {
					item.setDownloadStatus(3);
					// A finished song reports progress 0 here, while getSongDownLoadStatus reports
					// 100 for the same state.
					item.setProgress(0);
				}
				tempSongList.add(item);
			}
		}

		return tempSongList;
	}

	/**
	 * Returns a pair: index 0 is the status (1 idle, 2 queued or in progress, 3 finished) and
	 * index 1 is the percent. The checks run in the same overriding order as getSongDetailList. A
	 * null song gives {1, 0}.
	 */
	public static int[] getSongDownLoadStatus(SongInfo detail)
	{
		int[] downloadstate = new int[] { 1, 0 };
		if (Helper.isNotNull(detail)) {
			String song_url = detail.getSong_url();
			// Each call reads every progress record and runs one database query. For many songs,
			// getSongDetailList does this more cheaply because it loads the records once.
			List<DownloadInfo> downloadlist = DownloadDBHelper.getInstance().getAllDownLoadInfos();
			DownloadInfo tempdown = getDownloadProgress(downloadlist, song_url);
			if (DownloadQueue.getInstance().isInQueued(song_url)) {
				downloadstate[0] = 2;
				downloadstate[1] = 0;
			}

			if (Helper.isNotNull(tempdown)) {
				downloadstate[0] = 2;
				downloadstate[1] = tempdown.getCompeleteSize() * 100 / (tempdown.getEndPos() - tempdown.getStartPos() + 1);
			}
			if (isDownloadComplete(song_url)) {
				downloadstate[0] = 3;
				downloadstate[1] = 100;
			}
		}

		return downloadstate;
	}

	/**
	 * A linear scan that returns the first record whose URL equals the song URL. It returns null
	 * when the list is empty, the URL is null or nothing matches.
	 */
	private static DownloadInfo getDownloadProgress(List<DownloadInfo> downloadlist, String song_url)
	{
		DownloadInfo info = null;
		if (Helper.isNotEmpty(downloadlist) && song_url != null) {
			int ssize = downloadlist.size();
			for (int k = 0; k < ssize; k++) {

				if (song_url.equals(downloadlist.get(k).getUrl())) {
					info = downloadlist.get(k);
					break;
				}
			}
		}
		return info;
	}

	public static boolean isDownloadComplete(String song_url)
	{
		boolean isfinished = false;
		HashMap<String, Object> searchmap = new HashMap<String, Object>();
		searchmap.put("song_url", song_url);
		searchmap.put("is_finished", true);
		// Finds rows that match both the URL and the finished flag. Any match counts as complete,
		// and an empty or null result means not finished.
		List<DownloadSong> downloadsongsList = LocalDatabaseHelper.getHelper().getDownloadSongDAO().queryForFieldValues(searchmap);
		if (Helper.isNotEmpty(downloadsongsList)) {
			isfinished = true;
		}
		return isfinished;
	}

	public static DownloadSong getDownloadCompleteInfo(String song_url)
	{

		DownloadSong _tempdowncomplete = null;
		HashMap<String, Object> searchmap = new HashMap<String, Object>();
		searchmap.put("song_url", song_url);
		searchmap.put("is_finished", true);
		List<DownloadSong> downloadsongsList = LocalDatabaseHelper.getHelper().getDownloadSongDAO().queryForFieldValues(searchmap);
		if (Helper.isNotEmpty(downloadsongsList)) {
			// If several finished rows share the URL, the first one returned by the query is used.
			_tempdowncomplete = downloadsongsList.get(0);
		}
		return _tempdowncomplete;
	}

	public static List<DownloadSong> getDownloadCompleteList()
	{

		List<DownloadSong> downloadlist = null;
		HashMap<String, Object> searchmap = new HashMap<String, Object>();
		searchmap.put("is_finished", true);
		List<DownloadSong> downloadsongsList = LocalDatabaseHelper.getHelper().getDownloadSongDAO().queryForFieldValues(searchmap);
		if (Helper.isNotEmpty(downloadsongsList)) {
			// When nothing is finished, the method returns null rather than an empty list, so
			// callers must check for null.
			downloadlist = downloadsongsList;
		}
		return downloadlist;
	}

	public static List<DownloadSong> getUnDownloadCompleteList()
	{

		List<DownloadSong> downloadlist = null;
		HashMap<String, Object> searchmap = new HashMap<String, Object>();
		searchmap.put("is_finished", false);
		List<DownloadSong> downloadsongsList = LocalDatabaseHelper.getHelper().getDownloadSongDAO().queryForFieldValues(searchmap);
		// Follows the same rule as the finished list: the method returns null when no unfinished
		// rows exist.
		if (Helper.isNotEmpty(downloadsongsList)) {
			downloadlist = downloadsongsList;
		}
		return downloadlist;
	}

	public static int getDownCompleteCount()
	{
		int count = 0;
		HashMap<String, Object> searchmap = new HashMap<String, Object>();
		searchmap.put("is_finished", true);
		// Counts by loading every finished row and taking the list size. An empty or null result
		// gives 0.
		List<DownloadSong> downloadsongsList = LocalDatabaseHelper.getHelper().getDownloadSongDAO().queryForFieldValues(searchmap);
		if (Helper.isNotEmpty(downloadsongsList)) {
			count = downloadsongsList.size();
		}
		return count;
	}

	/**
	 * Called only when the guarded action may go ahead. No callback exists for cancellation.
	 */
	public interface ConfirmInterface
	{
		/**
		 * 确定回调
		 */
		public void onSure();
	}

	public static void showNetTipDialog_play(final Context ctx, final ConfirmInterface confirmInterface)
	{
		showNetTipDialog(ctx, confirmInterface, "你正在使用2/3/4网络，是否使用2/3/4G网络播放？");
	}

	public static void showNetTipDialog_download(final Context ctx, final ConfirmInterface confirmInterface)
	{
		showNetTipDialog(ctx, confirmInterface, "你正在使用2/3/4网络，是否使用2/3/4G网络下载？");
	}

	public static void showNetTipDialog(final Context ctx, final ConfirmInterface confirmInterface, String content)
	{
		boolean canUseCell = NetworkHelper.isCellOk(ctx);
		boolean canUseWifi = NetworkHelper.isWifiOk(ctx);
		// With no network at all, the user sees a toast and the callback is never run.
		if (!canUseCell && !canUseWifi) {
			ToastHelper.showLongToast(R.string.hint_networkerror);
		}
		else {
			// The dialog appears only when cellular is the only connection and the user has not
			// agreed before. With Wi-Fi available, or with consent already stored, the callback
			// runs at once.
			if (canUseCell && !canUseWifi && !isUseCellNet()) {
				if (Helper.isNotNull(dialog_cell) && dialog_cell.isShowing()) {
					dialog_cell.dismiss();
				}
				dialog_cell = new CommonDialog(ctx);
				dialog_cell.initConfirm(content, ctx.getString(R.string.text_btn_sure), new DialogClickListener() {
					@Override
					public void confirmClick()
					{
						// Storing consent means later calls skip the dialog and run the callback
						// directly.
						AppHelper.setIsUseCellNet(true);
						MobclickAgent.onEvent(ctx, "2_3_4G_open_count");
						if (Helper.isNotNull(confirmInterface)) {
							confirmInterface.onSure();
						}
					}

					@Override
					public void cancelClick()
					{
					}
				});
				dialog_cell.show();
			}
			else {
				if (Helper.isNotNull(confirmInterface)) {
					confirmInterface.onSure();
				}
			}
		}
	}

	public static void sendPlayStatusEvent(Handler handler, int what, int index, int songId, String name)
	{
		// A null handler means the event is simply dropped.
		if (Helper.isNotNull(handler)) {
			// obtainMessage takes a Message from the shared pool and sets this handler as its
			// target. arg1 carries the index, arg2 the song id, and obj the name.
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.arg1 = index;
			msg.arg2 = songId;
			msg.obj = name;
			handler.sendMessage(msg);
		}
	}
}
