package sync;

import app.config.ClearScope;

/**
 * Sync settings read from keys named in the annotations; any field absent from the input stays
 * null, so callers must handle null.
 */
public class SyncSettings {

    @i8.c_2("syncConnectTimeout")
    private Integer connectTimeout;
    @i8.c_2("syncReadTimeout")
    private Integer readTimeout;
    @i8.c_2("syncTimeout")
    private Integer timeout;
    @i8.c_2("syncOnFastNetworkOnly")
    private Boolean syncOnFastNetworkOnly;
    @i8.c_2("maxNumLogMessageUploads")
    private Integer maxNumLogMessageUploads;
    @i8.c_2("maxNumQueueEntryUploads")
    private Integer maxNumQueueEntryUploads;
    @i8.c_2("clientContext")
    private Integer clientContext;

    /**
     * Falls back to CURRENTAPPLICATION when clientContext does not map to a scope.
     */
    public ClearScope toWorkspace() {
        return ClearScope.fromCode(this.clientContext, ClearScope.CURRENTAPPLICATION);
    }

    public Integer getMaxNumLogMessageUploads() {
        return maxNumLogMessageUploads;
    }

    public Integer getMaxNumQueueEntryUploads() {
        return maxNumQueueEntryUploads;
    }

    public Integer getConnectTimeout() {
        return connectTimeout;
    }

    public Boolean getSyncOnFastNetworkOnly() {
        return syncOnFastNetworkOnly;
    }

    public Integer getReadTimeout() {
        return readTimeout;
    }

    public Integer getTimeout() {
        return timeout;
    }
}
