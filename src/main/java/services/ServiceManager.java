package services;

import app.codec.LogTags;
import app.host.AppContext;
import clientapi.BaseManager;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Client API of the service manager: runs a function of a service bundle (bundlename,
 * functionname, params as a list) and starts or stops an external service (serviceName,
 * packageName, paramsAsJSON).
 */
public class ServiceManager extends BaseManager {

    public ServiceManager(AppContext context) {
        super(context);
    }

    @Override
    protected Map<String, Short> buildLookup(short version) {
        // Versions 1 and 2 share the same ids; any other version gives an empty lookup.
        Map<String, Short> lookup = new HashMap<>();
        switch (version) {
            case 1:
            case 2:
                lookup.put("callFunction", (short) 1);
                lookup.put("startService", (short) 2);
                lookup.put("stopService", (short) 3);
                break;
        }
        return lookup;
    }

    @Override
    public Object invoke(int version, short methodId, Map<String, Object> params) throws ClientException {
        switch (methodId) {
            case 1:
                // The function's answer goes back to the caller. The params value is passed on
                // unconverted, and a missing one as null.
                return context.getPushManager().callFunction((String) valueOr("bundlename", params, null),
                        (String) valueOr("functionname", params, null), valueOr("params", params, null));
            case 2:
                // The service connector takes no answer back, so no promise is handed on.
                context.getPushManager().startService((String) valueOr("serviceName", params, null),
                        (String) valueOr("packageName", params, null), (String) valueOr("paramsAsJSON", params, null), null);
                return null;
            case 3:
                // Stopping needs only the service name.
                context.getPushManager().stopService((String) valueOr("serviceName", params, null));
                return null;
            default:
                // Any id outside 1 to 3 fails with UnsupportedMethodError.
                throw new ClientException(ClientExceptionCode.UnsupportedMethodError,
                        "Unsupported methodId: " + methodId, LogTags.of("ServiceManager"), null);
        }
    }
}
