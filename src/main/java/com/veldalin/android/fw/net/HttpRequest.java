/*
 * Builds and starts HTTP request tasks: the public get, post, upload and downFile overloads fill
 * in defaults (decryption on or off, empty key, null headers, generated file keys) and pass
 * everything to one full create*Task method. That method fills a RequestTask or DownloadTask with
 * method, URL, JSON parameters, decode settings and extras, then attaches a process object whose
 * beforeRequest builds the request URL or RequestParams from the task's own fields and whose
 * afterConnect turns the response bytes into a string or a saved file. The non-create methods call
 * request() on the new task at once. The create*Task methods return the task instead, so the
 * caller decides when to start it. No state is shared between calls except the log tag.
 */
package com.veldalin.android.fw.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.veldalin.android.fw.R;
import com.veldalin.android.fw.code.DES;
import com.veldalin.android.fw.helper.FileHelper;
import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.net.Request.DownloadProcess;
import com.veldalin.android.fw.net.Request.DownloadResultProcess;
import com.veldalin.android.fw.net.Request.RequestProcess;
import com.veldalin.android.fw.net.Request.ResultProcess;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口请求引用封装类HttpRequest，获取多种请求封装对象。如：RequestTask.class,DownloadTask.class（父类：Request.java）
 * 
 */
public class HttpRequest {
	/**
	 * Log tag used by the URL, parameter and upload helpers below when JSON parsing or file
	 * pairing fails.
	 */
	private static final String	TAG	= HttpRequest.class.getSimpleName();


	/******************* get方式接口请求 start *******************/
	/**
	 * get方式接口请求 <br/>
	 * 此函数默认：需要对响应结果解码,加密,需传入解密用的key（post、upload方式同）
	 * 
	 * @param ctx
	 * @param url
	 *            只是接口地址，不包含参数信息，如：http://www.baidu.com/command/
	 * @param jsonParams请求参数的json
	 *            如：{<br/>
	 *            "yaoqingcode": "0000"<br/>
	 *            }
	 * @param decodeKey解密用的key
	 * @param resultProcess回调监听
	 * @param extras
	 *            额外的参数
	 */
	public static void get(Context ctx, String url, String jsonParams, String decodeKey, Request.ResultProcess resultProcess, Object... extras){
		get(ctx, url, jsonParams, true, decodeKey, resultProcess, extras);
	}

	/**
	 * @param isNeedDecode是否需要解密
	 */
	public static void get(Context ctx, String url, String jsonParams, boolean isNeedDecode, String decodeKey, Request.ResultProcess resultProcess,
			Object... extras){
		get(ctx, url, jsonParams, isNeedDecode, decodeKey, resultProcess, null, extras);
	}

	/**
	 * @param heads接口header部分
	 */
	public static void get(Context ctx, String url, String jsonParams, String decodeKey, Request.ResultProcess resultProcess,
			HashMap<String, String> heads, Object... extras){
		get(ctx, url, jsonParams, true, decodeKey, resultProcess, heads, extras);
	}

	public static void get(Context ctx, String url, String jsonParams, boolean isNeedDecode, String decodeKey, Request.ResultProcess resultProcess,
			HashMap<String, String> heads, Object... extras){
		// Every get overload ends here; the task is created and started in one step, so a caller
		// that needs to keep the task before starting it must use createGetTask directly.
		RequestTask task = createGetTask(ctx, url, jsonParams, isNeedDecode, decodeKey, resultProcess, heads, extras);
		task.request();
	}
	/******************* get方式接口请求 end *******************/

	/******************* post方式接口请求 start *******************/
	/**
	 * post方式接口请求<br/>
	 * 此函数默认：需要对响应结果解码,加密,需传入解密用的key（post、upload方式同）
	 * 
	 * @param ctx
	 * @param url
	 *            只是接口地址，不包含参数信息，如：http://www.baidu.com/command/
	 * @param jsonParams
	 *            请求参数的json如： {<br/>
	 *            "yaoqingcode": "0000"<br/>
	 *            }
	 * @param decodeKey
	 *            解密用的key
	 * @param resultProcess
	 *            回调监听
	 * @param extras
	 *            额外的参数
	 */
	public static void post(Context ctx, String url, String jsonParams, String decodeKey, Request.ResultProcess resultProcess, Object... extras){
		// The short form always turns decryption on, and the heads-less overload below passes null
		// headers through createPostTask.
		post(ctx, url, jsonParams, true, decodeKey, resultProcess, extras);
	}

