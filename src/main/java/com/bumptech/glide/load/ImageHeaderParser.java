/*
 * Declares the header probe contract: type and orientation can each be read from a stream or a
 * byte buffer, with an ArrayPool passed to the orientation readers.
 */
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import decode.ArrayPool;

/** Reads an image's type and orientation from its header; the caller hands the parsers in. */
public interface ImageHeaderParser {
    ImageType getType(ByteBuffer byteBuffer) throws IOException;

    /** The orientation, or -1 when unknown. */
    int getOrientation(InputStream inputStream, ArrayPool arrayPool) throws IOException;

    ImageType getType(InputStream inputStream) throws IOException;

    /** The orientation, or -1 when unknown. */
    int getOrientation(ByteBuffer byteBuffer, ArrayPool arrayPool) throws IOException;

    /**
     * UNKNOWN is the type result that lets a caller move on to the next parser.
     */
    enum ImageType {
        GIF, JPEG, PNG, WEBP, UNKNOWN
    }
}
