/*
 * Builds and writes one sync request as a series of SyncRequestCommandTO messages on the inherited
 * channel. For blobs, integration calls and queue entries, the raw payload bytes go to the
 * transport right after the command whose numDataBytes announces their length. performSync fixes
 * the order: an optional start command, device info, stored errors, bundle and business-object
 * acknowledgements, optional barcode-scan metadata, at most one kind of bulk upload chosen from
 * the sync state, and finally the end-of-request marker. The store fields are set once in the
 * constructor from the inherited options.
 */
package app.sync.upload;

import app.channel.SyncChannel;
import app.codec.BlobDataUtils;
import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.BlobMetadataRecord;
import app.config.BlobPathEntry;
import app.config.CacheEntry;
import app.config.ClearScope;
import app.config.LogEntry;
import app.config.LogLevel;
import app.config.LogTarget;
import app.config.OperationType;
import app.config.SyncCommand;
import app.host.AppContext;
import app.sync.AbstractSyncReader;
import app.stream.SyncStream;

import android.util.Log;

import com.ixlalix.operations.sync.thrift.BlobPathEntryTimestampTO;
import com.ixlalix.operations.sync.thrift.MobilePlatformTypeTO;
import com.ixlalix.operations.sync.thrift.MonitoringOperationsTO;
import com.ixlalix.operations.sync.thrift.SyncRequestBundleAckCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestBusinessObjectAckCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestCallIntegrationInCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestDeviceInfoCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestDownloadBlobCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestDownloadBlobsCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestErrorSeverityTO;
import com.ixlalix.operations.sync.thrift.SyncRequestErrorUploadCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestMetadataUploadCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestQueueUploadCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestStartUploadCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestUploadBlobCommandTO;
import com.ixlalix.operations.utils.ClientException;

import dataaccess.ErrorsAccess;
import dataaccess.JobService;
import dataaccess.ProjectCatalog;
import dataaccess.ProjectManager;
import dataaccess.RecordAccess;

import settings.AppConfig;

