package com.ixlalix.operations.sync.thrift;

/**
 * Enum whose wire numbers are fixed by value, not ordinal.
 */
public enum MobileBundleTypeTO {
    BUNDLE(1),
    FLOWBUNDLE(2),
    ABSTRACTBUNDLE(3);

    /**
     * BundleHandler passes this number to BundleType.fromCode, so the two mappings must agree.
     */
    public final int value;

    MobileBundleTypeTO(int value) {
        this.value = value;
    }

    /**
     * Returns null for unknown numbers.
     */
    public static MobileBundleTypeTO findByValue(int value) {
        switch (value) {
        case 1:
            return BUNDLE;
        case 2:
            return FLOWBUNDLE;
        case 3:
            return ABSTRACTBUNDLE;
        default:
            return null;
        }
    }
}
