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
        switch (version) {
            case 1:
            case 2:
                lookup.put("startMainModule", (short) 1);
                lookup.put("popModule", (short) 2);
                lookup.put("popToTop", (short) 3);
                break;
        }
        return lookup;
    }

    @Override
    public Object invoke(int version, short methodId, Map<String, Object> params) throws ClientException {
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
            default:
                throw new ClientException(ClientExceptionCode.UnsupportedMethodError,
                        "Unsupported methodId: " + methodId, LogTags.of("ModuleManager"), null);
        }
    }
}
