package app.config;

/**
 * Immutable description of a synced component, with flags for whether it is being updated or
 * deleted.
 */
public class SyncIdentity {

    private final String name;
    private final String componentKey;
    private final String bundleName;
    private final boolean update;
    private final boolean delete;
    private final long timestamp;
    /**
     * Shared instance with empty strings, both flags false and a zero timestamp.
     */
    public static SyncIdentity EMPTY = new SyncIdentity("", "", "", false, false, 0L);

    public SyncIdentity(String bundlename, String componentKey, String name, Boolean update, Boolean delete, Long timestamp) {
        this.name = bundlename;
        this.componentKey = componentKey;
        this.bundleName = name;
        this.update = update;
        this.delete = delete;
        this.timestamp = timestamp;
    }

    public String getComponentKey() {
        return componentKey;
    }

    public String getBundleName() {
        return bundleName;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the boxed form of a primitive field, so the result is never null.
     */
    public Boolean getDelete() {
        return delete;
    }

    public Boolean getUpdate() {
        return update;
    }

}
