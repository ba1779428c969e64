// Replacement for the cloud's sync service: answers one sync request (one HTTP POST) of the replacement
// cloud (CloudServer) for one user. The request is read whole, then answered in this order:
// metadata (the user's applications, the barcode licence); the messages of cloud.json for the user; per
// request command: queue entries acked by cmdid, integration calls answered (the call's input echoed
// back, or failed for an integration the application does not list), blob uploads/deletes stored and
// acked, blob downloads answered from the blob store; if asked, bundles newer than the client's
// timestamps (header, then files); if asked, pools (metadata, then the entries newer than the client's
// timestamps); last endOfSync, with triggerSync while maxItemsPerSync left bundles or entries unsent.
// What the client sent is recorded under received/ (sync start, device info, client errors, scan
// metadata, queue entries, integration calls).
package cloud;

import app.codec.JsonUtils;
import app.codec.ValueCodec;

import com.google.gson.JsonObject;
import com.ixlalix.operations.sync.thrift.BlobPathEntryTimestampTO;
import com.ixlalix.operations.sync.thrift.SyncRequestCallIntegrationInCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestDownloadBlobCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestDownloadBlobsCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestUploadBlobCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBlobDownloadCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBlobUploadCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBundleCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBundleFileCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectEntryCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectPoolMetaCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseCallIntegrationInCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseCommandTypeTO;
import com.ixlalix.operations.sync.thrift.SyncResponseMessageCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseMessageSeverityCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseMetadataCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseQueueUploadCommandTO;
import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.transport.Transport;

