/*
 * Describes the native CGSize struct as a Java memory layout and writes its width and height into
 * memory laid out that way. Offsets are looked up by member name from the one layout, so the
 * setters accept any segment starting with a CGSize, such as the slice CGRect.size returns. CGRect
 * nests this layout after CGPoint's.
 */
package apple.imageio;

import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;

/**
 * {@snippet lang=c :
 * struct CGSize {
 *     CGFloat width;
 *     CGFloat height;
 * }
 * }
 */
public class CGSize {

    CGSize() {
        // Should not be called directly
    }

    /**
     * Two JAVA_DOUBLE members with no padding give 16 bytes, with width at offset 0 and height at
     * offset 8.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        ValueLayout.JAVA_DOUBLE.withName("width"),
        ValueLayout.JAVA_DOUBLE.withName("height")
    ).withName("CGSize");

    /**
     * The layout of this struct
     */
    public static final GroupLayout layout() {
        return $LAYOUT;
    }

    /**
     * Both lookups use the member name, so renaming a member in $LAYOUT without renaming it here
     * fails when the class initializes.
     */
    private static final ValueLayout.OfDouble width$LAYOUT = (ValueLayout.OfDouble)$LAYOUT.select(MemoryLayout.PathElement.groupElement("width"));

    private static final long width$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("width"));

    /**
     * Setter for field:
     * {@snippet lang=c :
     * CGFloat width
     * }
     */
    public static void width(MemorySegment struct, double fieldValue) {
        // scale passes int sizes, which widen to double without loss; set checks bounds and
        // alignment before writing.
        struct.set(width$LAYOUT, width$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfDouble height$LAYOUT = (ValueLayout.OfDouble)$LAYOUT.select(MemoryLayout.PathElement.groupElement("height"));

    private static final long height$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("height"));

    /**
     * Setter for field:
     * {@snippet lang=c :
     * CGFloat height
     * }
     */
    public static void height(MemorySegment struct, double fieldValue) {
        struct.set(height$LAYOUT, height$OFFSET, fieldValue);
    }
}
