/*
 * Encodes a string as a QR code and renders it into a BitMatrix at least as large as requested.
 * encode validates the input and reads the error-correction level (default L) and quiet-zone width
 * (default 4) from hints. It then calls the ZXing Encoder and hands the result to renderMatrix.
 * renderMatrix scales each module by the largest whole factor that fits the code and its quiet
 * zone, and centers the result in the output.
 */
package app.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.Writer;

import com.google.zxing.common.BitMatrix;

import java.util.Map;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

public final class QrCodeWriter implements Writer {
    public static BitMatrix renderMatrix(QRCode qrCode, int width, int height, int margin) {
        ByteMatrix qrMatrix = qrCode.getMatrix();
        if (qrMatrix == null) {
            // Thrown when the encoder produced no module matrix.
            throw new IllegalStateException();
        } else {
            int matrixWidth = qrMatrix.getWidth();
            int matrixHeight = qrMatrix.getHeight();
            // The quiet zone appears on both sides, so it is doubled. The shift gives the same
            // value as margin * 2 on the next line.
            int marginVal = (margin << 1);
            int qrCodeWidth = matrixWidth + marginVal;
            int qrCodeHeight = matrixHeight + margin * 2;
            int outputWidth = Math.max(width, qrCodeWidth);
            int outputHeight = Math.max(height, qrCodeHeight);
            // Example: a 21x21 matrix with margin 4 needs 29 units. For a 200x200 request,
            // multiple = 200/29 = 6 and leftPadding = (200 - 126)/2 = 37. With a 0x0 request the
            // output grows to 29x29, multiple is 1 and the padding is 4.
            int multiple = Math.min(outputWidth / qrCodeWidth, outputHeight / qrCodeHeight);
            int leftPadding = (outputWidth - matrixWidth * multiple) / 2;
            int topPadding = (outputHeight - matrixHeight * multiple) / 2;
            BitMatrix output = new BitMatrix(outputWidth, outputHeight);
            int inputY = 0;

            for (int outputY = topPadding; inputY < matrixHeight; outputY += multiple) {
                int outputX = leftPadding;

                for (int inputX = 0; inputX < matrixWidth; outputX += multiple) {
                    // Each dark module becomes a multiple x multiple block of set bits; light
                    // modules and the padding stay unset.
                    if (qrMatrix.get(inputX, inputY) == 1) {
                        output.setRegion(outputX, outputY, multiple, multiple);
                    }
                    ++inputX;
                }
                ++inputY;
            }

            return output;
        }
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // Passing null hints means error correction L and a quiet zone of 4.
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) throws WriterException {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        } else if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        } else if (width >= 0 && height >= 0) {
            ErrorCorrectionLevel errorCorrection = ErrorCorrectionLevel.L;
            int quietZone = 4;
            if (hints != null) {
                if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                    // The hint is read through its string form, so an ErrorCorrectionLevel or its
                    // name works; any other text makes valueOf throw IllegalArgumentException.
                    errorCorrection = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
                }

                if (hints.containsKey(EncodeHintType.MARGIN)) {
                    // A non-numeric margin hint throws NumberFormatException.
                    quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
                }
            }

            QRCode code = Encoder.encode(contents, errorCorrection, hints);
            return renderMatrix(code, width, height, quietZone);
        } else {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }
    }
}
