package quamerex;

import static org.junit.Assert.assertEquals;

import com.google.zxing.common.BitArray;
import org.junit.Test;

/**
 * TextDecoder reads a general-purpose field of GS1 DataBar Expanded: numeric, then alphanumeric.
 */
public class TextDecoderTest {

    /** Numeric blocks of the given digits, a latch to alphanumeric, then the given letters. */
    private static BitArray numericThenLetters(String digits, String letters) {
        BitArray bits = new BitArray();
        // Digits go in pairs, so the digit string must have even length. For example, "95" gives
        // 11*9+5+8 = 112, which fits in 7 bits.
        for (int i = 0; i < digits.length(); i += 2) {
            // A numeric block: 11 * first digit + second digit + 8, in 7 bits.
            bits.appendBits(11 * (digits.charAt(i) - '0') + digits.charAt(i + 1) - '0' + 8, 7);
        }
        bits.appendBits(0, 4); // latch to alphanumeric
        for (char c : letters.toCharArray()) {
            // Only capital letters are handled: 'A' gives 32 and 'Z' 57, both within 6 bits.
            bits.appendBits(c - 'A' + 32, 6);
        }
        return bits;
    }

    @Test
    public void decodesNumericAndAlphanumericFields() throws Exception {
        // The digits end on the AI prefix "10", so ABC becomes that AI's variable-length value.
        BitArray bits = numericThenLetters("019501234567890310", "ABC");
        bits.appendBits(15, 5); // FNC1 ends the variable-length field
        bits.appendBits(7, 5); // '2'
        bits.appendBits(6, 5); // '1'
        bits.appendBits(13, 5); // '8'

        assertEquals("(01)95012345678903(10)ABC(21)8",
                new TextDecoder(bits).decode(new StringBuilder(), 0));
    }

    @Test
    public void givesAIsOfThreeAndFourDigitsTheirPredefinedLength() throws Exception {
        // GS1 fixes AI 8005 at six digits and AI 402 at seventeen, so (10) is recognised right
        // after them.
        assertEquals("(8005)000365(10)ABC",
                new TextDecoder(numericThenLetters("800500036510", "ABC")).decode(new StringBuilder(), 0));
        assertEquals("(402)12345678901234567(10)AB",
                new TextDecoder(numericThenLetters("4021234567890123456710", "AB")).decode(new StringBuilder(), 0));
    }
}
