/*
 * Runs JavaScript functions from a named service bundle in a short-lived V8 engine, and starts or
 * stops services in other packages. callFunction checks that the current app owns the bundle, that
 * the bundle has .js resources and that params is a list or null. It then loads the sources into a
 * new V8Instance, runs the function and releases the engine in a finally block. Script failures
 * come back as ClientException with SCRIPT_EXECUTION_ERROR. startService adds this app's package
 * name to the JSON parameters and keeps each ServiceConnector in a map keyed by service name,
 * which stopService uses to find, stop and forget it.
 */
package servicemanager;

import app.config.LogTarget;
import app.config.PoolEntry;

import app.host.AppContext;

import com.eclipsesource.v8.V8ScriptException;
import com.facebook.react.bridge.Promise;
import com.eclipsesource.v8.V8ScriptExecutionException;
import com.ixlalix.operations.jsengine.v8.V8Instance;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.codec.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import dataaccess.ServiceClient;

public class ServiceManager {

    private final String TAG = ServiceManager.class.getSimpleName();

    /**
     * Maps each service name to the connector most recently started under it; startService adds
     * entries and stopService removes them.
     */
    private final Map<String, ServiceConnector> services;
    private AppContext host;

    public ServiceManager(AppContext host) {
        this.host = host;
        services = new HashMap<>();
    }

    public Object callFunction(String bundlename, String functionname, Object params) throws ClientException {
        Integer applicationId = this.host.getCurrentAppId();

        String originCall =
                "callFunction(applicationId=" + applicationId + ", bundlename=" + bundlename + ", functionname=" + functionname + " params=" + (params!=null?params.toString():"null") + ")";
        OpsLogger.debug( LogTags.of("ServiceManager"), originCall, LogTarget.CONSOLE_ONLY, this.getClass());

        String errorMessage = "";

        try {
            ServiceClient client = this.host.getCloudService();

            // validation

            Object bundle = client.getCatalog().getOwner(applicationId, bundlename);
            // The ownership lookup runs before the params check, so an unknown bundle with params
            // = "x" reports BUNDLE_NOT_FOUND, not INVALID_METHOD_PARAMS.
            if (bundle == null) {
                errorMessage = "No Service Bundle found for bundlename=" + bundlename + " / applicationId=" + applicationId;
                throw new ClientException( ClientExceptionCode.BUNDLE_NOT_FOUND, errorMessage, LogTags.of("ServiceManager"), new Exception(errorMessage));
            }

            // Only resources with the .js extension are loaded, so a bundle that holds other files
            // but no .js file yields BUNDLE_FILE_NOT_FOUND.
            List<PoolEntry> bundleSources = client.getResources().listResources( applicationId, bundlename, new String[] {".js"});

            if (bundleSources == null || bundleSources.size() == 0) { // no files returned
                errorMessage = "No service Bundle files found for bundlename=" + bundlename + ", applicationId=" + applicationId;
                throw new ClientException(ClientExceptionCode.BUNDLE_FILE_NOT_FOUND, errorMessage, LogTags.of("ServiceManager"), new Exception(errorMessage));
            }

            // Null passes through to executeFunction as is, and any List is accepted whatever its
            // element types, so the unchecked cast below cannot fail at runtime.
            if (params != null && !(params instanceof List)) {
                errorMessage = "ServiceManager.callFunction() expects an array or null for params.";
                throw new ClientException( ClientExceptionCode.INVALID_METHOD_PARAMS, errorMessage, LogTags.of("ServiceManager"), new Exception(errorMessage));
            }

            // perform

            V8Instance v8Instance = new V8Instance(true);
            // The finally block releases the engine on every path, including script exceptions,
            // before the catch clauses below wrap them.
            try {
                v8Instance.initServiceBundle(bundleSources);

                Object result = v8Instance.executeFunction(functionname, (List<Object>) params);

                return result;
            } finally {
                v8Instance.release();
            }

        } catch (ClientException clientException) {
            // Validation errors raised above pass through unchanged and keep their own codes.
            throw clientException;
        } catch (V8ScriptExecutionException e) {
            errorMessage = "ServiceManager.callFunction(bundlename=" + bundlename + ", functionname=" + functionname + ") failed";
            throw new ClientException(ClientExceptionCode.SCRIPT_EXECUTION_ERROR, errorMessage, LogTags.of("ServiceManager"), e);
        } catch (V8ScriptException e) {
            errorMessage = "ServiceManager.callFunction(bundlename=" + bundlename + ", functionname=" + functionname + ") failed";
            throw new ClientException(ClientExceptionCode.SCRIPT_EXECUTION_ERROR, errorMessage, LogTags.of("ServiceManager"), e);
        }
    }

    public void startService(String serviceName, String packageName, String paramsAsJSON, Promise promise) {

        OpsLogger.debug( LogTags.of("ServiceManager"), "startService(servicename=" + serviceName + ", packagename=" + packageName + ", params=" + paramsAsJSON + ")", LogTarget.CONSOLE_ONLY, this.getClass());

        // For example, '{"a":1}' becomes an object with keys a and clientPackageName. Text that is
        // not a JSON object, such as an array, throws JSONException, which is only printed, and
        // the original string is sent unchanged.
        if (!StringUtils.isEmpty(paramsAsJSON)) { // add the own package name to the params
            try {
                JSONObject object = new JSONObject(paramsAsJSON);
                object.put("clientPackageName", host.getAppContext().getPackageName());
                paramsAsJSON = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // packageName is passed for both the package and the action argument, so the Intent's
        // action string equals the target package name.
        ServiceConnector service = new ServiceConnector( host.getContext(), serviceName, packageName, packageName, paramsAsJSON, promise);

        // Putting a connector under a name that is already present replaces the earlier entry, so
        // a later stopService reaches only the newest connector.
        services.put( serviceName, service);
        service.start();
    }

    public void stopService(String serviceName) {

        ServiceConnector service = services.get( serviceName);

        if (service != null) {
            service.stop();
            OpsLogger.debug( LogTags.of("ServiceManager"), "stopService(servicename=" + serviceName + ")", LogTarget.CONSOLE_ONLY, this.getClass());
        }

        // Removal runs even when no connector was found, which leaves a HashMap unchanged; the log
        // line above appears only when a service was actually stopped.
        services.remove( serviceName);
    }
}
