/*
 * Base type for anything placed in a flow. It holds the fixed identity of a component (application
 * id, component key, instance key, type), the trigger and listener names it was called with, and a
 * free-form tag map. matches() compares it against raw values and isSameInstance() against another
 * instance; both look only at application id and instance key, which is what ComponentCallStack
 * uses to search and unwind. buildComponentInstanceKey derives hierarchical instance keys by
 * joining a parent key and a component name with '|'.
 */
package component;

import app.config.ComponentType;

import androidx.annotation.NonNull;

import com.ixlalix.operations.utils.ClientException;

import app.codec.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * FlowBundle Design Principles:
 *
 *      - FlowInstance owns a single current ComponentInstance
 *      - each Flow instance owns its very own call-stack
 *      - any pushed call-stack instance will be called
 *      * onChange() callback when severed from call stack
 */

public abstract class ComponentInstance implements FlowNode {

    /**
     * Together with componentInstanceKey this forms the identity compared by matches() and
     * isSameInstance(); componentKey and componentType take no part in it.
     */
    protected final Integer applicationId;
    protected final String componentKey;
    protected final String componentInstanceKey;
    protected final ComponentType componentType;

    /**
     * Filled in after construction through the setters and may stay null.
     */
    protected String callingTrigger;
    protected String callingListener;

    /**
     * Per-instance scratch data; FlowComponentInstance stores the step definition here so it can
     * restore that step when stepping back.
     */
    protected Map<String, Object> tags;

    protected ComponentInstance(final @NonNull Integer applicationId,
                                final @NonNull String componentKey,
                                final @NonNull String componentInstanceKey,
                                final @NonNull ComponentType componentType) {
        this.applicationId = applicationId;
        this.componentKey = componentKey;
        this.componentInstanceKey = componentInstanceKey;
        this.componentType = componentType;
        this.tags = new HashMap<>();
    }

    public abstract void onEventData(@NonNull final String eventType, final Object data) throws ClientException;

    public void setCallingTrigger(String callingTrigger) {
        this.callingTrigger = callingTrigger;
    }

    public void setCallingListener(String callingListener) {
        this.callingListener = callingListener;
    }

    /**
     * Silently ignores empty names and null values, so getTag() returns null both for a missing
     * tag and for one that was never accepted.
     */
    public void putTag(String tagName, Object data) {
        if (!StringUtils.isEmpty(tagName) && data != null) {
            tags.put(tagName, data);
        }
    }

    /**
     * Joins parentKey and componentName with '|': parent "review" and name "form" give
     * "review|form", while an empty parent gives just "form". An empty componentName throws
     * IllegalArgumentException.
     */
    public static String buildComponentInstanceKey(String parentKey, String componentName) {

        StringBuilder builder = new StringBuilder();
        if (!StringUtils.isEmpty(parentKey)) {
            builder.append(parentKey);
            builder.append("|");
        }

        if (StringUtils.isEmpty(componentName)) {
            throw new IllegalArgumentException("getComponentInstanceKey() - componentname null or empty string is not allowed!");
        }

        return builder.append(componentName).toString();
    }

    /**************************************************************************************
     *
     *                              getter
     *
     **************************************************************************************/

    public Integer getApplicationId() {
        return applicationId;
    }

    public ComponentType getComponentType() {
        return componentType;
    }

    public Object getTag(String tagName) {
        return tags.get(tagName);
    }

    public String getComponentInstanceKey() {
        return componentInstanceKey;
    }

    /**
     * Checks whether this component instance matches applicationId and componentInstanceKey.
     */
    public boolean matches(final Integer applicationId,
                            final String componentInstanceKey) {

        // Both arguments must be non-null. The id comparison unboxes both sides, so it compares
        // values rather than Integer references. An instance with id 7 and key "review|form"
        // matches (7, "review|form") but not (7, "review").
        if (applicationId != null && componentInstanceKey != null) {
            if (this.applicationId == applicationId.intValue() &&
                    this.componentInstanceKey.equals(componentInstanceKey)) {
                return true;
            }
        }

        return false;
    }

    public boolean isSameInstance(final ComponentInstance other) {

        Boolean isSame = null;

        // Compares by value: two distinct objects with equal application id and instance key count
        // as the same, and a null own application id makes the result false.
        if (other != null) {

            // if application id doesn't match, instance can't be same.
            isSame = this.applicationId != null &&
                    this.applicationId.intValue() == other.getApplicationId().intValue() &&
                    // if componentInstanceKey doesn't match, instance can't be same.
                    this.componentInstanceKey.equals(other.getComponentInstanceKey());
        }

        return isSame.booleanValue();
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append("ComponentInstance:[");
        builder.append("applicationId=");
        builder.append(applicationId);
        builder.append(", ");
        builder.append("componentKey=");
        builder.append(componentKey);
        builder.append(", ");
        builder.append("componentInstanceKey=");
        builder.append(componentInstanceKey);
        builder.append(", ");
        builder.append("componentType=");
        builder.append(componentType.name());
        builder.append(", ");
        builder.append("callingTrigger=");
        builder.append(callingTrigger);
        builder.append(", ");
        builder.append("callingListener=");
        builder.append(callingListener);
        builder.append(", ");
        builder.append("tags=");
        builder.append(tags);
        builder.append("]");

        return builder.toString();
    }
}
