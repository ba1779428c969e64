/*
 * Copies each entry of a ConfigBundle into a new React Native WritableMap under the same key,
 * picking the put method and the OrNull getter by the setting's kind.
 */
package mapping;

import app.config.ConfigBundle;
import app.config.Settings;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;

/**
 * Turns a configuration into a React Native map for JavaScript, one entry per setting, typed by the
 * setting's kind as BundleUtils.putEntryIntoBundle does: settings without a value, or of another
 * kind, are left out.
 */
public class ConfigSerializer {

    /**
     * A null configuration gives null.
     */
    public static WritableMap toWritableMap(ConfigBundle configuration) {
        if (configuration == null) {
            return null;
        }
        WritableMap map = Arguments.createMap();
        // A configuration whose entry map is null still gives an empty map, so only a null
        // configuration yields null.
        if (configuration.getEntries() != null) {
            for (Map.Entry<String, Settings> entry : configuration.getEntries().entrySet()) {
                String key = entry.getKey();
                Settings value = entry.getValue();
                // Each kind reads its value through its own OrNull getter, so no key is added when
                // that getter gives null; e.g. a FLOAT setting whose ratioOrNull gives 0.5 is put
                // as the double 0.5 under its key.
                switch (value.getKind()) {
                    case STRING:
                        String stringValue = Settings.labelOrNull(value);
                        if (stringValue != null) {
                            map.putString(key, stringValue);
                        }
                        break;
                    case INT:
                        Integer intValue = Settings.countOrNull(value);
                        if (intValue != null) {
                            map.putInt(key, intValue);
                        }
                        break;
                    case BOOLEAN:
                        Boolean booleanValue = Settings.checkedOrNull(value);
                        if (booleanValue != null) {
                            map.putBoolean(key, booleanValue);
                        }
                        break;
                    case FLOAT:
                        Double doubleValue = Settings.ratioOrNull(value);
                        if (doubleValue != null) {
                            map.putDouble(key, doubleValue);
                        }
                        break;
                }
            }
        }
        // The map is new on every call, so a caller may change it without affecting later results.
        return map;
    }
}
