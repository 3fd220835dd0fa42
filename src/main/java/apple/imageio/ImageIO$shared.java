/*
 * Gathers the C type layouts that the ImageIO bindings are declared with, plus the printing that
 * traces a downcall. The trace flag is read from a system property once, when the class
 * initializes, so the property has to be set before then. traceDowncall writes one line per call
 * to standard output.
 */
package apple.imageio;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.ValueLayout;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * The C layouts of the bindings and the downcall trace that every binding of {@link ImageIO} uses.
 */
public class ImageIO$shared {

    ImageIO$shared() {
        // Should not be called directly
    }

    /**
     * One byte for char and for bool, and four bytes for int.
     */
    public static final ValueLayout.OfByte C_CHAR = ValueLayout.JAVA_BYTE;
    public static final ValueLayout.OfBoolean C_BOOL = ValueLayout.JAVA_BOOLEAN;
    public static final ValueLayout.OfInt C_INT = ValueLayout.JAVA_INT;

    /**
     * CFIndex and size_t are 64 bits wide on the supported platforms.
     */
    public static final ValueLayout.OfLong C_LONG = ValueLayout.JAVA_LONG;

    /**
     * A pointer whose target is unbounded, so that pointers read from native memory can be
     * dereferenced once reinterpreted.
     */
    public static final AddressLayout C_POINTER = ValueLayout.ADDRESS
            .withTargetLayout(MemoryLayout.sequenceLayout(Long.MAX_VALUE, ValueLayout.JAVA_BYTE));

    /**
     * Off unless the system property {@code apple.imageio.trace} is set to true.
     */
    static final boolean TRACE_DOWNCALLS = Boolean.getBoolean("apple.imageio.trace");

    /**
     * Each argument is turned into text with toString, so all must be non-null. For example, a
     * name of CGImageRelease with the argument 5 prints "CGImageRelease(5)" and a line feed,
     * whatever the platform's line separator.
     */
    static void traceDowncall(String name, Object... args) {
        String traceArgs = Arrays.stream(args)
                .map(Object::toString)
                .collect(Collectors.joining(", "));
        System.out.printf("%s(%s)\n", name, traceArgs);
    }
}
