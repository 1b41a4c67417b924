/*
 * Mutable holder for one download task: book id, start time, total and downloaded counts, and an
 * error code. Values are set one at a time through setters or the public fields, and nothing here
 * checks them or keeps them consistent.
 */
package app.progress;

public class TaskState {
    public int bookId;

    public long startTime;

    public int totalCount;

    public int downloadedCount;

    public int errorCode;

    public int getTotalCount() {
        return totalCount;
    }

    public int getDownloadedCount() {
        return downloadedCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setDownloadedCount(int downloadedCount) {
        this.downloadedCount = downloadedCount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
