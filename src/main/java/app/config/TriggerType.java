package app.config;

/**
 * How a target trigger chooses among matching listeners.
 * The codes agree with the Thrift enum MobileBundleTargetTriggerTypeTO.
 */
public enum TriggerType {

    SEQUENTIAL(1),
    HIGHEST_PRIO(2),
    FAIL(3);

    /**
     * Sent as the Thrift value. A new constant needs a matching case in fromCode, or its code
     * reads back as null.
     */
    public final int code;

    TriggerType(int code) {
        this.code = code;
    }

    /**
     * Returns null for any code outside 1 to 3.
     */
    public static TriggerType fromCode(int value) {
        switch (value) {
            case 1:
                return SEQUENTIAL;
            case 2:
                return HIGHEST_PRIO;
            case 3:
                return FAIL;
        }
        return null;
    }
}
