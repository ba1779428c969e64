package app.sync;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.channel.SyncChannel;
import app.stream.SyncStream;

import dataaccess.ServiceClient;

/**
 * AbstractSyncReader
 *
 * Abstract reader class for sync-commands
 *
 */
public abstract class AbstractSyncReader {

    // instance variables
    private final byte[] buffer = new byte[8192];
    /**
     * The fields are left protected so that subclasses can read commands from the same stream and
     * channel.
     */
    protected SyncStream transport;
    protected SyncChannel channel;
    protected ServiceClient options;

    /**
     * AbstractSyncReader
     *
     * @param transport      the current Synchronization Stream
     * @param channel   the current Synchronization Channel
     * @param options      the service client
     **/
    public AbstractSyncReader(SyncStream transport, SyncChannel channel, ServiceClient options) {
        this.transport = transport;
        this.channel = channel;
        this.options = options;
    }

    /**
     * readFully
     * Reads the given amount of bytes from the stream.
     * It ensures the complete data is read.
     * @param length   amount of bytes to be read.
     * @return the byte-array with the data.
     **/
    public byte[] readFully(int length) throws IOException {
        // Loops until exactly length bytes are collected, because a single read may return fewer.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = null;
        int totalDataRead = 0;
        try {
            while (totalDataRead < length) {
                // The shared 8 KB buffer is used for large chunks; the last partial chunk gets its
                // own array of exactly the remaining size, so no read runs past length.
                buf = (length - totalDataRead < buffer.length) ? new byte[length - totalDataRead] : buffer;
                // A return value of -1 at end of stream is not checked for here.
                int dataRead = this.transport.read(buf, 0, buf.length);
                baos.write(buf, 0, dataRead);
                totalDataRead += dataRead;
            }
           return baos.toByteArray();
        } finally {
            baos.close();
        }
    }
}
