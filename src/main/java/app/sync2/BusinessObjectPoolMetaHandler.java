package app.sync2;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.LogTarget;
import app.config.SyncMapper;
import app.sync.AbstractSyncReader;

import com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectPoolMetaCommandTO;
import com.ixlalix.operations.utils.ClientException;

import dataaccess.ProjectManager;
import dataaccess.ServiceClient;
import app.stream.SyncStream;
import app.channel.SyncChannel;

/**
 * Stores the metadata of a business object pool sent by the server: the pool with its named
 * fields, indexes and new groups, then drops the groups the server deleted.
 */
public class BusinessObjectPoolMetaHandler extends AbstractSyncReader {

	private final ProjectManager businessObjectStore;

	public BusinessObjectPoolMetaHandler(SyncStream input, SyncChannel output, ServiceClient serviceClient) {
		super(input, output, serviceClient);
		this.businessObjectStore = serviceClient.getHandler();
	}

	/**
	 * Read the pool metadata from server and store it.
	 */
	public void processPoolMeta(Integer applicationId, SyncResponseBusinessObjectPoolMetaCommandTO poolMetaCommand) throws ClientException {
		OpsLogger.debug(LogTags.of("Sync", "BusinessObjectSync"), "Received " + poolMetaCommand.toString(), LogTarget.CONSOLE_ONLY, getClass());
		// The pool, fields, indexes and new groups are written first. The delgroups step runs only
		// if this call returns without throwing.
		businessObjectStore.updateProject(applicationId, poolMetaCommand.poolId, poolMetaCommand.poolName,
				poolMetaCommand.storeInMasterdataDatabase, poolMetaCommand.newgroups,
				SyncMapper.toNamedFields(poolMetaCommand.namedFields), SyncMapper.toBusinessIndexes(poolMetaCommand.indexes));
		// A null delgroups skips the step; an empty list is still passed on.
		if (poolMetaCommand.delgroups != null) {
			businessObjectStore.addMembers(applicationId, poolMetaCommand.poolId, poolMetaCommand.delgroups);
		}
	}
}
