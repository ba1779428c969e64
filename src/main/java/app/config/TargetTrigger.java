/*
 * Trigger that calls a target, optionally in another bundle, with a TriggerType and named context
 * outputs as Settings. The byte form holds the call target, the call bundle, the trigger type code
 * and a map from name to Settings bytes. toBytes writes these and the byte-array constructor reads
 * them in that order; the owning bundle name is not in the bytes and must be supplied on read.
 */
package app.config;

import app.codec.ValueCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TargetTrigger {

    private final String bundleName;
    private final String callTarget;
    private final String callBundle;
    private final TriggerType triggerType;
    private final Map<String, Settings> contextOutputs;

    public TargetTrigger(String bundleName, String callTarget, String callBundle, TriggerType triggerType, Map<String,
            Settings> contextOutputs) {
        this.bundleName = bundleName;
        this.callTarget = callTarget;
        this.callBundle = callBundle;
        this.triggerType = triggerType;
        this.contextOutputs = contextOutputs;
    }

    public TargetTrigger(String bundleName, byte[] data) {
        this.bundleName = bundleName;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        // Read failures are not caught and propagate; the stream is closed only on success.
        this.callTarget = (String) ValueCodec.readObject(dis);
        this.callBundle = (String)ValueCodec.readObject(dis);
        // The type is stored as its integer code and resolved back through TriggerType.fromCode.
        this.triggerType = TriggerType.fromCode((Integer) ValueCodec.readObject(dis));
        this.contextOutputs = new HashMap<String, Settings>();
        // Each map value holds one Settings in its own byte form, decoded by the Settings
        // byte-array constructor.
        Map<String, byte[]> contextMap = (Map) ValueCodec.readObject(dis);
        for (Map.Entry<String, byte[]> entry : contextMap.entrySet()) {
            this.contextOutputs.put(entry.getKey(), new Settings((byte[]) entry.getValue()));
        }
        try {
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getCallBundle() {
        return callBundle;
    }

    public String getCallTarget() {
        return callTarget;
    }

    public String getBundleName() {
        return bundleName;
    }

    public TriggerType getTriggerType() {
        return triggerType;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            ValueCodec.writeObject(dos, this.callTarget);
            ValueCodec.writeObject(dos, this.callBundle);
            // A null triggerType throws here and is rethrown as RuntimeException.
            ValueCodec.writeObject(dos, this.triggerType.code);
            Map<String, byte[]> contextMap = new HashMap<String, byte[]>();
            for (Map.Entry<String, Settings> entry : contextOutputs.entrySet()) {
                contextMap.put(entry.getKey(), entry.getValue().toBytes());
            }
            ValueCodec.writeObject(dos, contextMap);
            return baos.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
