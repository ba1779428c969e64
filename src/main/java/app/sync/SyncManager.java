/*
 * Drives a sync run as a series of cycles over one SyncStream, built in the constructor from the
 * sync URL, the app record's token and the connect and read timeouts. Each cycle opens the stream,
 * uploads through SyncUploadTask, then feeds responses to a SyncProcessor until it signals end of
 * sync. runSync repeats cycles while the processor asks for another, or in sync-until-empty mode
 * while download records remain. Cycle number, iteration count, the statistics timestamp and the
 * SyncStatistics object are shared across cycles. Failures trigger rollback and restart on the
 * service client, and each cycle ends by shutting the client down, persisting timestamps and
 * closing the stream.
 */
package app.sync;

import app.channel.SyncChannel;

import app.codec.FeatureFlags;
import app.codec.LogTags;
import app.codec.OpsLogger;
import app.codec.StringUtils;

import app.config.LogEntry;
import app.config.LogTarget;

import app.host.AppContext;

import app.stream.SyncStream;

import app.sync.upload.SyncUploadTask;

import app.sync2.SyncProcessor;

import android.util.Log;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import dataaccess.RecordAccess;
import dataaccess.ServiceClient;

import settings.AppConfig;

import sync.QueueEntry;
import sync.SyncConfig;
import sync.SyncResultSink;
import sync.SyncSettings;
import sync.SyncStatistics;

import java.io.IOException;
import java.util.Set;

public class SyncManager {

    private final SyncResultSink listener;
    private SyncStatistics progress;
    private SyncUploadTask syncCycle;
    private SyncProcessor syncWorker;
    private final AppContext context;
    private final ServiceClient remote;
    private final Integer timeout;
    private final SyncConfig syncOptions;
    private final AppConfig retryPolicy;
    private Long lastTimestamp;
    private final SyncStream syncStream;
    private final String tag = SyncManager.class.getSimpleName();

    private int waitMillis;
    private int iterationCount = 0;
    private SyncSettings syncState;
    private int cycleNumber = 0;
    private Set<Integer> excludedIds;

    public SyncManager(AppContext appContext, SyncConfig syncOptions, SyncResultSink syncListener) {
        this.context = appContext;
        this.timeout = appContext.getCurrentAppId();
        this.remote = appContext.getCloudService();
        this.retryPolicy = appContext.getSettings();
        this.syncOptions = syncOptions;
        this.listener = syncListener;
        this.progress = new SyncStatistics();
        this.waitMillis = FeatureFlags.parseIntOrDefault("0", 0);
        this.syncState = this.syncOptions.getSettings();
        this.excludedIds = appContext.resolveAppIds(this.syncState, null);
        // Each timeout comes from the sync settings when set there, otherwise from the app
        // settings defaults; a settings read timeout of 30 wins over the default, while a null
        // syncState uses both defaults.
        Integer connectTimeoutInSec = (this.syncState == null || this.syncState.getConnectTimeout() == null)
                                ? retryPolicy.getDefaultSyncConnectTimeoutSeconds() : this.syncState.getConnectTimeout();
        Integer readTimeoutInSec = (this.syncState == null || this.syncState.getReadTimeout() == null)
                                ? retryPolicy.getDefaultSyncReadTimeoutSeconds() : this.syncState.getReadTimeout();
        this.syncStream = new SyncStream.Builder(syncOptions.getUrl(), appContext.getAppRecord().getToken(), (byte) 1)
                .connectTimeout(connectTimeoutInSec)
                .readTimeout(readTimeoutInSec)
                .build();
    }

    /**
     * Deletes the bundle of the upload task's last error entry, if any; a ClientException from the
     * delete is ignored, so reporting never aborts the cycle.
     */
    private void reportStatus() {
        try {
            LogEntry err = syncCycle.getLastErrorEntry();
            if (err != null) {
                remote.getPlugins().deleteBundle(err.getProcessId());
            }
        }
        catch(ClientException ce) {

        }
    }

    /**
     * Only configured downloads can be pending. With queue entries, the first filter matching at
     * least one record answers true. Only a null entry list falls back to counting records for
     * excludedIds, so a non-null list with no matches returns false.
     */
    private boolean hasPendingChanges() {
        if (syncOptions.hasDownloads()) {
            RecordAccess recordStorage9 = context.getCloudService().getStorage();
            boolean pendingEntries = false;
            if (syncOptions.getDownloads().getEntries() != null) {
                for (QueueEntry filter : syncOptions.getDownloads().getEntries()) {
                    if (recordStorage9.countRecordsByFilter(filter.getEntryId(), filter.getBundleName(), filter.getRetries(), filter.getPayload(), filter.getCreatedAt(), filter.getStatus()) > 0) {
                        pendingEntries = true;
                        break;
                    }
                }

            } else if (recordStorage9.countRecords(this.excludedIds) > 0) {
                pendingEntries = true;
            }
            return pendingEntries;
        } else {
            return false;
        }

    }

