package io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import kotlin.io.FilesKt;

/**
 * Reads and writes a whole file as text. Bit 1 of mask means the charset was not given: UTF-8 is
 * used. marker is unused.
 */
public abstract class TextFileUtils {

    public static String readText(File file, Charset charset, int mask, Object marker) throws IOException {
        // With bit 1 set, any charset passed is ignored; only a clear bit uses the argument.
        return FilesKt.readText(file, (mask & 1) != 0 ? StandardCharsets.UTF_8 : charset);
    }

    public static void writeText(File file, String text, Charset charset, int mask, Object marker) throws IOException {
        // Replaces the whole file's content, creating the file when it is absent.
        FilesKt.writeText(file, text, (mask & 1) != 0 ? StandardCharsets.UTF_8 : charset);
    }
}
