/*
 * Pairs a chapter index with a long timestamp; the constructor sets both, and both stay public,
 * writable fields.
 */
package app.progress;

public class ProgressRecord {
    public int chapterIndex;

    public ProgressRecord(int chapterIndex, long timestamp) {
        this.chapterIndex = chapterIndex;
        this.timestamp = timestamp;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long timestamp; // 时间戳

}
