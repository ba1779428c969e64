/*
 * Robolectric tests of DataManager calls, each sent through TestApp.call with the manager name, a
 * number (2 in dm, 1 in dm1) and a JSON parameter string, checking an answer that starts with "ok
 * " or "error ". The @Before method writes a user, applications 7 and 8 with three pools, entries
 * o1 and c1, sync stamps and application references directly through the stores, and makes a
 * module current. Parameters are built with Gson from alternating key/value lists, nested objects
 * often passed as already-serialized JSON strings. assertJson and assertError compare answers
 * loosely, and fillAndWipe reports which stores a reset left filled.
 */
package com.ixlalix.operations;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixlalix.operations.services.firebase.FCMMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import app.codec.HashUtils;
import app.codec.ValueCodec;
import app.config.ModuleKind;
import app.config.NamedField;
import app.config.ValueType;
import app.host.AppContext;
import dataaccess.ServiceClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The DataManager jobs as the JavaScript calls them through ClientApiModule, with a user logged in
 * (its MobileUser row and selection, as the login does), two applications and their pools, entries
 * and sync timestamps written with the stores' own calls as the sync does, and a module of the main
 * bundle current; the main bundle references both applications (AppManager setApplicationReferences),
 * so their pools are in its reach. Pools: order (orders, standard; fields customer, amount; entry o1, immutable as
 * from the server), customer (orders, standard; c1) and item (stock, masterdata).
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    /**
     * The app singleton after TestApp.start and its cloud service, whose schema, projects, handler
     * and executor stores the tests write and read directly.
     */
    private AppContext app;
    private ServiceClient store;

    @Before
    public void startWithUserAndPools() throws Exception {
        TestApp.start(null);
        app = AppContext.getInstance();
        store = app.getCloudService();
        // Creates a user with a SHA-256 hex of the password; selectApp then points the app at that
        // user before the stores are filled.
        store.getSchema().createUser("anna", HashUtils.sha256Hex("secret"), "token", true, false, System.currentTimeMillis());
        app.selectApp("anna");
        fillStores();
        // Pool 13 (customer) goes under application 7 with entry c1; pool 12 (item) goes under
        // application 8 with the true flag and is listed later with pooltype 1.
        store.getHandler().updateProject(7, 13, "customer", false, group(), fields("customer", "name"), new ArrayList<>());
        store.getHandler().saveData(7, 13, 1, "c1", ValueCodec.serialize(bo("customer", "Ada", "name", "Ada Lovelace")), true);
        store.getHandler().updateProject(8, 12, "item", true, group(), fields("customer", "amount"), new ArrayList<>());
        // These arguments reappear in listBusinessObjectPoolsSyncTimestamps: pool 11 gives groupId
        // 1, thingIdAck 5, timestamp 1000 for order, pool 12 gives 1, 6, 2000 for item; customer
        // pool 13 gets none and is never listed there.
        store.getHandler().setQuota(11, 1, 5, 1000L);
        store.getHandler().setQuota(12, 1, 6, 2000L);
        assertEquals("ok null", TestApp.call("AppManager", 2, "setApplicationReferences", json("applicationNames", "[\"orders\",\"stock\"]")));
    }

    /** Application names, the order pool with o1, and module orderList of the main bundle, made current. */
    private void fillStores() throws Exception {
        // Ids 7 and 8 get their application names; 7 is what answers show as applicationId and
        // what table names and blob paths carry.
        store.getProjects().setName(7, "orders");
        store.getProjects().setName(8, "stock");
        store.getHandler().updateProject(7, 11, "order", false, group(), fields("customer", "amount"), new ArrayList<>());
        // o1 is saved with the flag true; the delete test shows it then needs forceDelete.
        store.getHandler().saveData(7, 11, 1, "o1", ValueCodec.serialize(bo("customer", "Ada", "amount", 3)), true);
        // Registers module orderList of the main bundle, then callModule makes it current;
        // fillAndWipe runs this again before each wipe.
        store.getExecutor().updateBundleDetails(false, 0, "OperationsMainBundle", "orderList", null, ModuleKind.MODULE, (short) 1, null, null, null, null, null);
        assertEquals("ok null", TestApp.call("ModuleManager", 2, "callModule", json("modulename", "orderList")));
    }

    /**
     * Group id 1, which the sync stamps report as groupId 1.
     */
    private static Map<Integer, String> group() {
        Map<Integer, String> groups = new HashMap<>();
        groups.put(1, "all");
        return groups;
    }

    /**
     * Column 1 is always a string; column 2 is INT only when named amount, so order and item get
     * an INT amount and customer a string name.
     */
    private static SortedMap<Short, NamedField> fields(String text, String other) {
        SortedMap<Short, NamedField> fields = new TreeMap<>();
        fields.put((short) 1, new NamedField(text, Arrays.asList(text), ValueType.STRING));
        fields.put((short) 2, new NamedField(other, Arrays.asList(other), other.equals("amount") ? ValueType.INT : ValueType.STRING));
        return fields;
    }

    /**
     * Pairs each key with the value after it in an insertion-ordered map; an odd count throws
     * ArrayIndexOutOfBoundsException and a non-String key ClassCastException.
     */
    private static Map<String, Object> bo(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Values that are already JSON strings, such as order(...), are written as JSON strings, not
     * as nested objects.
     */
    private static String json(Object... keysAndValues) {
        return new Gson().toJson(bo(keysAndValues));
    }

    private static String dm(String method, String params) throws InterruptedException {
        return TestApp.call("DataManager", 2, method, params);
    }

    private static String dm1(String method, String params) throws InterruptedException {
        return TestApp.call("DataManager", 1, method, params);
    }

    /** An error answer whose code (or message) is the one given. */
    private static void assertError(String codeOrMessage, String answer) {
        // The ErrorCode form needs the exact spacing shown; otherwise any substring matches, so a
        // message fragment like "Amount is not a valid column" also passes.
        assertTrue(answer, answer.startsWith("error ") && (answer.contains("\"ErrorCode\": \"" + codeOrMessage + "\"") || answer.contains(codeOrMessage)));
    }

    /** An answer holding the given JSON (single quotes allowed; keys and list items in any order). */
    private static void assertJson(String expected, String answer) {
        // Drops the three-character "ok " prefix before parsing; JsonParser reads the
        // single-quoted expectation leniently.
        assertTrue(answer, answer.startsWith("ok ") && unordered(JsonParser.parseString(answer.substring(3))).equals(unordered(JsonParser.parseString(expected))));
    }

    /**
     * Only the top-level array becomes a set, so nested arrays stay ordered and duplicate items
     * collapse: [1,1] equals [1]. Objects compare by keys and values regardless of key order.
     */
    private static Object unordered(JsonElement json) {
        if (!json.isJsonArray()) {
            return json;
        }
        List<Object> items = new ArrayList<>();
        json.getAsJsonArray().forEach(items::add);
        return new HashSet<>(items);
    }

    /**
     * Parameters naming the order pool of application orders, plus any extra pairs.
     */
    private static String order(Object... more) {
        return json(bo("applicationname", "orders", "poolname", "order"), more);
    }

    /**
     * Java picks this overload over json(Object...) when the first argument is a Map; later pairs
     * overwrite base keys, and base itself is changed.
     */
    private static String json(Map<String, Object> base, Object... more) {
        base.putAll(bo(more));
        return new Gson().toJson(base);
    }

    /**
     * With no arguments it counts every entry of the order pool; the query travels as a JSON
     * string under boCountQuery.
     */
    private static String count(Object... query) throws InterruptedException {
        return dm("countBusinessObjects", json("boCountQuery", order(query)));
    }

    private static String query(Object... query) throws InterruptedException {
        return dm("queryBusinessObjects", json("boQuery", order(query)));
    }

    @Test
    public void contextDataIsSetReadAndDeletedPerScopeAndResetByReach() throws Exception {
        String[] scopes = {"Global", "Application", "Bundle", "Module"};
        for (int i = 0; i < scopes.length; i++) {
            // Scope i stores {"scope": i} under k and the bare number i under kept, so values
            // differ per scope: Global 0, Application 1, Bundle 2, Module 3.
            assertEquals("ok null", dm("set" + scopes[i] + "ContextData", json("key", "k", "contextData", bo("scope", i))));
            assertEquals("ok null", dm("set" + scopes[i] + "ContextData", json("key", "kept", "contextData", i)));
        }
        for (int i = 0; i < scopes.length; i++) {
            assertEquals("ok {\"scope\":" + i + "}", dm("get" + scopes[i] + "ContextData", json("key", "k")));
            // Deleting k in one scope leaves kept there and both keys of the later scopes
            // untouched, as the next iterations read them.
            assertEquals("ok null", dm("delete" + scopes[i] + "ContextData", json("key", "k")));
            assertEquals("ok null", dm("get" + scopes[i] + "ContextData", json("key", "k")));
            assertEquals("ok " + i, dm("get" + scopes[i] + "ContextData", json("key", "kept")));
        }
        // The current bundle's reach (clientContext 1), all scopes (0): its bundle and module data go.
        assertEquals("ok null", dm("resetContextData", json("clientContext", 1, "contextDataScope", 0)));
        // Joins four answers into one string, substring(3) dropping each later "ok " prefix;
        // global 0 and application 1 survive, bundle and module kept read null.
        assertEquals("ok 0 1 null null", dm("getGlobalContextData", json("key", "kept")) + " " + dm("getApplicationContextData", json("key", "kept")).substring(3)
                + " " + dm("getBundleContextData", json("key", "kept")).substring(3) + " " + dm("getModuleContextData", json("key", "kept")).substring(3));
        // The default reach is the current application: global data stays.
        assertEquals("ok null", dm("resetContextData", null));
        assertEquals("ok null", dm("getApplicationContextData", json("key", "kept")));
        // Bundle and module data were already gone, so after this reset only global kept, 0,
        // remains.
        assertEquals("ok 0", dm("getGlobalContextData", json("key", "kept")));
    }

    @Test
    public void aCancelledTransactionDropsItsWritesACommittedOneKeepsThem() throws Exception {
        String queued = json("applicationname", "orders", "queuename", "q", "entryKey", "e", "data", 1);
        // Inside the transaction the insert of o2 and a queue entry both answer ok, yet the cancel
        // undoes them: the pool is back to o1 alone and the queue is empty.
        assertEquals("ok null", dm("startTransaction", null));
        assertEquals("ok null", dm("insertOrUpdateBusinessObject", order("thingId", 1, "key", "o2", "businessObject", bo("customer", "Bob", "amount", 5))));
        assertEquals("ok null", dm("insertQueueUploadEntry", queued));
        assertEquals("ok null", dm("cancelTransaction", null));
        assertEquals("ok 1", count());
        assertEquals("ok 0", dm("countQueueUploadEntries", json("applicationname", "orders", "queuename", "q")));

        assertEquals("ok null", dm("startTransaction", null));
        assertEquals("ok null", dm("insertOrUpdateBusinessObject", order("thingId", 1, "key", "o2", "businessObject", bo("customer", "Bob", "amount", 5))));
        assertEquals("ok null", dm("insertQueueUploadEntry", queued));
        // A second start while one is open fails, yet the open transaction survives and the commit
        // keeps o2 and the queue entry.
        assertError("PersistenceSqliteError", dm("startTransaction", null));
        assertEquals("ok null", dm("commitTransaction", null));
        assertEquals("ok 2", count());
        assertEquals("ok 1", dm("countQueueUploadEntries", json("applicationname", "orders", "queuename", "q")));
        // Out of order: a commit or cancel with no transaction open changes nothing.
        assertEquals("ok null", dm("commitTransaction", null));
        assertEquals("ok null", dm("cancelTransaction", null));
        assertEquals("ok 2", count());
    }

    @Test
    public void businessObjectsAreWrittenCountedQueriedAndDeleted() throws Exception {
        // Adds o2 with the current method name and o3 with the dm1 names, then updates o3's amount
        // from 7 to 8.
        assertEquals("ok null", dm("insertOrUpdateBusinessObject", order("thingId", 1, "key", "o2", "businessObject", bo("customer", "Bob", "amount", 5))));
        assertEquals("ok null", dm1("insertBO", order("thingId", 1, "key", "o3", "businessObject", bo("customer", "Cy", "amount", 7))));
        assertEquals("ok null", dm1("updateBO", order("thingId", 1, "key", "o3", "businessObject", bo("customer", "Cy", "amount", 8))));
        assertEquals("ok 3", count());
        // The selection argument is the string "4" yet compares with the INT column: o2 (5) and o3
        // (8) match, o1 (3) does not.
        assertEquals("ok 2", dm1("countBOs", json("boCountQuery", order("selection", "amount > ?", "selectionArgs", new String[]{"4"}))));
        assertJson("{'customer':'Cy','amount':8}", dm("queryBusinessObject", json("boQuery", order("key", "o3"))));
        assertJson("{'amount':8}", dm1("queryBO", json("boQuery", order("key", "o3", "thingId", 1, "columns", new String[]{"amount"}))));
        assertJson("{'o2':{'customer':'Bob','amount':5},'o3':{'customer':'Cy','amount':8}}",
                query("selection", "amount > ?", "selectionArgs", new String[]{"4"}));
        // The unknown key o9 is left out rather than failing the query.
        assertJson("{'o1':{'customer':'Ada','amount':3}}", query("keys", new String[]{"o1", "o9"}));
        assertJson("{'o1':{'customer':'Ada'},'o2':{'customer':'Bob'},'o3':{'customer':'Cy'}}",
                query("columns", new String[]{"customer"}, "distinct", true));
        // 3 + 5 + 8 = 16, answered as the double 16.0.
        assertEquals("ok 16.0", dm("functionQueryBusinessObjects", json("boFunctionQuery", order("selectFunction", "SUM(amount)"))));
        // The pool's table name joins application id 7 and pool id 11.
        assertEquals("ok \"BusinessObjectEntry#7#11\"", dm("getBusinessObjectTablename", order()));

        // o1 came from the server (immutable): deleting it needs forceDelete.
        assertError("PersistenceSqliteError", dm("deleteBusinessObject", order("thingId", 1, "key", "o1")));
        // amount < 6 matches o1 (3) and o2 (5); only o2 goes, and the immutable o1 is skipped
        // without an error.
        assertEquals("ok null", dm("deleteBusinessObjects", order("thingId", 1, "selection", "amount < ?", "selectionArgs", new String[]{"6"})));
        assertJson("{'o1':{'customer':'Ada','amount':3},'o3':{'customer':'Cy','amount':8}}", query());
        assertEquals("ok null", dm("deleteBusinessObject", order("thingId", 1, "key", "o1", "forceDelete", true)));
        assertEquals("ok null", dm1("deleteBO", order("thingId", 1, "key", "o3")));
        assertEquals("ok 0", count());
    }

    @Test
    public void businessObjectCallsRefuseUnknownPoolsAndApplicationsAndMiswrittenColumns() throws Exception {
        // An unknown pool and an unknown application are each refused with their own error code.
        assertError("DANonExistentBOPoolNameError", dm("insertOrUpdateBusinessObject", json("applicationname", "orders", "poolname", "nopool", "key", "x", "businessObject", 1)));
        assertError("AppManagerResolveAppNameToKnownAppIdError", dm("deleteBusinessObject", json("applicationname", "noapp", "poolname", "order", "key", "o1")));
        // Column names match case-sensitively: Amount and CUSTOMER are refused although amount and
        // customer exist.
        assertError("Amount is not a valid column", count("selection", "Amount > ?", "selectionArgs", new String[]{"1"}));
        assertError("CUSTOMER is not a valid column", query("selection", "CUSTOMER = ?", "selectionArgs", new String[]{"Ada"}));
        // A word that only holds a column's name is no column.
        assertEquals("ok 0", count("selection", "customer = 'Amounts Ltd'"));
        // A missing query fails as invalid; the count afterwards shows none of these calls changed
        // the pool.
        assertError("DAInvalidBOQueryError", dm("queryBusinessObjects", null));
        assertEquals("ok 1", count());
    }

    @Test
    public void joinQueriesJoinPoolsByNameAndCountByTable() throws Exception {
        // The join names pools and columns as the JavaScript knows them; order and customer are
        // resolved to their tables.
        String[] join = {"INNER JOIN customer ON order.customer = customer.customer"};
        // Without columns, each key's result nests every joined pool's fields under its pool name.
        assertJson("{'o1':{'customer':{'customer':'Ada','name':'Ada Lovelace'},'order':{'customer':'Ada','amount':3}}}",
                query("joins", join));
        // Columns given by quoted table name come back keyed by pool name and column, for example
        // order.amount.
        assertJson("{'o1':{'order.amount':3,'customer.name':'Ada Lovelace'}}",
                query("joins", join, "columns", new String[]{"\"BusinessObjectEntry#7#11\".amount", "\"BusinessObjectEntry#7#13\".name"}));
        // A quoted column name is handled the same way.
        assertJson("{'o1':{'order.amount':3}}", query("joins", join, "columns", new String[]{"\"BusinessObjectEntry#7#11\".\"amount\""}));
        // A join written directly against the customer table with USING is counted too.
        assertEquals("ok 1", count("joins", new String[]{"INNER JOIN \"BusinessObjectEntry#7#13\" USING (customer)"}));
    }

    @Test
    public void poolsAreListedMovedAndResetWithTheirTimestamps() throws Exception {
        // pooltype 1 is the item pool made with the true flag; standard pools are 0.
        String item = "{'poolname':'item','applicationname':'stock','pooltype':1}";
        String all = "[{'poolname':'customer','applicationname':'orders','pooltype':0},{'poolname':'order','applicationname':'orders','pooltype':0}," + item + "]";
        assertJson(all, dm("listBusinessObjectPools", null));
        // clientContext 3 with standard pools left out yields only item.
        assertJson("[" + item + "]", dm("listBusinessObjectPools", json("clientContext", 3, "fetchStandardPools", false)));
        String itemStamp = "{'poolname':'item','thingIdAck':6,'groupId':1,'poolType':1,'applicationname':'stock','timestamp':2000}";
        String stamps = "[" + itemStamp + ",{'poolname':'order','thingIdAck':5,'groupId':1,'poolType':0,'applicationname':'orders','timestamp':1000}]";
        assertJson(stamps, dm("listBusinessObjectPoolsSyncTimestamps", json("fetchStandardPools", true, "fetchMasterdataPools", true)));

        // The pool parameter is itself a JSON string inside the outer object.
        String pool = json("pool", json("applicationname", "orders", "poolname", "order"), "targetPoolType", 1);
        assertEquals("ok null", dm("moveBusinessObjectPool", pool));
        // order is already of type 1, so moving it there again fails; its entry survives the move.
        assertError("DABOPoolTypeMismatchError", dm("moveBusinessObjectPool", pool));
        assertEquals("ok 1", count());
        assertEquals("ok null", dm("moveBusinessObjectPool", json("pool", json("applicationname", "orders", "poolname", "order"), "targetPoolType", 0)));
        assertJson(all, dm("listBusinessObjectPools", null));
        // After moving back both listings match their first form, stamps included.
        assertJson(stamps, dm("listBusinessObjectPoolsSyncTimestamps", json("fetchStandardPools", true, "fetchMasterdataPools", true)));
        assertError("DANonExistentBOPoolNameError", dm("moveBusinessObjectPool", json("pool", json("applicationname", "orders", "poolname", "nopool"), "targetPoolType", 1)));
        // Without targetPoolType the move fails with the API's own error.
        assertError("DataManagerApiMoveBusinessObjectPoolError", dm("moveBusinessObjectPool", json("pool", json("applicationname", "orders", "poolname", "order"))));

        // The standard stamps are dropped, so only the masterdata item stamp remains.
        assertEquals("ok null", dm("resetBusinessObjectPoolsSyncTimestamps", json("allowResetOfStandardPools", true)));
        assertJson("[" + itemStamp + "]", dm("listBusinessObjectPoolsSyncTimestamps", json("fetchStandardPools", true, "fetchMasterdataPools", true)));
        // Resetting order empties it but keeps the pool listed; with no pools given and
        // dropTables, every standard pool is removed and only item stays listed.
        assertEquals("ok null", dm("resetBusinessObjectPools", json("pools", "[{\"applicationname\":\"orders\",\"poolname\":\"order\"}]", "allowResetOfStandardPools", true)));
        assertEquals("ok 0", count());
        assertJson(all, dm("listBusinessObjectPools", null));
        assertEquals("ok null", dm("resetBusinessObjectPools", json("allowResetOfStandardPools", true, "dropTables", true)));
        assertJson("[" + item + "]", dm("listBusinessObjectPools", null));
    }

    @Test
    public void uploadQueueEntriesAreWrittenCountedPoppedAndDeleted() throws Exception {
        // e1 sets every optional field; e2 is written through the dm1 name and then overwritten,
        // and e4 goes to another queue.
        assertEquals("ok null", dm("insertQueueUploadEntry", json("applicationname", "orders", "queuename", "q", "entryKey", "e1", "thingId", 4, "partitionKey", "p", "type", "t", "data", bo("n", 1))));
        assertEquals("ok null", dm1("writeQueueEntry", json("applicationname", "orders", "queuename", "q", "entryKey", "e2", "data", "first")));
        assertEquals("ok null", dm("insertOrUpdateQueueUploadEntry", json("applicationname", "orders", "queuename", "q", "entryKey", "e2", "data", "second")));
        assertEquals("ok null", dm("insertQueueUploadEntry", json("applicationname", "orders", "queuename", "q", "entryKey", "e3", "data", 3)));
        assertEquals("ok null", dm("insertQueueUploadEntry", json("applicationname", "orders", "queuename", "other", "entryKey", "e4", "data", 4)));
        // All four entries of application orders, across both queues.
        assertEquals("ok 4", dm("countQueueUploadEntries", json("applicationname", "orders")));
        // Only e1 has partition p and type t.
        assertEquals("ok 1", dm("countQueueUploadEntries", json("applicationname", "orders", "queuename", "q", "partitionKey", "p", "type", "t")));
        // A value that is also a column's name is matched as a value.
        assertEquals("ok 0", dm("countQueueUploadEntries", json("applicationname", "orders", "type", "type")));
        // Defaults for entries written without the optional fields: thingId 0, partitionKey and
        // type null; applicationId 7 comes from the name orders.
        String plain = "'partitionKey':null,'applicationId':7,'type':null,'thingId':0";
        // Listing leaves values out; keys 1 to 4 follow the order of first insertion.
        assertJson("[{'queuename':'q','partitionKey':'p','entryKey':'e1','applicationId':7,'type':'t','key':1,'thingId':4},"
                + "{'queuename':'q','entryKey':'e2','key':2," + plain + "},{'queuename':'q','entryKey':'e3','key':3," + plain + "},"
                + "{'queuename':'other','entryKey':'e4','key':4," + plain + "}]", dm("getAllQueueUploadEntries", null));
        // Pop hands out queue q's first entry with its value and removes it, so the next pop
        // yields e2 with its overwritten value "second".
        assertJson("{'queuename':'q','partitionKey':'p','entryKey':'e1','applicationId':7,'type':'t','value':{'n':1},'key':1,'thingId':4}",
                dm("popQueueUploadEntry", json("applicationname", "orders", "queuename", "q")));
        // The application name may be left out here.
        assertTrue(dm("popQueueUploadEntry", json("queuename", "q")).contains("\"value\":\"second\""));
        assertEquals("ok null", dm("deleteQueueUploadEntry", json("applicationname", "orders", "queuename", "q", "entryKey", "e3")));
        // With e3 deleted, queue q is empty and pop answers null.
        assertEquals("ok null", dm("popQueueUploadEntry", json("queuename", "q")));
        assertEquals("ok null", dm("deleteQueueUploadEntries", json("applicationname", "orders", "queuename", "other")));
        assertEquals("ok 0", dm("countQueueUploadEntries", json("applicationname", "orders")));

        // Each call fails without a required key: entryKey for the first two, queuename for the
        // bulk delete.
        assertError("DataManagerApiInsertOrUpdateQueueUploadEntryError", dm("insertOrUpdateQueueUploadEntry", json("applicationname", "orders", "queuename", "q", "data", 1)));
        assertError("DataManagerApiDeleteQueueUploadEntryError", dm("deleteQueueUploadEntry", json("applicationname", "orders", "queuename", "q")));
        assertError("DataManagerApiDeleteQueueUploadEntriesError", dm("deleteQueueUploadEntries", json("applicationname", "orders")));
    }

    @Test
    public void blobsAreStoredReadRequestedAndDeleted() throws Exception {
        // A temporary file, to store a blob through dataPath instead of inline base64.
        File source = File.createTempFile("blob", ".txt");
        Files.write(source.toPath(), "from a file".getBytes(StandardCharsets.UTF_8));
        String blob = json("applicationname", "orders", "containername", "c", "path", "p", "filename", "a.txt", "mimeType", "text/plain", "metaData", bo("by", "anna"), "base64Data", "aGVsbG8=");
        // The first blob is inline and adds an upload request; the second is copied from the
        // temporary file.
        assertEquals("ok null", dm("insertOrUpdateBlob", json("blobEntry", blob, "addBlobUploadRequest", true)));
        assertEquals("ok null", dm("insertOrUpdateBlob", json("blobEntry", json("applicationname", "orders", "containername", "c", "path", "p", "filename", "b.txt", "dataPath", source.getPath()))));
        String a = dm("getBlob", json("applicationname", "orders", "containername", "c", "path", "p", "filename", "a.txt", "asBase64", true));
        assertTrue(a, a.contains("\"base64Data\":\"aGVsbG8\\u003d\"") && a.contains("\"mimeType\":\"text/plain\"") && a.contains("\"metaData\":{\"by\":\"anna\"}"));
        String b = dm("getBlob", json("applicationname", "orders", "containername", "c", "path", "p", "filename", "b.txt"));
        // Extracts the dataPath value; a file-backed blob read without asBase64 answers a path and
        // null base64Data.
        String path = b.replaceAll(".*\"dataPath\":\"([^\"]*)\".*", "$1");
        // The copy lands under blobs, application id 7, container c and path p.
        assertTrue(b, b.contains("\"base64Data\":null") && path.endsWith("/blobs/7/c/p/b.txt"));
        assertEquals("from a file", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

        // addBlobRequest and addBlobRequests take their list as a JSON string.
        assertEquals("ok null", dm("addBlobRequest", json("blobRequests", "[{\"applicationname\":\"orders\",\"containername\":\"c\",\"path\":\"p\",\"filename\":\"d.txt\",\"blobRequestType\":1}]")));
        assertEquals("ok null", dm("addBlobRequests", json("blobRequests", "[{\"applicationname\":\"orders\",\"containername\":\"c\",\"filename\":\"e.txt\",\"blobRequestType\":1},"
                + "{\"applicationname\":\"orders\",\"containername\":\"c\",\"filename\":\"f.txt\",\"blobRequestType\":2}]")));
        assertEquals("ok 3", dm("countBlobRequests", json("applicationname", "orders", "containername", "c")));
        assertEquals("ok 2", dm("countBlobRequests", json("applicationname", "orders", "blobRequestType", 1)));

        assertEquals("ok null", dm("deleteBlob", json("applicationname", "orders", "containername", "c", "path", "p", "filename", "a.txt", "addBlobDeleteRequest", true)));
        assertEquals("ok 1", dm("countBlobRequests", json("applicationname", "orders", "blobRequestType", 2)));
        // After the delete a.txt reads as null; deleteBlobs then removes b.txt by container and
        // path, its file included.
        assertEquals("ok null", dm("getBlob", json("applicationname", "orders", "containername", "c", "path", "p", "filename", "a.txt")));
        assertEquals("ok null", dm("deleteBlobs", json("applicationname", "orders", "containername", "c", "path", "p")));
        assertEquals("ok null", dm("getBlob", json("applicationname", "orders", "containername", "c", "path", "p", "filename", "b.txt")));
        assertTrue(!new File(path).exists());
        // Resetting with clientContext 3 leaves no blob requests for orders.
        assertEquals("ok null", dm("resetBlobStorage", json("clientContext", 3)));
        assertEquals("ok 0", dm("countBlobRequests", json("applicationname", "orders")));

        // A delete without filename and an insert with neither base64Data nor dataPath both fail.
        assertError("DataManagerApiDeleteBlobError", dm("deleteBlob", json("applicationname", "orders", "containername", "c", "path", "p")));
        assertError("DataManagerApiInsertOrUpdateBlobError", dm("insertOrUpdateBlob", json("blobEntry", json("applicationname", "orders", "containername", "c", "filename", "g.txt"))));
    }

    @Test
    public void logCountPushMessagesAndCurrentUser() throws Exception {
        // The dm1 call answers the user name bare, not quoted.
        assertEquals("ok anna", dm1("getCurrentUser", null));
        assertEquals("ok 0", dm("countLogMessages", null));
        // A count on an unknown pool fails and is logged; the entry is counted under errorSeverity
        // 4 but not under application orders.
        dm("countBusinessObjects", json("boCountQuery", json("applicationname", "orders", "poolname", "nopool")));
        assertEquals("ok 1", dm("countLogMessages", json("errorSeverity", 4)));
        assertEquals("ok 0", dm("countLogMessages", json("applicationname", "orders")));

        // Robolectric builds the real service; messages go straight to onMessageReceived.
        FCMMessagingService push = Robolectric.buildService(FCMMessagingService.class).create().get();
        for (long sent = 1; sent <= 3; sent++) {
            push.onMessageReceived(pushMessage(sent));
        }
        assertEquals("ok 3", dm("countPushDataMessages", null));
        // Each message keeps its extras as strings, with sent times 1 to 3 as timestamp and null
        // notification fields.
        assertJson("[{'notificationTitle':null,'notificationBody':null,'#appid':'0','n':'1','timestamp':'1'},"
                + "{'notificationTitle':null,'notificationBody':null,'#appid':'0','n':'2','timestamp':'2'},"
                + "{'notificationTitle':null,'notificationBody':null,'#appid':'0','n':'3','timestamp':'3'}]", dm("getPushMessages", null));
        assertEquals("ok null", dm("deletePushMessage", json("timestamp", "1")));
        // The data-message view keeps only the custom data n and a numeric timestamp.
        assertJson("[{'data':{'n':'2'},'timestamp':2},{'data':{'n':'3'},'timestamp':3}]", dm("getPushDataMessages", null));
        assertEquals("ok null", dm("deletePushDataMessage", json("timestamp", "2")));
        assertEquals("ok 1", dm("countPushDataMessages", null));
        // Popping data messages also empties the push-message list, so popPushMessages answers an
        // empty array.
        assertTrue(dm("popPushDataMessages", null).contains("\"n\":\"3\""));
        assertEquals("ok []", dm("popPushMessages", null));
        push.onMessageReceived(pushMessage(9));
        assertEquals("ok null", dm("deletePushMessages", null));
        assertEquals("ok 0", dm("countPushDataMessages", null));
        // A delete without timestamp fails as UnknownError.
        assertError("UnknownError", dm("deletePushDataMessage", null));
    }

    /** A data message for the main bundle's application, as Firebase hands it over. */
    private static RemoteMessage pushMessage(long sent) {
        // google.sent_time is the key RemoteMessage reads its sent time from, which the answers
        // show as timestamp.
        Bundle extras = new Bundle();
        extras.putLong("google.sent_time", sent);
        extras.putString("#appid", "0");
        extras.putString("n", String.valueOf(sent));
        return new RemoteMessage(extras);
    }

    /** Fills every store again; tells which still hold data. */
    private String fillAndWipe(String wipe) throws Exception {
        // Names, module, pool 11 and o1 are written again, so every wipe starts from the same
        // state; the steps below add context data, a queue entry, a blob with an upload request
        // and one logged error.
        fillStores();
        assertEquals("ok null", dm("setGlobalContextData", json("key", "k", "contextData", 1)));
        assertEquals("ok null", dm("insertQueueUploadEntry", json("applicationname", "orders", "queuename", "q", "data", 1)));
        assertEquals("ok null", dm("insertOrUpdateBlob", json("blobEntry", json("containername", "c", "filename", "a.txt", "base64Data", "aGVsbG8="), "addBlobUploadRequest", true)));
        // This count fails on purpose so the log holds an error.
        assertError("Poolname=nopool does not exist", dm("countBusinessObjects", json("boCountQuery", json("applicationname", "orders", "poolname", "nopool"))));
        assertEquals("ok null", dm(wipe, null));
        // Labels are appended in a fixed order, each with a trailing space except errors; the
        // queue label checks the entry list, and blobs checks blob requests rather than the blobs.
        return (store.getProjects().findId("orders") != null ? "names " : "")
                + (store.getExecutor().getBundleVersion(0, "OperationsMainBundle", "orderList") != null ? "modules " : "")
                + (dm("getGlobalContextData", json("key", "k")).equals("ok 1") ? "context " : "")
                + (store.getHandler().getProject(11) != null ? "pools " : "")
                + (!dm("getAllQueueUploadEntries", null).equals("ok []") ? "queue " : "")
                + (!dm("countBlobRequests", null).equals("ok 0") ? "blobs " : "")
                + (!dm("countLogMessages", null).equals("ok 0") ? "errors" : "");
    }

    @Test
    public void eachWipeRemovesItsPartAndKeepsTheRest() throws Exception {
        // Each result lists what the wipe left: context data goes with the first, modules with the
        // second, pools with the third; application data takes names, modules and queue; the next
        // keeps only errors and the last keeps nothing.
        assertEquals("names modules pools queue blobs errors", fillAndWipe("resetCurrentUserContextData"));
        assertEquals("names context pools queue blobs errors", fillAndWipe("resetCurrentUserBundleData"));
        assertEquals("names modules context queue blobs errors", fillAndWipe("resetCurrentUserBusinessObjectData"));
        assertEquals("context pools blobs errors", fillAndWipe("resetCurrentUserApplicationData"));
        assertEquals("errors", fillAndWipe("resetCurrentUserAllDataExceptErrors"));
        assertEquals("", fillAndWipe("resetCurrentUserAllData"));
        // All users' data, the users and the settings: the next login starts empty.
        fillStores();
        assertEquals("ok null", dm("resetAllData", null));
        assertTrue(store.getSchema().listUsers().isEmpty());
        store.getSchema().createUser("anna", HashUtils.sha256Hex("secret"), "token", true, false, System.currentTimeMillis());
        app.selectApp("anna");
        // After resetAllData the recreated user finds no application name and no pool 11.
        assertEquals(null, store.getProjects().findId("orders"));
        assertEquals(null, store.getHandler().getProject(11));
    }
}
