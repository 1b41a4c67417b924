/*
 * Mutable holder of timing, page, count and flag values, with a setter and a getter for each of
 * its 21 fields and no other logic. Setters store values without checks. Because the fields are
 * also public, a direct write and a setter call have the same effect. Time-like values are longs
 * and page and count values are ints. Nothing converts units or derives one value from another, so
 * elapsed, duration and pauseDuration are whatever callers last stored.
 */
package app.user;

public final class ReadProgress {

    public long startTime;
    public long lastTime;
    public long elapsed;
    public long duration;
    public int pageCount;
    /**
     * startPage and endPage start at -1. Every other field starts at Java's default of zero or
     * false.
     */
    public int startPage = -1;
    public int endPage = -1;
    public boolean active;
    /**
     * Changes only through its setter or a direct write; nothing in this class increments it.
     */
    public int retryCount;

    // The chapter being read and how it is being read, for the read-start and read-end reports.
    public int chapterIdx;
    public int novelId;
    public long playDuration;
    public long lastStartTime;
    public long loadStartTime;
    public long localSeconds;
    public int readPage;
    public boolean done;
    public boolean loaded;
    public boolean localLoad;
    public boolean free;
    public long pauseDuration;

    /**
     * No member is synchronized or volatile. A value written on one thread is only guaranteed
     * visible on another through the callers' own synchronization.
     */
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
    /**
     * From here on, the setters and getters cover the fields declared under the chapter comment,
     * from chapterIdx through pauseDuration.
     */
    public final void setChapterIdx(int chapterIdx) {
        this.chapterIdx = chapterIdx;
    }

    public final int getChapterIdx() {
        return chapterIdx;
    }

    public final void setNovelId(int novelId) {
        this.novelId = novelId;
    }

    public final int getNovelId() {
        return novelId;
    }

    public final void setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
    }

    public final long getPlayDuration() {
        return playDuration;
    }

    public final void setLastStartTime(long lastStartTime) {
        this.lastStartTime = lastStartTime;
    }

    public final long getLastStartTime() {
        return lastStartTime;
    }

    public final void setLoadStartTime(long loadStartTime) {
        this.loadStartTime = loadStartTime;
    }

    public final long getLoadStartTime() {
        return loadStartTime;
    }

    public final void setLocalSeconds(long localSeconds) {
        this.localSeconds = localSeconds;
    }

    public final long getLocalSeconds() {
        return localSeconds;
    }

    public final void setReadPage(int readPage) {
        this.readPage = readPage;
    }

    public final int getReadPage() {
        return readPage;
    }

    public final void setDone(boolean done) {
        this.done = done;
    }

    public final boolean isDone() {
        return done;
    }

    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final void setLocalLoad(boolean localLoad) {
        this.localLoad = localLoad;
    }

    public final boolean isLocalLoad() {
        return localLoad;
    }

    public final void setFree(boolean free) {
        this.free = free;
    }

    public final boolean isFree() {
        return free;
    }

    public final void setPauseDuration(long pauseDuration) {
        this.pauseDuration = pauseDuration;
    }

    public final long getPauseDuration() {
        return pauseDuration;
    }
}
