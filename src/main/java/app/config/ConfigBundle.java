/*
 * Converts a map of named Settings to and from one byte array: each Settings becomes its own byte
 * array, and the resulting String-to-bytes HashMap is handed to ValueCodec as a single value.
 */
package app.config;

import app.codec.ValueCodec;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ConfigBundle {

    private final Map<String, Settings> entries;

    /**
     * Keeps the given map itself rather than a copy, so later changes made through it or through
     * getEntries show up in toBytes.
     */
    public ConfigBundle(Map<String, Settings> entries) {
        this.entries = entries;
    }

    public ConfigBundle(byte[] blob) {
        entries = new HashMap<>();
        // The blob must decode to a HashMap with String keys and byte-array values, otherwise a
        // ClassCastException is thrown.
        Map map = (HashMap) ValueCodec.deserialize(blob);
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String key = (String) entry.getKey();
            Object serialized = entry.getValue();
            Settings settings = new Settings((byte[]) serialized);
            entries.put(key, settings);
        }
    }

    public Map<String, Settings> getEntries() {
        return entries;
    }

    public byte[] toBytes() {
        Map serialized = new HashMap();
        try {
            Set<Map.Entry<String, Settings>> entriesSet = entries.entrySet();
            for (Map.Entry<String, Settings> entry : entriesSet) {
                String name = entry.getKey();
                Settings settings = entry.getValue();
                byte[] bytes = settings.toBytes();
                serialized.put(name, bytes);
            }
            return ValueCodec.serialize(serialized);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
