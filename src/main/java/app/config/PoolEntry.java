/*
 * Immutable record tying a pool id to a path and a script, with a flag marking whether the entry
 * is a flow.
 */
package app.config;

public class PoolEntry {

    private final String script;
    private final String path;
    private final Integer poolId;
    private final boolean flow;

    public PoolEntry(String script, String path, Integer poolId, boolean flow) {
        this.script = script;
        this.path = path;
        this.poolId = poolId;
        this.flow = flow;
    }

    public Integer getPoolId() {
        return poolId;
    }

    public String getPath() {
        return path;
    }

    public String getScript() {
        return script;
    }
}
