/*
 * Static entry points that pass text reads and writes to TextFileUtils and deletion to
 * BaseFileUtils. Charset, mask and marker are passed through unchanged, and no method adds
 * behavior of its own.
 */
package io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public abstract class FileUtils extends BaseFileUtils {
    public static String readText(File $this$readText, Charset charset, int mask, Object marker) throws IOException {
        return TextFileUtils.readText($this$readText, charset, mask, marker);
    }

    public static void writeText(File $this$writeText, String text, Charset charset, int mask, Object marker) throws IOException {
        TextFileUtils.writeText($this$writeText, text, charset, mask, marker);
    }

    public static boolean deleteFile(File file){
        return BaseFileUtils.deleteFile(file);
    }
}
