/*
 * Creates, lists, restores and deletes file copies of the app's storage areas in the app sandbox,
 * the primary external files directory or a second external volume. Each backup lives under
 * root/backupName/timestamp, holding the matching database files with everything up to the last
 * '#' removed, the area folders copied by their last path segment, and a JSON metadata file. A
 * restore first finds the newest timestamp if none is given, snapshots the current data into a
 * temporary sandbox backup, then copies files back with the current username and '#' prepended. If
 * the restore fails, the snapshot is restored before the error is rethrown. Regular backups are
 * then pruned by oldest timestamp to the configured maximum.
 */
package app.backup;

import app.config.StorageArea;
import app.config.StorageLocation;
import app.config.StoragePaths;

import android.util.Log;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import app.host.AppContext;
import app.host.BackupProvider;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.codec.FileUtils;
import app.codec.JsonUtils;
import app.codec.LogTags;

public class BackupManagerImpl implements BackupProvider {
    /**
     * Every timestamp directory needs this file: readMetadata throws without it, so restoring such
     * a directory fails and listing stops reading that location.
     */
    private final static String METADATA_FILENAME = "backupMetadata.json";
    /**
     * Root folder for the snapshots restoreBackup takes of current data; gatherTmpImport also
     * swaps this segment for TMPIMPORT to find an import area beside it.
     */
    private final static String TMPBACKUP = "#tmpbackup";
    private final static String TMPIMPORT = "#import";

    /**
     * Supplies the settings (current username, maximum backup count), the cloud service that maps
     * a StorageArea to its StoragePaths, and the Android context used for directory roots.
     */
    private AppContext environment;
    
    public BackupManagerImpl(AppContext environment) {
        this.environment = environment;
    }
    
    /**
     * Throws BMReadBackupMetadataError both when the metadata file is absent and when its JSON
     * parses to null; the result is cast unchecked to a string-keyed map.
     */
    private Map<String, Object> readMetadata(File backupDir) throws ClientException, IOException {
        Map<String, Object> metadata;
        File metadataFile = getMetadataFile(backupDir, false);
        if (!metadataFile.exists()) {
            throw new ClientException(ClientExceptionCode.BMReadBackupMetadataError,
                    "Error reading metadata file: " + backupDir.getAbsolutePath(),
                    LogTags.of("BackupManager"), null);
        }

        String metadataJson = FileUtils.readFile(metadataFile.getAbsolutePath());
        metadata = (Map<String, Object>) JsonUtils.fromJson(metadataJson);
        if (metadata == null) {
            throw new ClientException(ClientExceptionCode.BMReadBackupMetadataError,
                    "Could not read backup metadata from backupDir: "
                            + backupDir.getAbsolutePath(), LogTags.of("BackupManager"), null);
        }

        return metadata;
    }
    
    /**
     * A null or missing file reads as version 0, so a restored version file only matches a target
     * without one if it also holds 0. Text that is not an integer after trimming throws
     * NumberFormatException.
     */
    private Integer readVersion(File versionFile) {
        if (versionFile != null && versionFile.exists()) {
            String strVersion = FileUtils.readFile(versionFile.getAbsolutePath());
            return Integer.valueOf(strVersion.trim());
        }
        return 0;
    }
    
