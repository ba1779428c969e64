package app.host;

import java.util.Map;

/**
 * A bundle component that takes push events: a tapped notification, and a data message, which it
 * reports as handled or not.
 */
public interface AppHost {
    void dispatchEvent(Integer applicationId, Long eventTypeId, Map<String, String> parameters);

    /**
     * Unlike dispatchEvent, this reports whether the component handled the message.
     */
    boolean tryDispatchEvent(Integer applicationId, Long eventTypeId, Map<String, String> parameters);
}
