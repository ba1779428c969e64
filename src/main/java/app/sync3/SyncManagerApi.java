/*
 * Bridges numbered method calls from the JavaScript side into the sync subsystem. invoke switches
 * on a method id, reads named arguments from the given map, and builds a SyncConfig. That config
 * carries one kind of work: a sync type, an UploadBatch of integration calls, a list of blob
 * SyncTasks, or a DownloadBatch of queue filters. It is then run through SyncManager.startSync,
 * and the SyncResult becomes a plain value, a JSON or converted result, or a ClientException with
 * the result's description. Integration and full syncs pass pending bundle updates to
 * notifyBundleUpdates, which stores them and emits a JS event for the running bundle. buildLookup
 * supplies the name-to-id table for each API version, using the same ids that invoke switches on.
 */
package app.sync3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.ComponentMetadata;
import app.config.BundleUpdateInfo;
import app.config.CacheEntry;
import app.config.LogLevel;
import app.config.LogTarget;
import app.config.NamedValue;
import app.config.OperationType;

import app.bundles.BundleComponent;

import clientapi.BaseManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import app.host.AppContext;

import app.bridge.JsEventEmitter;

import json.JsonParser;

import sync.DownloadBatch;
import sync.QueueEntry;
import sync.SyncConfig;
import sync.SyncResult;
import sync.SyncType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.codec.BlobDataUtils;
import app.codec.FileUtils;
import app.codec.JsonUtils;
import app.codec.LogTags;
import app.codec.OpsLogger;
import app.codec.ValueCodec;
import app.codec.StringUtils;

import okio.ByteString;

import dataaccess.JobService;

import app.bridge2.ResultConverter;

import sync.BlobRequestType;
import sync.SyncSettings;
import sync.SyncTask;
import sync.UploadBatch;

/**
 * Keeps no fields of its own; every case reaches shared services through the inherited context and
 * repository, so each invoke call stands alone.
 */
public class SyncManagerApi extends BaseManager {

    /**
     * Hands the host context to BaseManager, which makes it available as the context used
     * throughout invoke.
     */
    public SyncManagerApi(@NonNull AppContext context) {
        super(context);
    }

