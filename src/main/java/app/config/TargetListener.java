/*
 * Listener on a target of a bundle, holding named context values as Settings, convertible to
 * bytes. Only the context values are serialized. toBytes encodes each Settings to its own byte
 * array and writes a map of name to bytes. The byte-array constructor decodes that map back into
 * Settings and takes the bundle and target names as arguments.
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

public class TargetListener {

    private final String bundleName;
    private final String targetName;
    private final Map<String, Settings> contextValues;

    public TargetListener(String bundleName, String targetName, Map<String, Settings> contextValues) {
        this.bundleName = bundleName;
        this.targetName = targetName;
        this.contextValues = contextValues;
    }

    public TargetListener(String bundleName, String targetName, byte[] data) {
        this.bundleName = bundleName;
        this.targetName = targetName;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        this.contextValues = new HashMap<String, Settings>();
        // Decoding errors here are not wrapped and propagate unchanged, and the stream is closed
        // only after the map has been read.
        Map<String, byte[]> valuesMap = (Map) ValueCodec.readObject(dis);
        for (Map.Entry<String, byte[]> entry : valuesMap.entrySet()) {
            this.contextValues.put(entry.getKey(), new Settings((byte[]) entry.getValue()));
        }
        try {
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getTargetName() {
        return targetName;
    }

    public Map<String, Settings> getContextValues() {
        return contextValues;
    }

    public String getBundleName() {
        return bundleName;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // Nested encoding: each value becomes a byte array first, so the outer map holds only
            // strings and byte arrays.
            Map<String, byte[]> valuesMap = new HashMap<String, byte[]>();
            // contextValues must be non-null; a null map or value throws inside try and is
            // rethrown as RuntimeException.
            for (Map.Entry<String, Settings> entry : contextValues.entrySet()) {
                valuesMap.put(entry.getKey(), entry.getValue().toBytes());
            }
            ValueCodec.writeObject(dos, valuesMap);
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
