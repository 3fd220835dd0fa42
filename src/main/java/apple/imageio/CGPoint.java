/*
 * Describes the native CGPoint struct as a Java memory layout and writes its two coordinates into
 * memory laid out that way. The layout is built once, and each field's layout and byte offset are
 * then looked up from it by name. The setters therefore only need a segment that starts with a
 * CGPoint, such as the slice CGRect.origin returns. Nothing here reads a point back.
 */
package apple.imageio;

import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;

/**
 * {@snippet lang=c :
 * struct CGPoint {
 *     CGFloat x;
 *     CGFloat y;
 * }
 * }
 */
public class CGPoint {

    CGPoint() {
        // Should not be called directly
    }

    /**
     * Two JAVA_DOUBLE members with no padding give 16 bytes, with x at offset 0 and y at offset 8.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        ValueLayout.JAVA_DOUBLE.withName("x"),
        ValueLayout.JAVA_DOUBLE.withName("y")
    ).withName("CGPoint");

    /**
     * The layout of this struct
     */
    public static final GroupLayout layout() {
        return $LAYOUT;
    }

    /**
     * The name must match one given in $LAYOUT; a name that does not would make select throw while
     * the class initializes.
     */
    private static final ValueLayout.OfDouble x$LAYOUT = (ValueLayout.OfDouble)$LAYOUT.select(MemoryLayout.PathElement.groupElement("x"));

    private static final long x$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("x"));

    /**
     * Setter for field:
     * {@snippet lang=c :
     * CGFloat x
     * }
     */
    public static void x(MemorySegment struct, double fieldValue) {
        // set checks that struct is large enough for 8 bytes at x$OFFSET and that the address
        // suits the double's alignment, and throws otherwise.
        struct.set(x$LAYOUT, x$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfDouble y$LAYOUT = (ValueLayout.OfDouble)$LAYOUT.select(MemoryLayout.PathElement.groupElement("y"));

    private static final long y$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("y"));

    /**
     * Setter for field:
     * {@snippet lang=c :
     * CGFloat y
     * }
     */
    public static void y(MemorySegment struct, double fieldValue) {
        struct.set(y$LAYOUT, y$OFFSET, fieldValue);
    }
}
