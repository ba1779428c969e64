/*
 * Keeps an in-memory copy of the app's settings, backed by a SettingsAccess key-value store. The
 * constructor calls load, which fills every field from the store under a key named like the field,
 * passing a ConfigDefaults constant as the fallback. Each setter writes to the store first and
 * only then updates the field, so a ClientException from the store leaves the in-memory value
 * unchanged. Getters only return fields and never read the store, so they see changes made
 * elsewhere only after another load.
 */
package settings;

import com.ixlalix.operations.utils.ClientException;

import dataaccess.SettingsAccess;

/**
 * Holds the app configuration data and persists every change through the
 * given {@link SettingsAccess} store.
 */ 
public class AppConfig {

  /**
   * Cached setting values; each mirrors one store key of the same name and is refreshed as a whole
   * by load.
   */
  private String currentUsername;
  private String barcodeScanningLicenseCustomerId;
  private String barcodeScanningLicenseKey;
  /**
   * Boxed Long, Integer and Boolean fields hold null whenever the store or a setter supplies null.
   */
  private Long barcodeScanningUsageMinTimestamp;
  private Long barcodeScanningUsageMaxTimestamp;
  private String cloudName;
  private String[] cloudHosts;
  private String deviceId;
  private String deviceInfo;
  private String firebaseToken;
  private Boolean initialSyncSuccessful;
  private Integer maxNumVersionsPerBackup;
  private Integer defaultMaxNumQueueEntryUploads;
  private Integer defaultSyncTimeoutSeconds;
  private Integer defaultSyncConnectTimeoutSeconds;
  private Integer defaultSyncReadTimeoutSeconds;
  private Integer defaultMaxNumLogMessageUploads;
  /**
   * Backing store that every setter writes through and load reads from; fixed at construction.
   */
  private final SettingsAccess store;

  /**
   * Reads all settings immediately, so the instance is fully populated once built; a store failure
   * during load makes construction throw ClientException.
   */
  public AppConfig (SettingsAccess store) throws ClientException {
    this.store = store;
    load();
  }

  /**
   * Unlike the timeout setters, a null argument is kept as null in memory, and the default for
   * this key is also null.
   */
  public void setMaxNumQueueEntryUploads(Integer defaultMaxNumQueueEntryUploads) throws ClientException {
    store.putInteger("defaultMaxNumQueueEntryUploads", defaultMaxNumQueueEntryUploads);
    this.defaultMaxNumQueueEntryUploads = defaultMaxNumQueueEntryUploads;
  }

  /**
   * A null argument goes to the store unchanged, but the field falls back to the default, so
   * setSyncConnectTimeout(null) makes the getter return 10.
   */
  public void setSyncConnectTimeout(Integer defaultSyncConnectTimeoutSeconds) throws ClientException {
    store.putInteger("defaultSyncConnectTimeoutSeconds", defaultSyncConnectTimeoutSeconds);
    this.defaultSyncConnectTimeoutSeconds = (defaultSyncConnectTimeoutSeconds == null) ?
     ConfigDefaults.defaultSyncConnectTimeoutSeconds : defaultSyncConnectTimeoutSeconds;
  }

  /**
   * Same null handling as the connect timeout: setSyncReadTimeout(null) leaves the getter
   * returning 60.
   */
  public void setSyncReadTimeout(Integer defaultSyncReadTimeoutSeconds) throws ClientException {
    store.putInteger("defaultSyncReadTimeoutSeconds", defaultSyncReadTimeoutSeconds);
    this.defaultSyncReadTimeoutSeconds = (defaultSyncReadTimeoutSeconds == null) ?
     ConfigDefaults.defaultSyncReadTimeoutSeconds : defaultSyncReadTimeoutSeconds;
  }

  /**
   * setSyncTimeout(null) leaves the getter returning 90, while the store receives null.
   */
  public void setSyncTimeout(Integer defaultSyncTimeoutSeconds) throws ClientException {
    store.putInteger("defaultSyncTimeoutSeconds", defaultSyncTimeoutSeconds);
    this.defaultSyncTimeoutSeconds = (defaultSyncTimeoutSeconds == null) ?
     ConfigDefaults.defaultSyncTimeoutSeconds : defaultSyncTimeoutSeconds;
  }

  public void setDeviceId(String deviceId) throws ClientException {
    store.putString("deviceId", deviceId);
    this.deviceId = deviceId;
  }

  public void setDeviceInfo(String deviceInfo) throws ClientException {
    store.putString("deviceInfo", deviceInfo);
    this.deviceInfo = deviceInfo;
  }

  /**
   * Stored under the key firebaseToken and read back through getFirebaseToken, so the setter and
   * getter names do not match.
   */
  public void setPushToken(String firebaseToken) throws ClientException {
    store.putString("firebaseToken", firebaseToken);
    this.firebaseToken = firebaseToken;
  }

