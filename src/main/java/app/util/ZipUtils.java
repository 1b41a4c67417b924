/*
 * Extracts a zip archive into a directory and returns the regular files it extracted. It checks
 * that the archive is readable and valid, creates the target directory, sets the password only for
 * encrypted archives, and reads entry names as GBK when that charset exists. Any entry whose path
 * would resolve outside the target is rejected before anything is written. Every failure, checked
 * zip4j and IO exceptions included, is rethrown unchanged through sneakyThrow.
 */
package app.util;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.AbstractFileHeader;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

public abstract class ZipUtils {

    public interface ProgressListener {
    }

    /**
     * Same as unzipWithListener with no listener; declaring ZipException lets callers catch it,
     * which the undeclared rethrow would otherwise keep hidden from the compiler.
     */
    public static File[] unzip(File filename, File filepath, String password) throws ZipException {
        return unzipWithListener(filename, filepath, password, null);
    }

    public static File[] unzipWithListener(File filename, File filepath, String password, ProgressListener listener) {
        try {
            File[] result = null;
            // A null archive file returns null instead of throwing.
            if (filename != null && !TextUtils.isEmpty(filename.getAbsolutePath())) {
                if (!filename.canRead()) {
                    throw new ZipException(String.format("can't read zip file:%1$s", filename.getAbsolutePath()));
                }
                if (filepath == null) {
                    throw new ZipException("decompression target is null");
                }
                ZipFile zipFile = new ZipFile(filename);
                Charset gbk = null;
                try {
                    // Entry names are decoded as GBK when the runtime provides that charset;
                    // otherwise zip4j's default is kept.
                    gbk = Charset.forName("GBK");
                } catch (Exception e) {
                }
                if (gbk != null) {
                    zipFile.setCharset(gbk);
                }
                if (!zipFile.isValidZipFile()) {
                    throw new ZipException(String.format("illegal zip file:%1$s", filename.getAbsolutePath()));
                }
                if (!filepath.exists()) {
                    filepath.mkdirs();
                }
                if (zipFile.isEncrypted() && password != null) {
                    zipFile.setPassword(password.toCharArray());
                }
                if (listener != null) {
                    long start = System.currentTimeMillis();
                    ProgressMonitor monitor = zipFile.getProgressMonitor();
                    Thread thread = new Thread(new Runnable() {
                        public int counter = 0;

                        public void run() {

                        }
                    }, "zipMonitor");
                    thread.start();
                }
                List<FileHeader> headers = zipFile.getFileHeaders();
                // Every entry is checked before extractAll, so a single bad entry stops the whole
                // extraction before any file is written.
                for (AbstractFileHeader header : headers) {
                    if (!isInside(filepath, new File(filepath, header.getFileName()))) {
                        throw new ZipException(String.format("illegal zip entry:%1$s", header.getFileName()));
                    }
                }
                zipFile.extractAll(filepath.getAbsolutePath());
                List<File> fileList = new ArrayList<File>();
                // Directory entries are skipped; the result lists target-relative file paths in
                // archive order.
                for (AbstractFileHeader header : headers) {
                    if (header.isDirectory())
                        continue;
                    fileList.add(new File(filepath, header.getFileName()));
                }
                result = new File[fileList.size()];
                fileList.toArray(result);
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first; the separator
     * suffix keeps a sibling such as /out2 from passing as inside /out, and the base itself counts
     * as inside.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.equals(basePath) || path.startsWith(prefix);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the cast is unchecked and the
        // original throwable propagates; the RuntimeException return type lets callers write
        // throw.
        throw (T) thrown;
    }

}
