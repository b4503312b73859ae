/*
 * Builds cache and music folder paths in the application's private storage, and writes or deletes
 * single files. Every method except deleteFile needs BaseApplication to be created first.
 */
package com.veldalin.android.fw.helper;

import com.veldalin.android.fw.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件帮助类
 */
public class FileHelper {

    /** 应用缓存目录，以分隔符结尾 */
    public static String getBaseCachePath() {
        return BaseApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator;
    }

    /** 下载歌曲目录，不以分隔符结尾，不存在时创建 */
    public static String getBaseMusicPath() {
        File dir = new File(BaseApplication.getInstance().getFilesDir(), "music");
        // The result is ignored because mkdirs returns false when the folder already exists, which
        // is the usual case.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** 保存数据到文件，失败返回null */
    public static File save(byte[] data, String dir, String fileName) {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, fileName);
        FileOutputStream out = null;
        try {
            // If the folder could not be made, opening fails here with an IOException and save
            // returns null. An existing file with the same name is overwritten.
            out = new FileOutputStream(file);
            out.write(data);
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** 删除文件 */
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
