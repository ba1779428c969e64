/*
 * Turns one integration-call reply from the server into a response entry in the shared result
 * sink, keyed by the command's cmdid, and then runs the completion callback. A reply whose
 * failedWithException is set stores only the exception message. Any other reply reads its payload
 * bytes from the stream and stores the decoded value.
 */
package app.sync2;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.codec.ValueCodec;
import app.config.LogTarget;
import app.config.NamedValue;
import app.sync.AbstractSyncReader;

import com.ixlalix.operations.sync.thrift.SyncResponseCallIntegrationInCommandTO;

import dataaccess.ServiceClient;
import app.stream.SyncStream;
import sync.SyncCallback;
import sync.SyncResultSink;
import app.channel.SyncChannel;

import java.io.IOException;

public class IntegrationCallHandler extends AbstractSyncReader {

	/**
	 * Gets one NamedValue per handled reply, with the decoded value set on success and the
	 * exception message set on failure.
	 */
	private SyncResultSink resultSink;
	/**
	 * Runs once after each non-null reply, whether that reply failed or succeeded.
	 */
	private SyncCallback completer;

	public IntegrationCallHandler(
			  SyncStream input
			, SyncChannel output
			, ServiceClient serviceClient
			, SyncResultSink resultSink
			, SyncCallback completer) {
	// @formatter:off
		super(input, output, serviceClient);
		this.resultSink = resultSink;
		this.completer = completer;
	}

	/**
	 * Read IntegrationIn from server and return it in the result sink.
	 */
	public void handleIntegrationCall(SyncResponseCallIntegrationInCommandTO callIntegrationInCommand, int dataLength) throws IOException {
		// A null command is ignored entirely: no bytes are read, nothing goes to the sink and the
		// callback does not run.
		if (callIntegrationInCommand != null) {
			OpsLogger.debug(LogTags.of("Sync", "IntegrationCall"), "Received " + callIntegrationInCommand.toString() + ", numDataBytes=" + dataLength, LogTarget.CONSOLE_ONLY, getClass());											
			if (callIntegrationInCommand.failedWithException != null) {

				OpsLogger.warning(LogTags.of("Sync", "IntegrationCall"), "IntegrationCall to " + callIntegrationInCommand.integrationInName + " failed with exception: " + callIntegrationInCommand.exceptionMessage, null, LogTarget.MONITORING,
						getClass());
				// On this path no payload bytes are read from the stream, even when dataLength is
				// above zero.
				resultSink.putResponse(callIntegrationInCommand.cmdid, new NamedValue(null, callIntegrationInCommand.exceptionMessage));
			} else {
				// read data
				byte[] buffer = readFully(dataLength);
				resultSink.putResponse(callIntegrationInCommand.cmdid, new NamedValue(ValueCodec.deserialize(buffer), null));
			}		
			completer.complete();
		}
	}

}