	public static void post(Context ctx, String url, String jsonParams, boolean isNeedDecode, String decodeKey, Request.ResultProcess resultProcess,
			Object... extras){
		// This reaches the same full createPostTask as the heads variant, with heads set to null.
		RequestTask task = createPostTask(ctx, url, jsonParams, isNeedDecode, decodeKey, resultProcess, extras);
		task.request();
	}
	
	public static void post(Context ctx, String url, String jsonParams, String decodeKey, Request.ResultProcess resultProcess, HashMap<String, String> heads, Object... extras){
		post(ctx, url, jsonParams, true, decodeKey, resultProcess, heads, extras);
	}

	public static void post(Context ctx, String url, String jsonParams, boolean isNeedDecode, String decodeKey, Request.ResultProcess resultProcess,
			HashMap<String, String> heads, Object... extras){
		RequestTask task = createPostTask(ctx, url, jsonParams, isNeedDecode, decodeKey, resultProcess, heads, extras);
		task.request();
	}
	/******************* post方式接口请求 end *******************/

	/******************* upload文件上传接口请求 start *******************/
	/**
	 * 文件上传<br/>
	 * (此函数不对参数和响应结果解码，加密)
	 * 
	 * @param ctx
	 * @param url
	 *            只是接口地址，不包含参数信息，如：http://www.baidu.com/command/
	 * @param jsonParams
	 *            请求参数的json如： {<br/>
	 *            "xxxxx": "yyyyyy",<br/>
	 *            "zzzzzz": "aaaaaa"<br/>
	 *            }
	 * @param fileKey
	 *            文件key
	 * @param filePath
	 *            文件路径
	 * @param resultProcess
	 *            回调监听
	 * @param extras
	 *            额外的参数
	 */
	public static void upload(Context ctx, String url, String jsonParams, String fileKey, String filePath, ResultProcess resultProcess,
			Object... extras){
		// The overloads without a decodeKey pass isNeedDecode false and an empty key. A single key
		// and file are wrapped in one-element arrays so the length check in getUploadRequestParams
		// sees 1 and 1.
		RequestTask task = createUploadTask(ctx, url, jsonParams, false, "", new String[] { fileKey }, new File[] { new File(filePath) },
				resultProcess, extras);
		task.request();
	}

	/**
	 * 文件上传<br/>
	 * (此函数不对参数和响应结果解码，加密)
	 * 
	 * @param ctx
	 * @param url
	 *            只是接口地址，不包含参数信息，如：http://www.baidu.com/command/
	 * @param jsonParams
	 *            请求参数的json如： {<br/>
	 *            "xxxxx": "yyyyyy",<br/>
	 *            "zzzzzz": "aaaaaa"<br/>
	 *            }
	 * @param fileKey
	 *            文件key
	 * @param file
	 * @param resultProcess
	 *            回调监听
	 * @param extras
	 *            额外的参数
	 */
	public static void upload(Context ctx, String url, String jsonParams, String fileKey, File file, ResultProcess resultProcess,
			Object... extras){
		RequestTask task = createUploadTask(ctx, url, jsonParams, false, "", new String[] { fileKey }, new File[] { file }, resultProcess,
				extras);
		task.request();
	}

	public static void upload(Context ctx, String url, String jsonParams, String[] fileKeys, File[] files, ResultProcess resultProcess,
			Object... extras){
		RequestTask task = createUploadTask(ctx, url, jsonParams, false, "", fileKeys, files, resultProcess, extras);
		task.request();
	}

	public static void upload(Context ctx, String url, String jsonParams, String[] fileKeys, String[] filePaths, ResultProcess resultProcess,
			Object... extras){
		// getUploadFileArray returns null for a null or empty path array, and
		// getUploadRequestParams then reports the request error through the callback.
		RequestTask task = createUploadTask(ctx, url, jsonParams, false, "", fileKeys, getUploadFileArray(filePaths), resultProcess, extras);
		task.request();
	}

	public static void upload(Context ctx, String url, String jsonParams, String mainKey, File[] files, ResultProcess resultProcess,
			Object... extras){
		// files must not be null because its length is read here. With mainKey "img" and 3 files
		// the keys become img1, img2 and img3.
		RequestTask task = createUploadTask(ctx, url, jsonParams, false, "", genFileKeys(mainKey, files.length), files, resultProcess, extras);
		task.request();
	}
	
