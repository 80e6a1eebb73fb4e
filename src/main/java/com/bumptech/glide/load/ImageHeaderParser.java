package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import decode.DecodeOptions;

/** Reads an image's type and orientation from its header; the caller hands the parsers in. */
public interface ImageHeaderParser {
    ImageType a(ByteBuffer byteBuffer) throws IOException;

    /** The orientation, or -1 when unknown. */
    int b(InputStream inputStream, DecodeOptions arrayPool) throws IOException;

    ImageType c(InputStream inputStream) throws IOException;

    /** The orientation, or -1 when unknown. */
    int d(ByteBuffer byteBuffer, DecodeOptions arrayPool) throws IOException;

    enum ImageType {
        GIF, JPEG, PNG, WEBP, UNKNOWN
    }
}
