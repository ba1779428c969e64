package app.config;

/**
 * Which level's context data a wipe touches. The codes come from the JavaScript ("contextDataScope").
 */
public enum ContextDataScope {

    ALL(0),
    GLOBAL(1),
    APPLICATION(2),
    BUNDLE(3),
    MODULE(4);

    /**
     * ALL is 0 here, while ClearScope's 0 is CURRENTMODULE, so the two code sets are not
     * interchangeable.
     */
    public final int code;

    ContextDataScope(int code) {
        this.code = code;
    }

    /**
     * Returns null for any code outside 0 to 4.
     */
    public static ContextDataScope fromCode(int value) {
        switch (value) {
            case 0:
                return ALL;
            case 1:
                return GLOBAL;
            case 2:
                return APPLICATION;
            case 3:
                return BUNDLE;
            case 4:
                return MODULE;
        }
        return null;
    }
}
