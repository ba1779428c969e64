package com.ixlalix.operations.sync.thrift;

/**
 * Enum whose wire numbers are fixed by value, not ordinal.
 */
public enum MobilePlatformTypeTO {
    ANDROID(1),
    MULTIPLATFORM(2);

    /**
     * This is the number sent on the wire. Reordering the constants leaves it unchanged.
     */
    public final int value;

    MobilePlatformTypeTO(int value) {
        this.value = value;
    }

    /**
     * Returns null for unknown numbers.
     */
    public static MobilePlatformTypeTO findByValue(int value) {
        switch (value) {
        case 1:
            return ANDROID;
        case 2:
            return MULTIPLATFORM;
        default:
            return null;
        }
    }
}
