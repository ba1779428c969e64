/*
 * Runs React Native bundles and bundle flows inside one activity. The constructor builds a main
 * React instance from the packaged asset, then either starts the catalog's default bundle or
 * starts the main instance. startBundle finds a bundle's executable file in the data manager's
 * resource pool, and createInstance builds a ReactBundleInstance or BundleFlowComponent for it.
 * Host lifecycle, key and push events go to the instances map or to the current instance held by
 * ComponentManagerBase. A per-application map holds pending update notices, which are removed when
 * a bundle starts or when the current component reads them.
 */
package app.bundles;

import app.config.Bundle2;
import app.config.BundleType;
import app.config.BundleUpdateInfo;
import app.config.ComponentTarget;
import app.config.ConfigBundle;
import app.config.LogTarget;
import app.config.Pool;
import app.config.PoolEntry;
import app.config.Settings;
import app.config.TargetListener;
import app.config.TargetTrigger;

import app.bundle.ReactBundleInstance;

import component.ComponentInstance;
import component.ComponentManagerBase;

import dataaccess.BaseService;

import app.host.AppContext;
import app.host.AppHost;
import app.host.BundleHost;
import app.host.HostLifecycleListener;
import app.host.KeyHandler;

import app.codec.FeatureFlags;
import app.codec.LogTags;
import app.codec.OpsLogger;
import app.codec.StringUtils;

import velsabex.ReactPackageList;
import velsabex.SessionStoreFactory;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Serves as the event listener of the main React instance and as the BundleHost passed to every
 * instance it creates, so those instances call back into the lookups and resets below.
 */