    /**
     * The tmp flag selects the snapshot root and turns off both the pre-restore snapshot and the
     * rollback, which stops a failed rollback from recursing.
     */
    private void restoreBackup(final StorageLocation backupLocation, String backupName,
            Long backupTimestamp, List<StorageArea> restoreDataStorageTypes, boolean isTmpRestore)
            throws ClientException {
        String rebuildBrand = environment.getSettings().getCurrentUsername();
        File restoreOrigin = null;
        try {
            // Snapshots live under the tmp root, which readBackups never searches, so their
            // timestamp cannot be looked up and must be passed in.
            if (isTmpRestore && backupTimestamp == null) {
                throw new ClientException(ClientExceptionCode.BMTmpBackupTimestampError,
                        "TmpBackup restore requires a backupTimestamp", 
                        LogTags.of("BackupManager"), null);
            }
            
            // With no timestamp, only the single given location is searched, and the newest backup
            // there is used.
            if (backupTimestamp == null) {
                List<StorageLocation> backupLocations = new ArrayList<StorageLocation>();
                backupLocations.add(backupLocation);
                List<Map<String, Object>> backups = readBackups(backupLocations, backupName);
                if (backups == null || backups.size() == 0) {
                    throw new ClientException(ClientExceptionCode.BMRestoreBackupError,
                            "Cannot restore backup (backupLocation=" + backupLocation.name()
                                    + ", backupName=" + backupName + ") since no version exists.",
                            LogTags.of("BackupManager"), null);
                }

                // readBackups sorts newest first, so the first entry is the latest backup.
                backupTimestamp = (Long) backups.get(0).get("backupTimestamp");
            }
            // Still reachable when the newest backup's metadata has no backupTimestamp entry.
            if (backupTimestamp == null) {
                throw new ClientException(ClientExceptionCode.BMTmpBackupTimestampError,
                        "Cannot restore backup (backupName=" + backupName + ", backupLocation="
                                + backupLocation.name() + ") since no timestamp could be resolved.", 
                        LogTags.of("BackupManager"), null);
            }
            // k, lets try a restore
            restoreOrigin = getBackupDir(backupLocation, backupName, backupTimestamp, isTmpRestore);
            // getBackupDir creates directories that are missing, so an unknown timestamp shows up
            // here as a metadata error rather than a missing directory.
            Map<String, Object> metadata = readMetadata(restoreOrigin);
            // The areas come from the backup's own metadata, not from the caller; a missing key
            // yields null, and the loop below then fails into the rollback path.
            List<StorageArea> dataStorageTypes = this
                . toDataStorageTypes((List<String>) metadata.get("dataStorageTypes"));

            // resolve current paths
            Map<StorageArea, StoragePaths> storagePathsLookup = new HashMap<StorageArea, StoragePaths>();
            // All paths are resolved before anything is changed, so a lookup failure aborts before
            // the snapshot or any copying.
            for (StorageArea dataStorageType : dataStorageTypes) {
                StoragePaths storagePaths  = environment.getCloudService().execute(dataStorageType);
                storagePathsLookup.put(dataStorageType, storagePaths);
            }

            // backup current data files if this is not a tmp rebuild
            if (!isTmpRestore) createBackup(StorageLocation.SANDBOX, backupName, backupTimestamp, null, dataStorageTypes, true);
            
            // now just 'restore'
            for (StorageArea dataStorageType : dataStorageTypes) {
                // The snapshot covers every area in the metadata, but only areas that are also in
                // restoreDataStorageTypes are overwritten.
                if (restoreDataStorageTypes.contains(dataStorageType)) {
                    StoragePaths storagePaths = storagePathsLookup.get(dataStorageType);
                    // The database files come back first, then the folder and the extra folder;
                    // restoreFolder wipes each target before copying.
                    restoreDatabase(dataStorageType, storagePaths.getDatabasePath(), restoreOrigin);
                    restoreFolder(dataStorageType, storagePaths.getFolderPath(), restoreOrigin);
                    restoreFolder(dataStorageType, storagePaths.getExtraFolderPath(), restoreOrigin);
                }
            }
        } catch (Exception ex) {
            // Rollback copies the snapshot back for all areas. If the rollback itself throws, that
            // exception propagates and the original error is not wrapped.
            if (!isTmpRestore) {
                try {
                    // A null timestamp means the failure happened before resolution, so no
                    // snapshot was taken.
                    if (backupTimestamp != null) {
                        restoreBackup(StorageLocation.SANDBOX, backupName, backupTimestamp,
                                StorageArea.allValues(), true);
                    }
                } catch (Exception restoreReentrantError) {
                    throw restoreReentrantError;
                }
            }
            throw new ClientException(ClientExceptionCode.BMRestoreBackupError,
                    "restoreBackup failed (backupName=" + backupName + ", backupLocation="
                            + backupLocation + ") error=" + ex.getMessage(), LogTags
                    .of("BackupManager"), ex);
        } finally {
            // Runs after any rollback, so the snapshot is removed on both success and failure.
            if (!isTmpRestore) deleteBackupDir(StorageLocation.SANDBOX, backupName, backupTimestamp, true);
        }
        // Reached only after a successful restore. The current username is selected and then
        // unselected on the cloud service, both read before the restore started.
        environment.getCloudService().select(rebuildBrand);
        environment.getCloudService().unselect(rebuildBrand);
    }
    
