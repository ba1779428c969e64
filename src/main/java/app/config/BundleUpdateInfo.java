package app.config;

/**
 * Update announced for a bundle by a sync; the fields are set by whoever builds it.
 */
public class BundleUpdateInfo {

    public Integer applicationId;
    public String bundlename;
    public String title;
    public String version;
    public String versionInfo;
    public boolean emitNotification;

    public boolean shouldNotify() {
        return emitNotification;
    }

    /**
     * Unboxes applicationId, so this throws NullPointerException while that field is unset.
     */
    public int getApplicationId() {
        return applicationId;
    }

    public String getName() {
        return bundlename;
    }
}
