/*
 * Counts what one sync moved, using nine counters that each go up by one in their own SyncCallback
 * method. reportStatistics sends a snapshot of all nine to the current component as
 * "onSyncStatsUpdate" event data. Nothing here resets the counters, so each report holds the
 * totals since this instance was created.
 */
package sync;

import com.ixlalix.operations.utils.ClientException;

import component.ComponentInstance;
import app.host.AppContext;

import java.util.HashMap;
import java.util.Map;

public class SyncStatistics implements SyncCallback {

    private int uploadedMessages;
    private int uploadedQueueEntries;
    private int uploadedIntegrationCalls;
    private int downloadedBundles;
    private int downloadedBusinessObjects;
    private int deletedBusinessObjects;
    private int downloadedIntegrationCallResponses;
    private int uploadedBlobEntries;
    private int downloadedBlobEntries;

    public SyncStatistics() {
        this.uploadedMessages = 0;
        this.uploadedQueueEntries = 0;
        this.uploadedIntegrationCalls = 0;
        this.downloadedBundles = 0;
        this.downloadedBusinessObjects = 0;
        this.deletedBusinessObjects = 0;
        this.downloadedIntegrationCallResponses = 0;
        this.uploadedBlobEntries = 0;
        this.downloadedBlobEntries = 0;
    }

    /**
     * Counts into uploadedMessages, which is reported as numUploadedMessages.
     */
    @Override
    public void onErrorUploaded() {
        this.uploadedMessages++;
    }

    @Override
    public void onQueueEntryUploaded() {
        this.uploadedQueueEntries++;
    }

    @Override
    public void onIntegrationCallUploaded() {
        this.uploadedIntegrationCalls++;
    }

    @Override
    public void countDownloadedBundle() {
        this.downloadedBundles++;
    }

    @Override
    public void countDownloadedBusinessObject() {
        this.downloadedBusinessObjects++;
    }

    @Override
    public void countDeletedBusinessObject() {
        this.deletedBusinessObjects++;
    }

    /**
     * Each call counts one downloaded integration call response.
     */
    @Override
    public void complete() {
        this.downloadedIntegrationCallResponses++;
    }

    @Override
    public void onBlobUploaded() {
        this.uploadedBlobEntries++;
    }

    @Override
    public void countDownloadedBlobEntry() {
        this.downloadedBlobEntries++;
    }

    /**
     * With no current component, nothing is sent and the counts are kept. A failure from
     * onEventData is printed and swallowed, so reporting never throws a ClientException to the
     * sync.
     */
    public void reportStatistics() {
        ComponentInstance inst = AppContext.getInstance().getSessionManager().getCurrentComponent();
        if (inst != null) {
            // These keys are the names the event receiver sees; each maps to the current value of
            // one counter.
            Map<String, Object> stats = new HashMap<>();
            stats.put("numUploadedMessages", this.uploadedMessages);
            stats.put("numUploadedQueueEntries", this.uploadedQueueEntries);
            stats.put("numUploadedIntegrationCalls", this.uploadedIntegrationCalls);
            stats.put("numDownloadedBundles", this.downloadedBundles);
            stats.put("numDownloadedIntegrationCallResponses", this.downloadedIntegrationCallResponses);
            stats.put("numDownloadedBusinessObjects", this.downloadedBusinessObjects);
            stats.put("numDeletedBusinessObjects", this.deletedBusinessObjects);
            stats.put("numUploadedBlobEntries", this.uploadedBlobEntries);
            stats.put("numDownloadedBlobEntries", this.downloadedBlobEntries);
            try {
                inst.onEventData("onSyncStatsUpdate", stats);
            } catch (ClientException ex) {
                ex.printStackTrace();
            }
        }
    }
}