    /**
     * The target directory is the parent of the database path, e.g. "/d/db/bob#Masterdata.db"
     * gives "/d/db"; the path must contain a separator or substring fails on index -1.
     */
    private void restoreDatabase(StorageArea dataStorageType, String targetPath, File restoreOrigin) 
            throws ClientException, IOException {
        File targetDir = new File(targetPath.substring(0, targetPath.lastIndexOf(File.separator)));
        File[] files = listFilesOfType(dataStorageType, restoreOrigin);
        for (File file : files) {
            File targetFile = getRestoreTarget(file, targetDir, dataStorageType);
            Log.d("Backup", "" + targetFile.getAbsolutePath());
            // Version files carry the area token in their names, so they are listed together with
            // the data files. A mismatch throws before that version file is overwritten, but files
            // earlier in the unordered listing may already have been copied; the caller's rollback
            // then restores them.
            if (file.getName().endsWith("-ver")) {
                Integer restoreVersion = readVersion(file);
                Integer existingVersion = readVersion(targetFile);
                if (!restoreVersion.equals(existingVersion)) {
                    throw new ClientException(ClientExceptionCode.BMRestoreDatabaseError,
                            "Cannot restore database " + file.getName() + " due to version mismatch.", 
                            LogTags.of("BackupManager"), null);
                }
            }
            FileUtils.copyFile(file, targetFile, true);
        }
    }
    
    /**
     * A null path means the area has no such folder and is skipped; otherwise the target is
     * rebuilt from the backup subfolder with the same last name, e.g. "/files/attach" takes
     * restoreOrigin/attach.
     */
    private void restoreFolder(StorageArea dataStorageType, String path, File restoreOrigin) throws IOException {
        if (path != null) {
            File targetPath = new File(path);
            // Deleting first makes the target match the backup exactly, so files created after the
            // backup do not survive.
            if (targetPath.exists()) FileUtils.deleteRecursively(targetPath);
            if (!targetPath.exists()) {
                targetPath.mkdirs();
            }
            File restoreFolderOrigin = new File(restoreOrigin, targetPath.getName());
            FileUtils.copyDirectory(restoreFolderOrigin, targetPath, true);
        }
    }
    
    /**
     * restoreBackup and readBackups read back backupTimestamp, backupName, backupMetadata and
     * dataStorageTypes. The areas are later read as strings for StorageArea.valueOf, so they must
     * serialize as the constant names.
     */
    private void writeMetadata(File backupDir, String backupName, Long backupTimestamp,
            Map<String, String> metadata, List<StorageArea> backupDataStorageTypes, String appName) 
                    throws IOException {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("backupName", backupName);
        data.put("backupTimestamp", backupTimestamp);
        data.put("backupMetadata", metadata);
        data.put("clientPackagename", appName);
        data.put("dataStorageTypes", backupDataStorageTypes);
        String json = JsonUtils.toJson(data);
        Log.d("Backup", json);
        // The file is created empty first and then overwritten with the JSON.
        File metadataFile = getMetadataFile(backupDir, true);
        FileUtils.writeFile(json, metadataFile);
    }
    
