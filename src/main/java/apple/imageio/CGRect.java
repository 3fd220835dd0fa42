/*
 * Describes the native CGRect struct by nesting the CGPoint and CGSize layouts, and gives each
 * part as a slice of one segment. A caller allocates a rect, then fills it through CGPoint's
 * setters on origin(rect) and CGSize's setters on size(rect). CoreGraphics.scale does this before
 * passing the rect to CGContextDrawImage. Nothing is copied, so every write lands in the rect
 * itself.
 */
package apple.imageio;

import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;

/**
 * {@snippet lang=c :
 * struct CGRect {
 *     CGPoint origin;
 *     CGSize size;
 * }
 * }
 */
public class CGRect {

    CGRect() {
        // Should not be called directly
    }

    /**
     * Passed by value to CGContextDrawImage, so it must match the C struct: 32 bytes, origin at 0
     * and size at 16.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        CGPoint.layout().withName("origin"),
        CGSize.layout().withName("size")
    ).withName("CGRect");

    /**
     * The layout of this struct
     */
    public static final GroupLayout layout() {
        return $LAYOUT;
    }

    /**
     * origin is the first member, so its offset is 0 and its size is CGPoint's 16 bytes.
     */
    private static final GroupLayout origin$LAYOUT = (GroupLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("origin"));

    private static final long origin$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("origin"));

    /**
     * Getter for field:
     * {@snippet lang=c :
     * CGPoint origin
     * }
     * The result is a slice of struct, so writes through it change struct.
     */
    public static MemorySegment origin(MemorySegment struct) {
        return struct.asSlice(origin$OFFSET, origin$LAYOUT.byteSize());
    }

    private static final GroupLayout size$LAYOUT = (GroupLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("size"));

    /**
     * structLayout adds no padding, so size starts right after origin's 16 bytes, at offset 16.
     */
    private static final long size$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("size"));

    /**
     * Getter for field:
     * {@snippet lang=c :
     * CGSize size
     * }
     * The result is a slice of struct, so writes through it change struct.
     */
    public static MemorySegment size(MemorySegment struct) {
        // asSlice throws IndexOutOfBoundsException when struct is shorter than the 32 bytes of a
        // whole CGRect.
        return struct.asSlice(size$OFFSET, size$LAYOUT.byteSize());
    }

    /**
     * Allocate a segment of size {@code layout().byteSize()} using {@code allocator}
     */
    public static MemorySegment allocate(SegmentAllocator allocator) {
        // The rect lives only as long as the allocator's arena, so it must not reach native code
        // after that arena closes.
        return allocator.allocate(layout());
    }
}
