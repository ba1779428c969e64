/*
 * Converts a server message command into a SyncResponseMessage, logs it as a monitoring warning
 * whatever its severity, and adds it to the message sink.
 */
package app.sync2;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.config.LogTarget;
import app.sync.AbstractSyncReader;

import com.ixlalix.operations.sync.thrift.SyncResponseMessageCommandTO;

import dataaccess.ServiceClient;
import app.stream.SyncStream;
import sync.MessageSeverity;
import sync.SyncResponseMessage;
import sync.SyncResultSink;
import app.channel.SyncChannel;

public class MessageCommandHandler extends AbstractSyncReader {

	/**
	 * May be null, in which case every message is dropped without being logged.
	 */
	private SyncResultSink messageSink;

	public MessageCommandHandler(SyncStream input, SyncChannel output, ServiceClient serviceClient, SyncResultSink messageSink) {
		super(input, output, serviceClient);
		this.messageSink = messageSink;
	}

	/**
	 * Read a SyncResponseMessage from server and send it to the message sink.
	 */
	public void handleMessage(SyncResponseMessageCommandTO messageCommand) {
		// Both the sink and the command must be present; otherwise the call does nothing.
		if (messageSink != null && messageCommand != null) {
			// The wire severity code is mapped through MessageSeverity.fromCode, and the other
			// fields are copied across as they arrive.
			SyncResponseMessage message = new SyncResponseMessage(MessageSeverity.fromCode(messageCommand.severity.value), messageCommand.text, messageCommand.monitoringObject, messageCommand.monitoringOperation, messageCommand.monitoringTimestamp, messageCommand.technicaldetails);
			OpsLogger.warning(LogTags.of("Sync", "SyncResponseMessage"), message.toString(), null, LogTarget.MONITORING, getClass());
			messageSink.addMessage(message);
		}
	}
}
