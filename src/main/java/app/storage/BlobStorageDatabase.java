/*
 * Stores blob transfer requests and blob metadata in two SQLite tables, BlobRequest and
 * BlobMetadata, next to the blob files handled by the inherited BlobStorageFileIO. The constructor
 * creates both tables if they are absent, and the JobService methods then each issue a query,
 * insert-or-replace, update or delete against them. Any failure is wrapped in a ClientException
 * with code PersistenceSqliteError. Filters are built as SQL text by buildWhereClause and
 * buildRequestWhere, which escape string values and leave out null filters, so a null argument
 * widens a match instead of emptying it. Requests are read back ordered by priority descending,
 * then cmdId ascending.
 */
package app.storage;

import app.config.BlobMetadataRecord;
import app.config.BlobPathEntry;
import app.config.ClearScope;
import app.config.ComponentMetadata;
import app.codec.LogTags;
import app.codec.OpsLogger;
import app.codec.StringUtils;
import app.codec.ValueCodec;
import app.files.BlobStorageFileIO;
import dataaccess.JobService;
import app.host.AppContext;
import sync.BlobRequestType;
import sync.SyncTask;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BlobStorageDatabase extends BlobStorageFileIO implements JobService {

    private final String tag =BlobStorageDatabase.class.getSimpleName();

    /**
     * SQLite handle supplied by the caller; every query in this class goes through it, and this
     * class never closes it.
     */
    private SQLiteDatabase database;

    public BlobStorageDatabase(AppContext ctxt, SQLiteDatabase database) {
        super(ctxt);

        this.database = database;

        // Must run before any other method touches the tables; IF NOT EXISTS keeps the rows of an
        // already existing database.
        createTables();

        afterCreate();
    }

    /**
     * Returns the cmdId of the first request row that matches type, application, container, path
     * and filename, or null if none matches. The path is compared with = because like is false. A
     * null argument drops its condition. startRun uses this so that queuing the same blob again
     * keeps its cmdId.
     */
    private Integer findCmdId(BlobRequestType requestType, Integer applicationId, String containername, String path, String filename) throws ClientException {
        Cursor cursor = null;
        try {
            cursor = this.database.query("BlobRequest", new String[]{"cmdId"},
                    this.buildRequestWhere(requestType, applicationId, containername, path, false, filename, "requestType", "applicationId", "containername", "path", "filename"),
                    null, null, null, null);

            if(cursor.moveToFirst()) {
                //
                // Blob request entry found, return command id
                //
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, this.formatOperationLabel("getCmdIdBlobRequest", applicationId, containername, path, filename) + " failed." + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageDB"), e);
        } finally {
            //
            // Free cursor resources
            //
            if(cursor != null) cursor.close();
        }
        //
        // No blob request entry found, return null
        //
        return null;
    }

    /**
     * Adds an equality test on colF to the buildWhereClause result when f is non-null, joining
     * with AND only if a condition already exists. Example: t=null, a=3, c="img", p="a/",
     * like=true, f=null gives applicationId=3 AND containername='img' AND path LIKE 'a/%'.
     */
    private String buildRequestWhere(BlobRequestType t, Integer a, String c, String p, boolean like, String f, String colT, String colA, String colC, String colP, String colF) {
        StringBuilder sb = new StringBuilder().append(this.buildWhereClause(t, a, c, p, like, colT, colA, colC, colP));
        if(f != null) {
            if(!StringUtils.isEmpty(sb.toString())) {
                sb.append(" AND ");
            }
            sb.append(colF).append("=").append(DatabaseUtils.sqlEscapeString(f));
        }
        return sb.toString();
    }

    /**
     * Appends one condition per non-null argument, joined by AND. t contributes its numeric code,
     * and strings are quoted by sqlEscapeString. If all arguments are null the result is empty,
     * and Android then runs the statement with no WHERE, so it matches every row. With like set, p
     * is a prefix match: p="docs" matches "docs", "docs/x" and also "docs2".
     */
    private String buildWhereClause(BlobRequestType t, Integer a, String c, String p, boolean like, String colT, String colA, String colC, String colP) {
        StringBuilder sb = new StringBuilder();
        if (t != null) {
            sb.append(colT).append("=").append(t.code);
        }
        if (a != null) {
            if(!StringUtils.isEmpty(sb.toString())) {
                sb.append(" AND ");
            }
            sb.append(colA).append("=").append(a);
        }
        if (c != null) {
            if(!StringUtils.isEmpty(sb.toString())) {
                sb.append(" AND ");
            }
            sb.append(colC).append("=").append(DatabaseUtils.sqlEscapeString(c));
        }
        if (p != null) {
            if(!StringUtils.isEmpty(sb.toString())) {
                sb.append(" AND ");
            }
            sb.append(colP);
            if (like) {
                sb.append(" LIKE ").append(DatabaseUtils.sqlEscapeString(p + "%"));
            } else {
                sb.append("=").append(DatabaseUtils.sqlEscapeString(p));
            }
        }
        return sb.toString();
    }

    private void afterCreate() {
    }

    /**
     * cmdId is the single INTEGER primary key, so SQLite uses it as the rowid and assigns a value
     * when a null is inserted, which startRun relies on. BlobMetadata's four-column key is what
     * lets replace overwrite a blob's row.
     */
    private void createTables() {
        this.database.execSQL("CREATE TABLE IF NOT EXISTS BlobRequest (cmdId INTEGER NOT NULL, requestType INTEGER NOT NULL, applicationId INTEGER NOT NULL, containername TEXT NOT NULL, path TEXT NOT NULL, filename TEXT NOT NULL, priority INTEGER NOT NULL, PRIMARY KEY (cmdId));");
        this.database.execSQL("CREATE TABLE IF NOT EXISTS BlobMetadata (applicationId INTEGER NOT NULL, containername TEXT NOT NULL, path TEXT NOT NULL, filename TEXT NOT NULL, mimeType TEXT, metaData BLOB, ttl INTEGER, timestamp INTEGER NOT NULL, PRIMARY KEY (applicationId, containername, path, filename));");
    }

    @Override
    public void configureJob(Integer a, String c, String p, String n, String m, Map<String, ?> meta, Integer t, Long ts) throws ClientException {
        ContentValues cv = new ContentValues();
        try {
            cv.put("applicationId", a);
            cv.put("containername", c);
            cv.put("path", p);
            cv.put("filename", n);
            cv.put("mimeType", m);
            cv.put("metaData", ValueCodec.serialize(meta));
            cv.put("ttl", t);
            cv.put("timestamp", ts);
            database.replace("BlobMetadata", null, cv);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, this.formatOperationLabel("insertOrUpdateBlobMetadata", a, c, p, n) + " failed." + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageDB"), e);
        } finally {

            //
            // Free ContentValues resources
            //
            cv.clear();
        }
    }

    @Override
    public List<BlobPathEntry> listJobs(Integer a, String c, String p) throws ClientException {
        StringBuilder sb = new StringBuilder();
        sb.append("applicationId").append("=").append(a);
        sb.append(" AND ");
        sb.append("containername").append("=").append(DatabaseUtils.sqlEscapeString(c));
        sb.append(" AND ");
        sb.append("path").append(" LIKE ").append(DatabaseUtils.sqlEscapeString(p + "%"));

        Cursor cursor = null;
        try {
            cursor = this.database.query("BlobMetadata", new String[]{"path", "filename", "timestamp"},
                    sb.toString(),
                    null, null, null, null, null);

            List<BlobPathEntry> entries = new ArrayList<>();
            while (cursor.moveToNext()) {
                entries.add(new BlobPathEntry(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
            return entries;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, this.formatOperationLabel("getBlobPathEntryTimestamps", a, c, p, null) + " failed." + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageDB"), e);
        } finally {
            //
            // Free cursor resources
            //
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public void updateJob(Integer a, String c, String p, String n, Long ts) throws ClientException {
        ContentValues cv = new ContentValues();
        try {
            cv.put("timestamp", ts);

            database.update("BlobMetadata", cv,
                    "applicationId = ? AND containername = ? AND path = ? AND filename = ?",
                    new String[]{String.valueOf(a), c, p, n});
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, this.formatOperationLabel("updateBlobMetadataTimestamp", a, c, p, n) + " failed." + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageDB"), e);
        } finally {
            //
            // Free ContentValues resources
            //
            cv.clear();
        }
    }

    @Override
    public void removeJob(Integer a, String c, String p, String n) throws ClientException {
        // With no filename, the path becomes a prefix match so a whole folder tree is deleted;
        // with a filename, the path must match exactly. Null a, c or p drop their condition, which
        // is how setSchedule removes all metadata of one application.
        boolean likeClause = n == null;
        try {
            String whereClause = this.buildRequestWhere(null, a, c, p, likeClause, n, null, "applicationId", "containername", "path", "filename");
            database.delete("BlobMetadata", whereClause, null);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, this.formatOperationLabel("deleteBlobMetadata", a, c, p, n) + " failed." + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageDB"), e);
        }
    }

    @Override
    public int countRuns(BlobRequestType t, Integer a, String c, String p) throws ClientException {
        // Counts requests matching the non-null filters, with path as a prefix; the long count
        // from queryNumEntries is narrowed to int.
        try {
            String whereClause = this.buildWhereClause(t, a, c, p, true, "requestType", "applicationId", "containername", "path");
            return (int) DatabaseUtils.queryNumEntries(this.database, "BlobRequest", whereClause, null);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, this.formatOperationLabel("countBlobRequests", a, c, p, null) + " failed." + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageDB"), e);
        }
    }

    @Override
    public void cancelJob(Integer cmdId) throws ClientException {
        // Deleting a cmdId that does not exist removes nothing and raises no error.
        try {
            database.delete("BlobRequest", "cmdId = ?", new String[]{String.valueOf(cmdId)});
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "deleteBlobRequest(cmdId=" + cmdId + ") failed." + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageDB"), e);
        }
    }

    @Override
    public void startRun(BlobRequestType t, Integer a, String c, String p, String f, Integer prio) throws ClientException {
        ContentValues cv = new ContentValues();
        try {
            // An existing request for the same blob and type keeps its cmdId, so replace
            // overwrites it in place and only its priority changes; its position among equal
            // priorities stays the same.
            Integer cmdId = this.findCmdId(t, a, c, p, f);

            if (cmdId != null) {
                //
                // cmdId found
                //
                cv.put("cmdId", cmdId);
            } else {
                // A null key lets SQLite assign the rowid, normally the largest existing cmdId
                // plus one, e.g. 6 when rows 1 to 5 exist.
                cv.putNull("cmdId");
            }
            cv.put("requestType", t.code);
            cv.put("applicationId", a);
            cv.put("containername", c);
            cv.put("path", p);
            cv.put("filename", f);
            cv.put("priority", prio);
            database.replace("BlobRequest", null, cv);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, this.formatOperationLabel("insertOrUpdateBlobRequest", a, c, p, f) + " failed." + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageDB"), e);
        } finally {
            //
            // Free ContentValues resources
            //
            cv.clear();
        }
    }

    @Override
    public void clear() throws ClientException {
        try {
            database.execSQL("DELETE FROM BlobRequest;");
            database.execSQL("DELETE FROM BlobMetadata;");
            // Runs after both tables are emptied; if a DELETE fails, the catch is reached before
            // the files are touched.
            super.clear();
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "resetAll() failed." + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageDB"), e);
        }
    }

    @Override
    public List<SyncTask> fetchRuns(Set<Integer> a) {
        StringBuilder sb = new StringBuilder();
        int n = a != null ? a.size() : 0;
        if (n > 0) {
            int i = 0;
            for (Integer cmp : a) {
                if (i > 0) {
                    sb.append(" OR ");
                }
                sb.append("applicationId").append("=").append(cmp);
                i++;
            }
        }

        Cursor cursor = null;
        try {
            cursor = this.database.query("BlobRequest", null,
                    !StringUtils.isEmpty(sb.toString()) ? sb.toString() : null,
                    null, null, null, "priority DESC, cmdId ASC", null);

            List<SyncTask> entries = new ArrayList<>();
            while (cursor.moveToNext()) {
                // With a null projection, columns follow table order: 0 cmdId, 1 requestType, 2
                // applicationId, 3 containername, 4 path, 5 filename.
                entries.add(new SyncTask(BlobRequestType.fromCode(cursor.getInt(1)), cursor.getInt(0), cursor.getInt(2), cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            }
            return entries;
        } catch (Exception e) {
            // fetchRuns declares no checked exception, so throwUnchecked throws the
            // ClientException without a throws clause.
            throw throwUnchecked(new ClientException(ClientExceptionCode.PersistenceSqliteError, "getBlobRequestsByApplicationIds(applicationIds=" + (a != null ? a.toString() : "") + ") failed." + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageDB"), e));
        } finally {
            //
            // Free cursor resources
            //
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public Long createJob(Integer a, String c, String p, String n) throws ClientException {
        Cursor cursor = null;
        try {
            cursor = this.database.query("BlobMetadata", new String[]{"timestamp"},
                    "applicationId = ? AND containername = ? AND path = ? AND filename = ?",
                    new String[]{String.valueOf(a), c, p, n},
                    null, null, null);

            if (cursor.moveToFirst()) {
                //
                // Blob metadata entry found, return timestamp field
                //
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, this.formatOperationLabel("getBlobMetadataTimestamp", a, c, p, n) + " failed." + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageDB"), e);
        } finally {
            //
            // Free cursor resources
            //
            if (cursor != null) cursor.close();
        }
        //
        // No blob metadata entry found, return 0
        //
        return 0L;
    }

    @Override
    public ComponentMetadata getJobStatus(Integer a, String c, String p, String n, boolean includeData) throws ClientException {

        BlobMetadataRecord meta = this.getJob(a, c, p, n);
        ComponentMetadata chunk = null;

        if (meta != null) {

            String val = null;

            if(includeData) {
                val = this.getBlobDataAsBase64(a, c, p, n);
            }

            File f = this.getBlobFile(a, c, p, n);

            String absfile = (f != null && f.isFile()) ? f.getAbsolutePath() : null;

            chunk = new ComponentMetadata(a, c, p, n, meta.getMimeType(), meta.getMetadata(), meta.getTtl(), val, absfile, meta.getTimestamp());
        }

        return chunk;
    }

    @Override
    public void setSchedule(Integer appId, ClearScope mode) throws ClientException {

        //
        // Flush cache i.e. remove metadata according application identifier
        //
        switch(mode) {
            // Wipes both tables and the files for every application, not only appId.
            case CURRENTUSER:
                this.clear();
                break;
            default:
                // Passing only appId removes that application's metadata across all containers and
                // paths; BlobRequest rows are left in place by this branch.
                this.removeJob(appId, null, null, null);
                this.touchFile(appId, null, null);
                break;
        }
    }

    @Override
    public List<SyncTask> listRuns(BlobRequestType t, Integer a, String c, String p, Integer limit) throws ClientException {
        String sql = this.buildWhereClause(t, a, c, p, true, "requestType", "applicationId", "containername", "path");

        Cursor cursor = null;
        try {
            cursor = this.database.query("BlobRequest", null, sql, null, null, null, "priority DESC, cmdId ASC", limit != null ? String.valueOf(limit) : null);

            List<SyncTask> entries = new ArrayList<>();
            while (cursor.moveToNext()) {
                entries.add(new SyncTask(BlobRequestType.fromCode(cursor.getInt(1)), cursor.getInt(0), cursor.getInt(2), cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            }
            return entries;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, this.formatOperationLabel("getBlobRequests", a, c, p, null) + " failed." + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageDB"), e);
        } finally {
            //
            // Free cursor resources
            //
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public Integer countJobs() throws ClientException {
        Cursor cursor = null;
        try {
            cursor = this.database.query("BlobRequest", new String[]{"MAX(cmdId)"}, null, null, null, null, null);
            if (cursor.moveToNext()) {
                if (cursor.isNull(0)) {
                    return 1;
                } else {
                    return cursor.getInt(0) + 1;
                }
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "nextCmdIdBlobRequest() failed." + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageDB"), e);
        } finally {
            //
            // Free cursor resources
            //
            if (cursor != null) cursor.close();
        }
        //
        // Initial cmdId starts with 1
        //
        return 1;
    }

    @Override
    public BlobMetadataRecord getJob(Integer applicationId, String containername, String path, String filename) throws ClientException {
        Cursor cursor = null;
        try {
            // The null projection makes the indexes below follow table column order:
            // applicationId, containername, path, filename, mimeType, metaData, ttl, timestamp.
            cursor = this.database.query("BlobMetadata", null, "applicationId = ? AND containername = ? AND path = ? AND filename = ?",
                    new String[]{String.valueOf(applicationId), containername, path, filename},
                    null, null, null);
            if (cursor.moveToFirst()) {
                Integer a = cursor.getInt(0);
                String c = cursor.getString(1);
                String p = cursor.getString(2);
                String n = cursor.getString(3);
                String mimeType = cursor.getString(4);
                Map<String, String> md = (Map<String, String>) ValueCodec.deserialize(cursor.getBlob(5));
                Integer ttl = null;
                // isNull is checked because getInt would turn a stored NULL ttl into 0.
                if (!cursor.isNull(6)) {
                    ttl = cursor.getInt(6);
                }
                Long ts = cursor.getLong(7);
                return new BlobMetadataRecord(a, c, p, n, mimeType, md, ttl, ts);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, this.formatOperationLabel("getBlobMetadata", applicationId, containername, path, filename) + " failed." + OpsLogger.describeException(e), LogTags.of("Dataaccess", "BlobStorageDB"), e);
        } finally {
            //
            // Free cursor resources
            //
            if (cursor != null) cursor.close();
        }
        //
        // No blob metadata entry found, return null
        //
        return null;
    }

    //
    // Rethrows a checked exception without declaring it
    //
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        // Generics are erased, so the cast does nothing at runtime and the original exception is
        // thrown unchanged. The RuntimeException return type is never produced; it only lets
        // callers write throw.
        throw (T) thrown;
    }

}
