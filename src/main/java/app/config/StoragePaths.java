package app.config;

/**
 * Where one storage area keeps its database and folders; unused parts are null.
 */
public class StoragePaths {

    private final String databasePath;
    private final String folderPath;
    private final String extraFolderPath;

    /**
     * Nothing is checked here. Any path may be null, so callers test each one before using it.
     */
    public StoragePaths(String databasePath, String folderPath, String extraFolderPath) {
        this.databasePath = databasePath;
        this.folderPath = folderPath;
        this.extraFolderPath = extraFolderPath;
    }

    public String getDatabasePath() {
        return databasePath;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getExtraFolderPath() {
        return extraFolderPath;
    }
}
