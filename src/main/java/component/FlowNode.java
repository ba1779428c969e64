/*
 * Declares a navigable flow node: start it, forward events, and step forward or back, with advance
 * and previous reporting whether a move happened.
 */
package component;

import app.config.ConfigBundle;

import java.util.Map;

public interface FlowNode {

    public void start(final ConfigBundle configuration, final String triggername,
                      final String listenername, final Map<String, Object> contextData);

    public void dispatchEvent(String eventType, String eventData, Map<String, Object> contextData, int depth);

    public boolean advance(Map<String, Object> contextData);

    public boolean previous();
}
