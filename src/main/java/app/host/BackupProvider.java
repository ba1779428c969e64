/*
 * Backup operations on app storage, each scoped by a storage location and addressed by a backup
 * name and, where one copy is meant, a timestamp. Callers can save or restore chosen storage
 * areas, list or delete copies for one name or for all names, set how many to keep per app id, and
 * gather files for import. AppContext exposes its backup bridge through this type.
 */
package app.host;

import app.config.StorageArea;
import app.config.StorageLocation;

import com.ixlalix.operations.utils.ClientException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface BackupProvider {
    void backup(StorageLocation location, String name, Long timestamp, Map<String, String> properties, List<StorageArea> areas) throws ClientException;

    void restore(StorageLocation location, String name, Long timestamp, List<StorageArea> areas) throws ClientException;

    Map<String, List<Map<String, Object>>> listAllBackups(StorageLocation location);

    List<Map<String, Object>> listBackups(StorageLocation location, String name);

    void delete(StorageLocation location, String name, Long timestamp) throws ClientException;

    void deleteAllByName(StorageLocation location, String name) throws ClientException;

    void setMaxBackupsToKeep(Integer appId) throws ClientException;

    void gatherTmpImport(File source, File target, String name) throws ClientException, IOException;
}
