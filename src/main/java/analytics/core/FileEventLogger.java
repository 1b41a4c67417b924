/*
 * Event dispatcher that also writes the "event" object of each accepted event as a text line to a
 * log file. The constructor creates a file named by timestamp in a ypda directory beside the
 * external cache directory. It then deletes the empty files that earlier runs left there. Each
 * enqueue goes through the parent dispatcher first and writes only when that reports success; file
 * errors never reach the caller.
 */
package analytics.core;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import app.support.DebugLog;
import app.support.PrefsProvider;

public final class FileEventLogger extends EventDispatcher {
    /**
     * Null when there is no context, no external cache directory, or the file could not be
     * created; every writer checks it first.
     */
    public File logFile;

    public FileEventLogger(Context context, DataApi api) {
        super(context, api);
        createLogFile();
        // Runs after createLogFile so the new, still empty file is known and skipped by the
        // same-file check instead of being deleted.
        cleanOldLogs();
    }

    @Override
    public boolean enqueue(EventType type, JSONObject o) {
        boolean ret = super.enqueue(type, o);
        // When o has no event object, optJSONObject returns null and writeLog does nothing.
        if (ret && o != null) {
            try {
                writeLog("event", o.optJSONObject("event"));
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    public final void cleanOldLogs() {
        if (null == this.logFile) return;
        File parent = this.logFile.getParentFile();
        if (null != parent) {
            File[] files = parent.listFiles();
            if (null != files) {
                for (File f : files) {
                    // Only zero-length files are removed, e.g. logs from sessions that wrote
                    // nothing; files with content are kept.
                    if (f != null && !PrefsProvider.isSameFile(f, this.logFile)) {
                        // 0 bytes
                        if (f.length() == 0) {
                            PrefsProvider.deleteFile(f);
                        }
                    }
                }
            }
        }
    }

    public final String formatTimestamp() {
        // Second resolution, so two loggers created in the same second share a file name, and the
        // existing file is then appended to rather than recreated.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        return sdf.format(new Date());
    }

    public final void createLogFile() {
        Context ctx = this.context;
        if (null != ctx) {
            try {
                final String fileName = String.format(Locale.ENGLISH, "%1$s.log", formatTimestamp());
                File logDir = ctx.getExternalCacheDir();
                if (null != logDir) {
                    File root = logDir.getParentFile();
                    if (null != root) {
                        // Sibling of the cache directory: a cache directory A/cache gives
                        // A/ypda/<timestamp>.log.
                        logDir = new File(root, File.separator + "ypda" + File.separator);
                        this.logFile = new File(logDir, fileName);
                    }
                }
                if (null != this.logFile && !this.logFile.exists()) {
                    File dir = this.logFile.getParentFile();
                    if (null != dir) {
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        PrefsProvider.ensureNoMediaDir(dir);
                    }
                    // create new log
                    try {
                        this.logFile.createNewFile();
                    } catch (IOException e) {
                        this.logFile = null; // failed to create file
                    }
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    public final void writeLog(String markName, JSONObject o) throws FileNotFoundException {
        if (null != this.logFile && null != o) {
            StringBuilder sb = new StringBuilder();
            sb.append(formatTimestamp()).append(" ")
                    .append(markName).append(" ")
                    .append(o.toString());
            BufferedWriter fw = null;
            try {
                // Opened in append mode and closed after each line, so every line reaches the file
                // and lines accumulate across calls.
                fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.logFile, true)));
                fw.write(sb.toString());
                fw.newLine();
            } catch (FileNotFoundException e) {
                // Only FileNotFoundException is passed on, and enqueue's catch discards it; any
                // other write error is dropped here.
                throw e;
            } catch (Exception ignored) {
            } finally {
                PrefsProvider.closeQuietly(fw);
            }
        }
    }
}
