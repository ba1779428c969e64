/*
 * Operation kinds with fixed codes 1 to 8 and a lookup from a code back to its constant.
 */
package app.config;

public enum OperationType {

    CREATE(1),
    DELETE(2),
    EDIT(3),
    COPY(4),
    LOAD(5),
    UNKNOWN(6),
    EXECUTE(7),
    STORAGE(8);

    public final int code;

    OperationType(int code) {
        this.code = code;
    }

    public static OperationType fromCode(int value) {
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
        }
        // Codes outside 1 to 8, for example 0 or 9, give null rather than UNKNOWN, so callers must
        // check for null.
        return null;
    }

}