  public void setInitialSyncSuccessful(Boolean initialSyncSuccessful) throws ClientException {
    store.putBoolean("initialSyncSuccessful", initialSyncSuccessful);
    this.initialSyncSuccessful = initialSyncSuccessful;
  }

  /**
   * Stored under maxNumVersionsPerBackup; null is kept as null here, with no fallback to the
   * default of 10.
   */
  public void setMaxBackups(Integer maxNumVersionsPerBackup) throws ClientException {
    this.store.putInteger("maxNumVersionsPerBackup", maxNumVersionsPerBackup);
    this.maxNumVersionsPerBackup = maxNumVersionsPerBackup;
  }
  public String getBarcodeScanningLicenseCustomerId() {
    return barcodeScanningLicenseCustomerId;
  }

  public String getBarcodeScanningLicenseKey() {
    return barcodeScanningLicenseKey;
  }

  public Long getBarcodeScanningUsageMaxTimestamp() {
    return barcodeScanningUsageMaxTimestamp;
  }

  public Long getBarcodeScanningUsageMinTimestamp() {
    return barcodeScanningUsageMinTimestamp;
  }

  /**
   * Returns the held array itself, so changing its elements alters the cached value without
   * writing to the store.
   */
  public String[] getCloudHosts() {
    return cloudHosts;
  }

  public String getCloudName() {
    return cloudName;
  }

  public String getCurrentUsername() {
    return currentUsername;
  }

  public Integer getDefaultMaxNumLogMessageUploads() {
    return defaultMaxNumLogMessageUploads;
  }

  public Integer getDefaultMaxNumQueueEntryUploads() {
    return defaultMaxNumQueueEntryUploads;
  }

  public Integer getDefaultSyncConnectTimeoutSeconds() {
    return defaultSyncConnectTimeoutSeconds;
  }
  
  public Integer getDefaultSyncReadTimeoutSeconds() {
    return defaultSyncReadTimeoutSeconds;
  }