    /**
     * Copies every file in the database's directory whose name has the area token, stripping the
     * prefix: "alice#Masterdata.db" is stored as "Masterdata.db" and restored for user bob as
     * "bob#Masterdata.db".
     */
    private void backupDatabase(StorageArea dataStorageType, String path, File targetDir) 
            throws IOException {
        File basePathFile = new File(path.substring(0, path.lastIndexOf(File.separator)));

        // If the parent is not a directory, listFiles returns null and the loop throws.
        // createBackup turns this into BMCreateBackupError.
        File[] files = listFilesOfType(dataStorageType, basePathFile);
        for (File file : files) {
            File targetFile = getBackupTarget(file, targetDir);
            FileUtils.copyFile(file, targetFile, true);
        }
    }
    
    /**
     * The source folder is created if missing, so the backup always contains a subfolder of that
     * name for restoreFolder to copy back, even when it is empty.
     */
    private void backupFolder(StorageArea dataStorageType, String path, File targetDir) 
            throws IOException {
        if (path != null) {
            File targetPath = new File(path);
            if (!targetPath.exists()) {
                targetPath.mkdirs();
            }
            File backupPath = new File(targetDir, targetPath.getName());
            FileUtils.copyDirectory(targetPath, backupPath, true);
        }
    }
    
    /**
     * Keeps at most maxBackups timestamp directories under the name, deleting the oldest ones:
     * with a maximum of 3 and 5 directories, deleteCount is 2 and the two smallest timestamps go.
     */
    private void pruneBackups(StorageLocation backupLocation, String backupName) 
            throws ClientException {
        // The true flag only creates the name directory if it is missing; the regular backups root
        // is always used.
        File nameDir = getNameDir(backupLocation, backupName, true);
        File[] backupDirs = nameDir.listFiles();
        Integer maxBackups = environment.getSettings().getMaxBackups();

        if (maxBackups == null) return;                     // N=null keeps all backups
        // A maximum of 0 deletes every directory, including the backup just written.
        if (backupDirs == null || backupDirs.length <= maxBackups) return;
        int deleteCount = backupDirs.length - maxBackups;
        List<Long> backupDirsTimestamps = new ArrayList<Long>();
        // Every entry must be named as a Long; any other name throws, and createBackup then
        // deletes the new backup.
        for (File backupDir : backupDirs) backupDirsTimestamps.add(Long.valueOf(backupDir.getName()));
        // Sorting numerically, not by name, keeps the order correct across digit counts, e.g. 999
        // before 1000.
        Collections.sort(backupDirsTimestamps);

        // now delete backupDirs[0..deleteCount]
        for (int i=0; i<deleteCount; i++) {
            Long backupTimestamp = backupDirsTimestamps.get(i);
            deleteBackupDir(backupLocation, backupName, backupTimestamp, false);
        }
    }
    
