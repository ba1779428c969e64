/*
 * A flow whose steps are modules: the inherited flow logic calls the hooks overridden here, and
 * most of them hand the work to the ModuleManager given at construction. That manager looks up
 * listeners, targets and configuration and creates the step instances. A step's configuration
 * merges the module's resolved configuration with the flow's own step configuration. Event data is
 * passed to whichever instance is current in the flow.
 */
package app.modules;

import component.ComponentCallStack;
import component.ComponentInstance;
import component.FlowComponentInstance;

import app.host.AppContext;

import com.ixlalix.operations.utils.ClientException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.ComponentTarget;
import app.config.ComponentType;
import app.config.ConfigBundle;
import app.config.LogTarget;
import app.config.Pool;
import app.config.Settings;
import app.config.TargetListener;

import app.codec.LogTags;
import app.codec.OpsLogger;

public class ModuleFlowInstance extends FlowComponentInstance {

    private ModuleManager moduleManager;

    /**
     * The component key is built from bundle and module name with the same helper ModuleInstance
     * uses, and the component type is fixed to MODULEFLOW.
     */
    public ModuleFlowInstance(AppContext appContext, Integer applicationId, String bundleName, String modulename, String componentInstanceKey,
                              Pool pool, ModuleManager moduleManager) throws ClientException {
        super(appContext, applicationId,
                ComponentTarget.buildComponentKey(bundleName, modulename), componentInstanceKey, ComponentType.MODULEFLOW, pool);

        OpsLogger.debug(LogTags.of("ModuleManager", "Flow"), "create ModuleFlowInstance(" +
                "applicationId=" + applicationId +
                ", bundlename=" + bundleName +
                ", moduleInstanceKey=" + componentInstanceKey + ")", LogTarget.CONSOLE_ONLY, getClass());

        // Every delegating hook below dereferences this manager, so it must not be null.
        this.moduleManager = moduleManager;
    }

    @Override
    public ComponentTarget resolveInstanceForListener(Integer applicationId, String bundleName, TargetListener currentListener) {
        return moduleManager.findListenerTarget(applicationId, bundleName, currentListener);
    }

    @Override
    public ConfigBundle createConfiguration(Integer applicationId, String bundleName, String modulename) {
        // Module configuration goes in first and step configuration second, so a key present in
        // both keeps the step value; for example module {timeout: 10} and step {timeout: 5} give
        // timeout 5.
        Map<String, Settings> hm = new HashMap<>();

        // The manager resolves this as pool entries overlaid by module entries; if it is null,
        // only the step entries remain.
        ConfigBundle moduleCfg = moduleManager.resolveCallContext(applicationId, bundleName, modulename);
        if (moduleCfg != null) {
            for (Map.Entry<String, Settings> entry : moduleCfg.getEntries().entrySet()) {
                hm.put(entry.getKey(), entry.getValue());
            }
        }

        ConfigBundle stepCfg = super.createStepConfiguration();
        if (stepCfg != null) {
            for (Map.Entry<String, Settings> entry : stepCfg.getEntries().entrySet()) {
                hm.put(entry.getKey(), entry.getValue());
            }
        }

        ConfigBundle cfg = new ConfigBundle(hm);
        return cfg;
    }

    @Override
    public List<TargetListener> filterListeners(List<TargetListener> listeners, Map<String, Object> contextData) {
        return moduleManager.filterListeners(listeners, contextData);
    }

    @Override
    public String getBundleName(String camBundleName) {
        // The argument is ignored: the bundle name is always the current app name held by the
        // AppContext singleton.
        return AppContext.getInstance().getCurrentAppName();
    }

    @Override
    public String getModuleName(String camModuleName) {
        // Module names pass through unchanged.
        return camModuleName;
    }

    @Override
    public TargetListener findTargetListener(Integer applicationId, String bundleName, String modulename, String componentKey) {
        return moduleManager.findTargetListener(applicationId, bundleName, modulename, componentKey);
    }

    @Override
    public List<TargetListener> findListeners(Integer applicationId, String bundleName, String componentKey) {
        return moduleManager.findListeners(applicationId, bundleName, componentKey);
    }


    @Override
    public ComponentTarget findComponentTarget(Integer applicationId, String bundleName, String componentKey) {
        return moduleManager.findTargetComponent(applicationId, bundleName, componentKey);
    }


    @Override
    public ComponentInstance createComponentInstance(ComponentTarget componentTarget, String componentKey, String modulename, String componentInstanceKey,
                                  ConfigBundle configBundle,
                                  Map<String, Object> contextData,
                                  ComponentCallStack componentCallStack,
                                  Map<Integer, Map<String, ComponentInstance>> componentsHashtable) {

        // Step instances come from the manager's startInstance, which is given this flow's call
        // stack and instance table.
        return moduleManager.startInstance(componentTarget, componentKey, modulename, componentInstanceKey, configBundle, contextData, componentCallStack,
                componentsHashtable);
    }


    // -----------------------------------------------------------------------------------------------------------------
    //   U T I L
    // -----------------------------------------------------------------------------------------------------------------
    public ModuleInstance getCurrentModuleInstance() {
        // A current step that is itself a ModuleFlowInstance resolves to that flow's current
        // module; a step of any other type, or no step, gives null.
        return moduleManager.toModuleInstance(super.currentInstance);
    }

    @Override
    public void onEventData(String eventType, Object data) throws ClientException {
        // Events go to the current instance of this flow; without one they are dropped.
        if (currentInstance != null) {
            currentInstance.onEventData(eventType, data);
        }
    }

}
