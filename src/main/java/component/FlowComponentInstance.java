/*
 * Runs a flow defined by a Pool whose items are steps keyed by name. start() resolves the pool's
 * start step, and executeStep() runs its pre-script in a fresh V8 engine, then its TargetTrigger.
 * A trigger either calls one component directly or fans out to the listeners that subclasses find
 * and filter, starting a child ComponentInstance that becomes currentInstance. A step without a
 * trigger runs its post-script and chains straight to the next step. advance() moves forward by
 * resolving the next step and previous() moves back by popping the shared ComponentCallStack, each
 * first letting a nested flow instance move internally. The current step name, its definition,
 * currentInstance, the call stack and the per-application instance map are shared by these
 * methods, and subclasses supply every lookup and the instance creation.
 */
package component;

import app.config.ComponentTarget;
import app.config.ComponentType;
import app.config.ConfigBundle;
import app.config.LogTarget;
import app.config.Pool;
import app.config.PoolItem;
import app.config.Settings;
import app.config.TargetListener;
import app.config.TargetTrigger;
import app.config.TargetType;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bundles.ParameterUtils;
import app.codec.LogTags;
import app.codec.OpsLogger;
import app.codec.StringUtils;

import app.host.AppContext;

import com.ixlalix.operations.jsengine.v8.V8Instance;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * FlowBundle Design Principles:
 *
 *      - FlowInstance owns a single current ComponentInstance
 *      - each Flow instance owns its very own call-stack
 *      - any pushed call-stack instance will be called
 *      * onChange() callback when severed from call stack
 */
public abstract class FlowComponentInstance extends ComponentInstance {

    /**
     * Tag key under which each started child instance carries the step definition it was started
     * for; previous() reads it back to restore currentStepDef.
     */
    protected final String currentStepTag = "tagCurrentStep";

    private final String logTag = FlowComponentInstance.class.getSimpleName();

    /**
     * Source of the flow definition: its name is the start step and its items are the steps. It
     * may be null, in which case reset() leaves no start step and an empty step map.
     */
    protected final Pool flowBundle;

    /**
     * Step definitions keyed by step name; reset() loads them once and keeps them on later resets.
     */
    protected Map<String, PoolItem> steps;

    protected String startStep;
    /**
     * Name of the step being run. resolveNextStep() sets it even to an unknown key just before it
     * throws, which makes dispatchEvent() fail afterwards.
     */
    protected String currentStep;
    /**
     * Definition of the running step, null before the first step; resolveNextStep() treats null as
     * "start from startStep".
     */
    protected PoolItem currentStepDef;

    protected AppContext environment;

    /**
     * Instances per application id, then per instance key; handed to createComponentInstance()
     * together with callStack.
     */
    protected Map<Integer, Map<String, ComponentInstance>> instancesByApp;
    protected ComponentCallStack callStack;
    /**
     * Child instance started for the current step; dispatchEvent, advance and previous all
     * delegate to it.
     */
    protected ComponentInstance currentInstance;

    protected FlowComponentInstance(final AppContext environment,
                                    final Integer applicationId,
                                    final String componentKey,
                                    final String componentInstanceKey,
                                    final ComponentType componentType,
                                    final Pool flowBundle) {

        super(applicationId, componentKey, componentInstanceKey, componentType);

        this.environment = environment;
        this.flowBundle = flowBundle;
        this.instancesByApp = new HashMap<>();
        this.callStack = new ComponentCallStack();
        // Sets steps, startStep and currentStep from the pool before any subclass constructor code
        // runs.
        reset();
    }

    /*****************************************************************************
     *
     *                              abstract methods
     *
     ****************************************************************************/

    public @NonNull abstract ComponentInstance createComponentInstance(@NonNull final ComponentTarget componentTarget,
                                                                       @NonNull final String componentInstanceKey,
                                                                       final String callingTrigger,
                                                                       final String callingListener,
                                                                       @NonNull final ConfigBundle configBundle,
                                                                       final Map<String, Object> contextData,
                                                                       @NonNull final ComponentCallStack componentCallStack,
                                                                       @NonNull final Map<Integer, Map<String, ComponentInstance>> instancesByApp);

