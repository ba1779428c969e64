package app.sync2;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.LogTarget;
import app.sync.AbstractSyncReader;

import com.ixlalix.operations.sync.thrift.SyncResponseBlobDownloadCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseCommandTO;
import com.ixlalix.operations.utils.ClientException;

import dataaccess.JobService;
import dataaccess.ServiceClient;
import app.stream.SyncStream;
import sync.SyncCallback;
import app.channel.SyncChannel;

import java.io.IOException;

/**
 * Takes one blob of a download answer. A changed blob is read from the stream and written with its
 * metadata; a blob that no longer exists is removed locally. The request is removed with the
 * answer that completes it.
 */
public class BlobDownloadHandler extends AbstractSyncReader {

	private final JobService blobStore;

	public BlobDownloadHandler(SyncStream input, SyncChannel output, ServiceClient serviceClient) {
		super(input, output, serviceClient);
		this.blobStore = serviceClient.getJobs();
	}

	public void processDownload(SyncResponseCommandTO response, SyncResponseBlobDownloadCommandTO downloadCommand, SyncCallback callback) throws ClientException, IOException {
		// Logged to the console only.
		OpsLogger.debug(LogTags.of("Sync", "BlobSync"), "Received " + downloadCommand.toString() + ", numDataBytes=" + response.numDataBytes, LogTarget.CONSOLE_ONLY, getClass());
		Integer applicationId = downloadCommand.applicationid;
		String containerName = downloadCommand.containerName;
		String path = downloadCommand.path;
		String filename = downloadCommand.filename;
		// Boolean.TRUE.equals counts a null flag as false, so a null exists takes the delete
		// branch.
		if (Boolean.TRUE.equals(downloadCommand.exists)) {
			if (Boolean.TRUE.equals(downloadCommand.hasChanged)) {
				// Reads exactly numDataBytes, so the next command on the stream starts right after
				// this blob's data.
				byte[] data = readFully(response.numDataBytes);
				// createFile leaves a new empty file, which writeFile then appends to.
				blobStore.createFile(applicationId, containerName, path, filename);
				blobStore.writeFile(applicationId, containerName, path, filename, data, data.length);
				// The metadata is written after the data and takes the server's timestamp; ttl is
				// passed as null.
				blobStore.configureJob(applicationId, containerName, path, filename, downloadCommand.mimeType, downloadCommand.metadata, null, downloadCommand.timestamp);
				// Only changed blobs are counted; unchanged and deleted blobs are not.
				callback.countDownloadedBlobEntry();
			}
		} else {
			// For a blob that no longer exists, the file is deleted first and then its entry.
			blobStore.deleteFile(applicationId, containerName, path, filename);
			blobStore.removeJob(applicationId, containerName, path, filename);
		}
		// A null cmdComplete counts as not complete, so the request stays open for the following
		// answers.
		if (Boolean.TRUE.equals(downloadCommand.cmdComplete)) {
			blobStore.cancelJob(downloadCommand.cmdid);
		}
	}
}
