/*
 * Working replacement of xUtils 2 (com.lidroid.xutils), which no package registry serves: loads an image
 * address into an ImageView on a worker thread, with the configured loading and failed images, a
 * memory cache and a disk cache under the folder it is given.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the image at an address in an ImageView through memory and disk caches and decodes it at
 * full size, unlike xUtils, which scales it down to the view or screen.
 */
public class BitmapUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * Holds at most 32 bitmaps of any size, unlike xUtils, whose memory cache is bounded by bytes.
     */
    private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(32);

    private final String diskCachePath;
    private boolean memoryCacheEnabled = true;
    private boolean diskCacheEnabled = true;
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    private int loadingImage = 0;
    private int loadFailedImage = 0;

    public BitmapUtils(Context context, String diskCachePath) {
        this.diskCachePath = diskCachePath;
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    public void display(final ImageView container, final String uri) {
        // The tag names the latest address, so a slower earlier load cannot overwrite this one.
        container.setTag(uri);
        Bitmap cached = memoryCacheEnabled && uri != null ? MEMORY_CACHE.get(uri) : null;
        if (cached != null) {
            container.setImageBitmap(cached);
            return;
        }
        if (loadingImage != 0) {
            container.setImageResource(loadingImage);
        }
        final int failedImage = loadFailedImage;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri != container.getTag()) {
                            return;
                        }
                        if (bitmap != null) {
                            container.setImageBitmap(bitmap);
                        } else if (failedImage != 0) {
                            container.setImageResource(failedImage);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String uri) {
        if (uri == null || uri.length() == 0) {
            return null;
        }
        try {
            File file = new File(diskCachePath, md5(uri));
            byte[] data;
            if (diskCacheEnabled && file.exists()) {
                data = java.nio.file.Files.readAllBytes(file.toPath());
            } else {
                // Every address goes through URL, so a local path gets the failed image, unlike
                // xUtils, which reads paths starting with a slash or assets/ from files or assets.
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (conn.getResponseCode() != 200) {
                    return null;
                }
                data = conn.getInputStream().readAllBytes();
                if (diskCacheEnabled) {
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = bitmapConfig;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap != null && memoryCacheEnabled) {
                MEMORY_CACHE.put(uri, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String md5(String str) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
