/*
 * Stores application blobs on disk under a "blobs" root as
 * <applicationId>/<containername>/<path>/<filename>. The path helpers getEntryDirectory,
 * getContainerDir and getApplicationDir create folders on demand. getBlobFile also creates any
 * subfolders named inside filename, so every resolution touches the disk. A blob is written by
 * createFile, which leaves an empty file, followed by writeFile calls that append to it, and
 * readFile and getBlobDataAsBase64 read it back. touchFile removes whole directories, deleteFile
 * removes single files, renameFile hands a file to a FileUtils helper with the "#temp#" marker,
 * and clear wipes the root.
 */
package app.files;

import app.codec.Base64Utils;
import app.codec.FeatureFlags;
import app.codec.FileUtils;
import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.LogTarget;
import app.host.AppContext;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import dataaccess.FileService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;

public class BlobStorageFileIO implements FileService {
    /**
     * Root of every blob path; every requireInside check is bounded by it.
     */
    private final File blobRootDir;

    public BlobStorageFileIO(AppContext appContext) {
        File blobsDir;
        // The FeatureFlags result picks external or internal storage; either way the subdirectory
        // is named after the application record.
        if(FeatureFlags.parseBooleanOrDefault("false", true)) {
            blobsDir = appContext.getExternalSubdir(appContext.getAppRecord().getName());
        }else {
            blobsDir = appContext.getInternalSubdir(appContext.getAppRecord().getName());
        }
        this.blobRootDir = new File(blobsDir, "blobs");
        if (!blobRootDir.exists()) {
            blobRootDir.mkdirs();
        }
    }

    /**
     * Normalizes absolute paths before comparing, so ".." segments are resolved, and
     * Path.startsWith compares whole name elements. The bound is blobRootDir alone, not the
     * application or container directory below it. The file is returned as passed in.
     */
    private static File requireInside(File baseDir, File file) {
        Path base = baseDir.getAbsoluteFile().toPath().normalize();
        Path target = file.getAbsoluteFile().toPath().normalize();
        if (!target.startsWith(base)) {
            throw new IllegalArgumentException("Path is outside of " + base + ": " + file.getPath());
        }
        return file;
    }

    private File getApplicationDir(Integer applicationId) {
        // String.valueOf on the Integer gives the folder name; a null id yields a folder named
        // "null".
        File applicationDir = new File(blobRootDir, String.valueOf(applicationId));
        if (!applicationDir.exists()) {
            applicationDir.mkdirs();
        }
        return applicationDir;
    }

    /**
     * Returns quietly if the blob file does not exist. Otherwise it passes the file and the
     * "#temp#" marker to FileUtils.removeFileSuffixRecursive2 and wraps any IOException in a
     * ClientException. Resolving through getBlobFile has already created the entry directory and
     * any subfolders.
     */
    @Override
    public void renameFile(Integer applicationId, String containername, String path, String filename) throws ClientException {
        String operation = formatOperationLabel("commitTempFile", applicationId, containername, path, filename);
        OpsLogger.debug(LogTags.of("Dataaccess", "BlobStorageFileIO"), operation, LogTarget.CONSOLE_ONLY, getClass());
        File blobFile = getBlobFile(applicationId, containername, path, filename);
        if (!blobFile.exists()) return;
        try {
            FileUtils.removeFileSuffixRecursive2(blobFile, "#temp#");
        }catch (IOException e) {
            throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, operation + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageFileIO"), e);
        }
    }

    /**
     * Deletes a whole subtree chosen by which arguments are null. Both null removes the
     * application directory, a null path alone removes the container, and both set removes the
     * entry directory. A null containername with a non-null path matches no branch and only logs
     * the failure message.
     */
    @Override
    public void touchFile(Integer applicationId, String containername, String path) {
        File file = null;
        if (containername == null && path == null) {
            file = getApplicationDir(applicationId);
        } else if (containername != null && path == null) {
            file = getContainerDir(applicationId, containername);
        } else if (containername != null && path != null) {
            file = getEntryDirectory(applicationId, containername, path);
        }
        String operation = formatOperationLabel("fileDelete", applicationId, containername, path, null);
        if (file != null && file.exists()) {
            FileUtils.deleteRecursively(file);
            return;
        } else {
            OpsLogger.debug(LogTags.of("Dataaccess", "BlobStorageFileIO"), operation + " failed. Directory does not exist.", LogTarget.CONSOLE_ONLY, getClass());
        }
    }

