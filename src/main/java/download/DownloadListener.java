/*
 * Receives a download's start size, progress sizes, and completion, failure or cancellation.
 */
package download;

import java.io.File;

public interface DownloadListener {
    void onStart(long totalSize);
    void onProgress(long finishedSize, long totalSize);
    void onComplete(File file, int type, String message);
    void onFailure(int code, String message);
    void onCancel();
}
