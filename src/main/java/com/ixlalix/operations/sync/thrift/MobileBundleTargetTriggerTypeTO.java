package com.ixlalix.operations.sync.thrift;

/**
 * Enum whose wire numbers are fixed by value, not ordinal.
 */
public enum MobileBundleTargetTriggerTypeTO {
    SEQUENTIAL(1),
    HIGHEST_PRIO(2),
    FAIL(3);

    /**
     * This is the number sent on the wire. Reordering the constants leaves it unchanged.
     */
    public final int value;

    MobileBundleTargetTriggerTypeTO(int value) {
        this.value = value;
    }

    /**
     * Returns null for unknown numbers.
     */
    public static MobileBundleTargetTriggerTypeTO findByValue(int value) {
        switch (value) {
        case 1:
            return SEQUENTIAL;
        case 2:
            return HIGHEST_PRIO;
        case 3:
            return FAIL;
        default:
            return null;
        }
    }
}
