/*
 * Central singleton that wires the app together: init takes the launching activity and intent,
 * builds the data access layer and settings, restores the remembered user, picks the server from
 * stored or built-in cloud hosts, and then builds the sync, session, module, push, scheduler,
 * scanner and bundle components, each handed this object. Those components reach shared services
 * back through its getters. It also keeps per-app permission state (blocked ids, granted lists and
 * referenced apps) keyed by the current app id that the bundle manager reports. Login and sync
 * URLs are rebuilt from the chosen host list whenever the cloud or the host index changes.
 */
package app.host;

import app.backup.BackupManagerImpl;
import app.bundle.ReactBundleInstance;
import app.bundles.BundleComponent;
import app.bundles.BundleManager;
import app.codec.DelimitedParser;
import app.codec.FeatureFlags;
import app.codec.LogTags;
import app.codec.PushMessageParser;
import app.codec.StringUtils;
import app.config.ClearScope;
import app.config.LogLevel;
import app.config.OperationType;
import app.config.PushMessage;
import app.config.SyncIdentity;
import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import app.sync4.SyncManager;

import clientapi.ClientApi;

import component.ComponentInstance;

import dataaccess.DataAccessImpl;
import dataaccess.ServiceClient;

import servicemanager.ServiceManager;

import settings.AppConfig;
import settings.SyncStatus;

import sync.SyncSettings;

