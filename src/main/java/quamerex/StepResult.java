package quamerex;

/**
 * Outcome of one decoding step: whether it finished a segment and, if so, the segment.
 */
final class StepResult {

  private final SegmentResult segment;
  private final boolean finished;

  StepResult(SegmentResult segment, boolean finished) {
    this.segment = segment;
    this.finished = finished;
  }

  /**
   * The segment is left null, so getSegment gives null for such a step.
   */
  StepResult(boolean finished) {
    this(null, finished);
  }

  SegmentResult getSegment() {
    return segment;
  }

  boolean isFinished() {
    return finished;
  }
}
