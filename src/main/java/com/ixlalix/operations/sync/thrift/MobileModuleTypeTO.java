package com.ixlalix.operations.sync.thrift;

/**
 * Enum whose wire numbers are fixed by value, not ordinal.
 */
public enum MobileModuleTypeTO {
    MODULE(1),
    FLOW(2);

    /**
     * BundleHandler passes this number to ModuleKind.fromCode, so the two mappings must agree.
     */
    public final int value;

    MobileModuleTypeTO(int value) {
        this.value = value;
    }

    /**
     * Returns null for unknown numbers.
     */
    public static MobileModuleTypeTO findByValue(int value) {
        switch (value) {
        case 1:
            return MODULE;
        case 2:
            return FLOW;
        default:
            return null;
        }
    }
}