	public static void upload(Context ctx, String url, String jsonParams, String mainKey, String[] filePaths, ResultProcess resultProcess,
			Object... extras){
		RequestTask task = createUploadTask(ctx, url, jsonParams, false, "", genFileKeys(mainKey, filePaths.length), 
				getUploadFileArray(filePaths), resultProcess, extras);
		task.request();
	}

	/**
	 * 文件上传<br/>
	 * 默认(需要对响应结果解码,加密)
	 */
	public static void upload(Context ctx, String url, String jsonParams, String decodeKey, String fileKey, String filePath,
			ResultProcess resultProcess, Object... extras){
		// Overloads that take a decodeKey before the file key turn decryption on and use that key
		// both for the POST body and for the response.
		RequestTask task = createUploadTask(ctx, url, jsonParams, true, decodeKey, new String[] { fileKey },new File[] { new File(filePath) },
				resultProcess, extras);
		task.request();
	}

	/**
	 * 文件上传<br/>
	 * 默认(需要对响应结果解码,加密)
	 */
	public static void upload(Context ctx, String url, String jsonParams, String decodeKey, String fileKey, File file,
			ResultProcess resultProcess, Object... extras){
		RequestTask task = createUploadTask(ctx, url, jsonParams, true, decodeKey, new String[] { fileKey },new File[] { file },
				resultProcess, extras);
		task.request();
	}

	public static void upload(Context ctx, String url, String jsonParams, String decodeKey, String[] fileKeys, File[] files,
			ResultProcess resultProcess, Object... extras){
		RequestTask task = createUploadTask(ctx, url, jsonParams, true, decodeKey, fileKeys,files,resultProcess, extras);
		task.request();
	}

	public static void upload(Context ctx, String url, String jsonParams, String decodeKey, String[] fileKeys, String[] filePaths,
			ResultProcess resultProcess, Object... extras){
		RequestTask task = createUploadTask(ctx, url, jsonParams, true, decodeKey, fileKeys,getUploadFileArray(filePaths), resultProcess, extras);
		task.request();
	}

	public static void upload(Context ctx, String url, String jsonParams, String decodeKey, String mainKey, File[] files,
			ResultProcess resultProcess, Object... extras){
		RequestTask task = createUploadTask(ctx, url, jsonParams, true, decodeKey, genFileKeys(mainKey, files.length), files,resultProcess, extras);
		task.request();
	}
	
	public static void upload(Context ctx, String url, String jsonParams, String decodeKey, String mainKey, String[] filePaths,
			ResultProcess resultProcess, Object... extras){
		RequestTask task = createUploadTask(ctx, url, jsonParams, true, decodeKey, genFileKeys(mainKey, filePaths.length), 
				getUploadFileArray(filePaths),resultProcess, extras);
		task.request();
	}
	
	
	/**
	 * This is the only upload entry point where the caller chooses isNeedDecode and the key
	 * independently.
	 */
	public static void upload(Context ctx, String url, String jsonParams, boolean isNeedDecode, String decodeKey, String[] fileKeys, File[] files,
			ResultProcess resultProcess, Object... extras){
		RequestTask task = createUploadTask(ctx, url, jsonParams, isNeedDecode, decodeKey, fileKeys,files,resultProcess, extras);
		task.request();
	}
	/******************* upload文件上传接口请求 end *******************/

	/******************* downFile文件下载接口请求 start *******************/
	/**
	 * 文件下载
	 * 
	 * @param ctx
	 * @param url
	 *            只是接口地址，不包含参数信息，如：http://www.baidu.com/command/
	 * @param jsonParams
	 *            请求参数的json如： {<br/>
	 *            "xxxxx": "yyyyyy",<br/>
	 *            "zzzzzz": "aaaaaa"<br/>
	 *            }
	 * @param saveDir
	 *            下载文件保存的文件夹
	 * @param resultProcess
	 * @param extras
	 *            额外的参数
	 */
	public static void downFile(Context ctx, String url, String jsonParams, String saveDir, DownloadResultProcess resultProcess,
			Object... extras){
		// An empty fileName makes afterConnect derive the saved name from the last path segment of
		// the request URL.
		downFile(ctx, url, jsonParams, saveDir, "", resultProcess, extras);
		
	}
	