public class BundleManager extends ComponentManagerBase
        implements ReactInstanceManager.ReactInstanceEventListener, BundleHost {

    //region Dependencies

    private final String logTag = BundleManager.class.getSimpleName();

    /**
     * Filled once in the constructor and shared by the main instance and every bundle instance
     * built in createInstance, so each one gets the same native modules.
     */
    private final List<ReactPackage> packages;

    /**
     * Replaced only by reset. resetToMainBundle and the lifecycle methods treat it as the instance
     * to fall back to when no bundle is current.
     */
    private ReactBundleInstance mainInstance;

    /**
     * Keyed by application id, then by bundle name. setPendingUpdates adds entries; startBundle,
     * getBundleUpdateNotification and clearPreloaded remove them.
     */
    private final Map<Integer, Map<String, BundleUpdateInfo>> preloadedInstances;

    //endregion

    //region Init / create

    public BundleManager(AppContext context,
                         Activity activity,
                         Bundle initBundle) throws ClientException {
        super(context, activity);

        // React Native loads its native libraries through SoLoader, so this must run before any
        // ReactInstanceManager is built, including the one in createMainInstance.
        SoLoader.init(this.activity, false);

        appContext = context;

        // The returned list is added to in place, so ReactPackageList must hand back a mutable
        // list.
        packages = ReactPackageList.getPackages();

        packages.add(new MainReactPackage());
        packages.add(new com.ixlalix.operations.reactnative.nativemodule.clientapi.ClientApiPackage());

        // The main instance is built in every case, even when an auto-start bundle ends up shown
        // first, so resetToMainBundle always has something to return to.
        this.mainInstance = createMainInstance();

        // Must be created before the auto-start check below, because autoStartBundle may call
        // startBundle, which reads this map through removePreloaded.
        preloadedInstances = new HashMap<>();

        // If the flag read here is true, the main bundle always starts. If it is false, the main
        // bundle starts only when autoStartBundle did not start a bundle.
        final boolean startMain =
                !FeatureFlags.parseBooleanOrDefault("false",
                false) ? !autoStartBundle() : true;

        // When an auto-start bundle was started instead, this instance is not registered as the
        // main instance's event listener until startMainBundle runs later through reset.
        if (startMain)
            startMainBundle();

    }

    /**
     * Builds the React instance from the bundled asset, with every shared package and in the
     * resumed state. It does not start the instance. The developer-support setting and the
     * application id both come from FeatureFlags lookups.
     */
    private ReactBundleInstance createMainInstance() {
        ReactInstanceManager instance =
                ReactInstanceManager.builder()
                        .setApplication(this.activity.getApplication())
                        .setCurrentActivity(this.activity)
                        .setBundleAssetName("index.android.bundle")
                        .setJSMainModulePath("index")
                        .addPackages(packages)
                        .setUseDeveloperSupport(FeatureFlags.parseBooleanOrDefault(
                                "false",
                                true))
                        .setInitialLifecycleState(LifecycleState.RESUMED)
                        .build();

        // When the flag is false, the instance gets BundleHost.mainApplicationId. Otherwise it
        // gets an integer parsed by FeatureFlags, which defaults to 0.
        return (!FeatureFlags.parseBooleanOrDefault("false", true)) ?
                new ReactBundleInstance(BundleHost.mainApplicationId,
                        "OperationsMainBundle",
                        "OperationsMainBundle",
                        "3.6.0",
                        null,
                        instance,
                        this):
                new ReactBundleInstance(FeatureFlags.parseIntOrDefault("0",
                        0),
                        "OperationsMainBundle",
                        "OperationsMainBundle",
                        "3.6.0",
                        null,
                        instance,
                        this);
    }

    /**
     * Returns true only when the outer map has an entry for the application and that entry
     * contains the key. An unknown application id gives false rather than an exception.
     */
    private boolean hasInstance(
            Integer applicationId,
            String bundlename,
            Map<Integer, Map<String, ComponentInstance>> instances) {
        Map<String, ComponentInstance> innerMap =
                instances.get(applicationId);

        return (innerMap != null && innerMap.containsKey(bundlename)) ?
                true :
                false;
    }

    /**
     * Does nothing when the application has no pending updates. Removing the last bundle leaves an
     * empty inner map in place.
     */
    private void removePreloaded(Integer applicationId,
                                 String bundlename) {
        Map<String, BundleUpdateInfo> inner =
                preloadedInstances.get(applicationId);
        if (inner != null)
            inner.remove(bundlename);
    }

    /**
     * Registers this manager for React instance events, so onReactContextInitialized is called,
     * and makes the main instance current before it starts.
     */
    private void startMainBundle() throws ClientException {
        this.mainInstance.getReactInstanceManager().addReactInstanceEventListener(this);

        currentInstance = this.mainInstance;

        try {

            FeatureFlags.parseIntOrDefault("0", BundleHost.mainApplicationId);

            FeatureFlags.stringOrDefault("OperationsMainBundle", "");

            boolean useDevelopersupport =
                    FeatureFlags.parseBooleanOrDefault("false",
                            true);

            // A session store is passed only when the developer-support flag is true; the other
            // three start arguments are always null.
            this.mainInstance.start(
                    useDevelopersupport ? SessionStoreFactory.createStore() : null,
                    null,
                    null,
                    null);

        } catch (Exception e) {

            // Every exception from start, checked or not, is reported as
            // BundleManagerStartMainBundleOnAppInitError.
            throw new ClientException(ClientExceptionCode.BundleManagerStartMainBundleOnAppInitError,
                    "Could not start mainbundle on app initialization!",
                    LogTags.of("BundleManager"),
                    new RuntimeException("Could not start mainbundle on app initialization!"));

        }

    }

    //endregion

    //region Host documentation.

    @SneakyThrows
    @Override
    public ConfigBundle resolveCallContext(Integer applicationId, String bundlename, String documentationName) {

        // The parent's settings are copied first and the bundle's own settings second, so the
        // bundle overrides keys it shares with its parent. For example, parent {a:1, b:2} and
        // bundle {b:3} give {a:1, b:3}.
        Map<String, Settings> componentMap = new HashMap<>();

        final ComponentTarget bundleInfo =
                dataManager.getCatalog().getOwner(applicationId, bundlename);

        // An unknown bundle gives an empty ConfigBundle, never null.
        if (bundleInfo != null) {
            final String parent = bundleInfo.getParentName();
            // A parent is used only when its name is not empty, and its settings are used only
            // when the catalog has them for the same application.
            if (!StringUtils.isEmpty(parent)) {

                final ConfigBundle parentBundle =
                        dataManager.getCatalog().getSettings(applicationId, parent);

                if (parentBundle != null) {
                    for (Map.Entry<String, Settings> entry : parentBundle.getEntries().entrySet()) {
                        componentMap.put(entry.getKey(), entry.getValue());
                    }
                }
            }


            final ConfigBundle bundle =
                    dataManager.getCatalog().getSettings(applicationId, bundlename);

            if (bundle != null)    {
                for (Map.Entry<String, Settings> entry : bundle.getEntries().entrySet()) {
                    componentMap.put(entry.getKey(), entry.getValue());
                }
            }

        }

        return new ConfigBundle(componentMap);
    }

    /**
     * SneakyThrows lets the catalog's checked exceptions pass through interface methods that do
     * not declare them. The same holds for the other annotated lookups here.
     */
    @SneakyThrows
    @Override
    public TargetListener findTargetListener(Integer applicationId,
                                             String bundlename,
                                             String hostDocumentation,
                                             String TargetListenerName) {

        return dataManager.getCatalog().findEntry(applicationId, bundlename, TargetListenerName);
    }

    @SneakyThrows
    @Override
    public List<TargetListener> findListeners(Integer applicationId,
                                                     String bundlename,
                                                     String hostDocumentation) {

        // Listeners are listed by application and hostDocumentation rather than by bundle name.
        return dataManager.getCatalog().listEntries(applicationId, hostDocumentation);
    }

    @SneakyThrows
    @Override
    public TargetTrigger findTrigger(Integer applicationId,
                                                 String bundlename,
                                                 String hostDocumentation,
                                                 String ComponentTargetName) {
        return dataManager.getCatalog().getSetting(applicationId, bundlename, ComponentTargetName);
    }

    /**
     * Finishing a component and emptying the call stack both send the user back to the main bundle
     * through the same reset path.
     */
    @Override
    public void onFinished() {
        this.resetToMainBundle();
    }

    @Override
    public void onStackEmpty() {
        this.resetToMainBundle();
    }

    @SneakyThrows
    @Override
    public ComponentTarget findTargetComponent(Integer applicationId, String bundlename, String hostDocumentation) {
        return dataManager.getCatalog().getOwner(applicationId, bundlename);
    }

    //endregion

    //region Lifecycle

    @Override
    public boolean autoStartBundle() {
        // Starts the catalog's default bundle only when connectivity is active and the initial
        // sync succeeded. Otherwise it returns false, and the constructor then starts the main
        // bundle.
        boolean result = false;

        try {

            if (appContext.getConnectivity().isActive() &&
                    appContext.getSettings().getInitialSyncSuccessful()) {

                final ComponentTarget autostartBundle =
                        dataManager.getCatalog().getDefault();

                if (autostartBundle != null) {

                    OpsLogger.debug(LogTags.of("Init", "BundleManager"),
                            "Starting AutoStartBundle (applicationId=" +
                                    autostartBundle.getApplicationId() +
                                    ", bundlename=" +
                                    autostartBundle.getBundleName() +
                                    ")",
                            LogTarget.CONSOLE_ONLY,
                            this.getClass());

                    // startBundle is declared without a throws clause but may throw
                    // ClientException through SneakyThrows. The catch below turns any such failure
                    // into a false result.
                    this.startBundle(autostartBundle.getApplicationId(),
                            autostartBundle.getBundleName());

                    // Set only after startBundle returns, so a failure leaves the result false and
                    // the main bundle still starts.
                    result = true;

                }

            }
        }
        catch(ClientException exc) {
        }

        return result;
    }

    @Override
    public void onReactContextInitialized(ReactContext context) {
        OpsLogger.debug(LogTags.of("BundleManager"),
                "onReactContextInitialized(context=" +
                        context +
                        ")",
                LogTarget.CONSOLE_ONLY,
                this.getClass());
    }

    @SneakyThrows
    @Override
    public void startBundle(Integer applicationId, String bundlename) {

        OpsLogger.debug(LogTags.of("BundleManager"),
                "startBundle(applicationId=" +
                        applicationId +
                        ", bundlename=" +
                        bundlename +
                        ")",
                LogTarget.CONSOLE_ONLY,
                this.getClass());

        // remove from preloaded instances, if available.

        removePreloaded(applicationId, bundlename);

        // Each failure below throws ClientException: an unknown bundle, a missing file, or a type
        // that cannot run.
        final Bundle2 bundleInfo =
                dataManager.getCatalog().getOwner(applicationId, bundlename);

        if (bundleInfo == null)
            throw new ClientException(ClientExceptionCode.BundleManagerNonExistentBundleError,
                    "Bundle with name="+
                            bundlename +
                            " does not exist for applicationId=" +
                            applicationId,
                    LogTags.of("BundleManager"),
                    null);

        PoolEntry executable = null;

        // Both plain bundles and flow bundles need an executable file. A plain bundle with a
        // parent uses the parent's file; a flow bundle always uses its own name. For example, a
        // BUNDLE named "child" with parent "base" loads the file of "base".
        switch (bundleInfo.getBundleType()) {

            case BUNDLE:
            case FLOWBUNDLE:

                executable =
                        dataManager.getResources().getResource(
                                applicationId,
                                bundleInfo.getBundleType() == BundleType.BUNDLE && bundleInfo.hasParentName()
                                        ? bundleInfo.getParentName() : bundlename);

                // The pool entry must exist, and the pool must also hold its file. Otherwise the
                // bundle has not been downloaded yet and cannot start.
                if (executable == null ||
                        !dataManager.getResources().hasItem(executable.getPoolId(),
                                executable.getPath(),
                                executable.getScript())) {
                    throw new ClientException(ClientExceptionCode.BundleManagerNonExistentBundleError,
                            "Could not start bundle applicationId=" +
                                    applicationId +
                                    " bundlename=" +
                                    bundlename +
                                    " as bundle file does not yet exist.",
                            LogTags.of("BundleManager"),
                            null);
                }
                break;
            default:
                throw new ClientException(ClientExceptionCode.BundleManagerNoExecutableBundleFileFoundError,
                        "Bundle with name="+
                                bundlename +
                                " for applicationId=" +
                                applicationId +
                                " is not a executable main menu bundle.",
                        LogTags.of("BundleManager"),
                        null);
        }

        // Only after the file checks pass is the bundle handed to the base class to become the
        // current instance and start.
        this.assignCurrentComponentInstanceAndStart(bundleInfo, null, null, null);

    }

    @Override
    public void onPush(Integer applicationId, Long eventTypeId, Map<String, String> parameters) {

        // Pushes for applications that are not active are dropped silently.
        if (!appContext.isApplicationActive(applicationId)) {
            return;
        }

        ComponentInstance current = currentInstance;

        // The push reaches only the current instance, and only when it is an AppHost; otherwise
        // nothing happens.
        if (current != null && current instanceof AppHost) {
            ((AppHost) current).dispatchEvent(
                    applicationId,
                    eventTypeId,
                    parameters);
        }

    }

    /**
     * Returns whether the current instance accepted the event. The result is false when the
     * application is not registered, when neither the flag nor the application's ready state
     * allows it, or when the current instance is not an AppHost.
     */
    @Override
    public boolean handlePush(Integer applicationId, Long eventTypeId, Map<String, String> parameters) {

        if (appContext.isApplicationRegistered(applicationId) &&
                (FeatureFlags.parseBooleanOrDefault("false", false) ||
                        appContext.isApplicationReady(applicationId))) {
            ComponentInstance current = currentInstance;

            if (current != null && current instanceof AppHost) {
                return ((AppHost) current).tryDispatchEvent(
                        applicationId,
                        eventTypeId,
                        parameters);
            }
        }

        return false;
    }

    @Override
    public void resume(Activity activity, DefaultHardwareBackBtnHandler onBackPressed) {
        OpsLogger.debug(LogTags.of("BundleManager"),
                "onAppResume()",
                LogTarget.CONSOLE_ONLY,
                this.getClass());
        // Bundles and bundle flows alike follow the host lifecycle.
        for (Map.Entry<Integer, Map<String,ComponentInstance>> outer : instances.entrySet()) {
            // Every stored instance is cast to HostLifecycleListener, so anything placed in the
            // instances map must implement it, or resume fails.
            for (Map.Entry<String, ComponentInstance> inner : outer.getValue().entrySet()) {
                ((HostLifecycleListener) inner.getValue()).
                        onResume(activity, onBackPressed);
            }
        }

        // The main instance is resumed only while it is current.
        if (this.currentInstance == this.mainInstance) {
            this.mainInstance.onResume(activity, onBackPressed);
        }
    }

    @Override
    public void pause(Activity activity) {
        Log.d(logTag, "onAppPause");

        for (Map.Entry<Integer,Map<String, ComponentInstance>> outer : instances.entrySet()) {
            for (Map.Entry<String, ComponentInstance> inner : outer.getValue().entrySet()) {
                ((HostLifecycleListener) inner.getValue())
                        .onPause(activity);
            }
        }

        // The main instance is paused only while it is current, matching resume.
        if (this.currentInstance == this.mainInstance)
            this.mainInstance.onPause(activity);
    }

    @Override
    public void unbind(Activity activity) {
        OpsLogger.debug(LogTags.of("BundleManager"),
                "onAppDestroy()",
                LogTarget.CONSOLE_ONLY,
                this.getClass());
        // Stored components are destroyed before the main instance.
        this.destroyComponents(activity);
        if (this.mainInstance != null)
            this.mainInstance.onDestroyApp(activity);
    }

    public void destroyComponents(Activity activity) {
        OpsLogger.debug(LogTags.of("BundleManager"),
                "onBundleDestroy()",
                LogTarget.CONSOLE_ONLY,
                this.getClass());
        // Each instance is told to destroy itself, but the entries stay in the instances map.
        for (Map.Entry<Integer, Map<String,ComponentInstance>> outer : instances.entrySet()) {
            for (Map.Entry<String, ComponentInstance> inner : outer.getValue().entrySet()) {
                ((HostLifecycleListener) inner.getValue()).onDestroyApp(activity);
            }
        }
    }

    //endregion

    //region Components

    @Override
    public BundleComponent getCurrentComponent() {
        return toBundleComponent(currentInstance);
    }

    /**
     * A flow resolves to the component for its current step, and a bundle resolves to itself.
     * Null, and any other instance type, give null.
     */
    public BundleComponent toBundleComponent(ComponentInstance instance) {
        if (instance != null)
            if (instance instanceof BundleFlowComponent) {
                return ((BundleFlowComponent) instance).getCurrentComponent();
            }
            else if (instance instanceof BundleComponent) {
                return (BundleComponent) instance;
            }
        return null;
    }

    /**
     * Creates an instance for the given bundle unless one already exists under the key.
     */
    public void createIfAbsent(Bundle2 bundle,
                               String instanceKey,
                               Map<Integer, Map<String, ComponentInstance>> instanceMap) throws ClientException {
        if (!hasInstance(bundle.getApplicationId(), instanceKey, instanceMap)) {
            ComponentInstance instance = getInstance(instanceKey, bundle, instanceMap);
            if (instance != null) {
                boolean isBundleComponent = instance instanceof BundleComponent;
            }
        }
    }

    @SneakyThrows
    public PoolEntry getExecutableBundleFile(Bundle2 bundle) {
        // Only the BUNDLE type has a file here; any other type, or a null bundle, returns null. A
        // derived bundle runs the parent's entry. Unlike startBundle, this checks only that the
        // pool entry exists, not that the file is present.
        if (bundle != null && bundle.getBundleType() == BundleType.BUNDLE) {
            // derived bundles run from the parent's file
            String fileBundleName = bundle.hasParentName() ? bundle.getParentName() : bundle.getBundleName();
            PoolEntry executable =
                    dataManager.getResources().getResource(bundle.getApplicationId(), fileBundleName);
            if (executable == null) {
                throw new ClientException(ClientExceptionCode.BUNDLE_FILE_NOT_FOUND,
                        "No executable bundle file found for bundle=" +
                                bundle.getBundleName() +
                                ", applicationId=" +
                                bundle.getApplicationId(),
                        LogTags.of("BundleManager"),
                        null);
            }
            return executable;
        }
        return null;
    }

    @Override
    public void restartCurrentBundle() {
        ComponentInstance old;

        if ((old = this.currentInstance) != null) {

            // Restarting the main bundle keeps the same ReactInstanceManager: the call stack is
            // cleared and the React context is rebuilt in the background.
            if (old == this.mainInstance) {
                this.clearCallStack();
                this.mainInstance.getReactInstanceManager().recreateReactContextInBackground();
                return;
            }

            // A bundle or a flow started here is kept under its bundle name, so a flow starts
            // anew from its first step.
            Integer applicationId = old.getApplicationId();
            // The instance key is passed to startBundle as the bundle name.
            String bundlename = old.getComponentInstanceKey();
            componentCallStack.destroyAll();
            // Removing the stored instance makes the following startBundle create a fresh one
            // instead of reusing the old one. This assumes the application still has an entry in
            // the instances map.
            instances.get(applicationId)
                    .remove(bundlename);

            boolean useDevelopersupport =
                    FeatureFlags.parseBooleanOrDefault("false",
                            true);

            // With developer support, the loading indicator is hidden after the restart. Without
            // it, the indicator is shown before the bundle starts.
            if (useDevelopersupport) {
                this.startBundle(applicationId, bundlename);
                appContext.getLoadingIndicator().hide();
            }
            else {
                appContext.getLoadingIndicator().show();
                this.startBundle(applicationId,bundlename);
            }
        }
    }

    @Override
    public boolean isBackHandled() {
        ComponentInstance current = currentInstance;

        // Without a current KeyHandler, the back press is reported as not handled.
        return (current != null && current instanceof KeyHandler) ?
                ((KeyHandler) current).isHandled() :
                false;

    }

    @SneakyThrows
    @Override
    public ComponentInstance createInstance(ComponentTarget target,
                                                     String componentInstanceKey) {
        Log.d(logTag,
                "createNewComponentInstance(componentInstanceKey=" +
                        componentInstanceKey +
                        ")");
        ReactInstanceManager instance = null;

        // Only BUNDLE and BUNDLEFLOW component types can be built; any other type throws
        // BundleManagerBundleOrBundleFlowInstantiationError.
        switch (target.getComponentType()) {

            case BUNDLE:
                BaseService dataAccess = dataManager.getResources();
                // The target is cast to Bundle2, so every BUNDLE component target must be a
                // Bundle2.
                PoolEntry poolEntry = getExecutableBundleFile((Bundle2) target);

                File file = dataAccess
                        .getItemFile(poolEntry.getPoolId(),
                                poolEntry.getPath(),
                                poolEntry.getScript());

                // Bundle instances always load from the downloaded file with developer support
                // off, unlike the main instance, which loads from the packaged asset.
                instance =
                        ReactInstanceManager.builder()
                                .setCurrentActivity(this.activity)
                                .setApplication(this.activity.getApplication())
                                .setJSBundleFile(file.getAbsolutePath())
                                .addPackages(packages)
                                .setUseDeveloperSupport(false)
                                .setInitialLifecycleState(LifecycleState.RESUMED)
                                .build();

                return new ReactBundleInstance(target.getApplicationId(),
                        target.getBundleName(),
                        componentInstanceKey,
                        ((Bundle2)target).getVersion(),
                        ((Bundle2)target).getVersionInfo(),
                        instance,
                        this);
            case BUNDLEFLOW:

                // A flow is built from the pool configuration that the catalog stores under the
                // flow's bundle name.
                Pool bundleFlow =
                        dataManager.getCatalog().getConfig(target.getApplicationId(), target.getBundleName());

                return new BundleFlowComponent(
                        appContext,
                        target.getApplicationId(),
                        target.getBundleName(),
                        componentInstanceKey,
                        bundleFlow,
                        this);

            default:
                throw new ClientException(ClientExceptionCode.BundleManagerBundleOrBundleFlowInstantiationError,
                        "Only Bundle or BundleFlow can be instantiated by BundleManager",
                        LogTags.of("BundleManager"),
                        null);
        }

    }

    @Override
    public ComponentTarget findListenerTarget(Integer applicationId, String bundlename, TargetListener methods) {
        // The target is looked up by the listener's target name in the same application, not by
        // the bundlename argument.
        return this.findTargetComponent(applicationId, methods.getTargetName(), null);
    }

    //endregion

    //region Key handling

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Forward the event to the current component instance.
        ComponentInstance current = currentInstance;

        // Forwards only to a current instance that is a KeyHandler; otherwise the key is reported
        // as not handled.
        return (current != null && current instanceof KeyHandler) ?
                ((KeyHandler) current).onKeyUp(keyCode, keyEvent) :
                false;
    }

    //endregion

    //region Preloading

    @Override
    public void clearPreloaded() {
        // Drops every pending update notice for all applications.
        preloadedInstances.clear();
    }

    @Override
    public boolean isHiddenFromMainMenu(Integer applicationId, String bundlename) {
        // A bundle counts as hidden while it is on the component call stack.
        return componentCallStack.contains(applicationId, bundlename);
    }

    @Override
    public BundleUpdateInfo getBundleUpdateNotification() {
        BundleUpdateInfo result = null;

        // The notice is looked up by the current component's application id and bundle name.
        BundleComponent current = getCurrentComponent();

        Map<String, BundleUpdateInfo> inner =
                preloadedInstances.get(current.getApplicationId());

        if (inner != null) {

            // A notice is handed out at most once, because it is removed as soon as it is read.
            result = inner.get(current.getBundleName());
            if (result != null)
                inner.remove(current.getBundleName());

        }

        return result;
    }

    @Override
    public void setPendingUpdates(List<BundleUpdateInfo> preload) {
        // A null list changes nothing.
        if (preload != null) {
            for (BundleUpdateInfo toLoad : preload) {
                Map<String, BundleUpdateInfo> instance =
                        preloadedInstances.get(toLoad.applicationId);
                // A new inner map is made for the first update of an application.
                if (instance == null) {
                    instance = new HashMap<>();
                }

                // A later update for the same application and bundle replaces the earlier one. For
                // example, two updates for (7, "menu") leave only the second.
                instance.put(toLoad.bundlename, toLoad);

                preloadedInstances.put(toLoad.applicationId, instance);
            }
        }
    }

    //endregion

    //region ClientAPI integration.

    @Override
    public void resetToMainBundle() {
        try {
            // The data manager is restarted, then rolled back. A ClientException is printed, and
            // the reset carries on anyway.
            dataManager.restart();
            dataManager.rollback();
        }
        catch(ClientException exc) {
            exc.printStackTrace();
        }

        appContext.clearFilters();
        // The main instance receives an event with null ids and parameters before it becomes
        // current again.
        this.mainInstance.dispatchEvent(null, null, null, 0);

        currentInstance = this.mainInstance;
        this.clearCallStack();
    }

    @Override
    public void reset() throws ClientException {
        OpsLogger.debug(LogTags.of("BundleManager"),
                "reset()",
                LogTarget.CONSOLE_ONLY,
                this.getClass());

        appContext.clearFilters();
        if (this.mainInstance != null) {
            ReactInstanceManager oldManager = this.mainInstance.getReactInstanceManager();
            // The listener is removed before destroy, so the old manager cannot call back into
            // this manager while it is torn down.
            oldManager.removeReactInstanceEventListener(this);
            oldManager.destroy();
        }
        // A new main instance is built and then started, so reset also re-registers the event
        // listener that startMainBundle adds.
        this.mainInstance = createMainInstance();
        this.clearCallStack();
        startMainBundle();
    }

    @Override
    public void clearCallStack() {
        // The base class's completion step runs before the stored components are destroyed.
        super.onComplete();
        OpsLogger.debug(LogTags.of("BundleManager"),
                "clearCallStackAndPreloadedInstances()",
                LogTarget.CONSOLE_ONLY,
                this.getClass());

        // Components are destroyed on the UI thread. Called from the UI thread, this runs at once;
        // from any other thread, it runs later, after clearCallStack has returned.
        appContext.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                destroyComponents(appContext.getActivity());
            }
        });
    }

    //endregion
}
