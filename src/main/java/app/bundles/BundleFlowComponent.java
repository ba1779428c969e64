/*
 * Runs a flow of type BUNDLEFLOW that delegates every lookup of listeners, targets and call
 * context, and all creation of component instances, to the one BundleManager given at
 * construction. Host events such as changes, key presses, event data, resume, pause and destroy
 * are forwarded to the flow's currentInstance, mostly after the manager turns it into a
 * BundleComponent, and are dropped when there is none. Configuration layers the flow's own step
 * settings over the manager's call context, and onFlowFinished creates the instances that the
 * flow's steps refer to.
 */
package app.bundles;

import app.config.ChangeListener;
import app.config.ComponentTarget;
import app.config.ComponentType;
import app.config.ConfigBundle;
import app.config.Bundle2;
import app.config.Pool;
import app.config.PoolItem;
import app.config.LogTarget;
import app.config.Settings;
import app.config.TargetListener;
import app.config.TargetTrigger;
import app.config.TargetType;

import android.app.Activity;
import android.view.KeyEvent;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.ixlalix.operations.utils.ClientException;

import app.host.AppContext;
import app.host.HardwareBackListener;
import app.host.HostLifecycleListener;
import app.host.KeyHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import app.codec.LogTags;
import app.codec.OpsLogger;

import dataaccess.ProjectCatalog;

import component.ComponentCallStack;
import component.ComponentInstance;
import component.FlowComponentInstance;

public class BundleFlowComponent extends FlowComponentInstance implements ChangeListener, HostLifecycleListener, KeyHandler, HardwareBackListener {

	/**
	 * Shared manager that the delegating overrides below call; it is assigned only in the
	 * constructor.
	 */
	private BundleManager manager;
	
	public BundleFlowComponent(AppContext appContext, Integer applicationId, String componentKey, String componentInstanceKey, Pool pool, BundleManager manager) {
		super(appContext, applicationId, componentKey, componentInstanceKey, ComponentType.BUNDLEFLOW, pool);
		OpsLogger.debug(LogTags.of("BundleManager"), 	
				"creating instance BundleFlowInstance("+
				"applicationId=" + applicationId + 
				", bundlename=" + componentKey + 
				", bundleInstanceKey=" + componentInstanceKey + 
				")", LogTarget.CONSOLE_ONLY, this.getClass());
		this.manager = manager;
	}
	
	@Override
	public ComponentTarget resolveInstanceForListener(Integer applicationId, String componentKey, TargetListener callerTrigger) {
		return manager.findListenerTarget(applicationId, componentKey, callerTrigger);
	}
	
	@Override
	public ConfigBundle createConfiguration(Integer applicationId, String componentKey, String componentInstanceKey) {
		// start with the settings from the manager, then overwrite them with this flow's own configuration
		Map<String,Settings> mergedComponentMap = new HashMap<>();
		ConfigBundle configBundle = manager.resolveCallContext(applicationId, componentKey, componentInstanceKey);
		if (configBundle!=null)
			for( Entry<String,Settings> entry : configBundle.getEntries().entrySet() ) {
				mergedComponentMap.put(entry.getKey(), entry.getValue());
			}
		// Step settings are copied second, so they win on shared keys: manager {a:S1, b:S2} plus
		// step {b:S3} gives {a:S1, b:S3}.
		configBundle = super.createStepConfiguration();
		if (configBundle!=null)
			for( Entry<String,Settings> entry : configBundle.getEntries().entrySet() ) {
				mergedComponentMap.put(entry.getKey(), entry.getValue());
			}
		// A null source is skipped, so with both sources null the result is a new, empty
		// ConfigBundle rather than null.
		configBundle = new ConfigBundle(mergedComponentMap);
		
		return configBundle;
	}

	@Override
	public List<TargetListener> filterListeners(List<TargetListener> triggers, Map<String, Object> fixedProperties) {
		return manager.filterListeners(triggers, fixedProperties);
	}
	
	@Override
	public String getBundleName(String componentKey) {
		// The component key is returned unchanged as the bundle name, and getModuleName below
		// reports no module name at all.
		return componentKey;
	}
	
	@Override
	public String getModuleName(String componentKey) {
		return null;
	}
	
	@Override
	public TargetListener findTargetListener(Integer applicationId, String source, String sourceType, String componentKey) {
		return manager.findTargetListener(applicationId, source, sourceType, componentKey);
	}
	
	@Override
	public List<TargetListener> findListeners(Integer applicationId, String componentKey, String sourceType) {
		return manager.findListeners(applicationId, componentKey, sourceType);
	}
	

