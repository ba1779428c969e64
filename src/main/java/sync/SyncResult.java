/*
 * Collects the outcome of one sync: started and cancelled flags, an error string, info and error
 * response messages, responses keyed by id, and pending bundle updates. Sync code writes into it
 * through the SyncResultSink methods, and SyncTaskRunner fills in the flags and error string and
 * returns it. hasError, isComplete and describe read this state afterwards.
 */
package sync;

import app.codec.FeatureFlags;
import app.codec.StringUtils;
import app.config.BundleUpdateInfo;
import app.config.NamedValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncResult implements SyncResultSink {

    private SyncType type;
    private boolean cancelled;
    private boolean started;
    private String errorMessage;
    private List<SyncResponseMessage> errorMessages;
    private List<SyncResponseMessage> infoMessages;
    private Map<Integer, NamedValue> resultsByCode;
    private List<BundleUpdateInfo> pendingItems;

    /**
     * The two message lists are copied into new lists. resultsByCode and pendingItems are the same
     * objects as in orig, so a change made through either result shows in both.
     */
    public SyncResult(SyncResult orig) {
        this.type = orig.type;
        this.errorMessage = orig.errorMessage;
        this.infoMessages = new ArrayList<>(orig.infoMessages);
        this.errorMessages = new ArrayList<>(orig.errorMessages);
        this.started = orig.started;
        this.cancelled = orig.cancelled;
        this.resultsByCode = orig.resultsByCode;
        this.pendingItems = orig.pendingItems;
    }

    public SyncResult(SyncType type) {
        this.type = type;
        this.cancelled = false;
        this.started = false;
        this.errorMessage = null;
        this.infoMessages = new ArrayList<>();
        this.errorMessages = new ArrayList<>();
        this.resultsByCode = new HashMap<>();
        this.pendingItems = new ArrayList<>();
    }

    @Override
    public void markStarted() {
        this.started = true;
    }

    @Override
    public void addPendingItem(BundleUpdateInfo item) {
        this.pendingItems.add(item);
    }

    @Override
    public void putResponse(int id, NamedValue response) {
        // A second response with the same id replaces the first.
        if (this.resultsByCode != null) {
            this.resultsByCode.put(id, response);
        }
    }

    @Override
    public void addMessage(SyncResponseMessage message) {
        List<SyncResponseMessage> messages;
        // Switching on a null enum throws NullPointerException, so a message with no severity
        // fails here rather than being dropped.
        switch (message.getSeverity()) {
            case INFO:
                messages = this.infoMessages;
                break;
            case ERROR:
                messages = this.errorMessages;
                break;
            default:
                return;
        }
        messages.add(message);
    }

    public List<BundleUpdateInfo> getPendingItems() {
        return this.pendingItems;
    }

    public Map<Integer, NamedValue> getResultsByCode() {
        return resultsByCode;
    }

    /**
     * Example: errorMessage "timeout" and error messages A and B give
     * "timeout(SyncResponseMessages=[A, B])", with no separator before the parenthesis. Info
     * messages are never included, and an empty result gives "".
     */
    public String describe() {
        StringBuilder message = new StringBuilder();
        if (!StringUtils.isEmpty(this.errorMessage)) {
            message.append(this.errorMessage);
        }
        int count = this.errorMessages.size();
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                message.append("(SyncResponseMessages=[");
            }
            message.append(this.errorMessages.get(i).toString());
            if (count > 1 && i < count - 1) {
                message.append(", ");
            }
            if (i == count - 1) {
                message.append("]");
            }
        }
        return message.toString();
    }

    // True when an error message is set or error response messages were collected
    public boolean hasError() {
        // errorMessage is tested only for null, so even an empty string counts as an error.
        if (this.errorMessage == null) {
            boolean ignoreMessages = FeatureFlags.parseBooleanOrDefault("false", false);
            if (ignoreMessages || this.errorMessages.size() <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * started is set by SyncTaskRunner only after runSync returns without throwing. The cancelled
     * flag plays no part here.
     */
    public boolean isComplete() {
        return this.started && !this.hasError();
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }
}
