/*
 * Round-trips a fixed text through each reader. The matching zxing writer encodes the text into a
 * BitMatrix, image draws that matrix onto a white bitmap with a quiet zone, and the reader must
 * return the same text. The same reader given a blank matrix of equal size must throw
 * NotFoundException.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import barcode.datamatrix.DataMatrixReader;
import barcode.pdf417.Pdf417Reader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Writer;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import image.decode.HybridBinarizer;
import java.util.Arrays;
import org.junit.Test;
import y8.b_2;

/**
 * Each zxing-copy reader reads a code drawn by zxing's own writer and finds nothing on a blank
 * image.
 */
public class ZxingCopiesTest {

    private static final String TEXT = "Serviceos 42 scan-test";

    @Test
    public void qrCodeReader() throws Exception {
        check(new QrCodeReader(), new QRCodeWriter(), BarcodeFormat.QR_CODE, 200, 200);
    }

    @Test
    public void pdf417Reader() throws Exception {
        check(new Pdf417Reader(), new PDF417Writer(), BarcodeFormat.PDF_417, 400, 160);
    }

    @Test
    public void dataMatrixReader() throws Exception {
        check(new DataMatrixReader(), new DataMatrixWriter(), BarcodeFormat.DATA_MATRIX, 200, 200);
    }

    @Test
    public void aztecReader() throws Exception {
        check(new b_2(), new AztecWriter(), BarcodeFormat.AZTEC, 200, 200);
    }

    private static void check(Reader reader, Writer writer, BarcodeFormat format, int width, int height)
            throws Exception {
        BitMatrix code = writer.encode(TEXT, format, width, height);
        assertEquals(TEXT, reader.decode(image(code)).getText());
        // An all-white image checks that the reader reports no code instead of returning a result.
        assertThrows(NotFoundException.class, () -> reader.decode(image(new BitMatrix(width, height))));
    }

    /** Draws the matrix black on white with a 20-pixel quiet zone. */
    private static BinaryBitmap image(BitMatrix code) {
        int quiet = 20;
        // A 200 by 200 matrix becomes a 240 by 240 image, with 20 pixels of white on each side.
        int width = code.getWidth() + 2 * quiet;
        int height = code.getHeight() + 2 * quiet;
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Modules shift right and down by the quiet zone: module (0, 0) of a 200-wide
                    // matrix lands at index 20 * 240 + 20 = 4820.
                    pixels[(y + quiet) * width + x + quiet] = 0xFF000000;
                }
            }
        }
        // Pixels are opaque ARGB, black 0xFF000000 and white 0xFFFFFFFF, which RGBLuminanceSource
        // turns into luminance for HybridBinarizer to threshold.
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
    }
}
