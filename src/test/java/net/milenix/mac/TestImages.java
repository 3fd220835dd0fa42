/*
 * Turns small drawn pictures into input for the reader tests: halves and translucent draw the
 * pictures, encode and gif write them with JDK writers, jpeg splices Exif and XMP segments into a
 * JDK JPEG, and segment copies bytes into native memory. The colour constants are 24-bit RGB
 * without alpha, so tests OR in 0xFF000000 to compare with opaque getRGB values, and assertColor
 * ignores alpha.
 */
package net.milenix.mac;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.nio.charset.StandardCharsets;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Small images made for the tests, encoded by the JDK's own writers.
 */
final class TestImages {

    static final int RED = 0xFF0000;
    static final int BLUE = 0x0000FF;
    static final int GREEN = 0x00FF00;

    static final String XMP = "<?xpacket begin=\"\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>"
        + "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
        + "<rdf:Description xmlns:dc=\"http://purl.org/dc/elements/1.1/\" dc:format=\"image/jpeg\"/>"
        + "</rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>";

    private TestImages() {
    }

    /** An image whose left half is one colour and right half another. */
    static BufferedImage halves(int width, int height, int left, int right) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(left));
        // For an odd width the right half gets the extra column: width 5 gives columns 0 to 1 on
        // the left and 2 to 4 on the right.
        g.fillRect(0, 0, width / 2, height);
        g.setColor(new Color(right));
        g.fillRect(width / 2, 0, width - width / 2, height);
        g.dispose();
        return image;
    }

    /** A 4x2 image: an opaque green column, a transparent one, and two of half-transparent blue. */
    static BufferedImage translucent() {
        BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 2; y++) {
            image.setRGB(0, y, 0xFF000000 | GREEN);
            // A value of 0 is fully transparent; 0x800000FF is blue at alpha 0x80, stored
            // unpremultiplied in TYPE_INT_ARGB.
            image.setRGB(1, y, 0);
            image.setRGB(2, y, 0x800000FF);
            image.setRGB(3, y, 0x800000FF);
        }
        return image;
    }

    static byte[] encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write returns false when no writer takes the format; the assertion fails the
        // test rather than letting it go on with empty bytes.
        assertTrue(ImageIO.write(image, format, out), "no writer for " + format);
        return out.toByteArray();
    }

    static byte[] gif(BufferedImage... frames) throws IOException {
        // All frames go into one sequence, so several frames give a multi-frame GIF; next() throws
        // NoSuchElementException if no GIF writer is installed.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.prepareWriteSequence(null);
            for (BufferedImage frame : frames) {
                writer.writeToSequence(new IIOImage(frame, null, null), null);
            }
            writer.endWriteSequence();
        }
        return out.toByteArray();
    }

    /** A JPEG with an Exif segment holding the orientation and, unless null, an XMP packet. */
    static byte[] jpeg(BufferedImage image, int orientation, String xmp) throws IOException {
        byte[] plain = encode(image, "jpg");
        // Big-endian TIFF header, IFD0 at 8 with one SHORT entry: 0x0112 Orientation.
        byte[] exif = {'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1,
            0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // After SOI and the JFIF APP0 segment the JDK writer puts first.
        int afterApp0 = 4 + ((plain[4] & 0xFF) << 8 | (plain[5] & 0xFF));
        out.write(plain, 0, afterApp0);
        writeSegment(out, exif);
        if (xmp != null) {
            // The XMP payload is the XMP namespace identifier, a NUL byte, then the packet in
            // UTF-8.
            writeSegment(out, ("http://ns.adobe.com/xap/1.0/\0" + xmp).getBytes(StandardCharsets.UTF_8));
        }
        out.write(plain, afterApp0, plain.length - afterApp0);
        return out.toByteArray();
    }

    private static void writeSegment(ByteArrayOutputStream out, byte[] payload) {
        // The segment length counts its own two bytes but not the marker, and write(int) keeps
        // only the low eight bits, so the payload must be at most 65533 bytes.
        int length = payload.length + 2;
        out.write(0xFF);
        // 0xFF 0xE1 is the APP1 marker, used here for both the Exif and the XMP segment.
        out.write(0xE1);
        out.write(length >> 8);
        out.write(length & 0xFF);
        out.write(payload, 0, payload.length);
    }

    static MemorySegment segment(Arena arena, byte[] bytes) {
        // Copies the bytes into native memory owned by the arena, so the segment is valid only
        // until the arena is closed.
        return arena.allocateFrom(ValueLayout.JAVA_BYTE, bytes);
    }

    /** Asserts each colour channel of rgb is within tolerance of expected; alpha is not compared. */
    static void assertColor(int expected, int rgb, int tolerance) {
        // Shifts 0, 8 and 16 pick blue, green and red: with expected BLUE and a tolerance of 2, an
        // actual 0x0000FD passes and 0x0000FC fails.
        for (int shift = 0; shift <= 16; shift += 8) {
            int e = expected >> shift & 0xFF;
            int a = rgb >> shift & 0xFF;
            assertTrue(Math.abs(e - a) <= tolerance,
                String.format("expected %06X, got %06X", expected & 0xFFFFFF, rgb & 0xFFFFFF));
        }
    }
}
