/*
 * Read-only record of one queue entry: its id, bundle name, retry count, creation time, payload,
 * status and version. Every field is final and there are no setters. The Integer fields are boxed,
 * so any of them may be null.
 */
package sync;

public class QueueEntry {

    private final Integer entryId;
    private final String bundleName;
    private final Integer retries;
    private final String createdAt;
    private final String payload;
    private final String status;
    private final Integer version;

    /**
     * Values are stored exactly as given, with no checks. Note that status is the sixth argument
     * and version the last.
     */
    public QueueEntry(Integer entryId, String bundleName, Integer retries, String createdAt, String payload, String status, Integer version) {
        this.entryId = entryId;
        this.bundleName = bundleName;
        this.retries = retries;
        this.createdAt = createdAt;
        this.payload = payload;
        this.status = status;
        this.version = version;
    }

    public Integer getEntryId() {
        return entryId;
    }

    public String getBundleName() {
        return bundleName;
    }

    public Integer getRetries() {
        return retries;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getPayload() {
        return payload;
    }

    public Integer getVersion() {
        return version;
    }

    public String getStatus() {
        return status;
    }

}
