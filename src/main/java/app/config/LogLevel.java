package app.config;

/**
 * Severity of a log entry.
 * The codes agree with the Thrift enum SyncRequestErrorSeverityTO.
 */
public enum LogLevel {

    DEBUG(1),
    INFO(2),
    WARNING(3),
    ERROR(4);

    /**
     * Codes start at 1, so ordinal() is one less than code; send code, not ordinal.
     */
    public final int code;

    LogLevel(int code) {
        this.code = code;
    }

    /**
     * Returns null for any code outside 1 to 4.
     */
    public static LogLevel fromCode(int value) {
        switch (value) {
            case 1:
                return DEBUG;
            case 2:
                return INFO;
            case 3:
                return WARNING;
            case 4:
                return ERROR;
        }
        return null;
    }
}
