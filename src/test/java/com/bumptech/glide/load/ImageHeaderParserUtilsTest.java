/*
 * Checks that the ImageHeaderParserUtils helpers ask a list of parsers in order and return the
 * first definite answer. A fixed-answer parser stands ahead of the default parser, which reads a
 * small JPEG written to a temp file. The same file is read through streams, a byte buffer and file
 * descriptors. Null input and an empty list must give the unknown defaults.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.List;

import static android.os.ParcelFileDescriptor.*;
import static com.bumptech.glide.load.ImageHeaderParser.ImageType.*;
import static com.bumptech.glide.load.ImageHeaderParserUtils.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ImageHeaderParserUtilsTest {
    /**
     * Returns fixed answers, but its stream methods read one byte first, so the next parser in the
     * list only succeeds if the helper rewinds the stream between parsers.
     */
    record Fixed(int o, ImageType t) implements ImageHeaderParser {
        public ImageType getType(InputStream is) throws IOException {
            is.read();
            return t;
        }

        public ImageType getType(ByteBuffer b) { return t; }

        public int getOrientation(InputStream is, ArrayPool pool) throws IOException {
            is.read();
            return o;
        }

        public int getOrientation(ByteBuffer b, ArrayPool p) { return o; }
    }

    @Test
    public void firstDefiniteAnswerInListOrder() throws Exception {
        // APP1 Exif segment, little-endian TIFF, one IFD entry: orientation (0x0112) = 6.
        byte[] jpeg = HexFormat.of().parseHex(
                "ffd8ffe1001e45786966000049492a00080000000100120103000100000006000000");
        File file = File.createTempFile("exif", ".jpg");
        Files.write(file.toPath(), jpeg);
        ArrayPool pool = new LruArrayPool();
        ImageHeaderParser glide = new DefaultImageHeaderParser();
        // -1 and UNKNOWN count as no answer, so the default parser second in the list decides.
        List<ImageHeaderParser> late = List.of(new Fixed(-1, UNKNOWN), glide);
        // Orientation 6 comes back only if the default parser sees the stream from its start after
        // Fixed has read one byte of it.
        assertEquals(6, getOrientation(late, new FileInputStream(file), pool));
        assertEquals(JPEG, getType(late, new FileInputStream(file), pool));
        assertEquals(JPEG, getType(late, ByteBuffer.wrap(jpeg)));
        // One descriptor per call: on the JVM closing the stream closes it.
        assertEquals(6, getOrientation(List.of(glide),
                new ParcelFileDescriptorRewinder(open(file, MODE_READ_ONLY)), pool));
        assertEquals(JPEG, getType(List.of(glide),
                new ParcelFileDescriptorRewinder(open(file, MODE_READ_ONLY)), pool));

        // A definite answer first in the list wins over the JPEG result the default parser would
        // give.
        List<ImageHeaderParser> early = List.of(new Fixed(3, PNG), glide);
        assertEquals(3, getOrientation(early, new FileInputStream(file), pool));
        assertEquals(PNG, getType(early, ByteBuffer.wrap(jpeg)));
        // A null stream must not reach Fixed, whose read would throw, so the helpers return the
        // defaults: -1 for orientation and UNKNOWN for type.
        assertEquals(-1, getOrientation(late, (InputStream) null, pool));
        assertEquals(UNKNOWN, getType(late, (InputStream) null, pool));
        assertEquals(UNKNOWN, getType(late, null));
        // An empty parser list also yields -1, even with a readable file.
        assertEquals(-1, getOrientation(List.of(), new FileInputStream(file), pool));
    }
}
