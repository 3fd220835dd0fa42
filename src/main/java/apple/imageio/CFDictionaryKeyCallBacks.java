package apple.imageio;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.ValueLayout;
import java.util.function.Consumer;

/**
 * {@snippet lang=c :
 * typedef struct {
 *     CFIndex version;
 *     CFDictionaryRetainCallBack retain;
 *     CFDictionaryReleaseCallBack release;
 *     CFDictionaryCopyDescriptionCallBack copyDescription;
 *     CFDictionaryEqualCallBack equal;
 *     CFDictionaryHashCallBack hash;
 * } CFDictionaryKeyCallBacks;
 * }
 */
public class CFDictionaryKeyCallBacks {

    /**
     * No instances are made. Every accessor works on a MemorySegment passed in, so this class
     * holds no native memory of its own.
     */
    CFDictionaryKeyCallBacks() {
        // Should not be called directly
    }

    /**
     * Field order must match the C struct, because every offset below is derived from this layout.
     * If ImageIO.C_LONG and C_POINTER are both 8 bytes, the fields sit at 0, 8, 16, 24, 32 and 40,
     * and the struct is 48 bytes. structLayout adds no padding, so a misaligned member makes class
     * initialisation fail. The name is only a label and does not affect offsets.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        ImageIO.C_LONG.withName("version"),
        ImageIO.C_POINTER.withName("retain"),
        ImageIO.C_POINTER.withName("release"),
        ImageIO.C_POINTER.withName("copyDescription"),
        ImageIO.C_POINTER.withName("equal"),
        ImageIO.C_POINTER.withName("hash")
    ).withName("$anon$102:9");

    /**
     * The layout of this struct
     */
    public static final GroupLayout layout() {
        return $LAYOUT;
    }

