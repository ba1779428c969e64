/*
 * Keeps per-application bundle files on disk under two sibling trees: a committed tree named
 * "bundles" and a pending tree named "#bundles", both under a root chosen at construction. Files
 * live at <tree>/<applicationId>/<bundlename>/<filename>, and each resolved path is checked to
 * stay within its tree. The pending tree holds marker files. setLocked creates an empty
 * <filename>.#add or .#add#E and drops any .#rm, and storeBytes appends data to that marker.
 * lockItem does the reverse: it creates .#rm and drops both add markers. The path helpers create
 * directories as they go, so lookups also create folders.
 */
package app.files;

import app.codec.FeatureFlags;
import app.codec.FileUtils;
import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.LogTarget;
import app.host.AppContext;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import dataaccess.BaseService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;

import lombok.SneakyThrows;

public class ApplicationDataFileIO implements BaseService {
    /**
     * Root of the committed tree; getItemFile, getCacheFile, exportItem and getRoot resolve
     * against it.
     */
    private final File bundlesDir;
    /**
     * Root of the pending tree, where all .#add, .#add#E and .#rm markers are kept; getBasePath
     * returns its path.
     */
    private final File pendingBundlesDir;

    public ApplicationDataFileIO(AppContext appContext) {
        File rootDir;
        // The FeatureFlags result picks external or internal storage; both branches use the
        // application record's name as the subdirectory.
        if(FeatureFlags.parseBooleanOrDefault("false", true)) {
            rootDir = appContext.getExternalSubdir(appContext.getAppRecord().getName());
        }else {
            rootDir = appContext.getInternalSubdir(appContext.getAppRecord().getName());
        }
        this.bundlesDir = new File(rootDir, "bundles");
        // Both trees are created here, but clear deletes them later; getBundleDir's mkdirs
        // recreates any missing parents, so later writes still find their directory.
        if (!this.bundlesDir.exists()) {
            this.bundlesDir.mkdirs();
        }

        this.pendingBundlesDir = new File(rootDir, "#bundles");
        if (!this.pendingBundlesDir.exists()) {
            this.pendingBundlesDir.mkdirs();
        }
    }

    /**
     * Builds base/<applicationId>/<bundlename>, rejects it if it normalizes outside the base, and
     * creates it if absent. For example, bundlename "../../x" with id 7 normalizes to a sibling of
     * the base and throws IllegalArgumentException before any mkdirs runs.
     */
    private File getBundleDir(boolean isPending, Integer applicationId, String bundlename) {
        File baseDir = isPending ? pendingBundlesDir : bundlesDir;
        File bundleDir = requireInside(baseDir, new File(baseDir, applicationId + File.separator + bundlename));
        if(!bundleDir.exists()) {
            bundleDir.mkdirs();
        }
        return bundleDir;
    }

    /**
     * Compares absolute, normalized paths, so ".." segments are resolved before the check.
     * Path.startsWith matches whole name elements, so a sibling such as "bundles2" does not count
     * as inside "bundles". The bound is only the given base, not the application or bundle
     * directory below it. The file is returned as passed in, not normalized.
     */
    private static File requireInside(File baseDir, File file) {
        Path base = baseDir.getAbsoluteFile().toPath().normalize();
        Path target = file.getAbsoluteFile().toPath().normalize();
        if (!target.startsWith(base)) {
            throw new IllegalArgumentException("Path is outside of " + base + ": " + file.getPath());
        }
        return file;
    }

