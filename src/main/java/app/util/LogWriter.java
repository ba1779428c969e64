/*
 * Adapts a Writer to Android's debug log: characters collect in a buffer, and each newline emits
 * the buffered text as one Log.d entry under the tag, without the newline.
 */
package app.util;

import android.util.Log;

import java.io.Writer;

/**
 * Writes into Log a whole line.
 */
@Deprecated
public class LogWriter extends Writer {
    private final String tag;

    private StringBuilder buffer;

    public LogWriter(String tag) {
        buffer = new StringBuilder(128);
        this.tag = tag;
    }

    private void flushBuffer() {
        // Empty lines produce no log entry. flush and close emit any unfinished line.
        if (buffer.length() > 0) {
            Log.d(tag, buffer.toString());

            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void close() {
        flushBuffer();
    }

    @Override
    public void flush() {
        flushBuffer();
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        for (int i = 0; i < len; i++) {
            char c = cbuf[off + i];
            if (c == '\n') {
                flushBuffer();
            } else {
                buffer.append(c);
            }
        }
    }
}