	public static void downFile(Context ctx, String url, String jsonParams, String saveDir, String fileName, DownloadResultProcess resultProcess,
			Object... extras){
		// The download is started right away; createDownFileTask returns the same task unstarted.
		DownloadTask task = createDownFileTask(ctx, url, jsonParams, saveDir, fileName, resultProcess, extras);
		task.request();
	}
	/******************* downFile文件下载接口请求 end *******************/

	/**
	 * get方式接口请求（创建请求对象）
	 * 
	 * @param ctx
	 * @param url
	 *            只是接口地址，不包含参数信息，如：http://www.baidu.com/command/
	 * @param jsonParams请求参数的json
	 *            如：{<br/>
	 *            "yaoqingcode": "0000"<br/>
	 *            }
	 * @param decodeKey解密用的key
	 * @param resultProcess回调监听
	 * @param extras
	 *            额外的参数
	 */
	public static RequestTask createGetTask(Context ctx, String url, String jsonParams, String decodeKey, ResultProcess resultProcess,
			Object... extras){
		return createGetTask(ctx, url, jsonParams, true, decodeKey, resultProcess, extras);
	}

	public static RequestTask createGetTask(Context ctx, String url, String jsonParams, boolean isNeedDecode, String decodeKey,
			ResultProcess resultProcess, Object... extras){
		return createGetTask(ctx, url, jsonParams, isNeedDecode, decodeKey, resultProcess, null, extras);
	}

	public static RequestTask createGetTask(Context ctx, String url, String jsonParams, boolean isNeedDecode, String decodeKey,
			ResultProcess resultProcess, HashMap<String, String> heads, Object... extras){
		// Everything set here is read back from the task inside beforeRequest, so the URL and JSON
		// must be on the task before request() runs.
		RequestTask task = new RequestTask();
		task.setRequestMethod(Request.Method.GET);
		task.setCtx(ctx);
		task.setUrl(url);
		task.setNeedDecode(isNeedDecode);
		task.setDecodeKey(decodeKey);
		task.setExtras(extras);
		task.setHeads(heads);
		task.setJsonParams(jsonParams);
		task.setRequestProcess(new RequestProcess() {

			@Override
			public void beforeRequest(RequestTask task){
				// GET sends no query string: parameters become path segments, so the stored url
				// stays the bare base and requestUrl holds the joined form.
				task.setRequestUrl(joinUrl(task.getUrl(), task.getJsonParams()));
			}

			@Override
			public String afterConnect(byte[] responseBody, String req_url, boolean isDecode, String mDecodeKey){
				// GET, POST and upload share decodeResponse, so the "flag=1" rule and the NUL
				// stripping apply to all three.
				return decodeResponse(responseBody, req_url, isDecode, mDecodeKey);
			}
		});
		task.setResultProcess(resultProcess);
		return task;
	}

	/**
	 * post方式接口请求（创建请求对象）
	 * 
	 * @param ctx
	 * @param url
	 *            只是接口地址，不包含参数信息，如：http://www.baidu.com/command/
	 * @param jsonParams
	 *            请求参数的json如： {<br/>
	 *            "yaoqingcode": "0000"<br/>
	 *            }
	 * @param decodeKey
	 *            解密用的key
	 * @param resultProcess
	 *            回调监听
	 * @param extras
	 *            额外的参数
	 */
	public static RequestTask createPostTask(Context ctx, String url, String jsonParams, String decodeKey, ResultProcess resultProcess,
			Object... extras){
		return createPostTask(ctx, url, jsonParams, true, decodeKey, resultProcess, extras);
	}

	/**
	 * post方式接口请求（创建请求对象）
	 * 
	 */
	public static RequestTask createPostTask(Context ctx, String url, String jsonParams, String decodeKey, ResultProcess resultProcess, HashMap<String, String> heads,Object... extras){
		return createPostTask(ctx, url, jsonParams, true, decodeKey, resultProcess, heads, extras);
	}
	
	public static RequestTask createPostTask(Context ctx, String url, String jsonParams, boolean isNeedDecode, String decodeKey,
			ResultProcess resultProcess, Object... extras){
		return createPostTask(ctx, url, jsonParams, isNeedDecode, decodeKey, resultProcess, null, extras);
	}

