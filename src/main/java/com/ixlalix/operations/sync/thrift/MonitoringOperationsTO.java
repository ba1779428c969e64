/*
 * Lists monitoring operations as enum constants with wire numbers 1 to 8; findByValue maps a
 * number back to its constant.
 */
package com.ixlalix.operations.sync.thrift;

public enum MonitoringOperationsTO {
    CREATE(1),
    DELETE(2),
    EDIT(3),
    COPY(4),
    LOAD(5),
    UNKNOWN(6),
    EXECUTE(7),
    STORAGE(8);

    public final int value;

    MonitoringOperationsTO(int value) {
        this.value = value;
    }

    /**
     * Any number outside 1 to 8 returns null. UNKNOWN is a real constant with wire number 6, so it
     * is not what an unmapped number gives.
     */
    public static MonitoringOperationsTO findByValue(int value) {
        switch (value) {
        case 1:
            return CREATE;
        case 2:
            return DELETE;
        case 3:
            return EDIT;
        case 4:
            return COPY;
        case 5:
            return LOAD;
        case 6:
            return UNKNOWN;
        case 7:
            return EXECUTE;
        case 8:
            return STORAGE;
        default:
            return null;
        }
    }
}
