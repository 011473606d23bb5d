/*
 * Loads bitmaps for listeners through a shared three-thread pool, backed by one static BitmapCache
 * whose memory tier is the static memoryCache map. loadImage answers at once from cache, joins a
 * download already in flight for the same URL, or starts one. A finished bitmap is posted to the
 * main thread, where the in-flight entry is removed and every waiting listener is called. The
 * caches and in-flight table are static and shared by all instances, while each instance keeps its
 * own main-thread handler. A separate Volley ImageLoader serves NetworkImageView widgets with its
 * own small cache.
 */
package com.dorrevik.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载类。
 * 此类采用线程池的方式，在新线程中加载图片，加载完成后回调Handler，然后回调加载请求提供的监听接口。
 */
public final class ImageLoader {
    /** 默认采用3条线程来加载图片 */
    private static ExecutorService executor = null;

    /** 图片加载完成的回调接口 */
    public interface OnBitmapLoadedListener {
        void onBitmapLoaded(Bitmap bmp);
    }

    public interface OnAllLoadedListener {
        void onAllLoaded();
    }

    /** 通知Handler类 */
    private Handler handler;

    /** 存放正在下载的集合，及等该下载完成的回调 */
    private static HashMap<String, List<OnBitmapLoadedListener>> loadingUrls = new HashMap<String, List<OnBitmapLoadedListener>>();

    /** 存放已加载的集合 */
    private static Map<String, SoftReference<Bitmap>> memoryCache = new HashMap<String, SoftReference<Bitmap>>();

    private static BitmapCache diskCache = new BitmapCache(memoryCache);

    /**
     * Each construction enables the disk tier and points the shared cache at this context's cache
     * directory, so the last instance built decides where files go.
     */
    public ImageLoader(Context ctx) {
        handler = new Handler(ctx.getMainLooper());
        ensureExecutor();
        enableDiskCache();
        String cacheDir = ctx.getCacheDir().getAbsolutePath();
        setCacheDir(cacheDir);
    }

    private static void enableDiskCache() {
        diskCache.enableDisk();
    }

    private static void setCacheDir(String cacheDir) {
        diskCache.setCacheDir(cacheDir);
    }

    @SuppressWarnings("unused")
    private static BitmapCache getDiskCache() {
        return diskCache;
    }

    private static void ensureExecutor() {
        // A pool that was shut down is replaced, so later submissions are not rejected by a dead
        // executor.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newFixedThreadPool(3);
        }
    }

    /**
     * 加载图片：加载到缓存，然后回调。
     * 
     * @param url 图片url地址
     * @param listener 图片加载完成的回调
     */
    public final void loadImage(String url, OnBitmapLoadedListener listener) {
        loadImage(url, true, listener);
    }

    public final void loadImage(final String url, final boolean cache, final OnBitmapLoadedListener listener) {
        // 判断是否正在下载：正在下载时，等下载完成后一并回调
        if (loadingUrls.containsKey(url)) {
            Log.i("AsyncImageLoader", "###该图片正在下载，不能重复下载！");
            // The listener is queued and called when the running download finishes; a null
            // listener is queued too and skipped at that point.
            loadingUrls.get(url).add(listener);
        } else {
            // 如果缓存存在，就直接回调
            Bitmap bmp = diskCache.getBitmap(url);
            if (bmp != null) {
                // A cache hit calls the listener immediately on the caller's thread, not through
                // the handler.
                if (listener != null) {
                    // 回调
                    listener.onBitmapLoaded(bmp);
                }
            } else {
                // 把该路径放入正在下载的集合
                loadingUrls.put(url, new ArrayList<OnBitmapLoadedListener>());
                // 下载并加载到缓存
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bmp = diskCache.downloadBitmap(url, cache);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The entry is removed on the main thread, so a later call for
                                // this URL goes to the cache instead of waiting. A failed download
                                // passes null to every listener.
                                List<OnBitmapLoadedListener> waiting = loadingUrls.remove(url);
                                if (listener != null) {
                                    listener.onBitmapLoaded(bmp);
                                }
                                for (OnBitmapLoadedListener w : waiting) {
                                    if (w != null) {
                                        w.onBitmapLoaded(bmp);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Loads the URLs one after another, not in parallel, always with caching on; an empty list
     * calls onAllLoaded at once.
     */
    public final void loadImages(List<String> urls, final OnAllLoadedListener listener) {
        if (urls.size() == 0) {
            listener.onAllLoaded();
        } else {
            loadImagesFrom(0, urls, true, listener);
        }
    }

    private void loadImagesFrom(final int from, final List<String> urls, final boolean cache, final OnAllLoadedListener listener) {
        loadImage(urls.get(from), cache, new OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(Bitmap bmp) {
                // 缓存的图片与其他加载共用，不能回收
                if (bmp != null && !cache) {
                    bmp.recycle();
                }
                // With urls [a, b], the callback for a (from 0) loads b. The callback for b (from
                // 1) gets idx 2, equal to the size, and calls onAllLoaded.
                int idx = from + 1;
                if (idx < urls.size()) {
                    loadImagesFrom(idx, urls, cache, listener);
                } else {
                    listener.onAllLoaded();
                }
            }
        });
    }

    /**
     * 获取已经缓存到本地的图片。
     */
    public static Drawable getDrawable(String url) {
        // Both static readers look only at the disk file, never at the memory map, and return null
        // for a null URL.
        return url != null ? diskCache.getDrawable(url) : null;
    }

    public static Bitmap getBitmap(String url) {
        return url != null ? diskCache.loadFromDisk(url) : null;
    }

    /**
     * 加载图片：加载到缓存，无回调。
     * 
     * @param url 图片url地址
     */
    @SuppressWarnings("unused")
    private void loadImageDefault(String url) {
        loadImage(url, true, null);
    }

    /**
     * 获取已经缓存好的图片的本地存放路径
     * 
     * @param url 图片url地址
     */
    public static String getCachePath(String url) {
        return diskCache.getCachePath(url);
    }

    private static com.android.volley.toolbox.ImageLoader viewLoader;

    /**
     * 加载网络图片到控件：加载前及失败时显示默认图片。
     */
    public static void loadImage(Context ctx, NetworkImageView view, String url, int defaultResId, boolean flag) {
        if (viewLoader == null) {
            // LruCache's default size counts entries, so this holds up to 32 bitmaps under the
            // keys Volley supplies.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);
            // Built once for the process on the application context, so the queue is tied to the
            // application rather than the caller's context.
            viewLoader = new com.android.volley.toolbox.ImageLoader(Volley.newRequestQueue(ctx.getApplicationContext()),
                    new com.android.volley.toolbox.ImageLoader.ImageCache() {
                        @Override
                        public Bitmap getBitmap(String key) {
                            return cache.get(key);
                        }

                        @Override
                        public void putBitmap(String key, Bitmap bitmap) {
                            cache.put(key, bitmap);
                        }
                    });
        }
        // The same resource stands in while loading and after a failure.
        view.setDefaultImageResId(defaultResId);
        view.setErrorImageResId(defaultResId);
        view.setImageUrl(url, viewLoader);
    }
}
