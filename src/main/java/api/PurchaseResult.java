package api;

import com.pelnoren.audiobook.model.ChapterInfo;

/**
 * The outcome of buying a chapter: whether the purchase went through, and the chapter it was for.
 */
public class PurchaseResult {
    private final boolean success;
    private final ChapterInfo chapterInfo;

    /**
     * Both fields are final, so a result never changes after it is built.
     */
    public PurchaseResult(boolean success, ChapterInfo chapterInfo) {
        this.success = success;
        this.chapterInfo = chapterInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    public ChapterInfo getChapterInfo() {
        return chapterInfo;
    }
}