    private void runSyncCycle() throws ClientException {
        Long startTime = System.currentTimeMillis();
        try {
            cycleNumber++;
            OpsLogger.debug(LogTags.of("Sync"), "SyncCycle " + cycleNumber, LogTarget.CONSOLE_ONLY, getClass());
            // Order matters: the stream is opened before the upload task writes, and the request
            // is finished and the response started before the processor reads.
            this.syncStream.open();
            SyncChannel syncChannel = new SyncChannel(this.syncStream);
            // The first-cycle flag is true only when cycleNumber is 1, that is, on the first cycle
            // after runSync resets the count.
            this.syncCycle = new SyncUploadTask(this.context, this.syncOptions, this.syncStream, syncChannel, progress, (cycleNumber == 1), this.excludedIds);
            this.syncCycle.performSync();
            this.syncStream.finishRequest();
            this.syncStream.startResponse();
            syncWorker = new SyncProcessor(this.context, this.syncStream, syncChannel, this.listener, progress);
            do  {
                syncWorker.processResponse();
                // iterationCount is never reset, so it counts responses across all cycles and runs
                // of this instance; only the second response overall triggers reportStatus.
                iterationCount++;
                // the status is reported once, after the second response
                if(iterationCount == 2) {
                    reportStatus();
                }
                // check if we need to log the Statistics
                if (waitMillis > 0  && iterationCount % 5 == 0) {
                    // On every fifth response, and only when waitMillis is positive: the first
                    // time (lastTimestamp set to 0 by runSync) statistics are reported at once,
                    // later only if more than waitMillis ms have passed. With waitMillis 1000 and
                    // a last report 1200 ms ago, it reports and resets the timestamp.
                    if(lastTimestamp > 0) {
                    if(System.currentTimeMillis() - lastTimestamp > waitMillis) {
                        lastTimestamp = System.currentTimeMillis();
                        progress.reportStatistics();
                    }
                    } else {
                        lastTimestamp = System.currentTimeMillis();
                        progress.reportStatistics();
                    }
                }
            } while (!syncWorker.isEndOfSync());
            OpsLogger.debug(LogTags.of("Sync"), "End of sync cmd received", LogTarget.CONSOLE_ONLY, getClass());
            if (waitMillis > 0) {
                progress.reportStatistics();
            }
        }
        catch (Exception e) {
            // Rollback and restart are each attempted even if the other fails, and their
            // ClientExceptions are ignored; batched timestamps are cleared only after restart
            // returns.
            e.printStackTrace();
            try {
                this.remote.rollback();
            }
            catch (ClientException ce) {
            }
            try {
                this.remote.restart();
                if(syncWorker != null) {
                    syncWorker.clearBatchedTimestamps();
                }
            }
            catch (ClientException ce) {
            }
            if (e instanceof IOException) {
                try {
                    // For I/O failures a non-empty server error body becomes the thrown message,
                    // leaving the handler before resetConnection and the warning log run; an
                    // IOException while reading that body is only logged.
                    String errorStr = this.syncStream.readErrorStream();
                    if (!StringUtils.isEmpty(errorStr)) {
                        throw new ClientException(ClientExceptionCode.SyncHandlerRunSyncCycleError, errorStr, LogTags.of("SyncManager"), e);
                    }
                } catch (IOException ioe) {
                    Log.d(tag, "error in reading error stream: " + ioe.getMessage());
                }
                AppContext.getInstance().resetConnection();
            }
            OpsLogger.warning(LogTags.of("Sync"), "SyncException: " + e.getMessage(), e, LogTarget.CONSOLE_ONLY, getClass());
            // Every other path out of the handler wraps the original exception as
            // SyncHandlerRunSyncCycleError.
            throw new ClientException(ClientExceptionCode.SyncHandlerRunSyncCycleError, "runSyncCycle failed (" + e.getMessage() + ").", LogTags.of("SyncManager"), e);
        }
        finally {
            try {
                // Runs on success and failure alike. Shutdown errors are ignored, but a
                // ClientException from persisting timestamps propagates and replaces any exception
                // already thrown by the cycle.
                this.remote.shutdown();
            }
            catch (ClientException ce) {

            }
            try {
                if(syncWorker != null) {
                    syncWorker.persistTimestamps();
                }
            }
            catch (ClientException ce) {
                throw ce;
            }
            // If persistTimestamps throws, the stream is left open and the timing log is skipped.
            if(syncStream != null) {
                syncStream.close();
            }
            OpsLogger.debug(LogTags.of("Sync"), "Sync (cycle " + cycleNumber + ") time: " + (System.currentTimeMillis() - startTime) + " ms.", LogTarget.CONSOLE_ONLY, this.getClass());
        }
    }

    /**
     * Cancels the shared stream; an IOException is wrapped as CancelSyncError.
     */
    public void cancelSync() throws ClientException {
        try {
            if (this.syncStream != null) {
                this.syncStream.cancel();
            }
        } catch (IOException ex) {
            throw new ClientException(ClientExceptionCode.CancelSyncError, "Cancel Sync failed (" + ex.getMessage() + ").", LogTags.of("SyncManager"), ex);
        }
    }

    public void runSync() {
        Long startTime = System.currentTimeMillis();
        Long endTime;
        try {
            // Resetting syncWorker to null guarantees at least one cycle, since both loops run
            // while it is null.
            cycleNumber = 0;
            lastTimestamp = 0L;
            syncWorker = null;
            if (this.syncOptions.hasDownloads() && syncOptions.getDownloads().isSyncUntilEmpty()) {
                // repeat while records are still pending
                while (hasPendingChanges() ||  syncWorker == null ||  syncWorker.isTriggerSync())  {
                    runSyncCycle();
                }
            } else {
                while (syncWorker == null ||  syncWorker.isTriggerSync()) {
                    runSyncCycle();
                }
            }
            endTime = System.currentTimeMillis();
            // The listener is told only after every cycle succeeded. A ClientException is rethrown
            // unchecked through sneakyThrow, so the caller gets it without a throws clause and the
            // timing log is skipped.
            listener.markStarted();
        } catch (ClientException ce) {
            throw sneakyThrow(ce);
        }
        OpsLogger.debug(LogTags.of("Sync"), "Sync time: " + (endTime - startTime) + " ms.", LogTarget.CONSOLE_ONLY, this.getClass());
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception object is thrown unchanged and the
        // RuntimeException return type is never produced.
        throw (T) thrown;
    }
}
