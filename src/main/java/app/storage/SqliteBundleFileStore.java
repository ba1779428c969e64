/*
 * Records, per bundle file, whether it is executable, in the BundleFileMetadata table keyed by
 * file name, bundle name and application id, and applies staged file changes to a bundle's files.
 * remove walks the directory from getPendingBundleDirectory and turns each flagged file into a
 * copy or deletion of the file from getItemFile. Each copy or deletion comes with a matching
 * metadata upsert or delete, and the pending directory is deleted afterwards. getResource and
 * listResources read the table back as PoolEntry values, release drops one bundle's rows, and
 * clear empties both the inherited storage and the table. SQL and file errors are rethrown as
 * ClientException with a PersistenceSqliteError code.
 */
package app.storage;

import app.host.AppContext;
import dataaccess.ResourceService;
import sql.SqlUtils;
import app.files.ApplicationDataFileIO;
import app.config.LogTarget;
import app.config.PoolEntry;
import app.codec.FileUtils;
import app.codec.LogTags;
import app.codec.OpsLogger;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Keeps per-file metadata (the executable flag) of bundle files in the {@code BundleFileMetadata}
 * table, keyed by {@code (filename, bundlename, applicationId)}, on top of {@link ApplicationDataFileIO}.
 * Schema creation runs in the constructor.
 */
public class SqliteBundleFileStore extends ApplicationDataFileIO implements ResourceService {

    /**
     * Handle used by every query; it is supplied by the caller and never closed here.
     */
    private SQLiteDatabase database;

    public SqliteBundleFileStore(AppContext appContext, SQLiteDatabase database){
        super(appContext);
        this.database = database;
        // Runs after super so the table exists before any other method is called; IF NOT EXISTS
        // means constructing again on the same database keeps existing rows.
        createTable();
    }

    private boolean matchesAnySuffix(PoolEntry resource, String[] suffixes) {
        // A null entry or a null suffix array matches nothing, so listResources with null suffixes
        // returns an empty list.
        if (resource == null || suffixes == null) {
            return false;
        }
        // Tests the entry's script string against each suffix in turn and stops at the first hit;
        // an empty array matches nothing.
        for (String suffix : suffixes) {
            if (resource.getScript().endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /** Strips the delivery flag suffix ({@code .#add}, {@code .#add#E}, {@code .#rm}) from a relative path. */
    private String stripFlagSuffix(String relativePath) {
        if (relativePath == null) return null;
        // The longer .#add#E must be removed before .#add, otherwise run.sh.#add#E would become
        // run.sh#E instead of run.sh.
        String path = relativePath.replace(".#add#E", "");
        path = path.replace(".#add", "");
        path = path.replace(".#rm", "");
        return path;
    }

    /**
     * Walks the pending directory and applies each flagged file: {@code .#rm} deletes the target,
     * {@code .#add} copies it, {@code .#add#E} copies it as executable; metadata is updated accordingly.
     */
    private void applyFileChanges(Integer applicationId, String bundlename, File node, File root) throws ClientException, IOException {
        // listFiles returns null for a plain file, so only directories recurse; children are
        // handled before the node itself, so the tree is applied depth-first.
        File[] children = node.listFiles();
        if (children != null) {
            for (File child : children) {
                applyFileChanges(applicationId, bundlename, child, root);
            }
        }
        // Directories carry no flag and are only walked.
        if (!node.isFile()) {
            return;
        }
        String absPath = node.getAbsolutePath();
        String rootPrefix = root.getAbsolutePath() + File.separator;
        // Removing the root path plus separator gives the path relative to the pending root: with
        // root /p and file /p/lib/a.so.#add this yields lib/a.so.#add, which after stripping keys
        // both the target file and the metadata row.
        String relativePath = absPath.replace(rootPrefix, "");

        // The target is deleted only if it exists, and the result of delete is not checked; the
        // metadata row is deleted either way.
        if (relativePath.endsWith(".#rm")) {
            String fileName = stripFlagSuffix(relativePath);
            File destination = getItemFile(applicationId, bundlename, fileName);
            if (destination.exists()) {
                destination.delete();
            }
            deleteFileMetadata(applicationId, bundlename, fileName);
        } else {
            Boolean executable;
            String fileName;
            // A name ending in .#add#E does not end with .#add, so each flag reaches exactly one
            // branch.
            if (relativePath.endsWith(".#add")) {
                executable = Boolean.FALSE;
                fileName = stripFlagSuffix(relativePath);
            } else if (relativePath.endsWith(".#add#E")) {
                executable = Boolean.TRUE;
                fileName = stripFlagSuffix(relativePath);
            } else {
                // Files with no recognised flag are neither copied nor recorded.
                return;
            }
            // The copy runs before the flag is recorded, so a copy that throws leaves no new
            // metadata row for that file.
            FileUtils.copyFile(node, getItemFile(applicationId, bundlename, fileName), true);
            saveFileMetadata(applicationId, bundlename, fileName, executable);
        }
    }

    // ── Schema ───────────────────────────────────────────────────────────────────

    private void createTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS BundleFileMetadata (filename TEXT NOT NULL, bundlename TEXT NOT NULL, applicationId INTEGER NOT NULL, executable INTEGER NOT NULL, PRIMARY KEY (filename, bundlename, applicationId));");
    }

    /**
     * SneakyThrows lets the checked ClientException built below escape although this method
     * declares no checked exception.
     */
    @SneakyThrows
    @Override
    public PoolEntry getResource(Integer applicationId, String bundlename) {
        Cursor cursor = null;
        try {
            // A null column list returns every column in schema order, which is why the reads
            // below use positions 0 to 3 for filename, bundlename, applicationId and executable.
            cursor = database.query("BundleFileMetadata", null,
                    "applicationId = ? AND bundlename = ? AND executable = ?",
                    new String[]{String.valueOf(applicationId), bundlename, String.valueOf(SqlUtils.toInt(true))},
                    null, null, null);
            // Only the first executable row is returned; with several executable files in one
            // bundle, which comes first is not fixed because the query has no ordering. A bundle
            // with no executable file yields null.
            if (cursor.moveToFirst()) {
                PoolEntry resource = new PoolEntry(cursor.getString(0), cursor.getString(1), cursor.getInt(2),
                        SqlUtils.toBoolean(cursor.getInt(3)));
                return resource;
            }
            return null;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    formatOperationLabel("readBundleFileMetadataExecutable", applicationId, bundlename, null, null) + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "ApplicationDataDB"), e);
        } finally {
            // Closing in finally releases the cursor on both the return path and the throw path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes one file's row; a row that does not exist is not an error.
     */
    public void deleteFileMetadata(Integer applicationId, String bundlename, String fileName) throws ClientException {
        try {
            database.delete("BundleFileMetadata",
                    "applicationId = ? AND bundlename = ? AND filename = ?",
                    new String[]{String.valueOf(applicationId), bundlename, fileName});
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    formatOperationLabel("deleteBundleFileMetadata", applicationId, bundlename, fileName, null) + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "ApplicationDataDB"), e);
        }
    }