	/**
	 * post方式接口请求（创建请求对象）
	 * 
	 * @param isNeedDecode是否需要解密
	 */
	public static RequestTask createPostTask(Context ctx, String url, String jsonParams, boolean isNeedDecode, String decodeKey,
			ResultProcess resultProcess, HashMap<String, String> heads, Object... extras){
		RequestTask task = new RequestTask();
		task.setRequestMethod(Request.Method.POST);
		task.setCtx(ctx);
		task.setUrl(url);
		task.setNeedDecode(isNeedDecode);
		task.setDecodeKey(decodeKey);
		task.setExtras(extras);
		task.setHeads(heads);
		task.setJsonParams(jsonParams);
		task.setRequestProcess(new RequestProcess() {

			@Override
			public void beforeRequest(RequestTask task){
				// The POST body is built from the task's decodeKey, so the same key encrypts the
				// request and decrypts the response.
				task.params = getPostRequestParams(task.getUrl(), task.getJsonParams(), task.getDecodeKey());
			}

			@Override
			public String afterConnect(byte[] responseBody, String req_url, boolean isDecode, String mDecodeKey){
				return decodeResponse(responseBody, req_url, isDecode, mDecodeKey);
			}
		});
		task.setResultProcess(resultProcess);
		return task;
	}

	/**
	 * 文件上传<br/>
	 * (此函数不对参数和响应结果解码，加密)
	 * 
	 * @param ctx
	 * @param url
	 *            只是接口地址，不包含参数信息，如：http://www.baidu.com/command/
	 * @param jsonParams
	 *            请求参数的json如： {<br/>
	 *            "xxxxx": "yyyyyy",<br/>
	 *            "zzzzzz": "aaaaaa"<br/>
	 *            }
	 * @param fileKey
	 *            文件key
	 * @param filePath
	 *            文件路径
	 * @param resultProcess
	 *            回调监听
	 * @param extras
	 *            额外的参数
	 */
	public static RequestTask createUploadTask(Context ctx, String url, String jsonParams, String fileKey, String filePath,
			ResultProcess resultProcess, Object... extras){
		return createUploadTask(ctx, url, jsonParams, false, "", new String[] { fileKey },new File[] { new File(filePath) },
				resultProcess, extras);
	}


	/**
	 * 文件上传<br/>
	 * (此函数不对参数和响应结果解码，加密)
	 * 
	 * @param ctx
	 * @param url
	 *            只是接口地址，不包含参数信息，如：http://www.baidu.com/command/
	 * @param jsonParams
	 *            请求参数的json如： {<br/>
	 *            "xxxxx": "yyyyyy",<br/>
	 *            "zzzzzz": "aaaaaa"<br/>
	 *            }
	 * @param fileKey
	 *            文件key
	 * @param file
	 * @param resultProcess
	 *            回调监听
	 * @param extras
	 *            额外的参数
	 */
	public static RequestTask createUploadTask(Context ctx, String url, String jsonParams, String fileKey, File file,
			ResultProcess resultProcess, Object... extras){
		return createUploadTask(ctx, url, jsonParams, false, "", new String[] { fileKey }, new File[] { file }, resultProcess, extras);
	}
	
	public static RequestTask createUploadTask(Context ctx, String url, String jsonParams, String[] fileKeys, File[] files,
			ResultProcess resultProcess, Object... extras){
		return createUploadTask(ctx, url, jsonParams, false, "", fileKeys, files, resultProcess, extras);
	}
	
	public static RequestTask createUploadTask(Context ctx, String url, String jsonParams, String[] fileKeys, String[] filePaths,
			ResultProcess resultProcess, Object... extras){
		return createUploadTask(ctx, url, jsonParams, false, "", fileKeys, getUploadFileArray(filePaths), resultProcess, extras);
	}
	
	
	public static RequestTask createUploadTask(Context ctx, String url, String jsonParams, String mainKey, File[] files,
			ResultProcess resultProcess, Object... extras){
		return createUploadTask(ctx, url, jsonParams, false, "", genFileKeys(mainKey, files.length), files,resultProcess, extras);
	}
	
	public static RequestTask createUploadTask(Context ctx, String url, String jsonParams, String mainKey, String[] filePaths,
			ResultProcess resultProcess, Object... extras){
		return createUploadTask(ctx, url, jsonParams, false, "", genFileKeys(mainKey, filePaths.length), 
				getUploadFileArray(filePaths), resultProcess, extras);
	}
	

	
	
	/**
	 * 文件上传<br/>
	 * 默认(需要对响应结果解码,加密)
	 */
	public static RequestTask createUploadTask(Context ctx, String url, String jsonParams, String decodeKey, String fileKey, String filePath,
			ResultProcess resultProcess, Object... extras){
		return createUploadTask(ctx, url, jsonParams, true, decodeKey, new String[] { fileKey }, new File[] { new File(filePath) },
				resultProcess, extras);
	}

