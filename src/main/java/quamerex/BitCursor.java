package quamerex;

/**
 * Position of a TextDecoder in its bits and the encodation it reads there:
 * numeric (the start), alphanumeric or alpha.
 */
final class BitCursor {

  private enum Mode {
    NUMERIC,
    ALPHANUMERIC,
    ALPHA
  }

  private int position;
  /**
   * Every cursor starts in numeric encodation.
   */
  private Mode mode = Mode.NUMERIC;

  int getPosition() {
    return position;
  }

  void setPosition(int position) {
    this.position = position;
  }

  /**
   * The position is not checked against the number of bits.
   */
  void incrementPosition(int delta) {
    position += delta;
  }

  boolean isAlphanumeric() {
    return mode == Mode.ALPHANUMERIC;
  }

  boolean isAlpha() {
    return mode == Mode.ALPHA;
  }

  void setNumeric() {
    mode = Mode.NUMERIC;
  }

  void setAlphanumeric() {
    mode = Mode.ALPHANUMERIC;
  }

  void setAlpha() {
    mode = Mode.ALPHA;
  }
}
