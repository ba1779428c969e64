package com.ixlalix.operations.sync.thrift;

/**
 * Enum whose wire numbers are fixed by value, not ordinal.
 */
public enum SyncResponseCommandTypeTO {
    UPDATE(1),
    DELETE(2);

    /**
     * Handlers compare against UPDATE and DELETE by identity, so findByValue's null for an unknown
     * number matches neither.
     */
    public final int value;

    SyncResponseCommandTypeTO(int value) {
        this.value = value;
    }

    /**
     * Returns null for unknown numbers.
     */
    public static SyncResponseCommandTypeTO findByValue(int value) {
        switch (value) {
        case 1:
            return UPDATE;
        case 2:
            return DELETE;
        default:
            return null;
        }
    }
}
