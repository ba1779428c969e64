/*
 * Converts configuration settings, a generic context map and an app-start push message into
 * Android Bundles, then nests them under fixed keys in one launch bundle. buildConfigurationBundle
 * is the entry point and calls toBundle, mapToBundle and buildAppStartPushBundle in turn. Each
 * helper returns null for absent input, and the caller then skips that key. The methods are static
 * and keep no state.
 */
package app.bundle;

import app.config.ConfigBundle;
import app.config.PushMessage;
import app.config.Settings;
import app.config.ValueType;

import android.os.Bundle;

import com.ixlalix.operations.utils.ClientException;

import app.host.AppContext;

import java.util.Map;

import app.codec.BundleValueUtils;
import app.codec.StringUtils;

public class BundleUtils {


    /**
     * Writes one setting under its map key, using the Bundle type that matches its kind. A kind
     * outside the four cases, or a typed accessor returning null, adds nothing. A null bundle or
     * entry throws IllegalArgumentException.
     */
    public static void putEntryIntoBundle(Bundle bundle, Map.Entry<String, Settings> entry) {
        if (bundle != null && entry != null) {
            String key = entry.getKey();
            Settings value = entry.getValue();
            ValueType valueType = value.getKind();


            switch (valueType) {
                case STRING:

                    String stringByValue = Settings.labelOrNull(value);
                    if (stringByValue != null) {
                        bundle.putString(key, stringByValue);
                    }
                    break;
                case INT:
                    Integer intByValue = Settings.countOrNull(value);
                    if (intByValue != null) {
                        // INT settings are widened and stored with putLong, so a count of 5 must
                        // be read back as the long 5L, not with getInt.
                        bundle.putLong(key, intByValue.intValue());
                    }
                    break;
                case BOOLEAN:
                    Boolean booleanValue = Settings.checkedOrNull(value);
                    if (booleanValue != null) {
                        bundle.putBoolean(key, booleanValue);
                    }
                    break;
                case FLOAT:
                    Double doubleByValue = Settings.ratioOrNull(value);
                    if (doubleByValue != null) {
                        bundle.putDouble(key, doubleByValue);
                    }
                    break;
            }


        } else {
            throw new IllegalArgumentException("addBundleValueEntry2Bundle() requires non null values for bundle and bundleValueEntry.");
        }
    }


    /**
     * Returns null rather than an empty Bundle when the container or its entry map is null; an
     * empty map yields an empty Bundle.
     */
    public static Bundle toBundle(ConfigBundle configValueContainer) {
        Bundle bundle = null;
        if (configValueContainer != null) {
            if (configValueContainer.getEntries() != null) {
                bundle = new Bundle();
                for (Map.Entry<String, Settings> entry : configValueContainer.getEntries().entrySet()) {
                    putEntryIntoBundle(bundle, entry);

                }
            }
        }

        return bundle;
    }


    /**
     * Follows the same null-versus-empty rule as toBundle and leaves per-value typing to
     * BundleValueUtils.putValue.
     */
    public static Bundle mapToBundle(Map<String, Object> values) {
        Bundle bundle = null;
        if (values != null) {
            bundle = new Bundle();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                BundleValueUtils.putValue(bundle, entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }


    /**
     * The outer bundle is always returned. With every input null or empty, it holds only
     * numPendingPushDataMessages. The trigger type goes under "trigger" and the trigger event
     * under "listener".
     */
    public static Bundle buildConfigurationBundle(ConfigBundle configValueContainer, String sTriggerType, String triggerEvent, Map<String, Object> values, PushMessage initialPushMessage, int numPendingPushMessages) {

        Bundle bundle = new Bundle();

        Bundle configBundle = BundleUtils.toBundle(configValueContainer);
        if (configBundle != null) {
            bundle.putBundle("configuration", configBundle);
        }

        if (!StringUtils.isEmpty(sTriggerType)) {
            bundle.putString("trigger", sTriggerType);
        }
        if (!StringUtils.isEmpty(triggerEvent)) {
            bundle.putString("listener", triggerEvent);
        }
        Bundle contextBundle = mapToBundle(values);
        if (contextBundle != null) {
            bundle.putBundle("contextData", contextBundle);
        }


        Bundle pushMessageBundle = buildAppStartPushBundle(initialPushMessage);
        if (pushMessageBundle != null) {
            bundle.putBundle("appStartPushData", pushMessageBundle);
        }

        bundle.putInt("numPendingPushDataMessages", numPendingPushMessages);

        return bundle;
    }


    /**
     * Returns null unless both the message and its data map exist. Otherwise it carries
     * "applicationname", "timestamp" and a nested "data" bundle without the reserved keys. For
     * example, data {#appid=7, title=Hi} yields a data bundle holding only title=Hi.
     */
    public static Bundle buildAppStartPushBundle(PushMessage pushMessage) {
        Bundle bundle = null;
        if (pushMessage != null) {
            Map<String, String> data = pushMessage.getDataMap();
            if (data != null) {
                bundle = new Bundle();
                Bundle dataBundle = new Bundle();

                for (Map.Entry<String, String> entry : data.entrySet()) {
                    if (entry.getKey().equals("#appid") || entry.getKey().equals("#user")) {
                        // reserved keys are not passed on
                    } else {
                        dataBundle.putString(entry.getKey(), entry.getValue());
                    }
                }

                // The name stays empty when the project lookup throws ClientException, so a failed
                // lookup still produces a bundle.
                String appName = "";
                try {
                    appName = AppContext.getInstance().getCloudService().getProjects().getName(pushMessage.getApplicationId());
                } catch (ClientException ignore) {

                }

                bundle.putString("applicationname", appName);
                bundle.putLong("timestamp", pushMessage.getTimestamp());
                bundle.putBundle("data", dataBundle);
            }
        }

        return bundle;
    }
}
