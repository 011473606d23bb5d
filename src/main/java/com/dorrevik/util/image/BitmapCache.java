/*
 * Caches bitmaps keyed by URL in a caller-supplied map of soft references, optionally mirrored to
 * PNG files in a cache directory, each named by the URL's MD5 hex digest. downloadBitmap fetches
 * and decodes an image and fills both tiers, while getBitmap reads memory first and falls back to
 * the disk file, refilling memory on a hit. The disk tier stays off until enableDisk is called.
 * setCacheDir must be called before any disk path is built, since every path is cacheDir + "/" +
 * digest.
 */
package com.dorrevik.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * 此类是图片缓存类，维护一个内存缓存，并且实现下载图片功能。
 */
public final class BitmapCache {
    private String cacheDir;
    private boolean diskEnabled = false;

    /**
     * The caller's map is assigned directly rather than copied, so entries are shared with whoever
     * passed it; getBitmap locks on it while reading.
     */
    private Map<String, SoftReference<Bitmap>> memory;

    public BitmapCache(Map<String, SoftReference<Bitmap>> cacheMap) {
        memory = cacheMap;
    }

    public final void enableDisk() {
        diskEnabled = true;
    }

    public final void setCacheDir(String path) {
        cacheDir = path;
    }

    /**
     * 下载网络图片到缓存
     */
    public final Bitmap downloadBitmap(String urlString, boolean cache) {
        Bitmap bmp = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            InputStream inputStream = conn.getInputStream();
            bmp = BitmapFactory.decodeStream(inputStream);
            // The memory entry is stored even when decoding returned null; getBitmap treats an
            // empty reference as a miss and goes on to the disk.
            if (cache) {
                memory.put(urlString, new SoftReference<Bitmap>(bmp));
                if (diskEnabled && bmp != null) {
                    String fileName = md5Hex(urlString);
                    String path = cacheDir + "/" + fileName;
                    FileOutputStream out = new FileOutputStream(path);
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                }
            }
            inputStream.close();
            conn.disconnect();
            return bmp;
        } catch (IOException e) {
        }
        // An IOException anywhere is swallowed. The result is null if the exception came before
        // decoding, or the decoded bitmap if it came while writing the disk file.
        return bmp;
    }

    /**
     * 获取图片
     * 
     * @param url 图片url
     * @return 获取的图片
     */
    public final Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        // A soft reference cleared by the collector, or a recycled bitmap, falls through to the
        // disk lookup rather than being returned.
        if (memory.containsKey(url)) {
            synchronized (memory) {
                SoftReference<Bitmap> softReference = memory.get(url);
                if (softReference != null) {
                    bitmap = softReference.get();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        return bitmap;
                    }
                }
            }
        }

        if (diskEnabled) {
            bitmap = loadFromDisk(url);
            if (bitmap != null) {
                // A disk hit is put back into memory, so the next call for this URL skips the file
                // read.
                memory.put(url, new SoftReference<Bitmap>(bitmap));
            }
        }

        return bitmap;
    }

    /**
     * Reads the file whether or not enableDisk was called. Returns null when the digest cannot be
     * computed, the file is absent or BitmapFactory cannot decode it.
     */
    public final Bitmap loadFromDisk(String url) {
        Bitmap bmp = null;
        String fileName = md5Hex(url);
        if (fileName != null) {
            String path = cacheDir + "/" + fileName;
            File file = null;
            try {
                file = new File(path);
                if (!file.exists()) {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
            FileInputStream in = null;
            try {
                in = new FileInputStream(path);
                bmp = BitmapFactory.decodeStream(in);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bmp;
    }

    public final Drawable getDrawable(String url) {
        Drawable res = null;
        String fileName = md5Hex(url);
        if (fileName != null) {
            String path = cacheDir + "/" + fileName;
            File file = null;
            try {
                file = new File(path);
                if (!file.exists()) {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
            res = Drawable.createFromPath(path);
        }
        return res;
    }

    /**
     * Returns the path the file would have, whether or not it exists yet.
     */
    public final String getCachePath(String url) {
        String fileName = md5Hex(url);
        if (fileName == null) {
            return null;
        } else {
            return cacheDir + "/" + fileName;
        }
    }

    private static String md5Hex(String s) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(s.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            Log.i("dorrevik", "NoSuchAlgorithmException caught!");
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        byte[] byteArray = md5.digest();
        StringBuilder md5StrBuff = new StringBuilder();

        // Each byte is masked to 0-255 and written as two lowercase hex digits, with a leading
        // zero for values under 16 (10 becomes "0a"), so the 16-byte digest always gives 32
        // characters.
        for (int i = 0; i < byteArray.length; i++) {
            int t = byteArray[i] & 0xff;
            if (Integer.toHexString(t).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(t));
            } else {
                md5StrBuff.append(Integer.toHexString(t));
            }
        }
        return md5StrBuff.toString();
    }
}
