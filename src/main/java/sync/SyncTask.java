/*
 * One task within a sync. Its listener, id, order, URL, type and label are set at construction.
 * setUploadData later records the reference, properties, status code, message and details, and
 * marks the task completed. Until then those fields stay null and isCompleted returns false.
 */
package sync;

import java.util.Map;

public class SyncTask {

    private Integer id;
    private Integer order;
    private BlobRequestType listener;
    private String url;
    private String type;
    private String label;
    private String reference;
    private Map<String, String> properties;
    private Integer statusCode;
    private String message;
    private String details;
    /**
     * Only setUploadData sets this, and nothing sets it back to false.
     */
    private boolean completed = false;

    public SyncTask(BlobRequestType listener, Integer id, Integer order, String url, String type, String label) {
        this.listener = listener;
        this.id = id;
        this.order = order;
        this.url = url;
        this.type = type;
        this.label = label;
    }

    /**
     * Marks the task completed whatever the values are: a task with status code 500 and null
     * details still reports isCompleted true. So the flag means the data arrived, not that the
     * task succeeded.
     */
    public void setUploadData(String reference, Map<String, String> properties, Integer statusCode, String message, String details) {
        this.reference = reference;
        this.properties = properties;
        this.statusCode = statusCode;
        this.message = message;
        this.details = details;
        this.completed = true;
    }

    public Integer getOrder() {
        return order;
    }

    public String getMessage() {
        return message;
    }

    public BlobRequestType getListener() {
        return listener;
    }

    public Integer getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getDetails() {
        return details;
    }

    public String getLabel() {
        return label;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public String getReference() {
        return reference;
    }

    public String getType() {
        return type;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public boolean isCompleted() {
        return completed;
    }

}