    /**
     * A null result makes callComponent() throw.
     */
    public abstract ComponentTarget findComponentTarget(final Integer applicationId,
                                                        final String bundleName,
                                                        final String moduleName);

    /**
     * Looked up only when callComponent() receives a non-empty listener name; a null result makes
     * it throw.
     */
    public abstract TargetListener findTargetListener(final Integer applicationId,
                                                      final String bundleName,
                                                      final String moduleName,
                                                      final String listenername);

    /**
     * Candidate listeners for a trigger in the current bundle. The list order matters because
     * HIGHEST_PRIO takes the first entry.
     */
    public abstract List<TargetListener> findListeners(final Integer applicationId,
                                                       final String bundleName,
                                                       final String triggerName);

    /**
     * executeStep() branches on this result: null or empty means no listener matched, and the step
     * throws.
     */
    public abstract List<TargetListener> filterListeners(final List<TargetListener> listeners,
                                                         final Map<String, Object> contextData);
    
    /**
     * Used with getBundleName() to split a step's call-bundle value when the trigger resolves to
     * CALLCOMPONENT.
     */
    public abstract String getModuleName(final String calltarget);

    public abstract String getBundleName(final String calltarget);

    /**
     * startComponentInstance() passes the target's application id, bundle name and module name in
     * these three positions.
     */
    public abstract ConfigBundle createConfiguration(final Integer applicationId,
                                                     final String componentKey,
                                                     final String componentInstanceKey);

    /**
     * Called with the current bundle name for HIGHEST_PRIO and SEQUENTIAL and with null for FAIL;
     * the target name it returns becomes the last segment of the child instance key.
     */
    public abstract ComponentTarget resolveInstanceForListener(final Integer applicationId,
                                                               final String triggerTarget,
                                                               final TargetListener listener);

    /*****************************************************************************
     *
     *                              template methods
     *
     ****************************************************************************/

    /**
     * FlowBundle specific (next) step evaluation routine.
     */
    private @Nullable PoolItem resolveNextStep() throws ClientException {

        PoolItem nextStepItem = null;

        String nextStepKey;
        // Before the first step, or after reset(), the start step is used without any script.
        // Otherwise the step's notes hold the default next key, and a non-empty summary holds a
        // script whose result replaces it.
        if (currentStepDef == null) {
            nextStepKey = startStep;
        } else {

            nextStepKey = this.currentStepDef.getNotes();
            String conditionScript = this.currentStepDef.getSummary();

            Log.d(logTag, "Execute next step condition.");

            if (!StringUtils.isEmpty(conditionScript)) {
                // A script failure is printed and yields null, which then ends the flow like an
                // absent next step.
                nextStepKey = evaluateNextStep(currentStepDef);
            }

            if (StringUtils.isEmpty(nextStepKey)) {
                // step conditions are optional
                // - so empty or null conditions are OK and won't result in errors.
                return null;
            }

            // A non-empty key that names no step is an error, unlike an empty one, which ends the
            // flow.
            if (!steps.containsKey(nextStepKey)) {
                currentStep = nextStepKey;
                Log.d(logTag, "Steps do no contain next step - throwing BundleExecutionException");
                throw new ClientException(ClientExceptionCode.ComponentFlowInstanceError, "Could not resolve next step in flow bundle...", LogTags.of("ComponentManager"), null);
            }
        }

        // Both branches reach this check. For the start step, an unknown key simply returns null,
        // whereas later steps have already thrown above. Example: notes "confirm" with an empty
        // summary and "confirm" in steps set currentStep to "confirm" and return its item.
        if (steps.containsKey(nextStepKey)) {
            currentStep = nextStepKey;
            nextStepItem = steps.get(nextStepKey);
        }

        return nextStepItem;
    }

