/*
 * Extends BufferedInputStream with a buffer borrowed from an ArrayPool and handed back by release.
 */
package stream;

import java.io.BufferedInputStream;
import java.io.InputStream;

import decode.ArrayPool;

/** A buffered stream that supports mark and reset, with its buffer lent by the pool. */
public class RecyclableInputStream extends BufferedInputStream {
    private static final int BUFFER_SIZE = 64 * 1024;
    private final ArrayPool arrayPool;

    public RecyclableInputStream(InputStream in, ArrayPool arrayPool) {
        // The one-byte buffer made by super is replaced at once by a pooled array of at least 64
        // KiB.
        super(in, 1);
        this.arrayPool = arrayPool;
        buf = arrayPool.get(BUFFER_SIZE);
    }

    /** Gives the buffer back to the pool; the stream can't be read after. */
    public synchronized void release() {
        if (buf != null) {
            arrayPool.put(buf);
            buf = null;
        }
    }
}
