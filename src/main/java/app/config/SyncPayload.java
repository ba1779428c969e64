/*
 * Serialized value from a sync that also records a version, a bundle key and a payload type; the
 * name and data go to SerializedValue.
 */
package app.config;

public class SyncPayload extends SerializedValue {

    private final Integer version;
    private final String bundleKey;
    private final String payloadType;

    public SyncPayload(Integer version, String bundleKey, String type, String name, byte[] data){
        super(name, data);
        this.version = version;
        this.bundleKey = bundleKey;
        this.payloadType = type;
    }
}
