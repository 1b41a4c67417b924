/*
 * Downloads and installs converter data packages, each described by a LinkItem whose title is the
 * version, description the MD5 and url the source. checkUpdate posts event 1 through a
 * DelayedTask; the listener records the files directory and runs downloadUpdate, which skips an
 * already deployed version, reuses a verified earlier download, or else resumes the download and
 * checks its MD5. A verified package posts event 10, and deployData unzips it into a temporary
 * folder and copies it into openccdata under the files directory. Progress is kept in settings as
 * pending, downloaded and deployed versions, which later runs consult to continue where an earlier
 * one stopped.
 */
package app.language;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.http.client.HcDownloader;

import app.config.AppConfig;
import app.config.AppSettingsEditor;
import app.filecache2.CacheErrorLog;
import app.http.BackendHosts;
import app.user.LinkItem;
import app.util.ByteHasher;
import app.util.IoUtils;
import app.util.ListUtils;
import app.util.StoragePaths;
import app.util.ZipUtils;

import analytics.core.DataApi;
import analytics.core.SourceType;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import net.lingala.zip4j.exception.ZipException;

import task.DelayedTask;
import task.TaskCallback;

public final class OpenCcDataManager {

    // event 1 carries the link and a context and starts the download; event 10 deploys the downloaded data
    public final int deployEvent = 1;
    public final int updateEvent = 10;

    public static OpenCcDataManager instance;
    /**
     * Set from the context's files directory on the first download event, or again when that
     * directory no longer exists; deployData returns early while it is null.
     */
    public volatile File dataDir;
    public TaskCallback taskListener = new TaskCallback() {
        @Override
        public void onExecute(DelayedTask task, int event, Object... data) {
            switch (event) {
                case updateEvent:
                    deployData();
                    break;
                case deployEvent:
                    // Only a payload of exactly two items, a LinkItem followed by a Context, is
                    // acted on; anything else is ignored.
                    if (data != null && data.length == 2 && data[0] instanceof LinkItem && data[1] instanceof Context) {
                        Context context = (Context) data[1];
                        if (dataDir == null || !dataDir.exists()) {
                            dataDir = context.getFilesDir();
                        }
                        downloadUpdate((LinkItem) data[0]);
                    }
                    break;
            }
        }
    };

    public OpenCcDataManager() {
    }

    public static OpenCcDataManager getInstance() {
        if (instance == null) {
            synchronized (OpenCcDataManager.class) {
                if (instance == null) {
                    instance = new OpenCcDataManager();
                }
            }
        }
        return instance;
    }

    public void checkUpdate(final Context context, final LinkItem linkItem) {
        if (context == null) {
            return;
        }
        DelayedTask delayedTask = new DelayedTask(deployEvent, taskListener, linkItem, context);
        delayedTask.dispatch();
    }

