package app.channel;

import app.stream.SyncStream;

import com.microsoft.thrifty.protocol.BinaryProtocol;

/**
 * The Thrift protocol of the sync wire: binary, over the cycle's SyncStream.
 */
public class SyncChannel extends BinaryProtocol {

    /**
     * The stream must be opened before the protocol writes, since write() goes to a request stream
     * that open() creates.
     */
    public SyncChannel(SyncStream stream) {
        super(stream);
    }
}
