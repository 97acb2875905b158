/*
 * Sets up process-wide services when the application starts. It builds default display options and
 * a configuration for the Universal Image Loader singleton, initializes the loader with them, and
 * then asks AlarmScheduler to schedule a daily alarm. Because this runs in Application.onCreate,
 * the loader is configured before any activity is created.
 */
package com.km.waterfallframes;

import androidx.multidex.MultiDexApplication;

import app.image.AlarmScheduler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ApplicationController extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");
        // These are the defaults for every display request that passes no options of its own: a
        // placeholder while loading, caching in memory and on disk, and scaling to the exact
        // target size.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnLoading(R.drawable.dexati_default_loader);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        DisplayImageOptions options = optionsBuilder.build();

        ImageLoader imageCache = ImageLoader.getInstance();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        builder.threadPoolSize(5);
        builder.threadPriority(4);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.memoryCache(new WeakMemoryCache());
        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes.
        builder.memoryCache(new LruMemoryCache(10 * 1024 * 1024));
        // Disk cache files are named by the MD5 hash of the image URI, so any URI maps to a
        // fixed-length file name.
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.defaultDisplayImageOptions(options);

        ImageLoaderConfiguration configuration = builder.build();
        imageCache.init(configuration);

        AlarmScheduler.scheduleDailyAlarm(getApplicationContext());

    }
}
