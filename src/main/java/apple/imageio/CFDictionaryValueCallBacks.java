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
 * } CFDictionaryValueCallBacks;
 * }
 */
public class CFDictionaryValueCallBacks {

    /**
     * As with the key callbacks, no instances exist. Callers pass the struct memory to the static
     * accessors.
     */
    CFDictionaryValueCallBacks() {
        // Should not be called directly
    }

    /**
     * This has the same leading fields as the key callbacks but no hash member. With 8-byte C_LONG
     * and C_POINTER it is 40 bytes, not 48, so the two structs are not interchangeable in arrays
     * or reinterpret sizes. Field order must follow the C struct, because offsets are derived from
     * it. structLayout inserts no padding, so misalignment fails class initialisation.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        ImageIO.C_LONG.withName("version"),
        ImageIO.C_POINTER.withName("retain"),
        ImageIO.C_POINTER.withName("release"),
        ImageIO.C_POINTER.withName("copyDescription"),
        ImageIO.C_POINTER.withName("equal")
    ).withName("$anon$154:9");

    /**
     * The layout of this struct
     */
    public static final GroupLayout layout() {
        return $LAYOUT;
    }

    /**
     * The cast fails at class initialisation if ImageIO.C_LONG is not a long layout.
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
     * This is computed once at class load from the layout above, and every version accessor
     * depends on it.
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
        // struct must cover this field. A zero-length segment obtained from a native pointer must
        // be reinterpreted to sizeof() bytes first, or the read throws.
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
        // This yields a zero-length segment holding just the stored address.
        return struct.get(retain$LAYOUT, retain$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * CFDictionaryRetainCallBack retain
     * }
     */
    public static void retain(MemorySegment struct, MemorySegment fieldValue) {
        // Only the address is written. The function or upcall stub behind it must stay alive while
        // native code can call through this struct.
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

    /**
     * Obtains a slice of {@code array} which selects the struct element at {@code index}.
     * The returned segment has address {@code array.address() + index * layout().byteSize()}
     */
    public static MemorySegment asSlice(MemorySegment array, long index) {
        // With a 40-byte struct, index 3 starts at byte 120. The slice extends to the end of
        // array, and an offset beyond its size throws IndexOutOfBoundsException.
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
        // sequenceLayout rejects a negative count or a total size that overflows a long.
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
        // The new size comes from elementCount alone; nothing compares it with the native
        // allocation. This is a restricted method that needs native access enabled, and cleanup
        // may be null.
        return addr.reinterpret(layout().byteSize() * elementCount, arena, cleanup);
    }

}
