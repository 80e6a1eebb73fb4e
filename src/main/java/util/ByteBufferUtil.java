/*
 * A static helper whose rewind sets the position to 0 and drops any mark.
 */
package util;

import java.nio.ByteBuffer;

public abstract class ByteBufferUtil {
    /** Rewinds the buffer, so the next reader reads it from its start. */
    public static void rewind(ByteBuffer byteBuffer) {
        byteBuffer.rewind();
    }
}
