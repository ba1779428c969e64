package com.ixlalix.operations;

import com.ixlalix.operations.sync.thrift.SyncRequestCommandTO;
import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.transport.BufferTransport;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okio.Buffer;

/**
 * Test support: a loopback endpoint where the app's cloud points, standing in for the sync server
 * only as far as the request goes. It keeps the body of the last sync request, answers HTTP 500,
 * and reads the kept body back as the commands SyncUploadTask wrote.
 */
public final class SyncCapture implements AutoCloseable {

    private final HttpServer server;
    private final AtomicReference<byte[]> lastBody = new AtomicReference<>();

    public SyncCapture() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastBody.set(exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The commands of the last request, in order, up to the end-of-request command. */
    public List<SyncRequestCommandTO> lastRequest() throws IOException {
        Buffer buffer = new Buffer();
        buffer.write(lastBody.get());
        BinaryProtocol protocol = new BinaryProtocol(new BufferTransport(buffer));
        List<SyncRequestCommandTO> commands = new ArrayList<>();
        SyncRequestCommandTO command;
        do {
            command = SyncRequestCommandTO.ADAPTER.read(protocol);
            commands.add(command);
            if (command.numDataBytes != null) {
                buffer.skip(command.numDataBytes);
            }
        } while (!Boolean.TRUE.equals(command.endOfRequest));
        return commands;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