import scheduler.Scheduler;
import session.SessionControl;
import scanner.ScannerViewImpl;
import devtools.DevTools;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactContext;
import com.ixlalix.operations.serviceos.R;
import com.ixlalix.operations.services.firebase.FCMMessagingService;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AppContext {
    /**
     * Created by getInstance; most fields stay null until init runs.
     */
    private static AppContext instance;

    /**
     * Log tag for reportError's debug messages.
     */
    private final String tag = AppContext.class.getSimpleName();

    private Activity activity;
    private ServiceClient cloudService;
    private AppConfig settings;
    private ServiceManager pushManager;
    private Context context;
    private URL syncUrl;
    private URL loginUrl;
    private SessionControl connectivity;
    private ModuleManagerApi reactHost;
    private BundleHost sessionManager;
    private Random random;

    /**
     * Ids passed to blockApp; isApplicationRegistered reports membership, and clearFilters empties
     * the set.
     */
    private Set<Integer> blockedAppIds;
    /**
     * For each current app id, the referenced app ids set by setAppReferences; getAllowedAppIds
     * merges them in, and only resetState clears them.
     */
    private Map<Integer, List<Integer>> referencedApps;
    /**
     * For each app id, the list given to setAllowedApps; read by isApplicationActive and cleared
     * by clearFilters.
     */
    private Map<Integer, List<Integer>> grantedApps;

    private SyncManager navigation;
    private ClientApi syncManager;

    /**
     * Base host URLs of the chosen cloud; urlIndex selects the one used to build loginUrl and
     * syncUrl.
     */
    private String[] cloudUrls;
    private String cloudName;
    private int urlIndex;

    private BackupManagerImpl bridge;
    /**
     * Built-in mapping from cloud name to hosts, kept only while no cloud is stored; switchCloud
     * drops it once one is.
     */
    private Map<String, String[]> cloudEndpoints;
    private SyncIdentity appRecord;

    private SyncStatus cloudConfig;
    private ScannerViewImpl localStore;
    /**
     * Push message parsed from the launch intent, handed out once by getAppStartPushMessage.
     */
    private PushMessage pendingMessage;
    private Scheduler storageCache;

    private AppContext() {
        this.referencedApps = new HashMap();
        // SecureRandom backs nextNotificationId.
        this.random = new SecureRandom();
        this.blockedAppIds = new HashSet();
        this.grantedApps = new HashMap();
    }

    private void initCloud() {
        // Each initialization starts from the first host in the list.
        this.urlIndex = 0;

        Map.Entry<String, String[]> firstEndpoint;

        try {
            cloudName = settings.getCloudName();
            cloudUrls = settings.getCloudHosts();
            // If either stored value is missing, the built-in mapping is used; the fields assigned
            // just above decide whether switchCloud stores the new choice.
            if (cloudName == null || cloudUrls == null) {

                // Fall back to the built-in endpoint list; only a single entry is selected automatically.
                cloudEndpoints = DelimitedParser.parseMapping("PROD Example Cloud", "https://prod.cloud.example");

                // With zero or several entries no cloud is chosen: the URLs stay unset, and
                // getCloudNames offers the names for selectCloud.
                if (cloudEndpoints.size() != 1) {
                    return;
                }

                firstEndpoint = cloudEndpoints.entrySet().iterator().next();

                switchCloud(firstEndpoint.getKey(), firstEndpoint.getValue());

                return;
            }

            switchCloud(cloudName, cloudUrls);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Severe failure on initializing cloud host");
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions nothing is created.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = activity.getString(R.string.default_notification_channel_id);
            String channelName = activity.getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, 3);
            notificationManager.createNotificationChannel(channel);
        }
    }


    private boolean isPermitted(SyncSettings syncSettings) {
        // Without sync settings the scope defaults to CURRENTAPPLICATION, which fails the final
        // check below.
        ClearScope scope = syncSettings != null ? syncSettings.toWorkspace() : ClearScope.CURRENTAPPLICATION;

        // No current app means no filtering. getCurrentAppId reads the session manager, so this
        // needs init to have finished.
        if (this.getCurrentAppId() == BundleHost.NONE) {
            return true;
        } else if (FeatureFlags.parseBooleanOrDefault("true", true)) {
            return true;
        } else {
            // Once the two earlier checks fail, only a CURRENTUSER scope is permitted.
            return scope != null && scope == ClearScope.CURRENTUSER;
        }
    }

    private void switchCloud(String cloudName, String[] cloudUrls) throws ClientException, MalformedURLException {
        // Name and hosts are only stored the first time a cloud is chosen.
        if (this.cloudName == null && this.cloudUrls == null) {
            this.cloudName = cloudName;
            settings.setCloudName(cloudName);
            this.cloudUrls = cloudUrls;
            settings.setCloudHosts(cloudUrls);
            this.cloudEndpoints = null;
        }

        this.loginUrl = new URL(this.cloudUrls[this.urlIndex] + "/data/user/login");
        this.syncUrl = new URL(this.cloudUrls[this.urlIndex] + "/data/mobile/sync");
    }

    public static AppContext getInstance() {
        // The first call only runs the constructor; init must follow before any service is used.
        if (AppContext.instance == null) {
            AppContext.instance = new AppContext();
        }

        return AppContext.instance;
    }

    public String[] getCloudNames() {
        // Null unless the built-in mapping has several entries and no cloud has been stored yet.
        // This matches initCloud, which picks a sole entry on its own.
        return this.cloudEndpoints != null && this.cloudEndpoints.size() > 1 ? this.cloudEndpoints.keySet().toArray(new String[0]) : null;
    }

    public File getExternalRoot() {
        // Passing null asks the platform for the app's top-level external files directory.
        return this.context.getExternalFilesDir((String) null);
    }

    public File getExternalSubdir(String path) {
        File subdir = new File(this.getExternalRoot(), path);

        // mkdirs also creates missing parents. Its result is not checked, and the File is returned
        // either way.
        if (!subdir.exists()) {
            subdir.mkdirs();
        }

        return subdir;
    }

    public int nextNotificationId() {
        // Returns any int, negative ones included. Ids are random rather than sequential, so
        // repeats are possible.
        return this.random.nextInt();
    }

    public File getInternalRoot() {
        return this.context.getFilesDir();
    }

    public File getInternalSubdir(String path) {
        File subdir = new File(this.getInternalRoot(), path);

        if (!subdir.exists()) {
            subdir.mkdirs();
        }

        return subdir;
    }

    public ServiceManager getPushManager() {
        return this.pushManager;
    }

    public Set<Integer> resolveAppIds(SyncSettings settings, Set<Integer> appIds) {

        // A permitted caller gets its own set back unchanged; otherwise the input is ignored and
        // replaced by the current app and its references.
        if (this.isPermitted(settings)) {
            return appIds;
        }

        Set<Integer> allowedAppIds = this.getAllowedAppIds();
        return allowedAppIds;
    }

    public SyncManager getSyncManager() {
        return navigation;
    }

    public URL getServerUrl() {
        return this.syncUrl;
    }

    public void init(Activity activity, Intent intent) {
        this.activity = activity;
        this.context = activity;
        // Parsed outside the try, so the message is kept even when setup below fails.
        this.pendingMessage = PushMessageParser.parseMessage(intent);

        try {
            // Order matters: settings need cloudService, the user lookup needs settings, and
            // initCloud reads settings. The session manager is built last, so getCurrentAppId and
            // everything that uses it must wait until init ends.
            this.bridge = new BackupManagerImpl(this);
            this.cloudService = new DataAccessImpl(this, context);

            FCMMessagingService.fetchToken();
            this.createNotificationChannel();
            this.settings = new AppConfig(this.cloudService.getSettings());
            this.appRecord = this.cloudService.getSchema().getUserByName(this.settings.getCurrentUsername());
            // A user remembered from an earlier run is selected again, as the login selects it.
            if (this.appRecord != null) {
                this.selectApp(this.appRecord.getName());
            }
            this.initCloud();
            this.syncManager = new ClientApi(this);
            this.connectivity = new SessionControl(this);
            this.reactHost = new ModuleManager(this, activity);
            this.pushManager = new ServiceManager(this);
            this.storageCache = new Scheduler();
            this.localStore = new ScannerViewImpl(this);
            this.navigation = new SyncManager(this, activity);
            this.sessionManager = new BundleManager(this, activity, intent.getExtras());

            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces only context, cloudService, settings and appRecord. Components built in initialize keep their
     * earlier references.
     */
    public void initialize(Context context) throws ClientException {
        // Unlike init, this sets no activity, notification channel or cloud choice; getActivity
        // still returns the activity given to init.
        this.context = context;
        this.cloudService = new DataAccessImpl(this, context);
        this.settings = new AppConfig(this.cloudService.getSettings());
        this.appRecord = this.cloudService.getSchema().getUserByName(this.settings.getCurrentUsername());
    }

    public boolean isApplicationReady(Integer appId) {
        // Compares int values, so equal ids held in different Integer objects match; null on
        // either side gives false.
        return this.getCurrentAppId() != null && appId != null ? this.getCurrentAppId().intValue() == appId.intValue() : false;
    }

    public boolean isApplicationRegistered(Integer appId) {
        // True when the id was passed to blockApp since the last clearFilters.
        return this.blockedAppIds.contains(appId);

    }

    public boolean isApplicationActive(Integer appId) {
        // An app with its own granted entry counts as active even if that list is empty; otherwise
        // the id must appear in the current app's granted list. Example: after setAllowedApps(5,
        // [7]) with app 5 current, ids 5 and 7 are active and 8 is not.
        if (this.grantedApps.containsKey(appId)) {
            return true;
        } else {
            Integer currentAppId = this.getCurrentAppId();
            List<Integer> appIds = (List) this.grantedApps.get(currentAppId);
            return appIds != null && appIds.contains(appId);
        }
    }

    public void resetSession() throws ClientException {
        // Marks the session inactive and reselects the stored user in the data layer, then drops
        // the filters and bundle state; referencedApps are kept.
        this.connectivity.setActive(false);
        this.cloudService.select(this.settings.getCurrentUsername());
        this.clearFilters();
        this.sessionManager.reset();
    }

    public void selectCloud(String cloudName) throws ClientException, MalformedURLException {
        // Works only while the built-in mapping is kept, that is before any cloud is stored; a
        // null or unknown name throws.
        if (this.cloudEndpoints == null || cloudName == null || !this.cloudEndpoints.containsKey(cloudName)) {
            throw new ClientException(ClientExceptionCode.AppManagerCloudSettingsInitForCloudNameError, "Could not init cloudSettings for given cloud name=" + cloudName, LogTags.of("AppManager"), (Exception) null);
        }

        this.switchCloud(cloudName, (String[]) this.cloudEndpoints.get(cloudName));
    }

    public void resetConnection() {
        // Advances to the next host and wraps around: with three hosts, index 2 becomes 3 % 3 = 0.
        // cloudUrls must be set, because a null list fails here, outside the try.
        int nextIndex = ++this.urlIndex;

        this.urlIndex = nextIndex % this.cloudUrls.length;

        try {
            // Failures while building the URLs are ignored, and any URL not rebuilt keeps its old
            // value.
            this.switchCloud(this.cloudName, this.cloudUrls);
        } catch (Exception e) {
            ;
        }
    }

    public Integer resolveAppId(String applicationName) throws ClientException {
        // An empty or null name means the current app.
        if (!StringUtils.isEmpty(applicationName)) {
            Integer lookupAppId;

            try {
                lookupAppId = this.getCloudService().getProjects().findId(applicationName);
                // This exception is caught just below and rewrapped with the same code and
                // message, so the caller gets a ClientException whose cause is this one.
                if (lookupAppId == null) {
                    throw new ClientException(ClientExceptionCode.AppManagerResolveAppNameToKnownAppIdError, "Could not resolve applicationname=" + applicationName + " to a known applicationId.", LogTags.of("AppManager"), (Exception) null);
                }
            } catch (Exception e) {
                throw new ClientException(ClientExceptionCode.AppManagerResolveAppNameToKnownAppIdError, e.getMessage(), LogTags.of("AppManager"), e);
            }

            return lookupAppId;
        } else {
            return this.getCurrentAppId();
        }
    }

    public void logout() throws ClientException {
        // Unlike resetSession, this sets connectivity active and clears the data layer. The user
        // record is dropped before the settings reload, and then the bundle state is reset;
        // filters and references are kept.
        this.connectivity.setActive(true);
        this.cloudService.clear();
        this.appRecord = null;
        this.settings.load();
        this.sessionManager.reset();
    }

    public void blockApp(Integer appId) {
        this.blockedAppIds.add(appId);
    }

    public void setAllowedApps(Integer appId, List<Integer> allowed) {
        // Replaces any list already stored for that app.
        this.grantedApps.put(appId, allowed);
    }

    public void clearFilters() {
        // referencedApps is left alone; resetState clears it.
        this.blockedAppIds.clear();
        this.grantedApps.clear();
    }

    public void setAppReferences(List<String> references) throws ClientException {
        // A null list changes nothing.
        if (references != null) {
            try {
                Integer currentApp = this.getCurrentAppId();
                // The list is keyed by the current app id, which may be null; HashMap accepts a
                // null key.
                List<Integer> values = referencedApps.get(currentApp);

                if (values == null) {
                    values = new ArrayList<Integer>();

                    referencedApps.put(currentApp, values);
                }

                // The list is refilled in place, so a failure part way through leaves a partial
                // list. Example: names [A, B, A], with A resolving to 3 and B unresolved, give
                // [3].
                values.clear();
                Iterator nameIter = references.iterator();

                while (nameIter.hasNext()) {
                    String nextApp = (String) nameIter.next();
                    Integer nextId = this.cloudService.getProjects().findId(nextApp);
                    if (nextId != null && !values.contains(nextId)) {
                        values.add(nextId);
                    }
                }

            } catch (Exception e) {
                throw new ClientException(ClientExceptionCode.AppManagerSetApplicationReferencesError, e.getMessage(), LogTags.of("AppManager"), e);
            }
        }
    }

    public void resetState() {
        referencedApps.clear();
    }

    public void stopServices() {
        try {
            if (false) {
                throw (ClientException) null;
            }
            // A ClientException from either call is swallowed, so onComplete is skipped if
            // clearCallStack throws.
            this.sessionManager.clearCallStack();
            this.reactHost.onComplete();
        } catch (ClientException e) {
            ;
        }
    }

    public void selectApp(String projectName) throws ClientException {
        // A non-empty name is stored as the current user and its record is looked up; the sync
        // status is then rebuilt from the project service.
        if (!StringUtils.isEmpty(projectName)) {
            this.settings.setCurrentUsername(projectName);
            this.appRecord = this.cloudService.getSchema().getUserByName(projectName);
            this.cloudService.unselect(projectName);
            this.cloudConfig = new SyncStatus(this.cloudService.getProjectService());
        } else {
            // An empty or null name clears the sync status and passes the name to select, ignoring
            // any ClientException. It then stops services, which needs the session manager built
            // by init.
            try {
                if (false) {
                    throw (ClientException) null;
                }
                this.cloudConfig = null;
                this.cloudService.select(projectName);
            } catch (ClientException e) {
                ;
            }


            this.stopServices();
        }
    }

    public void deinitialize() {
        try {
            // Dispose failures are only printed. The references below are cleared regardless, so
            // getCloudService, getSettings and getContext return null afterwards, while the
            // activity and the components built by init are kept.
            this.cloudService.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.cloudService = null;
        this.settings = null;
        this.context = null;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public void reportError(Short origin, String reference, String source, String details, LogLevel logLevel, OperationType operationType) {
        try {
            // Each entry is stamped with the current app id and the current time in milliseconds.
            // A ClientException is only logged at debug level and never reaches the caller.
            this.getCloudService().getPlugins().insertBundleVersion(this.getCurrentAppId(), System.currentTimeMillis(), origin, reference, source, details, logLevel, operationType);
        } catch (ClientException e) {
            Log.d(this.tag, "Exception on writing error message: " + e.getMessage());
        }
    }

    public SyncStatus getSyncStatus() {
        return cloudConfig;
    }

    public PushMessage getAppStartPushMessage(Integer appId) {
        // With no current app, the pending message stays in place.
        if (appId == BundleHost.NONE) {
            return null;
        } else {
            PushMessage message = null;
            // Any other id consumes the message: it is cleared even when its application id does
            // not match, so only the first such call can get it. The caller receives a copy.
            if (this.pendingMessage != null && this.pendingMessage.getApplicationId().intValue() == appId.intValue()) {
                message = new PushMessage(this.pendingMessage);
            }

            this.pendingMessage = null;
            return message;
        }
    }

    public Context getAppContext() {
        // Needs the activity set by init.
        return this.getActivity().getApplicationContext();
    }

    public Set<Integer> getAllowedAppIds() {
        // Always holds the current app id, null included, plus that app's references, with
        // duplicates removed by the set. Example: current app 4 with references [9, 4] gives {4,
        // 9}.
        Set<Integer> appIds = new HashSet();
        appIds.add(this.getCurrentAppId());
        List<Integer> referenceIds = (List) this.referencedApps.get(this.getCurrentAppId());

        if (referenceIds != null) {
            appIds.addAll(referenceIds);
        }

        return appIds;
    }

    public String getAppName(Integer appId) {

        // A null id and a failed lookup both give null.
        if (appId != null) {
            try {
                return this.getCloudService().getProjects().getName(appId);
            } catch (ClientException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public BackupProvider getBridge() {
        return this.bridge;
    }

    public BundleHost getSessionManager() {
        return sessionManager;
    }

    public ClientApi getClientApi() {
        return this.syncManager;
    }

    public Context getContext() {
        return this.context;
    }

    public Integer getCurrentAppId() {
        // Reads the bundle manager built at the end of init, so this call fails before then.
        ComponentInstance instance = this.sessionManager.getCurrentComponent();
        return instance != null ? instance.getApplicationId() : null;
    }

    public String getCurrentAppName() {
        BundleComponent current = this.sessionManager.getCurrentComponent();
        return current != null ? current.getBundleName() : null;
    }

    public String getCloudName() {
        return this.cloudName;
    }

    public SyncIdentity getAppRecord() {
        return this.appRecord;
    }

    public String getReactBundleName() {
        ModuleInstance instance = this.reactHost.getCurrentModule();
        return instance != null ? instance.getModuleName() : null;
    }

    public ReactContext getReactContext() {
        BundleComponent component = this.getSessionManager().getCurrentComponent();
        ReactInstanceManager reactInstanceManager = null;

        // Only React bundles have an instance manager; any other component, or none, gives null.
        if (component != null && component instanceof ReactBundleInstance) {
            reactInstanceManager = ((ReactBundleInstance) component).getReactInstanceManager();
        }


        return reactInstanceManager != null ? reactInstanceManager.getCurrentReactContext() : null;
    }

    public ServiceClient getCloudService() {
        return this.cloudService;
    }

    public AppConfig getSettings() {
        return this.settings;
    }

    public SessionControl getConnectivity() {
        return this.connectivity;
    }

    public URL getLoginUrl() {
        return this.loginUrl;
    }

    public ModuleManagerApi getReactHost() {
        return this.reactHost;
    }

    public ScannerViewImpl getLocalStore() {
        return localStore;
    }

    /**
     * Hands activity results to the current React bundle's instance manager. Safe before init,
     * and while no React bundle is current: the result is then dropped.
     */
    public ActivityEventListener getResultHandler() {
        return new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                // sessionManager is read when a result arrives, not when the listener is made, so
                // a listener created before init starts forwarding once init has built it.
                BundleComponent component = sessionManager != null ? sessionManager.getCurrentComponent() : null;
                ReactInstanceManager reactInstanceManager = null;

                if (component != null && component instanceof ReactBundleInstance) {
                    reactInstanceManager = ((ReactBundleInstance) component).getReactInstanceManager();
                }

                if (reactInstanceManager != null) {
                    reactInstanceManager.onActivityResult(activity, requestCode, resultCode, data);
                }
            }
        };
    }

    /**
     * The splash screen, shown while a bundle reloads.
     */
    public DevTools getLoadingIndicator() {
        return DevTools.getInstance();
    }

    public Scheduler getCache() {
        return storageCache;
    }

    /**
     * Reloads the settings from their store, dropping values not written there.
     */
    public void refresh() throws ClientException {
        this.settings.load();
    }
}
