package quamerex;

import com.google.zxing.NotFoundException;

/**
 * Puts the GS1 application identifiers (AIs) of a segment in parentheses, e.g.
 * "0195012345678903" + "10ABC" gives "(01)95012345678903(10)ABC". A segment holds element
 * strings of predefined length, and at most one of variable length, which runs to its end.
 */
final class TextConverter {

  /**
   * Digits of the AI, by its first two digits; 0 where GS1 assigns no AI.
   */
  private static final String AI_LENGTHS =
      "2222200000" // 00-09
      + "2222222222" // 10-19
      + "2223330000" // 20-29
      + "2444444204" // 30-39
      + "3334000000" // 40-49
      + "0000000000" // 50-59
      + "0000000000" // 60-69
      + "4340000000" // 70-79
      + "4440000000" // 80-89
      + "2222222222"; // 90-99

  private TextConverter() {
  }

  /**
   * @param segment the digits and characters of a segment, FNC1 left out
   * @return the segment with each AI in parentheses, or null for an empty segment
   * @throws NotFoundException if an AI is unknown or the data of a predefined length is cut short
   */
  static String convert(String segment) throws NotFoundException {
    // An empty segment gives null, not "".
    if (segment.isEmpty()) {
      return null;
    }
    StringBuilder text = new StringBuilder();
    int pos = 0;
    while (pos < segment.length()) {
      // Every element string must start with two digits, or the segment is rejected.
      if (pos + 2 > segment.length()
          || !Character.isDigit(segment.charAt(pos)) || !Character.isDigit(segment.charAt(pos + 1))) {
        throw NotFoundException.getNotFoundInstance();
      }
      int prefix = Integer.parseInt(segment.substring(pos, pos + 2));
      // E.g. for "3103000123" the prefix is 31, whose table digit is '4', so the AI is "3103". Its
      // 6 data digits give "(3103)000123".
      int aiEnd = pos + AI_LENGTHS.charAt(prefix) - '0';
      // A table digit of 0 leaves aiEnd at pos, which marks an unknown AI.
      if (aiEnd == pos || aiEnd > segment.length()) {
        throw NotFoundException.getNotFoundInstance();
      }
      int dataLength = predefinedLength(prefix, segment.substring(pos, aiEnd));
      // Variable-length data takes the rest of the segment, so such an AI must come last.
      int dataEnd = dataLength < 0 ? segment.length() : aiEnd + dataLength;
      if (dataEnd > segment.length()) {
        throw NotFoundException.getNotFoundInstance();
      }
      text.append('(').append(segment, pos, aiEnd).append(')').append(segment, aiEnd, dataEnd);
      pos = dataEnd;
    }
    return text.toString();
  }

  /**
   * Data length of the AIs GS1 gives a predefined length, by the whole AI where it has three or
   * four digits, else by its first two digits; -1 for variable length.
   */
  private static int predefinedLength(int prefix, String ai) {
    // Whole AIs are checked first. Their prefix alone would give another answer, e.g. 8001 would
    // fall to -1 by prefix 80.
    switch (ai) {
      case "402":
        return 17;
      case "7001":
        return 13;
      case "8001":
        return 14;
      case "8005":
      case "8100":
        return 6;
      case "8006":
      case "8018":
        return 18;
      case "8101":
        return 10;
      case "8102":
        return 2;
      default:
        break;
    }
    if (prefix == 0) {
      return 18;
    }
    if (prefix <= 3) {
      return 14;
    }
    if (prefix == 4) {
      return 16;
    }
    if (prefix >= 11 && prefix <= 19) {
      return 6;
    }
    if (prefix == 20) {
      return 2;
    }
    if (prefix >= 31 && prefix <= 36) {
      return 6;
    }
    if (prefix == 41) {
      return 13;
    }
    return -1;
  }
}
