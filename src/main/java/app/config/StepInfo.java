package app.config;

/**
 * Immutable values for one step: its sequence, priority, step id and timestamp, all boxed so that
 * any of them can be null.
 */
public class StepInfo {

    private final Integer sequence;
    private final Integer priority;
    private final Integer stepId;
    private final Long timestamp;

    public StepInfo(Integer sequence, Integer priority, Integer stepId, Long timestamp) {
        this.sequence = sequence;
        this.priority = priority;
        this.stepId = stepId;
        this.timestamp = timestamp;
    }

    public Integer getPriority() {
        return priority;
    }

    public Integer getSequence() {
        return sequence;
    }

    public Integer getStepId() {
        return stepId;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
