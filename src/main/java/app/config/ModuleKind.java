package app.config;

/**
 * Kind of a module inside a bundle.
 * The codes agree with the Thrift enum MobileModuleTypeTO.
 */
public enum ModuleKind {

    MODULE(1),
    FLOW(2);

    /**
     * Starts at 1 like the Thrift enum, so a code of zero maps to null.
     */
    public final int code;

    ModuleKind(int code) {
        this.code = code;
    }

    /**
     * Returns null for any code outside 1 to 2.
     */
    public static ModuleKind fromCode(int value) {
        switch (value) {
            case 1:
                return MODULE;
            case 2:
                return FLOW;
        }
        return null;
    }
}
