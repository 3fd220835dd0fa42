/*
 * An ImageIO reader that gives the whole encoded file to MacDecoder as one MemorySegment and, when
 * metadata is wanted, passes metadata queries to another registered ImageIO reader. setInput
 * resets all per-input state and picks that delegate. The bytes are then obtained lazily by
 * ensureInputReady, which wraps a MemorySegment or ByteBuffer, memory-maps a File or a stream's
 * underlying file, or copies a stream into memory. Size, format and orientation queries go through
 * ensurePropertiesLoaded, so the decoder parses properties once per input. The confined arena owns
 * all mapped and copied memory and is closed on new input and on dispose, so no segment may be
 * used after either call.
 */
package net.milenix.mac;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.Iterator;
import java.util.Optional;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.write.TiffImageWriterLossy;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.imageio.orientation.ImageOrientation;
import org.imageio.orientation.OrientationAware;

public class MacImageReader extends ImageReader implements OrientationAware {

    /**
     * The object last given to setInput; its runtime type decides which branch ensureInputReady
     * takes.
     */
    private Object inputSource;
    /**
     * The complete encoded image; null until ensureInputReady has succeeded for the current input,
     * and non-null makes later calls return at once.
     */
    private MemorySegment encodedData;
    private File file;
    /**
     * Created on first need and shared by every segment this reader maps or allocates; being
     * confined, its memory can be touched only from the thread that created it.
     */
    private Arena arena;
    private final MacDecoder decoder = new MacDecoder();
    private MacImageMetadata metadata = null;
    /**
     * Set after decoder.readProperties has run on encodedData, so width, height, format and
     * orientation do not parse the data again.
     */
    private boolean propertiesLoaded = false;

    /**
     * A different ImageIO reader for the same input, used only for stream and image metadata; null
     * when metadata is ignored or no other reader accepts the input.
     */
    private ImageReader delegateReader = null;

    protected MacImageReader(ImageReaderSpi originatingProvider) {
        super(originatingProvider);
    }

    @Override
    public void setInput(Object input, boolean isSeekForwardOnly, boolean ignoreMetadata) {
        // ImageReader.setInput checks the input against the provider's input types before any
        // state here is touched.
        super.setInput(input, isSeekForwardOnly, ignoreMetadata);
        // Cleanup arena on new input
        if (arena != null) {
            // Closing frees copied memory and unmaps mappings made for the previous input, which
            // is why encodedData is cleared right after.
            arena.close();
            arena = null;
        }
        encodedData = null;
        file = null;
        metadata = null;
        propertiesLoaded = false;
        inputSource = input;
        // Cleared so a type hint from the previous input is not applied to this one.
        decoder.setSourceTypeHint(null);
        if (input instanceof File f) {
            file = f;
        }
        if (delegateReader != null) {
            delegateReader.dispose();
            delegateReader = null;
        }
        // Without a delegate, getImageMetadata falls back to MacImageMetadata built from the
        // decoder's XMP and the EXIF found by Commons Imaging.
        if (!ignoreMetadata) {
            delegateReader = findDelegateReader(input);
        }
    }

