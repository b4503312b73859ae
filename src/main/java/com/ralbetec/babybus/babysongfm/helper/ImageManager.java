/*
 * Loads bitmaps by URL through a disk cache in which each image is stored under the MD5 hash of
 * its URL. getLocalBitmap only reads that cache. getNetBitmap either serves a cached file at once
 * or starts a background download, then hands the decoded bitmap to one ResultHandler. A single
 * shared instance holds the current handler and download task, so each getNetBitmap call cancels
 * the previous download and replaces the handler.
 */
package com.ralbetec.babybus.babysongfm.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.veldalin.android.fw.code.MD5;
import com.veldalin.android.fw.helper.FileHelper;
import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.LogHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageManager {
    private static final String TAG = ImageManager.class.getSimpleName();
    /**
     * Cache directory. The constructor creates it if it is missing, and cache paths are this
     * directory plus the hashed URL.
     */
    private static final String PATH_IMAGE = FileHelper.getBaseCachePath() + "imgFiles";
    private String currentUrl = "";
    private ResultHandler resultHandler;
    DownloadWorkerTask downloadWorkerTask;
    private static ImageManager _instance = null;

    private ImageManager() {
        File cacheDir = new File(PATH_IMAGE);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ImageManager getInstance() {
        if (_instance == null) {
            _instance = new ImageManager();
        }
        return _instance;
    }

    /**
     * Returns null for an empty URL or an image that is not cached. Otherwise it decodes the file
     * on the calling thread, and decodeFile yields null for an undecodable file.
     */
    public Bitmap getLocalBitmap(String url) {
        String key = MD5.md5(url);
        String localPath = PATH_IMAGE + File.separator + key;
        if (Helper.isNotEmpty(url)) {
            File file = new File(localPath);
            if (file.exists()) {
                return BitmapFactory.decodeFile(localPath);
            }
        }
        return null;
    }

    public void getNetBitmap(String url, ResultHandler resultHandler) {
        LogHelper.i(TAG, "getNetBitmap.." + url);
        // Runs first so that a download still going for an earlier URL is cancelled and its
        // handler dropped.
        reset();
        currentUrl = url;
        this.resultHandler = resultHandler;
        String key = MD5.md5(url);
        String localPath = PATH_IMAGE + File.separator + key;
        // For an empty URL the handler stays set but is never called.
        if (Helper.isNotEmpty(currentUrl)) {
            File file = new File(localPath);
            if (!file.exists()) {
                downloadWorkerTask = new DownloadWorkerTask(url, localPath);
                downloadWorkerTask.execute();
            } else {
                // On a cache hit the file is decoded on the calling thread and the handler is
                // called before this method returns.
                if (Helper.isNotNull(resultHandler)) {
                    Bitmap bit = BitmapFactory.decodeFile(localPath);
                    resultHandler.onComplete(bit);
                }
            }
        }
    }

    private void reset() {
        if (downloadWorkerTask != null && !downloadWorkerTask.isCancelled()) {
            // cancel(true) may interrupt the download thread, and a cancelled AsyncTask runs
            // onCancelled instead of onPostExecute.
            downloadWorkerTask.cancel(true);
            downloadWorkerTask = null;
        }
        currentUrl = "";
        resultHandler = null;
    }

    /**
     * Downloads one URL into the cache file at localPath. The values for both come from the
     * constructor, not from execute().
     */
    class DownloadWorkerTask extends AsyncTask<String, Void, FileInputStream> {
        private String url;
        private String localPath;

        public DownloadWorkerTask(String url, String localPath) {
            this.url = url;
            this.localPath = localPath;
        }

        @Override
        protected FileInputStream doInBackground(String... params) {
            LogHelper.i(TAG, "下载..");
            // onPostExecute learns the outcome only by decoding the cache file, not from this
            // call's return value.
            downloadUrlToStream(url);
            return null;
        }

        @Override
        protected void onPostExecute(FileInputStream result) {
            super.onPostExecute(result);
            LogHelper.i(TAG, "下载完成..");
            // An older task is cancelled by reset(), so only the latest getNetBitmap call's
            // handler gets a bitmap. decodeFile yields null if the file is missing or
            // cannot be decoded, for example after a failed download.
            if (Helper.isNotNull(resultHandler)) {
                Bitmap bit = BitmapFactory.decodeFile(localPath);
                resultHandler.onComplete(bit);
            }
        }

        /**
         * Returns true only when the whole stream was copied. The copy goes to a file of its own
         * and takes the cache name only when complete. An IOException is logged, the partial
         * file deleted and false returned.
         */
        private boolean downloadUrlToStream(String urlString) {
            HttpURLConnection urlConnection = null;
            BufferedOutputStream out = null;
            BufferedInputStream in = null;
            File part = null;

            try {
                final URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
                // Writing into the same directory means a cache lookup during or after an
                // interrupted download never finds a partial image under the cache name.
                part = File.createTempFile("img", null, new File(PATH_IMAGE));
                out = new BufferedOutputStream(new FileOutputStream(part), 8 * 1024);
                int b;
                // Copies one byte per call; the 8 KB buffers on both streams spare the socket and
                // the disk a call for every byte.
                while ((b = in.read()) != -1) {
                    out.write(b);
                }
                // Closed before the rename so every buffered byte is written to the file first.
                out.close();
                return part.renameTo(new File(localPath));
            } catch (final IOException e) {
                e.printStackTrace();
                if (part != null) {
                    part.delete();
                }
            } finally {

                // This cleanup runs on both the success path and the failure path, including after
                // the return that follows a successful rename.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }


    /************************* 接口 *****************************/

    public interface ResultHandler {
        void onComplete(Bitmap bitmap);
    }
}
