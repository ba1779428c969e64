/*
 * Dispatches numbered client API calls about bundles to the session manager, the bundle catalog
 * and the resource cache, and builds the name-to-number tables for those calls. invoke switches on
 * methodId and reads its arguments from the parameter map by key through valueOr, with a fallback
 * for each key. It then either returns a converted result or performs an action and returns null.
 * buildLookup supplies the table of call names for one API version. A number without a case in
 * invoke reaches its default branch and raises UnsupportedMethodError.
 */
package app.bundle.api;

import app.bundles.BundleComponent;
import app.codec.LogTags;
import app.config.Bundle2;
import app.host.AppContext;
import app.bridge2.ResultConverter;
import clientapi.BaseManager;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own; every call works through the repository and context it inherits.
 */
public class BundleApiHandler extends BaseManager
{
    /**
     * Hands the application context to the base class; no further setup is done here.
     */
    public BundleApiHandler(AppContext application)
    {
        super(application);
    }

    /**
     * Runs the call numbered methodId; funcId is never read. Branches that break out of the switch
     * end at the final return null: cases 4/5 and 19/20 when no bundle matches, and case 22 after
     * binding. A null result can therefore mean an action was done or that nothing was found. The
     * unchecked suppression covers the casts of contextData to a string-keyed map.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object invoke(int funcId, short methodId, Map<String, Object> parameters) throws ClientException
    {
        String objectname;
        String listenerName;
        List<Bundle2> tmp;
        Iterator<Bundle2> it;
        Integer applicationId;
        switch (methodId)
        {
            case 1: //listMainMenuBundles
                // Walks the catalog's root bundles and keeps, in catalog order, only those the
                // session manager does not hide from the main menu; roots A, B and C with B hidden
                // yield [A, C].
                tmp = repository.getCatalog().listRoots();
                List<Bundle2> accessibleBundles = new ArrayList<>();
                it = tmp.iterator();
                while (it.hasNext())
                {
                    Bundle2 target = it.next();
                    if (!context.getSessionManager().isHiddenFromMainMenu(target.getApplicationId(), target.getBundleName()))
                    {
                        accessibleBundles.add(target);
                    }
                }
                return ResultConverter.fromBundles(accessibleBundles);
            case 2: //getAutostartBundle
                // The catalog's default bundle goes to the converter with no null check here.
                Bundle2 autostartBundle = repository.getCatalog().getDefault();
                return ResultConverter.fromBundle(autostartBundle);
            case 3: //startMainMenuBundle
                // Both arguments fall back to null when absent and are passed to startBundle
                // unchecked.
                applicationId = (Integer)valueOr("applicationId", parameters, null);
                String bundlename = (String)valueOr("bundlename", parameters, null);
                context.getSessionManager().startBundle(applicationId, bundlename);
                return null;
            case 4:
            case 5: //getBundleVersion - getBundleVersionInfo
                // Calls 4 and 5 share this path: the bundle name defaults to the current app's
                // name and the application name is resolved to an id, and only the final getter
                // differs.
                objectname = (String)valueOr("bundlename", parameters, context.getCurrentAppName());
                String applicationName = (String)valueOr("applicationname", parameters, null);
                applicationId = context.resolveAppId(applicationName);
                BundleComponent currentBundle = context.getSessionManager().getCurrentComponent();
                // When the request names the bundle that is running now, its version comes from
                // the live component rather than the catalog; the objectname null check keeps
                // equals from being called on null.
                if (applicationId == currentBundle.getApplicationId() && objectname != null && objectname.equals(currentBundle.getBundleName()))
                {
                    return methodId == 4 ? currentBundle.getVersion() : currentBundle.getVersionInfo();
                }
                else
                {
                    // Otherwise the catalog's owner lookup supplies the bundle; if it finds none,
                    // the break leads to the method's final return null.
                    Bundle2 retrievedBundle = repository.getCatalog().getOwner(applicationId, objectname);
                    if (retrievedBundle != null)
                    {
                        return methodId == 4 ? retrievedBundle.getVersion() : retrievedBundle.getVersionInfo();
                    }
                }
                break;
            case 7: //callBundle
                objectname = (String)valueOr("bundlename", parameters, null);
                listenerName = (String)valueOr("targetListenername", parameters, null);
                Map<String,Object> contextData = (Map<String,Object>)valueOr("contextData", parameters, null);
                // Only the bundle name, the target listener name and the context data come from
                // the caller; the two middle arguments are always null.
                context.getSessionManager().call(objectname, null, null, listenerName, contextData);
                return null;
            case 8: //callTrigger
                listenerName = (String)valueOr("targetTriggername", parameters, null);
                contextData = (Map<String,Object>)valueOr("contextData", parameters, null);
                // The trigger name and context data come from the call, while the third argument
                // is fixed at false for every call made through this API.
                context.getSessionManager().callTrigger(listenerName, contextData, false);
                return null;
            case 9: //callPrevious
                // callPrevious stops the current step in the session manager and reads no
                // arguments.
                context.getSessionManager().stop();
                return null;
            case 10: //callNext
            case 11: //finish
                // callNext and finish behave the same here: both hand the optional context data to
                // advance.
                contextData = (Map<String, Object>)valueOr("contextData", parameters, null);
                context.getSessionManager().advance(contextData);
                return null;
            case 12: //finishAll
                context.getSessionManager().resetToMainBundle();
                return null;
            case 13: //listListeners
                // Listeners are always looked up for the current app id; the caller supplies only
                // the optional listener name, which falls back to null.
                applicationId = context.getCurrentAppId();
                listenerName = (String)valueOr("listenername", parameters, null);
                return ResultConverter.fromListeners(repository.getCatalog().listEntries(applicationId, listenerName));
            case 14: //listTriggers
                // Both the id and the name come from the current app, so this call cannot query
                // another application.
                applicationId = context.getCurrentAppId();
                objectname = context.getCurrentAppName();
                // Loads triggers from the store and returns them to the caller.
                return repository.getCatalog().listVersions(applicationId, objectname);
            case 15: //getCurrentBundleFilePath
                applicationId = context.getCurrentAppId();
                objectname = context.getCurrentAppName();
                // Resolves the cache file for the current app id and name and returns its absolute
                // path as a string.
                return repository.getResources().getCacheFile(applicationId, objectname).getAbsolutePath();
            case 16: //handleAutostartBundle
                // autoStartBundle reports failure by returning false, which is turned into a
                // ClientException carrying BundleManagerApiAutoStartBundleError.
                if (!context.getSessionManager().autoStartBundle())
                {
                    throw new ClientException(ClientExceptionCode.BundleManagerApiAutoStartBundleError,
                                              "Cannot autostart bundle as the initial sync has not been successful or there does not exist a defined autostart bundle.",
                                              LogTags.of("BackupManagerAPI"), null);
                }
                return null;
            case 17: //restartCurrentBundle
                context.getSessionManager().restartCurrentBundle();
                return null;
            case 18: //getBundleUpdateNotification
                return ResultConverter.fromUpdateNotification(context.getSessionManager().getBundleUpdateNotification());
            case 19:
            case 20: //getBundleUpdateVersion - getBundleUpdateVersionInfo
                // Reads its arguments the same way as 4 and 5, but the bundle comes only from the
                // catalog's getStatus lookup and the running component is never checked; 19
                // returns the version and 20 the version info.
                objectname = (String)valueOr("bundlename", parameters, context.getCurrentAppName());
                applicationName = (String)valueOr("applicationname", parameters, null);
                applicationId = context.resolveAppId(applicationName);
                Bundle2 retrievedBundle = repository.getCatalog().getStatus(applicationId, objectname);
                if (retrievedBundle != null)
                {
                    return methodId == 19 ? retrievedBundle.getVersion() : retrievedBundle.getVersionInfo();
                }
                break;
            case 21: //isBundleUpdateAvailable
                objectname = (String)valueOr("bundlename", parameters, context.getCurrentAppName());
                applicationName = (String)valueOr("applicationname", parameters, null);
                applicationId = context.resolveAppId(applicationName);
                // Returns the catalog's isEnabled answer for the resolved app and bundle, boxed as
                // a Boolean.
                return repository.getCatalog().isEnabled(applicationId, objectname);
            case 22: //commitBundleUpdate
                objectname = (String)valueOr("bundlename", parameters, context.getCurrentAppName());
                applicationName = (String)valueOr("applicationname", parameters, null);
                applicationId = context.resolveAppId(applicationName);
                // Commit is guarded by the same isEnabled check as call 21, so a commit with no
                // update available raises BundleManagerCommitBundleUpdateError, naming the app id
                // and bundle, instead of binding.
                boolean isUpdateAvailable = repository.getCatalog().isEnabled(applicationId, objectname);
                if (!isUpdateAvailable)
                {
                    throw new ClientException(ClientExceptionCode.BundleManagerCommitBundleUpdateError,
                                              "Cannot commit bundle update for applicationId="+applicationId+", bundlename="+objectname+" as there is no bundle update available.",
                                              LogTags.of("BackupManagerAPI"), null);
                }
                else
                {
                    // After binding, the break leads to the final return null.
                    repository.bind(applicationId, objectname);
                }
                break;
            default:
                // Any other methodId raises UnsupportedMethodError with the number in its message.
                throw new ClientException(ClientExceptionCode.UnsupportedMethodError,
                                          "Unsupported methodId: " + methodId,
                                          LogTags.of("BundleManagerAPI"), null);
        }
        return null;
    }

    /**
     * Builds the name-to-number table for the API version passed in methodId. Version 1 lists
     * calls 1 to 14, including preloadBundle as 6. Version 2 drops preloadBundle and adds 15 to
     * 22, and any other version gets an empty map. A new map is built on every call.
     */
    @Override
    protected Map<String, Short> buildLookup(short methodId)
    {
        final Map<String, Short> names = new HashMap<>();
        switch (methodId)
        {
            case 1:
                names.put("listMainMenuBundles", (short)1);
                names.put("getAutostartBundle", (short)2);
                names.put("startMainMenuBundle", (short)3);
                names.put("getBundleVersion", (short)4);
                names.put("getBundleVersionInfo", (short)5);
                names.put("preloadBundle", (short)6);
                names.put("callBundle", (short)7);
                names.put("callTrigger", (short)8);
                names.put("callPrevious", (short)9);
                names.put("callNext", (short)10);
                names.put("finish", (short)11);
                names.put("finishAll", (short)12);
                names.put("listListeners", (short)13);
                names.put("listTriggers", (short)14);
                // Version 1 returns here, while version 2 breaks and returns through the shared
                // return below; the effect is the same.
                return names;
            case 2:
                names.put("listMainMenuBundles", (short)1);
                names.put("getAutostartBundle", (short)2);
                names.put("startMainMenuBundle", (short)3);
                names.put("getBundleVersion", (short)4);
                names.put("getBundleVersionInfo", (short)5);
                names.put("callBundle", (short)7);
                names.put("callTrigger", (short)8);
                names.put("callPrevious", (short)9);
                names.put("callNext", (short)10);
                names.put("finish", (short)11);
                names.put("finishAll", (short)12);
                names.put("listListeners", (short)13);
                names.put("listTriggers", (short)14);
                names.put("getCurrentBundleFilePath", (short)15);
                names.put("handleAutostartBundle", (short)16);
                names.put("restartCurrentBundle", (short)17);
                names.put("getBundleUpdateNotification", (short)18);
                names.put("getBundleUpdateVersion", (short)19);
                names.put("getBundleUpdateVersionInfo", (short)20);
                names.put("isBundleUpdateAvailable", (short)21);
                names.put("commitBundleUpdate", (short)22);
                break;
            default:
                break;
        }
        return names;
    }
}
