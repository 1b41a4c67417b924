/*
 * Declares a file cache addressed by string keys: content is saved from a stream (with a
 * copy-progress callback) or from a bitmap, looked up as a File by key, and cleared.
 */
package app.filecache;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.nostra13.universalimageloader.utils.IoUtils;

public interface FileCache {
    boolean saveStream(String key, InputStream is, IoUtils.CopyListener callback) throws IOException;
    boolean saveBitmap(String key, Bitmap bitmap) throws IOException;
    void clear();
    File get(String key);
}
