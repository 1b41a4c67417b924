package app.reader;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The charset LineReader reads: US-ASCII, whose every byte is one character. */
public final class Charsets {
    /**
     * One byte per character, so byte offsets equal character offsets.
     */
    public static final Charset SUPPORTED = StandardCharsets.US_ASCII;

    private Charsets() {
    }
}
