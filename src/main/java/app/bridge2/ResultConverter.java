/*
 * Converts the app's domain objects into JSON strings. Each public static method copies selected
 * getter values into a new HashMap or ArrayList under fixed key names and passes that to
 * JsonUtils.toJson. The key names are the contract with the consumer and do not follow the getter
 * names; for example, "filename" is filled from getType. No state is shared, though both
 * integration-result builders create their entries through integrationResult. Null input is
 * handled per method: some return null, some serialize an empty list or map, and fromBundle and
 * fromUpdateNotification pass null itself to JsonUtils.toJson.
 */
package app.bridge2;

import app.codec.JsonUtils;
import app.codec.StringUtils;
import app.codec.ValueCodec;
import app.config.Bundle2;
import app.config.BundleUpdateInfo;
import app.config.CacheEntry;
import app.config.ComponentMetadata;
import app.config.NamedValue;
import app.config.PushMessage;
import app.config.Settings;
import app.config.SyncCommand;
import app.config.SyncIdentity;
import app.config.TargetListener;
import app.host.AppContext;
import sync.SyncResult;
import sync.UploadBatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultConverter {
    /**
     * Builds one object keyed by username, each value holding the name and the remember and
     * autologin flags. If two identities share a name, only the later one is kept. A null list
     * returns null, while an empty list gives an empty JSON object.
     */
    public static String usersToJson(List<SyncIdentity> usernames) {
        String result = null;
        if (usernames != null) {
            int numberUsernames = usernames.size();
            Map<String, Map<String, Object>> users = new HashMap<String, Map<String, Object>>();
            for (int i = 0; i < numberUsernames; i++) {
                SyncIdentity loginUser = usernames.get(i);
                Map<String, Object> resURSdata = new HashMap<String, Object>();
                resURSdata.put("username", loginUser.getName());
                resURSdata.put("isRemember", loginUser.getRemember());
                resURSdata.put("isAutologin", loginUser.getAutoLogin());
                users.put(loginUser.getName(), resURSdata);
            }
            result = JsonUtils.toJson(users);
        }
        return result;
    }

    /**
     * The application name comes from the argument, not from the metadata object. Null metadata
     * returns null without serializing anything.
     */
    public static String storedDataToJson(ComponentMetadata objectToRespond,
                                          String applicationId) {
        String result = null;
        if (objectToRespond != null) {
            Map<String, Object> resObject = new HashMap<String, Object>();
            resObject.put("applicationname", applicationId);
            resObject.put("containername", objectToRespond.getName());
            resObject.put("path", objectToRespond.getAlias());
            resObject.put("filename", objectToRespond.getType());
            resObject.put("mimeType", objectToRespond.getCategory());
            resObject.put("metaData", objectToRespond.getProperties());
            resObject.put("ttl", objectToRespond.getPriority());
            resObject.put("base64Data", objectToRespond.getTitle());
            resObject.put("dataPath", objectToRespond.getSubtitle());
            resObject.put("timestamp", objectToRespond.getTimestamp());
            result = JsonUtils.toJson(resObject);
        }
        return result;
    }

    /**
     * With a null bundle the map stays null and null is passed to JsonUtils.toJson; otherwise
     * application id, bundle name and title are serialized.
     */
    public static String fromBundle(Bundle2 unit) {
        Map<String, Object> resAppData = null;
        if (unit != null) {
            resAppData = new HashMap<String, Object>();
            resAppData.put("applicationId", unit.getApplicationId());
            resAppData.put("bundlename", unit.getBundleName());
            resAppData.put("title", unit.getTitle());
        }
        return JsonUtils.toJson(resAppData);
    }

    /**
     * Produces a JSON array with one object per bundle, in list order, using fromBundle's three
     * keys. A null list serializes as an empty array. Elements must be non-null because each one's
     * getters are called.
     */
    public static String fromBundles(List<Bundle2> units) {
        List<Object> resAppData = new ArrayList<Object>();
        if (units != null) {
            for (Bundle2 unit : units) {
                Map<String, Object> resApp = new HashMap<String, Object>();
                resApp.put("applicationId", unit.getApplicationId());
                resApp.put("bundlename", unit.getBundleName());
                resApp.put("title", unit.getTitle());
                resAppData.add(resApp);
            }
        }
        return JsonUtils.toJson(resAppData);
    }

    /**
     * Groups listeners by bundle name: each bundle's object maps every context key to a settings
     * description and also gets a "bundlename" entry holding the target name. A later listener
     * with the same bundle name replaces an earlier one. Null or empty input gives an empty
     * object.
     */
    public static String fromListeners(List<TargetListener> listeners) {
        Map<String, Object> resAppData = new HashMap<String, Object>();
        if (listeners != null && listeners.size() > 0) {
            for (TargetListener listener : listeners) {
                Map<String, Object> resListener = new HashMap<String, Object>();
                Map<String, Settings> configs = listener.getContextValues();
                // isMandatory and valueType are written for every setting. Each typed value key
                // appears only when its Settings helper returns non-null, so a setting whose
                // helpers all return null carries just those two keys.
                for (Map.Entry<String, Settings> entry : configs.entrySet()) {
                    Map<String, Object> resConfig = new HashMap<String, Object>();
                    String key = entry.getKey();
                    Settings value = entry.getValue();
                    resConfig.put("isMandatory", value.getActive());
                    resConfig.put("valueType", value.getKind().code);
                    Integer valueInt = Settings.countOrNull(value);
                    if (valueInt != null) {
                        resConfig.put("valueInt", valueInt.intValue());
                    }
                    Double valueFloat = Settings.ratioOrNull(value);
                    if (valueFloat != null) {
                        resConfig.put("valueFloat", valueFloat);
                    }
                    String valueString = Settings.labelOrNull(value);
                    if (valueString != null) {
                        resConfig.put("valueString", valueString);
                    }
                    Boolean valueBoolean = Settings.checkedOrNull(value);
                    if (valueBoolean != null) {
                        resConfig.put("valueBoolean", valueBoolean);
                    }
                    resListener.put(key, resConfig);
                }
                // This entry is put after the context values, so a context key literally named
                // "bundlename" is overwritten by the target name.
                resListener.put("bundlename", listener.getTargetName());
                resAppData.put(listener.getBundleName(), resListener);
            }
        }
        return JsonUtils.toJson(resAppData);
    }

    public static String fromUpdateNotification(BundleUpdateInfo info) {
        Map<String, Object> result = null;
        if (info != null) {
            result = new HashMap<String, Object>();
            result.put("title", info.title);
            result.put("version", info.version);
            result.put("versionInfo", info.versionInfo);
        }
        return JsonUtils.toJson(result);
    }

    /**
     * Reports a single integration call. The sync message and completion flag come from the cloud
     * result, falling back to a fixed error text and false when that result is null.
     */
    public static String toCallIntegrationResult(UploadBatch batch, SyncResult syncResultFromCloud) {
        Map<String, Object> returnResult = new HashMap<>();
        returnResult.put("syncErrorMessage",
                syncResultFromCloud != null ?
                        syncResultFromCloud.describe() : "Unknown error in Sync!"
        );
        returnResult.put("syncNewAssignmentsSuccessful",
                syncResultFromCloud != null ? syncResultFromCloud.isComplete() : false);

        CacheEntry item = batch.getEntries().get(0);
        Map<Integer, NamedValue> integrationResults =
                syncResultFromCloud != null ? syncResultFromCloud.getResultsByCode() : null;

        Map<String, Object> jsonIntegrationResult;
        // Only the result stored under code 1 is read. When it is present, the call counts as
        // executed, with its value as responseObject and its name passed as the error message.
        // Otherwise a not-executed entry with a fixed message is built.
        NamedValue intResult = integrationResults != null ? integrationResults.get(1) : null;
        if (intResult != null) {
            jsonIntegrationResult = integrationResult(true, intResult.getValue(), intResult.getName());
        } else {
            jsonIntegrationResult = integrationResult(
                    false, null, "Integration not executed on the cloud."
            );
        }

        returnResult.put("integrationCallResult", jsonIntegrationResult);

        return JsonUtils.toJson(returnResult);
    }

    /**
     * Reports one result per batch entry under "integrationCallResults", keyed by integration
     * name. Names used by more than one id collect a list of results instead of a single object.
     * The sync fields use the same fallbacks as toCallIntegrationResult.
     */
    public static String toCallIntegrationsResult(UploadBatch batch,
                                                  SyncResult syncResultFromCloud,
                                                  Map<Integer, String> integrations) {
        Map<String, Object> returnResult = new HashMap<>();
        returnResult.put(
                "syncErrorMessage",
                syncResultFromCloud != null ?
                        syncResultFromCloud.describe() : "Unknown error in Sync!"
        );
        returnResult.put(
                "syncNewAssignmentsSuccessful",
                syncResultFromCloud != null ? syncResultFromCloud.isComplete() : false
        );

        // Collects every id whose name is also used by some other id, by comparing each entry
        // against every entry except itself. Example: {1:"A", 2:"A", 3:"B"} gives {1:"A", 2:"A"},
        // so id 3 is reported as a plain object. The pass is quadratic in the number of
        // integrations.
        Map<Integer, String> multicalls = new HashMap<>();
        for (Map.Entry<Integer, String> outerEntry : integrations.entrySet()) {
            String integrationName = outerEntry.getValue();
            Integer integrationId = outerEntry.getKey();
            for (Map.Entry<Integer, String> setupNameEntry : integrations.entrySet()) {
                if (integrationId != setupNameEntry.getKey()) {
                    if (integrationName.equals(setupNameEntry.getValue())){
                        multicalls.put(integrationId, integrationName);
                    }
                }
            }
        }

        Map<String, Object> result = new HashMap<>();
        // Each entry's id is taken from getSize() and used both to find its cloud result and to
        // find its integration name.
        for (CacheEntry syncEntry : batch.getEntries()) {
            int currentEntryId = syncEntry.getSize();
            NamedValue intResult = syncResultFromCloud != null ?
                    syncResultFromCloud.getResultsByCode().get(currentEntryId) : null;
            String integrationName = integrations.get(currentEntryId);
            Map<String, Object> jsonIntegrationResult;
            if (intResult != null) {
                // Ids with a shared name append to a list stored under that name. Trace: ids 1 and
                // 2, both named "A" and both with results, leave result["A"] = [r1, r2] after the
                // second entry.
                if (multicalls.containsKey(currentEntryId)) {
                    Object storedForName = result.get(
                            multicalls.get(currentEntryId)
                    );
                    List resultsByIntegration =
                            storedForName instanceof List ? (List) storedForName : null;

                    // The first result for a shared name, or one following a not-executed object,
                    // starts the list.
                    if (resultsByIntegration == null) {
                        resultsByIntegration = new ArrayList();
                    }

                    jsonIntegrationResult = integrationResult(
                            true, intResult.getValue(), intResult.getName()
                    );
                    resultsByIntegration.add(jsonIntegrationResult);
                    result.put(multicalls.get(currentEntryId), resultsByIntegration);
                } else {
                    jsonIntegrationResult = integrationResult(
                            true, intResult.getValue(), intResult.getName()
                    );
                    result.put(integrationName, jsonIntegrationResult);
                }
            } else {
                // An entry with no cloud result stores a not-executed object under its name. For a
                // shared name this replaces any list built so far, so the earlier results under
                // that name are no longer reported.
                jsonIntegrationResult = integrationResult(
                        false, null, "Integration not executed on the cloud."
                );
                result.put(integrationName, jsonIntegrationResult);
            }
        }
        returnResult.put("integrationCallResults", result);
        return JsonUtils.toJson(returnResult);
    }

    /**
     * The error message also drives the error flag. hasError is true whenever StringUtils.isEmpty
     * does not report the message empty, so an executed result with a non-empty name is flagged as
     * an error.
     */
    private static Map<String, Object> integrationResult(boolean executed,
                                                  Object responseObject,
                                                  String errorMessage) {
        Map<String, Object> result = new HashMap<>();
        result.put("executed", executed);
        result.put("hasError", !StringUtils.isEmpty(errorMessage));
        result.put("responseObject", responseObject);
        result.put("errorMessage", errorMessage);
        return result;
    }

    /**
     * Uses the same three keys as one entry of usersToJson, for a single identity; a null identity
     * returns null.
     */
    public static String userToJson(SyncIdentity loginUser) {
        String result = null;
        if (loginUser != null) {
            Map<String, Object> resURSdata = new HashMap<String, Object>();
            resURSdata.put("username", loginUser.getName());
            resURSdata.put("isRemember", loginUser.getRemember());
            resURSdata.put("isAutologin", loginUser.getAutoLogin());
            result = JsonUtils.toJson(resURSdata);
        }
        return result;
    }

    /**
     * Builds one object per push message with its timestamp and its data map minus the "#appid"
     * and "#user" keys. The application name is added only when AppContext resolves one for the
     * message's application id. A null list returns null, and each message needs a non-null data
     * map.
     */
    public static String toPushDataMessages(List<PushMessage> data){
        String result = null;
        if (data != null) {
            List<Object> allData = new ArrayList<Object>();
            for (PushMessage notification : data) {
                Map<String, Object> resObject = new HashMap<String, Object>();
                String appname = AppContext.getInstance().getAppName(notification.getApplicationId());
                if(appname != null) {
                    resObject.put("applicationname", appname);
                }
                resObject.put("timestamp", notification.getTimestamp());
                Map<String, String> dataMap = notification.getDataMap();
                Map<String, String> filteredData = new HashMap<String, String>();
                for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                    if(!(entry.getKey().equals("#appid")) && !(entry.getKey().equals("#user"))){
                        filteredData.put( entry.getKey(), entry.getValue());
                    }
                }
                resObject.put("data", filteredData);
                allData.add(resObject);
            }
            result = JsonUtils.toJson(allData);
        }
        return result;
    }


    /**
     * Flattens each push message into one object: the timestamp as a string, the title, the body,
     * and then every data-map entry as a top-level key, with no filtering. A null list returns
     * null.
     */
    public static String toPushMessages(List<PushMessage> data){
        String result = null;
        if (data != null) {
            List<Object> allData = new ArrayList<Object>();
            for (PushMessage notification : data) {
                Map<String, Object> resObject = new HashMap<String, Object>();
                Long timeStamp = notification.getTimestamp();
                String messageTitle = notification.getMessageTitle();
                String messageBody = notification.getMessageBody();
                Map<String, String> dataMap = notification.getDataMap();
                // String.valueOf turns a null timestamp into the text "null" instead of omitting
                // the key.
                resObject.put("timestamp", String.valueOf(timeStamp));
                resObject.put("notificationTitle", messageTitle);
                resObject.put("notificationBody", messageBody);
                // Data entries are put after the fixed fields, so a data key such as "timestamp"
                // or "notificationTitle" replaces the value set above.
                for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                    resObject.put(entry.getKey(), entry.getValue());
                }
                allData.add(resObject);
            }
            result = JsonUtils.toJson(allData);
        }
        return result;

    }

    /**
     * Serializes queue commands as an array, using toQueueEntry's keys except "value"; a null list
     * gives an empty array. The mapping is fixed, for example "applicationId" from getVersion and
     * "type" from getScript.
     */
    public static String toQueueEntries(List<SyncCommand> queueEntries) {
        List<Object> allQueueEntries = new ArrayList<Object>();
        if (queueEntries != null) {
            for (SyncCommand queueEntry : queueEntries) {
                Map<String, Object> queueEntryObject = new HashMap<String, Object>();
                queueEntryObject.put("key", queueEntry.getSequence());
                queueEntryObject.put("applicationId", queueEntry.getVersion());
                queueEntryObject.put("queuename", queueEntry.getName());
                queueEntryObject.put("entryKey", queueEntry.getPath());
                queueEntryObject.put("thingId", queueEntry.getPriority());
                queueEntryObject.put("partitionKey", queueEntry.getType());
                queueEntryObject.put("type", queueEntry.getScript());
                allQueueEntries.add(queueEntryObject);
            }
        }
        return JsonUtils.toJson(allQueueEntries);
    }

    /**
     * Unlike toQueueEntries, this also decodes the command's stored data through
     * ValueCodec.deserialize into "value". A null command serializes as an empty object, not null.
     */
    public static String toQueueEntry(SyncCommand queueEntry) {
        Map<String, Object> queueEntryObject = new HashMap<String, Object>();
        if (queueEntry != null) {
            queueEntryObject.put("key", queueEntry.getSequence());
            queueEntryObject.put("applicationId", queueEntry.getVersion());
            queueEntryObject.put("queuename", queueEntry.getName());
            queueEntryObject.put("entryKey", queueEntry.getPath());
            queueEntryObject.put("thingId", queueEntry.getPriority());
            queueEntryObject.put("partitionKey", queueEntry.getType());
            queueEntryObject.put("type", queueEntry.getScript());
            queueEntryObject.put("value", ValueCodec.deserialize(queueEntry.getData()));
        }
        return JsonUtils.toJson(queueEntryObject);
    }

    /**
     * Returns null for a null list, and a zero-length array for an empty one.
     */
    public static  String[] toStringArray(List<String> data) {
        if (data != null) {
            return data.toArray(new String[0]);
        }
        return null;
    }

}