    /**
     * Returns null for a null map and an empty map for an empty one. Keys are kept as given, and
     * each value is encoded through ValueCodec.serialize before it is wrapped as a ByteString.
     */
    @Nullable
    private Map<String, ByteString> toByteStringMap(@Nullable Map<String, Object> valueMap) {
        if (valueMap != null) {
            Map<String, ByteString> result = new HashMap<>();
            for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
                // A null value is still handed to serialize, so the key stays in the result
                // instead of being dropped.
                result.put(entry.getKey(), ByteString.of(ValueCodec.serialize(entry.getValue())));
            }
            return result;
        }
        return null;
    }

    /**
     * Stores the whole pending list on the session manager first, even when no bundle is current.
     * It then emits onBundleUpdateNotification once for each item that asks to notify and matches
     * the current bundle. Example: two notifying items for bundles A and B of the current app,
     * with B current, yield exactly one event.
     */
    private void notifyBundleUpdates(@Nullable List<BundleUpdateInfo> pendingItems) {
        if (pendingItems != null) {
            context.getSessionManager().setPendingUpdates(pendingItems);

            BundleComponent currentBundleComponent = context.getSessionManager().getCurrentComponent();
            if (currentBundleComponent != null) {
                for (BundleUpdateInfo bundleUpdateInfo : pendingItems) {
                    if (bundleUpdateInfo.shouldNotify()) {
                        // The application id and the bundle name must both match; an item with the
                        // right name under another application emits nothing.
                        if (bundleUpdateInfo.getApplicationId() == currentBundleComponent.getApplicationId() &&
                                bundleUpdateInfo.getName().equals(currentBundleComponent.getBundleName())) {

                            // The event payload is built from the item's title, version and
                            // versionInfo fields as they are, with no fallback for missing values.
                            WritableMap params = Arguments.createMap();
                            params.putString("title", bundleUpdateInfo.title);
                            params.putString("version", bundleUpdateInfo.version);
                            params.putString("versionInfo", bundleUpdateInfo.versionInfo);

                            JsEventEmitter.emitEvent("onBundleUpdateNotification", params);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null or empty string, so startSync receives no settings. A parse failure
     * of any kind is wrapped in a ClientException that names the raw string and keeps the original
     * exception as its cause.
     */
    private SyncSettings parseSyncOptions(@Nullable String syncOptionsString) throws ClientException {
        SyncSettings syncSettings = null;
        if (!StringUtils.isEmpty(syncOptionsString)) {
            try {
                JsonParser jsonParser = new JsonParser();
                syncSettings = jsonParser.parse(syncOptionsString, SyncSettings.class);
            } catch (Exception ex) {
                throw new ClientException(ClientExceptionCode.SyncManagerApiParseSyncOptionsError,
                        "Could not parse SyncOptions from value: " + syncOptionsString, LogTags.of("SyncManagerAPI"), ex);
            }
        }
        return syncSettings;
    }

    /**
     * Each case reads its own arguments by name. A case that breaks instead of returning ends in
     * the final return null, and an unknown id throws UnsupportedMethodError.
     */
    @Override
    public Object invoke(int requestId, short methodId, Map<String, Object> stringObjectMap) throws ClientException {
        switch (methodId) {
            case 1: {
                // A missing syncType falls back to the FULL_SYNC code before fromCode turns it
                // into the enum.
                SyncType syncType = SyncType.fromCode(valueOr("syncType", stringObjectMap, SyncType.FULL_SYNC.code));
                String syncOptionsString = valueOr("syncOptions", stringObjectMap, null);
                SyncSettings syncSettings = parseSyncOptions(syncOptionsString);

                // Only the sync type and settings are filled; the upload batch, blob task list and
                // download batch slots stay null.
                SyncConfig syncConfig = new SyncConfig(syncType, syncSettings, null, null, null);
                SyncResult result = context.getSyncManager().startSync(syncConfig);

                // Pending bundle updates are published before the error check, so they reach the
                // session manager even when the sync failed.
                if (result != null) {
                    notifyBundleUpdates(result.getPendingItems());
                }

                if (result != null && !result.hasError()) {
                    // A successful sync returns true only when requestId is 1. For any other
                    // request id, control breaks out and the method returns null.
                    if (requestId == 1) {
                        return true;
                    }
                } else if (result != null) {
                    // SYNCHRONOUS RESULT in case of error
                    throw new ClientException(ClientExceptionCode.SyncManagerApiStartSyncError, result.describe(), LogTags.of("SyncManagerAPI"), null);
                } else {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiStartSyncError,
                            "Unknown error in SyncManager.startSync()!", LogTags.of("SyncManagerAPI"), null);
                }

                break;
            }
            case 2: {
                // Cancelling is allowed only while a sync is triggered; otherwise the caller gets
                // CancelSyncError instead of a silent no-op.
                if (context.getSyncManager().isSyncTriggered()) {
                    context.getSyncManager().cancelSync();

                } else {
                    throw new ClientException(ClientExceptionCode.CancelSyncError, "Cannot cancel sync, since there currently is no synchronization triggered.", LogTags.of("SyncManagerAPI"), null);
                }

                break;
            }
            case 3: {
                String integrationInName = valueOr("integrationInName", stringObjectMap, null);
                // A missing thingId becomes 0 in the cache entry.
                Integer thingId = valueOr("thingId", stringObjectMap, 0);
                Object payload = valueOr("payload", stringObjectMap, null);
                Map<String, Object> parameters = valueOr("parameters", stringObjectMap, null);
                Map<String, Object> headers = valueOr("headers", stringObjectMap, null);
                Boolean syncNewAssignments = valueOr("syncNewAssignments", stringObjectMap, false);

                // Create UploadBatch with single entry
                UploadBatch uploadBatch = new UploadBatch(syncNewAssignments);
                // The single entry always targets the current app id and uses call reference 1,
                // the same key read back from getResultsByCode below.
                uploadBatch.addEntry(new CacheEntry(context.getCurrentAppId(), thingId, integrationInName, 1,
                        toByteStringMap(parameters), toByteStringMap(headers), ValueCodec.serialize(payload)));

                // Only the upload batch is set, so this call runs without a sync type or parsed
                // sync settings.
                SyncConfig syncConfig = new SyncConfig(null, null, uploadBatch, null, null);
                SyncResult result = context.getSyncManager().startSync(syncConfig);

                if (result != null) {
                    notifyBundleUpdates(result.getPendingItems());
                }

                if (result != null && !result.hasError()) {
                    Map<Integer, NamedValue> incomingResponseMap = result.getResultsByCode();
                    // A null response map and a map without key 1 both end in the same "no
                    // incoming integration response" error.
                    NamedValue incomingResponse = incomingResponseMap != null ? incomingResponseMap.get(1) : null;
                    if (incomingResponse != null) {
                        Object responsePayload = incomingResponse.getValue();
                        // The NamedValue's name carries an error text and its value the payload. A
                        // non-empty name fails the call even though the sync itself reported no
                        // error.
                        String responseError = incomingResponse.getName();
                        if (!StringUtils.isEmpty(responseError)) {
                            throw new ClientException(ClientExceptionCode.SyncManagerApiCallIntegrationsError, responseError,
                                    LogTags.of("SyncManagerAPI"), null);
                        }
                        // The response payload goes back to the caller as a JSON string.
                        return JsonUtils.toJson(responsePayload);
                    } else {
                        throw new ClientException(ClientExceptionCode.SyncManagerApiCallIntegrationsError,
                                "error in SyncManager.callIntegration(): No incoming integration response received!",
                                LogTags.of("SyncManagerAPI"), null);
                    }
                } else if (result != null) {
                    // SYNCHRONOUS RESULT in case of error
                    throw new ClientException(ClientExceptionCode.SyncManagerApiCallIntegrationsError, result.describe(), LogTags.of("SyncManagerAPI"), null);
                } else {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiCallIntegrationsError,
                            "Unknown error in SyncManager.startSync()!", LogTags.of("SyncManagerAPI"), null);
                }
            }
            case 4: {
                // Answers from the connectivity service directly; no sync is started.
                return context.getConnectivity().isOnline();
            }
            case 5: {
                // Reads the stored initial-sync flag from settings without touching the network.
                return context.getSettings().getInitialSyncSuccessful();
            }
            case 6: {
                Integer syncTypeValue = valueOr("syncType", stringObjectMap, null);
                Integer thingId = context.getCurrentAppId();

                // With a syncType, the status is asked for that type; without one, the
                // type-independent query is used. Both are scoped to the current app id.
                if (syncTypeValue != null) {
                    SyncType syncType = SyncType.fromCode(syncTypeValue);
                    return context.getSyncStatus().isLastSyncSuccessfulForType(syncType, thingId);
                } else {
                    return context.getSyncStatus().isLastSyncSuccessful(thingId);
                }
            }
            case 7: {
                Integer syncTypeValue = valueOr("syncType", stringObjectMap, null);
                Integer thingId = context.getCurrentAppId();
                Long lastSyncSuccessfulTimestamp;

                if (syncTypeValue != null) {
                    SyncType syncType = SyncType.fromCode(syncTypeValue);
                    lastSyncSuccessfulTimestamp = context.getSyncStatus().getLastSyncSuccessfulTimestampForType(syncType, thingId);
                } else {
                    lastSyncSuccessfulTimestamp = context.getSyncStatus().getLastSyncSuccessfulTimestamp(thingId);
                }
                // The Long timestamp is converted to a Double for the return value; a missing
                // timestamp stays null.
                return lastSyncSuccessfulTimestamp != null ? new Double(lastSyncSuccessfulTimestamp) : null;
            }
            case 8: {
                Integer syncTypeValue = valueOr("syncType", stringObjectMap, null);
                Integer thingId = context.getCurrentAppId();
                Long lastSyncAttemptTimestamp;

                if (syncTypeValue != null) {
                    SyncType syncType = SyncType.fromCode(syncTypeValue);
                    lastSyncAttemptTimestamp = context.getSyncStatus().getLastSyncAttemptTimestampForType(syncType, thingId);
                } else {
                    lastSyncAttemptTimestamp = context.getSyncStatus().getLastSyncAttemptTimestamp(thingId);
                }
                // Same Long-to-Double conversion and null handling as the success timestamp in id
                // 7.
                return lastSyncAttemptTimestamp != null ? new Double(lastSyncAttemptTimestamp) : null;
            }
            // Ids 9 and 10 build the batch the same way and differ only in how the result is
            // converted at the end.
            case 9:
            case 10: {
                String integrationCallDatas = valueOr("integrationCallDatas", stringObjectMap, null);
                // integrationCallDatas arrives as a JSON string and is parsed into a list of
                // per-call maps. A null or empty list is rejected after the loop's guard.
                List<Map<String, Object>> integrationCallData = (List<Map<String, Object>>) JsonUtils.fromJson(integrationCallDatas);
                boolean syncNewAssignments = valueOr("syncNewAssignments", stringObjectMap, false);
                String syncOptionsString = valueOr("syncOptions", stringObjectMap, null);
                SyncSettings syncSettings = parseSyncOptions(syncOptionsString);

                // An empty call list is refused before any batch is built or sync started.
                if (integrationCallData != null && integrationCallData.size() != 0) {
                    UploadBatch uploadBatch = new UploadBatch(syncNewAssignments);
                    Map<Integer, String> resultKeys = new HashMap<>();
                    // callReference numbers the entries from 1 in list order, and resultKeys maps
                    // each number to its response key. Example: three calls get references 1, 2
                    // and 3, with keys for each.
                    int callReference = 1;
                    for (Map<String, Object> integrationCallDataByAppname : integrationCallData) {
                        String applicationname = valueOr("applicationname", integrationCallDataByAppname, null);
                        // Each call resolves its own application from applicationname, so one
                        // batch can target several applications. Id 3, by contrast, always uses
                        // the current app.
                        Integer applicationId = context.resolveAppId(applicationname);
                        Integer thingId = valueOr("thingId", integrationCallDataByAppname, 0);
                        String integrationInName = valueOr("integrationInName", integrationCallDataByAppname, null);
                        Object payload = valueOr("payload", integrationCallDataByAppname, null);
                        Map<String, Object> parameters = valueOr("parameters", integrationCallDataByAppname, null);
                        Map<String, Object> headers = valueOr("headers", integrationCallDataByAppname, null);
                        // responseKey defaults to the integration name. Two calls to the same
                        // integration without explicit keys therefore carry the same response key
                        // under different references.
                        String responseKey = valueOr("responseKey", integrationCallDataByAppname, integrationInName);

                        // Add one entry per call to the UploadBatch
                        uploadBatch.addEntry(new CacheEntry(applicationId, thingId, integrationInName, callReference,
                                toByteStringMap(parameters), toByteStringMap(headers), ValueCodec.serialize(payload)));

                        resultKeys.put(callReference, responseKey);
                        callReference++;
                    }

                    // Unlike id 3, this batch is sent with the parsed sync settings.
                    SyncConfig syncConfig = new SyncConfig(null, syncSettings, uploadBatch, null, null);
                    SyncResult result = context.getSyncManager().startSync(syncConfig);
                    if (result != null) {
                        notifyBundleUpdates(result.getPendingItems());
                        // An incomplete result is logged to the console and reported through
                        // reportError but does not throw. The converted result is still returned,
                        // and a null result is also passed on to the converter.
                        if (!result.isComplete()) {
                            OpsLogger.debug(LogTags.of("SyncManagerAPI"), "Error in CallIntegration(s)WithAppname: " + result.describe(), LogTarget.CONSOLE_ONLY, this.getClass());

                            // The reported code is the enum constant's ordinal cast to short.
                            AppContext.getInstance().reportError((short) ClientExceptionCode.SyncManagerApiCallIntegrationsWithAppnameError.ordinal(), "CallIntegration(s)WithAppname error",
                                    null, result.describe(), LogLevel.ERROR, OperationType.EXECUTE);
                        }
                    }

                    // Id 9 converts from the batch and result alone; id 10 also passes resultKeys.
                    if (methodId == 9) {
                        return ResultConverter.toCallIntegrationResult(uploadBatch, result);
                    } else {
                        return ResultConverter.toCallIntegrationsResult(uploadBatch, result, resultKeys);
                    }
                } else {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiCallIntegrationsWithAppnameError, "Cannot execute callIntegration(s) with empty integrationCallData!", LogTags.of("SyncManagerAPI"), null);
                }
            }
            case 11: {
                String blobEntryDataStr = valueOr("blobEntry", stringObjectMap, null);
                Map<String, Object> blobEntryData = (Map<String, Object>) JsonUtils.fromJson(blobEntryDataStr);
                String syncOptionsString = valueOr("syncOptions", stringObjectMap, null);
                SyncSettings syncSettings = parseSyncOptions(syncOptionsString);

                // A null or empty parsed entry fails before any local write or sync task is made.
                if (blobEntryData == null || blobEntryData.isEmpty()) {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiUploadBlobError,
                            "Cannot upload empty blobstorage entry", LogTags.of("SyncManagerAPI"), null);
                }

                // The job service's current job count is passed to the SyncTask as its owner id.
                // Ids 12 to 14 do the same.
                Integer ownerId = repository.getJobs().countJobs();
                String applicationName = valueOr("applicationname", blobEntryData, null);
                Integer applicationId = context.resolveAppId(applicationName);
                String containerName = valueOr("containername", blobEntryData, null);
                // A missing path defaults to an empty string, and the path then passes through
                // addTrailingSeparator, as in each blob case here.
                String path = FileUtils.addTrailingSeparator(valueOr("path", blobEntryData, ""));
                String filename = valueOr("filename", blobEntryData, null);

                String mimeType = valueOr("mimeType", blobEntryData, null);
                Map<String, String> metaData = valueOr("metaData", blobEntryData, null);
                Integer ttl = valueOr("ttl", blobEntryData, null);
                String base64Data = valueOr("base64Data", blobEntryData, null);
                String dataPath = valueOr("dataPath", blobEntryData, null);

                // The blob fields come from the parsed blobEntry map, but addToLocalBlobStorage is
                // read from the top-level arguments.
                boolean addToLocalBlobStorage = valueOr("addToLocalBlobStorage", stringObjectMap, false);
                if (addToLocalBlobStorage) {
                    byte[] bytes = BlobDataUtils.decodeBytes(base64Data, dataPath);
                    // decodeBytes receives both the base64 text and the data path. A null return
                    // fails the call with the blob key in the message before any sync task is
                    // built.
                    if (bytes != null) {
                        JobService jobService = repository.getJobs();
                        // The local copy is written in order: create the file, write the bytes
                        // with their length, then attach mime type, metadata and ttl.
                        jobService.createFile(applicationId, containerName, path, filename);
                        jobService.writeFile(applicationId, containerName, path, filename, bytes, bytes.length);
                        jobService.configureJob(applicationId, containerName, path, filename, mimeType, metaData, ttl, 0L);
                    } else {
                        throw new ClientException(ClientExceptionCode.SyncManagerApiUploadBlobError,
                                "Data cannot be found for " + BlobDataUtils.toBlobKeyString(applicationId, containerName, path, filename), LogTags.of("SyncManagerAPI"), null);
                    }
                }

                List<SyncTask> syncTasks = new ArrayList<>();
                SyncTask syncTask = new SyncTask(BlobRequestType.UPLOAD, ownerId, applicationId, containerName, path, filename);
                // The upload task is given the raw base64Data and dataPath whether or not a local
                // copy was written.
                syncTask.setUploadData(mimeType, metaData, ttl, base64Data, dataPath);

                syncTasks.add(syncTask);

                SyncConfig syncConfig = new SyncConfig(null, syncSettings, null, syncTasks, null);
                SyncResult result = context.getSyncManager().startSync(syncConfig);

                if (result != null && !result.hasError()) {
                    // A successful upload returns null to the caller.
                    return null;
                } else if (result != null) {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiUploadBlobError, result.describe(), LogTags.of("SyncManagerAPI"), null);
                } else {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiUploadBlobError,
                            "Unknown error in SyncManager.uploadBlobEntry()!", LogTags.of("SyncManagerAPI"), null);
                }
            }
            case 12: {
                Integer ownerId = repository.getJobs().countJobs();
                String applicationName = valueOr("applicationname", stringObjectMap, null);
                Integer applicationId = context.resolveAppId(applicationName);
                String containerName = valueOr("containername", stringObjectMap, null);
                String path = FileUtils.addTrailingSeparator(valueOr("path", stringObjectMap, ""));
                String filename = valueOr("filename", stringObjectMap, null);
                Boolean deleteFromLocalBlobStorage = valueOr("deleteFromLocalBlobStorage", stringObjectMap, false);

                try {
                    // Local removal runs before the DELETE task is queued. A ClientException there
                    // is only reported, so the remote delete still starts.
                    if (deleteFromLocalBlobStorage) {
                        JobService jobService = repository.getJobs();
                        // The job record is removed before the file itself.
                        jobService.removeJob(applicationId, containerName, path, filename);
                        jobService.deleteFile(applicationId, containerName, path, filename);
                    }
                } catch (ClientException ex) {
                    AppContext.getInstance().reportError((short) ClientExceptionCode.SyncManagerApiDeleteBlobError.ordinal(), "DELETE_BLOB error",
                            null, ex.getMessage(), LogLevel.ERROR, OperationType.EXECUTE);
                }

                List<SyncTask> syncTasks = new ArrayList<>();
                syncTasks.add(new SyncTask(BlobRequestType.DELETE, ownerId, applicationId, containerName, path, filename));

                // Deletes pass no sync settings, unlike the upload and download cases.
                SyncConfig syncConfig = new SyncConfig(null, null, null, syncTasks, null);
                SyncResult result = context.getSyncManager().startSync(syncConfig);

                if (result != null && !result.hasError()) {
                    return null;
                } else if (result != null) {
                    // SYNCHRONOUS RESULT in case of error
                    throw new ClientException(ClientExceptionCode.SyncManagerApiDeleteBlobError, result.describe(), LogTags.of("SyncManagerAPI"), null);
                } else {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiDeleteBlobError,
                            "Unknown error in SyncManager.startSync()!", LogTags.of("SyncManagerAPI"), null);
                }
            }
            case 13: {
                Integer ownerId = repository.getJobs().countJobs();
                String applicationName = valueOr("applicationname", stringObjectMap, null);
                Integer applicationId = context.resolveAppId(applicationName);
                String containerName = valueOr("containername", stringObjectMap, null);
                String path = FileUtils.addTrailingSeparator(valueOr("path", stringObjectMap, ""));
                String filename = valueOr("filename", stringObjectMap, null);
                // asBase64 is not sent with the download; it only decides how getJobStatus returns
                // the stored item afterwards.
                Boolean base64Encoded = valueOr("asBase64", stringObjectMap, false);

                String syncOptionsString = valueOr("syncOptions", stringObjectMap, null);
                SyncSettings syncSettings = parseSyncOptions(syncOptionsString);

                List<SyncTask> syncTasks = new ArrayList<>();
                syncTasks.add(new SyncTask(BlobRequestType.DOWNLOAD, ownerId, applicationId, containerName, path, filename));

                SyncConfig syncConfig = new SyncConfig(null, syncSettings, null, syncTasks, null);
                SyncResult result = context.getSyncManager().startSync(syncConfig);

                if (result != null && !result.hasError()) {
                    JobService jobService = repository.getJobs();
                    // After a successful download, the item is read back from local storage. A
                    // null there becomes a DownloadBlobError that names the blob key.
                    ComponentMetadata blobItem = jobService.getJobStatus(applicationId, containerName, path, filename, base64Encoded);
                    if (blobItem != null) {
                        // storedDataToJson also receives the project name looked up from the
                        // application id.
                        return ResultConverter.storedDataToJson(blobItem, repository.getProjects().getName(applicationId));
                    } else {
                        throw new ClientException(ClientExceptionCode.SyncManagerApiDownloadBlobError, "Error in SyncManager.downloadBlobEntry(). Could not download " + BlobDataUtils.toBlobKeyString(applicationId, containerName, path, filename) + " which might not exist (anymore) in the Example Cloud.", LogTags.of("SyncManagerAPI"), null);
                    }
                } else if (result != null) {
                    // SYNCHRONOUS RESULT in case of error
                    throw new ClientException(ClientExceptionCode.SyncManagerApiDownloadBlobError, result.describe(), LogTags.of("SyncManagerAPI"), null);
                } else {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiDownloadBlobError,
                            "Unknown error in SyncManager.downloadBlob()!", LogTags.of("SyncManagerAPI"), null);
                }
            }
            case 14: {
                Integer ownerId = repository.getJobs().countJobs();
                String applicationName = valueOr("applicationname", stringObjectMap, null);
                Integer applicationId = context.resolveAppId(applicationName);
                String containerName = valueOr("containername", stringObjectMap, null);
                String path = FileUtils.addTrailingSeparator(valueOr("path", stringObjectMap, ""));

                String syncOptionsString = valueOr("syncOptions", stringObjectMap, null);
                SyncSettings syncSettings = parseSyncOptions(syncOptionsString);

                List<SyncTask> syncTasks = new ArrayList<>();
                // DOWNLOAD_PATH is given a null filename, so the task names only a container and
                // path. Success returns null and no downloaded data comes back from this call.
                syncTasks.add(new SyncTask(BlobRequestType.DOWNLOAD_PATH, ownerId, applicationId, containerName, path, null));

                SyncConfig syncConfig = new SyncConfig(null, syncSettings, null, syncTasks, null);
                SyncResult result = context.getSyncManager().startSync(syncConfig);

                if (result != null && !result.hasError()) {
                    return null;
                } else if (result != null) {
                    // SYNCHRONOUS RESULT in case of error
                    throw new ClientException(ClientExceptionCode.SyncManagerApiDownloadBlobsError, result.describe());
                } else {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiDownloadBlobsError,
                            "Unknown error in SyncManager.downloadBlobs()!");
                }
            }
            case 15: {
                String filtersDataStr = valueOr("filters", stringObjectMap, null);
                List<Map<String, Object>> filtersData = (List<Map<String, Object>>) JsonUtils.fromJson(filtersDataStr);
                String syncOptionsString = valueOr("syncOptions", stringObjectMap, null);
                SyncSettings syncSettings = parseSyncOptions(syncOptionsString);
                JobService jobService = repository.getJobs();

                List<SyncTask> syncTasks = new ArrayList<>();

                // With filters, each filter picks request type, app, container, path and limit,
                // and the matching tasks from listRuns are appended in filter order. Without
                // filters, fetchRuns loads tasks for the app ids that resolveAppIds derives from
                // the settings and the cloud service's project names.
                if (filtersData != null) {
                    for (Map<String, Object> filter : filtersData) {
                        // A missing blobRequestType hands -1 to fromCode.
                        Integer blobRequestTypeValue = valueOr("blobRequestType", filter, -1);
                        BlobRequestType blobRequestType = BlobRequestType.fromCode(blobRequestTypeValue);
                        String applicationname = valueOr("applicationname", filter, null);
                        Integer applicationId = context.resolveAppId(applicationname);
                        String containerName = valueOr("containername", filter, null);
                        // Here a missing path defaults to null rather than an empty string before
                        // addTrailingSeparator.
                        String path = FileUtils.addTrailingSeparator(valueOr("path", filter, null));
                        Integer limit = valueOr("limit", filter, null);
                        syncTasks.addAll(jobService.listRuns(blobRequestType, applicationId, containerName, path, limit));
                    }
                } else {
                    List<SyncTask> syncTasksWithoutFilter = jobService.fetchRuns(context.resolveAppIds(syncSettings, context.getCloudService().getProjects().listNames().keySet()));
                    if (syncTasksWithoutFilter != null && syncTasksWithoutFilter.size() > 0) {
                        syncTasks.addAll(syncTasksWithoutFilter);
                    }
                }

                // When no tasks are found, no sync starts and control breaks out to return null,
                // the same value a success returns.
                if (syncTasks.size() != 0) {
                    SyncConfig syncConfig = new SyncConfig(null, syncSettings, null, syncTasks, null);
                    SyncResult result = context.getSyncManager().startSync(syncConfig);

                    if (result != null && !result.hasError()) {
                        return null;
                    } else if (result != null) {
                        // SYNCHRONOUS RESULT in case of error
                        throw new ClientException(ClientExceptionCode.SyncManagerApiSynchronizeBlobRequestsError, result.describe());
                    } else {
                        throw new ClientException(ClientExceptionCode.SyncManagerApiSynchronizeBlobRequestsError,
                                "Unknown error in SyncManager.synchronizeBlobRequests()!");
                    }
                }

                break;
            }
            case 16: {
                String filtersDataStr = valueOr("filters", stringObjectMap, null);
                List<Map<String, Object>> filtersData = (List<Map<String, Object>>) JsonUtils.fromJson(filtersDataStr);
                // syncUntilEmpty defaults to false and is handed to the DownloadBatch along with
                // the filters.
                Boolean syncUntilEmpty = valueOr("syncUntilEmpty", stringObjectMap, false);
                String syncOptionsString = valueOr("syncOptions", stringObjectMap, null);
                SyncSettings syncSettings = parseSyncOptions(syncOptionsString);

                // Parsed filters, or null if no filters are given
                List<QueueEntry> filters = new ArrayList<>();

                if (filtersData != null && filtersData.size() > 0) {
                    for (Map<String, Object> singleFilterData : filtersData) {
                        String applicationName = valueOr("applicationname", singleFilterData, null);
                        Integer applicationId = context.resolveAppId(applicationName);
                        String queueName = valueOr("queuename", singleFilterData, null);
                        Integer thingId = valueOr("thingId", singleFilterData, null);
                        String partitionKey = valueOr("partitionKey", singleFilterData, null);
                        String entryKey = valueOr("entryKey", singleFilterData, null);
                        String dataType = valueOr("type", singleFilterData, null);
                        Integer limit = valueOr("limit", singleFilterData, null);

                        // Only a limit equal to 0 is rejected; null and every other value,
                        // negative ones included, are passed on.
                        if ( limit != null && limit.equals(0) ) {
                            throw new ClientException(ClientExceptionCode.SyncManagerApiUploadQueueEntriesError,
                                    "Cannot execute uploadQueueEntries with a filter that contains a value limit=0. This may lead to undetected issues in applications. Consider to apply a limit value null or > 0 in filters.");
                        }

                        filters.add(new QueueEntry(applicationId, queueName, thingId, partitionKey, entryKey, dataType, limit));
                    }
                } else {
                    // No filters are used
                    Integer gobalPropertyVal = context.getSettings().getDefaultMaxNumQueueEntryUploads();
                    // Without filters, a global default of exactly 0 is rejected. Any other value,
                    // null included, sets filters to null, so DownloadBatch receives no filter
                    // list at all rather than an empty one.
                    if ( gobalPropertyVal != null && gobalPropertyVal.equals(0) ) {
                        throw new ClientException(ClientExceptionCode.SyncManagerApiUploadQueueEntriesError,
                                "Cannot execute uploadQueueEntries without a filter with global property maxNumQueueEntryUploadsPerSync value=0. Consider to use the method with a filter.");
                    } else {
                        filters = null;
                    }
                }

                DownloadBatch downloadBatch = new DownloadBatch(filters, syncUntilEmpty);

                // Only the download batch and settings are set, leaving the sync type, upload
                // batch and blob task slots null.
                SyncConfig syncConfig = new SyncConfig(null, syncSettings, null, null, downloadBatch);
                SyncResult result = context.getSyncManager().startSync(syncConfig);

                if (result != null && !result.hasError()) {
                    return null;
                } else if (result != null) {
                    // SYNCHRONOUS RESULT in case of error
                    throw new ClientException(ClientExceptionCode.SyncManagerApiUploadQueueEntriesError, result.describe());
                } else {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiUploadQueueEntriesError,
                            "Unknown error in SyncManager.uploadQueueEntries()!");
                }
            }

            // Ids 50 to 54 each store one setting read from the argument of the same name. A
            // missing argument is stored as null, no sync starts, and the method returns null.
            case 50: {
                Integer value = valueOr("maxNumQueueEntryUploads", stringObjectMap, null);
                context.getSettings().setMaxNumQueueEntryUploads(value);
                break;
            }
            case 51: {
                Integer value = valueOr("syncConnectTimeout", stringObjectMap, null);
                context.getSettings().setSyncConnectTimeout(value);
                break;
            }
            case 52: {
                Integer value = valueOr("syncReadTimeout", stringObjectMap, null);
                context.getSettings().setSyncReadTimeout(value);
                break;
            }
            case 53: {
                Integer value = valueOr("syncTimeout", stringObjectMap, null);
                context.getSettings().setSyncTimeout(value);
                break;
            }
            case 54: {
                Integer value = valueOr("maxNumLogMessageUploads", stringObjectMap, null);
                context.getSettings().setMaxNumLogMessageUploads(value);
                break;
            }
            // Ids outside the handled set, including any id left out of the lookup table, end
            // here.
            default: {
                throw new ClientException(ClientExceptionCode.UnsupportedMethodError,
                        "Unsupported methodId: " + methodId, LogTags.of("SyncManagerAPI"), null);
            }
        }

        return null;
    }

    /**
     * Builds the name-to-id table for one API version. Version 1 lacks isInitialSyncSuccessful and
     * all ids from 9 up, version 2 drops callIntegration (id 3), and any other version gets an
     * empty map.
     */
    @Override
    protected Map<String, Short> buildLookup(short version) {
        Map<String, Short> methods = new HashMap<>();

        switch (version) {
            case 1:
                methods.put("startSync", (short) 0x01);
                methods.put("cancelSync", (short) 0x02);
                methods.put("callIntegration", (short) 0x03);
                methods.put("isNetworkAvailable", (short) 0x04);
                methods.put("isLastSyncSuccessful", (short) 0x6);
                methods.put("getLastSyncSuccessfulTimestamp", (short) 0x7);
                methods.put("getLastSyncAttemptTimestamp", (short) 0x8);
                break;
            case 2:
                methods.put("startSync", (short) 0x01);
                methods.put("cancelSync", (short) 0x02);
                methods.put("isNetworkAvailable", (short) 0x04);
                methods.put("isInitialSyncSuccessful", (short) 0x5);
                methods.put("isLastSyncSuccessful", (short) 0x06);
                methods.put("getLastSyncSuccessfulTimestamp", (short) 0x07);
                methods.put("getLastSyncAttemptTimestamp", (short) 0x08);

                methods.put("callIntegrationWithAppname", (short) 0x09);
                methods.put("callIntegrationsWithAppname", (short) 0x0a);
                methods.put("uploadBlob", (short) 0x0b);
                methods.put("deleteBlob", (short) 0x0c);
                methods.put("downloadBlob", (short) 0x0d);
                methods.put("downloadBlobs", (short) 0x0e);
                methods.put("synchronizeBlobRequests", (short) 0x0f);
                methods.put("uploadQueueEntries", (short) 0x10);

                // The settings entries are listed out of numeric order but map 50 to 54 onto the
                // matching invoke cases.
                methods.put("setDefaultMaxNumQueueEntryUploads", (short) 50);
                methods.put("setDefaultSyncTimeout", (short) 53);
                methods.put("setDefaultSyncReadTimeout", (short) 52);
                methods.put("setDefaultSyncConnectTimeout", (short) 51);
                methods.put("setDefaultMaxNumLogMessageUploads", (short) 54);

                break;
        }

        return methods;
    }
}
