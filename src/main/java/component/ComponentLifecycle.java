/*
 * Declares component lifecycle operations: fire a trigger, call a specific listener, advance,
 * complete, stop and reset.
 */
package component;

import androidx.annotation.NonNull;

import com.ixlalix.operations.utils.ClientException;

import java.util.Map;

public interface ComponentLifecycle {

    public void callTrigger(String triggerName, Map<String, Object> contextData, boolean assignInstance);
    public void stop() throws ClientException;

    public void call(@NonNull final String bundle,
                             @NonNull final String module,
                             @NonNull final String instance,
                             @NonNull final String listener,
                             final Map<String, Object> contextData);

    /**
     * Unlike FlowNode.advance, this returns nothing and may throw ClientException.
     */
    public void advance(Map<String, Object> contextData) throws ClientException;

    public void onComplete();

    public void reset() throws ClientException;
}