    @SneakyThrows
    private File resolveBundleFile(boolean isPending, Integer applicationId, String bundlename, String filename) {
        File baseDir = isPending ? pendingBundlesDir : bundlesDir;
        File bundleDir = getBundleDir(isPending, applicationId, bundlename);
        String fileSeparator = File.separator;
        if(filename.contains(fileSeparator)) {
            int k = filename.lastIndexOf(fileSeparator);
            String subfolders = filename.substring(0, k);
            try{
                //create any subdirectories necessary to hold the file
                File nestedSubDirs = requireInside(baseDir, new File(bundleDir.getAbsolutePath() + fileSeparator + subfolders));
                if(!nestedSubDirs.exists()) {
                    nestedSubDirs.mkdirs();
                }
                File bundleFile = requireInside(baseDir, new File(nestedSubDirs, filename.substring(k + 1)));
                return bundleFile;
            }catch (Exception e) {
                String operation = "getBundleFile(bundleDirectory=" + bundleDir + ", filename=" + filename + ")";
                throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, operation + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "ApplicationDataFileIO"), e);
            }
        }
        File bundleFile = requireInside(baseDir, new File(bundleDir, filename));
        return bundleFile;
    }

    /**
     * Returns the absolute path of the pending tree when isPending is true, otherwise of the
     * committed tree.
     */
    private String getRootPath(boolean isPending) {
        File rootDir;
        rootDir = isPending ? pendingBundlesDir : bundlesDir;
        return rootDir.getAbsolutePath();
    }

    /**
     * Always resolves within the pending tree; every marker file is located through here.
     */
    private File getPendingBundleFile(Integer applicationId, String bundlename, String filename) {
        return resolveBundleFile(true, applicationId, bundlename, filename);
    }

    @Override
    public void clearCache(Integer applicationId, String bundlename) {
        // Removes both the committed bundle directory and its pending counterpart, so any markers
        // for files of that bundle are dropped too.
        File bundleDir = getCacheFile(applicationId, bundlename);
        if (bundleDir.exists()) {
            FileUtils.deleteRecursively(bundleDir);
        }

        //Also delete any pending files
        File pendingBundleDirectory = getPendingBundleDirectory(applicationId, bundlename);
        if (pendingBundleDirectory.exists()) {
            FileUtils.deleteRecursively(pendingBundleDirectory);
        }
    }

    @Override
    public File getCacheFile(Integer applicationId, String bundlename) {
        // Creates the directory if it does not exist, so callers get a directory even for a bundle
        // that was never written.
        return getBundleDir(false, applicationId, bundlename);
    }

    /**
     * Marks filename for removal in the pending tree. It creates an empty <filename>.#rm if
     * absent, then deletes both the .#add and .#add#E markers so no pending addition remains
     * beside the removal. Repeated calls leave the same state because the rm marker is only
     * created once. An IOException from createNewFile is wrapped in a ClientException.
     */
    @Override
    public void lockItem(Integer applicationId, String bundlename, String filename) throws ClientException {
        String operation = formatOperationLabel("fileDelete", applicationId, bundlename, filename, null);
        try {
            File rmBundleFile = getPendingBundleFile(applicationId, bundlename, filename + ".#rm");
            OpsLogger.debug(LogTags.of("Dataaccess", "ApplicationDataFileIO"), operation + " created rmBundleFile: " + rmBundleFile.getAbsolutePath(), LogTarget.CONSOLE_ONLY, getClass());
            if(!rmBundleFile.exists()) {
                rmBundleFile.createNewFile();
            }
            File addBundleFile = getPendingBundleFile(applicationId, bundlename, filename + ".#add");
            if(addBundleFile.exists()) {
                OpsLogger.debug(LogTags.of("Dataaccess", "ApplicationDataFileIO"), operation + " deleted addBundleFile: " + addBundleFile.getAbsolutePath(), LogTarget.CONSOLE_ONLY, getClass());
                addBundleFile.delete();
            }
            File addBundleFileE = getPendingBundleFile(applicationId, bundlename, filename + ".#add#E");
            if(addBundleFileE.exists()) {
                OpsLogger.debug(LogTags.of("Dataaccess", "ApplicationDataFileIO"), operation + " deleted addEBundleFile: " + addBundleFileE.getAbsolutePath(), LogTarget.CONSOLE_ONLY, getClass());
                addBundleFileE.delete();
            }
        }catch (IOException e) {
            throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, operation + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "ApplicationDataFileIO"), e);
        }

    }

    /**
     * Returns the pending tree's path, whereas getRoot returns the committed tree's path.
     */
    @Override
    public String getBasePath() {
        return getRootPath(true);
    }

    /**
     * Starts a pending addition. The marker suffix is .#add#E when executable is set, else .#add,
     * and the marker with the other suffix is left as it is. Deleting and recreating the marker
     * leaves it empty and discards bytes an earlier storeBytes appended, so this must run before
     * storeBytes. Any .#rm marker is then deleted, which cancels an earlier lockItem for the same
     * file.
     */
    @Override
    public void setLocked(Integer applicationId, String bundlename, String filename, boolean executable) throws ClientException {
        String operation = formatOperationLabel("fileAdd", applicationId, bundlename, filename, executable);
        OpsLogger.debug(LogTags.of("Dataaccess", "ApplicationDataFileIO"), operation, LogTarget.CONSOLE_ONLY, getClass());
        try {
            File fileE = getPendingBundleFile(applicationId, bundlename, filename + (executable ? ".#add#E" : ".#add"));
            if(fileE.exists()) {
                fileE.delete();
            }
            fileE.createNewFile();
            OpsLogger.debug(LogTags.of("Dataaccess", "ApplicationDataFileIO"), "Created addBundleFile: " + fileE.getAbsolutePath(), LogTarget.CONSOLE_ONLY, getClass());
            //Cancel removal
            File rmFile = getPendingBundleFile(applicationId, bundlename, filename + ".#rm");
            if(rmFile.exists()) {
                rmFile.delete();
                OpsLogger.debug(LogTags.of("Dataaccess", "ApplicationDataFileIO"), "Deleted rmBundleFile: " + rmFile.getAbsolutePath(), LogTarget.CONSOLE_ONLY, getClass());
            }
        }catch (IOException e) {
            throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, operation + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "ApplicationDataFileIO"), e);
        }
    }

    /**
     * Copies the committed bundle directory to another bundle name of the same application.
     */
    @Override
    public void exportItem(Integer applicationId, String bundlename, String targetBundlename) throws IOException {
        File exportBundleDir = getCacheFile(applicationId, bundlename);
        // getCacheFile has just created the directory if it was missing, so this return is taken
        // only when that creation failed.
        if (!exportBundleDir.exists()) {
            return;
        }
        File targetBundleDir = getCacheFile(applicationId, targetBundlename);
        // The flag passed to copyDirectory is true only when the target was absent and mkdirs here
        // succeeded; since getCacheFile already created the target, it is normally false.
        FileUtils.copyDirectory(exportBundleDir, targetBundleDir, !targetBundleDir.exists() && targetBundleDir.mkdirs());
    }

    /**
     * Deletes both trees entirely for every application; any failure, including runtime
     * exceptions, is rethrown as a ClientException.
     */
    @Override
    public void clear() throws ClientException {
        try {
            FileUtils.deleteRecursively(this.bundlesDir);
            FileUtils.deleteRecursively(this.pendingBundlesDir);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, "resetAll() failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "ApplicationDataFileIO"), e);
        }
    }

    @Override
    public String getRoot() {
        return getRootPath(false);
    }

    /**
     * Resolving through getItemFile creates the bundle directory and any subfolders named in
     * filename, even when the result is false. Only the committed tree is checked, so a file that
     * has only a pending .#add marker reports false.
     */
    @Override
    public boolean hasItem(Integer applicationId, String bundlename, String filename) {
        File bundleFile = getItemFile(applicationId, bundlename, filename);
        boolean result = (bundleFile != null && bundleFile.exists());
        String operation = formatOperationLabel("isBundleFileExists", applicationId, bundlename, filename, null);
        OpsLogger.debug(LogTags.of("Dataaccess", "ApplicationDataFileIO"), operation + ": " + result, LogTarget.CONSOLE_ONLY, getClass());
        return result;
    }

    @Override
    public File getItemFile(Integer applicationId, String bundlename, String filename) {
        return resolveBundleFile(false, applicationId, bundlename, filename);
    }

    /**
     * Builds a log label from the non-null arguments, while applicationId is always listed and is
     * left empty when null. For example, ("fileAdd", 7, "core", "x.js", true) gives
     * "fileAdd(applicationId=7, bundlename=core, filename=x.js, executable=true)", and a null
     * executable omits that part.
     */
    protected String formatOperationLabel(String methodName, Integer applicationId, String bundlename, String filename, Boolean executable){
        StringBuilder operationBuilder = new StringBuilder();
        if (methodName != null) {
            operationBuilder.append(methodName);
        }
        operationBuilder.append("(");
        operationBuilder.append("applicationId=");
        if (applicationId != null) {
            operationBuilder.append(applicationId);
        }else {
            operationBuilder.append("");
        }
        if (bundlename != null) {
            operationBuilder.append(", bundlename=");
            operationBuilder.append(bundlename);
        }
        if (filename != null) {
            operationBuilder.append(", filename=");
            operationBuilder.append(filename);
        }
        if (executable != null) {
            operationBuilder.append(", executable=");
            operationBuilder.append(executable);
        }
        operationBuilder.append(")");
        return operationBuilder.toString();
    }

    /**
     * Appends bytes[0..length) to the pending marker chosen by executable, so the flag must match
     * the one given to setLocked, or the other marker is targeted. A missing marker causes a throw
     * instead of being created. The stream opens in append mode, so successive calls concatenate
     * chunks in call order.
     */
    @Override
    public void storeBytes(Integer applicationId, String bundlename, String filename, byte[] bytes, int length,
            boolean executable) throws ClientException {
        File bundleFile = getPendingBundleFile(applicationId, bundlename,filename + (executable ? ".#add#E" : ".#add"));
        String operation = formatOperationLabel("fileAppend", applicationId, bundlename, filename, executable);
        if(!bundleFile.exists()) {
            throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, operation + " failed. File does not exists.", LogTags.of("Dataaccess", "ApplicationDataFileIO"), null);
        }
        OpsLogger.debug(LogTags.of("Dataaccess", "ApplicationDataFileIO"), operation + ", bundleFilePath=" + bundleFile.getAbsolutePath(), LogTarget.CONSOLE_ONLY, getClass());
        FileOutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(bundleFile, true);
            fileOut.write(bytes, 0, length);
        } catch (IOException e) {
            throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, operation + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "ApplicationDataFileIO"), e);
        } finally {
            // Closing in finally releases the handle even when write fails; a close failure is
            // also reported as a ClientException.
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, operation + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "ApplicationDataFileIO"), e);
                }
            }
        }
    }

    /**
     * Gives callers the pending directory of a bundle, creating it if absent; clearCache uses it
     * to remove pending markers.
     */
    public File getPendingBundleDirectory(Integer applicationId, String bundlename) {
        return getBundleDir(true, applicationId, bundlename);
    }
}
