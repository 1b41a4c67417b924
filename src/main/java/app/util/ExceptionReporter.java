/*
 * Installs itself as the process-wide uncaught-exception handler and, on a crash, writes device
 * details and the stack trace to a text file. getInstance hands out the instance under
 * instanceLock. init must run before any crash, because prepareCrashReport reads the context that
 * init stores. uncaughtException calls prepareCrashReport, which picks a directory and passes it
 * to writeCrashFile. If no report results and a previous handler exists, the crash goes to that
 * handler; otherwise the listener is told.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.permission.PermissionUtils;
import app.permission.Permissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 软件崩溃的处理类
 *
 * @see Thread.UncaughtExceptionHandler
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Held weakly, so a new instance is built once nothing else references the old one. After
     * init, the default-handler slot refers to it and keeps it alive.
     */
    public static WeakReference instance = null;

    public static final ReentrantLock instanceLock = new ReentrantLock();

    public Context context;

    public final String tag;

    /**
     * Device details, filled once by collectDeviceInfo and written at the top of each crash file
     * as one key=value line per entry.
     */
    public final HashMap deviceInfo;

    public CrashListener listener;

    /**
     * The handler installed before init, used only when no crash file could be written.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;

    public ExceptionReporter() {
        tag = "CrashHandler";
        deviceInfo = new HashMap();
        AppLogger.logWarn(tag, "INIT");
    }

    public static ExceptionReporter getInstance() {
        instanceLock.lock();
        try {
            ExceptionReporter reporter = instance == null ? null : (ExceptionReporter) instance.get();
            if (reporter == null) {
                reporter = new ExceptionReporter();
                instance = new WeakReference(reporter);
            }
            return reporter;
        } finally {
            instanceLock.unlock();
        }
    }

    /**
     * 收集设备信息
     */
    public final void collectDeviceInfo(final Context ctx) {
        // A non-empty map means the details were already gathered, so later crashes reuse them.
        if (deviceInfo.size() > 0) {
            return;
        }

        // The version values are fixed literals, not read from the package manager.
        deviceInfo.put("versionName", "2.7.10");
        deviceInfo.put("versionCode", String.valueOf(4));

        // Every field declared on Build is read with a null receiver. Static fields give their
        // value, and any field whose read throws is skipped.
        final Field fields[] = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                final Object value = field.get(null);
                deviceInfo.put(field.getName(), value != null ? value.toString() : "null");
            } catch (Exception ignored) {
            }
        }
    }

    public void init(Context ctx, CrashListener listener) {
        synchronized (tag) {
            this.context = ctx;
            this.listener = listener;

            /* 设置捕获程序中所有未处理的异常 */
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // The old handler is saved before the replacement, so crashes this class cannot record
            // can still reach it.
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        CrashReport report = prepareCrashReport(throwable);
        // With no report and a previous handler, the crash is passed on. With a written report, or
        // with no previous handler, the listener is called instead, and the previous handler does
        // not see the crash.
        if (report == null && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            synchronized (tag) {
                if (null != listener) {
                    listener.onCrashed();
                }
            }
        }
    }

    public final CrashReport prepareCrashReport(Throwable throwable) {
        CrashReport report = null;

        if (throwable == null) {
            return report;
        }

        // Needs the context from init, and the device details are gathered only at the first
        // crash.
        collectDeviceInfo(context);

        String crashFilePath = null;

        // 优先使用外部缓存目录上级目录下的 crash 目录
        final File externalCacheDir = context.getExternalCacheDir();
        // Uses a crash folder next to the external cache folder, under the same parent.
        // StoragePaths.crashDir is tried only when there is no external cache folder, and only
        // with storage permission and ready storage. A cache folder whose parent is missing gives
        // no path at all, and writeCrashFile then returns null.
        if (null != externalCacheDir) {
            final File cache = externalCacheDir.getParentFile();
            if (null != cache && cache.exists()) {
                crashFilePath = new File(cache, File.separator + "crash" + File.separator).toString();
            }
        } else if (PermissionUtils.isGranted(context, Permissions.Group.STORAGE)
                && IoUtils.ensureExternalStorageReady()) {

            crashFilePath = StoragePaths.crashDir;
        }
        report = writeCrashFile(throwable, crashFilePath);

        return report;
    }

    public final CrashReport writeCrashFile(Throwable throwable, String crashFilePath) {
        CrashReport report = null;

        if (!TextUtils.isEmpty(crashFilePath)) {
            report = new CrashReport();
            FileOutputStream fos = null;
            StringBuilder sb = new StringBuilder();

            // The file holds the device lines first, then the throwable's stack trace, then each
            // cause in the chain printed again in turn.
            Iterator iterator = deviceInfo.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                sb.append(key).append("=").append(value).append("\n");
            }

            Writer writer = new StringWriter();
            PrintWriter mPrinterWriter = new PrintWriter(writer);
            throwable.printStackTrace(mPrinterWriter);
            Throwable mThrowable = throwable.getCause();
            while (mThrowable != null) {
                mThrowable.printStackTrace(mPrinterWriter);
                mThrowable = mThrowable.getCause();
            }
            mPrinterWriter.close();

            sb.append(writer.toString());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss-SSS", Locale.ENGLISH);
            String time = sdf.format(report.getCreateTime());
            // The name comes from the report's creation time, down to milliseconds and formatted
            // with the English locale, giving crash-<time>.txt.
            String fileName = String.format(Locale.ENGLISH, "crash-%1$s.txt", time);

            try {
                File dir = new File(crashFilePath);
                // The .nomedia marker is made only when the folder is new, which keeps the files
                // out of media scans.
                if (!dir.exists()) {
                    dir.mkdirs();
                    new File(dir, ".nomedia").createNewFile();
                }

                File file = new File(dir, fileName);
                report.setFilePath(file.getAbsolutePath());

                fos = new FileOutputStream(file);
                fos.write(sb.toString().getBytes());
                fos.flush();
                fos.close();
                // endTime is set only after the write and close succeed.
                report.setEndTime();
            } catch (Exception e) {
                Log.e(tag, "an error occured while writing file...", e);
                // Any failure discards the report, which hands the crash to the previous handler
                // if there is one.
                report = null;
            } finally {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
                sb.setLength(0);
            }
        }
        return report;
    }

    /**
     * Called on the crashing thread while the tag lock is held, either after a report was written
     * or when there is no previous handler.
     */
    public interface CrashListener {
        /**
         * 用于设置崩溃结果外部UI进行处理
         */
        void onCrashed();
    }

    /**
     * Timing and location of one written crash file. createTime is fixed at construction and also
     * names the file.
     */
    public static class CrashReport {
        public final long createTime = System.currentTimeMillis();
        public long endTime;
        public String filePath;

        public long getCreateTime() {
            return createTime;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setEndTime() {
            this.endTime = System.currentTimeMillis();
        }
    }
}
