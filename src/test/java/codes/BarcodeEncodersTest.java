/*
 * Tests the app's QR, Aztec and Reed-Solomon encoders by decoding their output with the ZXing
 * readers and decoder. decode turns a BitMatrix into ARGB pixels, black for a set module and white
 * otherwise, and runs them through a HybridBinarizer so a library reader can read the symbol back.
 * The tests check that text comes back unchanged, and that a wrong format, empty text or zero
 * check symbols throw IllegalArgumentException.
 */
package codes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.qrcode.QrCodeWriter;
import aztec.AztecWriter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.aztec.AztecReader;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.qrcode.QRCodeReader;
import java.util.Map;
import org.junit.Test;
import reedsolomon.GaloisField;
import reedsolomon.ReedSolomonEncoder;

public class BarcodeEncodersTest {

    static String decode(Reader reader, BitMatrix matrix) throws Exception {
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        return reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void qrCodeDecodesBackToTheText() throws Exception {
        // Error correction level H and a margin of 2 are passed as hints, and the matrix is scaled
        // to the requested width of 200.
        BitMatrix m = new QrCodeWriter().encode("https://example.com/book/42", BarcodeFormat.QR_CODE, 200, 200,
                Map.of(EncodeHintType.ERROR_CORRECTION, "H", EncodeHintType.MARGIN, 2));
        assertEquals(200, m.getWidth());
        assertEquals("https://example.com/book/42", decode(new QRCodeReader(), m));
    }

    @Test
    public void qrCodeRejectsOtherFormatsAndEmptyText() {
        assertThrows(IllegalArgumentException.class, () -> new QrCodeWriter().encode("x", BarcodeFormat.AZTEC, 10, 10));
        assertThrows(IllegalArgumentException.class, () -> new QrCodeWriter().encode("", BarcodeFormat.QR_CODE, 10, 10));
    }

    @Test
    public void aztecCodeDecodesBackToTheText() throws Exception {
        BitMatrix m = new AztecWriter().encode("Chapter 7: invite code 9XQ2", BarcodeFormat.AZTEC, 150, 150);
        assertEquals("Chapter 7: invite code 9XQ2", decode(new AztecReader(), m));
        assertThrows(IllegalArgumentException.class, () -> new AztecWriter().encode("x", BarcodeFormat.QR_CODE, 10, 10));
    }

    @Test
    public void reedSolomonCheckSymbolsRepairAnError() throws Exception {
        int[] data = {32, 91, 11, 120, 209, 114, 220, 77, 67, 64, 236, 17, 236, 17, 236, 17};
        // The word has room for the 16 data symbols plus 10 check symbols, and encode fills the
        // last 10 in place.
        int[] word = new int[data.length + 10];
        System.arraycopy(data, 0, word, 0, data.length);
        new ReedSolomonEncoder(GaloisField.field256Zero).encode(word, 10);
        int[] damaged = word.clone();
        // Two symbols are damaged; 10 check symbols can correct up to 5 errors, so the decoder
        // must restore the word exactly, in place.
        damaged[3] ^= 0x5A;
        damaged[12] ^= 0x01;
        // Decoding with ZXing's QR field only restores the word if field256Zero builds the same
        // field.
        new ReedSolomonDecoder(GenericGF.QR_CODE_FIELD_256).decode(damaged, 10);
        assertArrayEquals(word, damaged);
        assertThrows(IllegalArgumentException.class, () -> new ReedSolomonEncoder(GaloisField.field256Zero).encode(new int[4], 0));
    }
}
