/*
 * Keeps a single shared wrapper around the ORMLite DAO for DownloadInfo rows. It offers
 * insert-or-update, lookup by the "url" column, update, and deletion by id list, by entity or by
 * URL. The DAO is fetched from LocalDatabaseHelper once, when the instance is built, and every
 * call goes through it.
 */
package com.ralbetec.babybus.babysongfm.download;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.ralbetec.babybus.babysongfm.db.DownloadInfo;
import com.ralbetec.babybus.babysongfm.db.LocalDatabaseHelper;

import java.util.HashMap;
import java.util.List;

public class DownloadDBHelper {
	
	private final LocalDatabaseHelper dbHelper = LocalDatabaseHelper.getHelper();
	private final RuntimeExceptionDao<DownloadInfo, Integer> mDao = dbHelper.getDownloadInfoDAO();
	
	/**
	 * Built eagerly when the class loads, so the field initializers above run then and open the
	 * DAO before the first getInstance call.
	 */
	private static DownloadDBHelper _INSTANCE = new DownloadDBHelper();
	
	private DownloadDBHelper(){
		
	}
	
	public static DownloadDBHelper getInstance(){
		return _INSTANCE;
	}
	
	/**
	 * createOrUpdate matches on the id, so passing the same row twice updates it rather than
	 * adding a copy.
	 */
	public void insertInfos(List<DownloadInfo> infos){
		for (DownloadInfo info: infos) {
			mDao.createOrUpdate(info);
		}
	}
	
	public List<DownloadInfo> getInfos(String urlstr){
		HashMap<String,Object> fieldValues =  new HashMap<String,Object>();
		fieldValues.put("url", urlstr);
		return mDao.queryForFieldValues(fieldValues);
	}
	
	public List<DownloadInfo> getAllDownLoadInfos(){
		return mDao.queryForAll();
		
	}
	
	public void updateInfo(DownloadInfo downloadInfo){
		mDao.update(downloadInfo);
	}
	
	public void delete(List<Integer> ids) {
		mDao.deleteIds(ids);
	}

	public void delete(DownloadInfo info) {
		mDao.delete(info);
	}
	
	/**
	 * Looks up every row whose "url" equals the argument and deletes them one at a time; a null
	 * result deletes nothing.
	 */
	public void delete(String url){
		HashMap<String,Object> fieldValues =  new HashMap<String,Object>();
		fieldValues.put("url", url);
		List<DownloadInfo> infoList = mDao.queryForFieldValues(fieldValues);
		if(infoList!=null){
			for(DownloadInfo info:infoList){
				mDao.delete(info);
			}
		}

	}
	
}
