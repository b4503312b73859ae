package com.veldalin.android.fw.helper;

import android.widget.ImageView;

import com.veldalin.android.fw.base.BaseApplication;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

/**
 * Picasso 帮助类
 */
public class PicassoHelper {

    /** The memory cache that the shared Picasso instance is built with, so picassoCache can clear it. */
    private static final LruCache lruCache = new LruCache(BaseApplication.getInstance());

    static {
        Picasso.setSingletonInstance(new Picasso.Builder(BaseApplication.getInstance()).memoryCache(lruCache).build());
    }

    /***********************
     * 下载 显示 网络图片
     *
     * @param v
     * @param url
     * @param defaultInterRes
     * @param errorInterRes
     ***********************/
    public static void picassoCompleteInterPic(ImageView v, String url, int defaultInterRes, int errorInterRes) {
        // Shows the placeholder while loading and the error resource if the load fails. The shared
        // Picasso instance is taken from the application context, so no activity is held.
        Picasso.with(BaseApplication.getInstance())
                .load(url)
                .placeholder(defaultInterRes)
                .error(errorInterRes)
                .into(v);
    }

    /***********************
     * 下载 显示 网络图片，按指定尺寸裁剪
     *
     * @param v
     * @param url
     * @param resizeWidth
     * @param resizeHeight
     * @param defaultInterRes
     * @param errorInterRes
     ***********************/
    public static void picassoInterPic(ImageView v, String url, int resizeWidth, int resizeHeight, int defaultInterRes, int errorInterRes) {
        // Picasso rejects centerCrop without resize. The image is scaled to fill the target size,
        // then the overflow is cut off. For example, a 400x200 image resized to 100x100 becomes
        // 200x100, and 50 px is trimmed from each side.
        Picasso.with(BaseApplication.getInstance())
                .load(url)
                .placeholder(defaultInterRes)
                .error(errorInterRes)
                .resize(resizeWidth, resizeHeight)
                .centerCrop()
                .into(v);
    }

    /**********************************
     * 获取 显示 SD卡图片
     *
     * @param v
     * @param imgPath
     * @param defaultInterRes
     * @param errorInterRes
     **********************************/
    public static void picassoCompleteLocalPic(ImageView v, String imgPath, int defaultInterRes, int errorInterRes) {
        // A null imgPath throws NullPointerException in the File constructor, before Picasso is
        // reached.
        Picasso.with(BaseApplication.getInstance())
                .load(new File(imgPath))
                .placeholder(defaultInterRes)
                .error(errorInterRes)
                .into(v);
    }

    /**********************************
     * 获取 显示 SD卡图片，并应用变换
     *
     * @param v
     * @param transformation
     * @param imgPath
     * @param defaultInterRes
     * @param errorInterRes
     **********************************/
    public static void picassoCompleteLocalPic(ImageView v, Transformation transformation, String imgPath, int defaultInterRes, int errorInterRes) {
        // The transformation runs on the decoded image only, never on the placeholder or error
        // image. Its key() is part of Picasso's cache key, so different transformations should
        // return different keys.
        Picasso.with(BaseApplication.getInstance())
                .load(new File(imgPath))
                .transform(transformation)
                .placeholder(defaultInterRes)
                .error(errorInterRes)
                .into(v);
    }

    /**********************************
     * 获取 显示 SD卡图片，按指定尺寸裁剪
     *
     * @param v
     * @param imgPath
     * @param resizeWidth
     * @param resizeHeight
     * @param defaultInterRes
     * @param errorInterRes
     **********************************/
    public static void picassoLocalPic(ImageView v, String imgPath, int resizeWidth, int resizeHeight, int defaultInterRes, int errorInterRes) {
        Picasso.with(BaseApplication.getInstance())
                .load(new File(imgPath))
                .placeholder(defaultInterRes)
                .error(errorInterRes)
                .resize(resizeWidth, resizeHeight)
                .centerCrop()
                .into(v);
    }

    /***********************
     * 获取 显示 资源图片
     *
     * @param v
     * @param resourceId
     * @param defaultInterRes
     * @param errorInterRes
     ***********************/
    public static void picassoCompleteAssetsPic(ImageView v, int resourceId, int defaultInterRes, int errorInterRes) {
        // Picasso rejects a resourceId of zero with IllegalArgumentException.
        Picasso.with(BaseApplication.getInstance())
                .load(resourceId)
                .placeholder(defaultInterRes)
                .error(errorInterRes)
                .into(v);
    }

    /***********************
     * 获取 显示 资源图片，按指定尺寸裁剪
     *
     * @param v
     * @param resourceId
     * @param resizeWidth
     * @param resizeHeight
     * @param defaultInterRes
     * @param errorInterRes
     ***********************/
    public static void picassoAssetsPic(ImageView v, int resourceId, int resizeWidth, int resizeHeight,
                                        int defaultInterRes, int errorInterRes) {
        // Picasso rejects a resize where both width and height are zero.
        Picasso.with(BaseApplication.getInstance())
                .load(resourceId)
                .placeholder(defaultInterRes)
                .error(errorInterRes)
                .resize(resizeWidth, resizeHeight)
                .centerCrop()
                .into(v);
    }

    /***********************
     * 下载 显示 网络图片
     *
     * @param v
     * @param url
     ***********************/
    public static void picassoCompleteInterPic(ImageView v, String url) {
        // With no placeholder or error resource, a failed load shows no fallback image.
        Picasso.with(BaseApplication.getInstance())
                .load(url)
                .into(v);
    }

    /***********************
     * 下载 显示 网络图片，按指定尺寸裁剪
     *
     * @param v
     * @param url
     * @param resizeWidth
     * @param resizeHeight
     ***********************/
    public static void picassoInterPic(ImageView v, String url, int resizeWidth, int resizeHeight) {
        Picasso.with(BaseApplication.getInstance())
                .load(url)
                .resize(resizeWidth, resizeHeight)
                .centerCrop()
                .into(v);
    }

    /**********************************
     * 获取 显示 SD卡图片
     *
     * @param v
     * @param imgPath
     **********************************/
    public static void picassoCompleteLocalPic(ImageView v, String imgPath) {
        Picasso.with(BaseApplication.getInstance())
                .load(new File(imgPath))
                .into(v);
    }

    /**********************************
     * 获取 显示 SD卡图片，按指定尺寸裁剪
     *
     * @param v
     * @param imgPath
     * @param resizeWidth
     * @param resizeHeight
     **********************************/
    public static void picassoLocalPic(ImageView v, String imgPath, int resizeWidth, int resizeHeight) {
        Picasso.with(BaseApplication.getInstance())
                .load(new File(imgPath))
                .resize(resizeWidth, resizeHeight)
                .centerCrop()
                .into(v);
    }

    /***********************
     * 获取 显示 资源图片
     *
     * @param v
     * @param resourceId
     ***********************/
    public static void picassoCompleteAssetsPic(ImageView v, int resourceId) {
        Picasso.with(BaseApplication.getInstance())
                .load(resourceId)
                .into(v);
    }

    /***********************
     * 获取 显示 资源图片，按指定尺寸裁剪
     *
     * @param v
     * @param resourceId
     * @param resizeWidth
     * @param resizeHeight
     ***********************/
    public static void picassoAssetsPic(ImageView v, int resourceId, int resizeWidth, int resizeHeight) {
        Picasso.with(BaseApplication.getInstance())
                .load(resourceId)
                .resize(resizeWidth, resizeHeight)
                .centerCrop()
                .into(v);
    }

    public static void picassoCache() {
        lruCache.clear();
    }

}