    /**
     * Needs a non-null link; unchecked links are ignored.
     */
    public final void downloadUpdate(final LinkItem link) {
        if (!link.isChecked()) {
            return;
        }
        final AppSettingsEditor appSettings = AppConfig.getSettings();
        final String title = link.getTitle();
        final String md5 = link.getDescription();
        final String url = link.getUrl();
        String storedVersion = appSettings.getOpenCcVersion();
        // The deployed version already equals this link's version, so nothing is fetched.
        if (TextUtils.equals(storedVersion, title)) {
            return;
        }
        String storedHash = appSettings.getDownloadedOpenCcVersion();
        // Downloaded but not yet deployed: if the stored zip still hashes to the recorded MD5, the
        // deploy step is posted directly and the download is skipped.
        if (TextUtils.equals(storedHash, title)) {
            storedHash = appSettings.getDownloadedOpenCcHash();
            if (!TextUtils.isEmpty(storedHash)) {
                File file = new File(StoragePaths.downloadDir, zipName(storedHash));
                String md5InStore = new ByteHasher().fileMd5(file);
                if (TextUtils.equals(md5InStore, storedHash)) {
                    DelayedTask delayedTask = new DelayedTask(updateEvent, taskListener);
                    delayedTask.dispatch();
                    return;
                }
                // A zip that no longer matches its hash is handed to CacheErrorLog.deleteFile
                // along with the download directory.
                CacheErrorLog.deleteFile(file);
                CacheErrorLog.deleteFile(file.getParentFile());
            } else {
                CacheErrorLog.deleteFile(new File(StoragePaths.downloadDir));
            }
        }
        storedVersion = appSettings.getPendingOpenCcVersion();
        storedHash = appSettings.getPendingOpenCcHash();
        // The stale-pending check is evaluated as (pending version set and different from title) or
        // (pending hash differs from the new MD5).
        if (!TextUtils.isEmpty(storedVersion) && !TextUtils.equals(storedVersion, title)
                || !TextUtils.equals(storedHash, md5)) {
            // Removes the zip of the superseded pending package and the download directory before
            // this link becomes the pending one.
            File file = new File(StoragePaths.downloadDir, zipName(storedHash));
            CacheErrorLog.deleteFile(file);
            CacheErrorLog.deleteFile(file.getParentFile());
        }
        // Recorded before downloading, so a later call can tell whether leftover files belong to a
        // different package.
        appSettings.setPendingOpenCc(link.getTitle(), link.getDescription());
        final File target = new File(StoragePaths.downloadDir, zipName(md5));
        final long startTime = System.currentTimeMillis();
        // Resumable download, so a partial target file left by an earlier attempt can be
        // continued; the link's host is reached through the one backend setting.
        HcDownloader.shared().resumeDownload(BackendHosts.resolve(url), target, new HcDownloader.DownloadListener() {
            // Filled by onResumeInfo; if that callback never runs, the reports carry no range
            // entry.
            public HashMap resumeInfo;
            public long costTime = 0;

            @Override
            public void onResumeInfo(long range, long expectSize, long finalSize, boolean accept) {
                super.onResumeInfo(range, expectSize, finalSize, accept);
                HashMap info = new HashMap(4);
                info.put("length", range);
                info.put("expect", expectSize);
                info.put("final", finalSize);
                // Whether seeking was accepted is reported as 1 or 0.
                info.put("seek", accept ? 1 : 0);
                resumeInfo = info;
            }

            @Override
            public void onComplete() {
                markDuration();
                String md5Local = new ByteHasher().fileMd5(target);
                // Only a file whose hash matches the link's MD5 gets recorded as downloaded and
                // deployed; a mismatching file is deleted, so the next attempt starts afresh, and
                // reported.
                if (TextUtils.equals(md5Local, md5)) {
                    AppSettingsEditor appSettings = AppConfig.getSettings();
                    appSettings.setDownloadedOpenCcHash(md5);
                    appSettings.setDownloadedOpenCcVersion(title);
                    reportDownload(link, costTime, resumeInfo, true);
                    DelayedTask delayedTask = new DelayedTask(updateEvent, taskListener);
                    delayedTask.dispatch();
                } else {
                    CacheErrorLog.deleteFile(target);
                    reportDownload(link, costTime, resumeInfo, false);
                }
            }

            @Override
            public void onIncomplete() {
                markDuration();
                reportDownload(link, costTime, resumeInfo, false);
            }

            // Builds the OPENCC_DOWNLOAD event with state 1 for a verified package and 0
            // otherwise; null link fields are sent as empty strings.
            public final void reportDownload(final LinkItem newLink, final long costTime, final HashMap resumeInfo, final boolean complete) {
                HashMap map = new HashMap(7);
                map.put("name", "OPENCC_DOWNLOAD");
                map.put("state", complete ? 1 : 0);
                map.put("duringTime", costTime);
                if (newLink != null) {
                    map.put("version", newLink.getTitle() == null ? "" : newLink.getTitle());
                    map.put("hash", newLink.getDescription() == null ? "" : newLink.getDescription());
                    map.put("url", newLink.getUrl() == null ? "" : newLink.getUrl());
                }
                if (resumeInfo != null) {
                    map.put("range", resumeInfo);
                }
                DataApi.getDefaultInstance().track(SourceType.DEVELOP, map);
            }

            // Only the first call sets costTime, so the duration runs from the download start to
            // the first finishing callback.
            public final void markDuration() {
                if (costTime == 0) {
                    costTime = System.currentTimeMillis() - startTime;
                }
            }
        });
    }

