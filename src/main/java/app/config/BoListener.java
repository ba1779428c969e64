/*
 * Immutable description of a business-object change listener: a component key, an ordering
 * sequence, flags for whether it reacts to updates and deletes and whether it emits events, and
 * the script it runs. Bundle and module names are not stored but parsed on demand from the
 * component key through ComponentTarget.
 */
package app.config;

public class BoListener {

    private final String listenerType;
    private final Integer listenerId;
    private final String componentKey;
    private Integer sequence;
    private final boolean isUpdate;
    private final boolean isDelete;
    private final String script;
    private final boolean emitEvents;

    public BoListener(Integer listenerId, String componentKey, Integer sequence, boolean isUpdate, boolean isDelete, String script, boolean emitEvents) {
        listenerType = "BoChangeListener";
        this.listenerId = listenerId;
        this.componentKey = componentKey;
        this.sequence = sequence;
        this.isUpdate = isUpdate;
        this.isDelete = isDelete;
        this.script = script;
        this.emitEvents = emitEvents;
    }

    public Integer getListenerId() {
        return listenerId;
    }

    public String getBundleName() {
        // Returns the text before the first '#', so "sales#orders" yields "sales"; an empty key
        // throws IllegalArgumentException.
        return ComponentTarget.extractComponentName(componentKey);
    }

    public String getComponentKey() {
        return componentKey;
    }

    public String getModuleName() {
        // Returns the part after '#' only when the key splits into exactly two pieces, otherwise
        // null; "sales" yields null.
        return ComponentTarget.extractSubKey(componentKey);
    }

    public Integer getSequence() {
        return sequence;
    }

    public String getScript() {
        return script;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public boolean isEmitEvents() {
        return emitEvents;
    }

    public boolean isUpdate() {
        return isUpdate;
    }
}
