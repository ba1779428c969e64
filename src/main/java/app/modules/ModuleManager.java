/*
 * Manages module and module-flow instances for the component framework and connects them to the
 * React navigation events. Lookups of targets, listeners, triggers, pools and configuration are
 * answered from the dataManager's executor. createInstance builds a ModuleInstanceBase or a
 * ModuleFlowInstance depending on the target's type. The call stack, the instance table (keyed by
 * application id, then instance key) and currentInstance come from ComponentManagerBase, and
 * popToTop and reset change them here. When the stack finishes or empties, or is popped to the
 * top, the React side is told through ModuleEventEmitter.
 */
package app.modules;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import component.ComponentCallStack;
import component.ComponentInstance;
import component.ComponentManagerBase;
import component.FlowComponentInstance;

import app.host.AppContext;
import app.host.ModuleManagerApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import app.config.ComponentTarget;
import app.config.ConfigBundle;
import app.config.ModuleTarget;
import app.config.Pool;
import app.config.Settings;
import app.config.TargetListener;
import app.config.TargetTrigger;

import moduleimpl.ModuleInstanceBase;

import app.codec.LogTags;
import app.codec.StringUtils;

/**
 * Verwaltet die Moduls.
 *
 */
public class ModuleManager extends ComponentManagerBase implements ModuleManagerApi {
    private final String className = ModuleManager.class.getSimpleName();


    public ModuleManager(AppContext appContext, Activity activity) {
        super(appContext, activity);
    }

    // -----------------------------------------------------------------------------------------------------------------
    //   U T I L
    // -----------------------------------------------------------------------------------------------------------------
    private int countNestedInstances(int numInstancesToPop, FlowComponentInstance parentFCI) {
        if (parentFCI == null) {
            return numInstancesToPop;
        }

        ComponentCallStack componentCallStack = parentFCI.getCallStack();
        if (componentCallStack != null) {
            while (componentCallStack.size() > 0) {
                ComponentInstance ci = componentCallStack.pop();
                numInstancesToPop++;

                if (ci instanceof FlowComponentInstance) {
                    // verschachtelte Flow instance ebenfalls leeren (rekursiv)
                    numInstancesToPop = countNestedInstances(numInstancesToPop, (FlowComponentInstance)ci);
                }
            }
        }

        return numInstancesToPop;
    }


    // -----------------------------------------------------------------------------------------------------------------
    //   componentManager -er Funktionen
    // -----------------------------------------------------------------------------------------------------------------
    @Override
    @SneakyThrows
    public ConfigBundle resolveCallContext(Integer applicationId,
                          String bundleName,
                          String moduleName) {

        // Die ConfigBundles werden entlang ihrer Hierarchie zusammengeführt: zuerst die Configuration des Pools,
        // danach die des Moduls. Bei gleichen Schlüsseln gewinnt die spezifischere Configuration des Moduls.

        Map<String, Settings> hm = new HashMap<String, Settings>();

        // Without a component target, the result is an empty ConfigBundle rather than null.
        ComponentTarget componentTarget = dataManager.getExecutor().getBundleVersion(applicationId, bundleName, moduleName);
        if (componentTarget != null) {
            // Erst die Configuration der Pool Config holen...
            String poolName = componentTarget.getParentName();
            // An empty or missing parent name skips the pool level. For example, pool {color:
            // blue, size: 2} and module {color: red} merge to {color: red, size: 2}.
            if (!StringUtils.isEmpty(poolName)) {
                ConfigBundle poolCfg = dataManager.getExecutor().getBundle(applicationId, bundleName, poolName);
                if (poolCfg != null) {
                    for (Map.Entry<String, Settings> entry : poolCfg.getEntries().entrySet()) {
                        hm.put(entry.getKey(), entry.getValue());
                    }
                }
            }

            // ...und danach die Configuration des Modules.
            ConfigBundle moduleCfg = dataManager.getExecutor().getBundle(applicationId, bundleName, moduleName);
            if (moduleCfg != null) {
                for (Map.Entry<String, Settings> entry : moduleCfg.getEntries().entrySet()) {
                    hm.put(entry.getKey(), entry.getValue());
                }
            }
        }

        ConfigBundle cfg = new ConfigBundle(hm);
        return cfg;
    }

