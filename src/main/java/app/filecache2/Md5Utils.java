package app.filecache2;

/**
 * MD5 names of the cache: the full hex digest, and its middle half that names a book's folder.
 */
public abstract class Md5Utils extends HashUtils {

    public static String md5(String msg) {
        return hexDigest(msg);
    }

    public static String md5Half(String msg) {
        // Shorter name of the same input; equal inputs give the same folder.
        return shortHexDigest(msg);
    }
}
