/*
 * Fetches icon images for a batch of URLs on a background thread, keeping each one as a file in
 * the app cache and recording its path under the icon's name in CacheStore. downloadIcons drives
 * the flow: for each URL it tries the cached file, otherwise deletes the file last recorded for
 * that name, downloads into the cache file and decodes it, and as a last resort decodes the
 * network stream directly without caching. md5Key turns the URL into the file name, and
 * loadCachedDrawable decodes a file and deletes it when it is not a valid image. The singleton
 * holds the Context from the first getInstance call for the cache directory, resources and
 * CacheStore.
 */
package com.dalteren.yunbao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageDownloadManager {

    public static ImageDownloadManager instance;
    public Context context;

    /**
     * Keeps the Context from the first call only; later calls return the same instance and ignore
     * their argument.
     */
    public static ImageDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageDownloadManager();
            instance.context = context;
        }
        return instance;
    }

    /**
     * Makes sure the directory and the file exist, creating them if needed; mkdir creates only the
     * last directory level, so the parent of filePath must already exist. Failures are printed and
     * ignored, so the returned File may not exist on disk.
     */
    public final File ensureFile(String filePath, String fileFullPath) {
        File dir;
        File file = null;
        try {
            dir = new File(filePath);

            if (!dir.exists()) {
                dir.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            file = new File(fileFullPath);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Runs on its own thread. names and urls pair by index, so names needs at least urls.length
     * entries. The first icon that cannot be obtained ends the thread without calling
     * onDownloaded. A non-null callback must be a DrawableLoadCallback, or the cast for the log
     * tag throws.
     */
    public void downloadIcons(final String[] names, final String[] urls, final DownloadCallback callback) {

        new Thread() {
            @Override
            public void run() {
                super.run();

                // Filled in URL order; it reaches the callback only when every slot holds a
                // drawable.
                Drawable[] iconDrawable = new Drawable[urls.length];

                for (int i = 0; i < urls.length; i++) {
                    String key = names[i];
                    String url = urls[i];
                    // The file name is md5Key of the URL plus .png, so the same URL always maps to
                    // the same file whatever name it is paired with.
                    String cachDir = context.getCacheDir().getAbsolutePath() + "/yunbao_cache";
                    String fileFullPath = cachDir + "/" + md5Key(url) + ".png";

                    // On a successful decode this also records fileFullPath under key in
                    // CacheStore.
                    Drawable drawable = loadCachedDrawable(key, fileFullPath);
                    if (drawable == null) {
                        //缓存不存在
                        String lastCachePath = CacheStore.getString(context, key, "null");
                        // The string null is the default when no path was recorded for this name;
                        // otherwise the recorded file, which may belong to an older URL, is
                        // removed before the new download.
                        if (lastCachePath != null && !lastCachePath.equals("null")) {
                            //删除缓存文件
                            deleteFile(lastCachePath);
                        }

                        //缓存文件写入本地
                        BufferedOutputStream bufferOS = null;
                        BufferedInputStream bufferIs = null;
                        try {

                            //检查本地缓存文件是否存在当前目录，没有则新建缓存目录和文件
                            ensureFile(cachDir, fileFullPath);
                            // FileOutputStream does not create missing directories, which is why
                            // ensureFile runs first; opening it truncates any existing file.
                            FileOutputStream fileOS = new FileOutputStream(fileFullPath);
                            bufferOS = new BufferedOutputStream(fileOS);

                            // The cast fails for non-HTTP URLs; that exception, like any network
                            // error, lands in the catch below.
                            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                            conn.setDoInput(true);
                            conn.connect();
                            InputStream is = conn.getInputStream();
                            bufferIs = new BufferedInputStream(is);

                            byte[] buf = new byte[1024];
                            int len = 0;
                            while ((len = bufferIs.read(buf)) != -1) {
                                bufferOS.write(buf, 0, len);
                            }
                        } catch (Exception e) {
                            // The partial file is deleted below so a later run does not treat
                            // truncated bytes as a cached icon.
                            e.printStackTrace();
                            YunBaoLog.logWarn(true, "ImgDownloadManager", "donwloadDrawable failed : " + url);
                            //删除缓存文件
                            deleteFile(fileFullPath);
                        } finally {
                            // Closing the output stream flushes its buffer, so the file is
                            // complete only after this block, which is why it is decoded
                            // afterwards.
                            try {
                                if (bufferIs != null) {
                                    bufferIs.close();
                                }
                                if (bufferOS != null) {
                                    bufferOS.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        //从本地缓存文件读取
                        drawable = loadCachedDrawable(key, fileFullPath);
                    }


                    // Fallback when the cache file could not be written or decoded: the response
                    // is decoded straight into a drawable and nothing is cached.
                    if (drawable == null) {

                        //尝试直接从url获取图标
                        URL urlConn = null;
                        try {
                            urlConn = new URL(url);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        //获取网络drawable
                        try {
                            HttpURLConnection conn = (HttpURLConnection) urlConn.openConnection();
                            conn.setDoInput(true);
                            conn.connect();
                            InputStream is = conn.getInputStream();
                            // createFromStream returns null for data it cannot decode, which leads
                            // to the failure branch below.
                            drawable = Drawable.createFromStream(is, md5Key(url) + ".png");
                            is.close();
                        } catch (IOException | NullPointerException e) {
                            // A malformed url left urlConn null.
                            e.printStackTrace();
                            YunBaoLog.logWarn(true, "ImgDownloadManager", "getRemoteDrawable failed : " + url);
                        }
                    }

                    // A failed icon drops the whole batch. Earlier drawables are discarded and
                    // onDownloaded is never reached, so loading is cleared here for the next show.
                    if (drawable != null) {
                        iconDrawable[i] = drawable;
                    } else {
                        if (callback != null) {
                            PluginController controller = ((DrawableLoadCallback) callback).thread.controller;
                            YunBaoLog.logError(true, controller.logTag, "download plugin icon failed !");
                            controller.loading = false;
                        }
                        return;
                    }
                }

                // Runs on this worker thread, so any view work in the callback has to be posted to
                // the main thread.
                if (callback != null) {
                    callback.onDownloaded(iconDrawable);
                }
            }
        }.start();
    }

    /**
     * Returns the middle 16 of the 32 hex digits of the MD5 of the UTF-8 bytes, or null if the
     * digest cannot be computed.
     */
    public static String md5Key(String key) {
        byte[] cipher = null;
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            cipher = m.digest(key.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder builder = new StringBuilder(cipher.length * 2);
        for (byte b : cipher) {
            int i = b & 0xFF;
            // Pads single-digit bytes so each byte gives exactly two characters: 0x0A becomes 0a
            // and -1 becomes ff after masking, keeping the substring positions aligned.
            if (i < 0x10)
                builder.append("0");
            builder.append(Integer.toHexString(i));
        }
        String v = builder.toString();
        // Characters 8 to 23, that is digest bytes 4 to 11, give a 16-character name.
        return v.substring(8, 24);
    }

    /**
     * 根据filePath加载缓存文件，并将缓存文件path记录到CacheStore<br>
     * 此文件有错误自动删除
     *
     * @param sharePreKey 缓存key
     * @param filePath    缓存文件路径
     * @return 加载的drawable，文件不存在或加载失败时返回null
     */
    public final Drawable loadCachedDrawable(String sharePreKey, String filePath) {
        Drawable drawable = null;
        if (!new File(filePath).exists()) {
            return null;
        }

        // try-with-resources closes the stream before either catch runs, so the file can be
        // deleted there.
        try (FileInputStream in = new FileInputStream(filePath)) {
            Bitmap bt = BitmapFactory.decodeStream(in);
            // decodeStream returns null rather than throwing for data that is not an image;
            // turning that into an IOException sends it through the same delete-and-return-null
            // path.
            if (bt == null) {
                throw new IOException("not an image : " + filePath);
            }
            drawable = new BitmapDrawable(context.getResources(), bt);
        } catch (IOException e) {
            e.printStackTrace();
            drawable = null;
            deleteFile(filePath);
            return drawable;
        } catch (Throwable e) {
            deleteFile(filePath);
            throw e;
        }
        // Reached only after a successful decode; downloadIcons later reads this value as the last
        // cached path for the name.
        CacheStore.putString(context, sharePreKey, filePath);

        return drawable;
    }

    /**
     * Returns true only when the file existed and was deleted; a missing file returns false
     * without a warning.
     */
    public boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            if (file.delete()) {
                return true;
            } else {
                YunBaoLog.logWarn(true, "ImgDownloadManager", "delateFile failed : " + filePath);
            }
        }
        return false;
    }

    /**
     * Receives the whole batch of icons. DrawableLoadCallback implements it.
     */
    public interface DownloadCallback {
        void onDownloaded(Drawable[] icons);
    }
}
