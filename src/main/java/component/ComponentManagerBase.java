/*
 * Tracks component instances per application id and instance key, with a call stack of the active
 * ones. call and callTrigger resolve a target through the abstract lookups, validate it and reach
 * startInstance. startInstance either pushes and starts the instance, or unwinds the stack back to
 * an instance already on it. advance and stop move back down the stack and resume the instance now
 * on top. When nothing remains, onComplete clears the stack and instance map before the onFinished
 * or onStackEmpty hook runs.
 */
package component;

import android.app.Activity;
import android.util.Log;

import app.bundles.ParameterUtils;
import app.codec.LogTags;
import app.codec.StringUtils;
import app.config.ComponentTarget;
import app.config.ComponentType;
import app.config.ConfigBundle;
import app.config.Settings;
import app.config.TargetListener;
import app.config.TargetTrigger;
import app.config.TargetType;
import app.host.AppContext;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import dataaccess.ServiceClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public abstract class ComponentManagerBase implements ComponentLifecycle {

	// Constructor
	protected ComponentManagerBase(AppContext context, Activity activity) {
		// The data client is taken from the context's cloud service. The call stack and instance
		// map start empty and are shared by every start, advance and stop on this manager.
		this.appContext = context;
		this.dataManager = context.getCloudService();
		this.activity = activity;
		this.componentCallStack = new ComponentCallStack();
		this.instances = new HashMap<>();

	}

	//#region ** Fields **

	private final String logTag = ComponentManagerBase.class.getSimpleName();
	// ComponentCallStack
	protected ComponentCallStack componentCallStack;
	// Current ComponentInstance
	protected ComponentInstance currentInstance;
	// ComponentInstances
	protected Map<Integer, Map<String, ComponentInstance>> instances;
	// AppContext
	protected AppContext appContext;
	// Cloud service client
	protected ServiceClient dataManager;
	// Main activity
	protected Activity activity;

	//#endregion

	//#region ** Component handling **
	public abstract ComponentInstance createInstance(ComponentTarget componentTarget, String componentInstanceKey);

	/**
	 * Returns the stored instance for the target's application id and this key, or creates one
	 * through createInstance and stores it. If a key is mapped to null, a new instance is created
	 * and replaces it.
	 */
	protected ComponentInstance getInstance(String componentInstanceKey, ComponentTarget componentTarget, Map<Integer, Map<String, ComponentInstance>> componentInstances) {
		Log.d(logTag, "getComponentInstance(bundlename=" + componentTarget.getBundleName() + ", modulename=" + componentTarget.getModuleName() + ", componentInstanceKey=" + componentInstanceKey + ")");
		ComponentInstance control = null;
		Map<String, ComponentInstance> applicationComponents = new HashMap<>();
		// A new application id gets an empty inner map registered first. Either way
		// applicationComponents is the stored map, so the put below persists the new instance.
		if (componentInstances.containsKey(componentTarget.getApplicationId())) {
			applicationComponents = componentInstances.get(componentTarget.getApplicationId());
			if (applicationComponents.containsKey(componentInstanceKey))
				control = applicationComponents.get(componentInstanceKey);
		} else
			componentInstances.put(componentTarget.getApplicationId(), applicationComponents);
		if (control == null) {
			control = createInstance(componentTarget, componentInstanceKey);
			applicationComponents.put(componentInstanceKey, control);
		}
		return control;
	}

	/**
	 * There are two paths. An instance not yet on the stack is fetched or created, pushed, given
	 * its calling trigger and listener, and started with the call context. An instance already on
	 * the stack is resumed: the stack is unwound back to it, and it gets an event carrying how
	 * many frames were removed.
	 */
	public ComponentInstance startInstance(ComponentTarget componentTarget, String componentInstanceKey, String call, String callListener, ConfigBundle callContext, Map<String, Object> contextData, ComponentCallStack componentCallStack, Map<Integer, Map<String, ComponentInstance>> componentInstances) {
		Log.d(logTag, "startComponentInstance start componentInstanceKey=" + componentInstanceKey);
		Log.d(logTag, "startComponentInstance current componentCallStack=" + componentCallStack);
		ComponentInstance control;
		Integer applicationId = componentTarget.getApplicationId();
		if (!componentCallStack.contains(applicationId, componentInstanceKey)) {
			control = getInstance(componentInstanceKey, componentTarget, componentInstances);
			componentCallStack.push(control);
			Log.d(logTag, "startComponentInstance new componentCallStack=" + componentCallStack);
			control.setCallingTrigger(call);
			control.setCallingListener(callListener);
			control.start(callContext, call, callListener, contextData);
		} else {
			// The size is captured before unwinding so the shift can be measured afterwards.
			int callStackFrames = componentCallStack.size();
			// This relies on the instance map already holding this application id and key whenever
			// the stack contains them; otherwise it throws a NullPointerException.
			control = componentInstances.get(applicationId).get(componentInstanceKey);
			Map<String, ComponentInstance> applicationComponents = componentInstances.get(componentTarget.getApplicationId());
			componentCallStack.popUntilMatchAndPeek(control, applicationComponents);
			Log.d(logTag, "startComponentInstance new componentCallStack=" + componentCallStack);
			// For example, 5 frames before unwinding and 2 after gives a shift of 3.
			int shift = callStackFrames - componentCallStack.size();
			control.dispatchEvent(null, null, contextData, shift);
		}
		return control;
	}

	protected void assignCurrentComponentInstanceAndStart(ComponentTarget componentTarget, String call, String callListener, Map<String, Object> contextData) {
		Log.d(logTag, "assignCurrentComponentInstanceAndStart(applicationId=" + componentTarget.getApplicationId() + ", componentKey=" + componentTarget.getComponentKey() + ")");
		// The instance key is the target's component key, and the call context comes from
		// resolveCallContext. currentInstance becomes whichever instance was started or resumed.
		currentInstance = startInstance(componentTarget, componentTarget.getComponentKey(), call, callListener, resolveCallContext(componentTarget.getApplicationId(), componentTarget.getBundleName(), componentTarget.getModuleName()), contextData, componentCallStack, instances);
	}

	public abstract ConfigBundle resolveCallContext(Integer applicationId, String bundleName, String moduleName);

	public abstract void onFinished() throws ClientException;

	public abstract void onStackEmpty() throws ClientException;

	public abstract TargetTrigger findTrigger(Integer applicationId, String bundleName, String targetName, String triggerName);

	public abstract List<TargetListener> findListeners(Integer applicationId, String bundleName, String targetName);

	public abstract TargetListener findTargetListener(Integer applicationId, String bundleName, String targetName, String targetListenerName);

	public abstract ComponentTarget findTargetComponent(Integer applicationId, String bundleName, String moduleName);

	public abstract ComponentTarget findListenerTarget(Integer applicationId, String bundleName, TargetListener listener);

	// Keeps only the listeners whose context input schema matches the given context data
	public List<TargetListener> filterListeners(List<TargetListener> listeners, Map<String, Object> contextData) {
		// Never returns null: a null listener list yields an empty result.
		List<TargetListener> matching = new ArrayList<>();
		if (listeners != null) {
			for (TargetListener listener : listeners) {
				if (ParameterUtils.matchesSchema(contextData, listener.getContextValues()))
					matching.add(listener);
			}
		}
		return matching;
	}

	//#endregion

	//#region ** @implemented methods **

	@Override
	public void onComplete() {
		// Clears both shared structures, so any later start creates fresh instances.
		this.componentCallStack.destroyAll();
		this.instances.clear();
	}

	@Override
	public void stop() throws ClientException {
		// Needs a current instance. It gets the first chance to go back internally; only when
		// previous() returns false is it popped, and the new top is resumed with a shift of 1.
		Log.d(logTag, "callPrevious (currentModuleInstance= " + currentInstance.getComponentInstanceKey() + ")");
		if (!currentInstance.previous()) {
			currentInstance = componentCallStack.popAndPeek();
			if (currentInstance != null) {
				currentInstance.dispatchEvent(null, null, null, 1);
			} else
				onStackEmpty();
		}
	}

	/**
	 * Lombok's SneakyThrows lets the ClientException thrown below escape although this method
	 * declares no checked exception.
	 */
	@SneakyThrows
	@Override
	public void callTrigger(String triggerName, Map<String, Object> contextData, boolean withinBundle) {
		Log.d(logTag, "callTrigger(triggerName=" + triggerName + ", contextData=" + contextData + ")");
		Integer applicationId = appContext.getCurrentAppId();
		String bundleName = appContext.getCurrentAppName();
		// Triggers are looked up by the current app id, the current app name as bundle and the
		// React bundle name as target.
		TargetTrigger trigger = findTrigger(applicationId, bundleName, appContext.getReactBundleName(), triggerName);
		if (trigger == null)
			throw new ClientException(ClientExceptionCode.ComponentManagerCallTriggerNoMatchingTriggerError, "callTrigger(triggername=" + triggerName + ", contextData=" + contextData + "failed. Could not find a trigger with name=" + triggerName, LogTags.of("ComponentManager"), null);
		String targetName = trigger.getCallTarget();
		String targetComponent = trigger.getCallBundle();
		// For a direct component call the trigger name becomes the call and the target name the
		// listener. withinBundle keeps the current bundle and uses the trigger's bundle as module;
		// otherwise the trigger's bundle becomes the bundle and the module is null.
		if (TargetType.resolveTargetType(targetName, targetComponent) == TargetType.CALLCOMPONENT) {
			if (withinBundle)
				call(bundleName, targetComponent, triggerName, targetName, contextData);
			else
				call(targetComponent, null, triggerName, targetName, contextData);
			return;
		}
		Integer currentAppId = appContext.getCurrentAppId();
		// Otherwise only the listeners of the target whose context schema accepts the given data
		// are candidates.
		List<TargetListener> listeners = filterListeners(findListeners(currentAppId, bundleName, targetName), contextData);
		if (listeners == null || listeners.size() == 0)
			throw new ClientException(ClientExceptionCode.ComponentManagerCallTriggerFailureNoMatchingListenerError, "callTrigger failure - no matching listener found for trigger=" + triggerName, LogTags.of("ComponentManager"), null);
		ComponentTarget componentTarget;
		String call;
		String callListener;
		// SEQUENTIAL with several listeners and any unhandled trigger type return without starting
		// anything. FAIL throws when more than one listener matches.
		switch (trigger.getTriggerType()) {
			case SEQUENTIAL:
				if (listeners.size() > 1)
					return;
				// a single listener is handled like HIGHEST_PRIO
			case HIGHEST_PRIO: {
				TargetListener listener = listeners.get(0);
				componentTarget = findListenerTarget(currentAppId, bundleName, listener);
				// The caller is identified by the trigger's bundle name, and the listener by the
				// listener's bundle name.
				call = trigger.getBundleName();
				callListener = listener.getBundleName();
				break;
			}
			case FAIL: {
				if (listeners.size() > 1)
					throw new ClientException(ClientExceptionCode.ComponentManagerCallTriggerFailureMultipleTargetsError, "Failure on callTrigger. Multiple targets exist. (BundleTargetTriggerType=FAIL)", LogTags.of("ComponentManager"), null);
				TargetListener listener = listeners.get(0);
				componentTarget = findListenerTarget(currentAppId, bundleName, listener);
				call = trigger.getBundleName();
				callListener = listener.getBundleName();
				break;
			}
			default:
				return;
		}
		// Starting here replaces currentInstance and pushes or unwinds the shared call stack.
		assignCurrentComponentInstanceAndStart(componentTarget, call, callListener, contextData);
	}

	@SneakyThrows
	@Override
	public void call(String bundleName, String moduleName, String call, String triggerListener, Map<String, Object> contextData) {

		// Checks run in this order: the target must exist; then, if a listener name is given, the
		// listener must exist and the context data must match its schema. An empty listener name
		// skips both listener checks.
		ComponentTarget componentTarget;
		Integer applicationId = appContext.getCurrentAppId();
		componentTarget = findTargetComponent(applicationId, bundleName, moduleName);
		if (componentTarget != null) {
			if (!StringUtils.isEmpty(triggerListener)) {
				TargetListener listener = findTargetListener(applicationId, bundleName, moduleName, triggerListener);
				if (listener != null) {
					Map<String, Settings> compare = listener.getContextValues();
					if (!ParameterUtils.matchesSchema(contextData, compare))
						throw new ClientException(ClientExceptionCode.ComponentManagerContextDataMismatchError, "callComponent(bundle=" + bundleName + ", modulename=" + moduleName + ", listenername=" + triggerListener + ") failed. " + "ContextData does not match the required data schema of the listener's context input!", LogTags.of("ComponentManager"), null);
				} else {
					throw new ClientException(ClientExceptionCode.ComponentManagerTargetListenerNotFoundError, "callComponent(bundle=" + bundleName + ", modulename=" + moduleName + ", listenername=" + triggerListener + ") failed. " + "TargetListener not found!", LogTags.of("ComponentManager"), null);
				}
			}
			assignCurrentComponentInstanceAndStart(componentTarget, call, triggerListener, contextData);
		} else {
			throw new ClientException(ClientExceptionCode.ComponentManagerCallComponentFailureError, "callComponent(bundle=" + bundleName + ", modulename=" + moduleName + ", listenername=" + triggerListener + ") failed. " + "Component not found!", LogTags.of("ComponentManager"), null);
		}
	}

	@Override
	public void advance(Map<String, Object> contextData) throws ClientException {
		// callStackFrames is the shift given to the resumed parent. It stays 1 unless a flow
		// instance reports its own call stack size.
		ComponentInstance parentContainer = null;
		int callStackFrames = 1;
		if (this.currentInstance == null)
			reset();
		else if (!this.currentInstance.advance(contextData)) {
			// Reached only when the current instance cannot advance further itself, so it must
			// hand control to an instance below it on the stack.
			switch (this.currentInstance.getComponentType()) {
				case BUNDLEFLOW:
				case MODULEFLOW:
					// A finished flow passes its own call stack size as the shift. It is then
					// dropped from the instance map, so calling it again creates a new instance.
					callStackFrames = ((FlowComponentInstance) this.currentInstance).getCallStackSize();
					parentContainer = this.componentCallStack.popAndPeek();
					// This still uses the finishing instance, so it must run before
					// currentInstance is reassigned below.
					this.instances.get(this.currentInstance.applicationId).remove(this.currentInstance.getComponentInstanceKey());
					break;
				case MODULE:
				case BUNDLE:
					// Modules and bundles keep popping until a BUNDLEFLOW or MODULEFLOW is on top
					// or the stack yields null. Skipped instances stay in the instance map.
					do {
						parentContainer = this.componentCallStack.popAndPeek();
					} while (parentContainer != null && parentContainer.getComponentType() != ComponentType.BUNDLEFLOW && parentContainer.getComponentType() != ComponentType.MODULEFLOW);
					break;
			}

			// A component type outside these four leaves parentContainer null, which ends the
			// whole run.
			if (parentContainer != null) {
				this.currentInstance = parentContainer;
				this.currentInstance.dispatchEvent(null, null, null, callStackFrames);

			} else {
				this.currentInstance = null;
				// State is cleared before onFinished runs, so the hook sees an empty stack and
				// instance map.
				onComplete();
				onFinished();
			}
		}
	}

	//#endregion

}