import sync.SyncCallback;
import sync.QueueEntry;
import sync.SyncConfig;
import sync.SyncSettings;
import sync.SyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class SyncUploadTask extends AbstractSyncReader
{
    /**
     * Log tag used only by the message about skipping an already sent queue entry.
     */
    private final String tag = SyncUploadTask.class.getSimpleName();
    private final AppContext application;
    private final SyncConfig syncState;
    private final AppConfig deviceInfo;
    private final ErrorsAccess errorStore;
    private final ProjectCatalog bundleStore;
    private final RecordAccess queueStore;
    private final JobService blobStore;
    private final ProjectManager businessObjectStore;
    private SyncCallback progressListener;
    private final boolean integrationsEnabled;
    private final Set<Integer> syncApplicationIds;
    /**
     * Errors read by the latest uploadErrors call; each call replaces the list rather than adding
     * to it.
     */
    private List<LogEntry> pendingErrors;
    /**
     * Last error written to the channel; null until uploadErrors writes one, and left unchanged
     * when a later call finds no errors.
     */
    private LogEntry lastErrorEntry;

    /**
     * Passes the transport and channel to AbstractSyncReader; every write below goes through those
     * inherited fields. The store fields are looked up through the inherited options.
     */
    public SyncUploadTask(AppContext application, SyncConfig syncState, SyncStream transport, SyncChannel channel, SyncCallback progressListener, boolean integrationsEnabled, Set<Integer> syncApplicationIds)
    {
        super(transport, channel, application.getCloudService());
        this.application = application;
        this.syncState = syncState;
        this.deviceInfo = application.getSettings();
        this.errorStore = options.getPlugins();
        this.bundleStore = options.getCatalog();
        this.queueStore = options.getStorage();
        this.blobStore = options.getJobs();
        this.businessObjectStore = options.getHandler();
        this.progressListener = progressListener;
        this.integrationsEnabled = integrationsEnabled;
        this.syncApplicationIds = syncApplicationIds;
    }

    /**
     * Sends both acknowledgements in a single command. Each carries the locally held timestamps,
     * the synced app ids and a flag saying whether that kind of download is wanted. performSync
     * supplies the sync state's shouldDownload and shouldDownloadBusinessObjects as the flags.
     */
    private void addBundleSyncAcks(boolean isBundleSync, boolean isBusinessObjectSync, Set<Integer> syncApplicationIds) throws ClientException, IOException
    {
        Map<Integer, Long> bundleTimestamps = bundleStore.countByStatus();
        Map<Integer, Map<Integer, Map<Integer, Long>>> businessObjectTimestamps = businessObjectStore.getStatistics();

        SyncRequestBundleAckCommandTO bundleSync = new SyncRequestBundleAckCommandTO.Builder()
            .bundleSyncTimestamps(bundleTimestamps)
            .syncApplications(syncApplicationIds)
            .doBundleSync(isBundleSync)
            .build();
        OpsLogger.debug(LogTags.of("Sync", "ApplicationDataSync"), "Added " + bundleSync.toString(), LogTarget.CONSOLE_ONLY, getClass());

        SyncRequestBusinessObjectAckCommandTO businessobjectSync = new SyncRequestBusinessObjectAckCommandTO.Builder()
            .businessObjectSyncTimestamps(businessObjectTimestamps)
            .syncApplications(syncApplicationIds)
            .doBusinessObjectSync(isBusinessObjectSync)
            .build();
        OpsLogger.debug(LogTags.of("Sync", "BusinessObjectSync"), "Added " + businessobjectSync.toString(), LogTarget.CONSOLE_ONLY, getClass());

        SyncRequestCommandTO command = new SyncRequestCommandTO.Builder()
            .bundleAck(bundleSync)
            .businessObjectAck(businessobjectSync)
            .build();

        // Both acknowledgements go out in one write, so the server receives them together.
        command.write(channel);
    }

    /**
     * A delete travels as an upload command with deleteEntry set and numDataBytes 0, so no payload
     * follows on the transport. As in the other blob requests, the task's order maps to the app
     * id, url to the container, type to the path and label to the file name.
     */
    private void addBlobDeleteRequest(SyncTask blobTask) throws IOException
    {
        SyncRequestUploadBlobCommandTO command = new SyncRequestUploadBlobCommandTO.Builder()
            .applicationid(blobTask.getOrder())
            .cmdid(blobTask.getId())
            .containerName(blobTask.getUrl())
            .path(blobTask.getType())
            .filename(blobTask.getLabel())
            .deleteEntry(true)
            .build();

        SyncRequestCommandTO cmd = new SyncRequestCommandTO.Builder()
            .blobUpload(command)
            .numDataBytes(0)
            .build();

        cmd.write(channel);

        OpsLogger.debug(LogTags.of("Sync", "BlobSync"), "Added blob delete request " + command.toString(), LogTarget.CONSOLE_ONLY, getClass());
    }

    private void addBlobPathDownloadRequest(SyncTask blobTask) throws ClientException, IOException
    {
        Integer applicationId = blobTask.getOrder();
        String containerName = blobTask.getUrl();
        String path = blobTask.getType();
        List<BlobPathEntry> entries = options.getJobs().listJobs(applicationId, containerName, path);
        List<BlobPathEntryTimestampTO> blobPathEntryTimestamps = new ArrayList<>();
        // Only entries with a positive local timestamp are reported; for entries stamped null, 0
        // and 42, the request lists just the last one.
        for (BlobPathEntry tmp : entries)
        {
            Long localTimestamp = tmp.getLocalTimestamp();
            if (localTimestamp != null && localTimestamp > 0)
            {
                blobPathEntryTimestamps.add(new BlobPathEntryTimestampTO.Builder()
                    .path(tmp.getPath())
                    .filename(tmp.getFilename())
                    .localTimestamp(tmp.getLocalTimestamp())
                    .build());
            }
        }

        SyncRequestDownloadBlobsCommandTO command = new SyncRequestDownloadBlobsCommandTO.Builder()
            .applicationid(blobTask.getOrder())
            .cmdid(blobTask.getId())
            .containerName(blobTask.getUrl())
            .path(blobTask.getType())
            .existingBlobPathEntryTimestamps(blobPathEntryTimestamps)
            .build();

        SyncRequestCommandTO cmd = new SyncRequestCommandTO.Builder()
            .blobsDownload(command)
            .build();

        cmd.write(channel);

        OpsLogger.debug(LogTags.of("Sync", "BlobSync"), "Added blob path download request " + command.toString(), LogTarget.CONSOLE_ONLY, getClass());
    }

    private void addBlobDownloadRequest(SyncTask blobTask) throws ClientException, IOException
    {
        // The blob store's createJob supplies the local timestamp that is sent with the download
        // request.
        Long localTimestamp = blobStore.createJob(blobTask.getOrder(), blobTask.getUrl(), blobTask.getType(), blobTask.getLabel());
        SyncRequestDownloadBlobCommandTO command = new SyncRequestDownloadBlobCommandTO.Builder()
            .applicationid(blobTask.getOrder())
            .cmdid(blobTask.getId())
            .containerName(blobTask.getUrl())
            .path(blobTask.getType())
            .filename(blobTask.getLabel())
            .localTimestamp(localTimestamp)
            .build();

        SyncRequestCommandTO cmd = new SyncRequestCommandTO.Builder()
            .blobDownload(command)
            .build();

        cmd.write(channel);

        OpsLogger.debug(LogTags.of("Sync", "BlobSync"), "Added blob download request " + command.toString(), LogTarget.CONSOLE_ONLY, getClass());
    }

    /**
     * Either sends one upload command followed by exactly data.length payload bytes and then
     * reports progress, or, when there is no data, records a warning, cancels the job by task id
     * and sends nothing. The command is built before the data check, so an empty upload still
     * builds it but never writes it.
     */
    private void addBlobUploadRequest(SyncTask blobTask) throws ClientException, IOException
    {
        Integer id = blobTask.getId();
        Integer applicationId = blobTask.getOrder();
        String containerName = blobTask.getUrl();
        String path = blobTask.getType();
        String fileName = blobTask.getLabel();

        String mimeType;
        Map<String,String> metadata;
        Integer ttl;
        byte[] data;
        if (blobTask.isCompleted())
        {
            // mime type, metadata, ttl and data come from the task itself instead of the blob store
            mimeType = blobTask.getReference();
            metadata = blobTask.getProperties();
            ttl = blobTask.getStatusCode();
            data = BlobDataUtils.decodeBytes(blobTask.getMessage(), blobTask.getDetails());
        }
        else
        {
            // For a task that is not completed, the metadata record and the file bytes are read
            // from the blob store by app id, container, path and file name.
            BlobMetadataRecord job = blobStore.getJob(applicationId, containerName, path, fileName);
            mimeType = job.getMimeType();
            metadata = job.getMetadata();
            ttl = job.getTtl();

            data = blobStore.readFile(applicationId, containerName, path, fileName);
        }
        SyncRequestUploadBlobCommandTO command = new SyncRequestUploadBlobCommandTO.Builder()
            .cmdid(id)
            .applicationid(applicationId)
            .containerName(containerName)
            .path(path)
            .filename(fileName)
            .deleteEntry(false)
            .mimeType(mimeType)
            .metadata(metadata)
            .ttl(ttl)
            .build();

        // Empty data logs a warning and cancels the job without sending. A null data array is
        // treated the same way.
        if (data == null || data.length == 0)
        {
            // The warning is recorded through options.getPlugins with the task's app id and the
            // current time, and its message names the container, path and file name.
            options.getPlugins().insertBundleVersion(blobTask.getOrder(),
                    System.currentTimeMillis(),
                    (short)0,
                    null,
                    null,
                    "Cannot add blob storage entry upload for containername="+blobTask.getUrl()+", path="+blobTask.getType()+", filename="+blobTask.getLabel()+" - No data exists to upload.",
                    LogLevel.WARNING,
                    OperationType.EXECUTE);
            blobStore.cancelJob(blobTask.getId());
            return;
        }

        // The command announces data.length, and exactly that many bytes follow on the transport,
        // so a mismatch would desynchronise the stream.
        SyncRequestCommandTO cmd = new SyncRequestCommandTO.Builder()
            .blobUpload(command)
            .numDataBytes(data.length)
            .build();

        cmd.write(channel);

        transport.write(data, 0, data.length);

        // Progress is reported only after both the command and its payload have been written.
        progressListener.onBlobUploaded();

        OpsLogger.debug(LogTags.of("Sync", "BlobSync"), "Added blob upload request " + command.toString(), LogTarget.CONSOLE_ONLY, getClass());
    }

    private void addDeviceInfo() throws IOException
    {
        // Identifies the client with fixed client and container version strings, the device id,
        // device info and push token from settings, the Android platform type and the host package
        // name.
        SyncRequestDeviceInfoCommandTO request = new SyncRequestDeviceInfoCommandTO.Builder()
            .clientVersion("1.6.4")
            .deviceId(deviceInfo.getDeviceId())
            .deviceInfo(deviceInfo.getDeviceInfo())
            .firebaseToken(deviceInfo.getFirebaseToken())
            .platformType(MobilePlatformTypeTO.ANDROID)
            .containerVersion("1.4.9")
            .containerPackagename(AppContext.getInstance().getAppContext().getPackageName())
            .build();

        SyncRequestCommandTO command = new SyncRequestCommandTO.Builder()
            .deviceInfo(request)
            .build();

        command.write(channel);
    }

    private void addEndOfSync() throws IOException
    {
        // Marks the end of the request; performSync writes it last on every pass, even when no
        // bulk data was sent.
        SyncRequestCommandTO request = new SyncRequestCommandTO.Builder()
            .endOfRequest(true)
            .build();
        request.write(channel);
        OpsLogger.debug(LogTags.of("Sync"), "Added endOfSync cmd.", LogTarget.CONSOLE_ONLY, getClass());
    }

    private void uploadErrors() throws IOException
    {
        // The upload limit comes from the sync settings when they set one, otherwise from the
        // device default.
        SyncSettings settings = syncState.getSettings();
        Integer maxNumLogMessageUploads = settings != null ? settings.getMaxNumLogMessageUploads() : null;
        if (maxNumLogMessageUploads == null)
        {
            maxNumLogMessageUploads = deviceInfo.getDefaultMaxNumLogMessageUploads();
        }
        // Reads up to that many stored errors with a null first filter; each becomes one
        // client-error command, sent in the order returned.
        pendingErrors = errorStore.listBundleItems(null, maxNumLogMessageUploads);

        for (LogEntry error : pendingErrors)
        {
            SyncRequestErrorUploadCommandTO command = new SyncRequestErrorUploadCommandTO.Builder()
                .applicationid(error.getThreadId())
                .otherkey(error.getTag())
                .additonal(error.getMessage())
                .stacktrace(error.getFileName())
                .severity(SyncRequestErrorSeverityTO.findByValue(error.getLevel().code))
                .operation(MonitoringOperationsTO.findByValue(error.getCategory().code))
                .build();
            SyncRequestCommandTO cmd = new SyncRequestCommandTO.Builder()
                .clientError(command)
                .build();
            cmd.write(channel);

            // Set after each write completes, so if a later write throws, this still names the
            // last error that was fully written.
            lastErrorEntry = error;
            progressListener.onErrorUploaded();
        }
    }

    private void uploadIntegrationCalls() throws IOException
    {
        // Nothing is sent when the upload has no entry list. For each call, the body length is
        // announced in the command before the body itself goes to the transport.
        List<CacheEntry> calls = syncState.getUpload().getEntries();
        if (calls != null)
        {
            for (CacheEntry o : calls)
            {
                // Maps the cache entry's id to the app id, its revision to the thing id and its
                // size to the command id; request headers travel as parameters and response
                // headers as headers.
                SyncRequestCallIntegrationInCommandTO command = new SyncRequestCallIntegrationInCommandTO.Builder()
                    .applicationid(o.getId())
                    .thingid(o.getRevision())
                    .cmdid(o.getSize())
                    .integrationInName(o.getName())
                    .parameters(o.getRequestHeaders())
                    .headers(o.getResponseHeaders())
                    .build();

                SyncRequestCommandTO cmd = new SyncRequestCommandTO.Builder()
                    .callIntegrationIn(command)
                    .numDataBytes(o.getBody().length)
                    .build();
                cmd.write(channel);

                transport.write(o.getBody(), 0, o.getBody().length);

                progressListener.onIntegrationCallUploaded();

                OpsLogger.debug(LogTags.of("Sync", "IntegrationCall"), "Added " + command.toString(), LogTarget.CONSOLE_ONLY, getClass());
            }
        }
    }

    private void uploadMetadata() throws IOException
    {
        Long minTimestamp = deviceInfo.getBarcodeScanningUsageMinTimestamp();
        Long maxTimestamp = deviceInfo.getBarcodeScanningUsageMaxTimestamp();
        // Metadata is sent only when the minimum is not Long.MAX_VALUE and the maximum is not 0;
        // if either bound still holds that value, the command is skipped.
        if (minTimestamp != Long.MAX_VALUE && maxTimestamp != 0)
        {
            SyncRequestMetadataUploadCommandTO metadata =
                new SyncRequestMetadataUploadCommandTO.Builder()
                    .minBarcodeScanTimestamp(minTimestamp)
                    .maxBarcodeScanTimestamp(maxTimestamp)
                    .build();

            SyncRequestCommandTO requestCmd =
                new SyncRequestCommandTO.Builder()
                    .metadata(metadata)
                    .build();

            requestCmd.write(channel);
        }
    }

    /**
     * With filters, each filter queries its matching records and sends them, skipping any whose
     * sequence an earlier filter already sent. maxQueueEntries is used only without filters, where
     * up to that many records for the given app ids are listed and sent.
     */
    private void uploadQueueEntries(List<QueueEntry> downloadEntries, Set<Integer> syncApplicationIds, Integer maxQueueEntries) throws ClientException, IOException
    {
        if (downloadEntries != null)
        {
            // Holds the sequence numbers sent so far; contains scans it linearly. If filter A
            // yields 5 and 6 and filter B yields 6 and 7, then 5, 6 and 7 are each sent once.
            Stack<Integer> cmdIds = new Stack<>();
            for (QueueEntry downloadEntry : downloadEntries)
            {
                List<SyncCommand> records = queueStore.listRecordsByFilter(downloadEntry.getEntryId(), downloadEntry.getBundleName(), downloadEntry.getRetries(), downloadEntry.getPayload(), downloadEntry.getCreatedAt(), downloadEntry.getStatus(), downloadEntry.getVersion());
                for (SyncCommand record : records)
                {
                    if (cmdIds.contains(record.getSequence()))
                    {
                        Log.d(tag, "Filtering QueueUploadEntry on upload which was already uploaded by another filter: cmdId=" + record.getSequence());
                        continue;
                    }

                    uploadQueueEntry(record);
                    cmdIds.push(record.getSequence());
                }
            }
        }
        else
        {
            List<SyncCommand> records = queueStore.listRecords(syncApplicationIds, maxQueueEntries);
            for (SyncCommand r : records)
            {
                uploadQueueEntry(r);
            }
        }
    }

    /**
     * The connection timeout comes from the settings or else the device default, and a value of 0
     * or less sends no start command at all; with null settings and a default of 30, a start
     * command carrying 30 is sent.
     */
    private void uploadStartSync(SyncSettings settings) throws IOException
    {
        Integer syncConnectionTimeoutSeconds = settings != null ? settings.getTimeout() : null;
        if (syncConnectionTimeoutSeconds == null)
        {
            syncConnectionTimeoutSeconds = deviceInfo.getDefaultSyncTimeoutSeconds();
        }

        if (syncConnectionTimeoutSeconds > 0)
        {
            SyncRequestStartUploadCommandTO startupCmd = new SyncRequestStartUploadCommandTO.Builder()
                    .syncConnectionTimeoutSeconds(syncConnectionTimeoutSeconds)
                    .build();
            OpsLogger.debug(LogTags.of("Sync"), "Added " + startupCmd.toString(), LogTarget.CONSOLE_ONLY, getClass());
            SyncRequestCommandTO cmd = new SyncRequestCommandTO.Builder()
                    .start(startupCmd)
                    .build();
            cmd.write(channel);
        }
    }

    /**
     * Returns the settings' queue-upload limit when set, otherwise the device default.
     */
    private Integer resolveQueueLimit(SyncSettings settings)
    {
        Integer maxQueueEntries = settings != null ? settings.getMaxNumQueueEntryUploads() : null;
        if (maxQueueEntries == null)
        {
            maxQueueEntries = deviceInfo.getDefaultMaxNumQueueEntryUploads();
        }
        return maxQueueEntries;
    }

    /**
     * Writes one queue entry: a command carrying its keys and data length, then the data bytes,
     * then a progress callback. The entry's version becomes the app id, its priority the thing id,
     * its sequence the command id and its script the type.
     */
    private void uploadQueueEntry(SyncCommand queueEntry) throws IOException
    {
        SyncRequestQueueUploadCommandTO command = new SyncRequestQueueUploadCommandTO.Builder()
            .applicationid(queueEntry.getVersion())
            .thingid(queueEntry.getPriority())
            .queueName(queueEntry.getName())
            .entryKey(queueEntry.getPath())
            .cmdid(queueEntry.getSequence())
            .partitionKey(queueEntry.getType())
            .type(queueEntry.getScript())
            .build();

        SyncRequestCommandTO cmd = new SyncRequestCommandTO.Builder()
            .queueUpload(command)
            .numDataBytes(queueEntry.getData().length)
            .build();

        cmd.write(channel);

        byte[] data = queueEntry.getData();
        transport.write(data, 0, data.length);

        progressListener.onQueueEntryUploaded();

        OpsLogger.debug(LogTags.of("Sync", "QueueEntryUploadSync"), "Adding " + command.toString() + ", dataSize=" + data.length, LogTarget.CONSOLE_ONLY, getClass());
    }

    /**
     * Writes the whole request in a fixed order; of the four bulk branches below, at most one runs
     * per call.
     */
    public void performSync() throws ClientException, IOException
    {
        uploadStartSync(syncState.getSettings());

        addDeviceInfo();

        uploadErrors();

        addBundleSyncAcks(syncState.shouldDownload(), syncState.shouldDownloadBusinessObjects(), syncApplicationIds);

        uploadMetadata();

        // Integration calls go out only when the sync state has an upload and integrations are
        // enabled; with an upload but integrations off, the blob, download and type checks are
        // still tried.
        if (syncState.hasUpload() && integrationsEnabled)
        {
            uploadIntegrationCalls();
        }
        else if (syncState.hasTasks())
        {
            List<SyncTask> blobTasks = syncState.getTasks();
            if (blobTasks != null && blobTasks.size() > 0)
            {
                for (SyncTask blobTask : blobTasks)
                {
                    // Tasks are handled in list order, and a listener value outside these four
                    // cases sends nothing for that task.
                    switch (blobTask.getListener())
                    {
                        case UPLOAD:
                            addBlobUploadRequest(blobTask);
                            break;
                        case DOWNLOAD:
                            addBlobDownloadRequest(blobTask);
                            break;
                        case DELETE:
                            addBlobDeleteRequest(blobTask);
                            break;
                        case DOWNLOAD_PATH:
                            addBlobPathDownloadRequest(blobTask);
                            break;
                    }
                }
            }
        }
        else if (syncState.hasDownloads())
        {
            // When the state carries download filters, queue entries are selected by those filters
            // rather than by sync type.
            Integer maxQueueEntries = resolveQueueLimit(syncState.getSettings());
            uploadQueueEntries(syncState.getDownloads().getEntries(),syncApplicationIds, maxQueueEntries);
        }
        else
        {
            if (syncState.getType() != null)
            {
                // Only full, upload-only and queue-only syncs upload queue entries here; other
                // types send no bulk data.
                switch (syncState.getType())
                {
                    case FULL_SYNC:
                    case UPLOAD_ONLY:
                    case UPLOAD_QUEUE_ENTRIES_ONLY:
                        SyncSettings settings = syncState.getSettings();
                        Integer maxQueueEntries = resolveQueueLimit(settings);
                        // With a CURRENTUSER workspace scope, null is passed in place of the app
                        // id set when listing records; otherwise the sync's app ids are passed.
                        if (settings != null && settings.toWorkspace() == ClearScope.CURRENTUSER)
                        {
                            uploadQueueEntries(null, null, maxQueueEntries);
                        }
                        else
                        {
                            uploadQueueEntries(null, syncApplicationIds, maxQueueEntries);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        addEndOfSync();
    }

    /**
     * Returns the last error written by uploadErrors, or null if this instance has not written
     * one.
     */
    public LogEntry getLastErrorEntry()
    {
        return lastErrorEntry;
    }
}