    /**
     * Runs the step's summary as a script in a new V8 instance, calling its "run" function for a
     * string result; the engine is released in finally even when execution fails.
     */
    private String evaluateNextStep(final PoolItem currentStep) {
        V8Instance instance = new V8Instance(true);

        String result = null;
        try {
            result = instance.executeStringFunction(currentStep.getSummary(), "run");
        } catch (ClientException e) {
            e.printStackTrace();
        } finally {
            instance.release();
        }
        return result;
    }

    /**
     * The post-script comes from the step's label and the pre-script (below) from its name. Both
     * call "run" in a throwaway V8 instance and only print failures, so a failing script does not
     * stop the flow.
     */
    private void runPostScript(@NonNull final PoolItem step) {
        V8Instance v8Instance = new V8Instance(true);
        try {
            v8Instance.executeVoidFunction(step.getLabel(), "run");
        } catch (ClientException e) {
            e.printStackTrace();
        } finally {
            v8Instance.release();
        }
    }

    private void runPreScript(@NonNull final PoolItem step) {
        V8Instance v8Instance = new V8Instance(true);
        try {
            v8Instance.executeVoidFunction(step.getName(), "run");
        } catch (ClientException e) {
            e.printStackTrace();
        } finally {
            v8Instance.release();
        }
    }

    /**
     * Rewinds to before the first step: clearing currentStepDef makes the next resolveNextStep()
     * return the start step again, while an existing steps map is kept.
     */
    private void reset() {
        if (steps == null) {
            steps = flowBundle != null? flowBundle.getItems() : new HashMap<>();
        }
        startStep = flowBundle != null? flowBundle.getName() : null;
        currentStep = startStep;
        currentStepDef = null;
    }

    /*****************************************************************************
     *
     *                              template methods
     *
     ****************************************************************************/

    protected ConfigBundle createStepConfiguration() {

        // Returns null when no step is active or the step has no settings entries, so callers must
        // handle a missing configuration.
        ConfigBundle configBundle = null;

        if (currentStepDef != null) {

            Map<String, Settings> entries = currentStepDef.getEntries();
            if (entries != null && entries.size() > 0) {
                configBundle = new ConfigBundle(entries);
            }

        }

        return configBundle;
    }

    /**
     * Called by start() once the first execution chain has returned, whether or not a step was
     * found.
     */
    public void onFlowFinished() {// to be overridden by sub-types on demand
    }

    protected void startComponentInstance(final @NonNull ComponentTarget componentTarget,
                                          final @NonNull String componentInstanceKey,
                                          final String callingTrigger,
                                          final String callingListener,
                                          final Map<String, Object> contextData) {

        OpsLogger.debug(LogTags.of("ComponentManager"),
                "assignCurrentComponentInstanceAndStart(" +
                        "applicationId=" + componentTarget.getApplicationId() +
                        ", componentKey=" + componentKey +
                        ", componentInstanceKey=" + componentInstanceKey +
                        ")", LogTarget.CONSOLE_ONLY, getClass());

        // The configuration is built from the target's bundle and module names, and the flow's
        // call stack and instance map are handed to the new instance.
        currentInstance = createComponentInstance(
                componentTarget,
                componentInstanceKey,
                callingTrigger,
                callingListener,
                createConfiguration(componentTarget.getApplicationId(), componentTarget.getBundleName(), componentTarget.getModuleName()),
                contextData,
                callStack,
                instancesByApp);

        // Tagging with the step definition lets previous() restore currentStepDef when this
        // instance becomes the top of the call stack again.
        currentInstance.putTag(currentStepTag, currentStepDef);
    }

