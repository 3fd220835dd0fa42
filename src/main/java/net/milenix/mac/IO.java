/*
 * Picks a type hint for Image I/O from a file name or from the first bytes of a stream.
 * extensionOf keeps the extension's case as written. determineUTIHint compares up to 16 header
 * bytes with fixed signatures and leaves the stream where it found it.
 */
package net.milenix.mac;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import javax.imageio.stream.ImageInputStream;

/**
 * File and stream helpers for choosing a source type hint.
 */
public class IO {

    /**
     * HEIF major brands of HEVC-coded images.
     */
    private static final Set<String> HEIC_BRANDS = Set.of("heic", "heix", "hevc", "hevx");

    /**
     * Returns the text after the last dot of the file name, "" when there is none.
     */
    public static String extensionOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // "large.v2.TIF" gives "TIF", "README" gives "", and a name ending in a dot also gives "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * Reads the first bytes of the stream and returns the UTI name of a type in MacDecoder's
     * extension table that its content signature tells apart, else null. TIFF-based raw formats
     * without a signature of their own (NEF, ARW, DNG) give null. The stream position is restored.
     */
    public static String determineUTIHint(ImageInputStream stream) throws IOException {
        byte[] header = new byte[16];
        int count = 0;
        // reset in the finally block restores the position even when a read throws, so the caller
        // can decode from the same place.
        stream.mark();
        try {
            int read;
            // A read may return fewer bytes than asked for. The loop stops at 16 bytes, at end of
            // stream (-1) or at a zero-length read, so count can be below 16 for short input.
            while (count < header.length && (read = stream.read(header, count, header.length - count)) > 0) {
                count += read;
            }
        } finally {
            stream.reset();
        }
        // ISO-8859-1 maps each byte to one char, so character indexes equal byte offsets and no
        // byte value is lost.
        String ascii = new String(header, 0, count, StandardCharsets.ISO_8859_1);
        if (ascii.startsWith("FUJIFILMCCD-RAW")) {
            return "com.fujifilm.raw-image";
        }
        if (ascii.startsWith("IIRO") || ascii.startsWith("IIRS") || ascii.startsWith("MMOR")) {
            return "com.olympus.raw-image";
        }
        if (ascii.startsWith("IIU\0")) {
            return "com.panasonic.raw-image";
        }
        // A little-endian TIFF header followed by "CR" at byte 8 marks a Canon TIFF-based raw; a
        // bare TIFF header falls through to null.
        if (ascii.startsWith("II*\0") && ascii.startsWith("CR", 8)) {
            return "com.canon.tif-raw-image";
        }
        // In an ISO base media file, bytes 4 to 7 hold "ftyp" and bytes 8 to 11 the major brand;
        // count >= 12 guarantees the substring exists.
        if (count >= 12 && ascii.startsWith("ftyp", 4)) {
            String brand = ascii.substring(8, 12);
            if (brand.equals("crx ")) {
                return "com.canon.cr3-raw-image";
            }
            if (HEIC_BRANDS.contains(brand)) {
                return "public.heic";
            }
        }
        return null;
    }
}
