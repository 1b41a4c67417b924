package app.reader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Reads lines ending in {@code "\n"} or {@code "\r\n"} from an {@link InputStream}, buffering the
 * input. Only the charset {@link Charsets#SUPPORTED} is accepted.
 */
public class LineReader implements Closeable {
  public final InputStream inputStream;
  public final Charset charset;

  /*
   * Buffered data is stored in {@code buf}. As long as no exception occurs, 0 <= pos <= limit
   * and the data in the buffer is stored in buf[pos..limit]. Once an exception is encountered,
   * limit is set to -1.
   */
  public byte[] buf;
  public int pos;
  public int limit;

  /**
   * Creates a new line reader with the specified capacity and charset.
   *
   * @param inputStream the stream to read data from
   * @param capacity the capacity of the buffer
   * @param charset    the charset
   *
   * @throws IllegalArgumentException if [capacity] is negative or [charset] is not supported
   * @throws NullPointerException if [inputStream] or [charset] is null
   */
  public LineReader(InputStream inputStream, int capacity, Charset charset) {
    if (inputStream == null || charset == null) {
      throw new NullPointerException();
    }
    if (capacity < 0) {
      throw new IllegalArgumentException("capacity <= 0");
    }
    if (!(charset.equals(Charsets.SUPPORTED))) {
      throw new IllegalArgumentException("Unsupported encoding");
    }

    this.inputStream = inputStream;
    this.charset = charset;
    this.buf = new byte[capacity];
  }

  public LineReader(InputStream inputStream, Charset charset) {
    this(inputStream, 8192, charset);
  }

  /**
   * Reads new input data into the buffer. Call only with pos == limit.
   */
  public final void fill() throws IOException {
    // Reads into the whole buffer from index 0, so anything between pos and limit that was not
    // consumed yet is overwritten.
    int result = inputStream.read(buf, 0, buf.length);
    if (result == -1) {
      // End of stream leaves pos and limit as they were, so a limit of -1 set by readLine stays in
      // place.
      throw new EOFException();
    }
    pos = 0;
    limit = result;
  }

  @Override
  public void close() throws IOException {
    // Locks on the stream, the same lock readLine holds, so close never clears buf while a read is
    // running.
    synchronized (inputStream) {
      // A null buf marks the reader as closed, so a second close does nothing and the stream is
      // closed only once.
      if (buf != null) {
        buf = null;
        inputStream.close();
      }
    }
  }

  /**
   * Reads the next line. A line ends with {@code "\n"} or {@code "\r\n"},
   * this end of line marker is not included in the result.
   *
   * @return the next line from the input
   *
   * @throws IOException for underlying {@code InputStream} errors.
   * @throws EOFException for the end of source stream.
   */
  public String readLine() throws IOException {
    synchronized (inputStream) {
      if (buf == null) {
        throw new IOException("LineReader is closed");
      }
      // Read more data if we are at the end of the buffered data.
      // Though it's an error to read after an exception, we will let {@code fill()}
      // throw the appropriate exception rather than doing it here.
      if (pos >= limit) {
        // When limit is -1 after an earlier failure, pos >= limit holds and fill runs again.
        fill();
      }

      // Try to find LF in the buffered data and return the line if successful.
      for (int i = pos; i != limit; ++i) {
        if (buf[i] == '\n') {
          // A CR right before the LF is dropped only when it lies inside this line, so "a\r\n"
          // gives "a" and a bare "\n" gives "".
          int lineEnd = (i != pos && buf[i - 1] == '\r') ? i - 1 : i;
          String res = new String(buf, pos, lineEnd - pos, charset.name());
          // Skips past the LF so the next call starts on the following line.
          pos = i + 1;
          return res;
        }
      }

      // Let's anticipate up to 80 characters on top of those already read.
      ByteArrayOutputStream out = new ByteArrayOutputStream(limit - pos + 80) {
        @Override
        public String toString() {
          // A CR is dropped only from the very end of the collected bytes, which covers a CRLF
          // pair split across two fills.
          int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
          try {
            return new String(buf, 0, length, charsetOf(LineReader.this).name());
          } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e); // Since we control the charset this will never happen.
          }
        }
      };

      while (true) {
        // Copies the unfinished tail before fill overwrites the buffer.
        out.write(buf, pos, limit - pos);
        // Mark unterminated line in case fill throws EOFException or IOException.
        limit = -1;
        fill();

        // Try to find LF in the buffered data and return the line if successful.
        for (int i = pos; i != limit; ++i) {
          if (buf[i] == '\n') {
            // When the LF is the first byte of the new fill, there is nothing new to copy.
            if (i != pos) {
              out.write(buf, pos, i - pos);
            }
            pos = i + 1;
            return out.toString();
          }
        }
      }
    }
  }

  public static Charset charsetOf(LineReader lineReader) {
    return lineReader.charset;
  }

}
