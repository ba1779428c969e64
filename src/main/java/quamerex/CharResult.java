package quamerex;

/**
 * One character read in alphanumeric or alpha encodation, and the position after it.
 * '$' stands for FNC1, which ends a segment.
 */
final class CharResult {

  private final int newPosition;
  private final char value;

  CharResult(int newPosition, char value) {
    this.newPosition = newPosition;
    this.value = value;
  }

  int getNewPosition() {
    return newPosition;
  }

  char getValue() {
    return value;
  }

  /**
   * Only '$' counts as FNC1; every other character is data.
   */
  boolean isTerminator() {
    return value == '$';
  }
}
