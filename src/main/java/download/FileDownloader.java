/*
 * Downloads one url into one file and turns the shared HcDownloader's callbacks into
 * DownloadListener events. start runs run on a new thread, while run itself blocks the caller. run
 * resolves the backend address, clears an old file unless resuming, and passes resumeDownload an
 * adapter that forwards start, progress and completion. Errors are held until onIncomplete, which
 * reports them as onFailure. A null listener makes every event a no-op.
 */
package download;

import java.io.File;

import app.http.BackendHosts;
import com.pelnoren.http.client.HcDownloader;

/**
 * Downloads one file (a chapter) through the shared {@link HcDownloader} and reports to a
 * {@link DownloadListener}: onStart with the total size, onProgress, then onComplete with the
 * file, its id and url, or onFailure. With resume set, a partial file is continued from its end.
 */
public class FileDownloader {
    /**
     * Kept unresolved: the request goes to the BackendHosts address, but onComplete reports this
     * url.
     */
    public final String url;
    public final File file;
    public final int id;
    public final boolean resume;
    public final DownloadListener listener;

    public FileDownloader(String url, File file, int id, boolean resume, DownloadListener listener) {
        this.url = url;
        this.file = file;
        this.id = id;
        this.resume = resume;
        this.listener = listener;
    }

    /**
     * Runs the download off the calling thread.
     */
    public void start() {
        new Thread(this::run, "FileDownloader-" + id).start();
    }

    /**
     * Public, so a caller may also download synchronously on its own thread.
     */
    public final void run() {
        final String address = BackendHosts.resolve(url);
        // Without resume any leftover bytes are removed so the download starts at zero; with
        // resume the file is kept for continuing.
        if (!resume && file.exists()) {
            file.delete();
        }
        HcDownloader.DownloadListener callback = new HcDownloader.DownloadListener() {
            // Set once onResumeInfo arrives, so a failure after that point can be told apart from
            // one before it.
            private boolean started;
            private Throwable error;

            @Override
            public void onResumeInfo(long total, long start, long cur, boolean needSeek) {
                started = true;
                if (listener != null) {
                    listener.onStart(total);
                }
            }

            @Override
            public void onProgressBytes(long cur, long total) {
                if (listener != null) {
                    listener.onProgress(cur, total);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only stored; the listener hears of it when onIncomplete reads it.
                error = e;
            }

            @Override
            public void onComplete() {
                if (listener != null) {
                    listener.onComplete(file, id, url);
                }
            }

            @Override
            public void onIncomplete() {
                if (listener == null) {
                    return;
                }
                // The code stays -1 unless the error carries a response code. The message is the
                // error's message, else "incomplete" once started, else null. For example, a
                // FailOfResponseException with code 404 gives onFailure(404, its message).
                int code = -1;
                if (error instanceof HcDownloader.FailOfResponseException) {
                    code = ((HcDownloader.FailOfResponseException) error).getResponseCode();
                }
                listener.onFailure(code, error != null ? error.getMessage() : (started ? "incomplete" : null));
            }
        };
        try {
            HcDownloader.shared().resumeDownload(address, file, callback);
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure(-1, e.getMessage());
            }
        }
    }
}