    @Override
    @SneakyThrows
    public TargetListener findTargetListener(Integer applicationId,
                            String bundleName,
                            String moduleName,
                            String listenerName) {

        // The executor's result is returned as is, null included; @SneakyThrows lets its checked
        // exceptions escape without a throws clause.
        TargetListener targetListener = dataManager.getExecutor().getBundleManifest(applicationId, bundleName, moduleName, listenerName);

        return targetListener;
    }

    @Override
    @SneakyThrows
    public List<TargetListener> findListeners(Integer applicationId,
                                  String bundleName,
                                  String modulename) {

        List<TargetListener> l = dataManager.getExecutor().listBundleManifests(applicationId, bundleName, modulename);
        return l;
    }

    @Override
    @SneakyThrows
    public TargetTrigger findTrigger(Integer applicationId, String bundleName, String modulename, String listenername) {

        TargetTrigger pt = dataManager.getExecutor().getBundleReference(applicationId, bundleName, modulename, listenername);
        return pt;
    }

    @Override
    public void startMainModule() throws ClientException {
        // Sendet das mainModule- Event an die React- Seite.
        try {
            WritableMap params = Arguments.createMap();
            ModuleEventEmitter.emitEvent("mainModule", params);
        } catch (Exception ex) {
            // Any exception from building or emitting the event is rethrown as a ClientException
            // with code ModuleManagerError and the original as cause; popModule does the same.
            throw new ClientException(ClientExceptionCode.ModuleManagerError,
                    ex.getMessage(), LogTags.of("ModuleManager"), ex);
        }
    }

    @Override
    public void popModule() throws ClientException {
        // Zurückspringen zum letzten Modul...
        try {
            // Always pops exactly one module, unlike the count-driven pops in
            // ModuleInstance.dispatchEvent.
            ModuleEventEmitter.popModules(1);
        } catch (Exception ex) {
            throw new ClientException(ClientExceptionCode.ModuleManagerError,
                    ex.getMessage(), LogTags.of("ModuleManager"), ex);
        }
    }

    @Override
    @SneakyThrows
    public ComponentTarget findTargetComponent(Integer applicationId, String bundleName, String componentName) {
        ComponentTarget componentTarget = dataManager.getExecutor().getBundleVersion(applicationId, bundleName, componentName);
        return componentTarget;
    }


    public ModuleInstance toModuleInstance(ComponentInstance ci) {

        // Null, or an instance that is neither a ModuleFlowInstance nor a ModuleInstance, yields
        // null. A flow is resolved through its current step, which may itself be a flow.
        if (ci!=null) {
            if (ci instanceof ModuleFlowInstance) {
                // Bei einem Modul- Flow wird die aktuelle ModuleInstance des Flows geliefert.
                ModuleFlowInstance mfi = (ModuleFlowInstance) ci;
                return mfi.getCurrentModuleInstance();
            } else if (ci instanceof ModuleInstance) {
                ModuleInstance mi = (ModuleInstance) ci;
                return mi;
            }
        }


        return null;
    }


