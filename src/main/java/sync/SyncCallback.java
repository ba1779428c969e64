package sync;

/**
 * Told of each item a sync run moves; SyncStatistics counts them.
 */
public interface SyncCallback {

    /**
     * The on...Uploaded methods count uploads; the count... methods count downloads and deletions.
     */
    void onErrorUploaded();

    void onQueueEntryUploaded();

    void onIntegrationCallUploaded();

    void countDownloadedBundle();

    void countDownloadedBusinessObject();

    void countDeletedBusinessObject();

    void complete();

    void onBlobUploaded();

    void countDownloadedBlobEntry();
}