	/**
	 * Creates instances for the components referenced by the steps of this flow.
	 */
	@Override
	public void onFlowFinished() {
		try {
			// A flow without steps creates no instances.
			if( steps == null || steps.size() == 0 ) {
				return;
			}
			for( Entry<String, PoolItem> step : steps.entrySet() ) {
				String name = step.getKey();
				TargetTrigger componentStep = step.getValue().getSchema();
				String shortcut = componentStep.getCallTarget();
				String source = componentStep.getCallBundle();
				
				// Steps that name neither a call target nor a call bundle create no instance.
				if( shortcut == null && source == null ) {
					continue;
				}
				TargetType selected = TargetType.resolveTargetType(shortcut, source);
				// The catalog is fetched again for every step that gets this far.
				ProjectCatalog catalog = environment.getCloudService().getCatalog();
				switch( selected ) {
				case CALLCOMPONENT:
					Bundle2 bundle2 = catalog.getOwner(applicationId, componentStep.getCallBundle());
					// The instance key combines the step name with the owning bundle's component
					// key, and the shared instancesByApp map is handed to the manager along with
					// it.
					manager.createIfAbsent(bundle2, ComponentInstance.buildComponentInstanceKey(name, bundle2.getComponentKey()), instancesByApp);
					continue;
				case CALLTARGET:
					// A call target may list several entries; each is resolved through the
					// manager, cast to Bundle2 and given an instance keyed by the same step name.
					List<TargetListener> triggers = catalog.listEntries(applicationId, shortcut);
					if( triggers != null ) {
						for( TargetListener trigger : triggers ) {
							Bundle2 bundle = (Bundle2) manager.findListenerTarget(applicationId, null, trigger);
							manager.createIfAbsent(bundle, ComponentInstance.buildComponentInstanceKey(name, bundle.getComponentKey()), instancesByApp);
						}
					}
					continue;
				default: continue;
				}
			}
		} catch (ClientException e) {
			// A ClientException stops the loop at the failing step, so later steps get no
			// instance; it is printed, not rethrown.
			e.printStackTrace();
		}
	}
	
	@Override
	public ComponentTarget findComponentTarget(Integer applicationId, String source, String sourceType) {
		return manager.findTargetComponent(applicationId, source, sourceType);
	}
	
	@Override
	public ComponentInstance createComponentInstance(ComponentTarget bundle2, String source, String sourceType,
			String processKey, ConfigBundle initialConfig,Map<String, Object> componentBundles,
			ComponentCallStack callStack, Map<Integer, Map<String, ComponentInstance>> instancesByApp) {
		// All arguments pass through unchanged; the manager decides how the instance is started.
		return manager.startInstance(bundle2, source, sourceType, processKey, initialConfig, componentBundles, callStack, instancesByApp);
	}
	
	/**
	 * Returns the BundleComponent for the current instance of this BundleFlowComponent, if there is one.
	 */
	@Override
	public BundleComponent getCurrentComponent() {
		return manager.toBundleComponent(currentInstance);
	}

	@Override
	public void onChange() {
		// Only a current instance that itself implements ChangeListener receives the change.
		if( currentInstance != null && currentInstance instanceof ChangeListener ) {
			((ChangeListener) currentInstance).onChange();
		}
	}

	@Override
	public boolean isHandled() {
		// Without a current BundleComponent the key is reported as not handled.
		KeyHandler listener = manager.toBundleComponent(currentInstance);
		if( listener != null ) {
			return listener.isHandled();	
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		KeyHandler listener = manager.toBundleComponent(currentInstance);
		if( listener != null ) {
			return listener.onKeyUp(keyCode, event);	
		}
		return false;
	}

	@Override
	public void onEventData(String eventType, Object data) throws ClientException {
		// Events go to the current instance of this flow; without one they are dropped.
		if( currentInstance != null ) {
			currentInstance.onEventData(eventType, data);
		}
	}

	@Override
	public void onResume(Activity activity, DefaultHardwareBackBtnHandler backButtonHandler) {
		// Resume, pause and destroy reach only a current instance the manager can turn into a
		// BundleComponent; otherwise they are ignored.
		BundleComponent component = manager.toBundleComponent(currentInstance);
		if( component != null ) {
			component.onResume(activity, backButtonHandler);
		}
	}

	@Override
	public void onPause(Activity activity) {
		BundleComponent component = manager.toBundleComponent(currentInstance);
		if( component != null ) {
			component.onPause(activity);
		}
	}

	@Override
	public void onDestroyApp(Activity activity) {
		BundleComponent component = manager.toBundleComponent(currentInstance);
		if( component != null ) {
			component.onDestroyApp(activity);
		}
	}
}
