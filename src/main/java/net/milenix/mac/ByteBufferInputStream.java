/*
 * Lets stream-reading code take bytes straight from a ByteBuffer. The stream and the buffer share
 * one cursor: every read consumes from the buffer's position.
 */
package net.milenix.mac;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * An InputStream over the remaining bytes of a ByteBuffer. Reading advances the buffer's position.
 */
public class ByteBufferInputStream extends InputStream {

    private final ByteBuffer buffer;

    public ByteBufferInputStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int read() {
        // The mask turns a signed byte such as -1 into 255, so only the end of data gives -1.
        return buffer.hasRemaining() ? buffer.get() & 0xFF : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        // A request for zero bytes returns 0 even at the end, as InputStream requires.
        if (len == 0) {
            return 0;
        }
        if (!buffer.hasRemaining()) {
            return -1;
        }
        int count = Math.min(len, buffer.remaining());
        buffer.get(b, off, count);
        return count;
    }

    @Override
    public int available() {
        return buffer.remaining();
    }
}
