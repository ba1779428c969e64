/*
 * Exposes app-manager operations as numbered method types. buildLookup maps method names to short
 * codes, and invoke dispatches on those same codes. invoke delegates to the context inherited from
 * BaseManager. Application-name lists arrive as JSON strings and are decoded before they reach the
 * context. Any code without a case raises an UnsupportedMethodError ClientException.
 */
package app.appmanager;

import app.codec.JsonUtils;
import app.codec.LogTags;
import app.host.AppContext;

import clientapi.BaseManager;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import dataaccess.ProjectReader;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppManagerHandler extends BaseManager {

    public AppManagerHandler(AppContext appContext) {
        super(appContext);
    }

    /**
     * Only manager id 2 gets entries; any other id yields an empty map, so no method name resolves
     * to a code for it.
     */
    @Override
    protected Map<String, Short> buildLookup(short manager) {

        Map<String, Short> methodTypeMapping = new HashMap<>();
        if (manager == 2) {
            methodTypeMapping.put("resetClient", (short) 10);
            methodTypeMapping.put("getCloudList", (short) 20);
            methodTypeMapping.put("setCloud", (short) 21);
            methodTypeMapping.put("getCloudName", (short) 22);
            methodTypeMapping.put("getClientVersion", (short) 1);
            methodTypeMapping.put("setApplicationReferences", (short) 40);
            methodTypeMapping.put("registerForPushDataMessageEvents", (short) 50);
            methodTypeMapping.put("registerForPushNotificationTappedEvents", (short) 51);
        }
        return methodTypeMapping;

    }

    /**
     * Each case number matches a code from buildLookup; for example "setCloud" maps to 21, which
     * reads the cloudName parameter and hands it to the context.
     */
    @Override
    public Object invoke(int i, short methodType, Map<String, Object> parameters) throws ClientException, MalformedURLException {
        switch(methodType) {
            case 1:{
                return "1.6.4";
            }
            case 10: {
                context.resetSession();
                return null;
            }
            case 20: {
                return JsonUtils.toJson(context.getCloudNames());
            }
            case 21: {
                // A missing cloudName falls back to null, which is passed to selectCloud
                // unchanged.
                String cloudName = (String) this.valueOr("cloudName", parameters, null);
                context.selectCloud(cloudName);
                return null;
            }
            case 22: {
                return context.getCloudName();
            }
            case 40: {
                String applicationNamesStrObj = (String) this.valueOr("applicationNames", parameters, null);

                // Without applicationNames the references are left as they were; otherwise the
                // JSON text is cast to a list of strings before being stored.
                if (applicationNamesStrObj != null) {
                    List<String> applicationNamesList = (List<String>) JsonUtils.fromJson(applicationNamesStrObj);
                    context.setAppReferences(applicationNamesList);


                }

                return null;
            }
            case 50: {
                // The current app id from the context is the argument passed to blockApp.
                Integer appReportingLevel15 = context.getCurrentAppId();
                context.blockApp(appReportingLevel15);
                return null;
            }
            case 51: {
                Integer appReportingLevel15 = context.getCurrentAppId();
                List<Integer>applicationIds = new ArrayList<>();
                String applicationNamesStrObj = (String) this.valueOr("applicationNames", parameters, null);

                if (applicationNamesStrObj != null) {
                    List<String> applicationNamesList = (List<String>) JsonUtils.fromJson(applicationNamesStrObj);

                    ProjectReader deploymentDAO = repository.getProjects();
                    // Names the project reader cannot find (null id) are dropped, so ["a","b"]
                    // with only "a" known yields a one-element id list.
                    for (String applicationName : applicationNamesList) {
                        Integer Id =  deploymentDAO.findId(applicationName);
                        if (Id != null) {
                            applicationIds.add(Id);
                        }
                    }
                }
                // Runs even when applicationNames is absent, then passing an empty list for the
                // current app id.
                context.setAllowedApps(appReportingLevel15,applicationIds);
                return null;
            }

            // Reached for any code not listed above, including codes from other managers.
            default: {
                throw new ClientException(ClientExceptionCode.UnsupportedMethodError, "Unsupported methodId: " + methodType, LogTags.of("AppManager"), null);
            }
        }
    }
}
