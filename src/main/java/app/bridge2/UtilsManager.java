/*
 * Offers one operation, generating a random UUID string, through BaseManager's name lookup and
 * numeric dispatch. buildLookup maps "generateUUID" to method id 0x0001, and invoke answers that
 * id with UUID.randomUUID().toString().
 */
package app.bridge2;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import app.codec.LogTags;
import app.host.AppContext;
import clientapi.BaseManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UtilsManager extends BaseManager {

    public UtilsManager(AppContext appContext) {
        super(appContext);
    }

    @Override
    public Object invoke(int methodIdInt, short methodId, Map<String, Object> args) throws ClientException {
        switch (methodId) {
            case 0x0001:
                return UUID.randomUUID().toString();
            default:
                // Any other method id fails with UnsupportedMethodError, naming the id in the
                // message.
                throw new ClientException(
                        ClientExceptionCode.UnsupportedMethodError,
                        "Unsupported methodId: " + methodId, LogTags.of("UtilsManager"),
                        null
                );
        }
    }

    @Override
    protected Map<String, Short> buildLookup(short managerId) {
        Map<String, Short> lookup = new HashMap<String, Short>();
        // Manager ids 1 and 2 share the same lookup; any other manager id gets an empty map.
        switch (managerId) {
            case 0x0001:
            case 0x0002:
                lookup.put("generateUUID", (short) 0x0001);
                break;
        }

        return lookup;
    }
}
