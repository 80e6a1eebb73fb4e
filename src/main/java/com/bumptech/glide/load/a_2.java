package com.bumptech.glide.load;

import decode.DecodeOptions;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import stream.RecyclableInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import util.ByteBufferUtil;

public abstract class a_2 {
    public static int a(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final DecodeOptions arrayPool) throws IOException {
        // Each parser reads from a fresh FileInputStream on the descriptor. The stream is released
        // and the rewinder's a() is called on both the normal and the throwing path.
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableInputStream recyclableInputStream = null;
                int b2;
                try {
                    recyclableInputStream = new RecyclableInputStream(new FileInputStream(parcelFileDescriptorRewinder.a().getFileDescriptor()), arrayPool);
                    b2 = imageHeaderParser.b(recyclableInputStream, arrayPool);
                } catch (Throwable th) {
                    if (recyclableInputStream != null) {
                        recyclableInputStream.release();
                    }
                    parcelFileDescriptorRewinder.a();
                    // The original Throwable is rethrown after cleanup, so a parser's IOException
                    // reaches the caller unchanged.
                    throw th;
                }
                recyclableInputStream.release();
                parcelFileDescriptorRewinder.a();
                return b2;
            }
        });
    }

    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final DecodeOptions arrayPool) throws IOException {
        // This uses the same per-parser open, release and a() sequence as the integer variant, but
        // collects an image type.
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableInputStream recyclableInputStream = null;
                ImageHeaderParser.ImageType c2;
                try {
                    recyclableInputStream = new RecyclableInputStream(new FileInputStream(parcelFileDescriptorRewinder.a().getFileDescriptor()), arrayPool);
                    c2 = imageHeaderParser.c(recyclableInputStream);
                } catch (Throwable th) {
                    if (recyclableInputStream != null) {
                        recyclableInputStream.release();
                    }
                    parcelFileDescriptorRewinder.a();
                    throw th;
                }
                recyclableInputStream.release();
                parcelFileDescriptorRewinder.a();
                return c2;
            }
        });
    }

    /**
     * This returns the first result that is not -1, so list order decides which parser wins. An
     * empty list, or one where every parser gives -1, yields -1.
     */
    public static int d(List<ImageHeaderParser> list, g_2 intParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int a2 = intParser.a(list.get(i));
            if (a2 != -1) {
                return a2;
            }
        }
        return -1;
    }

    /**
     * This returns the first type other than UNKNOWN. An empty list, or one where every parser
     * gives UNKNOWN, yields UNKNOWN.
     */
    public static ImageHeaderParser.ImageType h(List<ImageHeaderParser> list, h_2 typeParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType a2 = typeParser.a(list.get(i));
            if (a2 != ImageHeaderParser.ImageType.UNKNOWN) {
                return a2;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public interface g_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    public static int b(List<ImageHeaderParser> list, InputStream inputStream, final DecodeOptions arrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // mark and reset are needed so every parser starts at the same position. Streams that
        // cannot mark are wrapped to gain that support.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableInputStream(inputStream, arrayPool);
        }
        final InputStream inputStream2 = inputStream;
        // The read limit is 5 × 1024 × 1024 = 5242880 bytes. By the InputStream contract, reset
        // may fail once a parser reads past it.
        inputStream2.mark(5242880);
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.b(inputStream2, arrayPool);
                } finally {
                    // The reset happens even when the parser throws, so the caller gets the stream
                    // back at the marked position.
                    inputStream2.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> list, InputStream inputStream, final DecodeOptions arrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableInputStream(inputStream, arrayPool);
        }
        final InputStream inputStream2 = inputStream;
        // This uses the same 5242880-byte mark as the integer variant. Each parser below must stay
        // within it.
        inputStream2.mark(5242880);
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.c(inputStream2);
                } finally {
                    inputStream2.reset();
                }
            }
        });
    }

    public static int c(List<ImageHeaderParser> list, final ByteBuffer byteBuffer, final DecodeOptions arrayPool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                // ByteBufferUtil.release runs after every parser, whether it returned or threw,
                // before the next parser gets the same buffer.
                try {
                    return imageHeaderParser.d(byteBuffer, arrayPool);
                } finally {
                    ByteBufferUtil.release(byteBuffer);
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.a(byteBuffer);
                } finally {
                    ByteBufferUtil.release(byteBuffer);
                }
            }
        });
    }

    public interface h_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