	/**
	 * 文件上传<br/>
	 * 默认(需要对响应结果解码,加密)
	 */
	public static RequestTask createUploadTask(Context ctx, String url, String jsonParams, String decodeKey, String fileKey, File file,
			ResultProcess resultProcess, Object... extras){
		return createUploadTask(ctx, url, jsonParams, true, decodeKey, new String[] { fileKey }, new File[] { file }, resultProcess,
				extras);
	}
	
	public static RequestTask createUploadTask(Context ctx, String url, String jsonParams, String decodeKey, String[] fileKeys, File[] files,
			ResultProcess resultProcess, Object... extras){
		return createUploadTask(ctx, url, jsonParams, true, decodeKey, fileKeys, files, resultProcess, extras);
	}
	
	public static RequestTask createUploadTask(Context ctx, String url, String jsonParams, String decodeKey, String[] fileKeys, String[] filePaths,
			ResultProcess resultProcess, Object... extras){
		return createUploadTask(ctx, url, jsonParams, true, decodeKey, fileKeys, getUploadFileArray(filePaths), resultProcess, extras);
	}
	
	public static RequestTask createUploadTask(Context ctx, String url, String jsonParams, String decodeKey, String mainKey, File[] files,
			ResultProcess resultProcess, Object... extras){
		return createUploadTask(ctx, url, jsonParams, true, decodeKey, genFileKeys(mainKey, files.length), files,resultProcess, extras);
	}
	
	public static RequestTask createUploadTask(Context ctx, String url, String jsonParams, String decodeKey, String mainKey, String[] filePaths,
			ResultProcess resultProcess, Object... extras){
		return createUploadTask(ctx, url, jsonParams, true, decodeKey, genFileKeys(mainKey, filePaths.length), 
				getUploadFileArray(filePaths),resultProcess, extras);
	}
	
	
	
	public static RequestTask createUploadTask(Context ctx, String url, String jsonParams, boolean isNeedDecode, String decodeKey, String[] fileKeys, File[] files,
			ResultProcess resultProcess, Object... extras){
		RequestTask task = new RequestTask();
		task.setRequestMethod(Request.Method.POST);
		task.setCtx(ctx);
		task.setUrl(url);
		task.setNeedDecode(isNeedDecode);
		task.setDecodeKey(decodeKey);
		task.setExtras(extras);
		task.setJsonParams(jsonParams);
		task.setFileKeys(fileKeys);
		task.setFiles(files);
		task.setRequestProcess(new RequestProcess() {

			@Override
			public void beforeRequest(RequestTask task){
				// The form is built at request time, so a missing file is only found, and reported
				// through the callback, when the task runs rather than when it is created.
				task.params = getUploadRequestParams(task);
			}

			@Override
			public String afterConnect(byte[] responseBody, String req_url, boolean isDecode, String mDecodeKey){
				return decodeResponse(responseBody, req_url, isDecode, mDecodeKey);
			}
		});
		task.setResultProcess(resultProcess);
		return task;
	}
	
	
	/**
	 * 创建文件下载请求
	 * 
	 * @param ctx
	 * @param url
	 *            只是接口地址，不包含参数信息，如：http://www.baidu.com/command/
	 * @param jsonParams
	 *            请求参数的json如： {<br/>
	 *            "xxxxx": "yyyyyy",<br/>
	 *            "zzzzzz": "aaaaaa"<br/>
	 *            }
	 * @param saveDir
	 *            下载文件保存的文件夹
	 * @param resultProcess
	 * @param extras
	 *            额外的参数
	 */
	public static DownloadTask createDownFileTask(Context ctx, String url, final String jsonParams, String saveDir, final String fileName,
			DownloadResultProcess resultProcess, Object... extras){
		// A download task carries no decode settings; the response bytes are written to disk as
		// received.
		DownloadTask task = new DownloadTask();
		task.setCtx(ctx);
		task.setUrl(url);
		task.setSaveDir(saveDir);
		task.setExtras(extras);
		task.setJsonParams(jsonParams);
		task.setRequestProcess(new DownloadProcess() {

			@Override
			public void beforeRequest(DownloadTask task){
				task.setRequestUrl(joinUrl(task.getUrl(), task.getJsonParams()));
			}

			@Override
			public File afterConnect(byte[] responseBody, DownloadTask task){
				File file = null;
				// A null or empty body yields a null file for the result callback.
				if (!Helper.isNull(responseBody) && responseBody.length != 0) {
					String fn = fileName;
					if (TextUtils.isEmpty(fileName)) {
						String url =  task.getRequestUrl();
						// The substring starts at the last slash, so the name keeps it. For
						// example, ".../files/a.apk" gives "/a.apk", which is then resolved
						// against saveDir.
						fn = url.substring(url.lastIndexOf("/"));
					}
					file = new File(task.getSaveDir(), fn);
					// An existing file with the same byte count as the response is returned as is
					// without rewriting; any other length overwrites it through FileHelper.save.
					if (!file.exists() || (file.length() != responseBody.length)) {
						file = FileHelper.save(responseBody, task.getSaveDir(), fn);
					} 
				} 
				return file;
			}
		});
		task.setResultProcess(resultProcess);
		return task;
	}
	
	
	
