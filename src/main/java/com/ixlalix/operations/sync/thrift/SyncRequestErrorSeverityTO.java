package com.ixlalix.operations.sync.thrift;

/**
 * Enum whose wire numbers are fixed by value, not ordinal.
 */
public enum SyncRequestErrorSeverityTO {
    DEBUG(1),
    INFO(2),
    WARNING(3),
    ERROR(4);

    /**
     * The numbers rise with severity, from DEBUG at 1 to ERROR at 4.
     */
    public final int value;

    SyncRequestErrorSeverityTO(int value) {
        this.value = value;
    }

    /**
     * Returns null for unknown numbers.
     */
    public static SyncRequestErrorSeverityTO findByValue(int value) {
        switch (value) {
        case 1:
            return DEBUG;
        case 2:
            return INFO;
        case 3:
            return WARNING;
        case 4:
            return ERROR;
        default:
            return null;
        }
    }
}
