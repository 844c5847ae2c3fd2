/*
 * Caches bitmaps as PNG files in an "image" folder under the directory from
 * CacheDirHelper.getCacheDir, each named by its URL-encoded source string. obtainImage tries load,
 * which goes through findByName, then falls back to download and stores the result with save;
 * obtainImageWithoutSaving skips the store. save and findByName encode names the same way, so a
 * file written for a URL string is found again by that same string. clearCacheIfNeeded wipes the
 * whole folder once it grows past MAX_ALLOWED_CACHE_SIZE. Most failures are logged and come back
 * as null; save passes IOExceptions to its caller.
 */
package com.torratro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class ImageUtil {

    public final static String IMAGE_DIR = "image";
    /**
     * 1024 * 1024 * 20 = 20,971,520 bytes, compared against the recursive sum of file lengths in
     * the image folder.
     */
    public final static int MAX_ALLOWED_CACHE_SIZE = 1024 * 1024 * 20;

    /**
     * Returns null when the cache misses and the download fails. In that case save gets a null
     * bitmap and returns early, so no file is written. An IOException from save is only logged,
     * and the downloaded bitmap is still returned.
     */
    public static Bitmap obtainImage(Context context, URL url) {
        Bitmap result = load(context, url.toString());
        if (result == null) {
            result = download(url);
            try {
                save(context, result, url.toString());
            } catch (IOException e) {
                System.out.println("### error name: " + url.toString());
                Log.e(ImageUtil.class.getSimpleName(), e.getMessage(), e);
            }
        }
        return result;
    }

    public static Bitmap obtainImageWithoutSaving(Context context, URL url) {
        Bitmap result = load(context, url.toString());
        if (result == null) {
            result = download(url);
        }
        return result;
    }

    /**
     * Any exception while opening or decoding is logged and gives null. decodeStream also returns
     * null for bytes it cannot decode. The finally block closes the stream on every path where one
     * was obtained.
     */
    public static Bitmap download(URL url) {
        Bitmap result = null;
        InputStream in = null;
        try {
            URLConnection connection = url.openConnection();
            in = getInputStream(connection);
            if (in != null) {
                result = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log.e(ImageUtil.class.getSimpleName(), e.getMessage(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(ImageUtil.class.getSimpleName(), e.getMessage(), e);
                }
            }
        }
        return result;
    }

    /**
     * The 5000 ms connect timeout must be set before getInputStream opens the connection. A
     * FileNotFoundException, which HTTP connections raise for error statuses such as 404, yields
     * null silently. Other IOExceptions are printed and also yield null.
     */
    private static BufferedInputStream getInputStream(URLConnection urlConnection) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        try {
            urlConnection.setConnectTimeout(5000);
            bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
        } catch (FileNotFoundException fileNotFoundExc) {
        }catch(IOException e){
            System.out.println("urlConnection: "+urlConnection);
            e.printStackTrace();
        }
        return bufferedInputStream;
    }

    public static String save(Context context, Bitmap bitmap, String name) throws IOException {
        if (bitmap == null)
            return null;

        FileOutputStream out = null;
        try {
            name = URLEncoder.encode(name, "UTF-8");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

            File cacheDir = CacheDirHelper.getCacheDir(context);
            File path = new File(cacheDir, IMAGE_DIR);
            if (!path.exists()) {
                path.mkdirs();
            }
            File file = new File(path, name);
            if (!file.exists())
                file.createNewFile();

            out = new FileOutputStream(file);
            out.write(bos.toByteArray());

            return file.getPath();
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }

    /**
     * Removes one cached entry. A missing entry does nothing, and the result of delete is ignored.
     */
    public static void clear(Context context, String name) throws IOException {
        File file = findByName(context, name);
        if (file != null) {
            file.delete();
        }
    }

    /**
     * Returns null on a cache miss, because findByName gives null and load(File) passes it
     * through.
     */
    public static Bitmap load(Context context, String name) {
        File file = findByName(context, name);
        return load(file);
    }

    /**
     * decodeFile also returns null when the file exists but cannot be decoded.
     */
    public static Bitmap load(File file) {
        if (file == null) {
            return null;
        }
        return BitmapFactory.decodeFile(file.toString());
    }

    /**
     * Builds the same path that save writes to, cacheDir/image/<encoded name>. Returns null if the
     * file is absent or if encoding or the cache-dir lookup throws.
     */
    public static File findByName(Context context, String name) {
        try {
            name = URLEncoder.encode(name, "UTF-8");
            File path = CacheDirHelper.getCacheDir(context);
            File file = new File(path, IMAGE_DIR + File.separator + name);
            if (file.exists()) {
                return file;
            }
        } catch (Exception e) {
            Log.e(ImageUtil.class.getSimpleName(), e.getMessage(), e);
        }
        return null;
    }

    /**
     * The check is strictly greater than, so a folder of exactly 20,971,520 bytes is kept. The
     * folder itself is deleted too; save recreates it with mkdirs.
     */
    public static void clearCacheIfNeeded(Context context) {
        File cacheDir = CacheDirHelper.getCacheDir(context);
        File path = new File(cacheDir, IMAGE_DIR);
        if (path.exists() && folderSize(path) > MAX_ALLOWED_CACHE_SIZE) {
            deleteRecursive(path);
        }
    }

    /**
     * Removes the directory and all containing files/directories
     *
     * @param fileOrDirectory a directory or a file
     */
    private static void deleteRecursive(File fileOrDirectory) {
        // Children go first because File.delete fails on a directory that still has entries.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * Calculates the size of the folder in bytes
     *
     * @return a size of a folder in bytes
     */
    private static long folderSize(File directory) {
        long length = 0;
        // Subdirectories are summed recursively, so nested files count toward the limit.
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }

}
