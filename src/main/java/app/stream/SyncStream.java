package app.stream;

import app.codec.LogTags;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.microsoft.thrifty.transport.Transport;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Thrift transport over one HTTP POST per sync cycle. open() starts the request, write() streams
 * its body, finishRequest() ends it, startResponse() checks the status and opens the response
 * body that read() returns. The login token goes with each request as
 * "Authorization: Bearer &lt;token&gt;". Failures are IOExceptions whose cause is a ClientException
 * naming the failure.
 */
public class SyncStream extends Transport {

    private final URL url;
    private final String token;
    private final Integer connectTimeout;
    private final Integer readTimeout;

    private HttpURLConnection connection;
    private OutputStream requestStream;
    private InputStream responseStream;

    private SyncStream(Builder builder) {
        this.url = builder.url;
        this.token = builder.token;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
    }

    /**
     * Thrift sees a plain IOException, and callers get the failure code from its cause, the
     * ClientException.
     */
    private static IOException failure(ClientExceptionCode code, String message, Exception cause) {
        return new IOException(message, new ClientException(code, message, LogTags.of("Sync", "SyncStream"), cause));
    }

    /**
     * Opens the connection of a new request; the timeouts are given in seconds.
     */
    public void open() throws IOException {
        // A cancelled sync task is interrupted: it sends no further request.
        if (Thread.currentThread().isInterrupted()) {
            // isInterrupted() leaves the flag set. InterruptedIOException is an IOException, so a
            // cancelled sync fails through the same path as an I/O error.
            throw new InterruptedIOException("The sync was cancelled.");
        }
        // Each open() replaces the connection and both streams, so one instance carries one
        // request at a time.
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        // The body length is not known in advance, so the request is sent in chunks as it is written.
        connection.setChunkedStreamingMode(0);
        // Seconds to milliseconds, for example 30 becomes 30000. Both timeouts must be set on the
        // Builder, or unboxing null throws NullPointerException.
        connection.setConnectTimeout(connectTimeout * 1000);
        connection.setReadTimeout(readTimeout * 1000);
        connection.setRequestProperty("Content-Type", "application/x-thrift");
        connection.setRequestProperty("Accept", "application/x-thrift");
        connection.setRequestProperty("Authorization", "Bearer " + token);
        // Getting the output stream connects, so connect failures and timeouts surface here.
        requestStream = new BufferedOutputStream(connection.getOutputStream());
        // Until startResponse() sets it, read() has no stream and must not be called.
        responseStream = null;
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        // Before open() the request stream is null, so write() and flush() need a prior open().
        requestStream.write(buffer, offset, count);
    }

    @Override
    public void flush() throws IOException {
        requestStream.flush();
    }

    /**
     * Ends the request body.
     */
    public void finishRequest() throws IOException {
        // Closing the chunked body sends its last chunk; the status can only be read after this.
        requestStream.flush();
        requestStream.close();
    }

    /**
     * Reads the status: 401 and 403 fail as authentication errors, any other status outside 2xx as
     * an invalid status (its body is then given by readErrorStream).
     */
    public void startResponse() throws IOException {
        // -1 means the reply was not valid HTTP.
        int status = connection.getResponseCode();
        if (status == -1) {
            throw failure(ClientExceptionCode.SyncManagerExecuteSyncTHTTPInvalidResponseError, "Invalid HTTP response from " + url, null);
        }
        // Checked before the 2xx range so that 401 and 403 get the authentication code instead of
        // the generic status code.
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
            throw failure(ClientExceptionCode.SyncManagerExecuteSyncTHTTPAuthenticationError, "HTTP authentication failed (status " + status + ")", null);
        }
        if (status < 200 || status > 299) {
            throw failure(ClientExceptionCode.SyncManagerExecuteSyncTHTTPInvalidStatusError, "Invalid HTTP status " + status, null);
        }
        // Reached only for a 2xx status.
        responseStream = connection.getInputStream();
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        try {
            // Returns -1 at end of stream. I/O errors are rewrapped so they carry the read-error
            // code.
            return responseStream.read(buffer, offset, count);
        } catch (IOException e) {
            throw failure(ClientExceptionCode.SyncHandlerTHTTPReadStreamError, "Reading the sync response failed: " + e.getMessage(), e);
        }
    }

    /**
     * Returns the body of a failed response as text, or null when there is none.
     */
    public String readErrorStream() throws IOException {
        // There is no connection before the first open().
        if (connection == null) {
            return null;
        }
        // getErrorStream gives null when the server sent no error body.
        InputStream errorStream = connection.getErrorStream();
        if (errorStream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = errorStream.read(buffer)) != -1) {
                text.write(buffer, 0, n);
            }
            // The error body is decoded as UTF-8, whatever charset the response declares.
            return new String(text.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            errorStream.close();
        }
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Aborts a running request; called from another thread.
     */
    public void cancel() throws IOException {
        // Does the same as close(). Before open() it does nothing.
        if (connection != null) {
            connection.disconnect();
        }
    }

    public static class Builder {

        private final URL url;
        private final String token;
        /**
         * Both timeouts stay null unless set; open() unboxes them.
         */
        private Integer connectTimeout;
        private Integer readTimeout;

        /**
         * The third argument is taken as given: what it selects is not known from the callers.
         */
        public Builder(URL url, String token, byte mode) {
            this.url = url;
            this.token = token;
        }

        public Builder connectTimeout(Integer seconds) {
            this.connectTimeout = seconds;
            return this;
        }

        public Builder readTimeout(Integer seconds) {
            this.readTimeout = seconds;
            return this;
        }

        public SyncStream build() {
            return new SyncStream(this);
        }
    }
}
