package app.decoding;

import com.google.zxing.FormatException;
import com.google.zxing.common.CharacterSetECI;
import com.google.zxing.common.DecoderResult;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Turns the corrected data codewords of a MaxiCode symbol into text. Modes 2 and 3 carry a
 * structured carrier message (postal code, country, service class) in the primary message; the
 * other modes hold characters from codeword 1 on.
 */
final class MessageParser {

  // Values of the code set tables that are no characters; all lie above the byte range.
  private static final char ECI = 0x100;
  private static final char NS = 0x101;
  private static final char PAD = 0x102;
  private static final char LATCH_A = 0x103;
  private static final char LATCH_B = 0x104;
  private static final char SHIFT_A = 0x105; // SHIFT_A + n shifts to code set n for one character
  private static final char SHIFT_B = 0x106;
  private static final char SHIFT_C = 0x107;
  private static final char SHIFT_D = 0x108;
  private static final char SHIFT_E = 0x109;
  private static final char SHIFT_2A = 0x10A;
  private static final char SHIFT_3A = 0x10B;
  private static final char LOCK_IN = 0x10C;

  private static final String SEPARATORS = "" + ECI + '\u001C' + '\u001D' + '\u001E' + NS;

  /**
   * Code sets A to E: the character or control for each codeword value 0 to 63.
   */
  private static final String[] CODE_SETS = {
      "\rABCDEFGHIJKLMNOPQRSTUVWXYZ" + SEPARATORS + ' ' + PAD + "\"#$%&'()*+,-./0123456789:"
          + SHIFT_B + SHIFT_C + SHIFT_D + SHIFT_E + LATCH_B,
      "`abcdefghijklmnopqrstuvwxyz" + SEPARATORS + '{' + PAD + "}~\u007F;<=>?[\\]^_ ,./:@!|"
          + PAD + SHIFT_2A + SHIFT_3A + PAD + SHIFT_A + SHIFT_C + SHIFT_D + SHIFT_E + LATCH_A,
      range('\u00C0', '\u00DA') + SEPARATORS + range('\u00DB', '\u00DF')
          + "\u00AA\u00AC\u00B1\u00B2\u00B3\u00B5\u00B9\u00BA\u00BC\u00BD\u00BE" + range('\u0080', '\u0089')
          + LATCH_A + ' ' + LOCK_IN + SHIFT_D + SHIFT_E + LATCH_B,
      range('\u00E0', '\u00FA') + SEPARATORS + range('\u00FB', '\u00FF')
          + "\u00A1\u00A8\u00AB\u00AF\u00B0\u00B4\u00B7\u00B8\u00BB\u00BF" + range('\u008A', '\u0094')
          + LATCH_A + ' ' + SHIFT_C + LOCK_IN + SHIFT_E + LATCH_B,
      range('\u0000', '\u001A') + ECI + PAD + PAD + '\u001B' + NS + "\u001C\u001D\u001E\u001F\u009F"
          + "\u00A0\u00A2\u00A3\u00A4\u00A5\u00A6\u00A7\u00A9\u00AD\u00AE\u00B6" + range('\u0095', '\u009E')
          + LATCH_A + ' ' + SHIFT_C + SHIFT_D + LOCK_IN + LATCH_B,
  };

  private MessageParser() {
  }

