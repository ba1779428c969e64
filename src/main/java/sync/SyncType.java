/*
 * Seven sync kinds with integer codes 0 to 6, each equal to its ordinal. fromCode maps each code
 * back and returns null for any other value, so callers must handle null. SyncConfig chooses its
 * download decisions from these values.
 */
package sync;

public enum SyncType {
    EMPTY_SYNC(0), FULL_SYNC(1), UPLOAD_ONLY(2), DOWNLOAD_ONLY(3), DOWNLOAD_BUNDLES_ONLY(4), DOWNLOAD_BUSINESSOBJECTS_ONLY(5), UPLOAD_QUEUE_ENTRIES_ONLY(6);

    public final int code;

    private SyncType(int code) {
        this.code = code;
    }

    public static SyncType fromCode(int code) {
        switch (code) {
            case 0:
                return EMPTY_SYNC;
            case 1:
                return FULL_SYNC;
            case 2:
                return UPLOAD_ONLY;
            case 3:
                return DOWNLOAD_ONLY;
            case 4:
                return DOWNLOAD_BUNDLES_ONLY;
            case 5:
                return DOWNLOAD_BUSINESSOBJECTS_ONLY;
            case 6:
                return UPLOAD_QUEUE_ENTRIES_ONLY;
            default:
                return null;
        }
    }
}