import okio.ByteString;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class CloudSync {

    /** Thrift transport over the request body and the response. */
    private static final class StreamTransport extends Transport {
        private final InputStream in;
        private final OutputStream out;

        StreamTransport(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            return in.read(buffer, offset, count);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            out.write(buffer, offset, count);
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }

        @Override
        public void close() {
        }
    }

    private final CloudData data;
    private final String username;
    private final CloudData.Config config;
    private final List<Integer> applications;
    private OutputStream out;
    private Protocol protocol;
    private int itemsSent;
    private long lastTimestamp;
    private boolean more;

    CloudSync(CloudData data, String username) throws IOException {
        this.data = data;
        this.username = username;
        this.config = data.config();
        CloudData.User user = config.users.stream().filter(u -> u.username.equals(username)).findFirst().orElseThrow();
        this.applications = data.applicationsOf(config, user);
    }

    void run(InputStream body, OutputStream response) throws IOException {
        DataInputStream in = new DataInputStream(body);
        out = response;
        protocol = new BinaryProtocol(new StreamTransport(in, response));
        List<SyncRequestCommandTO> commands = new ArrayList<>();
        Map<SyncRequestCommandTO, byte[]> payloads = new IdentityHashMap<>();
        for (SyncRequestCommandTO command; !Boolean.TRUE.equals((command = SyncRequestCommandTO.ADAPTER.read(protocol)).endOfRequest); ) {
            byte[] payload = new byte[command.numDataBytes != null ? command.numDataBytes : 0];
            in.readFully(payload);
            commands.add(command);
            payloads.put(command, payload);
        }

        Map<Integer, String> names = new TreeMap<>();
        config.applications.stream().filter(a -> applications.contains(a.id)).forEach(a -> names.put(a.id, a.name));
        send(new SyncResponseCommandTO.Builder().metadataCommand(new SyncResponseMetadataCommandTO.Builder().applications(names)
                .barcodeScanningLicenseCustomerId(config.barcodeScanningLicenseCustomerId)
                .barcodeScanningLicenseKey(config.barcodeScanningLicenseKey).build()), null);
        for (CloudData.Message message : config.messages) {
            if (message.users == null || message.users.contains(username)) {
                send(new SyncResponseCommandTO.Builder().messageCommand(new SyncResponseMessageCommandTO.Builder()
                        .severity(SyncResponseMessageSeverityCommandTO.valueOf(message.severity)).text(message.text)
                        .technicaldetails(message.technicaldetails).monitoringTimestamp(System.currentTimeMillis()).build()), null);
            }
        }

        SyncRequestCommandTO bundleAck = null;
        SyncRequestCommandTO businessObjectAck = null;
        for (SyncRequestCommandTO command : commands) {
            byte[] payload = payloads.get(command);
            if (command.start != null) {
                data.record("sync-start", username, CloudData.GSON.toJsonTree(command.start).getAsJsonObject());
            }
            if (command.deviceInfo != null) {
                data.record("device-info", username, CloudData.GSON.toJsonTree(command.deviceInfo).getAsJsonObject());
            }
            if (command.clientError != null) {
                data.record("client-errors", username, CloudData.GSON.toJsonTree(command.clientError).getAsJsonObject());
            }
            if (command.metadata != null) {
                data.record("scan-metadata", username, CloudData.GSON.toJsonTree(command.metadata).getAsJsonObject());
            }
            if (command.queueUpload != null) {
                JsonObject record = CloudData.GSON.toJsonTree(command.queueUpload).getAsJsonObject();
                record.add("value", CloudData.GSON.toJsonTree(ValueCodec.deserialize(payload)));
                data.record("queue-entries", username, record);
                send(new SyncResponseCommandTO.Builder().application(command.queueUpload.applicationid)
                        .queueUploadCommand(new SyncResponseQueueUploadCommandTO.Builder().applicationid(command.queueUpload.applicationid)
                                .thingid(command.queueUpload.thingid).queueName(command.queueUpload.queueName).cmdid(command.queueUpload.cmdid).build()), null);
            }
            if (command.callIntegrationIn != null) {
                callIntegration(command.callIntegrationIn, payload);
            }
            if (command.blobUpload != null) {
                uploadBlob(command.blobUpload, payload);
            }
            if (command.blobDownload != null) {
                SyncRequestDownloadBlobCommandTO request = command.blobDownload;
                downloadBlob(request.applicationid, request.containerName, request.path, request.filename, request.cmdid, request.localTimestamp, true);
            }
            if (command.blobsDownload != null) {
                downloadBlobs(command.blobsDownload);
            }
            bundleAck = command.bundleAck != null ? command : bundleAck;
            businessObjectAck = command.businessObjectAck != null ? command : businessObjectAck;
        }
        if (bundleAck != null && Boolean.TRUE.equals(bundleAck.bundleAck.doBundleSync)) {
            sendBundles(bundleAck.bundleAck.bundleSyncTimestamps, bundleAck.bundleAck.syncApplications);
        }
        if (businessObjectAck != null && Boolean.TRUE.equals(businessObjectAck.businessObjectAck.doBusinessObjectSync)) {
            sendPools(businessObjectAck.businessObjectAck.businessObjectSyncTimestamps, businessObjectAck.businessObjectAck.syncApplications);
        }
        send(new SyncResponseCommandTO.Builder().endOfSync(true).triggerSync(more), null);
    }

    private void send(SyncResponseCommandTO.Builder command, byte[] payload) throws IOException {
        SyncResponseCommandTO.ADAPTER.write(protocol, command.numDataBytes(payload != null ? payload.length : null).build());
        if (payload != null) {
            out.write(payload);
        }
    }

    /** Whether one more bundle or entry fits this response; a cut falls only between items of different timestamps. */
    private boolean take(long timestamp) {
        if (more || (config.maxItemsPerSync > 0 && itemsSent >= config.maxItemsPerSync && timestamp != lastTimestamp)) {
            more = true;
            return false;
        }
        itemsSent++;
        lastTimestamp = timestamp;
        return true;
    }

    private boolean synced(int application, Set<Integer> syncApplications) {
        return applications.contains(application) && (syncApplications == null || syncApplications.contains(application));
    }

    private void callIntegration(SyncRequestCallIntegrationInCommandTO call, byte[] payload) throws IOException {
        CloudData.Application application = config.applications.stream()
                .filter(a -> call.applicationid != null && a.id == call.applicationid && applications.contains(a.id)).findFirst().orElse(null);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("integrationInName", call.integrationInName);
        result.put("thingId", call.thingid);
        result.put("payload", ValueCodec.deserialize(payload));
        for (String part : new String[]{"parameters", "headers"}) {
            Map<String, ByteString> values = part.equals("parameters") ? call.parameters : call.headers;
            Map<String, Object> decoded = new TreeMap<>();
            if (values != null) {
                values.forEach((name, value) -> decoded.put(name, ValueCodec.deserialize(value.toByteArray())));
            }
            result.put(part, decoded);
        }
        JsonObject record = CloudData.GSON.toJsonTree(result).getAsJsonObject();
        record.addProperty("applicationid", call.applicationid);
        data.record("integration-calls", username, record);
        SyncResponseCallIntegrationInCommandTO.Builder answer = new SyncResponseCallIntegrationInCommandTO.Builder()
                .applicationid(call.applicationid).thingid(call.thingid).integrationInName(call.integrationInName).cmdid(call.cmdid);
        if (application == null || !application.integrations.contains(call.integrationInName)) {
            send(new SyncResponseCommandTO.Builder().application(call.applicationid).callIntegrationInCommand(answer.failedWithException(true)
                    .exceptionMessage("No integration " + call.integrationInName + " in application " + call.applicationid).build()), null);
        } else {
            send(new SyncResponseCommandTO.Builder().application(call.applicationid).callIntegrationInCommand(answer.build()), ValueCodec.serialize(result));
        }
    }

    private void uploadBlob(SyncRequestUploadBlobCommandTO upload, byte[] payload) throws IOException {
        CloudData.Blob blob = new CloudData.Blob();
        blob.mimeType = upload.mimeType;
        blob.metadata = upload.metadata;
        blob.ttl = upload.ttl;
        long timestamp = data.putBlob(upload.applicationid, upload.containerName, upload.path, upload.filename,
                Boolean.TRUE.equals(upload.deleteEntry) ? null : payload, blob);
        send(new SyncResponseCommandTO.Builder().application(upload.applicationid).blobUploadCommand(new SyncResponseBlobUploadCommandTO.Builder()
                .applicationid(upload.applicationid).containerName(upload.containerName).path(upload.path).filename(upload.filename)
                .cmdid(upload.cmdid).timestamp(timestamp).build()), null);
    }

    /** One blob as the client asked for it: its data only when newer than the client's copy. */
    private void downloadBlob(int application, String container, String path, String filename, Integer cmdid, Long localTimestamp, boolean last) throws IOException {
        CloudData.Blob blob = data.blob(application, container, path, filename);
        SyncResponseBlobDownloadCommandTO.Builder answer = new SyncResponseBlobDownloadCommandTO.Builder().applicationid(application)
                .containerName(container).path(path).filename(filename).cmdid(cmdid).exists(blob != null).cmdComplete(last);
        byte[] payload = null;
        if (blob != null) {
            boolean changed = localTimestamp == null || blob.timestamp > localTimestamp;
            answer.timestamp(blob.timestamp).mimeType(blob.mimeType).metadata(blob.metadata).hasChanged(changed);
            payload = changed ? data.blobData(application, container, path, filename) : null;
        }
        send(new SyncResponseCommandTO.Builder().application(application).blobDownloadCommand(answer.build()), payload);
    }

    /** The blobs at or below a path, and those the client has there that are gone. */
    private void downloadBlobs(SyncRequestDownloadBlobsCommandTO request) throws IOException {
        Map<String, Long> local = new LinkedHashMap<>();
        for (BlobPathEntryTimestampTO entry : request.existingBlobPathEntryTimestamps != null
                ? request.existingBlobPathEntryTimestamps : Collections.<BlobPathEntryTimestampTO>emptyList()) {
            local.put(entry.path + "\n" + entry.filename, entry.localTimestamp);
        }
        Map<String, Long> blobs = new LinkedHashMap<>();
        for (String[] blob : data.listBlobs(request.applicationid, request.containerName, request.path)) {
            blobs.put(blob[0] + "\n" + blob[1], local.get(blob[0] + "\n" + blob[1]));
        }
        local.keySet().stream().filter(name -> !blobs.containsKey(name)).forEach(name -> blobs.put(name, null));
        int left = blobs.size();
        for (Map.Entry<String, Long> blob : blobs.entrySet()) {
            String[] name = blob.getKey().split("\n", 2);
            downloadBlob(request.applicationid, request.containerName, name[0], name[1], request.cmdid, blob.getValue(), --left == 0);
        }
    }

    private void sendBundles(Map<Integer, Long> timestamps, Set<Integer> syncApplications) throws IOException {
        for (CloudData.Bundle bundle : data.bundles(config)) {
            Long known = timestamps != null ? timestamps.get(bundle.application) : null;
            if (!synced(bundle.application, syncApplications) || (known != null && bundle.timestamp <= known) || !take(bundle.timestamp)) {
                continue;
            }
            send(new SyncResponseCommandTO.Builder().application(bundle.application).bundleCommand(new SyncResponseBundleCommandTO.Builder()
                    .bundleSyncTimestamp(bundle.timestamp).type(SyncResponseCommandTypeTO.UPDATE).bundlename(bundle.name)
                    .bundleHeadCommand(bundle.header).build()), null);
            for (Map.Entry<String, Path> file : bundle.files.entrySet()) {
                send(new SyncResponseCommandTO.Builder().application(bundle.application).bundleCommand(new SyncResponseBundleCommandTO.Builder()
                        .bundleSyncTimestamp(bundle.timestamp).type(SyncResponseCommandTypeTO.UPDATE).bundlename(bundle.name)
                        .bundleFileCommand(new SyncResponseBundleFileCommandTO.Builder().filename(file.getKey())
                                .executable(bundle.executable.contains(file.getKey())).build()).build()), Files.readAllBytes(file.getValue()));
            }
        }
    }

    /** Timestamps: pool, group, thing id to the newest timestamp the client has. */
    private void sendPools(Map<Integer, Map<Integer, Map<Integer, Long>>> timestamps, Set<Integer> syncApplications) throws IOException {
        Map<Integer, Map<Integer, Map<Integer, Long>>> known = timestamps != null ? timestamps : Collections.emptyMap();
        for (JsonObject pool : config.pools) {
            int application = pool.get("application").getAsInt();
            if (!synced(application, syncApplications)) {
                continue;
            }
            SyncResponseBusinessObjectPoolMetaCommandTO meta = CloudData.GSON.fromJson(pool, SyncResponseBusinessObjectPoolMetaCommandTO.class);
            List<CloudData.Entry> pending = new ArrayList<>();
            for (CloudData.Entry entry : pool.has("entries") ? CloudData.GSON.fromJson(pool.get("entries"), CloudData.Entry[].class) : new CloudData.Entry[0]) {
                Long timestamp = known.getOrDefault(meta.poolId, Collections.emptyMap()).getOrDefault(entry.groupid, Collections.emptyMap()).get(entry.thingidEntry);
                if (timestamp == null || entry.timestamp > timestamp) {
                    pending.add(entry);
                }
            }
            pending.sort((a, b) -> Long.compare(a.timestamp, b.timestamp));
            List<CloudData.Entry> taken = new ArrayList<>();
            for (CloudData.Entry entry : pending) {
                if (take(entry.timestamp)) {
                    taken.add(entry);
                }
            }
            if (!taken.isEmpty() || (pending.isEmpty() && !known.containsKey(meta.poolId))) {
                send(new SyncResponseCommandTO.Builder().application(application).businessObjectMetaCommand(meta), null);
            }
            for (CloudData.Entry entry : taken) {
                SyncResponseBusinessObjectEntryCommandTO command = new SyncResponseBusinessObjectEntryCommandTO.Builder().poolId(meta.poolId)
                        .type(entry.deleted ? SyncResponseCommandTypeTO.DELETE : SyncResponseCommandTypeTO.UPDATE).thingidEntry(entry.thingidEntry)
                        .groupid(entry.groupid).key(entry.key).timestamp(entry.timestamp).build();
                send(new SyncResponseCommandTO.Builder().application(application).businessObjectEntryCommand(command),
                        entry.deleted ? null : ValueCodec.serialize(JsonUtils.fromJson(String.valueOf(entry.value))));
            }
        }
    }
}
