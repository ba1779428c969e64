package quamerex;

import static org.junit.Assert.assertEquals;

import com.google.zxing.common.BitArray;
import org.junit.Test;

/**
 * TextDecoder reads a general-purpose field of GS1 DataBar Expanded: numeric, then alphanumeric.
 */
public class TextDecoderTest {

    @Test
    public void decodesNumericAndAlphanumericFields() throws Exception {
        BitArray bits = new BitArray();
        String digits = "019501234567890310";
        for (int i = 0; i < digits.length(); i += 2) {
            // A numeric block: 11 * first digit + second digit + 8, in 7 bits.
            bits.appendBits(11 * (digits.charAt(i) - '0') + digits.charAt(i + 1) - '0' + 8, 7);
        }
        bits.appendBits(0, 4); // latch to alphanumeric
        for (char c : "ABC".toCharArray()) {
            bits.appendBits(c - 'A' + 32, 6);
        }
        bits.appendBits(15, 5); // FNC1 ends the variable-length field
        bits.appendBits(7, 5); // '2'
        bits.appendBits(6, 5); // '1'
        bits.appendBits(13, 5); // '8'

        assertEquals("(01)95012345678903(10)ABC(21)8",
                new TextDecoder(bits).decode(new StringBuilder(), 0));
    }
}
