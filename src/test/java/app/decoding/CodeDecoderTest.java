package app.decoding;

import static org.junit.Assert.assertEquals;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;
import com.google.zxing.maxicode.decoder.Decoder;
import java.util.Arrays;
import org.junit.Test;

/**
 * CodeDecoder reads a mode 4 MaxiCode matrix built here; zxing's own MaxiCode decoder reads the
 * same matrix the same way.
 */
public class CodeDecoderTest {

    @Test
    public void decodesMode4Symbol() throws Exception {
        // 94 data codewords: 10 for the primary message and 84 for the secondary, which is two
        // blocks of 42.
        int[] data = new int[94];
        Arrays.fill(data, 33); // pad
        // Mode 4, "MAXI 42", latch B, "ab", NS 123456789.
        int[] message = {4, 13, 1, 24, 9, 32, 52, 50, 63, 1, 2, 31, 7, 22, 60, 52, 21};
        System.arraycopy(message, 0, data, 0, message.length);

        // Primary: 10 data + 10 check codewords; secondary: two interleaved blocks of 42 + 20.
        ReedSolomonEncoder encoder = new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64);
        // 144 codewords in the symbol: 20 primary (10 data + 10 check) and 124 secondary (2 × 62).
        int[] raw = new int[144];
        int[] primary = Arrays.copyOf(data, 20);
        // The encoder writes the 10 check codewords in place into the last 10 entries of the
        // array.
        encoder.encode(primary, 10);
        System.arraycopy(primary, 0, raw, 0, 20);
        for (int half = 0; half < 2; half++) {
            int[] block = new int[62];
            for (int j = 0; j < 42; j++) {
                // Block half takes every other secondary codeword: half 0 gets data[10], data[12]
                // and so on, half 1 gets data[11], data[13] and so on.
                block[j] = data[10 + 2 * j + half];
            }
            encoder.encode(block, 20);
            for (int j = 0; j < 62; j++) {
                raw[20 + 2 * j + half] = block[j];
            }
        }

        // Each module's bit, found by reading a matrix with that module alone set.
        BitMatrix symbol = new BitMatrix(30, 33);
        // A module is set when the codeword bit it alone lights up is also set in raw. A module
        // that lights no bit stays unset.
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 30; x++) {
                BitMatrix one = new BitMatrix(30, 33);
                one.set(x, y);
                byte[] codewords = new CodewordReader(one).readCodewords();
                for (int i = 0; i < 144; i++) {
                    if ((codewords[i] & raw[i]) != 0) {
                        symbol.set(x, y);
                    }
                }
            }
        }

        String expected = "MAXI 42ab123456789";
        // The second argument is null, so the decode runs without hints.
        assertEquals(expected, new CodeDecoder().decode(symbol, null).getText());
        assertEquals(expected, new Decoder().decode(symbol).getText());
    }
}
