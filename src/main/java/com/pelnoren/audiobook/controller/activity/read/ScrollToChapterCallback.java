/*
 * Runs after the chapter reload that follows a purchase and tries to land on the bought chapter.
 * If the current chapter has the bought index, it is shown directly. Otherwise, if the last
 * visible row's chapter id equals that index, that chapter is handed to onChapterLoaded. A failed
 * reload is ignored.
 */
package com.pelnoren.audiobook.controller.activity.read;

import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.ChapterItemDetail;

public class ScrollToChapterCallback implements ReadActivity.ReloadCallback {
    private final BuyChapterCallback buyChapterCallback;

    ScrollToChapterCallback(BuyChapterCallback buyChapterCallback) {
        this.buyChapterCallback = buyChapterCallback;
    }

    @Override
    public void onFinished() {
        if (ReadActivity.getCurrentChapter(buyChapterCallback.readActivity) != null) {
            if (ReadActivity.getCurrentChapter(buyChapterCallback.readActivity).getChapterIndex() == buyChapterCallback.chapterIndex) {
                ChapterInfo chapter = buyChapterCallback.readActivity.findOrCreateChapter(buyChapterCallback.chapterIndex, true);
                ReadActivity.showChapter(buyChapterCallback.readActivity, chapter);
                // Returning here skips the last-visible-row check.
                return;
            }
        }
        int lastPosition = ReadActivity.getLayoutManager(buyChapterCallback.readActivity).findLastVisibleItemPosition();
        ChapterItemDetail detail = ReadActivity.getChapterAdapter(buyChapterCallback.readActivity).getItemAt(lastPosition);
        // The row's chapter id is compared with the chapter index as given. A null row or any
        // other chapter leaves the view as it is.
        if (detail != null && detail.getChapterId() == buyChapterCallback.chapterIndex) {
            buyChapterCallback.readActivity.onChapterLoaded(buyChapterCallback.readActivity.findOrCreateChapter(buyChapterCallback.chapterIndex, true));
        }
    }

    @Override
    public void onFailed() {

    }
}
