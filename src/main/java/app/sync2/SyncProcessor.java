/*
 * Drives one sync run. Each processResponse call reads a single SyncResponseCommandTO from the
 * channel and hands it to the handler for the first command field that is set, checked in a fixed
 * order. All handlers share the same input, output and options, and several also share the result
 * sink and the callback. Timestamps from business-object entries pass through three keyed maps:
 * batched ones are checked and held until 200 business-object commands have run, then moved into
 * the to-persist map, and persistTimestamps writes that map to the handler. The caller repeats
 * processResponse until isEndOfSync returns true, then reads isTriggerSync.
 */
package app.sync2;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.codec.TableUtils;
import app.config.LogTarget;
import app.config.StepInfo;
import app.sync.AbstractSyncReader;

import com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectEntryCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseCommandTO;
import com.ixlalix.operations.utils.ClientException;

import app.host.AppContext;
import app.stream.SyncStream;
import sync.SyncCallback;
import sync.SyncResultSink;
import app.channel.SyncChannel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncProcessor extends AbstractSyncReader {

	/**
	 * Holds the last response read and stays null until processResponse has run once, so
	 * isEndOfSync must only be called after that.
	 */
	private SyncResponseCommandTO response;

	private final String TAG = SyncProcessor.class.getSimpleName();
	/**
	 * Counts business-object meta commands and entry commands together, so each 200-command batch
	 * can mix both kinds.
	 */
	private int commandCount = 0;

	/**
	 * Set only from an end-of-sync response and false until then.
	 */
	private boolean triggerSync = false;


	private MetadataSyncHandler metadataHandler;
	private BusinessObjectPoolMetaHandler businessObjectMetaHandler;
	private BusinessObjectHandler businessObjectEntryHandler;
	private BundleHandler bundleHandler;
	private QueueUploadAckHandler queueUploadHandler;
	private MessageCommandHandler messageHandler;
	private IntegrationCallHandler integrationCallHandler;
	private BlobUploadHandler blobUploadHandler;
	private BlobDownloadHandler blobDownloadHandler;

	/**
	 * Nested maps keyed [pool][group][thingIdAck] to the latest timestamp. A timestamp must not
	 * go backwards against any of the three maps.
	 */
	private final Map<Integer, Map<Integer, Map<Integer, Long>>> timestampsPersisted;
	/**
	 * Holds timestamps that were accepted but not yet written. It is filled from the batched map
	 * every 200 business-object commands and written out by persistTimestamps.
	 */
	private Map<Integer, Map<Integer, Map<Integer, Long>>> timestampsToPersist;
	/**
	 * Holds timestamps accepted from the current batch of up to 200 business-object commands.
	 */
	private final Map<Integer, Map<Integer, Map<Integer, Long>>> timestampsBatched;
	private SyncCallback callback;

	public SyncProcessor(AppContext appContext, SyncStream input, SyncChannel output, SyncResultSink resultSink, SyncCallback callback) throws ClientException {
// @formatter:off
		super(input, output, appContext.getCloudService());
// @formatter:on
		metadataHandler = new MetadataSyncHandler(appContext, input, output);
		businessObjectMetaHandler = new BusinessObjectPoolMetaHandler(input, output, options);
		businessObjectEntryHandler = new BusinessObjectHandler(input, output, options);
		bundleHandler = new BundleHandler(input, output, options, businessObjectEntryHandler, resultSink, callback);
		queueUploadHandler = new QueueUploadAckHandler(input, output, options);
		messageHandler = new MessageCommandHandler(input, output, options, resultSink);
		integrationCallHandler = new IntegrationCallHandler(input, output, options, resultSink, callback);
		blobUploadHandler = new BlobUploadHandler(input, output, options);
		blobDownloadHandler = new BlobDownloadHandler(input, output, options);

		// this keeps track of the latest timestamps per [pool][group][thingIdAck]
		timestampsPersisted = options.getHandler().getStatistics();
		// this is used to keep track of the latest non-persisted timestamps per [pool][group][thingIdAck]
		timestampsToPersist = new HashMap<>();

		// this is used to keep track of the latest batched timestamps per [pool][group][thingIdAck]
		timestampsBatched = new HashMap<>();
		this.callback = callback;
	}

	/**
	 * Copies the batch through TableUtils.copyNested and then empties it, so the next 200 commands
	 * start a fresh batch.
	 */
	private void moveBatchedToPersist() {
		TableUtils.copyNested(timestampsToPersist, timestampsBatched);
		timestampsBatched.clear();
	}

	/**
	 * Check if the BusinessObjectMeta (poolId, groupId, thingIdAck, timestamp) object is newer + set it afterwards.
	 */
	private void addTimestamps(Integer applicationId, boolean isBatched, List<StepInfo> stepInfos) {
		// The step fields are passed to TableUtils in the order sequence, priority, step id, so
		// the last three keys go in as pool, group and ack id.
		for (StepInfo stepInfo : stepInfos) {

			Integer poolId = stepInfo.getSequence();
			Integer groupId = stepInfo.getPriority();
			Integer thingIdAck = stepInfo.getStepId();
			Long timestamp = stepInfo.getTimestamp();
			// A batched entry is checked against all three maps, and an unbatched one only against
			// the to-persist and persisted maps. canAdd stays true only if every map checked
			// accepts the timestamp.
			boolean canAdd = true;

			if (isBatched) {
				canAdd = TableUtils.isWithinQuota(this.timestampsBatched, poolId, groupId, thingIdAck, timestamp);
			}
			if (canAdd) {
				canAdd = TableUtils.isWithinQuota(this.timestampsToPersist, poolId, groupId, thingIdAck, timestamp);
			}
			if (canAdd) {
				canAdd = TableUtils.isWithinQuota(this.timestampsPersisted, poolId, groupId, thingIdAck, timestamp);
			}

			// A rejected timestamp is logged together with all three maps and is not stored, and
			// the loop goes on with the remaining steps.
			if (!canAdd) {
				String errorMessage = "Invalid BusinessObjectSyncTimestamp received. Received BusinessObjectSyncTimestamp[applicationId=" + applicationId + ", poolId=" + poolId + ", groupId=" + groupId + ", thingIdAck=" + thingIdAck + ", timestamp=" + timestamp
						+ "] is older than latest BusinessObjectSyncTimestamp. Existing timestampsBatched: " + timestampsBatched.toString() + ", existing timestampsToPersist: " + timestampsToPersist.toString() + ", existing timestampsPersisted: " + timestampsPersisted
						.toString();
				OpsLogger.warning(LogTags.of("Sync", "BusinessObjectSync"), errorMessage, null, LogTarget.MONITORING, getClass());
			} else {
				if (isBatched) {
					TableUtils.putNested(this.timestampsBatched, poolId, groupId, thingIdAck, timestamp);
				} else {
					TableUtils.putNested(this.timestampsToPersist, poolId, groupId, thingIdAck, timestamp);
				}
			}
		}
	}

	/**
	 * Drops the current batch without moving it, so those timestamps are neither checked against
	 * nor persisted later.
	 */
	public void clearBatchedTimestamps() {
		this.timestampsBatched.clear();
	}

	/**
	 * Return true, if the server has ended this sync run.
	 */
	public boolean isEndOfSync() {
		return response.endOfSync;
	}

	/**
	 * Return true, if the server wants this client to start another sync, after the current run has finished
	 */
	public boolean isTriggerSync() {
		return triggerSync;
	}

	public void persistTimestamps() throws ClientException {
		// Uses the same copyNested call as moveBatchedToPersist but keeps the batched map, so
		// timestamps from a batch of fewer than 200 commands are written as well.
		TableUtils.copyNested(this.timestampsToPersist, this.timestampsBatched);

		for (Map.Entry<Integer, Map<Integer, Map<Integer, Long>>> poolIdEntry : timestampsToPersist.entrySet()) {
			Integer poolId = poolIdEntry.getKey();
			Map<Integer, Map<Integer, Long>> poolIdValue = poolIdEntry.getValue();
			for (Map.Entry<Integer, Map<Integer, Long>> groupIdEntry : poolIdValue.entrySet()) {
				Integer groupId = groupIdEntry.getKey();
				Map<Integer, Long> groupIdValue = groupIdEntry.getValue();
				for (Map.Entry<Integer, Long> thingIdAckEntry : groupIdValue.entrySet()) {
					Integer thingIdAck = thingIdAckEntry.getKey();
					Long timestamp = thingIdAckEntry.getValue();

					// A timestamp of 0 removes the stored entry for that pool, group and ack id,
					// and any other value is stored through setQuota.
					if (timestamp == 0) {
						options.getHandler().removeMember(poolId, groupId, thingIdAck);
					} else {
						options.getHandler().setQuota(poolId, groupId, thingIdAck, timestamp);
					}
				}
			}
		}
	}

	/**
	 * Read SyncResponse from server and handle the commands
	 */
	public void processResponse() throws ClientException, IOException {
// @formatter:off
		final SyncResponseCommandTO syncResponseTEMPLATE = new SyncResponseCommandTO.Builder().build();

		response = SyncResponseCommandTO.ADAPTER.read(channel);

		// An end-of-sync response is handled by keeping only its trigger flag and dispatching
		// nothing.
		if (response.endOfSync) {
			triggerSync = response.triggerSync;
			return;
		}

		// Only the first non-null command in this order is handled. Metadata, bundle and
		// queue-upload commands call options.sync() first and reach options.open() at the end.
		// Every other branch returns early, and the last one throws.
		if (response.metadataCommand != null) {
			options.sync();
			metadataHandler.handleMetadata(response.metadataCommand);

		} else if (response.bundleCommand != null) {
			options.sync();
			bundleHandler.processBundle(response, response.bundleCommand);

		} else if (response.businessObjectMetaCommand != null) {
			// The post-increment makes begin run before the 1st, 201st, 401st business-object
			// command and shutdown run after the 200th, 400th. For example, with commandCount at
			// 199 the first check sees 199, so begin does not run; the count becomes 200, and the
			// later check calls shutdown.
			if (commandCount++ % 200 == 0) {
				options.begin();
			}
			businessObjectMetaHandler.processPoolMeta(response.application, response.businessObjectMetaCommand);
			if (commandCount % 200 == 0) {
				options.shutdown();
				moveBatchedToPersist();
			}
			return;

		} else if (response.businessObjectEntryCommand != null) {
			if (commandCount++ % 200 == 0) {
				options.begin();
			}
			businessObjectEntryHandler.processEntry(
					response.application,
					response.businessObjectEntryCommand.type,
					response.numDataBytes,
					response.businessObjectEntryCommand,
					callback);


			List<StepInfo> stepInfoList = new ArrayList<>();

			SyncResponseBusinessObjectEntryCommandTO entry = response.businessObjectEntryCommand;
			Long timestamp = entry.timestamp;
			Integer groupId = entry.groupid;
			// A step is added only when both timestamp and groupid are present, and the ack id
			// falls back to thingidEntry when thingidAck is null.
			if (timestamp != null && groupId != null) {
				Integer thingIdAck = entry.thingidAck != null ? entry.thingidAck : entry.thingidEntry;
				stepInfoList.add(new StepInfo(entry.poolId, groupId, thingIdAck, timestamp));
			}
			Map<Integer, Map<Integer, Long>> updateAckTimestamps = response.businessObjectEntryCommand.updateAckTimestamps;
			if (updateAckTimestamps != null) {
				// The outer key goes into the second StepInfo slot, the one filled by groupId
				// above. The inner key goes into the ack slot, and every step uses the entry's
				// poolId.
				for (Map.Entry<Integer, Map<Integer, Long>> groupIdMapMapEntry : updateAckTimestamps.entrySet()) {
					Integer thingIdAck = groupIdMapMapEntry.getKey();
					Map<Integer, Long> groupIdMap = groupIdMapMapEntry.getValue();
					for (Map.Entry<Integer, Long> thingIdEntryMapEntry : groupIdMap.entrySet()) {
						Integer thingIdEntry = thingIdEntryMapEntry.getKey();
						Long value = thingIdEntryMapEntry.getValue();
						stepInfoList.add(new StepInfo(response.businessObjectEntryCommand.poolId, thingIdAck, thingIdEntry, value));
					}
				}
			}

			// This runs after processEntry, so a rejected timestamp only skips the timestamp
			// update and not the entry itself.
			addTimestamps(response.application, true, stepInfoList);

			if (commandCount % 200 == 0) {
				options.shutdown();
				moveBatchedToPersist();
			}
			return;

		} else if (response.queueUploadCommand != null) {
			options.sync();
			queueUploadHandler.handleQueueUploadAck(response.queueUploadCommand);

		} else if (response.messageCommand != null) {
			messageHandler.handleMessage(response.messageCommand);
			return;

		} else if (response.callIntegrationInCommand != null) {
			integrationCallHandler.handleIntegrationCall(response.callIntegrationInCommand, response.numDataBytes);
			return;

		} else if (response.blobUploadCommand != null) {
			blobUploadHandler.processUpload(response, response.blobUploadCommand);
			return;

		} else if (response.blobDownloadCommand != null) {
			blobDownloadHandler.processDownload(response, response.blobDownloadCommand, callback);
			return;

		} else {
			// A response that is not end-of-sync and carries none of the known commands fails
			// here.
			throw new IllegalStateException("No command in SyncResponseCommandTO.");
		}
		options.open();
// @formatter:on
	}

}
