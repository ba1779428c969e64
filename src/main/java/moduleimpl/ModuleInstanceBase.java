package moduleimpl;

import app.bridge.JsEventEmitter;
import app.config.ModuleTarget;
import app.modules.ModuleInstance;

/**
 * A plain module of a bundle: its events go to the JavaScript side of the running bundle.
 */
public class ModuleInstanceBase extends ModuleInstance {

    public ModuleInstanceBase(String componentInstanceKey, ModuleTarget componentTarget) {
        super(componentInstanceKey, componentTarget);
    }

    /**
     * Every event goes to JavaScript as it comes, with no filtering by type.
     */
    @Override
    public void onEventData(String eventType, Object data) {
        JsEventEmitter.emitEvent(eventType, data);
    }
}