    public void callComponent(final String bundlename,
                              final String modulename,
                              final String triggername,
                              final String listenername,
                              final Map<String, Object> contextData) throws ClientException {

        try {

            Integer applicationId = getApplicationId();

            ComponentTarget componentTarget = findComponentTarget(applicationId, bundlename, modulename);
            if (componentTarget == null) {
                throw new ClientException(
                        ClientExceptionCode.ComponentFlowInstanceError,
                        "callComponent(" +
                                "bundlename=" + bundlename +
                                ", modulename=" + modulename +
                                ", listenername=" + listenername +
                                ") failed. Component not found!", LogTags.of("ComponentManager"), null);
            }

            // An empty listener name skips the listener checks, so a component can be started
            // without any listener validation.
            if (!StringUtils.isEmpty(listenername)) {

                // check, if target listener exists and if contextdata schema matches:
                TargetListener targetListener = findTargetListener(applicationId, bundlename, modulename, listenername);
                if (targetListener == null) {
                    throw new ClientException(
                            ClientExceptionCode.ComponentFlowInstanceError,
                            "callComponent(" +
                                    "bundle=" + bundlename + ", modulename=" + modulename + ", listenername=" + listenername + ") failed. " +
                                    "TargetListener not found!", LogTags.of("ComponentManager"), null);
                }
                if (!ParameterUtils.matchesSchema(contextData, targetListener.getContextValues())) {
                    throw new ClientException(
                            ClientExceptionCode.ComponentFlowInstanceError,
                            "callComponent(" +
                                    "bundle=" + bundlename + ", modulename=" + modulename + ", listenername=" + listenername + ") failed. " +
                                    "ContextData does not match the required data schema of the listener's context input!", LogTags.of("ComponentManager"), null);
                }

            }

            // The child key is prefixed by the current step: step "review" and target name "form"
            // give "review|form", and an empty current step gives just "form".
            startComponentInstance(
                    componentTarget,
                    ComponentInstance.buildComponentInstanceKey(currentStep, componentTarget.getTargetName()),
                    triggername,
                    listenername,
                    contextData);

        } catch (Exception e) {
            // Every failure, including the ClientExceptions thrown above and runtime exceptions
            // from the lookups, is rewrapped into a new ClientException that keeps only the
            // message.
            throw new ClientException(ClientExceptionCode.ComponentFlowInstanceError, e.getMessage(), LogTags.of("ComponentManager"), null);
        }
    }

    /*****************************************************************************
     *
     *                              FlowNode methods
     *
     ****************************************************************************/

    @SneakyThrows
    @Override
    public void start(final ConfigBundle configuration,
                      final String callingTrigger,
                      final String callingListener,
                      final Map<String, Object> contextData) {
        OpsLogger.debug(LogTags.of("ComponentManager", "Flow"),
                "Starting FlowInstance (configuration=" + configuration +
                        ", triggername=" + callingTrigger + ", listenername=" + callingListener + ", contextData=" + contextData + ")",
                LogTarget.CONSOLE_ONLY, this.getClass());

        try {

            // resolve the first step to execute
            PoolItem nextStep = resolveNextStep();
            // A null first step, for example from an empty pool or a start step missing from the
            // steps, runs nothing but still reaches onFlowFinished().
            if (nextStep != null) {
                executeStep(nextStep, contextData);
            }

            // notify sub-classes about flow-finished:
            onFlowFinished();

        } catch (ClientException e) {
            // Rethrown unchanged; @SneakyThrows lets this checked exception leave start() although
            // FlowNode.start declares none.
            throw e;
        }
    }

