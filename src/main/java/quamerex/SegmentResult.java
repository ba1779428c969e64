package quamerex;

/**
 * The text of one segment, the position after it and, when a numeric block ended the segment
 * with FNC1 before its second digit, that digit, which starts the next segment.
 */
final class SegmentResult {

  private final int newPosition;
  private final String text;
  private final int remainingValue;
  private final boolean remaining;

  SegmentResult(int newPosition, String text) {
    this.newPosition = newPosition;
    this.text = text;
    // remainingValue is 0 here too, so hasRemainingValue tells this apart from a carried digit 0.
    this.remainingValue = 0;
    this.remaining = false;
  }

  SegmentResult(int newPosition, String text, int remainingValue) {
    this.newPosition = newPosition;
    this.text = text;
    this.remainingValue = remainingValue;
    this.remaining = true;
  }

  int getNewPosition() {
    return newPosition;
  }

  String getText() {
    return text;
  }

  boolean hasRemainingValue() {
    return remaining;
  }

  /**
   * Meaningful only when hasRemainingValue is true.
   */
  int getRemainingValue() {
    return remainingValue;
  }
}
