/*
 * Records sync outcomes per project in a ProjectWriter: an overall attempt timestamp, success flag
 * and success timestamp under fixed keys, plus the same three values for each SyncType under keys
 * chosen by three private mapping methods. Timestamps go through setVersion and getVersion, flags
 * through setFlag and updateFlag. The per-type setters take an array and write each listed type,
 * skipping a null array and any type the mappings do not cover, while the per-type getters return
 * the defaults for such types. Overall and per-type values are stored separately, and none of
 * these methods updates one from the other.
 */
package settings;

import com.ixlalix.operations.utils.ClientException;

import dataaccess.ProjectWriter;
import sync.SyncType;

public class SyncStatus {
  /**
   * Project-scoped store holding every key this class writes; set once in the constructor.
   */
  private ProjectWriter store;

  public SyncStatus(ProjectWriter store) {
    this.store = store;
  }

  /**
   * Maps a sync type to its attempt-timestamp key; null, and any type not listed, maps to null,
   * which callers treat as nothing to store or read.
   */
  private String attemptTimestampKey(SyncType type) {
    if (type != null) {
      switch (type) {
        case FULL_SYNC:
          return "lastFullSyncAttemptTimestamp"; 
        case DOWNLOAD_ONLY:
          return "lastDownloadOnlySyncAttemptTimestamp";
        case DOWNLOAD_BUNDLES_ONLY:
          return "lastDownloadBundlesOnlySyncAttemptTimestamp";
        case DOWNLOAD_BUSINESSOBJECTS_ONLY:
          return "lastDownloadBusinessObjectsOnlySyncAttemptTimestamp";
        case UPLOAD_ONLY:
          return "lastUploadOnlySyncAttemptTimestamp";
        case UPLOAD_QUEUE_ENTRIES_ONLY:
          return "lastUploadQueueEntriesOnlySyncAttemptTimestamp";
        default:
          break;
      }
    }
    return null;
  }

  /**
   * Same six types as attemptTimestampKey, mapped to success-flag keys; a type added to SyncType
   * needs a case in all three mappers or it is skipped without error.
   */
  private String successKey(SyncType type) {
    if (type != null) {
      switch (type) {
        case FULL_SYNC:
          return "lastFullSyncSuccessful"; 
        case DOWNLOAD_ONLY:
          return "lastDownloadOnlySyncSuccessful";
        case DOWNLOAD_BUNDLES_ONLY:
          return "lastDownloadBundlesOnlySyncSuccessful";
        case DOWNLOAD_BUSINESSOBJECTS_ONLY:
          return "lastDownloadBusinessObjectsOnlySyncSuccessful";
        case UPLOAD_ONLY:
          return "lastUploadOnlySyncSuccessful";
        case UPLOAD_QUEUE_ENTRIES_ONLY:
          return "lastUploadQueueEntriesOnlySyncSuccessful";
        default:
          break;
      }
    }
    return null;
  }

  private String successTimestampKey(SyncType type) {
    if (type != null) {
      switch (type) {
        case FULL_SYNC:
          return "lastFullSyncSuccessfulTimestamp"; 
        case DOWNLOAD_ONLY:
          return "lastDownloadOnlySyncSuccessfulTimestamp";
        case DOWNLOAD_BUNDLES_ONLY:
          return "lastDownloadBundlesOnlySyncSuccessfulTimestamp";
        case DOWNLOAD_BUSINESSOBJECTS_ONLY:
          return "lastDownloadBusinessObjectsOnlySyncSuccessfulTimestamp";
        case UPLOAD_ONLY:
          return "lastUploadOnlySyncSuccessfulTimestamp";
        case UPLOAD_QUEUE_ENTRIES_ONLY:
          return "lastUploadQueueEntriesOnlySyncSuccessfulTimestamp";
        default:
          break;
      }
    }
    return null;
  }

  /**
   * Writes nothing when the type has no key, so a null entry in a types array is ignored rather
   * than failing.
   */
  private void setAttemptTimestamp(SyncType type, Integer projectId, Long timestamp) throws ClientException {
    String k = attemptTimestampKey(type);
    if (k != null) {
      store.setVersion(projectId, k, timestamp);
    } 
  }

  private void setSuccessful(SyncType type, Integer projectId, Boolean successful) throws ClientException {
    String k = successKey(type);
    if (k != null) {
      store.setFlag(projectId, k, successful);
    } 
  }