    /**
     * Runs one step: it becomes currentStepDef and its pre-script runs. Then either a child
     * instance is started for its trigger, or, when the step has no trigger, its post-script runs
     * and the method recurses into the next step with null context data. This continues until a
     * triggered step or the end of the flow is reached.
     */
    private void executeStep(final PoolItem nextStep,
                             final Map<String, Object> contextData) throws ClientException {

        // the listeners below are looked up with this instance's own applicationId
        this.environment.getCurrentAppId();
        // Listener lookups below use this bundle name from the environment, captured before
        // refresh().
        String currentBundleName = this.environment.getCurrentAppName();

        this.environment.refresh();

        // Must be set before the pre-script and startComponentInstance(), which tags the new child
        // with it.
        this.currentStepDef = nextStep;

        //run preScript for this Step
        Log.d(logTag, "Execute TargetPreScript.");
        runPreScript(currentStepDef);

        TargetTrigger targetTrigger = currentStepDef.getSchema();
            // A step counts as triggered when either the call bundle or the call target is set; a
            // schema with neither falls through to the chaining branch.
            if (targetTrigger != null && (targetTrigger.getCallBundle() != null || targetTrigger.getCallTarget() != null)) {

                String triggerName = targetTrigger.getCallTarget(); // trigger target
                String listenerName = targetTrigger.getCallBundle();// bundle with target listener

                // The pair of names decides the path: CALLCOMPONENT calls one component directly,
                // and any other type searches listeners for the trigger.
                TargetType targetType = TargetType.resolveTargetType(triggerName, listenerName);
                if (targetType == TargetType.CALLCOMPONENT) {

                    // The call-bundle value is split into bundle and module, and the call-target
                    // name is passed as the listener name, with no trigger name.
                    callComponent(
                            getBundleName(listenerName),
                            getModuleName(listenerName),
                            null,
                            triggerName,
                            contextData);

                } else {

                    // The step's properties are applied to contextData before listeners are
                    // filtered on it. contextData is null when this step was reached by chaining
                    // from a step without a trigger.
                    try {

                        // apply the step's properties to the context data
                        ParameterUtils.renameKeys(contextData, currentStepDef.getProperties());

                        // get all bundles that have a targetlistener for the target
                        List<TargetListener> bundleTargetListeners = findListeners(applicationId, currentBundleName, triggerName);

                        // filter the listeners by the context data
                        bundleTargetListeners = filterListeners(bundleTargetListeners, contextData);

                        if (bundleTargetListeners != null && bundleTargetListeners.size() > 0) {

                            // decides how to proceed depending of target trigger type
                            String instanceKey;
                            ComponentTarget componentInstanceModule;
                            TargetListener listener;

                            // The trigger type decides how many listeners may match: HIGHEST_PRIO
                            // starts the first, SEQUENTIAL starts one only when exactly one
                            // matched, FAIL throws on more than one, and any other type starts
                            // nothing.
                            switch (targetTrigger.getTriggerType()) {
                                case HIGHEST_PRIO:
                                    // The first entry wins, so the order produced by
                                    // findListeners() and filterListeners() is the priority order.
                                    listener = bundleTargetListeners.get(0);
                                    componentInstanceModule =
                                            resolveInstanceForListener(applicationId, currentBundleName, listener);
                                    instanceKey = ComponentInstance.buildComponentInstanceKey(currentStep, componentInstanceModule.getTargetName());
                                    startComponentInstance(componentInstanceModule, instanceKey, targetTrigger.getBundleName(), listener.getBundleName(), contextData);
                                    break;
                                case SEQUENTIAL:
                                    // sequential targets are only started for a single listener
                                    if (bundleTargetListeners.size() <= 1) {
                                        listener = bundleTargetListeners.get(0);
                                        componentInstanceModule =
                                                resolveInstanceForListener(applicationId, currentBundleName, listener);
                                        instanceKey = ComponentInstance.buildComponentInstanceKey(currentStep, componentInstanceModule.getTargetName());
                                        startComponentInstance(componentInstanceModule, instanceKey, targetTrigger.getBundleName(), listener.getBundleName(), contextData);
                                    }
                                    break;
                                case FAIL:
                                    // the result is ambiguous if there is more than one listener
                                    // > multiple outcomeTargets for BundleTargetTriggerType=fail
                                    if (bundleTargetListeners.size() > 1) {
                                        throw new ClientException(
                                                ClientExceptionCode.ComponentFlowInstanceError,
                                                "Failure on callTrigger. Multiple targets exist. (BundleTargetTriggerType=FAIL)", LogTags.of("ComponentManager"), null);
                                    }
                                    listener = bundleTargetListeners.get(0);
                                    componentInstanceModule =
                                            resolveInstanceForListener(applicationId, null, listener);
                                    instanceKey = ComponentInstance.buildComponentInstanceKey(currentStep, componentInstanceModule.getTargetName());
                                    startComponentInstance(componentInstanceModule, instanceKey, targetTrigger.getBundleName(), listener.getBundleName(), contextData);
                                    break;
                                default:
                                    break;
                            }

                        } else {
                            // An empty or null filtered list is an error for every trigger type.
                            throw new ClientException(
                                    ClientExceptionCode.ComponentFlowInstanceError,
                                    "callTrigger failure - no matching listener found for trigger=" + targetTrigger.getBundleName(), LogTags.of("ComponentManager"), null);
                        }

                    } catch (ClientException e) {
                        throw e;
                    }
                }
            } else {

                // execute post function for logging out current step...
                Log.d(logTag, "Execute TargetPostScript.");
                // No child is started for this step, so its post-script runs at once instead of on
                // advance().
                runPostScript(currentStepDef);

                // resolve next step and continue execution without context data
                PoolItem nextStepItem = resolveNextStep();
                if (nextStepItem != null) {
                    // Context data is not carried into chained steps. When no next step exists,
                    // the flow stops here without reset(), leaving currentStepDef on this step.
                    executeStep(nextStepItem, null);
                }
            }
    }

