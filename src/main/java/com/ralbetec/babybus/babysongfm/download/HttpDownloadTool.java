/*
 * Downloads one URL into a local file by splitting it into byte ranges, each fetched with an HTTP
 * Range request on a shared pool and written at its own offset through RandomAccessFile. ready()
 * must run before start(): it reloads the URL's saved segment records from DownloadDBHelper, or,
 * when there are none or the file is gone, reads the length from the server, preallocates the file
 * and inserts fresh records. start() submits one runnable per segment, while pause() and delete()
 * set a volatile state that each runnable checks after every chunk. Each runnable saves its
 * progress when it ends, so a later ready() resumes from there, and the listener receives
 * per-chunk byte counts and errors.
 */
package com.ralbetec.babybus.babysongfm.download;

import android.util.Log;

import com.ralbetec.babybus.babysongfm.db.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDownloadTool {
	
    private static final String TAG = HttpDownloadTool.class.getSimpleName();
    /**
     * Shared by every instance, so beyond five running segments across all tools the rest wait in
     * the queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(5);

	private String urlstr;
	private String localPath;
	private String fileName;
	private int threadCount;
	/**
	 * Set either by initFirst from Content-Length or by ready() from the last saved segment's end.
	 */
	private int fileSize;
	
	private List<DownloadInfo> downloadInfos = null;
	
	/* 记录下载状态 */
	private enum Download_State {
		Downloading, Pause, Ready, Delete;
	}

	/**
	 * Volatile because the caller's thread writes it while the pool threads read it.
	 */
	private volatile Download_State state = Download_State.Ready;
	/**
	 * Summed once in ready() from saved segments and never advanced by the runnables, so live
	 * progress comes only through onUpdate.
	 */
	private int globalCompelete = 0;

	/* 回调接口 */
	private DownloadHttpToolListener mListener=null;
	public interface DownloadHttpToolListener{
		/**
		 * Runs on a pool thread, and length is the size of the chunk just written, not a running
		 * total.
		 */
		void onUpdate(int threadId,String url,int length);
		/** A segment broke off while downloading. */
		void onError(String url);
	}
	/**
	 * count only matters when no saved segments exist, since resumed downloads reuse the stored
	 * layout.
	 */
	public HttpDownloadTool(int count, String urlPath,String path, String name,DownloadHttpToolListener l) {
		this.threadCount = count;
		this.urlstr = urlPath;
		this.localPath=path;
		this.fileName=name;
		mListener=l;
	}

	/*
	 * 每个线程开启之前，需要判断当前线程是否已经下载存在
	 * 1、线程信息存在且文件存在(指定路径，文件名，大小)：取出文件的大小，取每个线程已经完成的进度
	 * 2、线程已经被删除且文件也被删除：按照刚开始的逻辑
	 * 3、线程信息存在但文件不在：删除线程信息再初始化。
	 */
	public void ready() {
		Log.d(TAG, "ready");
		globalCompelete=0;
		downloadInfos=DownloadDBHelper.getInstance().getInfos(urlstr);
		if (downloadInfos.size() == 0) {
			initFirst();
		}else{
			File file = new File(localPath+"/"+fileName);
			// Records whose file has vanished are dropped so their offsets are not resumed into an
			// empty file.
			if(!file.exists()){
				for(DownloadInfo i:downloadInfos){
					DownloadDBHelper.getInstance().delete(i);
				}
				initFirst();
			}else{
				// Takes the file's length from the end (inclusive) of the last entry in the list, so
				// that entry must be the final segment.
				fileSize=downloadInfos.get(downloadInfos.size() - 1).getEndPos() + 1;
				for(DownloadInfo i:downloadInfos){
					globalCompelete+=i.getCompeleteSize();
				}
				Log.d(TAG, "globalCompelete:::"+globalCompelete);
			}
		}
	}
	
	public void start(){
		Log.d(TAG, "start");
		// Returns if ready() was never called or a run is under way. After a pause, a second call
		// builds new runnables from the same DownloadInfo objects, which hold the saved progress.
		if(downloadInfos==null||state==Download_State.Downloading)
			return;
		state=Download_State.Downloading;
		for(DownloadInfo i:downloadInfos){
			Log.v(TAG,"startThread");
			sExecutor.execute(new DownloadRunnable(i));
		}
	}
	public void pause(){
		state=Download_State.Pause;
	}	
	public void delete(){
		state=Download_State.Delete;
		// Removing the records first makes the next ready() start over with initFirst.
		compelete();
		File file = new File(localPath + File.separator + fileName);
		file.delete();
	}
	private class DownloadRunnable implements Runnable{
		private DownloadInfo mInfo=null;
		private int threadId;
		private int startPos;
		private int endPos;
		private int compeleteSize;
		private int totalThreadSize;
		private String urlstr;
		
		public DownloadRunnable(DownloadInfo i){
			mInfo=i;
			threadId=i.getThreadId();
			startPos=i.getStartPos();
			endPos=i.getEndPos();
			// The end is inclusive, so startPos 0 and endPos 99 give 100 bytes.
			totalThreadSize=endPos-startPos+1;
			urlstr=i.getUrl();
			compeleteSize=i.getCompeleteSize();
		}
		@Override
		public void run() {
			// A finished segment makes no request at all.
			if (compeleteSize < totalThreadSize) {
				RandomAccessFile randomAccessFile = null;
				HttpURLConnection con = null;
				InputStream in = null;
				try {
					// 打开本地文件
					randomAccessFile = new RandomAccessFile(localPath
							+ File.separator + fileName, "rwd");
					// 跳到自己指定的位置
					randomAccessFile.seek(startPos + compeleteSize);

					URL url = new URL(urlstr);
					con = (HttpURLConnection) url.openConnection();
					con.setConnectTimeout(5 * 1000);
					con.setRequestMethod("GET");
					// Resumes where the segment left off, e.g. start 100, 30 done and end 199 give
					// "bytes=130-199".
					String property = "bytes=" + (startPos + compeleteSize)
							+ "-" + endPos;
					con.setRequestProperty("Range", property);
					in = con.getInputStream();
					byte[] buffer = new byte[1024 << 3];
					int length = -1;
					// 将网络的输入流写入到本地文件中去
					while ((length = in.read(buffer)) != -1) {
						randomAccessFile.write(buffer, 0, length);
						compeleteSize += length;
						Log.d(TAG, "Threadid::"+threadId+"    compelete::"+compeleteSize+"    total::"+totalThreadSize);
						if(mListener!=null)
							mListener.onUpdate(threadId, urlstr, length);
						// Checked after each write, so a pause stops within one 8 KiB buffer and
						// the chunk already written still counts.
						if (state != Download_State.Downloading) {
							break;
						}
						if (compeleteSize >= totalThreadSize) {
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A pause or delete ends the download its own way; any other break is reported.
					if (state == Download_State.Downloading && mListener != null)
						mListener.onError(urlstr);
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (randomAccessFile != null) {
							randomAccessFile.close();
						}
						if (con != null) {
							con.disconnect();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs in finally, so progress is saved on normal end, pause or error alike.
					mInfo.setCompeleteSize(compeleteSize);
					DownloadDBHelper.getInstance().updateInfo(mInfo);
				}
			}
		}		
	}
	
	/**
	 * Removes all records for this URL, whatever their state.
	 */
	public void compelete(){
		DownloadDBHelper.getInstance().delete(urlstr);
	}
	public int getFileSize() {
		return fileSize;
	}

	public int getCompeleteSize() {
		return globalCompelete;
	}



	/**
	 * 初始化，获得长度值，然后将数据插入数据库，并且创建文件，进行初始化（窟窿）
	 * 
	 * 由三段逻辑
	 * 1、获取head头，由head头获取文件长度，并将文件占好空间
	 * 2、循环将每一个文件分块信息保存在内存中
	 * 3、将文件块信息插入数据库
	 */
	private void initFirst() {
		Log.d(TAG, "initFirst");
		HttpURLConnection connection = null;
		RandomAccessFile randomAccessFile = null;
		// 获取得到HTTP连接
		try {
			URL url = new URL(urlstr);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5 * 1000);
			connection.setRequestMethod("GET");
			// 获得文件的长度
			fileSize = connection.getContentLength();

			if (fileSize > 0) {
				Log.d(TAG, "fileSize::"+fileSize);
				File dir = new File(localPath);
				if (!dir.exists()) {
					// mkdir creates only the last directory level.
					dir.mkdir();
				}
				// 创建文件
				File file = new File(dir, fileName);
				if (!file.exists()) {
					file.createNewFile();
				}
				randomAccessFile = new RandomAccessFile(file, "rwd");
				// 设置本地文件的长度
				randomAccessFile.setLength(fileSize);
				randomAccessFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Without a local file of the right length there is nothing to download into.
			fileSize = 0;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			try {
				if (randomAccessFile != null) {
					randomAccessFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(fileSize>0){
			// 计算每条线程下载的数据长度
			int range = fileSize / threadCount;
			downloadInfos=new ArrayList<DownloadInfo>();
			for (int threadId = 0; threadId < threadCount - 1; threadId++) {
				DownloadInfo info = new DownloadInfo(threadId, threadId * range,
						(threadId + 1) * range - 1, 0, urlstr);
				downloadInfos.add(info);
			}
			DownloadInfo info = new DownloadInfo(threadCount - 1, (threadCount - 1)
					* range, fileSize-1, 0, urlstr);
			downloadInfos.add(info);
			// 保存线程信息
			DownloadDBHelper.getInstance().insertInfos(downloadInfos);	
		}
	}
}