    /**
     * This cast throws during class initialisation if ImageIO.C_LONG is not a long layout. A
     * CFIndex of another width would also need the accessor types changed.
     */
    private static final ValueLayout.OfLong version$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(MemoryLayout.PathElement.groupElement("version"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * CFIndex version
     * }
     */
    public static final ValueLayout.OfLong version$layout() {
        return version$LAYOUT;
    }

    /**
     * Offsets are resolved once, at class load. Reordering or adding fields in the layout moves
     * them for every accessor at once.
     */
    private static final long version$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("version"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * CFIndex version
     * }
     */
    public static final long version$offset() {
        return version$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * CFIndex version
     * }
     */
    public static long version(MemorySegment struct) {
        // struct must span at least this field's offset plus its size. A zero-length segment from
        // a raw native pointer must be reinterpreted first, or the read throws
        // IndexOutOfBoundsException.
        return struct.get(version$LAYOUT, version$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * CFIndex version
     * }
     */
    public static void version(MemorySegment struct, long fieldValue) {
        struct.set(version$LAYOUT, version$OFFSET, fieldValue);
    }

    private static final AddressLayout retain$LAYOUT = (AddressLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("retain"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * CFDictionaryRetainCallBack retain
     * }
     */
    public static final AddressLayout retain$layout() {
        return retain$LAYOUT;
    }

    private static final long retain$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("retain"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * CFDictionaryRetainCallBack retain
     * }
     */
    public static final long retain$offset() {
        return retain$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * CFDictionaryRetainCallBack retain
     * }
     */
    public static MemorySegment retain(MemorySegment struct) {
        // The returned segment carries only the stored address and has zero length. Use it as a
        // call target, not for reading bytes.
        return struct.get(retain$LAYOUT, retain$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * CFDictionaryRetainCallBack retain
     * }
     */
    public static void retain(MemorySegment struct, MemorySegment fieldValue) {
        // Only the address of fieldValue is written. An upcall stub stored here must outlive every
        // native use of this struct, because closing its arena leaves the field pointing at freed
        // code.
        struct.set(retain$LAYOUT, retain$OFFSET, fieldValue);
    }

    private static final AddressLayout release$LAYOUT = (AddressLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("release"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * CFDictionaryReleaseCallBack release
     * }
     */
    public static final AddressLayout release$layout() {
        return release$LAYOUT;
    }

    private static final long release$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("release"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * CFDictionaryReleaseCallBack release
     * }
     */
    public static final long release$offset() {
        return release$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * CFDictionaryReleaseCallBack release
     * }
     */
    public static MemorySegment release(MemorySegment struct) {
        return struct.get(release$LAYOUT, release$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * CFDictionaryReleaseCallBack release
     * }
     */
    public static void release(MemorySegment struct, MemorySegment fieldValue) {
        struct.set(release$LAYOUT, release$OFFSET, fieldValue);
    }

    private static final AddressLayout copyDescription$LAYOUT = (AddressLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("copyDescription"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * CFDictionaryCopyDescriptionCallBack copyDescription
     * }
     */
    public static final AddressLayout copyDescription$layout() {
        return copyDescription$LAYOUT;
    }

    private static final long copyDescription$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("copyDescription"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * CFDictionaryCopyDescriptionCallBack copyDescription
     * }
     */
    public static final long copyDescription$offset() {
        return copyDescription$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * CFDictionaryCopyDescriptionCallBack copyDescription
     * }
     */
    public static MemorySegment copyDescription(MemorySegment struct) {
        return struct.get(copyDescription$LAYOUT, copyDescription$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * CFDictionaryCopyDescriptionCallBack copyDescription
     * }
     */
    public static void copyDescription(MemorySegment struct, MemorySegment fieldValue) {
        struct.set(copyDescription$LAYOUT, copyDescription$OFFSET, fieldValue);
    }

    private static final AddressLayout equal$LAYOUT = (AddressLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("equal"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * CFDictionaryEqualCallBack equal
     * }
     */
    public static final AddressLayout equal$layout() {
        return equal$LAYOUT;
    }

    private static final long equal$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("equal"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * CFDictionaryEqualCallBack equal
     * }
     */
    public static final long equal$offset() {
        return equal$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * CFDictionaryEqualCallBack equal
     * }
     */
    public static MemorySegment equal(MemorySegment struct) {
        return struct.get(equal$LAYOUT, equal$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * CFDictionaryEqualCallBack equal
     * }
     */
    public static void equal(MemorySegment struct, MemorySegment fieldValue) {
        struct.set(equal$LAYOUT, equal$OFFSET, fieldValue);
    }

    private static final AddressLayout hash$LAYOUT = (AddressLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("hash"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * CFDictionaryHashCallBack hash
     * }
     */
    public static final AddressLayout hash$layout() {
        return hash$LAYOUT;
    }

    private static final long hash$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("hash"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * CFDictionaryHashCallBack hash
     * }
     */
    public static final long hash$offset() {
        return hash$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * CFDictionaryHashCallBack hash
     * }
     */
    public static MemorySegment hash(MemorySegment struct) {
        return struct.get(hash$LAYOUT, hash$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * CFDictionaryHashCallBack hash
     * }
     */
    public static void hash(MemorySegment struct, MemorySegment fieldValue) {
        struct.set(hash$LAYOUT, hash$OFFSET, fieldValue);
    }

    /**
     * Obtains a slice of {@code array} which selects the struct element at {@code index}.
     * The returned segment has address {@code array.address() + index * layout().byteSize()}
     */
    public static MemorySegment asSlice(MemorySegment array, long index) {
        // The byte offset is index times the struct size: index 2 of a 48-byte struct starts at
        // 96. The slice runs from there to the end of array rather than one element long. An
        // offset past the end throws IndexOutOfBoundsException.
        return array.asSlice(layout().byteSize() * index);
    }

    /**
     * The size (in bytes) of this struct
     */
    public static long sizeof() { return layout().byteSize(); }

    /**
     * Allocate a segment of size {@code layout().byteSize()} using {@code allocator}
     */
    public static MemorySegment allocate(SegmentAllocator allocator) {
        return allocator.allocate(layout());
    }

    /**
     * Allocate an array of size {@code elementCount} using {@code allocator}.
     * The returned segment has size {@code elementCount * layout().byteSize()}.
     */
    public static MemorySegment allocateArray(long elementCount, SegmentAllocator allocator) {
        // A negative elementCount, or one whose total size overflows a long, makes sequenceLayout
        // throw before any memory is allocated.
        return allocator.allocate(MemoryLayout.sequenceLayout(elementCount, layout()));
    }

    /**
     * Reinterprets {@code addr} using target {@code arena} and {@code cleanup} (if any).
     * The returned segment has size {@code layout().byteSize()}
     */
    public static MemorySegment reinterpret(MemorySegment addr, Arena arena, Consumer<MemorySegment> cleanup) {
        return reinterpret(addr, 1, arena, cleanup);
    }

    /**
     * Reinterprets {@code addr} using target {@code arena} and {@code cleanup} (if any).
     * The returned segment has size {@code elementCount * layout().byteSize()}
     */
    public static MemorySegment reinterpret(MemorySegment addr, long elementCount, Arena arena, Consumer<MemorySegment> cleanup) {
        // The new size is only asserted and is not checked against the real native memory. The
        // call requires native access to be enabled. cleanup may be null; when given, it runs when
        // arena is closed.
        return addr.reinterpret(layout().byteSize() * elementCount, arena, cleanup);
    }

}
