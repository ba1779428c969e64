/*
 * Base for a single module shown by the React side, which turns the component lifecycle into
 * events. start emits startModule with the configuration, trigger, listener and context data.
 * dispatchEvent emits either a pop of a given number of modules or a pop to the top module, both
 * through ModuleEventEmitter. advance and previous always return false.
 */
package app.modules;

import component.ComponentInstance;

import java.util.Map;

import app.config.ComponentTarget;
import app.config.ComponentType;
import app.config.ConfigBundle;
import app.config.LogTarget;
import app.config.ModuleKind;
import app.config.ModuleTarget;

import app.codec.LogTags;
import app.codec.OpsLogger;

public abstract class ModuleInstance extends ComponentInstance {
    private final String className = ModuleInstance.class.getSimpleName();

    protected String bundleName;
    protected String moduleName;
    protected ModuleKind moduleType;


    // -----------------------------------------------------------------------------------------------------------------
    //    C O N S T R U C T O R
    // -----------------------------------------------------------------------------------------------------------------
    public ModuleInstance(String componentInstanceKey, ModuleTarget componentTarget) {
        // The component key is derived from the target's bundle and module name with the same
        // helper ModuleFlowInstance uses, and the component type is fixed to MODULE.
        super(componentTarget.getApplicationId(),
                ComponentTarget.buildComponentKey(componentTarget.getBundleName(), componentTarget.getModuleName()),
                componentInstanceKey,
                ComponentType.MODULE);

        // Bundle name, module name and module kind are copied from the target at construction and
        // are not changed by this class afterwards.
        this.bundleName = componentTarget.getBundleName();       // todo herausziehen
        this.moduleName = componentTarget.getModuleName();
        this.moduleType = componentTarget.getModuleType();
    }

    // -----------------------------------------------------------------------------------------------------------------
    //    P U B L I C   M E T H O D S
    // -----------------------------------------------------------------------------------------------------------------
    public String getModuleName(){
        return this.moduleName;
    }


    // -----------------------------------------------------------------------------------------------------------------
    //   componentInstance -er Funktionen
    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public void start(ConfigBundle componentConfig, String trigger, String listenerName,
                  Map<String, Object> contextData) {

        OpsLogger.debug(LogTags.of("ModuleManager"), "starting Module(" +
                "bundlename=" + bundleName +
                ", modulename=" + moduleName + ")", LogTarget.CONSOLE_ONLY, getClass());

        try {
            // Any exception while building or emitting the event is caught here, so start never
            // throws to the flow; if no React context exists, the event is simply not delivered.
            ModuleEventEmitter.startModule(moduleName, trigger, listenerName, componentConfig, contextData);
        } catch (Exception ex) {
            // todo log!
        }
    }

    @Override
    public boolean advance(Map<String, Object> contextData) {
        return false;
    }

    @Override
    public void dispatchEvent(String trigger, String listenerName,
                  Map<String, Object> contextData, int numInstancesToPop) {

        // Exceptions from either branch are caught, so dispatchEvent never throws.
        try {
            // A negative count means pop to the top module, and ModuleManager.popToTop passes -1.
            // Zero or more is sent as the number of modules to pop, so 2 emits popModule with
            // numInstancesToPop 2. The trigger, listener and context data are not used.
            if (numInstancesToPop < 0) {
                OpsLogger.debug(LogTags.of("ModuleManager"), "resume Module - popToTopModule (" +
                    "bundlename=" + bundleName +
                    ", modulename=" + moduleName + ")", LogTarget.CONSOLE_ONLY, getClass());

                ModuleEventEmitter.popToTop();
            }
            else {
                OpsLogger.debug(LogTags.of("ModuleManager"), "resume Module - pop " + numInstancesToPop + " instances (" +
                        "bundlename=" + bundleName +
                        ", modulename=" + moduleName + ")", LogTarget.CONSOLE_ONLY, getClass());

                ModuleEventEmitter.popModules(numInstancesToPop);
            }
        }
        catch (Exception ex) {
            // todo log!
        }
    }

    @Override
    public boolean previous() {
        return false;
    }


    // -----------------------------------------------------------------------------------------------------------------
    //   U T I L
    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public String toString(){
        // Builds a one-line description for debug logs from the module fields and the inherited
        // component fields.
        String s = "ModuleInstance:[" +
                "applicationId=" + applicationId +
                ", bundlename=" + bundleName +
                ", modulename=" + moduleName +
                ", moduleType=" + moduleType +
                ", componentKey=" + componentKey +
                ", componentInstanceKey=" + componentInstanceKey +
                ", componentType=" + componentType.name() +
                ", callingTrigger=" + callingTrigger +
                ", callingListener=" + callingListener +
                ", tags=" + tags +
                "]";

        return s;

    }
}