    /**
     * Appends data[0..len) to an existing blob. createFile must have run first; otherwise a
     * ClientException is thrown instead of the file being created. Append mode makes successive
     * calls concatenate in call order.
     */
    @Override
    public void writeFile(Integer applicationId, String containername, String path, String filename, byte[] data, int len) throws ClientException {
        String operation = formatOperationLabel("fileAppend", applicationId, containername, path, filename);
        OpsLogger.debug(LogTags.of("Dataaccess", "BlobStorageFileIO"), operation, LogTarget.CONSOLE_ONLY, getClass());
        File blobFile = getBlobFile(applicationId, containername, path, filename);
        if (!blobFile.exists()) {
            throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, operation + " Cannot append to non-existing file: " + blobFile.getAbsolutePath(), LogTags.of("Dataaccess", "BlobStorageFileIO"), null);
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(blobFile, true);
            fileOutputStream.write(data, 0, len);
        } catch (IOException e) {
            throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, operation + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageFileIO"), e);
        } finally {
            // Closing in finally frees the handle even if write fails; a close error is also
            // reported as a ClientException.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, operation + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageFileIO"), e);
                }
            }
        }
    }

    /**
     * Removes the whole blob root for all applications; the getters later recreate missing
     * directories through mkdirs, which also creates parents.
     */
    @Override
    public void clear() throws ClientException {
        try {
            FileUtils.deleteRecursively(blobRootDir);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, "resetAll() failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageFileIO"), e);
        }
    }

    @Override
    public String getRoot() {
        return blobRootDir.getAbsolutePath();
    }

    /**
     * Deleting before createNewFile leaves an empty file even when one already existed, so the
     * following writeFile calls start from zero bytes.
     */
    @Override
    public void createFile(Integer applicationId, String containername, String path, String filename) throws ClientException {
        String operation = formatOperationLabel("fileCreate", applicationId, containername, path, filename);
        OpsLogger.debug(LogTags.of("Dataaccess", "BlobStorageFileIO"), operation, LogTarget.CONSOLE_ONLY, getClass());
        try {
            File blobFile = getBlobFile(applicationId, containername, path, filename);
            if (blobFile.exists()) {
                blobFile.delete();
            }
            blobFile.createNewFile();
            OpsLogger.debug(LogTags.of("Dataaccess", "BlobStorageFileIO"), operation + " Created new blobentry file: " + blobFile.getAbsolutePath(), LogTarget.CONSOLE_ONLY, getClass());
        } catch (IOException e) {
           throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, operation + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageFileIO"), e);
        }
    }

    /**
     * Returns the whole file content, or null when the path is not a regular file, for example
     * when it is missing or is a directory. Read errors become a ClientException.
     */
    @Override
    public byte[] readFile(Integer applicationId, String containername, String path, String filename) throws ClientException {
        File blobFile = getBlobFile(applicationId, containername, path, filename);
        if (blobFile != null && blobFile.isFile()) {
            try {
                return FileUtils.readFileBytes(blobFile.getAbsolutePath());
            } catch (Exception e) {
                String operation = formatOperationLabel("getBlobDataBinary", applicationId, containername, path, filename);
                throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, operation + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageFileIO"), e);
            }
        }
        return null;
    }

    /**
     * Builds a log label from the non-null arguments, and applicationId is always listed. For
     * example, ("fileCreate", 7, "img", "a", "b.png") gives "fileCreate(applicationId=7,
     * containername=img, path=a, filename=b.png)", and null fields other than applicationId are
     * omitted.
     */
    protected String formatOperationLabel(String methodName, Integer applicationId, String containername, String path, String filename){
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
        if (containername != null) {
            operationBuilder.append(", containername=");
            operationBuilder.append(containername);
        }
        if (path != null) {
            operationBuilder.append(", path=");
            operationBuilder.append(path);
        }
        if (filename != null) {
            operationBuilder.append(", filename=");
            operationBuilder.append(filename);
        }
        operationBuilder.append(")");
        return operationBuilder.toString();
    }

    public File getContainerDir(Integer applicationId, String containername) {
        // Builds blobs/<applicationId>/<containername>, checks that it stays under the root, and
        // creates it if missing.
        File containerDir = requireInside(blobRootDir, new File(blobRootDir, applicationId + File.separator + containername));
        if(!containerDir.exists()) {
            containerDir.mkdirs();
        }
        return containerDir;
    }

    public String getBlobDataAsBase64(Integer applicationId, String containername, String path, String filename) throws ClientException {
        try {
            // When the blob is missing, readFile returns null and ByteBuffer.wrap throws
            // NullPointerException, which the catch turns into a ClientException, so callers get
            // an exception rather than null.
            ByteBuffer byteBuffer = ByteBuffer.wrap(readFile(applicationId, containername, path, filename));
            return Base64Utils.encodeBase64(byteBuffer);
        }catch (Exception e) {
            String operation = formatOperationLabel("getBlobDataAsBase64", applicationId, containername, path, filename);
            throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, operation + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageFileIO"), e);
        }
    }

    /**
     * Resolves the blob under its entry directory. When filename contains the platform separator,
     * the part before the last one is created as subfolders: "x/y/z.bin" gives k = 3, creates x/y
     * and returns .../x/y/z.bin. In that branch a requireInside failure is wrapped in a
     * ClientException. In the plain branch it propagates as IllegalArgumentException.
     */
    public File getBlobFile(Integer applicationId, String containername, String path, String filename) throws ClientException {
        File blobEntryDir = getEntryDirectory(applicationId, containername, path);
        String fileSeparator = File.separator;
        if(filename.contains(fileSeparator)) {
            int k = filename.lastIndexOf(fileSeparator);
            String subfolders = filename.substring(0, k);
            try{
                //create any subdirectories necessary to hold the file
                File nestedSubDirs = requireInside(blobRootDir, new File(blobEntryDir.getAbsolutePath() + fileSeparator + subfolders));
                if(!nestedSubDirs.exists()) {
                    nestedSubDirs.mkdirs();
                }
                File blobFile = requireInside(blobRootDir, new File(nestedSubDirs, filename.substring(k + 1)));
                return blobFile;
            }catch (Exception e) {
                String operation = formatOperationLabel("getBlobFile", applicationId, containername, path, filename);
                throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, operation + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageFileIO"), e);
            }
        }
        File blobFile = requireInside(blobRootDir, new File(blobEntryDir, filename));
        return blobFile;
    }

    public File getEntryDirectory(Integer applicationId, String containername, String path) {
        // Joins id, container and path with the platform separator, so path may hold several
        // levels: 7, "img", "a/b" gives blobs/7/img/a/b. String concatenation turns a null part
        // into a folder named "null".
        File blobEntryDir = requireInside(blobRootDir, new File(blobRootDir, applicationId + File.separator + containername + File.separator + path));
        if (!blobEntryDir.exists()) {
            blobEntryDir.mkdirs();
        }
        return blobEntryDir;
    }

    /**
     * Removes one blob file; a missing file is logged at debug level and the method returns
     * without an error.
     */
    @Override
    public void deleteFile(Integer applicationId, String containername, String path, String filename) throws ClientException {
        File blobEntryFile = getBlobFile(applicationId, containername, path, filename);
        String operation = formatOperationLabel("fileDelete", applicationId, containername, path, filename);
        if (!blobEntryFile.exists()) {
            OpsLogger.debug(LogTags.of("Dataaccess", "BlobStorageFileIO"), operation + " failed. Blob file does not exist.", LogTarget.CONSOLE_ONLY, getClass());
            return;
        }
        OpsLogger.debug(LogTags.of("Dataaccess", "BlobStorageFileIO"), operation, LogTarget.CONSOLE_ONLY, getClass());
        blobEntryFile.delete();
    }
}
