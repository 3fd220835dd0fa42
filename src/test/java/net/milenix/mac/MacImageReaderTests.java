/*
 * Drives the reader end to end through its SPI: each test builds images with TestImages and writes
 * them to the temporary directory or wraps them in a stream, native memory or a buffer. It hands
 * them to setInput and checks size, format name, pixels, orientation, thumbnails, read parameters
 * and metadata. JUnit makes a new instance for each test, so every test gets a fresh reader, which
 * is disposed after it. Several tests give one reader a series of inputs to check that nothing
 * from an earlier input carries over.
 */
package net.milenix.mac;

import static net.milenix.mac.TestImages.BLUE;
import static net.milenix.mac.TestImages.RED;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.foreign.Arena;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.imageio.orientation.ImageOrientation;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MacImageReaderTests {

    @TempDir
    Path dir;

    private final MacImageReaderSpi spi = new MacImageReaderSpi();
    private final MacImageReader reader = (MacImageReader) spi.createReaderInstance(null);

    @AfterEach
    void dispose() {
        reader.dispose();
    }

    /**
     * Writes the bytes to a file of that name in the per-test temporary directory, replacing any
     * file already there, and returns it for setInput or canDecodeInput.
     */
    private File file(String name, byte[] bytes) throws Exception {
        return Files.write(dir.resolve(name), bytes).toFile();
    }

    @Test
    void everyInputTypeReadsTheImage() throws Exception {
        // 40 by 20, with columns 0 to 19 red and 20 to 39 blue, so pixel (0, 0) is red and (39,
        // 19) is blue for every input below.
        byte[] png = TestImages.encode(TestImages.halves(40, 20, RED, BLUE), "png");
        File file = file("halves.png", png);
        byte[] atTen = new byte[10 + png.length];
        System.arraycopy(png, 0, atTen, 10, png.length);
        // flip sets the limit to png.length and the position to 0, so the remaining bytes are
        // exactly the PNG.
        ByteBuffer direct = ByteBuffer.allocateDirect(png.length).put(png).flip();
        // The segment is allocated in this confined arena, so it is valid only inside this block
        // and on this thread; all the streams close when the block ends.
        try (Arena arena = Arena.ofConfined();
             ImageInputStream fileStream = ImageIO.createImageInputStream(file);
             // A subclass is not mapped, so its bytes are read; the image starts at its position.
             ImageInputStream streamAtTen = new FileImageInputStream(file("at-ten.bin", atTen)) {};
             ImageInputStream memoryStream = new MemoryCacheImageInputStream(new ByteArrayInputStream(png))) {
            // The test expects the reader to start at the stream's current position, here the
            // first PNG byte after ten zero bytes.
            streamAtTen.seek(10);
            // One reader takes all six inputs in turn, so each setInput must replace what the last
            // one left; the input's toString in the failure message shows which kind failed.
            for (Object input : List.of(file, fileStream, streamAtTen, memoryStream, TestImages.segment(arena, png), direct)) {
                reader.setInput(input);
                assertEquals(40, reader.getWidth(0), input.toString());
                assertEquals(20, reader.getHeight(0));
                assertEquals("png", reader.getFormatName());
                BufferedImage image = reader.read(0, null);
                // getRGB returns ARGB and an opaque pixel has alpha 0xFF, so the 24-bit constant
                // is widened with 0xFF000000.
                assertEquals(0xFF000000 | RED, image.getRGB(0, 0), input.toString());
                assertEquals(0xFF000000 | BLUE, image.getRGB(39, 19));
            }
            // Each new input unmaps the file that the last one mapped.
            assertFalse(Files.readString(Path.of("/proc/self/maps")).contains(file.getPath()));
        }
    }

    @Test
    void orientationIsReportedUnlessItIsApplied() throws Exception {
        // The JPEG carries EXIF orientation 6, which the test expects to be reported as ROTATE_90
        // while orientation is not applied.
        reader.setInput(file("turned.jpg", TestImages.jpeg(TestImages.halves(40, 20, RED, BLUE), 6, null)));
        assertEquals(Optional.of(ImageOrientation.ROTATE_90), reader.getOrientation(0));
        reader.setApplyOrientation(true);
        assertTrue(reader.isApplyOrientation());
        assertEquals(Optional.of(ImageOrientation.NORMAL), reader.getOrientation(0));
        // Turned a quarter, the 40 by 20 image is 20 wide and below the 320 cap, so the
        // thumbnail's width shows that the turn was applied to it.
        assertEquals(20, reader.readThumbnail(0, 0).getWidth());
    }

    @Test
    void eachNewInputHasItsOwnPropertiesAlsoAfterARead() throws Exception {
        reader.setInput(file("turned.jpg", TestImages.jpeg(TestImages.halves(40, 20, RED, BLUE), 6, null)));
        assertEquals(Optional.of(ImageOrientation.ROTATE_90), reader.getOrientation(0));
        // A BMP holds no orientation, so an empty result shows that the previous JPEG's
        // orientation was dropped.
        reader.setInput(file("plain.bmp", TestImages.encode(TestImages.halves(30, 10, RED, BLUE), "bmp")));
        assertEquals(30, reader.getWidth(0));
        assertEquals(10, reader.getHeight(0));
        assertEquals("bmp", reader.getFormatName());
        assertEquals(Optional.empty(), reader.getOrientation(0));
        try (Arena arena = Arena.ofConfined()) {
            reader.setInput(TestImages.segment(arena, TestImages.gif(TestImages.halves(8, 8, RED, BLUE))));
            assertEquals(8, reader.read(0, null).getWidth());
            assertEquals("gif", reader.getFormatName());
        }
    }

    @Test
    void readThumbnailIsCappedAt320Pixels() throws Exception {
        reader.setInput(file("large.png", TestImages.encode(TestImages.halves(400, 200, RED, BLUE), "png")));
        // The longer side is capped at 320: 320 / 400 = 0.8, so a height of 200 becomes 160.
        BufferedImage thumbnail = reader.readThumbnail(0, 0);
        assertEquals(320, thumbnail.getWidth());
        assertEquals(160, thumbnail.getHeight());
    }

    @Test
    void readParamsSubsampleOrFitARenderSize() throws Exception {
        reader.setInput(file("large.png", TestImages.encode(TestImages.halves(400, 200, RED, BLUE), "png")));
        ImageReadParam param = reader.getDefaultReadParam();
        // Every second column and row from offset 0 turns 400 by 200 into 200 by 100.
        param.setSourceSubsampling(2, 2, 0, 0);
        BufferedImage half = reader.read(0, param);
        assertEquals(200, half.getWidth());
        assertEquals(100, half.getHeight());

        param = reader.getDefaultReadParam();
        // ImageReadParam throws UnsupportedOperationException here unless the reader's default
        // param allows render sizes. The test expects the 100 by 100 box to keep the aspect ratio:
        // min(100 / 400, 100 / 200) = 0.25 gives 100 by 50.
        param.setSourceRenderSize(new Dimension(100, 100));
        BufferedImage fitted = reader.read(0, param);
        assertEquals(100, fitted.getWidth());
        assertEquals(50, fitted.getHeight());
    }

    @Test
    void aRenderSizeFitsTheImageAsOriented() throws Exception {
        reader.setInput(file("turned.jpg", TestImages.jpeg(TestImages.halves(40, 20, RED, BLUE), 6, null)));
        reader.setApplyOrientation(true);
        ImageReadParam param = reader.getDefaultReadParam();
        // The applied orientation makes the image 20 by 40, and min(10 / 20, 40 / 40) = 0.5 gives
        // 10 by 20. Fitting the unturned 40 by 20 would give 0.25 instead, a 10 by 5 image turned
        // to 5 by 10.
        param.setSourceRenderSize(new Dimension(10, 40));
        BufferedImage fitted = reader.read(0, param);
        assertEquals(10, fitted.getWidth());
        assertEquals(20, fitted.getHeight());
    }

    @Test
    void imageMetadataComesFromADelegateReader() throws Exception {
        byte[] png = TestImages.encode(TestImages.halves(8, 8, RED, BLUE), "png");
        try (ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(png))) {
            reader.setInput(stream);
            assertEquals(8, reader.getWidth(0), "the stream position is kept for decoding");
            IIOMetadata metadata = reader.getImageMetadata(0);
            // This is the native format name of the JDK's PNG reader, so the metadata object is
            // that reader's.
            assertEquals("javax_imageio_png_1.0", metadata.getNativeMetadataFormatName());
        }
        try (ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(png))) {
            reader.setInput(stream);
            assertNotNull(reader.getImageMetadata(0));
            assertEquals(8, reader.read(0, null).getWidth(), "the delegate has moved and flushed the stream");
        }
        byte[] gif = TestImages.gif(TestImages.halves(8, 8, RED, BLUE));
        try (ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(gif))) {
            reader.setInput(stream);
            // Stream metadata is checked on a GIF, whose JDK reader has metadata at stream level.
            assertNotNull(reader.getStreamMetadata());
            assertEquals(8, reader.read(0, null).getWidth(), "the delegate has moved the stream");
        }
    }

    @Test
    void imageMetadataOfItsOwnHoldsXmpAndExif() throws Exception {
        // Orientation 3 and the XMP packet sit in their own APP1 segments. The test expects the
        // reader's own MacImageMetadata rather than a delegate's, with the XMP bytes unchanged and
        // EXIF that Commons Imaging parses back to orientation 3.
        reader.setInput(file("tagged.jpg", TestImages.jpeg(TestImages.halves(8, 8, RED, BLUE), 3, TestImages.XMP)));
        MacImageMetadata metadata = assertInstanceOf(MacImageMetadata.class, reader.getImageMetadata(0));
        assertArrayEquals(TestImages.XMP.getBytes(StandardCharsets.UTF_8), metadata.getXmp());
        byte[] exif = metadata.getEXIF();
        assertNotNull(exif);
        TiffImageMetadata tiff = assertInstanceOf(TiffImageMetadata.class, Imaging.getMetadata(exif));
        assertEquals(3, tiff.findField(TiffTagConstants.TIFF_TAG_ORIENTATION).getIntValue());
    }

    @Test
    void spiCanDecodeInputLeavesTheStreamWhereItWas() throws Exception {
        byte[] gif = TestImages.gif(TestImages.halves(8, 8, RED, BLUE));
        // canDecodeInput is given File objects here, not only streams, and must refuse the text
        // file.
        assertTrue(spi.canDecodeInput(file("image.gif", gif)));
        assertFalse(spi.canDecodeInput(file("notes.txt", "not an image".getBytes(StandardCharsets.UTF_8))));
        try (ImageInputStream stream = new MemoryCacheImageInputStream(new ByteArrayInputStream(gif))) {
            // The SPI must read the header and return to position 0, as javax.imageio expects of
            // canDecodeInput, so that a reader can then start from the same place.
            stream.seek(0);
            assertTrue(spi.canDecodeInput(stream));
            assertEquals(0, stream.getStreamPosition());
        }
    }
}
