/*
 * Write side of a sync result: it records the start, pending bundle updates, responses by id and
 * response messages. SyncResult implements it.
 */
package sync;

import app.config.BundleUpdateInfo;
import app.config.NamedValue;

public interface SyncResultSink {

    void markStarted();

    void addPendingItem(BundleUpdateInfo item);

    void putResponse(int id, NamedValue response);

    void addMessage(SyncResponseMessage message);
}