    public void saveFileMetadata(Integer applicationId, String bundlename, String fileName, Boolean executable) throws ClientException {
        ContentValues values = new ContentValues();
        try {
            values.put("filename", fileName);
            values.put("bundlename", bundlename);
            values.put("applicationId", applicationId);
            values.put("executable", SqlUtils.toInt(executable));
            // replace inserts, or on a conflict with the (filename, bundlename, applicationId)
            // primary key replaces the row, so adding the same file again only updates its
            // executable flag.
            database.replace("BundleFileMetadata", null, values);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    formatOperationLabel("insertOrUpdateBundleFileMetadata", applicationId, bundlename, fileName, executable) + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "ApplicationDataDB"), e);
        } finally {
            values.clear();
        }
    }

    /**
     * Applies the bundle's pending file changes onto its item files, then discards the pending
     * directory.
     */
    @Override
    public void remove(Integer applicationId, String bundlename) throws ClientException {
        String operationDescription = "commitBundleUpdate(applicationId=" + applicationId + ", bundlename=" + bundlename + ")";
        OpsLogger.debug(LogTags.of("Dataaccess", "ApplicationDataDB"), operationDescription, LogTarget.CONSOLE_ONLY, getClass());
        try {
            File tmpDir = getPendingBundleDirectory(applicationId, bundlename);
            // The pending directory is passed as both the start node and the root that relative
            // paths are measured from.
            applyFileChanges(applicationId, bundlename, tmpDir, tmpDir);
            // Reached only if every change applied; when one fails, the pending directory stays,
            // changes already made remain, and the error is wrapped below.
            FileUtils.deleteRecursively(tmpDir);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    operationDescription + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "ApplicationDataFileIO"), e);
        }
    }

    @Override
    public void clear() throws ClientException {
        try {
            // Inherited storage is cleared first; if it throws, the table keeps its rows.
            super.clear();
            database.execSQL("DELETE FROM BundleFileMetadata;");
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "resetAll() failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "ApplicationDataFileIO"), e);
        }
    }

    @Override
    public void release(Integer applicationId, String bundlename) throws ClientException {
        try {
            database.delete("BundleFileMetadata",
                    "applicationId = ? AND bundlename = ?",
                    new String[]{String.valueOf(applicationId), bundlename});
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    formatOperationLabel("deleteBundleFileMetadataAll", applicationId, bundlename, null, null) + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "ApplicationDataDB"), e);
        }
    }

    @Override
    public List<PoolEntry> listResources(Integer applicationId, String bundlename, String[] resourceSuffixes) throws ClientException {
        Cursor cursor = null;
        try {
            cursor = database.query("BundleFileMetadata", null,
                    "applicationId = ? AND bundlename = ?",
                    new String[]{String.valueOf(applicationId), bundlename},
                    null, null, null);
            List<PoolEntry> resources = new ArrayList<>();
            while (cursor.moveToNext()) {
                PoolEntry resource = new PoolEntry(cursor.getString(0), cursor.getString(1), cursor.getInt(2),
                        SqlUtils.toBoolean(cursor.getInt(3)));
                // Filtering happens in Java on the script value as each of the bundle's rows is
                // read.
                if (matchesAnySuffix(resource, resourceSuffixes)) {
                    resources.add(resource);
                }
            }
            return resources;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    formatOperationLabel("readServiceBundleFileMetadata", applicationId, bundlename, null, null) + " failed. " + OpsLogger.describeException(e), LogTags.of("Dataaccess", "ApplicationDataDB"), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