    // -----------------------------------------------------------------------------------------------------------------
    //   appContextScreenManagerApi -er Funktionen
    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public void popToTop() {
        // With an empty stack nothing happens, and currentInstance is left as it was.
        if (super.componentCallStack.size() > 0) {
            // For example, a stack M1, M2, F with F on top pops F, then M2, and stops with M1
            // left. Each popped entry is removed from its application's instance group, so the
            // next call creates it anew.
            while (componentCallStack.size() > 1) {
                // Bis auf die 1. ComponentInstance alles vom Stack nehmen...
                currentInstance = componentCallStack.pop();

                Map<String, ComponentInstance> map = instances.get(currentInstance.getApplicationId());
                if (map != null) {
                    // Die componentInstance aus ihrer Gruppe löschen, damit sie beim nächsten Call neu erzeugt wird...
                    map.remove(currentInstance.getComponentInstanceKey());
                }

                // A popped flow's own call stack, and those of flows nested in it, are emptied
                // through countNestedInstances; only this side effect is used.
                if (currentInstance instanceof FlowComponentInstance) {
                    FlowComponentInstance pci = (FlowComponentInstance) currentInstance;
                    countNestedInstances(0, pci);
                }
            }

            // Auch den Rest der componentInstance -Gruppe löschen, damit alle componentInstance -Gruppen beim nächsten Call leer sind...
            currentInstance = componentCallStack.pop();
            componentCallStack.destroyAll();
            // Clearing the table empties the groups of every application, not only those of the
            // popped entries.
            instances.clear();

            // Die verbleibende Instanz zum obersten Modul zurückspringen lassen...
            currentInstance.dispatchEvent(null, null, null, -1);
        }


    }

    @Override
    public ModuleInstance getCurrentModule() {
        // Resolves a current flow to its current module, so callers get a ModuleInstance or null.
        return toModuleInstance(currentInstance);
    }


    @Override
    public void reset() throws ClientException {
        // Stack und Hashtable löschen...
        currentInstance = null;
        // currentInstance is cleared before onComplete is called; afterwards the session manager
        // of the AppContext is reset too.
        onComplete();

        appContext.getSessionManager().reset();
    }

    /**
     * All started modules have finished: the React side goes back to the main module.
     */
    @Override
    public void onFinished() throws ClientException {
        startMainModule();
    }

    /**
     * The last module was stopped: the React side pops it.
     */
    @Override
    public void onStackEmpty() throws ClientException {
        popModule();
    }


    // -----------------------------------------------------------------------------------------------------------------
    //   bundleInstanceApi -er Funktionen
    // -----------------------------------------------------------------------------------------------------------------
    @Override
    @SneakyThrows
    public ComponentInstance createInstance(ComponentTarget componentTarget, String componentInstanceKey)
            {

        try {
            // A null component type fails the switch with a NullPointerException, and a MODULE
            // target that is not a ModuleTarget fails the cast with a ClassCastException.
            switch (componentTarget.getComponentType()) {
                case MODULE:
                    return new ModuleInstanceBase(componentInstanceKey, (ModuleTarget) componentTarget);

                case MODULEFLOW:
                    try {
                        // The flow's Pool is read from the executor's bundle status for the same
                        // application, bundle and module name.
                        Pool pool = dataManager.getExecutor().getBundleStatus(componentTarget.getApplicationId(), componentTarget.getBundleName(), componentTarget.getModuleName());
                        return new ModuleFlowInstance(appContext, componentTarget.getApplicationId(), componentTarget.getBundleName(), componentTarget.getModuleName(),
                                componentInstanceKey, pool, this);
                    } catch (ClientException ex) {
                        // The stack trace is printed before the same exception is rethrown
                        // unchanged.
                        ex.printStackTrace();
                        throw ex;
                    }

                default:
                    // Any other component type is rejected with a ModuleManagerError, so this
                    // manager only ever creates modules and module flows.
                    throw new ClientException(ClientExceptionCode.ModuleManagerError, "Only Module or ModuleFlow can be instantiated by ModuleManager.", LogTags.of("ModuleManager"), null);
            }

        }  catch(Exception ex) {
            // Rethrown unchanged; @SneakyThrows lets the checked ClientException pass although the
            // method declares no throws clause.
            throw ex;
        }
    }


    @Override
    public ComponentTarget findListenerTarget(Integer applicationId, String bundleName, TargetListener currentListener) {
        // The listener's target name is reduced to its component key by extractSubKey and then
        // looked up like any other component target.
        String componentKey = ComponentTarget.extractSubKey(currentListener.getTargetName());
        return findTargetComponent(applicationId, bundleName, componentKey);
    }

}
