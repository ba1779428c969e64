/*
 * Pairs a stored blob's path and filename with its local timestamp, all fixed at construction.
 */
package app.config;

/**
 * A stored blob under a path, with its local timestamp.
 */
public class BlobPathEntry {

    private final String path;
    private final String filename;
    /**
     * A boxed Long that may be null, since the constructor checks nothing.
     */
    private final Long localTimestamp;

    public BlobPathEntry(String path, String filename, Long localTimestamp) {
        this.path = path;
        this.filename = filename;
        this.localTimestamp = localTimestamp;
    }

    public String getPath() {
        return path;
    }

    public String getFilename() {
        return filename;
    }

    public Long getLocalTimestamp() {
        return localTimestamp;
    }
}
