/*
 * Builds the app's storage directory paths once at class load from the shared external storage
 * root, and rebuilds most of them when initDirectories gets a context with an external cache
 * directory. Cache, crash, image, media and animation paths hang off externalDir, while the book,
 * preload, first-chapter and font paths hang off CacheErrorLog's root with folder names read from
 * LanguageHelper. animationDir is set only at class load.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import app.filecache2.CacheErrorLog;
import app.language.LanguageHelper;

import java.io.File;

/**
 * Shared storage paths. Every path ends with a separator except downloadDir.
 */
public abstract class StoragePaths {
    public static File externalDir;
    public static String mediaCacheDir;
    public static String imageDir;
    public static String fileCacheDir;
    public static String crashDir;
    public static String primaryDir;
    public static String secondaryDir;
    public static String animationDir;
    public static String altDir;

    public static String downloadDir;
    //调整字体
    public static String readFontDir;

    static {
        // The static block runs at class load, so any read before initDirectories sees these
        // defaults.
        externalDir = Environment.getExternalStorageDirectory();
        mediaCacheDir = String.valueOf(externalDir) + File.separator +  "MediaCache" + File.separator;
        imageDir = externalDir + File.separator +  "image"  + File.separator;
        fileCacheDir = externalDir + File.separator +  "FileCache" + File.separator;
        crashDir = fileCacheDir + File.separator +  "crash" + File.separator;
        primaryDir = CacheErrorLog.getRootDir() + File.separator + LanguageHelper.getInstance().getBookCacheName() + File.separator;
        secondaryDir = CacheErrorLog.getRootDir() + File.separator + LanguageHelper.getInstance().getPreloadCacheName() + File.separator;
        altDir = CacheErrorLog.getRootDir() + File.separator + LanguageHelper.getInstance().getFirstChapterCacheName() + File.separator;
        animationDir = externalDir + File.separator + "animation" + File.separator;
        downloadDir = fileCacheDir + File.separator + "dict";

        readFontDir = CacheErrorLog.getRootDir() + File.separator + "readFont" + File.separator;
    }

    public static void initDirectories(Context context) {
        if (context != null) {
            File externalCacheDir = context.getExternalCacheDir();
            // A null context, or a null external cache directory, leaves the class-load paths in
            // effect.
            if (externalCacheDir != null) {
                // The parent of the external cache directory is the app-specific external folder,
                // so after this call the paths move from the shared storage root into that folder.
                File f = externalCacheDir.getParentFile();
                if (f != null) {
                    externalDir = f;
                    mediaCacheDir = String.valueOf(externalDir) + File.separator +  "MediaCache" + File.separator;
                    imageDir = externalDir + File.separator +  "image"  + File.separator;
                    fileCacheDir = externalDir + File.separator +  "FileCache" + File.separator;
                    crashDir = fileCacheDir + "crash" + File.separator;
                    // Folder names are read from LanguageHelper again here, so these paths reflect
                    // its values at the time of this call.
                    primaryDir = CacheErrorLog.getRootDir() + File.separator +  LanguageHelper.getInstance().getBookCacheName() + File.separator;
                    secondaryDir = CacheErrorLog.getRootDir() + File.separator + LanguageHelper.getInstance().getPreloadCacheName() + File.separator;
                    altDir = CacheErrorLog.getRootDir() + File.separator +  LanguageHelper.getInstance().getFirstChapterCacheName() + File.separator;
                    // Here downloadDir sits directly under externalDir, whereas the static defaults
                    // put it under FileCache.
                    downloadDir = externalDir + File.separator + "dict";
                    //调整字体
                    readFontDir = CacheErrorLog.getRootDir() + File.separator + "readFont" + File.separator;
                }
            }
        }

    }

}
