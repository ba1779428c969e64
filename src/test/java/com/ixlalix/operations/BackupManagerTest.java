/*
 * Tests BackupManager through the client API for a logged-in user, with global context data and
 * one bundle file under the application-data area standing for what a backup holds. The helpers
 * build requests and strip the "ok " prefix to parse lists. The tests cover newest-first listing,
 * restore of the latest or a chosen timestamp, deletion, and pruning to a maximum count. They also
 * cover copying an import folder into the given paths, and refusals for a missing backup or a
 * missing removable card.
 */
package com.ixlalix.operations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.codec.JsonUtils;
import app.config.StorageArea;
import app.host.AppContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * BackupManager through the client API, on the databases and files of a logged-in user: the
 * user's context data (ApplicationData database) and a bundle file stand for what is backed up.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {

    /**
     * Fixed ascending timestamps, so the listing order can be checked exactly.
     */
    private static final long T1 = 1700000000001L;
    private static final long T2 = 1700000000002L;
    private static final long T3 = 1700000000003L;

    private File bundleFile;

    @Before
    public void login() throws Exception {
        TestApp.start(null);
        TestApp.selectUser("anna");
        // Only the path is computed here; tests that need the file create it.
        bundleFile = new File(AppContext.getInstance().getCloudService().execute(StorageArea.APPLICATIONDATA).getFolderPath(), "5/b/index.js");
    }

    /**
     * The value is spliced in unescaped, so it must not contain quotes.
     */
    private static void setData(String value) throws Exception {
        assertEquals("ok null", TestApp.call("DataManager", 2, "setGlobalContextData", "{\"key\":\"k\",\"contextData\":\"" + value + "\"}"));
    }

    private static String data() throws Exception {
        return TestApp.call("DataManager", 2, "getGlobalContextData", "{\"key\":\"k\"}");
    }

    /**
     * metadata is raw JSON, left out when null.
     */
    private static String backup(String name, int location, long timestamp, String metadata) throws Exception {
        return TestApp.call("BackupManager", 2, "backup", "{\"backupName\":\"" + name + "\",\"backupLocation\":" + location
                + ",\"backupTimestamp\":" + timestamp + (metadata != null ? ",\"backupMetadata\":" + metadata : "") + "}");
    }

    /** Timestamps of the listed backups in the listed order. */
    private static List<Object> timestamps(String listed) {
        List<Object> timestamps = new ArrayList<>();
        // substring(3) drops "ok " before the list is parsed.
        for (Object backup : (List<?>) JsonUtils.fromJson(listed.substring(3))) {
            timestamps.add(((Map<?, ?>) backup).get("backupTimestamp"));
        }
        return timestamps;
    }

    private static Map<?, ?> listAll() throws Exception {
        return (Map<?, ?>) JsonUtils.fromJson(TestApp.call("BackupManager", 2, "listAllBackups", null).substring(3));
    }

    @Test
    public void backupsAreListedRestoredLatestOrByTimestampAndDeleted() throws Exception {
        bundleFile.getParentFile().mkdirs();
        Files.write(bundleFile.toPath(), "one".getBytes(StandardCharsets.UTF_8));
        setData("one");
        assertEquals("ok null", backup("daily", 2, T1, "{\"note\":\"first\"}"));
        setData("two");
        assertEquals("ok null", backup("daily", 2, T2, null));
        assertEquals("ok null", backup("weekly", 1, T3, null));
        setData("three");
        // Data and file are changed after the backups, so a restore visibly brings them back.
        assertTrue(bundleFile.delete());

        String listed = TestApp.call("BackupManager", 2, "listBackups", "{\"backupName\":\"daily\",\"backupLocation\":2}");
        // Newest first: T2 before T1.
        assertEquals(Arrays.asList(T2, T1), timestamps(listed));
        assertTrue(listed, listed.contains("\"backupMetadata\":{\"note\":\"first\"}"));
        // A location 1 backup lies under the external files folder, at
        // backups/<name>/<timestamp>/backupMetadata.json.
        assertTrue(new File(AppContext.getInstance().getContext().getExternalFilesDir(null), "backups/weekly/" + T3 + "/backupMetadata.json").exists());
        assertEquals(new HashSet<>(Arrays.asList("daily", "weekly")), listAll().keySet());

        // Without a timestamp the latest (T2) is restored: data "two", and the file as it was when
        // backed up.
        assertEquals("ok null", TestApp.call("BackupManager", 2, "restore", "{\"backupName\":\"daily\",\"backupLocation\":2}"));
        assertEquals("ok \"two\"", data());
        assertEquals("one", new String(Files.readAllBytes(bundleFile.toPath()), StandardCharsets.UTF_8));
        assertEquals("ok null", TestApp.call("BackupManager", 2, "restore", "{\"backupName\":\"daily\",\"backupLocation\":2,\"backupTimestamp\":" + T1 + "}"));
        assertEquals("ok \"one\"", data());

        assertEquals("ok null", TestApp.call("BackupManager", 2, "delete", "{\"backupName\":\"daily\",\"backupLocation\":2,\"backupTimestamp\":" + T2 + "}"));
        // After deleting T2 only T1 remains under daily.
        assertEquals(Arrays.asList(T1), timestamps(TestApp.call("BackupManager", 2, "listBackups", "{\"backupName\":\"daily\"}")));
        assertEquals("ok null", TestApp.call("BackupManager", 2, "deleteAllByName", "{\"backupName\":\"weekly\",\"backupLocation\":1}"));
        assertFalse(listAll().containsKey("weekly"));
    }

    @Test
    public void maxBackupsToKeepRemovesTheOldestOnTheNextBackup() throws Exception {
        backup("daily", 2, T1, null);
        backup("daily", 2, T2, null);
        assertEquals("ok null", TestApp.call("BackupManager", 2, "setMaxBackupsToKeep", "{\"maxBackupsToKeep\":1}"));
        // Setting the limit does not prune the existing two backups.
        assertEquals(Arrays.asList(T2, T1), timestamps(TestApp.call("BackupManager", 2, "listBackups", "{\"backupName\":\"daily\"}")));
        backup("daily", 2, T3, null);
        // The next backup prunes to the limit, keeping only the newest.
        assertEquals(Arrays.asList(T3), timestamps(TestApp.call("BackupManager", 2, "listBackups", "{\"backupName\":\"daily\"}")));
    }

    @Test
    public void theImportFolderIsCopiedIntoTheGivenAreasWithoutARemovableCard() throws Exception {
        // The import folder is "#import" under the app's files folder.
        File importDir = new File(AppContext.getInstance().getContext().getFilesDir(), "#import");
        assertTrue(new File(importDir, "bundles").mkdirs());
        Files.write(new File(importDir, "ApplicationData.db").toPath(), "db".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(importDir, "bundles/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        File data = Files.createTempDirectory("data").toFile();
        File folder = Files.createTempDirectory("folder").toFile();
        assertEquals("ok null", TestApp.call("BackupManager", 2, "gatherTmpImport", "{\"targetDataPath\":\"" + data
                + "\",\"targetFolderPath\":\"" + folder + "\",\"brand\":\"anna\"}"));
        // The database goes to the data path with the brand and "#" before its name; other files
        // keep their relative path under the folder path.
        assertEquals("db", new String(Files.readAllBytes(new File(data, "anna#ApplicationData.db").toPath()), StandardCharsets.UTF_8));
        assertEquals("a", new String(Files.readAllBytes(new File(folder, "bundles/a.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void restoreWithoutABackupAndAMissingRemovableCardAreRefused() throws Exception {
        setData("kept");
        String restore = TestApp.call("BackupManager", 2, "restore", "{\"backupName\":\"none\",\"backupLocation\":2}");
        assertTrue(restore, restore.contains("\"ErrorCode\": \"BMRestoreBackupError\"") && restore.contains("since no version exists"));
        // The refused restore leaves the current data unchanged.
        assertEquals("ok \"kept\"", data());
        // Location 0 needs a removable card, and none is present here.
        String removable = backup("daily", 0, T1, null);
        assertTrue(removable, removable.contains("\"ErrorCode\": \"BMNoRemovableSDCardAvailableError\""));
    }
}
