package app.user;

/**
 * A mutable holder for one reading session. The start and end pages are -1 until they are set.
 * Nothing here keeps the fields consistent with one another; that is up to the callers.
 */
public final class ReadProgress {

    public long startTime;
    public long lastTime;
    public long elapsed;
    public long duration;
    public int pageCount;
    /**
     * -1 marks a page that has not been set yet.
     */
    public int startPage = -1;
    public int endPage = -1;
    public boolean active;
    public int retryCount;

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public final void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public final void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public final void setEndPage(int endPage) {
        this.endPage = endPage;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final long getLastTime() {
        return this.lastTime;
    }

    public final long getElapsed() {
        return this.elapsed;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final int getPageCount() {
        return this.pageCount;
    }

    public final int getStartPage() {
        return this.startPage;
    }

    public final int getEndPage() {
        return this.endPage;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }
}
