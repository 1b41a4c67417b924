/*
 * Downloads each downloadable chapter of one book, one request at a time, and reports progress to
 * registered listeners. downloadBook fetches the chapter list. prepareDownload filters that list
 * and starts a chain on a fresh single-thread executor. Each downloadChapter step skips chapters
 * that are already fresh in the cache, and otherwise requests the chapter and continues from the
 * request callback. The generation counter ends chains left over from an earlier prepareDownload,
 * while stop and addPendingRemoval end the current chain at its next network step.
 */
package app.download;

import android.text.TextUtils;

import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.mayday.readit.R;

import app.util.AppLogger;
import app.util.ToastUtils;

import app.db.BookShelfManager;

import app.filecache2.Md5Utils;
import app.filecache2.PathUtils;

import app.user.NovelApi;

import task.DelayedTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChapterDownloader {
    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static volatile ChapterDownloader instance;

    public static ChapterDownloader getInstance() {
        if (instance == null) {
            synchronized (ChapterDownloader.class) {
                if (instance == null) {
                    instance = new ChapterDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * 是否处于暂停状态。
     */
    public boolean paused = false;

    /**
     * 下载进度监听器。
     */
    public final ArrayList<DownloadListener> listeners = new ArrayList<>();

    /**
     * 添加下载监听器。
     *
     * @param listener 要添加的监听器。
     */
    public synchronized void addListener(DownloadListener listener) {
        // Duplicates are ignored, so each listener gets one callback per progress report.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * 移除下载监听器。
     *
     * @param listener 要移除的监听器。
     */
    public synchronized void removeListener(DownloadListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * 通知所有监听器下载进度发生了变化。
     *
     * @param currentProgress 当前下载进度。
     * @param totalSize       总下载大小。
     */
    public void notifyProgress(int bookId, int currentProgress, int totalSize) {
        // Returning here also skips the bookId reset below, so with no listeners the reset happens
        // only when the chain reaches the end of its list.
        if (listeners.size() == 0) {
            return; // 如果没有监听器，直接返回
        }
        // This clears the field, not the parameter: a report of 12 of 12 marks no book as
        // downloading even when the report itself is then dropped.
        if (currentProgress == totalSize) {
            this.bookId = 0;
        }
        // While paused, or while this book waits for removal, reports are dropped rather than
        // queued.
        if (paused) {
            return;
        }
        if (pendingRemovals.size() > 0 && pendingRemovals.contains(Integer.valueOf(bookId))) {
            return;
        }

        // Iterates under the lock that guards add and remove. Progress is posted from download
        // callbacks while listeners change on other threads.
        synchronized (this) {
            for (DownloadListener listener : listeners) {
                if (listener != null) {
                    listener.onProgress(bookId, currentProgress, totalSize);
                }
            }
        }
    }

    public interface DownloadListener {
        /**
         * 当下载进度发生变化时调用。
         */
        void onProgress(int bookId, int currentProgress, int totalSize);
    }


    /**
     * 下载的小说ID。
     */
    public int bookId;

    /**
     * 已下载的章节数量。
     */
    public int downloadedCount;

    public NovelApi downloadManager;

    public List chapters = new ArrayList();

    public ArrayList queue = new ArrayList();

    public void prepareDownload(int bookId, ArrayList chapterInfos) {
        // Raised first, so callbacks still pending from the previous chain compare unequal and
        // return without continuing it.
        generation++;
        this.bookId = bookId;
        downloadedCount = 0;

        queue.clear();
        ArrayList<ChapterInfo> finalchapterLists = new ArrayList<ChapterInfo>();
        for (int i = 0; i < chapterInfos.size(); i++) {
            ChapterInfo chapterInfo = (ChapterInfo) chapterInfos.get(i);
            // Only chapters whose amount is zero or that are bought, and that have a non-empty
            // lyric, enter the chain, so progress totals count only these.
            if ((chapterInfo.getAmount() == 0 || chapterInfo.isBought()) && !TextUtils.isEmpty(chapterInfo.getLyric())) {
                finalchapterLists.add(chapterInfo);
            }
        }
        chapters.clear();
        chapters.addAll(chapterInfos);
        // shutdownNow only interrupts the worker. Callbacks already handed to NovelApi see the
        // raised generation and stop the old chain.
        if (executor != null && !executor.isTerminated()) {
            executor.shutdownNow(); // 尝试关闭之前的线程池
        }
        // The first step runs on this executor; later steps run from NovelApi callbacks.
        executor = Executors.newSingleThreadExecutor();
        if (executor != null) {
            executor.execute(() -> downloadAllChapters(bookId, finalchapterLists));
        }
    }

    public final void downloadAllChapters(int bookId, ArrayList<ChapterInfo> chapterList) {
        downloadChapter(bookId, chapterList, 0, 0, false);
    }

    public final NovelApi getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new NovelApi();
        }
        return downloadManager;
    }

    public boolean downloadSucceeded;

    /**
     * Reset at the start of every step and raised only on a retry, so it equals 1 only during a
     * chapter's second attempt.
     */
    public int retryCount;

    public final void downloadChapter(int bookId, List<ChapterInfo> chapterList, int chapterIndex, int serverId, boolean retry) {
        retryCount = 0;
        int totalChapters = chapterList.size();
        if (chapterIndex >= totalChapters) {
            this.bookId = 0;
            return;
        }
        ChapterInfo chapterInfo = chapterList.get(chapterIndex);
        try {
            // Server 0 is checked against the primary cache and any other id against the
            // secondary. Both are keyed by Md5Utils.md5Half of the book id, the chapter index and
            // the chapter's update time.
            if (serverId == 0) {
                downloadSucceeded = PathUtils.isFreshInPrimary(
                        Md5Utils.md5Half(String.valueOf(bookId)),
                        String.valueOf(chapterInfo.getChapterIndex()),
                        chapterInfo.getUpdateTime()
                );
            } else {
                downloadSucceeded = PathUtils.isFreshInSecondary(
                        Md5Utils.md5Half(String.valueOf(bookId)),
                        String.valueOf(chapterInfo.getChapterIndex()),
                        chapterInfo.getUpdateTime()
                );
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        boolean shouldCheckFileExists = (chapterInfo.getAmount() == 0 || chapterInfo.isBought()) && !TextUtils.isEmpty(chapterInfo.getLyric());
        // A fresh cached copy counts as downloaded, and the chain moves on without making a
        // request.
        if (downloadSucceeded) {
            notifyProgress(bookId, ++downloadedCount, totalChapters);
        }
        if (downloadSucceeded || !shouldCheckFileExists) {
            downloadChapter(bookId, chapterList, chapterIndex + 1, serverId, false);
            return; // 已有文件或无法下载，跳到下一章
        }
        // A removal for this book wins over a pause: the chain's list is emptied, the id is taken
        // out of pendingRemovals and the step returns without a request.
        int size = pendingRemovals.size();
        if (size > 0) {
            for (Object id : pendingRemovals) {
                if (((Integer) id).intValue() == bookId) {
                    this.bookId = 0;
                    chapterList.clear();
                    pendingRemovals.remove(id);
                    AppLogger.logError("--------移除的小说id=" + id);
                    AppLogger.logError("--------小说下载任务队列=" + chapterList.size());
                    return;
                }
            }
        } else if (paused) {
            paused = false;
            return;
        }
        if (retry) {
            retryCount++;
        }
        // Captured so the callback uses this attempt's retry count and generation, not values
        // changed by a later step.
        final int tempCount = retryCount;
        final int requestGeneration = generation;
        getDownloadManager().downloadChapter(
                chapterInfo.getLyric(),
                chapterInfo.getChapterIndex(),
                bookId,
                serverId,
                new NovelApi.DownloadCallback() {
                    @Override
                    public void onFileReady(File file, int chapterErrorId) {
                        logResult(bookId, chapterErrorId, chapterInfo.getName(), true);
                        if (requestGeneration != generation) {
                            return;
                        }
                        downloadChapter(bookId, chapterList, chapterIndex + 1, serverId, false);
                        downloadedCount += 1;
                        notifyProgress(bookId, downloadedCount, totalChapters);
                    }

                    @Override
                    public void onFailed(int chapterErrorId) {
                        logResult(bookId, chapterErrorId, chapterInfo.getName(), false);
                        if (requestGeneration != generation) {
                            return;
                        }
                        // 失败重试或继续下一章
                        if (tempCount == 1) {
                            downloadChapter(bookId, chapterList, chapterIndex + 1, serverId, false);
                        } else {
                            // 重试当前章节
                            downloadChapter(bookId, chapterList, chapterIndex, serverId, true);
                        }
                    }
                });
    }

    /**
     * Clears any pause and pending removals first, so requests made before this start cannot stop
     * the new chain.
     */
    public void downloadBook(int bookId) {
        this.bookId = bookId;
        paused = false;
        if (pendingRemovals.size() > 0) {
            pendingRemovals.clear();
        }
        getDownloadManager().getChapterList(
                BaseApplication.getAppContext(),
                bookId, 0, 99999, 0, true, false, true,
                new NovelApi.ChapterListCallback() {
                    @Override
                    public void onLoaded(ArrayList<ChapterInfo> chapterInfos, boolean isCanadd, int totalCount) {
                        // Downloading starts before the list is saved; the save runs separately as
                        // a DelayedTask.
                        prepareDownload(bookId, chapterInfos);
                        new DelayedTask(18, (task, index, args) -> {
                            BookShelfManager.getInstance().saveChapters(bookId, chapterInfos);
                        }).start();

                    }

                    @Override
                    public void onError(int code, String message) {
                        AppLogger.logError("------拉取失败了-----");
                        if (code == 404) {
                            ToastUtils.showText(BaseApplication.getAppContext().getString(R.string.novel_off_shelf));
                        } else {
                            ToastUtils.showText(BaseApplication.getAppContext().getString(R.string.novel_download_failed));
                        }
                        ChapterDownloader.this.bookId = 0;
                    }
                });
    }


    /**
     * The running chain for this book ends at its next network step, and its progress reports are
     * dropped until downloadBook clears the list.
     */
    public void addPendingRemoval(int bookId) {
        pendingRemovals.add(java.lang.Integer.valueOf(bookId));
    }

    public volatile ArrayList<Integer> pendingRemovals = new ArrayList<>();

    public ExecutorService executor;

    /**
     * Raised by each prepareDownload and compared in request callbacks to end outdated chains.
     */
    private volatile int generation;

    /**
     * shutdownNow interrupts the executor, but a request already in flight still calls back.
     * Generation is unchanged, so that chain goes on until its next network step and ends at the
     * paused check there.
     */
    public void stop() {
        if (executor != null && !executor.isTerminated()) {
            executor.shutdownNow(); // 尝试关闭之前的线程池
        }
        paused = true;
    }

    public void logResult(int bookId, int chapterErrorId, String name, boolean isSucceeded) {
        AppLogger.logError("---小说id=" + bookId + "----章节id=" + chapterErrorId + "--是否成功了=" + isSucceeded);
    }
}
