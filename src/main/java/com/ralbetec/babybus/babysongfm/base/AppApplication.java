/*
 * Application that keeps a static reference to itself and configures the image loader once at
 * startup. It also lazily creates a shared recording sampler, and on terminate it releases that
 * sampler and stops the music service. getInstance and getAppInstance return null until onCreate
 * has run init.
 */
package com.ralbetec.babybus.babysongfm.base;

import com.veldalin.android.fw.base.BaseApplication;
import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.LogHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.ralbetec.babybus.babysongfm.service.MusicService;
import com.ralbetec.babybus.babysongfm.voicerecord.view.RecordingSampler;

public class AppApplication extends BaseApplication {

    /**
     * Set in init; null before onCreate.
     */
    private static AppApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Turns framework logging on for the app; Main.onCreate later sets it back to false.
        LogHelper.isDebug = true;
        init();
    }

    public static BaseApplication getInstance() {
        return getAppInstance();
    }

    public static AppApplication getAppInstance() {
        return sInstance;
    }

    private void init() {
        sInstance = this;
        // Thread priority is NORM_PRIORITY - 2 = 5 - 2 = 3, so image loading yields to the UI
        // thread. The disc cache is 8 * 1024 * 1024 = 8,388,608 bytes. LIFO loads the most
        // recently requested images first.
        final ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new WeakMemoryCache())
                .discCacheSize(8 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO);

        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        // Added before build, so any display call without its own options caches in memory and on
        // disc.
        configBuilder.defaultDisplayImageOptions(displayImageOptions);
        imageLoader.init(configBuilder.build());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Released only if getRecordingSampler ever created it.
        if (Helper.isNotNull(mRecordingSampler)) {
            mRecordingSampler.release();
        }
        MusicService.stop(this);
    }

    /**
     * Static and created on first use, so all callers share one sampler.
     */
    private static RecordingSampler mRecordingSampler;

    public RecordingSampler getRecordingSampler() {
        // The first call creates the sampler with a sampling interval of 200; later calls return
        // that same instance.
        if (Helper.isNull(mRecordingSampler)) {
            mRecordingSampler = new RecordingSampler();
            mRecordingSampler.setSamplingInterval(200);
        }
        return mRecordingSampler;
    }
}
