/*
 * Holds one stored blob's metadata row as eight values fixed by the constructor; getters expose
 * only the MIME type, metadata map, ttl and timestamp.
 */
package app.config;

import java.util.Map;

/**
 * One stored blob metadata row.
 */
public class BlobMetadataRecord {

    private final Integer applicationId;
    private final String containername;
    private final String path;
    private final String filename;
    private final String mimeType;
    /**
     * Stored as passed, not copied, so later changes to the caller's map show through getMetadata.
     */
    private final Map<String, String> metadata;
    /**
     * Boxed like every other numeric field here, so ttl and timestamp may be null; the constructor
     * checks no argument.
     */
    private final Integer ttl;
    private final Long timestamp;

    public BlobMetadataRecord(Integer applicationId, String containername, String path, String filename, String mimeType, Map<String, String> metadata, Integer ttl, Long timestamp) {
        this.applicationId = applicationId;
        this.containername = containername;
        this.path = path;
        this.filename = filename;
        this.mimeType = mimeType;
        this.metadata = metadata;
        this.ttl = ttl;
        this.timestamp = timestamp;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public Integer getTtl() {
        return ttl;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
