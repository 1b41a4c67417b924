/*
 * Checked exception for a failed image request that keeps the numeric response code both in its
 * message and as a readable field.
 */
package com.pelnoren.audiobook.app.image.core.download;

public class IODownloadException extends Exception {

    private final int mResponseCode;

    public IODownloadException(int responseCode) {
        super("Image request failed with response code " + responseCode);
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
