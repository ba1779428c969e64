/*
 * Lists the value kinds as enum constants, each with a fixed wire number from 1 to 6; findByValue
 * turns a wire number back into its constant and returns null for any other number.
 */
package com.ixlalix.operations.sync.thrift;

public enum MobileValueTypeTO {
    INT(1),
    FLOAT(2),
    STRING(3),
    BOOLEAN(4),
    ANY(5),
    BLOB_BASE64(6);

    public final int value;

    MobileValueTypeTO(int value) {
        this.value = value;
    }

    public static MobileValueTypeTO findByValue(int value) {
        switch (value) {
        case 1:
            return INT;
        case 2:
            return FLOAT;
        case 3:
            return STRING;
        case 4:
            return BOOLEAN;
        case 5:
            return ANY;
        case 6:
            return BLOB_BASE64;
        default:
            return null;
        }
    }
}