  private void setSuccessTimestamp(SyncType type, Integer projectId, Long timestamp) throws ClientException {
    String k = successTimestampKey(type);
    if (k != null) {
      store.setVersion(projectId, k, timestamp);
    } 
  }

  public Long getLastSyncAttemptTimestamp(Integer projectId) throws ClientException {
    // Overall attempt timestamp; null when the store has none, since defaultAttemptTimestamp is
    // null.
    return this.store.getVersion(projectId, "lastSyncAttemptTimestamp", SyncStatusDefaults.defaultAttemptTimestamp);
  }

  /**
   * For an unmapped or null type, returns the null default without asking the store.
   */
  public Long getLastSyncAttemptTimestampForType(SyncType type, Integer projectId) throws ClientException {
    String k = attemptTimestampKey(type);
    if (k != null) {
      return this.store.getVersion(projectId, k, SyncStatusDefaults.defaultAttemptTimestamp);
    }
    return SyncStatusDefaults.defaultAttemptTimestamp;
  }

  public Boolean isLastSyncSuccessful(Integer projectId) throws ClientException {
    // Reads through updateFlag with a false default, while the setters write through setFlag.
    return this.store.updateFlag(projectId, "lastSyncSuccessful", SyncStatusDefaults.defaultSuccessful);
  }

  /**
   * An unmapped or null type returns false without asking the store.
   */
  public Boolean isLastSyncSuccessfulForType(SyncType type, Integer projectId) throws ClientException {
    String k = successKey(type);
    if (k != null) {
      return this.store.updateFlag(projectId, k, SyncStatusDefaults.defaultSuccessful);
    }
    return SyncStatusDefaults.defaultSuccessful;
  }

  public Long getLastSyncSuccessfulTimestamp(Integer projectId) throws ClientException {
    return this.store.getVersion(projectId, "lastSyncSuccessfulTimestamp", SyncStatusDefaults.defaultSuccessTimestamp);
  }

  /**
   * Returns null for an unmapped or null type, and also when the store has no value for the key.
   */
  public Long getLastSyncSuccessfulTimestampForType(SyncType type, Integer projectId) throws ClientException {
    String k = successTimestampKey(type);
    if (k != null) {
      return this.store.getVersion(projectId, k, SyncStatusDefaults.defaultSuccessTimestamp);
    }
    return SyncStatusDefaults.defaultSuccessTimestamp;
  }


  /**
   * Writes only the overall key; per-type attempt timestamps need setAttemptTimestamps.
   */
  public void setAttemptTimestamp(Integer projectId, Long timestamp) throws ClientException {
    this.store.setVersion(projectId, "lastSyncAttemptTimestamp", timestamp);
  }

  /**
   * Example: types {FULL_SYNC, null, UPLOAD_ONLY} writes lastFullSyncAttemptTimestamp and
   * lastUploadOnlySyncAttemptTimestamp with the same timestamp and skips the null entry.
   */
  public void setAttemptTimestamps(SyncType[] types, Integer projectId, Long timestamp) throws ClientException {
    if (types != null) {
      for (SyncType t : types) {
        setAttemptTimestamp(t, projectId, timestamp);
      }
    }
  }

  public void setSuccessful(Integer projectId, Boolean successful) throws ClientException {
    this.store.setFlag(projectId, "lastSyncSuccessful", successful);
  }

  /**
   * Stores the same flag for each listed type; a null array does nothing.
   */
  public void setSuccessfulForTypes(SyncType[] types, Integer projectId, Boolean successful) throws ClientException {
    if (types != null) {
      for (SyncType t : types) {
        setSuccessful(t, projectId, successful);
      }
    }
  }

  public void setLastSyncSuccessfulTimestamp(Integer projectId, Long timestamp) throws ClientException {
    this.store.setVersion(projectId, "lastSyncSuccessfulTimestamp", timestamp);
  }

  /**
   * Writes the success timestamp for each listed type, independently of the flag set by
   * setSuccessfulForTypes.
   */
  public void setSuccessTimestampForTypes(SyncType[] types, Integer projectId, Long timestamp) throws ClientException {
    if (types != null) {
      for (SyncType t : types) {
        setSuccessTimestamp(t, projectId, timestamp);
      }
    }
  }

  /**
   * Values returned when no key or stored value exists: false for the flag, null for both
   * timestamps.
   */
  interface SyncStatusDefaults {
    static final Boolean defaultSuccessful = Boolean.FALSE;
    static final Long defaultAttemptTimestamp = null;
    static final Long defaultSuccessTimestamp = null;
  }

  
}
