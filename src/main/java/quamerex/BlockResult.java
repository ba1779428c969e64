package quamerex;

import com.google.zxing.FormatException;

/**
 * The two digits of one numeric block and the position after it. A digit of 10 stands for FNC1.
 */
final class BlockResult {

  /**
   * One past the last decimal digit, so each digit of a block lies in 0 to 10.
   */
  private static final int TERMINATOR = 10;

  private final int newPosition;
  private final int firstDigit;
  private final int secondDigit;

  /**
   * @throws FormatException if a digit is outside 0 to 10, which no valid block gives
   */
  BlockResult(int newPosition, int firstDigit, int secondDigit) throws FormatException {
    if (firstDigit < 0 || firstDigit > TERMINATOR || secondDigit < 0 || secondDigit > TERMINATOR) {
      throw FormatException.getFormatInstance();
    }
    this.newPosition = newPosition;
    this.firstDigit = firstDigit;
    this.secondDigit = secondDigit;
  }

  int getNewPosition() {
    return newPosition;
  }

  int getFirstDigit() {
    return firstDigit;
  }

  int getSecondDigit() {
    return secondDigit;
  }

  /**
   * When the first digit is FNC1, the second one starts the next segment (see SegmentResult).
   */
  boolean isFirstTerminator() {
    return firstDigit == TERMINATOR;
  }

  boolean isSecondTerminator() {
    return secondDigit == TERMINATOR;
  }
}
