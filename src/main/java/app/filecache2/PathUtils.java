/*
 * Builds and tests file paths of the form root + dir + separator + fileName under the roots in
 * StoragePaths: primary, secondary and alt. Checks that span two roots try primary first and fall
 * back to secondary only when the primary file is missing. The freshness checks compare a file's
 * modification time, in whole seconds, with a cutoff given by the caller.
 */
package app.filecache2;

import app.util.StoragePaths;

import java.io.File;

public abstract class PathUtils {

    /**
     * Hands the primary path to CacheErrorLog.toFile; getAltFile and getSecondaryFile do the same
     * for their own roots.
     */
    public static File getFile(String dir, String fileName) {
        return CacheErrorLog.toFile(StoragePaths.primaryDir + dir + File.separator + fileName + "");
    }

    public static File findExistingFile(String subDir, String fileName) {
        String sep = File.separator;
        File primary = new File(StoragePaths.primaryDir + subDir + sep + fileName + "");
        File secondary = new File(StoragePaths.secondaryDir + subDir + sep + fileName + "");
        if (primary.exists()) {
            return primary;
        }
        if (secondary.exists()) {
            return secondary;
        }
        return primary;
    }

    /**
     * 0 when the primary file exists and 1 otherwise; the secondary root is not consulted.
     */
    public static int statusCode(String dir, String fileName) {
        File file = new File(StoragePaths.primaryDir + dir + File.separator + fileName + "");
        if (file.exists()) {
            return 0;
        }
        return 1;
    }

    public static File getAltFile(String dir, String fileName) {
        return CacheErrorLog.toFile(StoragePaths.altDir + dir + File.separator + fileName + "");
    }

    public static File getSecondaryFile(String dir, String fileName) {
        return CacheErrorLog.toFile(StoragePaths.secondaryDir + dir + File.separator + fileName + "");
    }

    public static boolean existsInPrimary(String dir, String fileName) {
        return new File(StoragePaths.primaryDir + dir + File.separator + fileName + "").exists();
    }

    public static boolean existsInAny(String dir, String fileName) {
        String sep = File.separator;
        File primary = new File(StoragePaths.primaryDir + dir + sep + fileName + "");
        if (!primary.exists()) {
            primary = new File(StoragePaths.secondaryDir + dir + sep + fileName + "");
        }
        return primary.exists();
    }

    // A file last modified before the given time (in epoch seconds) counts as missing.
    public static boolean isFreshInAny(String dir, String fileName, long maxAgeSeconds) {
        String sep = File.separator;
        File f = new File(StoragePaths.primaryDir + dir + sep + fileName + "");
        if (!f.exists()) {
            f = new File(StoragePaths.secondaryDir + dir + sep + fileName + "");
        }
        // With a cutoff of 1000 and a file modified at 999500 ms, 999500 / 1000 = 999 and 1000 >
        // 999 gives false; modified at 1000000 ms it passes. A stale primary file decides the
        // result even when a fresh secondary copy exists.
        if (f.exists() && (maxAgeSeconds > f.lastModified() / 1000)) {
            return false;
        }
        return f.exists();
    }

    /**
     * Same cutoff rule, limited to the primary root; isFreshInSecondary applies it to the
     * secondary root alone.
     */
    public static boolean isFreshInPrimary(String dir, String fileName, long maxAgeSeconds) {
        File f = new File(StoragePaths.primaryDir + dir + File.separator + fileName + "");
        if (f.exists() && (maxAgeSeconds > f.lastModified() / 1000)) {
            return false;
        }
        return f.exists();
    }

    public static boolean isFreshInSecondary(String dir, String fileName, long maxAgeSeconds) {
        File f = new File(StoragePaths.secondaryDir + dir + File.separator + fileName + "");
        if (f.exists() && (maxAgeSeconds > f.lastModified() / 1000)) {
            return false;
        }
        return f.exists();
    }
}
