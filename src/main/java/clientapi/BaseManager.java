/*
 * Base for the managers that ClientApi dispatches to. At construction it asks the subclass,
 * through buildLookup, for a name-to-code map for each id in supportedIds and stores the maps in
 * lookupTable. lookupCode then turns a method id and name into the code that invoke receives.
 */
package clientapi;

import com.ixlalix.operations.utils.ClientException;

import dataaccess.ServiceClient;
import app.host.AppContext;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseManager {

    public static short[] supportedIds = new short[]{1, 2};
    protected AppContext context;
    protected ServiceClient repository;
    private Map<Short, Map<String, Short>> lookupTable;

    protected BaseManager(AppContext context) {
        this.context = context;
        this.repository = context.getCloudService();
        this.lookupTable = new HashMap<>();
        // buildLookup runs inside this constructor, before any subclass constructor body, so an
        // override must not depend on subclass fields set there.
        for (short id : BaseManager.supportedIds) {
            this.lookupTable.put(id, this.buildLookup(id));
        }
    }

    protected abstract Map<String, Short> buildLookup(short methodId);

    public abstract Object invoke(int reqId, short methodId, Map<String, Object> params) throws ClientException, MalformedURLException;

    // Returns Short.MIN_VALUE when the method is not known
    public short lookupCode(short methodId, String name) {
        // An id outside supportedIds has no map at all, so for example id 3 falls through to
        // Short.MIN_VALUE whatever the name.
        if (this.lookupTable.containsKey(methodId)) {
            Map<String, Short> methodLookup = this.lookupTable.get(methodId);
            if (methodLookup.containsKey(name)) {
                return methodLookup.get(name);
            }
        }
        return Short.MIN_VALUE;
    }

    /**
     * Gives back params[key] when the map and entry exist and the value is non-null, otherwise
     * `or`. The cast is unchecked, so a value of the wrong type fails only where the caller uses
     * it as T.
     */
    protected <T> T valueOr(String key, Map<String, Object> params, T or) {
        if (params != null) {
            if (params.containsKey(key)) {
                Object obj = params.get(key);
                if (obj != null) {
                    or = (T) obj;
                }
            }
        }
        return or;
    }
}
