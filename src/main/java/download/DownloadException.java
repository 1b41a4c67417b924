/*
 * A checked exception that carries a message describing a download failure.
 */
package download;

public class DownloadException extends Exception {
    public DownloadException(String message) {
        super(message);
    }
}
