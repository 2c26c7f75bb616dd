/*
 * Finds an image's orientation or type by trying a list of ImageHeaderParsers over one source: a
 * file descriptor, an input stream or a byte buffer. Each public method wraps its source in a
 * small reader callback, and a shared loop asks the parsers in order and stops at the first
 * definite answer. Between parsers the source goes back to its start, either by rewinding the
 * descriptor or by resetting a marked stream, because each parser reads the header from the
 * beginning.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

/**
 * Static helpers that ask each ImageHeaderParser in list order and return the first definite
 * answer. For orientation that is any value other than -1; for type it is anything other than
 * UNKNOWN.
 */
public final class ImageHeaderParserUtils {
    /**
     * Reads orientation from a file descriptor. Each parser gets a new buffered stream over the
     * descriptor. The descriptor is rewound afterwards whether the parser returns or throws, so
     * the next parser also starts at the beginning.
     */
    public static int getOrientation(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
        // rewindAndGet is also called before the stream is opened, so the parser starts at offset
        // zero even if the descriptor moved since the last rewind.
        return getOrientationInternal(list, new OrientationReader() {

            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream recyclableBufferedInputStream = null;
                int orientation;
                try {
                    recyclableBufferedInputStream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    orientation = imageHeaderParser.getOrientation(recyclableBufferedInputStream, byteArrayPool);
                } catch (Throwable th) {
                    // The stream is null when opening it threw. Close failures are swallowed so
                    // the original throwable is the one that propagates.
                    if (recyclableBufferedInputStream != null) {
                        try {
                            recyclableBufferedInputStream.close();
                        } catch (IOException unused) {
                        }
                    }
                    // Rewind the descriptor so the next parser starts from the beginning
                    rewinder.rewindAndGet();
                    throw th;
                }
                // On the success path the stream is closed and the descriptor rewound in the same
                // way as on failure, and only then is the parser's answer returned to the loop.
                try {
                    recyclableBufferedInputStream.close();
                } catch (IOException unused) {
                }
                rewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    /**
     * A null stream yields -1 without consulting any parser.
     */
    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool arrayPool) throws IOException {
        // Returning before any wrapping means an absent stream is not an error: callers get -1,
        // the same answer as when no parser recognises the image.
        if (inputStream == null) {
            return -1;
        }
        // Streams without mark support are wrapped so that reset works between parsers.
        final InputStream recyclableBufferedInputStream = !inputStream.markSupported() ? new RecyclableBufferedInputStream(inputStream, arrayPool) : inputStream;
        // Mark so each parser can reset to the start of the stream
        recyclableBufferedInputStream.mark(5242880);
        return getOrientationInternal(list, new OrientationReader() {

            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(recyclableBufferedInputStream, arrayPool);
                } finally {
                    // Reset runs in finally so the stream is back at the mark even when a parser
                    // reads partway or throws. A reset is only guaranteed if the parser read at
                    // most 5242880 bytes (5 MiB) past the mark.
                    recyclableBufferedInputStream.reset();
                }
            }
        });
    }

    /**
     * An empty list, or every parser returning -1, gives -1. An exception from any parser ends the
     * loop and propagates.
     */
    private static int getOrientationInternal(List<ImageHeaderParser> list, OrientationReader orientationCallback) throws IOException {
        // The size is read once. For example, parsers returning -1, then 6, then 3 give 6, and the
        // third parser is never asked.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int parse = orientationCallback.getOrientation(list.get(i));
            if (parse != -1) {
                return parse;
            }
        }
        // -1 means unknown, so callers cannot tell a header no parser understood from an empty
        // parser list.
        return -1;
    }

    /**
     * Reads the type from a file descriptor with the same per-parser stream, close and rewind
     * steps as getOrientation from a descriptor; here the parsers get only the stream, not the
     * pool.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
        return getTypeInternal(list, new TypeReader() {

            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream recyclableBufferedInputStream = null;
                ImageHeaderParser.ImageType type;
                try {
                    recyclableBufferedInputStream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    type = imageHeaderParser.getType(recyclableBufferedInputStream);
                } catch (Throwable th) {
                    if (recyclableBufferedInputStream != null) {
                        try {
                            recyclableBufferedInputStream.close();
                        } catch (IOException unused) {
                        }
                    }
                    rewinder.rewindAndGet();
                    throw th;
                }
                try {
                    recyclableBufferedInputStream.close();
                } catch (IOException unused) {
                }
                rewinder.rewindAndGet();
                return type;
            }
        });
    }

    /**
     * Same as getOrientation from a stream, but for the image type. A null stream yields UNKNOWN.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // Uses the same wrapping and 5 MiB mark as the orientation stream path, so every type
        // parser can share one stream.
        final InputStream recyclableBufferedInputStream = !inputStream.markSupported() ? new RecyclableBufferedInputStream(inputStream, arrayPool) : inputStream;
        recyclableBufferedInputStream.mark(5242880);
        return getTypeInternal(list, new TypeReader() {

            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(recyclableBufferedInputStream);
                } finally {
                    recyclableBufferedInputStream.reset();
                }
            }
        });
    }

    /**
     * A null buffer gives UNKNOWN without asking any parser, and every parser receives the same
     * buffer object.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        return byteBuffer == null ? ImageHeaderParser.ImageType.UNKNOWN : getTypeInternal(list, new TypeReader() {

            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                return imageHeaderParser.getType(byteBuffer);
            }
        });
    }

    /**
     * The first type other than UNKNOWN wins. An empty list gives UNKNOWN.
     */
    private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> list, TypeReader typeCallback) throws IOException {
        // For example, UNKNOWN from the first parser and another type from the second returns that
        // type; an exception from a parser propagates and ends the search.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType parse = typeCallback.getType(list.get(i));
            if (parse != ImageHeaderParser.ImageType.UNKNOWN) {
                return parse;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Lets one search loop serve the descriptor, stream and buffer sources, with each source
     * supplying how a single parser is run on it.
     */
    private interface OrientationReader {
        int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * The type counterpart: its readers decide how the source is prepared for each parser.
     */
    private interface TypeReader {
        ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