  /**
   * @param bytes data codewords, the mode in the low four bits of the first
   * @param mode the symbol's mode, 2 to 5
   * @throws FormatException if an ECI or numeric run is cut short or names no known character set
   */
  static DecoderResult decode(byte[] bytes, int mode) throws FormatException {
    String text;
    if (mode == 2 || mode == 3) {
      // The ten primary codewords form one number, least significant codeword first: mode (4
      // bits), postal code (36 bits), country (10 bits), service class (10 bits).
      long primary = 0;
      for (int i = 9; i >= 0; i--) {
        primary = primary << 6 | bytes[i];
      }
      String postcode;
      if (mode == 2) {
        // A number of 30 bits, then the count of its digits.
        int digits = (int) (primary >> 34 & 0x3F);
        postcode = String.format(Locale.ROOT, "%0" + Math.max(digits, 1) + "d", primary >> 4 & 0x3FFFFFFF);
      } else {
        // Six characters of code set A, the first in the highest bits.
        StringBuilder chars = new StringBuilder();
        for (int shift = 34; shift >= 4; shift -= 6) {
          chars.append(CODE_SETS[0].charAt((int) (primary >> shift & 0x3F)));
        }
        postcode = chars.toString();
      }
      String fields = postcode + '\u001D' + String.format(Locale.ROOT, "%03d", primary >> 40 & 0x3FF) + '\u001D'
          + String.format(Locale.ROOT, "%03d", primary >> 50 & 0x3FF) + '\u001D';
      String secondary = getMessage(bytes, 10);
      // With the "[)>" RS "01" GS "yy" header the fields follow the header, else they lead.
      if (secondary.startsWith("[)>\u001E01\u001D") && secondary.length() >= 9) {
        text = secondary.substring(0, 9) + fields + secondary.substring(9);
      } else {
        text = fields + secondary;
      }
    } else {
      text = getMessage(bytes, 1);
    }
    return new DecoderResult(bytes, text, null, String.valueOf(mode));
  }

  private static String getMessage(byte[] bytes, int start) throws FormatException {
    StringBuilder text = new StringBuilder();
    ByteArrayOutputStream pending = new ByteArrayOutputStream();
    Charset charset = StandardCharsets.ISO_8859_1;
    int set = 0;
    int shiftSet = 0;
    int shifted = 0;
    for (int i = start; i < bytes.length; i++) {
      int current = shifted > 0 ? shiftSet : set;
      if (shifted > 0) {
        shifted--;
      }
      char c = CODE_SETS[current].charAt(bytes[i]);
      switch (c) {
        case LATCH_A:
          set = 0;
          shifted = 0;
          break;
        case LATCH_B:
          set = 1;
          shifted = 0;
          break;
        case SHIFT_A:
        case SHIFT_B:
        case SHIFT_C:
        case SHIFT_D:
        case SHIFT_E:
          shiftSet = c - SHIFT_A;
          shifted = 1;
          break;
        case SHIFT_2A:
        case SHIFT_3A:
          shiftSet = 0;
          shifted = c == SHIFT_2A ? 2 : 3;
          break;
        case LOCK_IN:
          set = current;
          shifted = 0;
          break;
        case PAD:
          break;
        case NS:
          // Five codewords hold a nine-digit number, most significant first.
          if (i + 5 >= bytes.length) {
            throw FormatException.getFormatInstance();
          }
          int number = 0;
          for (int k = 0; k < 5; k++) {
            number = number << 6 | bytes[++i];
          }
          byte[] digits = String.format(Locale.ROOT, "%09d", number).getBytes(StandardCharsets.US_ASCII);
          pending.write(digits, 0, digits.length);
          break;
        case ECI:
          // One to four codewords, their count given by the leading 1 bits of the first.
          if (i + 1 >= bytes.length) {
            throw FormatException.getFormatInstance();
          }
          int first = bytes[++i];
          int more = first < 0x20 ? 0 : first < 0x30 ? 1 : first < 0x38 ? 2 : 3;
          if (i + more >= bytes.length) {
            throw FormatException.getFormatInstance();
          }
          int value = first & 0x3F >> (more == 0 ? 0 : more + 1);
          for (int k = 0; k < more; k++) {
            value = value << 6 | bytes[++i];
          }
          CharacterSetECI eci = CharacterSetECI.getCharacterSetECIByValue(value);
          if (eci == null) {
            throw FormatException.getFormatInstance();
          }
          text.append(new String(pending.toByteArray(), charset));
          pending.reset();
          charset = eci.getCharset();
          break;
        default:
          pending.write(c);
      }
    }
    return text.append(new String(pending.toByteArray(), charset)).toString();
  }

  private static String range(char first, char last) {
    StringBuilder chars = new StringBuilder();
    for (char c = first; c <= last; c++) {
      chars.append(c);
    }
    return chars.toString();
  }
}
