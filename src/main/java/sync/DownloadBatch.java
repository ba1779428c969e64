/*
 * Pairs a list of queue entries with the `more` flag, which isSyncUntilEmpty returns. Both are
 * fixed at construction.
 */
package sync;

import java.util.List;

public class DownloadBatch {

    private final List<QueueEntry> entries;
    private final boolean more;

    public DownloadBatch(List<QueueEntry> entries, boolean more) {
        this.entries = entries;
        this.more = more;
    }

    public List<QueueEntry> getEntries() {
        return entries;
    }

    public boolean isSyncUntilEmpty() {
        return more;
    }
}
