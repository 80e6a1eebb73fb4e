/*
 * Asks a list of header parsers, in order, for an image's orientation or type, and stops at the
 * first definite answer. Each public entry point adapts one input kind (a file descriptor, a
 * stream or a byte buffer) into an OrientationReader or TypeReader. That reader puts the input
 * back at its start after every parser, and the two Internal loops run it over the list. Results
 * of -1 and UNKNOWN mean "no answer" and pass control to the next parser, while any exception ends
 * the loop and reaches the caller.
 */
package com.bumptech.glide.load;

import decode.ArrayPool;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import stream.RecyclableInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import util.ByteBufferUtil;

public abstract class ImageHeaderParserUtils {
    public static int getOrientation(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool arrayPool) throws IOException {
        // Each parser reads from a fresh FileInputStream on the descriptor. The stream is released
        // and the rewinder's rewindAndGet() is called on both the normal and the throwing path.
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                // Starts as null so the catch block can tell whether the stream was opened before
                // releasing its pooled buffer.
                RecyclableInputStream recyclableInputStream = null;
                int orientation;
                try {
                    // rewindAndGet puts the descriptor's file offset at 0 before the stream opens,
                    // so each parser reads from the first byte even though the previous parser's
                    // buffered stream may have read ahead past what it used.
                    recyclableInputStream = new RecyclableInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    orientation = imageHeaderParser.getOrientation(recyclableInputStream, arrayPool);
                } catch (Throwable th) {
                    if (recyclableInputStream != null) {
                        recyclableInputStream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    // The original Throwable is rethrown after cleanup, so a parser's IOException
                    // reaches the caller unchanged.
                    throw th;
                }
                // On success the pooled buffer goes back to the pool and the descriptor is rewound
                // again, leaving it at 0 for the next parser or for the caller.
                recyclableInputStream.release();
                parcelFileDescriptorRewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool arrayPool) throws IOException {
        // This uses the same per-parser open, release and rewindAndGet() sequence as the integer
        // variant, but collects an image type.
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableInputStream recyclableInputStream = null;
                ImageHeaderParser.ImageType type;
                try {
                    recyclableInputStream = new RecyclableInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    // Only getType(InputStream) is called here, so the pool serves the stream
                    // wrapper alone.
                    type = imageHeaderParser.getType(recyclableInputStream);
                } catch (Throwable th) {
                    if (recyclableInputStream != null) {
                        recyclableInputStream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                recyclableInputStream.release();
                parcelFileDescriptorRewinder.rewindAndGet();
                return type;
            }
        });
    }

    /**
     * This returns the first result that is not -1, so list order decides which parser wins. An
     * empty list, or one where every parser gives -1, yields -1.
     */
    public static int getOrientationInternal(List<ImageHeaderParser> list, OrientationReader intParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // A thrown IOException leaves the loop at once, so parsers later in the list are never
            // consulted.
            int orientation = intParser.getOrientation(list.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * This returns the first type other than UNKNOWN. An empty list, or one where every parser
     * gives UNKNOWN, yields UNKNOWN.
     */
    public static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> list, TypeReader typeParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = typeParser.getType(list.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Lets one loop serve all three input kinds: each implementation decides how its input is
     * handed to a parser and restored afterwards.
     */
    public interface OrientationReader {
        int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool arrayPool) throws IOException {
        // A null stream yields -1 at once, without calling any parser.
        if (inputStream == null) {
            return -1;
        }
        // mark and reset are needed so every parser starts at the same position. Streams that
        // cannot mark are wrapped to gain that support.
        if (!inputStream.markSupported()) {
            // From here on the parsers see the wrapper, so the mark and every reset below act on
            // the wrapper's buffer, not on the caller's stream.
            inputStream = new RecyclableInputStream(inputStream, arrayPool);
        }
        final InputStream finalInputStream = inputStream;
        // The read limit is 5 × 1024 × 1024 = 5242880 bytes. By the InputStream contract, reset
        // may fail once a parser reads past it.
        finalInputStream.mark(5242880);
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    // For example, with a three-byte header and parsers that each read two bytes,
                    // the reset returns the position to the first byte, so the second parser reads
                    // the same first byte the first one did.
                    return imageHeaderParser.getOrientation(finalInputStream, arrayPool);
                } finally {
                    // The reset happens even when the parser throws, so the caller gets the stream
                    // back at the marked position.
                    finalInputStream.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            // A null stream yields UNKNOWN at once, without calling any parser.
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableInputStream(inputStream, arrayPool);
        }
        final InputStream finalInputStream = inputStream;
        // This uses the same 5242880-byte mark as the integer variant. Each parser below must stay
        // within it.
        finalInputStream.mark(5242880);
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    // Only the stream goes to getType; the pool was used just for the wrapper
                    // above.
                    return imageHeaderParser.getType(finalInputStream);
                } finally {
                    finalInputStream.reset();
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> list, final ByteBuffer byteBuffer, final ArrayPool arrayPool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        // A buffer needs no mark. rewind sets its position to 0, not to where the caller left it,
        // so every parser after the first starts at index 0.
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                // ByteBufferUtil.rewind runs after every parser, whether it returned or threw,
                // before the next parser gets the same buffer.
                try {
                    return imageHeaderParser.getOrientation(byteBuffer, arrayPool);
                } finally {
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * This overload takes no ArrayPool because the interface's getType(ByteBuffer) takes none and
     * a buffer needs no wrapper.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(byteBuffer);
                } finally {
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Counterpart of OrientationReader for type lookups, driven by getTypeInternal.
     */
    public interface TypeReader {
        ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
