/*
 * Sync timeouts, upload limits, a fast-network switch and a client context, filled by Gson under
 * the keys given in @SerializedName. No constructor or setter here assigns the fields, so a key
 * missing from the input leaves its value null, and callers of these boxed getters must handle
 * null.
 */
package sync;

import app.config.ClearScope;
import com.google.gson.annotations.SerializedName;

public class SyncSettings {

    @SerializedName("syncConnectTimeout")
    private Integer connectTimeout;
    @SerializedName("syncReadTimeout")
    private Integer readTimeout;
    @SerializedName("syncTimeout")
    private Integer timeout;
    @SerializedName("syncOnFastNetworkOnly")
    private Boolean syncOnFastNetworkOnly;
    @SerializedName("maxNumLogMessageUploads")
    private Integer maxNumLogMessageUploads;
    @SerializedName("maxNumQueueEntryUploads")
    private Integer maxNumQueueEntryUploads;
    @SerializedName("clientContext")
    private Integer clientContext;

    /**
     * Converts clientContext, which may be null, through ClearScope.fromCode and passes
     * CURRENTAPPLICATION as the fallback.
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
