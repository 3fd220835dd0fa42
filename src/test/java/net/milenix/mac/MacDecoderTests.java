/*
 * Exercises MacDecoder on small images that TestImages builds in memory and copies into native
 * segments. Each test has its own decoder and confined arena. The arena closes after the test, so
 * no segment outlives it. The assertions fix the decoder's observable rules: stored size versus
 * displayed size, pixel types, how thumbnails and subsampling scale, and what is kept or cleared
 * between calls.
 */
package net.milenix.mac;

import static net.milenix.mac.TestImages.BLUE;
import static net.milenix.mac.TestImages.GREEN;
import static net.milenix.mac.TestImages.RED;
import static net.milenix.mac.TestImages.assertColor;
import static net.milenix.mac.TestImages.segment;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MacDecoderTests {

    /**
     * JUnit makes a new instance for each test method, so every test starts with a fresh arena and
     * a decoder holding no earlier state.
     */
    private final Arena arena = Arena.ofConfined();
    private final MacDecoder decoder = new MacDecoder();

    @AfterEach
    void closeArena() {
        arena.close();
    }

    /**
     * Encodes the image as PNG and copies the bytes into a segment of this test's arena.
     */
    private MemorySegment png(BufferedImage image) throws Exception {
        return segment(arena, TestImages.encode(image, "png"));
    }

    @Test
    void canDecodeTellsImagesFromOtherData() throws Exception {
        byte[] png = TestImages.encode(TestImages.halves(400, 200, RED, BLUE), "png");
        // Arrays.copyOf cuts a longer PNG to 8192 bytes or pads a shorter one with zeros, so the
        // check sees exactly 8192 bytes starting with a PNG header.
        assertTrue(MacDecoder.canDecode(segment(arena, Arrays.copyOf(png, 8192))), "an image header");
        // A zero-length NULL segment stands for no input at all and must give false rather than
        // throw.
        assertFalse(MacDecoder.canDecode(MemorySegment.NULL.reinterpret(0)), "empty input");
        assertFalse(MacDecoder.canDecode(segment(arena, "plain text, no image".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void readPropertiesSwapsWidthAndHeightForARotatedOrientation() throws Exception {
        // Orientation 6 turns the image by 90 degrees. The pixel getters keep the stored 40 by 20,
        // while getWidth and getHeight give the displayed 20 by 40.
        decoder.readProperties(segment(arena, TestImages.jpeg(TestImages.halves(40, 20, RED, BLUE), 6, null)));
        assertEquals(1, decoder.getImageCount());
        assertEquals(40, decoder.getPixelWidth());
        assertEquals(20, decoder.getPixelHeight());
        assertEquals(6, decoder.getOrientation());
        assertEquals(20, decoder.getWidth());
        assertEquals(40, decoder.getHeight());
        assertEquals("public.jpeg", decoder.getIdentfiedSourceType().getUtiName());
    }

    @Test
    void readImageOfAnOpaqueSourceGivesRgbPixels() throws Exception {
        BufferedImage image = decoder.readImage(png(TestImages.halves(40, 20, RED, BLUE)));
        assertEquals(BufferedImage.TYPE_INT_RGB, image.getType());
        assertEquals(40, image.getWidth());
        assertEquals(20, image.getHeight());
        // getRGB returns ARGB, so an opaque pixel has 0xFF in the top byte; the first and last
        // pixels come from the two different halves.
        assertEquals(0xFF000000 | RED, image.getRGB(0, 0));
        assertEquals(0xFF000000 | BLUE, image.getRGB(39, 19));
    }

    @Test
    void readImageOfATransparentSourceGivesPremultipliedArgb() throws Exception {
        // A source with alpha must come back premultiplied, matching what CoreGraphics.scale uses
        // for such images.
        BufferedImage image = decoder.readImage(png(TestImages.translucent()));
        assertEquals(BufferedImage.TYPE_INT_ARGB_PRE, image.getType());
        assertEquals(0xFF000000 | GREEN, image.getRGB(0, 1));
        assertEquals(0, image.getRGB(1, 1) >>> 24);
        // getRGB removes the premultiplication, so the half-transparent pixel has alpha 0x80 and
        // color channels that can be compared with BLUE itself.
        int half = image.getRGB(2, 0);
        assertEquals(0x80, half >>> 24);
        assertColor(BLUE, half, 2);
    }

    @Test
    void readThumbnailFitsTheMaxPixelSize() throws Exception {
        // A max pixel size of 10 bounds the longer side: 40 by 20 is scaled by 10/40 to 10 by 5. x
        // = 1 lies in the red half and x = 8 in the blue half.
        decoder.setMaxPixelSize(10);
        BufferedImage thumbnail = decoder.readThumbnail(png(TestImages.halves(40, 20, RED, BLUE)));
        assertEquals(10, thumbnail.getWidth());
        assertEquals(5, thumbnail.getHeight());
        assertColor(RED, thumbnail.getRGB(1, 2), 0);
        assertColor(BLUE, thumbnail.getRGB(8, 2), 0);
    }

    @Test
    void readThumbnailWithTransformTurnsTheImageUpright() throws Exception {
        // Orientation 6: the stored image is shown turned 90 degrees clockwise, so its left half
        // ends up on top.
        decoder.setTransform(true);
        // With transform on, the thumbnail has the displayed size 20 by 40. y = 5 is in the upper
        // half and y = 34 in the lower half, both clear of the seam at y = 20.
        BufferedImage thumbnail = decoder.readThumbnail(segment(arena, TestImages.jpeg(TestImages.halves(40, 20, RED, BLUE), 6, null)));
        assertEquals(20, thumbnail.getWidth());
        assertEquals(40, thumbnail.getHeight());
        assertColor(RED, thumbnail.getRGB(10, 5), 24);
        assertColor(BLUE, thumbnail.getRGB(10, 34), 24);
    }

    @Test
    void readPropertiesOfDataWithoutAnImageKeepsNothingFromTheLastImage() throws Exception {
        byte[] png = TestImages.encode(TestImages.halves(40, 20, RED, BLUE), "png");
        decoder.readProperties(segment(arena, png));
        // The first 60 bytes of the PNG are not enough for an image, so width and height must fall
        // back to -1 instead of keeping 40 by 20 from the previous read. Empty input throws
        // instead.
        decoder.readProperties(segment(arena, Arrays.copyOf(png, 60)));
        assertEquals(-1, decoder.getWidth());
        assertEquals(-1, decoder.getHeight());
        assertThrows(DecodeException.class, () -> decoder.readProperties(segment(arena, new byte[0])));
    }

    @Test
    void setIndexChoosesTheFrameOfAMultiFrameGif() throws Exception {
        // Two 8 by 8 frames, the first all red and the second all green. setIndex chooses the
        // frame readImage decodes and can go back to 0.
        MemorySegment gif = segment(arena, TestImages.gif(TestImages.halves(8, 8, RED, RED), TestImages.halves(8, 8, GREEN, GREEN)));
        decoder.readProperties(gif);
        assertEquals(2, decoder.getImageCount());
        decoder.setIndex(1);
        assertEquals(0xFF000000 | GREEN, decoder.readImage(gif).getRGB(4, 4));
        decoder.setIndex(0);
        assertEquals(0xFF000000 | RED, decoder.readImage(gif).getRGB(4, 4));
    }

    @Test
    void subsamplingReducesTheImage() throws Exception {
        // A factor of 4 divides each side, turning 40 by 20 into 10 by 5; the last pixel (9, 4)
        // still comes from the blue half.
        decoder.setSubsampling(4);
        BufferedImage image = decoder.readImage(png(TestImages.halves(40, 20, RED, BLUE)));
        assertEquals(10, image.getWidth());
        assertEquals(5, image.getHeight());
        assertEquals(0xFF000000 | BLUE, image.getRGB(9, 4));
    }

    @Test
    void getXmpBlobGivesTheEmbeddedPacketOrNull() throws Exception {
        // The XMP packet put into the JPEG must come back byte for byte in UTF-8, and a PNG
        // without one gives null.
        byte[] xmp = decoder.getXmpBlob(segment(arena, TestImages.jpeg(TestImages.halves(8, 8, RED, BLUE), 1, TestImages.XMP)));
        assertArrayEquals(TestImages.XMP.getBytes(StandardCharsets.UTF_8), xmp);
        assertNull(decoder.getXmpBlob(png(TestImages.halves(8, 8, RED, BLUE))));
    }

    @Test
    void aSourceTypeHintGoesIntoTheSourceOptions() throws Exception {
        // A hint for a supported type ends up as the identified type.
        decoder.setSourceTypeHint(UTI.of("public.png"));
        decoder.readProperties(png(TestImages.halves(8, 4, RED, BLUE)));
        assertEquals("public.png", decoder.getIdentfiedSourceType().getUtiName());
        // The raw formats of the extension table are not among the stand-in's supported types.
        decoder.setSourceTypeHintFromExtension("NEF");
        assertNull(decoder.getSourceTypeHint());
    }

    @Test
    void supportedReadersDescribeEachType() {
        Map<String, UTI> readers = MacDecoder.getSupportedReaders();
        // Exactly these five types are readable. Each UTI carries a description, a typical
        // extension and MIME type, and ordered lists of all its extensions and MIME types.
        assertEquals(Set.of("public.png", "public.jpeg", "com.compuserve.gif", "com.microsoft.bmp", "public.tiff"), readers.keySet());
        UTI jpeg = readers.get("public.jpeg");
        assertEquals("JPEG image", jpeg.getDescription());
        assertEquals("jpeg", jpeg.getTypicalExtension());
        assertEquals("image/jpeg", jpeg.getTypicalMIMEType());
        assertEquals(List.of("jpeg", "jpg", "jpe"), jpeg.getExtensions());
        assertEquals(List.of("image/bmp", "image/x-bmp"), readers.get("com.microsoft.bmp").getMimeTypes());
    }

    @Test
    void anIndexPastTheCountThrowsDecodeException() throws Exception {
        // Index 3 is past the single image of a PNG, so readImage throws a DecodeException whose
        // message names that index.
        decoder.setIndex(3);
        DecodeException e = assertThrows(DecodeException.class, () -> decoder.readImage(png(TestImages.halves(8, 4, RED, BLUE))));
        assertTrue(e.getMessage().contains("image 3"), e.getMessage());
    }
}
