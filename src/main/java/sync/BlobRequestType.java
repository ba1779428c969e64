package sync;

/**
 * Kind of a queued blob request. The codes are stored in the blob request table and come from the
 * JavaScript ("blobRequestType").
 */
public enum BlobRequestType {

    /**
     * These codes are stored in the blob request table, so existing values must keep their
     * numbers.
     */
    UPLOAD(0),
    DOWNLOAD(1),
    DELETE(2),
    DOWNLOAD_PATH(3);

    public final int code;

    BlobRequestType(int code) {
        this.code = code;
    }

    /**
     * Returns null for any code outside 0 to 3.
     */
    public static BlobRequestType fromCode(int value) {
        // Callers must handle the null returned for an unknown code.
        switch (value) {
            case 0:
                return UPLOAD;
            case 1:
                return DOWNLOAD;
            case 2:
                return DELETE;
            case 3:
                return DOWNLOAD_PATH;
        }
        return null;
    }
}
