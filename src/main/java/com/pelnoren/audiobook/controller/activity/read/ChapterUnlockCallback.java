/*
 * Handles the server reply for a chapter mark request. On success it adjusts the chapter row's top
 * margin and refreshes the row. It then removes the unlocked item and clears the bookmark list.
 * Errors are shown as a toast.
 */
package com.pelnoren.audiobook.controller.activity.read;

import app.user.NovelApi;
import app.util.ApiErrorHandler;
import com.pelnoren.audiobook.model.ChapterItemDetail;

public class ChapterUnlockCallback implements NovelApi.ChapterMarkCallback {
    private final ReadActivity readActivity;
    private final int position;
    private final ChapterItemDetail detail;
    private final int offset;

    ChapterUnlockCallback(ReadActivity readActivity, final int position, final ChapterItemDetail detail, final int offset) {
        this.readActivity = readActivity;
        this.position = position;
        this.detail = detail;
        this.offset = offset;
    }

    @Override
    public void onError(int code, String msg) {
        ApiErrorHandler.showErrorToast(code, msg);
    }

    @Override
    public void onSuccess() {
        if (!readActivity.isFinishing()) {
            // The row is touched only if the adapter still holds an equal detail at the same
            // position, so a list that changed in the meantime is left alone.
            if (ReadActivity.getChapterAdapter(readActivity).getItemAt(position).equals(detail)) {
                // Integer division: an offset of 250 gives a margin of 2.
                detail.setMarginTop(offset / 100);
                ReadActivity.getChapterAdapter(readActivity).notifyItemChanged(position);
            }
            // The pending detail becomes this detail only when the chapter checks as paid,
            // otherwise null, and that result is what removeUnlockedItem receives.
            ReadActivity.getChapterAdapter(readActivity).removeUnlockedItem(ReadActivity.setPendingDetail(readActivity, ReadActivity.checkChapterPaid(readActivity, detail) ? detail : null));
        }
        // Runs even when the activity is finishing.
        ReadActivity.getBookmarkList(readActivity).clear();
    }
}
