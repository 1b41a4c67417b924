/*
 * Helpers for file I/O that report failure through a boolean or null result instead of exceptions:
 * channel-based copying, recursive deletion, text reading and writing, and an external storage
 * check. Streams and channels opened here are closed through closeQuietly in finally blocks.
 * Deleting a directory first renames it to a sibling with a "__" suffix and then removes the
 * renamed tree, so the original path is freed before its contents are deleted.
 */
package app.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

public abstract class IoUtils {
    public IoUtils() {
    }

    /**
     * Returns true only when close completed; a null argument or any exception from close gives
     * false.
     */
    public static boolean closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return false;
        } else {
            try {
                closeable.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
    //复制文件
    public static boolean copyFile(File srcFile, File destFile, CopyCallback copyCallback, boolean createIfNeed) {
        boolean result = false;
        if (copyCallback != null) {
            // onResult runs in the finally block, so it follows onStart on both success and
            // failure.
            copyCallback.onStart();
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel inC = null;
        FileChannel outC = null;

        try {
            if (createIfNeed) {
                // With createIfNeed, missing parent directories and the destination file are
                // created before copying.
                File pf = destFile.getParentFile();
                if (!pf.exists()) {
                    pf.mkdirs();
                }

                if (!destFile.exists()) {
                    destFile.createNewFile();
                }
            }

            fis = new FileInputStream(srcFile);
            // outC reads from the source and inC writes to the destination; transferFrom copies
            // outC.size() bytes to position 0, and opening the output stream has already truncated
            // any existing destination content.
            outC = fis.getChannel();
            fos = new FileOutputStream(destFile);
            inC = fos.getChannel();
            inC.transferFrom(outC, 0L, outC.size());
            result = true;
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            // Closing a channel also closes its stream and the reverse, so the later closes have
            // nothing left to do.
            closeQuietly(outC);
            closeQuietly(inC);
            closeQuietly(fis);
            closeQuietly(fos);
            if (copyCallback != null) {
                copyCallback.onResult(result);
            }

        }

        return result;
    }

    public static boolean copyFileSimple(File srcFile, File destFile, boolean createIfNeed) {
        return copyFile(srcFile, destFile, (CopyCallback)null, createIfNeed);
    }
    //删除文件，删除目录
    public static boolean deleteFileOrDirectory(File file) {
        boolean result = false;
        if (file != null) {
            try {
                if (file.exists()) {
                    // Directories take the rename-then-delete path and files are deleted directly;
                    // a null or nonexistent path returns false.
                    result = file.isDirectory() ? deleteDirectory(file) : deleteFileSafely(file);
                }
            } catch (SecurityException e) {

            }
        }

        return result;
    }

    public static boolean deleteDirectory(File dir) {
        return deleteDirectoryRecursive(dir, true);
    }

    public static boolean deleteDirectoryRecursive(File dir, boolean checkInvalid) {
        boolean result = false;
        if (dir != null) {
            try {
                if (!dir.exists() || !dir.isDirectory()) {
                    return result;
                }

                // Example: deleting /a/cache first removes any existing /a/cache__, then renames
                // /a/cache to it; if that removal or the rename fails, dir becomes null and false
                // is returned with nothing deleted. A directory with no parent is deleted in
                // place.
                if (checkInvalid && dir.getParentFile() != null) {
                    File bk = new File(dir.getParent(), dir.getName() + "__");
                    boolean delBkSuc = false;

                    try {
                        if (!bk.exists() || deleteDirectoryRecursive(bk, false)) {
                            if (dir.renameTo(bk)) {
                                delBkSuc = true;
                            }
                        }
                    } catch (SecurityException e) {

                    }

                    if (delBkSuc) {
                        dir = bk;
                    } else {
                        dir = null;
                    }
                }

                if (dir != null) {
                    File[] subs = dir.listFiles();
                    // listFiles returns null when the directory cannot be listed, and result then
                    // stays false.
                    if (subs != null) {
                        if (subs.length > 0) {
                            File[] entries = subs;
                            int count = subs.length;

                            // Stops at the first child that cannot be deleted, leaving later
                            // children and the directory itself in place; subdirectories recurse
                            // with checkInvalid false, so only the top level is renamed.
                            for(int i = 0; i < count; ++i) {
                                File sub = entries[i];
                                if (sub != null) {
                                    if (sub.isDirectory()) {
                                        result = deleteDirectoryRecursive(sub, false);
                                        if (!result) {
                                            break;
                                        }
                                    } else {

                                        result = deleteFileSafely(sub);
                                        if (!result) {
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // An empty directory counts as cleared and is then removed itself.
                            result = true;
                        }

                        if (result) {
                            result = deleteFileSafely(dir);
                        }
                    }
                }
            } catch (SecurityException e) {

            }
        }

        return result;
    }

    public static boolean deleteFileSafely(File file) {
        boolean result = false;
        if (file != null) {
            try {
                if (file.exists()) {
                    result = file.delete();
                }
            } catch (SecurityException e) {

            }
        }

        return result;
    }
    //读取文本内容
    public static String readTextFile(File file) {
        // builder is created on the first line read, so a null, missing or empty file yields null
        // rather than an empty string.
        StringBuilder builder = null;
        FileInputStream in = null;
        BufferedReader reader = null;

        try {
            if (file != null) {
                in = new FileInputStream(file);
                // InputStreamReader without a charset decodes with the platform default; readLine
                // drops line terminators and lines are rejoined with '\n', so "\r\n" becomes "\n"
                // and a final newline is lost.
                reader = new BufferedReader(new InputStreamReader(in));

                String line;
                while((line = reader.readLine()) != null) {
                    if (builder == null) {
                        builder = new StringBuilder();
                    } else {
                        builder.append('\n');
                    }

                    builder.append(line);
                }
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            // A read error discards partial content and returns null.
            builder = null;
        } finally {
            closeQuietly(reader);
            closeQuietly(in);
        }

        return builder != null ? builder.toString() : null;
    }

    public static boolean ensureExternalStorageReady() {

        String sdCardStatus = null;

        try {
            sdCardStatus = Environment.getExternalStorageState();
        }catch (Exception e){

        }
        // Only the mounted state counts as ready; if the state query throws, sdCardStatus stays
        // null and the result is false.
        boolean storageIsPrepared = Environment.MEDIA_MOUNTED.equals(sdCardStatus);

        if (storageIsPrepared) {
            File imageDirFile = new File(StoragePaths.imageDir);
            // A regular file sitting at the image directory path is replaced with a directory; an
            // absent image directory is not created here.
            if (imageDirFile.exists() && !imageDirFile.isDirectory()) {
                imageDirFile.delete();
                imageDirFile.mkdirs();
            }
        }

        return storageIsPrepared;
    }

    public static boolean writeStringToFile(File file, String content) {
        // A null file or content returns false without touching the disk; content is encoded with
        // the platform default charset.
        return content != null && file != null ? writeBytesToFile(file, content.getBytes()) : false;
    }

    public static boolean writeBytesToFile(File file, byte[] bytes) {
        boolean result = false;
        if (bytes != null && file != null) {
            FileOutputStream fos = null;

            try {
                // The file is created if missing and then overwritten from the start; its parent
                // directory must already exist.
                if (!file.exists()) {
                    file.createNewFile();
                }

                fos = new FileOutputStream(file);
                fos.write(bytes);
                fos.flush();
                result = true;
            } catch (Exception e) {
            } finally {
                closeQuietly(fos);
            }
        }

        return result;
    }

    public interface CopyCallback {
        void onStart();

        void onResult(boolean success);
    }
}
