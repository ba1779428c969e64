/*
 * Maps the two message severities to the i32 codes used on the wire; findByValue returns null for
 * any other code.
 */
package com.ixlalix.operations.sync.thrift;

public enum SyncResponseMessageSeverityCommandTO {
    INFO(0),
    ERROR(1)
    ;

    public final int value;

    SyncResponseMessageSeverityCommandTO(int value) {
        this.value = value;
    }

    public static SyncResponseMessageSeverityCommandTO findByValue(int value) {
        switch (value) {
            case 0: return INFO;
            case 1: return ERROR;
            default: return null;
        }
    }
}
