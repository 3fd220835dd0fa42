/*
 * Converts text between Java strings and CFStrings, using UTF-8 both ways. Reading goes through a
 * worst-case C buffer freed when its confined arena closes. Creating passes CoreFoundation a
 * NUL-terminated copy placed in the caller's arena.
 */
package net.milenix.mac;

import apple.imageio.ImageIO;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;

/**
 * Conversions between Java strings and CFStrings.
 */
public class JavaUtil {

    /**
     * Copies a CFString into a Java string through its UTF-8 bytes. A NULL CFString gives null;
     * the CFString itself is not released.
     */
    public static String cfStringToJavaString(MemorySegment cfString) {
        if (cfString == null || cfString.equals(MemorySegment.NULL)) {
            return null;
        }
        // The length counts UTF-16 units, and the maximum UTF-8 size is computed from that count,
        // so any content fits.
        long length = ImageIO.CFStringGetLength(cfString);
        // One more byte for the terminating NUL that CFStringGetCString writes.
        long bufferSize = ImageIO.CFStringGetMaximumSizeForEncoding(length, ImageIO.kCFStringEncodingUTF8()) + 1;
        try (Arena arena = Arena.ofConfined()) {
            MemorySegment buffer = arena.allocate(bufferSize);
            // A zero result means the conversion failed, and null is returned rather than a
            // partial string.
            if (ImageIO.CFStringGetCString(cfString, buffer, bufferSize, ImageIO.kCFStringEncodingUTF8()) == 0) {
                return null;
            }
            // getString stops at the first NUL byte, so a string holding U+0000 comes back cut at
            // that point.
            return buffer.getString(0);
        }
    }

    /**
     * Returns an owned CFString with the text of s. The caller releases it with CFRelease; the
     * arena only holds the C string for the duration of this call.
     */
    public static MemorySegment cfStringCreate(Arena arena, String s) {
        return ImageIO.CFStringCreateWithCString(MemorySegment.NULL, arena.allocateFrom(s), ImageIO.kCFStringEncodingUTF8());
    }
}