	/**
	 * 拼接URL字符串,组装参数，如：<br/>
	 * [url = 基础地址/iframework/command/ ，<br/>
	 * jsonParams = {<br/>
	 * "key1":"value1",<br/>
	 * "key2":"value2"<br/>
	 * "key3":"value3"
	 * }<br/>
	 * ]<br/>
	 * 拼成:基础地址/iframework/command/key1/value1/key2/value2/key3/value3
	 * 
	 * @param url
	 *            基础url（结尾带/）
	 * @param jsonParams
	 *            模块名+参数组合，key为模块名，value为参数。如：｛"module":"cmd"｝
	 */
	private static String joinUrl(String url, String jsonParams){
		StringBuilder result = new StringBuilder();
		if (url.endsWith("/")) {
			result.append(url.substring(0, url.lastIndexOf("/")));
		} else {
			result.append(url);
		}
		
		JSONObject paramObject = null;
		// Invalid JSON is only logged; paramObject stays null and the bare URL is returned.
		if (Helper.isNotEmpty(jsonParams)) {
			try {
				paramObject = new JSONObject(jsonParams);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i(TAG, "get请求：参数json字符串转成jsonObject失败！！") ;
			}
		}
		
		if (Helper.isNotNull(paramObject)) {
			String paramsKey;
			Iterator<String> jsonKeys = paramObject.keys();
			while (jsonKeys.hasNext()) {
				paramsKey = jsonKeys.next();
				// Only the value is passed through Uri.encode; the key is appended raw. Nested
				// objects or arrays are sent as their JSON text, in the order keys() yields them.
				result.append("/" + paramsKey + "/" + Uri.encode(String.valueOf(paramObject.opt(paramsKey))));
			}
		}
		
		return result.toString();
	}
	
	/**
	 * Json类型请求参数组装
	 * @param jsonParams
	 */
	private static RequestParams getRequestParams(String jsonParams){
		// Returns null for null or empty input, but an empty RequestParams for text that is not
		// valid JSON. Callers must handle both cases.
		RequestParams params = null;
		if((jsonParams!=null)&&(!"".equals(jsonParams))){
			JSONObject json;
			try {
				json = new JSONObject(jsonParams);
			} catch (JSONException e) {
				Log.e(TAG, "'jsonParams' is NOT a json string");
				json = new JSONObject();
			}
			
			params = new RequestParams();
			String paramsKey;
			Iterator<String> jsonKeys = json.keys();
			while(jsonKeys.hasNext()){
				paramsKey = jsonKeys.next();
				params.put(paramsKey, String.valueOf(json.opt(paramsKey)));
			}
		}
		
		return params;
	}
	
