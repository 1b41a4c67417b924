/*
 * Stores the install status, byte counts, error code and package name of one InstallState, so they
 * can be returned through InstallState's accessor methods and compared by value. equals accepts
 * any InstallState, not just this class, and compares all five accessor results. hashCode mixes
 * the same five values, so two objects that are equal under equals hash alike. toString lists the
 * values under the InstallState name.
 */
package app.install;

import com.google.android.play.core.install.InstallState;

/**
 * Immutable value holding one install state snapshot. The accessors map to the five fields.
 */
public final class InstallStateValue extends InstallState {
    public final int installStatus;
    public final long bytesDownloaded;
    public final long totalBytesToDownload;
    public final int installErrorCode;
    public final String packageName;

    public InstallStateValue(int installStatus, long bytesDownloaded, long totalBytesToDownload, int installErrorCode, String packageName) {
        this.installStatus = installStatus;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.installErrorCode = installErrorCode;
        // packageName is the only argument checked, and null throws NullPointerException. That
        // lets equals and hashCode call methods on it without their own null checks.
        if (packageName != null) {
            this.packageName = packageName;
            return;
        }
        throw new NullPointerException("Null packageName");
    }

    @Override
    public final long bytesDownloaded() {
        return this.bytesDownloaded;
    }

    @Override
    public final int installErrorCode() {
        return this.installErrorCode;
    }

    @Override
    public final int installStatus() {
        return this.installStatus;
    }

    @Override
    public final String packageName() {
        return this.packageName;
    }

    @Override
    public final long totalBytesToDownload() {
        return this.totalBytesToDownload;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any other type returns false, and so does null, because instanceof is false for null.
        if (obj instanceof InstallState) {
            InstallState installState = (InstallState) obj;
            if (this.installStatus != installState.installStatus() || this.bytesDownloaded != installState.bytesDownloaded() || this.totalBytesToDownload != installState.totalBytesToDownload() || this.installErrorCode != installState.installErrorCode() || !this.packageName.equals(installState.packageName())) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int status = this.installStatus;
        long downloaded = this.bytesDownloaded;
        long total = this.totalBytesToDownload;
        // Each step XORs in one value and then multiplies by 1000003. Each long is first folded to
        // an int by XORing its high and low 32 bits: bytesDownloaded 4294967301 (2^32 + 5) folds
        // to 5 ^ 1 = 4.
        return ((((((((status ^ 1000003) * 1000003) ^ ((int) (downloaded ^ (downloaded >>> 32)))) * 1000003) ^ ((int) ((total >>> 32) ^ total))) * 1000003) ^ this.installErrorCode) * 1000003) ^ this.packageName.hashCode();
    }

    @Override
    public final String toString() {
        int status = this.installStatus;
        long downloaded = this.bytesDownloaded;
        long total = this.totalBytesToDownload;
        int errorCode = this.installErrorCode;
        String name = this.packageName;
        StringBuilder sb = new StringBuilder();
        sb.append("InstallState{installStatus=");
        sb.append(status);
        sb.append(", bytesDownloaded=");
        sb.append(downloaded);
        sb.append(", totalBytesToDownload=");
        sb.append(total);
        sb.append(", installErrorCode=");
        sb.append(errorCode);
        sb.append(", packageName=");
        sb.append(name);
        sb.append("}");
        return sb.toString();
    }
}
