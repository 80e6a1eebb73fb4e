/*
 * Tests ImageHeaderParserUtils against lists of a small Parser that reads two header bytes and
 * answers from its type. The cases cover first-answer-wins order, restoring the input between
 * parsers for streams, buffers and descriptors, null inputs, an empty list, exceptions, and
 * wrapping of streams that cannot mark.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import decode.ArrayPool;
import stream.RecyclableInputStream;

@RunWith(RobolectricTestRunner.class)
public class HeaderParserListTest {
    /**
     * Three bytes, so a parser that reads two leaves one behind; if the input were not restored,
     * the next parser's first byte would be 30 instead of 10.
     */
    private static final byte[] HEADER = {10, 20, 30};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ArrayPool pool = new ArrayPool();

    /**
     * A caller's parser: reads two bytes, then answers with the first byte as the orientation and
     * with its type, gives -1 when its type is UNKNOWN, or throws when it has none.
     */
    private static class Parser implements ImageHeaderParser {
        final ImageType type;
        /**
         * Records the last stream passed in, so a test can see whether the helper wrapped it.
         */
        InputStream seen;

        Parser(ImageType type) {
            this.type = type;
        }

        private int answer(int first) throws IOException {
            // A null type makes every call throw, after the two bytes have already been read.
            if (type == null) {
                throw new IOException("bad header");
            }
            return type == ImageType.UNKNOWN ? -1 : first;
        }

        public ImageType getType(ByteBuffer byteBuffer) throws IOException {
            // Reads the same two bytes as getOrientation, so type lookups also move the position
            // and need the same restore.
            getOrientation(byteBuffer, null);
            return type;
        }

        public int getOrientation(InputStream inputStream, ArrayPool arrayPool) throws IOException {
            seen = inputStream;
            int first = inputStream.read();
            inputStream.read();
            return answer(first);
        }

        public ImageType getType(InputStream inputStream) throws IOException {
            getOrientation(inputStream, null);
            return type;
        }

        public int getOrientation(ByteBuffer byteBuffer, ArrayPool arrayPool) throws IOException {
            int first = byteBuffer.get();
            byteBuffer.get();
            return answer(first);
        }
    }

    private static List<ImageHeaderParser> parsers(ImageType... types) {
        ImageHeaderParser[] list = new ImageHeaderParser[types.length];
        for (int i = 0; i < types.length; i++) {
            list[i] = new Parser(types[i]);
        }
        return Arrays.asList(list);
    }

    @Test
    public void firstAnswerWinsAndEachParserReadsFromTheSameStart() throws IOException {
        List<ImageHeaderParser> list = parsers(ImageType.UNKNOWN, ImageType.PNG, ImageType.JPEG);
        // Trace: the UNKNOWN parser reads 10 and 20 and answers -1. After the reset the PNG parser
        // reads 10 again and answers 10, and JPEG is never asked.
        assertEquals(10, ImageHeaderParserUtils.getOrientation(list, new ByteArrayInputStream(HEADER), pool));
        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(list, new ByteArrayInputStream(HEADER), pool));
        assertEquals(10, ImageHeaderParserUtils.getOrientation(list, ByteBuffer.wrap(HEADER), pool));
        // The buffer path gives the same results because ByteBufferUtil.rewind puts the position
        // back to 0 between parsers.
        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(list, ByteBuffer.wrap(HEADER)));
    }

    @Test
    public void noAnswerOrNoInputGivesUnknown() throws IOException {
        List<ImageHeaderParser> list = parsers(ImageType.UNKNOWN, ImageType.UNKNOWN);
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(list, new ByteArrayInputStream(HEADER), pool));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(list, ByteBuffer.wrap(HEADER)));
        // The casts pick the InputStream and ByteBuffer overloads for a null argument; the last
        // call needs none, as only the ByteBuffer overload takes two arguments.
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(list, (InputStream) null, pool));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(list, (InputStream) null, pool));
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(list, (ByteBuffer) null, pool));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(list, null));
    }

    @Test
    public void parserExceptionReachesCallerWithStreamAtItsMark() throws IOException {
        InputStream stream = new ByteArrayInputStream(HEADER);
        try {
            // ByteArrayInputStream supports mark, so it is not wrapped, and the reset in the
            // helper's finally block acts on this very stream.
            ImageHeaderParserUtils.getOrientation(parsers((ImageType) null), stream, pool);
            fail("the parser's IOException was lost");
        } catch (IOException e) {
            assertEquals("bad header", e.getMessage());
        }
        // After the failure the stream still starts at its first byte, 10.
        assertEquals(10, stream.read());
    }

    @Test
    public void streamThatCannotMarkIsWrapped() throws IOException {
        InputStream noMark = new FilterInputStream(new ByteArrayInputStream(HEADER)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
        List<ImageHeaderParser> list = parsers(ImageType.UNKNOWN, ImageType.GIF);
        assertEquals(10, ImageHeaderParserUtils.getOrientation(list, noMark, pool));
        // The first parser saw a RecyclableInputStream, not noMark; the second still read 10 after
        // the wrapper's reset.
        assertTrue(((Parser) list.get(0)).seen instanceof RecyclableInputStream);
    }

    @Test
    public void descriptorCallsReadTheFileFromItsStartForEachParser() throws IOException {
        File file = folder.newFile("image");
        Files.write(file.toPath(), HEADER);
        ParcelFileDescriptorRewinder rewinder = new ParcelFileDescriptorRewinder(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        List<ImageHeaderParser> list = parsers(ImageType.UNKNOWN, ImageType.WEBP);
        // Each parser opens its own buffered stream after rewindAndGet, and that buffer reads the
        // whole three-byte file. Without the rewind, the WEBP parser would start at end of file.
        assertEquals(10, ImageHeaderParserUtils.getOrientation(list, rewinder, pool));
        assertEquals(ImageType.WEBP, ImageHeaderParserUtils.getType(list, rewinder, pool));
        // An empty list asks no parser and gives UNKNOWN.
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(Collections.emptyList(), rewinder, pool));
    }
}