    /**
     * The caller's timestamp becomes the directory name. On any failure the whole directory is
     * deleted, including files of an earlier backup with the same timestamp.
     */
    private void createBackup(StorageLocation backupLocation, String backupName, Long timestamp,
            Map<String, String> backupMetadata, List<StorageArea> backupDataStorageTypes, 
            boolean isTmpBackup) throws ClientException {
        // Resolved outside the try, so a root-directory error propagates as is, with no cleanup.
        File backupDir = getBackupDir(backupLocation, backupName, timestamp, isTmpBackup);
        try {
            for (StorageArea dataStorageType : backupDataStorageTypes) {
                StoragePaths storagePaths  = environment.getCloudService().execute(dataStorageType);
                backupDatabase(dataStorageType, storagePaths.getDatabasePath(), backupDir);
                backupFolder(dataStorageType, storagePaths.getFolderPath(), backupDir);
                backupFolder(dataStorageType, storagePaths.getExtraFolderPath(), backupDir);
            }
            
            // write metadata
            writeMetadata(backupDir, backupName, timestamp, backupMetadata, backupDataStorageTypes,
                    environment.getAppContext().getPackageName());
            
            // prune old backups to get down to N backups (only for regular backups)
            if (!isTmpBackup) pruneBackups(backupLocation, backupName);
            
        } catch (Exception ex) {
            FileUtils.deleteRecursively(backupDir);
            throw new ClientException(ClientExceptionCode.BMCreateBackupError, 
                    ex.getMessage(), LogTags.of("BackupManager"), ex);
        }
    }

    
    /**
     * Returns null for null input; a name that is not a StorageArea constant makes valueOf throw
     * IllegalArgumentException.
     */
    private List<StorageArea> toDataStorageTypes(List<String> dataStorageTypes) {
        if (dataStorageTypes != null) {
            List<StorageArea> res = new ArrayList<StorageArea>();
            for (String s : dataStorageTypes) {
                StorageArea type = StorageArea.valueOf(s);
                res.add(type);
            }
            return res;
        }
        return null;
    }
    
    /**
     * Same parsing as toDataStorageTypes but yields each area's code; listings report areas this
     * way.
     */
    private List<Integer> toTypeIds(List<String> dataStorageTypes) {
        if (dataStorageTypes != null) {
            List<Integer> res = new ArrayList<Integer>();
            for (String s : dataStorageTypes) {
                StorageArea type = StorageArea.valueOf(s);
                res.add(type.code);
            }
            return res;
        }
        return null;
    }
    
    private void deleteBackupDir(StorageLocation backupLocation, String backupName,
            Long backupTimestamp, boolean isTmp) throws ClientException {
        File backupDir = getBackupDir(backupLocation, backupName, backupTimestamp, isTmp);
        if (backupDir.exists() && backupDir.isDirectory()) {
            FileUtils.deleteRecursively(backupDir);
        }
    }
    
    /**
     * A null location is chosen from the number of external files directories: more than one gives
     * REMOVABLESDCARD, exactly one gives INTERNALSDCARD, and none or null gives SANDBOX.
     */
    private StorageLocation resolveLocation(StorageLocation location) throws ClientException {
        File[] storageDirs = environment.getContext().getExternalFilesDirs(null);

        if (location == null) {
            if (storageDirs != null            &&
                    storageDirs.length > 1) {
                location = StorageLocation.REMOVABLESDCARD;
            } else if (storageDirs != null
                    && storageDirs.length == 1) {
                location = StorageLocation.INTERNALSDCARD;            
            } else {
                location = StorageLocation.SANDBOX;
            }
        }

        // try to resolve a manually specified SD-card location
        switch (location) {
            // Only an explicit or chosen removable card is checked, and it needs a second external
            // directory; other locations pass through unchanged.
            case REMOVABLESDCARD: {
                if (storageDirs == null || storageDirs.length < 2) {
                    throw new ClientException(ClientExceptionCode.BMNoRemovableSDCardAvailableError,
                            "No removable SDCard available.", LogTags.of("BackupManager"), null);
                }
            }
            break;
        }
            
        return location;
    }
    