  public Integer getDefaultSyncTimeoutSeconds() {
    return defaultSyncTimeoutSeconds;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getDeviceInfo() {
    return deviceInfo;
  }

  public String getFirebaseToken() {
    return firebaseToken;
  }
  
  public Integer getMaxBackups() {
    return maxNumVersionsPerBackup;
  }

  public Boolean getInitialSyncSuccessful () {
    return initialSyncSuccessful;
  }

  /**
   * Overwrites every field with the store's value for its key, passing the matching ConfigDefaults
   * constant as the fallback; it can be called again to refresh after other writers change the
   * store. Keys are string literals here and in the setters, so a renamed key must change in both
   * places.
   */
  public void load() throws ClientException {
    this.currentUsername = this.store.getString("currentUsername", ConfigDefaults.defaultCurrentUsername);
    this.barcodeScanningLicenseCustomerId = this.store.getString("barcodeScanningLicenseCustomerId", ConfigDefaults.defaultBarcodeScanningLicenseCustomerId);
    this.barcodeScanningLicenseKey = this.store.getString("barcodeScanningLicenseKey", ConfigDefaults.defaultBarcodeScanningLicenseKey);
    this.barcodeScanningUsageMinTimestamp = this.store.getLong("barcodeScanningUsageMinTimestamp", ConfigDefaults.defaultBarcodeScanningUsageMinTimestamp);
    this.barcodeScanningUsageMaxTimestamp = this.store.getLong("barcodeScanningUsageMaxTimestamp", ConfigDefaults.defaultBarcodeScanningUsageMaxTimestamp);

    this.cloudName = this.store.getString("cloudName", ConfigDefaults.defaultCloudName);
    // Array-valued settings go through getStringArray and putStringArray; the default is null
    // rather than an empty array.
    this.cloudHosts = this.store.getStringArray("cloudHosts", ConfigDefaults.defaultCloudHosts);
    this.deviceId = this.store.getString("deviceId", ConfigDefaults.defaultDeviceId);
    this.deviceInfo = this.store.getString("deviceInfo", ConfigDefaults.defaultDeviceInfo);
    this.firebaseToken = this.store.getString("firebaseToken", ConfigDefaults.defaultFirebaseToken);
    this.defaultMaxNumLogMessageUploads = this.store.getInteger("defaultMaxNumLogMessageUploads", ConfigDefaults.defaultMaxNumLogMessageUploads);
    this.maxNumVersionsPerBackup = this.store.getInteger("maxNumVersionsPerBackup", ConfigDefaults.defaultMaxNumVersionsPerBackup);
    this.defaultMaxNumQueueEntryUploads = this.store.getInteger("defaultMaxNumQueueEntryUploads", ConfigDefaults.defaultMaxNumQueueEntryUploads);
    // Defaults to Boolean.FALSE, so with nothing stored this reads as not yet synced rather than
    // null.
    this.initialSyncSuccessful = this.store.getBoolean("initialSyncSuccessful", ConfigDefaults.defaultInitialSyncSuccessful);
    this.defaultSyncTimeoutSeconds = this.store.getInteger("defaultSyncTimeoutSeconds", ConfigDefaults.defaultSyncTimeoutSeconds);
    this.defaultSyncConnectTimeoutSeconds = this.store.getInteger("defaultSyncConnectTimeoutSeconds", ConfigDefaults.defaultSyncConnectTimeoutSeconds);
    this.defaultSyncReadTimeoutSeconds = this.store.getInteger("defaultSyncReadTimeoutSeconds", ConfigDefaults.defaultSyncReadTimeoutSeconds);
  }

  public void setBarcodeScanningLicenseCustomerId(String barcodeScanningLicenseCustomerId) throws ClientException {
    store.putString("barcodeScanningLicenseCustomerId", barcodeScanningLicenseCustomerId);
    this.barcodeScanningLicenseCustomerId = barcodeScanningLicenseCustomerId;
  }

  public void setBarcodeScanningLicenseKey(String barcodeScanningLicenseKey) throws ClientException {
    store.putString("barcodeScanningLicenseKey", barcodeScanningLicenseKey);
    this.barcodeScanningLicenseKey = barcodeScanningLicenseKey;
  }

  public void setBarcodeScanningUsageMaxTimestamp(Long barcodeScanningUsageMaxTimestamp) throws ClientException {
    store.putLong("barcodeScanningUsageMaxTimestamp", barcodeScanningUsageMaxTimestamp);
    this.barcodeScanningUsageMaxTimestamp = barcodeScanningUsageMaxTimestamp;
  }

  public void setBarcodeScanningUsageMinTimestamp(Long barcodeScanningUsageMinTimestamp) throws ClientException {
    store.putLong("barcodeScanningUsageMinTimestamp", barcodeScanningUsageMinTimestamp);
    this.barcodeScanningUsageMinTimestamp = barcodeScanningUsageMinTimestamp;
  }

  /**
   * Keeps a reference to the given array rather than a copy, so later changes by the caller show
   * up in getCloudHosts without being stored.
   */
  public void setCloudHosts(String[] cloudHosts) throws ClientException {
    store.putStringArray("cloudHosts", cloudHosts);
    this.cloudHosts = cloudHosts;
  }

  public void setCloudName(String cloudName) throws ClientException {
    store.putString("cloudName", cloudName);
    this.cloudName = cloudName;    
  }

  public void setCurrentUsername(String currentUsername) throws ClientException {
    store.putString("currentUsername", currentUsername);
    this.currentUsername = currentUsername;
  }
  
  /**
   * A null argument falls back in memory to 1000, the log upload default, while null itself goes
   * to the store.
   */
  public void setMaxNumLogMessageUploads(Integer defaultMaxNumLogMessageUploads) throws ClientException {
    store.putInteger("defaultMaxNumLogMessageUploads", defaultMaxNumLogMessageUploads);
    this.defaultMaxNumLogMessageUploads = (defaultMaxNumLogMessageUploads == null) ?
        ConfigDefaults.defaultMaxNumLogMessageUploads : defaultMaxNumLogMessageUploads;
  }

  /**
   * Fallback values for the store reads in load, also used by several setters when given null;
   * fields of an interface are implicitly public, static and final.
   */
  interface ConfigDefaults {
    static final String defaultCurrentUsername = null;
    static final String defaultBarcodeScanningLicenseCustomerId = null;
    static final String defaultBarcodeScanningLicenseKey = null;
    static final String defaultCloudName = null;
    static final String[] defaultCloudHosts = null;
    static final String defaultDeviceId = null;
    static final String defaultDeviceInfo = null;
    static final String defaultFirebaseToken = null;
    /**
     * Min starts at the largest long and max at 0, so an unset window has min greater than max.
     */
    static final Long defaultBarcodeScanningUsageMinTimestamp = Long.MAX_VALUE;
    static final Long defaultBarcodeScanningUsageMaxTimestamp = 0L;
    static final Boolean defaultInitialSyncSuccessful = Boolean.FALSE;
    static final Integer defaultMaxNumVersionsPerBackup = 10;
    /**
     * Null default, so with nothing stored getDefaultMaxNumQueueEntryUploads returns null.
     */
    static final Integer defaultMaxNumQueueEntryUploads = null;
    static final Integer defaultSyncTimeoutSeconds = 90;
    /**
     * Takes its value from defaultMaxNumVersionsPerBackup, so it is 10 and changes whenever that
     * constant changes.
     */
    static final Integer defaultSyncConnectTimeoutSeconds = defaultMaxNumVersionsPerBackup;
    static final Integer defaultSyncReadTimeoutSeconds = 60;
    static final Integer defaultMaxNumLogMessageUploads = 1000;
  }
}