    /**
     * Returns the first reader from ImageIO.getImageReaders that is not a MacImageReader, with its
     * input set in seek-forward-only mode, or null. A stream is marked and reset around the search
     * so its position is unchanged; a failing reset surfaces as UncheckedIOException.
     */
    private ImageReader findDelegateReader(Object input) {
        ImageInputStream imageInputStream = null;
        if (input instanceof ImageInputStream iis) {
            imageInputStream = iis;
            iis.mark();
        }
        try {
            for (var readers = ImageIO.getImageReaders(input); readers.hasNext();) {
                ImageReader r = readers.next();
                if (r instanceof MacImageReader) {
                    continue; // Skip ourselves
                }
                r.setInput(input, true, false);
                return r;
            }
        } finally {
            if (imageInputStream != null) {
                try {
                    imageInputStream.reset();
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
            }
        }
        return null;
    }

    private void ensureInputReady() throws IOException {
        if (encodedData != null) {
            return;
        }
        // Reached when no input was set or the reader was disposed.
        if (inputSource == null) {
            throw new IllegalStateException("Input not set");
        }
        if (arena == null) {
            arena = Arena.ofConfined();
        }
        // The branches are tried in this order, so a MemorySegment or ByteBuffer is used as is.
        // For an input of any other type nothing is assigned and encodedData stays null.
        if (inputSource instanceof MemorySegment segment) {
            encodedData = segment;
        } else if (inputSource instanceof ByteBuffer bb) {
            // The segment covers the buffer's bytes from its position to its limit.
            encodedData = MemorySegment.ofBuffer(bb);
        } else if (file != null) {
            // open the file channel & memory-map the file
            try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ)) {
                encodedData = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size(), arena);
                decoder.setSourceTypeHintFromExtension(IO.extensionOf(file));
            }
        } else if (inputSource instanceof ImageInputStream iis) {
            String utiName = IO.determineUTIHint(iis);
            if (utiName != null) {
                decoder.setSourceTypeHint(UTI.of(utiName));
            }
            // Check underlying file first
            RandomAccessFile raf = getFileFromStream(iis);
            if (raf != null) {
                encodedData = mapFromRandomAccessFile(raf);
                return;
            }
            // Try to directly map a TwelveMonkeys BufferedChannelImageInputStream
            encodedData = mapTwelveMonkeysStream(iis, arena);
            if (encodedData != null) {
                return;
            }
            // Marking before the copy and resetting afterwards leaves the stream where it was for
            // the delegate reader or the caller.
            iis.mark(); // restore the stream position afterwards
            try {
                encodedData = drainToMemorySegment(iis, arena);
            } finally {
                iis.reset();
            }
        }
    }

    /**
     * Loads the input first, then lets the decoder parse properties once; propertiesLoaded is
     * cleared only by setInput.
     */
    private void ensurePropertiesLoaded() throws IOException {
        ensureInputReady();
        if (!propertiesLoaded) {
            decoder.readProperties(encodedData);
            propertiesLoaded = true;
        }
    }

    @Override
    public int getWidth(int imageIndex) throws IOException {
        checkBounds(imageIndex);
        ensurePropertiesLoaded();
        return decoder.getPixelWidth();
    }

    @Override
    public int getHeight(int imageIndex) throws IOException {
        checkBounds(imageIndex);
        ensurePropertiesLoaded();
        return decoder.getPixelHeight();
    }

    @Override
    public String getFormatName() throws IOException {
        ensurePropertiesLoaded();
        UTI identifiedUTI = decoder.getIdentfiedSourceType();
        // Yields the identified type's typical extension, or "Unknown" when the decoder identified
        // none.
        return identifiedUTI != null ? identifiedUTI.getTypicalExtension() : "Unknown";
    }

    public void setApplyOrientation(boolean applyOrientation) {
        decoder.setTransform(applyOrientation);
    }

    public boolean isApplyOrientation() {
        return decoder.isTransform();
    }

    /**
     * With the transform on, the decoder already returns upright pixels, so NORMAL is answered
     * without reading the data. Otherwise the decoder's EXIF orientation value is converted.
     */
    public Optional<ImageOrientation> getOrientation(int imageIndex) throws IOException {
        checkBounds(imageIndex);
        if (decoder.isTransform()) {
            return Optional.of(ImageOrientation.NORMAL);
        }
        ensurePropertiesLoaded();
        return ImageOrientation.fromExifValue(decoder.getOrientation());
    }

    @Override
    public BufferedImage readThumbnail(int imageIndex, int thumbnailIndex) throws IOException {
        checkBounds(imageIndex);
        ensureInputReady();
        // The thumbnail index, not the image index, goes to the decoder, and a null result from it
        // is reported as an IOException.
        decoder.setIndex(thumbnailIndex);
        decoder.setMaxPixelSize(320);
        var thm = decoder.readThumbnail(encodedData);
        if (thm == null) {
            throw new IOException("Missing thumbnail");
        }
        return thm;
    }

    @Override
    public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
        checkBounds(imageIndex);
        ensureInputReady();
        decoder.setIndex(imageIndex);
        if (param == null) {
            param = getDefaultReadParam();
        }
        // Only the horizontal subsampling factor is handed to the decoder.
        decoder.setSubsampling(param.getSourceXSubsampling());
        Dimension renderSize = param.getSourceRenderSize();
        // A source render size sends decoding through the thumbnail path at that size instead of a
        // full-size decode.
        if (renderSize != null) { // 'hack' for scaling with CoreGraphics
            decoder.setCreateThumbnailFromImage(true);
            decoder.setRenderSize(renderSize);
            return decoder.readThumbnail(encodedData);
        }
        return decoder.readImage(encodedData);
    }

    /**
     * Reads from the stream's position to its end. ImageInputStream.length() returns -1 when the
     * length is unknown, which makes the count negative; that and 0 take the growing path, which
     * gives an empty slice for an empty stream.
     */
    private MemorySegment drainToMemorySegment(ImageInputStream stream, Arena arena) throws IOException {
        long length = stream.length() - stream.getStreamPosition();
        if (length > 0) {
            // With a known remaining length the exact bytes are read into a heap array and copied
            // into arena memory, so the segment lives until the arena closes; 5,000,000 remaining
            // bytes give a 5,000,000-byte segment.
            MemorySegment segment = arena.allocate(length);
            byte[] heapBytes = new byte[(int) length];
            stream.readFully(heapBytes);
            segment.copyFrom(MemorySegment.ofArray(heapBytes));
            return segment;
        } else {
            // Stream of unknown length, drain into growing MemorySegment
            long position = 0L;
            // Growth doubles the segment when the next read would not fit. After sixteen
            // 65536-byte reads the 1 MiB chunk is full; the seventeenth needs 1,114,112 bytes, so
            // 2 MiB is allocated and the first 1,048,576 bytes are copied over. One doubling is
            // enough because a read never exceeds the current size. Outgrown segments stay
            // allocated until the arena closes.
            MemorySegment currentSegment = arena.allocate(1024 * 1024); // Initial 1MB chunk
            byte[] buffer = new byte[65536];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                if (position + read > currentSegment.byteSize()) {
                    MemorySegment newSegment = arena.allocate(currentSegment.byteSize() * 2);
                    newSegment.asSlice(0, position).copyFrom(currentSegment.asSlice(0, position));
                    currentSegment = newSegment;
                }
                currentSegment.asSlice(position, read)
                        .copyFrom(MemorySegment.ofArray(buffer).asSlice(0, read));
                position += read;
            }
            return currentSegment.asSlice(0, position);
        }
    }

    /**
     * Every per-image entry point calls this, so index 0 is the only image this reader exposes.
     */
    private void checkBounds(int imageIndex) {
        if (imageIndex != 0) {
            throw new IndexOutOfBoundsException("Only imageIndex 0 is supported");
        }
    }

    @Override
    public int getNumImages(boolean allowSearch) {
        return 1;
    }

    @Override
    public int getNumThumbnails(int imageIndex) throws IOException {
        // One thumbnail is always announced; readThumbnail still throws if the decoder returns
        // none.
        return 1;
    }

    @Override
    public boolean readerSupportsThumbnails() {
        return true;
    }

    @Override
    public ImageReadParam getDefaultReadParam() {
        return new MacImageReadParam();
    }

    @Override
    public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) {
        return null; // TODO: implement
    }

    @Override
    public IIOMetadata getStreamMetadata() throws IOException {
        if (delegateReader != null) {
            ensureInputReady(); // take the bytes before the delegate moves or flushes the stream
            return delegateReader.getStreamMetadata();
        } else {
            return null;
        }
    }

    @Override
    public IIOMetadata getImageMetadata(int imageIndex) throws IOException {
        if (delegateReader != null) {
            ensureInputReady(); // take the bytes before the delegate moves or flushes the stream
            return delegateReader.getImageMetadata(imageIndex);
        } else {
            // Built once per input and cached in metadata.
            ensureMetadataLoaded();
            return metadata;
        }
    }

    @Override
    public void dispose() {
        if (arena != null) {
            arena.close(); // also unmap any memory mapping potentially made with this arena
            arena = null;
        }
        // Clearing inputSource makes ensureInputReady throw IllegalStateException until setInput
        // is called again.
        inputSource = null;
        encodedData = null;
        if (delegateReader != null) {
            delegateReader.dispose();
            delegateReader = null;
        }
        super.dispose();
    }

    /**
     * The mapping belongs to the reader's own arena, so setInput and dispose unmap it.
     */
    private MemorySegment mapFromRandomAccessFile(RandomAccessFile raf) throws IOException  {
        // The channel is left open because it belongs to the stream's RandomAccessFile, which the
        // stream's owner closes.
        FileChannel channel = raf.getChannel();
        return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size(), arena);
    }

    /**
     * Reads the private field named raf of a FileImageInputStream by reflection. Any failure,
     * including refused access, is printed and yields null, so the caller goes on to the next way
     * of getting the bytes.
     */
    public static RandomAccessFile getFileFromStream(ImageInputStream iis) {
        if (iis instanceof FileImageInputStream) {
            try {
                Field field = iis.getClass().getDeclaredField("raf");
                field.setAccessible(true);
                return (RandomAccessFile) field.get(iis);
            } catch (Exception e) {
                System.out.println(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Recognises a stream only by the simple class name BufferedChannelImageInputStream and reads
     * its field named channel. If that holds a FileChannel, the whole file is mapped from offset 0
     * into the given arena; any exception gives null.
     */
    public MemorySegment mapTwelveMonkeysStream(ImageInputStream iis, Arena arena) {
        try {
            if (!iis.getClass().getSimpleName().equals("BufferedChannelImageInputStream")) {
                return null;
            }
            Field channelField = iis.getClass().getDeclaredField("channel");
            channelField.setAccessible(true);
            Object channel = channelField.get(iis);
            if (!(channel instanceof FileChannel fc)) {
                return null;
            }
            return fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size(), arena);
        } catch (Exception e) {
            return null;
        }
    }

    private void ensureMetadataLoaded() throws IOException {
        ensureInputReady();
        if (metadata != null) {
            return;
        }
        metadata = new MacImageMetadata();
        metadata.setXmp(decoder.getXmpBlob(encodedData));
        // asByteBuffer is a view of the same memory, so Commons Imaging reads the encoded bytes
        // without a copy.
        try (InputStream is = new ByteBufferInputStream(encodedData.asByteBuffer())) {
            metadata.setEXIF(extractExifBlob(is));
        }
    }

    /**
     * JPEG metadata supplies its EXIF TIFF directory and TIFF metadata is used directly; any other
     * format, or any exception, gives null. The directory is written out again as a new TIFF
     * structure in the source byte order, and those bytes are returned.
     */
    public byte[] extractExifBlob(InputStream is) {
        try {
            ImageMetadata metadata = Imaging.getMetadata(is, null);
            TiffImageMetadata tiffMetadata = null;
            if (metadata instanceof JpegImageMetadata jpegMeta) {
                tiffMetadata = jpegMeta.getExif();
            } else if (metadata instanceof TiffImageMetadata tiff) {
                tiffMetadata = tiff;
            }
            if (tiffMetadata == null)
                return null;

            // Serialize the TiffOutputSet
            TiffOutputSet outputSet = tiffMetadata.getOutputSet();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            TiffImageWriterLossy writer = new TiffImageWriterLossy(outputSet.byteOrder);
            writer.write(baos, outputSet);
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace(System.out);
            return null;
        }
    }
}
