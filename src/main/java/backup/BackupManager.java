/*
 * Maps the backup client API's method names to numeric ids for each API version, and sends each
 * call on to the bridge of the app context. buildLookup gives versions 1 and 2 the same eight
 * names with ids 1 to 8. invoke reads the location, name and timestamp up front and then switches
 * on the id. storageAreas turns the optional list of area codes into StorageArea values.
 */
package backup;

import app.codec.LogTags;
import app.config.StorageArea;
import app.config.StorageLocation;
import app.host.AppContext;
import clientapi.BaseManager;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client API of the backup provider. The parameter keys are those of the backup metadata:
 * backupLocation (StorageLocation code; absent lets the provider choose), backupName,
 * backupTimestamp (milliseconds; a new backup takes the current time when absent), backupMetadata
 * (an object of strings), dataStorageTypes (a list of StorageArea codes; absent means all areas).
 */
public class BackupManager extends BaseManager {

    public BackupManager(AppContext context) {
        super(context);
    }

    @Override
    protected Map<String, Short> buildLookup(short version) {
        Map<String, Short> lookup = new HashMap<>();
        // Any version other than 1 or 2 falls through the switch and gets an empty map.
        switch (version) {
            case 1:
            case 2:
                lookup.put("backup", (short) 1);
                lookup.put("restore", (short) 2);
                lookup.put("listAllBackups", (short) 3);
                lookup.put("listBackups", (short) 4);
                lookup.put("delete", (short) 5);
                lookup.put("deleteAllByName", (short) 6);
                lookup.put("setMaxBackupsToKeep", (short) 7);
                lookup.put("gatherTmpImport", (short) 8);
                break;
        }
        return lookup;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object invoke(int version, short methodId, Map<String, Object> params) throws ClientException {
        // Location, name and timestamp are read for every method, even those that ignore them. A
        // null code gives a null location rather than a lookup.
        Integer locationCode = valueOr("backupLocation", params, null);
        StorageLocation location = locationCode != null ? StorageLocation.fromCode(locationCode) : null;
        String name = valueOr("backupName", params, null);
        // The timestamp is typed as Number so that any boxed numeric type is accepted; longValue()
        // then converts it.
        Number timestamp = valueOr("backupTimestamp", params, null);
        switch (methodId) {
            case 1:
                // A backup with no timestamp is stamped with the current time, so a missing
                // backupTimestamp becomes System.currentTimeMillis() at the moment of the call.
                context.getBridge().backup(location, name,
                        timestamp != null ? timestamp.longValue() : System.currentTimeMillis(),
                        (Map<String, String>) valueOr("backupMetadata", params, null), storageAreas(params));
                return null;
            case 2:
                // Restore and delete pass null when no timestamp is given, rather than the current
                // time.
                context.getBridge().restore(location, name, timestamp != null ? timestamp.longValue() : null, storageAreas(params));
                return null;
            case 3:
                return context.getBridge().listAllBackups(location);
            case 4:
                return context.getBridge().listBackups(location, name);
            case 5:
                context.getBridge().delete(location, name, timestamp != null ? timestamp.longValue() : null);
                return null;
            case 6:
                context.getBridge().deleteAllByName(location, name);
                return null;
            case 7:
                context.getBridge().setMaxBackupsToKeep((Integer) valueOr("maxBackupsToKeep", params, null));
                return null;
            case 8:
                // An IOException from the gathering step is wrapped in a BackupManagerError
                // ClientException that keeps its message and cause.
                try {
                    context.getBridge().gatherTmpImport(new File((String) valueOr("targetDataPath", params, null)),
                            new File((String) valueOr("targetFolderPath", params, null)), (String) valueOr("brand", params, null));
                } catch (IOException e) {
                    throw new ClientException(ClientExceptionCode.BackupManagerError, e.getMessage(), LogTags.of("BackupManager"), e);
                }
                return null;
            // Any id outside 1 to 8 raises UnsupportedMethodError.
            default:
                throw new ClientException(ClientExceptionCode.UnsupportedMethodError,
                        "Unsupported methodId: " + methodId, LogTags.of("BackupManager"), null);
        }
    }

    private List<StorageArea> storageAreas(Map<String, Object> params) {
        List<Integer> codes = valueOr("dataStorageTypes", params, null);
        // When dataStorageTypes is null, every storage area is returned. Otherwise the codes are
        // converted in order: [2, 0] gives two areas, and an empty list gives an empty result.
        if (codes == null) {
            return StorageArea.allValues();
        }
        List<StorageArea> areas = new ArrayList<>();
        for (Integer code : codes) {
            areas.add(StorageArea.fromCode(code));
        }
        return areas;
    }
}