	/**
	 * post接口请求参数组装
	 * @param url
	 * @param jsonParams
	 * @param encodeKey 参数json加密KEY
	 */
	private static RequestParams getPostRequestParams(String url, String jsonParams, String encodeKey){
		String paramContent = null;
		// A URL containing "flag=1" sends the JSON in plain text. Otherwise it is DES-encrypted
		// and Base64-encoded with the key. decodeResponse checks the same marker, so both
		// directions stay in step.
		if (url.contains("flag=1")) {
			paramContent = jsonParams;
		} else {
			paramContent = DES.encodeWithBase64(jsonParams, encodeKey);
		}
		RequestParams params =  new RequestParams();
		// If the content is empty, no "string" field is added and an empty form is posted.
		if(Helper.isNotEmpty(paramContent)){
			params.put("string", paramContent);
		}
		return params;
	}
	
	
	/**
	 * 上传文件时 ,文件参数组装
	 * 
	 * @param task
	 *            请求对象（含参数json字符串、文件key和文件）
	 * @return 组装好的参数。文件参数错误或文件不存在时，通知回调失败，并返回已组装的参数
	 */
	private static RequestParams getUploadRequestParams(RequestTask task) {
		String jsonParams = task.getJsonParams();
		String[] fileKeys = task.getFileKeys();
		File[] files = task.getFiles();
		
		// The plain JSON fields go in first; file parts are added to the same params object below.
		RequestParams params = getRequestParams(jsonParams);
		//文件参数判断
		if (Helper.isNull(fileKeys) || Helper.isNull(files) || (fileKeys.length != files.length)) {
			// Reached when either array is null or their lengths differ, for example 2 keys for 3
			// files. The failure goes to the main thread callback, yet the JSON-only params are
			// still returned.
			Log.i(TAG, "上传文件参数出错！");
			if (Helper.isNotNull(task.resultProcess))task.callFailOnMain(R.string.errormsg_requesterror);
			return params;
		}
		
		// getRequestParams gives null when jsonParams is empty, so a fresh form is needed to hold
		// the files.
		if (Helper.isNull(params)) {
			params = new RequestParams();
		}
		String fileKey;
		File pic;
		try {
			// Keys and files are paired by index. put throws FileNotFoundException for a missing
			// file, which stops the loop: files before it stay in params and later ones are
			// skipped.
			for (int i=0; i<fileKeys.length; i++) {
				fileKey = fileKeys[i];
				pic = files[i];
				Log.i(TAG, "fileKey: " + fileKey + "  file: " + pic.getAbsolutePath());
				params.put(fileKey, pic);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.i(TAG, "上传文件出错，文件不存在！");
			if (Helper.isNotNull(task.resultProcess))task.callFailOnMain(R.string.errormsg_uploaderror_notfile);
		}
		
		return params;
	}
	
	
	/************************************
	 * 生成  fileKey key1,key2,key3.... 
	 * @param mainKey
	 * @param num
	 */
	private static String[] genFileKeys(String mainKey, int num){
		// A single file keeps mainKey unchanged, while two or more get 1-based suffixes. An empty
		// key or a count of zero returns null, which the upload pairing check then rejects.
		String[] fileKeys = null;
		if (Helper.isNotEmpty(mainKey) && (num>0)) {
			fileKeys = new String[num];
			if (num == 1) {
				fileKeys[0] = mainKey;
			} else {
				for (int i=0; i<num; i++) {
					fileKeys[i] = mainKey.concat(String.valueOf(i+1));
				}
			}
		}
		return fileKeys;
	}
	
	
	/*************************************
	 * 将数组 String[] 转成 File[]
	 * @param filePaths
	 */
	private static File[] getUploadFileArray(String[] filePaths){
		// Returns null for a null or empty array; each path becomes a File without any existence
		// check.
		File[] files = null;
		if (Helper.isNotNull(filePaths) && filePaths.length > 0) {
			files = new File[filePaths.length];
			for (int i=0; i<filePaths.length; i++) {
				files[i] = new File(filePaths[i]);
			}
		}
		return files;
	}
	

	/**
	 * 解码接口返回结果
	 * 
	 * @param responseBody
	 * @param url
	 * @param isNeedDecode
	 * @param decodeKey
	 */
	private static String decodeResponse(byte[] responseBody, String url, boolean isNeedDecode, String decodeKey) {
		
		// An empty string, not null, is returned for a null or empty body and when decryption
		// yields nothing.
		String content = "";
		if (Helper.isNotNull(responseBody) && responseBody.length >0 ) {
			// The body is decrypted only when decryption was requested and the URL lacks "flag=1";
			// in every other case the raw bytes are returned as text.
			if (isNeedDecode && !url.contains("flag=1")) {
				String decodeResult = DES.decodeWithBase64(responseBody, decodeKey);
				if (Helper.isNotEmpty(decodeResult)) {
					// Every NUL character is removed from the decrypted text before it reaches the
					// result callback.
					content = decodeResult.replace ("\0", "");
				}
			} else {
				// Bytes are decoded with the platform default charset, which is UTF-8 on Android.
				content = new String(responseBody);
			}
		}
		
		return content;
	}

}
