/*
 * Mutable holder for download display state: two flags, a timestamp and two int codes, each
 * written by a plain setter with no checks. Level and status start at -1 rather than 0. Level has
 * a setter but no getter, so readers use the public field directly.
 */
package app.user;

public final class DownloadState {

    public boolean enabled;
    public boolean visible;
    public long timestamp;
    public int level = -1;
    public int status = -1;

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final int getStatus() {
        return this.status;
    }
}
