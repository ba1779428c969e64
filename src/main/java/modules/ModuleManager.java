/*
 * Maps the navigation method names to short ids per API version and runs each id against the
 * context's React host. buildLookup gives the name table, and invoke dispatches on methodId,
 * reading optional params through valueOr with null as the fallback.
 */
package modules;

import app.codec.LogTags;
import app.host.AppContext;
import clientapi.BaseManager;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Client API of the module navigation inside the current bundle.
 */
public class ModuleManager extends BaseManager {

    public ModuleManager(AppContext context) {
        super(context);
    }

    @Override
    protected Map<String, Short> buildLookup(short version) {
        Map<String, Short> lookup = new HashMap<>();
        // Versions 1 and 2 share one table; any other version gets an empty map, so no name
        // resolves.
        switch (version) {
            case 1:
            case 2:
                lookup.put("startMainModule", (short) 1);
                lookup.put("popModule", (short) 2);
                lookup.put("popToTop", (short) 3);
                lookup.put("callModule", (short) 4);
                lookup.put("callTrigger", (short) 5);
                lookup.put("callPrevious", (short) 6);
                lookup.put("callNext", (short) 7);
                lookup.put("finish", (short) 8);
                break;
        }
        return lookup;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object invoke(int version, short methodId, Map<String, Object> params) throws ClientException {
        // Only methodId is switched on; the version argument is not consulted here.
        switch (methodId) {
            case 1:
                context.getReactHost().startMainModule();
                return null;
            case 2:
                context.getReactHost().popModule();
                return null;
            case 3:
                context.getReactHost().popToTop();
                return null;
            case 4: // callModule: a module of the current bundle
                // The current app name is always the bundle, the third argument is always null,
                // and the module name, listener name and contextData come from params.
                context.getReactHost().call(context.getCurrentAppName(), (String) valueOr("modulename", params, null), null,
                        (String) valueOr("targetListenername", params, null), (Map<String, Object>) valueOr("contextData", params, null));
                return null;
            case 5: // callTrigger: a trigger of the current module
                context.getReactHost().callTrigger((String) valueOr("targetTriggername", params, null),
                        (Map<String, Object>) valueOr("contextData", params, null), true);
                return null;
            case 6: // callPrevious
                // callPrevious reads no params and only calls stop.
                context.getReactHost().stop();
                return null;
            // callNext and finish both advance with the optional contextData.
            case 7: // callNext
            case 8: // finish
                context.getReactHost().advance((Map<String, Object>) valueOr("contextData", params, null));
                return null;
            // Ids outside 1 to 8 raise UnsupportedMethodError; e.g. methodId 9 gives the message
            // "Unsupported methodId: 9".
            default:
                throw new ClientException(ClientExceptionCode.UnsupportedMethodError,
                        "Unsupported methodId: " + methodId, LogTags.of("ModuleManager"), null);
        }
    }
}
