package app.filecache2;

import java.io.Closeable;
import java.io.File;

import app.util.AppLogger;
import app.util.IoUtils;
import app.util.StoragePaths;

/**
 * File helpers of the chapter cache: the cache root, path-to-file, quiet close and delete, and
 * the log lines the reader writes about what it found (or did not find) in the cache.
 */
public abstract class CacheErrorLog {
    private static final String TAG = "CacheErrorLog";

    /** The root every cache directory hangs from: the app's external storage folder. */
    public static String getRootDir() {
        return String.valueOf(StoragePaths.externalDir);
    }

    public static File toFile(String path) {
        return new File(path);
    }

    public static boolean close(Closeable closeable) {
        return IoUtils.closeQuietly(closeable);
    }

    /** Deletes a file or a whole directory. */
    public static boolean deleteFile(File file) {
        return IoUtils.deleteFileOrDirectory(file);
    }

    public static boolean delete(String path) {
        // A null path returns false instead of throwing.
        return path != null && deleteFile(new File(path));
    }

    /** Logs what a cache directory holds (file count and bytes), e.g. once a book is fully cached. */
    public static void log(String path) {
        File dir = new File(path);
        // listFiles is null when the path is not a readable directory; that logs as 0 files and 0
        // bytes.
        File[] files = dir.listFiles();
        long bytes = 0;
        if (files != null) {
            for (File f : files) {
                // Only direct children are summed; files inside subdirectories are not counted.
                bytes += f.length();
            }
        }
        AppLogger.logDebug(TAG, path + " files=" + (files == null ? 0 : files.length) + " bytes=" + bytes);
    }

    /** Records a cache path together with whether it is on disk, e.g. a chapter that was not found. */
    public static void record(String path) {
        // A null path logs exists=false rather than throwing.
        AppLogger.logWarn(TAG, path + " exists=" + (path != null && new File(path).exists()));
    }
}
