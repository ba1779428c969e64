package app.config;

/**
 * Kind of a bundle.
 * The codes agree with the Thrift enum MobileBundleTypeTO.
 */
public enum BundleType {

    BUNDLE(1),
    FLOWBUNDLE(2),
    ABSTRACTBUNDLE(3);

    /**
     * This is the wire value. A new constant needs the same code as the Thrift enum and a case in
     * fromCode.
     */
    public final int code;

    BundleType(int code) {
        this.code = code;
    }

    /**
     * Returns null for any code outside 1 to 3.
     */
    public static BundleType fromCode(int value) {
        switch (value) {
            case 1:
                return BUNDLE;
            case 2:
                return FLOWBUNDLE;
            case 3:
                return ABSTRACTBUNDLE;
        }
        return null;
    }
}
