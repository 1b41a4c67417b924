/*
 * Exercises library helpers on small inputs: a text codec, sequences called from Java, an ArrayMap
 * and its views, a line reader, an image disk cache, and file and Closeable helpers; the file
 * tests work under a temporary folder that JUnit makes afresh for each test.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.reader.LineReader;
import codec.Base642;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import diskcache.UnlimitedDiskCache;
import io.CloseableUtils;
import io.FileUtils;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequenceScope;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import sequences.SequencesKt;
import util.collections.ArrayMap;

public class LibraryCodeTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void base642RoundTripsEveryTailLength() {
        for (int n = 0; n <= 7; n++) {
            byte[] data = new byte[n];
            for (int i = 0; i < n; i++) data[i] = (byte) (i * 97 - 120);
            String text = Base642.encode(data);
            // Encoded length is n*4/3 rounded up with no padding: n = 1 gives 2 characters, 2
            // gives 3, 3 gives 4, 4 gives 6.
            assertEquals((n * 4 + 2) / 3, text.length());
            assertArrayEquals(data, Base642.decode(text));
        }
        assertEquals("..", Base642.encode(new byte[1]));
    }

    @Test
    public void sequencesGenerateFilterMapAndJoin() {
        // The lambda is the suspending block seen from Java, taking the scope and a continuation;
        // since numbers is iterated again below, each new iterator must rerun this block and yield
        // the six values afresh.
        Sequence numbers = SequencesKt.generateSequence((scope, continuation) -> {
            SequenceScope s = (SequenceScope) scope;
            return s.yieldAll(Arrays.asList(1, 2, 3, 4, 5, 6).iterator(), (kotlin.coroutines.Continuation<Unit>) continuation);
        });
        Sequence evens = SequencesKt.map(SequencesKt.filter(numbers, x -> (Integer) x % 2 == 0), x -> (Integer) x * 10);
        assertEquals(List.of(20, 40, 60), SequencesKt.toList(evens));
        // Dropping the first leaves 2 to 6; a limit of 2 keeps 2 and 3, then "..." marks the rest,
        // all inside "<" and ">".
        assertEquals("<2, 3, ...>", SequencesKt.joinText(SequencesKt.drop(numbers, 1), null, "<", ">", 2, "...", null, 1 | 32, null));
        assertEquals(List.of(1, 2), SequencesKt.toList(SequencesKt.take(numbers, 2)));

        Iterator<Integer> source = Arrays.asList(7, 8, 9).iterator();
        Sequence once = SequencesKt.constrainOnce(SequencesKt.asSequence(source));
        once.iterator();
        // constrainOnce allows a single iterator() call; the second throws IllegalStateException.
        assertThrows(IllegalStateException.class, once::iterator);

        Sequence remembered = SequencesKt.memoize(SequencesKt.asSequence(Arrays.asList(1, 2, 3).iterator()));
        assertEquals(List.of(1, 2, 3), SequencesKt.toList(remembered));
        // The source iterator is one-shot, so getting all three values a second time shows memoize
        // kept them.
        assertEquals(List.of(1, 2, 3), SequencesKt.toList(remembered));
    }

    @Test
    public void arrayMapKeepsEntriesAndItsViewsWriteThrough() {
        ArrayMap<String, Integer> map = new ArrayMap<>();
        map.putAll(Map.of("a", 1, "b", 2, "c", 3));
        map.put(null, 0);
        map.put("a", 10);
        // A null key is allowed and putting "a" again replaces its value, so the map holds a, b, c
        // and null.
        assertEquals(4, map.size());
        assertEquals(Integer.valueOf(10), map.get("a"));
        assertEquals(Integer.valueOf(0), map.get(null));
        assertTrue(map.containsAllOf(List.of("a", "b")));
        assertFalse(map.containsAllOf(List.of("a", "z")));

        // The key set writes through: removing "b" from it removes the entry.
        map.keySet().remove("b");
        assertFalse(map.containsKey("b"));
        for (Map.Entry<String, Integer> e : map.entrySet()) if ("c".equals(e.getKey())) e.setValue(30);
        assertEquals(Integer.valueOf(30), map.get("c"));
        // values.next() == 0 unboxes the Integer; removing through the values iterator drops the
        // null-key entry, leaving a and c.
        Iterator<Integer> values = map.values().iterator();
        while (values.hasNext()) if (values.next() == 0) values.remove();
        assertNull(map.get(null));
        assertEquals(2, map.size());

        ArrayMap<String, Integer> copy = new ArrayMap<>(map);
        assertEquals(map, copy);
        map.keySet().clear();
        assertTrue(map.isEmpty());
    }

    @Test
    public void lineReaderSplitsLinesAcrossFills() throws IOException {
        byte[] text = "first\r\nsecond line is longer\n\nlast".getBytes(StandardCharsets.US_ASCII);
        // With a capacity of 4, every non-empty line is longer than one fill, so readLine has to
        // join several reads; "\r\n" is stripped like "\n".
        LineReader r = new LineReader(new ByteArrayInputStream(text), 4, StandardCharsets.US_ASCII);
        assertEquals("first", r.readLine());
        assertEquals("second line is longer", r.readLine());
        assertEquals("", r.readLine());
        // The trailing "last" has no line end, so it is not returned and the reader throws
        // EOFException instead.
        assertThrows(EOFException.class, r::readLine);
        r.close();
        assertThrows(IOException.class, r::readLine);
        // Without a capacity, the reader still rejects UTF-16 with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new LineReader(new ByteArrayInputStream(text), StandardCharsets.UTF_16));
    }

    @Test
    public void diskCacheSavesUnderTheKeyAndCleansUpFailures() throws IOException {
        File dir = new File(tmp.getRoot(), "covers");
        // HashCodeFileNameGenerator turns each URL key into the file name under dir.
        UnlimitedDiskCache cache = new UnlimitedDiskCache(dir, null, new HashCodeFileNameGenerator());
        byte[] cover = new byte[70_000];
        Arrays.fill(cover, (byte) 7);
        assertTrue(cache.saveStream("https://cdn/cover/1.png", new ByteArrayInputStream(cover), null));
        assertArrayEquals(cover, Files.readAllBytes(cache.get("https://cdn/cover/1.png").toPath()));

        // A listener that stops the copy leaves no file, not even the temporary one.
        assertFalse(cache.saveStream("https://cdn/cover/2.png", new ByteArrayInputStream(cover), (current, total) -> false));
        assertFalse(cache.get("https://cdn/cover/2.png").exists());
        assertEquals(1, dir.list().length);
        cache.clear();
        assertEquals(0, dir.list().length);
    }

    @Test
    public void fileUtilsAndCloseableUtils() throws Exception {
        File f = new File(tmp.getRoot(), "notes/n.txt");
        f.getParentFile().mkdirs();
        FileUtils.writeText(f, "héllo", null, 1, null);
        // Reading back as UTF-8 gives "héllo" again, so writeText stored the text in UTF-8.
        assertEquals("héllo", FileUtils.readText(f, StandardCharsets.UTF_8, 0, null));
        // deleteFile removes the directory together with the file inside it.
        assertTrue(FileUtils.deleteFile(f.getParentFile()));
        assertFalse(f.getParentFile().exists());

        IOException first = new IOException("read failed");
        Closeable failing = () -> { throw new IOException("close failed"); };
        // With a primary exception, the close failure is attached to it as suppressed rather than
        // thrown; with null, below, it is thrown itself.
        CloseableUtils.closeAndAddSuppressed(failing, first);
        assertEquals("close failed", first.getSuppressed()[0].getMessage());
        IOException thrown = assertThrows(IOException.class, () -> CloseableUtils.closeAndAddSuppressed(failing, null));
        assertEquals("close failed", thrown.getMessage());
    }
}