    /**
     * Packages are stored under their MD5, so a hash abc is kept as abc.zip.
     */
    public final String zipName(String md5) {
        return md5 + ".zip";
    }

    /**
     * Needs dataDir from a download event, a recorded downloaded hash and version, and the zip on
     * disk; otherwise it returns and leaves everything in place. After a full copy it reports,
     * stores the deployed version, clears the pending entry and drops an empty version_md5.ver
     * marker into openccdata.
     */
    public final void deployData() {
        long startTime = System.currentTimeMillis();
        if (dataDir == null) {
            return;
        }
        File unzipDir = new File(dataDir, "openccdata");
        final AppSettingsEditor appSettings = AppConfig.getSettings();
        String md5 = appSettings.getDownloadedOpenCcHash();
        String version = appSettings.getDownloadedOpenCcVersion();
        if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(version)) {
            return;
        }
        File zipFile = new File(StoragePaths.downloadDir, zipName(md5));
        File tempDir = new File(StoragePaths.downloadDir, md5);
        if (!zipFile.exists()) {
            return;
        }
        try {
            // Unpacked into a folder named after the MD5 beside the zip, so openccdata is only
            // touched by copyFiles.
            ZipUtils.unzip(zipFile, tempDir, "");
            // make sure the converter instance exists before the data files are replaced
            TextConverter.getInstance();
            boolean result = copyFiles(tempDir, unzipDir);
            if (result) {
                long costTime = System.currentTimeMillis() - startTime;
                reportDeploy(version, md5, costTime);
                appSettings.setOpenCcVersion(version);
                appSettings.setPendingOpenCc("", "");
                File checker = new File(unzipDir, version + "_" + md5 + ".ver");
                if (!checker.exists()) {
                    try {
                        checker.createNewFile();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (ZipException e) {
        }
        // Reached after a successful or failed copy and after a ZipException, so the zip and
        // unpacked folder are removed either way; any other exception skips this cleanup.
        IoUtils.deleteFileOrDirectory(zipFile);
        IoUtils.deleteFileOrDirectory(tempDir);
    }

    /**
     * Copies only the immediate entries of fromDir. Each existing destination is first renamed to
     * name.bak; after a successful copy the backup is deleted, after a failed one the partial file
     * is removed and the backup renamed back, and an entry whose rename fails is skipped. The
     * result is true only when every entry was copied and there was at least one: with three
     * entries and two copied it returns false, though those two stay replaced.
     */
    public final boolean copyFiles(File fromDir, File toDir) {
        if (fromDir == null || !fromDir.exists() || toDir == null) {
            return false;
        }
        File[] targetFiles = fromDir.listFiles();
        if (ListUtils.isArrayEmpty(targetFiles)) {
            return false;
        }
        int count = targetFiles.length;
        int result = 0;
        for (File file : targetFiles) {
            File dest = new File(toDir, file.getName());
            File backup = null;
            boolean success = true;
            if (dest.exists()) {
                backup = new File(toDir, file.getName() + ".bak");
                success = dest.renameTo(backup);
            }
            if (success) {
                success = IoUtils.copyFileSimple(file, dest, true);
                if (success) {
                    IoUtils.deleteFileOrDirectory(backup);
                    result++;
                } else {
                    IoUtils.deleteFileOrDirectory(dest);
                    if (backup != null) {
                        backup.renameTo(dest);
                    }
                }
            }
        }
        return count == result && result > 0;
    }

    /**
     * Sends the OPENCC_DEPLOY event with the time taken; a null version or hash is sent as an
     * empty string.
     */
    public final void reportDeploy(String version, String hash, long costTime) {
        HashMap map = new HashMap(7);
        map.put("name", "OPENCC_DEPLOY");
        map.put("duringTime", costTime);
        map.put("version", version == null ? "" : version);
        map.put("hash", hash == null ? "" : hash);
        DataApi.getDefaultInstance().track(SourceType.DEVELOP, map);
    }
}
