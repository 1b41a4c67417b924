package io;

import java.io.File;

import kotlin.io.FilesKt;

/**
 * File helpers beneath FileUtils.
 */
public abstract class BaseFileUtils {

    /** Deletes the file, or the folder with all it holds; false when something stays. */
    public static boolean deleteFile(File file) {
        // Keeps deleting after a failure; the result is false if anything remains.
        return FilesKt.deleteRecursively(file);
    }
}
