package app.config;

/**
 * Immutable command received from a sync, carrying a sequence, version, name, path, priority, a
 * type string, a script and a raw data payload. The data array is stored and returned as the same
 * instance, so a caller that modifies it also changes the command.
 */
public class SyncCommand {

    private final Integer sequence;
    private final Integer version;
    private final String name;
    private final String path;
    private final Integer priority;
    private final String type;
    private final String script;
    private final byte[] data;

    public SyncCommand(Integer sequence, Integer version, String name, String path, Integer priority, String type, String script, byte[] data) {
        this.sequence = sequence;
        this.version = version;
        this.name = name;
        this.path = path;
        this.priority = priority;
        this.type = type;
        this.script = script;
        this.data = data;
    }

    public Integer getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }

    public Integer getSequence() {
        return sequence;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Integer getPriority() {
        return priority;
    }

    public String getScript() {
        return script;
    }

    public byte[] getData() {
        return data;
    }
}
