package app.host;

import app.config.StorageArea;
import app.config.StorageLocation;

import com.ixlalix.operations.utils.ClientException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Records are grouped by location and name. A single record is deleted by its name and timestamp.
 */
public interface BackupProvider {
    void sendEventWithProperties(StorageLocation location, String name, Long timestamp, Map<String, String> properties, List<StorageArea> areas) throws ClientException;

    void sendEvent(StorageLocation location, String name, Long timestamp, List<StorageArea> areas) throws ClientException;

    Map<String, List<Map<String, Object>>> loadAllRecords(StorageLocation location);

    List<Map<String, Object>> loadRecords(StorageLocation location, String name);

    void deleteRecord(StorageLocation location, String name, Long timestamp) throws ClientException;

    void clearRecords(StorageLocation location, String name) throws ClientException;

    void removeAllForApp(Integer appId) throws ClientException;

    /**
     * Can fail with IOException as well as ClientException.
     */
    void transferFile(File source, File target, String name) throws ClientException, IOException;
}