    /**
     * Builds root/backupName/timestamp/ under the tmp or regular root and creates it if missing,
     * so callers always get a directory that exists.
     */
    private File getBackupDir(StorageLocation backupLocation, String backupName,
            Long backupTimestamp, boolean isTmp) throws ClientException {
        String backupPath = getRootDir(backupLocation, isTmp).getAbsolutePath()
                + File.separator + backupName + File.separator + backupTimestamp
                + File.separator;
        Log.d("Backup", "backupPath: " + backupPath);
        File backupDir = new File(backupPath);
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }
        return backupDir;
    }
    
    /**
     * Unlike resolveLocation, null here means every location, so listings cover all of them
     * instead of one automatically chosen location.
     */
    private List<StorageLocation> getLocations(StorageLocation location) {
        List<StorageLocation> backupLocations = new ArrayList<StorageLocation>();
        if (location != null) {
            backupLocations.add(location);
        } else {
            backupLocations.addAll(StorageLocation.allValues());
        }
        return backupLocations;
    }
    
    private File getMetadataFile(File backupDir, boolean createIfMissing) throws IOException {
        File metadataFile = new File(backupDir, METADATA_FILENAME);
        if (createIfMissing) {
            if (!metadataFile.exists()) {
                metadataFile.createNewFile();
            }
        }
        return metadataFile;
    }
    
    /**
     * The flag only controls whether a missing directory is created; the root is always the
     * regular one, never the tmp root.
     */
    private File getNameDir(StorageLocation backupLocation, String backupName, boolean isTmp)
            throws ClientException {
        String namePath = getRootDir(backupLocation, false).getAbsolutePath()
                + File.separator
                + backupName
                + File.separator;
        File nameDir = new File(namePath);
        if (isTmp && !nameDir.exists()) nameDir.mkdirs();
        return nameDir;
    }
    
    /**
     * SANDBOX uses the app files directory, INTERNALSDCARD the primary external files directory,
     * and REMOVABLESDCARD the second external one. The root is created if missing, and the call
     * throws when no root resolves.
     */
    private File getRootDir(StorageLocation backupLocation, boolean isTmp) 
            throws ClientException {
        File rootDir = null;
        String backupRoot = isTmp ? TMPBACKUP : "backups";

        // data root targets
        switch (backupLocation) {
            case SANDBOX: {
                rootDir = new File(environment.getContext().getFilesDir(), backupRoot);
            }
            break;
            case INTERNALSDCARD: {
                rootDir = new File(environment.getContext().getExternalFilesDir(null), backupRoot);
            }
            break;
            case REMOVABLESDCARD: {
                if (environment.getContext().getExternalFilesDirs(null).length > 1) {
                    rootDir = new File(environment.getContext().getExternalFilesDirs(null)[1], backupRoot);
                }
            }
            break;
        }
        if (rootDir != null && !rootDir.exists()) {
            rootDir.mkdirs();
        }
        if (rootDir == null) {
            throw new ClientException(
                    ClientExceptionCode.BMResolveRootDirectoryError,
                    "Could not resolve backup root directory.",
                    LogTags.of("BackupManager"), null);
        }

        return rootDir;
    }
    
    private File getBackupTarget(File file, File targetDir) {
        /*
         * As we might restore a backup into a database with a different name
         * we strip the brand name from db-files.
         */
        String name = file.getName();
        // Only the text after the last '#' is kept, so "a#b#X.db" becomes "X.db"; names without
        // '#' are unchanged.
        int hashIndex = name.lastIndexOf("#");
        if (hashIndex != -1) {
            name = name.substring(hashIndex + 1);
        }
        return new File(targetDir.getAbsolutePath() + File.separator + name);
    }
    
    /**
     * Reverses getBackupTarget by prepending the current username. The other areas keep their
     * names, but listFilesOfType returns no files for those areas, so restoreDatabase never
     * reaches that branch.
     */
    private File getRestoreTarget(File file, File baseDir, StorageArea storageType) {
        /*
         * As we might restore a backup into a database with a different name
         * we add the current brand with '#'.
         */
        String name = file.getName();
        switch (storageType) {
            case APPLICATIONDATA:
            case BUSINESSOBJECTS:
            case MASTERDATA:
            case BLOBSTORAGE:
            case ERRORS:
                name = environment.getSettings().getCurrentUsername() + "#" + name;
                break;
        }

        return new File(baseDir, name);
    }
    
    /**
     * Selects files whose name contains the area's token anywhere, so related files such as
     * version files match too. Areas without a token match nothing, and a base path that is not a
     * directory yields null.
     */
    private File[] listFilesOfType(final StorageArea type, File basePathFile) {
        File[] files = basePathFile.listFiles(new FilenameFilter() {
            public boolean accept(File file, String name) {
                String token = null;
                switch (type) {
                    case APPLICATIONDATA:
                        token = "ApplicationData";
                        break;
                    case BUSINESSOBJECTS:
                        token = "BusinessObject";
                        break;
                    case MASTERDATA:
                        token = "Masterdata";
                        break;
                    case BLOBSTORAGE:
                        token = "BlobStorage";
                        break;
                    case ERRORS:
                        token = "Error";
                        break;
                    default:
                        return false;
                }
                return name.contains(token);
            }
        });
        return files;
    }
    
    /**
     * Each entry takes its timestamp and name from the metadata file, not from the directory name.
     * Any failure, such as a non-numeric directory name or missing metadata, drops the rest of
     * that location silently. The comparator casts timestamps to Long, so every entry needs one.
     */
    private List<Map<String, Object>> readBackups(List<StorageLocation> backupLocations, String backupName) {
        List<Map<String, Object>> backups = new ArrayList<Map<String, Object>>();
        for (StorageLocation loc : backupLocations) {
            try {
                File backupNameDir = getNameDir(loc, backupName, false);
                if (backupNameDir.exists()) {
                    File[] backupDirs = backupNameDir.listFiles();
                    for (File backupDir : backupDirs) {
                        // The directory name is parsed only to find the directory; a name that is
                        // not a number throws here.
                        Long timestampMillisecs = Long.valueOf(backupDir.getName());
                        Map<String, Object> metadata = readMetadata(getBackupDir(loc, backupName,
                                timestampMillisecs, false));

                        Map<String, Object> backup = new HashMap<String, Object>();
                        backup.put("backupLocation", loc.code);
                        backup.put("backupTimestamp", (metadata.get("backupTimestamp")));
                        backup.put("backupName", metadata.get("backupName"));
                        backup.put("backupMetadata", metadata.get("backupMetadata"));
                        backup.put("dataStorageTypes", (toTypeIds((List<String>)metadata.get("dataStorageTypes"))));
                        backups.add(backup);
                    }
                }
            } catch (Exception ex) {
                // ignore
            }
        }
        
        // Newest first; restoreBackup relies on this order when it picks the first element.
        Collections.sort(backups, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                Long id1 = (Long) o1.get("backupTimestamp");
                Long id2 = (Long) o2.get("backupTimestamp");
                return id2.compareTo(id1);
            }
             
        });
        
        return backups;
    }
    
    /**
     * Each folder under a location's root is treated as a backup name and listed for that location
     * alone. A name found in several locations keeps only the list from the last location
     * searched, and names with no readable backups are left out.
     */
    private Map<String, List<Map<String, Object>>> collectAllBackups(List<StorageLocation> backupLocations) {
        Map<String, List<Map<String, Object>>> allBackups = new HashMap<String, List<Map<String, Object>>>();
        for (StorageLocation loc : backupLocations) {
            try {
                File backupRoot = getRootDir(loc, false);
                if (backupRoot.exists()) {
                    File[] backupNames = backupRoot.listFiles();
                    for (File backupNameDir : backupNames) {
                        String backupName = backupNameDir.getName();
                        List<Map<String, Object>> backupInfos = listBackups(loc, backupName);
                        if (!backupInfos.isEmpty()) {
                            allBackups.put(backupName, backupInfos);
                        }
                    }
                }
            } catch (Exception ex) {
                // ignore
            }
        }
        return allBackups;
    }
    
    /**
     * A null location is chosen automatically. This is a regular backup, so old backups with the
     * same name are pruned.
     */
    @Override
    public void backup(StorageLocation backupLocation, String backupName, Long timestamp,
            Map<String, String> backupMetadata, List<StorageArea> backupDataStorageTypes) 
                throws ClientException {
        StorageLocation location = resolveLocation(backupLocation);
        createBackup(location, backupName, timestamp, backupMetadata, backupDataStorageTypes, false);
    }

    /**
     * A null timestamp restores the newest backup in the resolved location only.
     */
    @Override
    public void restore(StorageLocation backupLocation, String backupName, Long backupTimestamp,
            List<StorageArea> restoreDataStorageTypes) throws ClientException {
        StorageLocation location = resolveLocation(backupLocation);
        restoreBackup(location, backupName, backupTimestamp, restoreDataStorageTypes, false);
    }

    /**
     * A null location lists every location instead of resolving one.
     */
    @Override
    public Map<String, List<Map<String, Object>>> listAllBackups(StorageLocation backupLocation) {
        return collectAllBackups(getLocations(backupLocation));
    }

    @Override
    public void delete(StorageLocation backupLocation, String backupName, Long backupTimestamp)
            throws ClientException {
        StorageLocation location = resolveLocation(backupLocation);
        deleteBackupDir(location, backupName, backupTimestamp, false);
    }
    
    /**
     * Removes every timestamp under the name in one location; tmp snapshots are under another root
     * and are unaffected.
     */
    @Override
    public void deleteAllByName(StorageLocation backupLocation, String backupName) throws ClientException {
        StorageLocation location = resolveLocation(backupLocation);
        
        File backupNameDir = getNameDir(location, backupName, false);
        if (backupNameDir.exists() && backupNameDir.isDirectory()) {
            FileUtils.deleteRecursively(backupNameDir);
        }
    }
    
    @Override
    public List<Map<String, Object>> listBackups(StorageLocation backupLocation, String backupName) {
        return readBackups(getLocations(backupLocation), backupName);
    }
    
    /**
     * Uses the first location, in allValues order, whose tmp root path with TMPBACKUP replaced by
     * TMPIMPORT exists, e.g. files/#tmpbackup becomes files/#import. getRootDir creates the tmp
     * root as a side effect. Locations that cannot resolve are skipped.
     */
    @Override
    public void gatherTmpImport(File targetDataPath, File targetFolderPath, String brand) 
            throws ClientException, IOException {
        
        // we might have a temporary import area in any location, check all
        File tmprebuildDir = null;
        for (StorageLocation backupLocation : StorageLocation.allValues()) {
            File tmpDir;
            try {
                tmpDir = getRootDir(backupLocation, true);
            } catch (ClientException ex) {
                // a location the device does not have, such as a missing removable card
                continue;
            }
            if (tmpDir == null) continue;
            File importDir = new File(tmpDir.getAbsolutePath().replaceAll(TMPBACKUP, TMPIMPORT));
            if (!importDir.exists()) continue;
            tmprebuildDir = importDir;
            break;
        }
        // Without an import area nothing is copied and no error is raised.
        if (tmprebuildDir == null) return;
        
        File[] files = tmprebuildDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.contains(".db");
            } 
        });
        for (File file : files) {
            try {
                // Adds brand and '#' in front, the same naming getRestoreTarget uses. A failure on
                // one file is ignored and copying continues.
                File targetFile = new File(targetDataPath, (brand+"#"+file.getName()));
                FileUtils.copyFile(file, targetFile, true);
            } catch (Exception ex) { }
        }
        // Each subdirectory is copied by name into targetFolderPath; unlike the file copies above,
        // failures here propagate.
        files = tmprebuildDir.listFiles(new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory();
            } 
        });
        for (File file : files) {
            File targetFile = new File(targetFolderPath, file.getName());
            FileUtils.copyDirectory(file, targetFile, true);
        }
    }

    /**
     * Null keeps every backup; the value takes effect at the next regular backup, when
     * pruneBackups reads it.
     */
    @Override
    public void setMaxBackupsToKeep(Integer N) throws ClientException {
        environment.getSettings().setMaxBackups(N);
    }
}
