/*
 * Groups the request method codes and the callback contracts a task uses. RequestProcess prepares
 * a RequestTask before sending and turns the response bytes into text. ResultProcess receives that
 * text or an exception, and the download pair does the same with a File.
 */
package com.veldalin.android.fw.net;

import java.io.File;

public class Request {
	
	/**
	 * 请求方式接口
	 */
	public interface Method {
		int GET= 0;
		int POST= 1;
		/**
		 * RequestTask.request() sends UPLOAD exactly like POST.
		 */
		int UPLOAD = 2;
	}

    /**
     * 请求过程接口
     */
	public interface RequestProcess {
		void beforeRequest(RequestTask mTask);
		String afterConnect(byte[] responseBody, String requestUrl, boolean isNeedDecode, String decodeKey);
	}
	
	/**
	 * 请求后处理接口
	 */
	public static interface ResultProcess {
		void success(String content, Object... extras);
		void fail(Exception ex, Object... extras);
	}

    /**
     * 独立下载过程接口
     */
    public static interface DownloadProcess {
        void beforeRequest(DownloadTask mTask);
        File afterConnect(byte[] responseBody, DownloadTask mTask);
    }

    /**
     * 下载后处理接口
     */
    public static interface DownloadResultProcess {
        void success(File file, Object... extras);
        void fail(Exception ex, Object... extras);
    }

}