    @SneakyThrows
    @Override
    public void dispatchEvent(String eventType, String eventData, Map<String, Object> contextData, int depth) {

        // Forwards only while currentStep names a known step; after resolveNextStep() has thrown
        // for an unknown key, every dispatch throws.
        if (currentStep != null) {
            if (steps != null && steps.containsKey(currentStep)) {
                // dispatch to current instance only
                currentInstance.dispatchEvent(eventType, eventData, contextData, depth);
                return;
            }
        }

        throw new ClientException(
                ClientExceptionCode.ComponentFlowInstanceError,
                "Current step = " + currentStep + " is not contained in flow bundle", LogTags.of("ComponentManager"), null);
    }

    @SneakyThrows
    @Override
    public boolean advance(Map<String, Object> contextData) {

        // Nested flows advance internally first; once they have ended, this flow moves on to its
        // own next step.
        switch (currentInstance.getComponentType()) {
            case BUNDLEFLOW:
            case MODULEFLOW:

                // A nested flow returning false has run out of steps, so control falls through to
                // this flow's next step.
                if (currentInstance.advance(contextData)) {
                    return true;
                }
                break;
        }

        try {

            // execute post function for logging out current step...
            Log.d(logTag, "Execute TargetPostScript.");
            // Runs the post-script of the step whose child has just finished, before moving on.
            runPostScript(currentStepDef);

            // resolve next step and continue execution
            PoolItem nextStepItem = resolveNextStep();
            if (nextStepItem != null) {

                // The caller's context data goes into the next step, unlike the chaining inside
                // executeStep().
                executeStep(nextStepItem, contextData);
                return true;

            } else {

                // End of flow: rewinding means a later start() begins again at the start step.
                reset();
                return false;
            }

        } catch (ClientException ex) {
            throw ex;
        }
    }

    @Override
    public boolean previous() {

        // Nested flows step back internally first; only when they cannot does this flow unwind its
        // own stack.
        switch (currentInstance.getComponentType()) {
            case BUNDLEFLOW:
            case MODULEFLOW:

                if (currentInstance.previous()) {
                    return true;
                }
        }

        // Popping fires onChange() on the abandoned top if it is a ChangeListener. The element
        // beneath becomes currentInstance, or null when the stack is exhausted.
        ComponentInstance previous = callStack.popAndPeek();
        currentInstance = previous;

        if (previous != null) {
            // Only the step definition is restored from the tag; currentStep keeps its present
            // value.
            currentStepDef = (PoolItem)previous.getTag(currentStepTag);
            // Redispatches to the restored instance with no event type, data or context, at depth
            // 1.
            currentInstance.dispatchEvent(null, null, null, 1);
            return true;
        }

        // Nothing is left to go back to, so the flow rewinds to the start step and reports that no
        // move happened; currentInstance stays null.
        reset();
        return false;
    }

    public ComponentCallStack getCallStack() {
        return callStack;
    }

    public int getCallStackSize() {
        // Returns 0 rather than failing when no call stack is set.
        return callStack != null? callStack.size() : 0;
    }
}
