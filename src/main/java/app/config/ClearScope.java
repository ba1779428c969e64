package app.config;

/**
 * How wide a wipe reaches. The codes come from the JavaScript ("clientContext") and from SyncSettings.
 */
public enum ClearScope {

    CURRENTMODULE(0),
    CURRENTBUNDLE(1),
    CURRENTAPPLICATION(2),
    CURRENTUSER(3);

    /**
     * These codes arrive from the JavaScript and from settings, so changing one breaks stored and
     * sent values.
     */
    public final int code;

    ClearScope(int code) {
        this.code = code;
    }

    /**
     * Returns null for any code outside 0 to 3.
     */
    public static ClearScope fromCode(int value) {
        switch (value) {
            case 0:
                return CURRENTMODULE;
            case 1:
                return CURRENTBUNDLE;
            case 2:
                return CURRENTAPPLICATION;
            case 3:
                return CURRENTUSER;
        }
        return null;
    }

    /**
     * Returns defaultValue for a null or unknown code.
     */
    public static ClearScope fromCode(Integer value, ClearScope defaultValue) {
        // Null and out-of-range codes both fall back, so 7 or null gives defaultValue.
        ClearScope scope = value != null ? fromCode(value.intValue()) : null;
        return scope != null ? scope : defaultValue;
    }
}
