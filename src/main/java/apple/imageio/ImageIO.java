/*
 * Exposes Core Foundation, Core Graphics and Image I/O functions and global constants to Java as
 * static methods that use the foreign function and memory API, with native pointers passed and
 * returned as MemorySegment values. A static initializer loads the three system frameworks and
 * builds one shared SymbolLookup. Each native function or global then gets a private nested holder
 * class whose static fields resolve the symbol, and for functions build a downcall handle, the
 * first time that holder is touched. Function wrappers optionally trace the call, invoke the
 * handle exactly and pass unchecked failures through. Global accessors read or write the pointer
 * or struct stored at the symbol's address. Native objects returned by the create and copy calls
 * are not tracked by Java; callers free them through the matching release wrappers.
 */
package apple.imageio;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.MethodHandle;

/**
 * Holds only static members; the layouts C_INT, C_LONG, C_CHAR, C_BOOL and C_POINTER, the
 * TRACE_DOWNCALLS flag and traceDowncall used throughout are inherited from ImageIO$shared.
 */
public class ImageIO extends ImageIO$shared {

    /**
     * Every holder class resolves its symbol through this lookup, and each holder's initializer
     * names ImageIO.SYMBOL_LOOKUP. Touching a holder therefore forces ImageIO's static initializer
     * to finish first, so the frameworks are loaded before any symbol is searched.
     */
    static final SymbolLookup SYMBOL_LOOKUP;

    static {

        // System.load needs absolute path names, so the frameworks are named by their full file
        // paths rather than by library name; the array order is the order in which they are
        // loaded.
        final String[] paths = new String[]{
            "/System/Library/Frameworks/CoreFoundation.framework/CoreFoundation",
            "/System/Library/Frameworks/CoreGraphics.framework/CoreGraphics",
            "/System/Library/Frameworks/ImageIO.framework/ImageIO"
            };

        // Each path gets its own try block, so a framework that fails to load does not stop the
        // ones after it from being attempted.
        for (String path : paths) {
            try {
                System.load(path);
            } catch (Exception | UnsatisfiedLinkError e) {
                // Only the path is printed and the caught exception is dropped, and SYMBOL_LOOKUP
                // is still built. A symbol from a framework that did not load then fails later,
                // when findOrThrow in its holder throws NoSuchElementException. Java reports that
                // as ExceptionInInitializerError on the first use of that holder and as
                // NoClassDefFoundError on any later use.
                System.err.println("Pre-load failed: " + path);
            }
        }

        // loaderLookup searches libraries that System.load associated with this class's loader,
        // which is why it is built after the loop. Names it cannot resolve fall through to the
        // native linker's default lookup, which covers the standard system libraries.
        SYMBOL_LOOKUP = SymbolLookup.loaderLookup().or(Linker.nativeLinker().defaultLookup());
    }

    ImageIO() {
        // Should not be called directly
    }

    /**
     * Passed as the int encoding argument of CFStringCreateWithCString, CFStringGetCString and
     * CFStringGetMaximumSizeForEncoding, whose descriptors declare that parameter as C_INT.
     * Callers read it through kCFStringEncodingUTF8() because the field is private.
     */
    private static final int kCFStringEncodingUTF8 = 134217984;

    /**
     * Supplied as the final int intent argument of CGImageCreate, read through
     * kCGRenderingIntentDefault().
     */
    private static final int kCGRenderingIntentDefault = 0;

    /**
     * Names the C alpha-info type as a layout equal to C_INT, matching the int that
     * CGImageGetAlphaInfo returns.
     */
    public static final ValueLayout.OfInt CGImageAlphaInfo = C_INT;

    /**
     * The five alpha constants here (0, 1, 2, 5 and 6) are private and reached through accessor
     * methods of the same name. They are the values to compare against the result of
     * CGImageGetAlphaInfo, or to place in a bitmapInfo argument.
     */
    private static final int kCGImageAlphaNone = 0;

    private static final int kCGImageAlphaPremultipliedLast = 1;

    private static final int kCGImageAlphaPremultipliedFirst = 2;

    private static final int kCGImageAlphaNoneSkipLast = 5;

    private static final int kCGImageAlphaNoneSkipFirst = 6;

    /**
     * Names the C bitmap-info type as a layout equal to C_INT; CGImageGetBitmapInfo returns it and
     * CGImageCreate and CGBitmapContextCreate take it as their int bitmapInfo parameter.
     */
    public static final ValueLayout.OfInt CGBitmapInfo = C_INT;

    /**
     * 8192 is a single bit, well above the 0 to 6 range of the alpha constants. A bitmapInfo built
     * by OR-ing one of each keeps both recoverable: 8192 | 2 gives 8194, and 8194 & 8192 is
     * nonzero while 8194 & 7 is 2.
     */
    private static final int kCGBitmapByteOrder32Little = 8192;

    /**
     * Passed as the quality argument of CGContextSetInterpolationQuality through
     * kCGInterpolationHigh(); the value 3 is sent unchanged as a C int.
     */
    private static final int kCGInterpolationHigh = 3;

    /**
     * Calling this, or any other accessor that reaches the holder, runs the holder's whole static
     * initializer, including the symbol lookup, so it throws if the symbol cannot be found.
     */
    public static AddressLayout kCFAllocatorNull$layout() {
        return kCFAllocatorNull.LAYOUT;
    }

    /**
     * Returns the storage of the global variable itself, one pointer in size, not the allocator it
     * points to; use kCFAllocatorNull() to get the allocator reference.
     */
    public static MemorySegment kCFAllocatorNull$segment() {
        return kCFAllocatorNull.SEGMENT;
    }

    /**
     * Reads the pointer held in the global at offset 0 on each call, without caching. The result
     * is the allocator value to pass as bytesDeallocator to CFDataCreateWithBytesNoCopy, so that
     * Core Foundation leaves the wrapped bytes for their owner to free.
     */
    public static MemorySegment kCFAllocatorNull() {
        final AddressLayout __layout = kCFAllocatorNull.LAYOUT;
        final MemorySegment __SEGMENT = kCFAllocatorNull.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    /**
     * Writes the given address into the library's own global, so the new value is seen by this
     * process's native code as well as by later kCFAllocatorNull() calls, not just by Java.
     */
    public static void kCFAllocatorNull(MemorySegment varValue) {
        final AddressLayout __layout = kCFAllocatorNull.LAYOUT;
        final MemorySegment __SEGMENT = kCFAllocatorNull.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    /**
     * Nested so its static fields are initialized lazily: the symbol is looked up only when one of
     * the kCFAllocatorNull accessors is first used, not when ImageIO loads.
     */
    private static class kCFAllocatorNull {

        public static final AddressLayout LAYOUT = C_POINTER;

        /**
         * findOrThrow returns the symbol address as a segment of size zero, and reading or writing
         * a pointer at offset 0 would then be out of bounds. reinterpret widens it to the pointer
         * size given by the layout. reinterpret is a restricted method, so the JVM may warn or
         * refuse unless native access is enabled for the calling module.
         */
        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCFAllocatorNull").reinterpret(LAYOUT.byteSize());
    }

    /**
     * The $descriptor, $handle and $address accessors hand out the raw parts of the binding.
     * Invoking the handle from $handle directly skips both the TRACE_DOWNCALLS check and the
     * exception handling of the wrapper below.
     */
    public static FunctionDescriptor CFRelease$descriptor() {
        return CFRelease.DESC;
    }

    public static MethodHandle CFRelease$handle() {
        return CFRelease.HANDLE;
    }

    public static MemorySegment CFRelease$address() {
        return CFRelease.ADDR;
    }

    /**
     * Releases one reference to a Core Foundation object. Under the Core Foundation Create Rule,
     * it is meant for results of Create or Copy calls here such as CFDataCreate,
     * CFStringCreateWithCString or CGImageSourceCopyPropertiesAtIndex, and not for results of Get
     * calls such as CFDictionaryGetValue, which the caller does not own.
     */
    public static void CFRelease(MemorySegment cf) {
        final MethodHandle mh$ = CFRelease.HANDLE;
        try {
            // Tracing happens before the native call, so a trace entry exists even if the call
            // never returns normally.
            if (TRACE_DOWNCALLS) {
                traceDowncall("CFRelease", cf);
            }
            // invokeExact requires the call site type to match the handle type exactly: one
            // MemorySegment argument and a void result, used as a statement. Adding a cast or a
            // result variable here would cause a WrongMethodTypeException.
            mh$.invokeExact(cf);
            return;
        } catch (Error | RuntimeException ex$) {
            // Errors and unchecked exceptions, including WrongMethodTypeException, pass through
            // unchanged.
            throw ex$;
        } catch (Throwable ex$) {
            // invokeExact is declared to throw Throwable. Wrapping anything checked in an
            // AssertionError, with the original as its cause, keeps the wrapper free of a throws
            // clause.
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CFRelease {

        /**
         * No return value and a single pointer argument, so the handle type is
         * (MemorySegment)void.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CFRelease");

        /**
         * downcallHandle is also a restricted method; the handle binds the resolved address, so
         * later calls do no further symbol lookup.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CFArrayGetCount$descriptor() {
        return CFArrayGetCount.DESC;
    }

    public static MethodHandle CFArrayGetCount$handle() {
        return CFArrayGetCount.HANDLE;
    }

    public static MemorySegment CFArrayGetCount$address() {
        return CFArrayGetCount.ADDR;
    }

    /**
     * Returns the element count as a long. It is the exclusive upper bound for
     * CFArrayGetValueAtIndex: a count of 3 allows indices 0, 1 and 2, and a count of 0 means the
     * loop body should not run.
     */
    public static long CFArrayGetCount(MemorySegment theArray) {
        final MethodHandle mh$ = CFArrayGetCount.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CFArrayGetCount", theArray);
            }
            // The (long) cast is required by invokeExact to match the C_LONG result of the
            // descriptor; casting to int would not compile against the handle's type at run time.
            return (long) mh$.invokeExact(theArray);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CFArrayGetCount {

        /**
         * C_LONG for both the count result and, in CFArrayGetValueAtIndex, the index, matching
         * Core Foundation's signed CFIndex type on 64-bit macOS.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_LONG, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CFArrayGetCount");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CFArrayGetValueAtIndex$descriptor() {
        return CFArrayGetValueAtIndex.DESC;
    }

    public static MethodHandle CFArrayGetValueAtIndex$handle() {
        return CFArrayGetValueAtIndex.HANDLE;
    }

    public static MemorySegment CFArrayGetValueAtIndex$address() {
        return CFArrayGetValueAtIndex.ADDR;
    }

    /**
     * Follows the Core Foundation Get Rule: the element returned is not owned by the caller and
     * must not be given to CFRelease. idx is passed through without any Java-side check, so
     * callers keep it below CFArrayGetCount.
     */
    public static MemorySegment CFArrayGetValueAtIndex(MemorySegment theArray, long idx) {
        final MethodHandle mh$ = CFArrayGetValueAtIndex.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CFArrayGetValueAtIndex", theArray, idx);
            }
            return (MemorySegment) mh$.invokeExact(theArray, idx);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CFArrayGetValueAtIndex {

        /**
         * Returns a pointer and takes the array pointer then a C_LONG index, so Java passes a long
         * for idx.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER, C_LONG);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CFArrayGetValueAtIndex");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * The layout is the struct layout from CFDictionaryKeyCallBacks, not a pointer layout, because
     * this global is a struct and not a pointer variable.
     */
    public static GroupLayout kCFTypeDictionaryKeyCallBacks$layout() {
        return kCFTypeDictionaryKeyCallBacks.LAYOUT;
    }

    /**
     * Returns the segment over the struct itself, so its address is the pointer that
     * CFDictionaryCreate expects for keyCallBacks; no read through a pointer is done here, unlike
     * the pointer-valued globals.
     */
    public static MemorySegment kCFTypeDictionaryKeyCallBacks() {
        return kCFTypeDictionaryKeyCallBacks.SEGMENT;
    }

    /**
     * Copies exactly the struct's byteSize bytes from varValue into the library's global. varValue
     * must be at least that long, or MemorySegment.copy throws IndexOutOfBoundsException.
     */
    public static void kCFTypeDictionaryKeyCallBacks(MemorySegment varValue) {
        MemorySegment.copy(varValue, 0L, kCFTypeDictionaryKeyCallBacks.SEGMENT, 0L, kCFTypeDictionaryKeyCallBacks.LAYOUT.byteSize());
    }

    private static class kCFTypeDictionaryKeyCallBacks {

        public static final GroupLayout LAYOUT = CFDictionaryKeyCallBacks.layout();

        /**
         * Reinterpreted to the full struct size so both the returned segment and the copy in the
         * setter stay within bounds.
         */
        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCFTypeDictionaryKeyCallBacks").reinterpret(LAYOUT.byteSize());
    }

    public static GroupLayout kCFTypeDictionaryValueCallBacks$layout() {
        return kCFTypeDictionaryValueCallBacks.LAYOUT;
    }

    /**
     * Returns the segment over the value-callbacks struct, whose address goes to
     * CFDictionaryCreate as valueCallBacks, paired with kCFTypeDictionaryKeyCallBacks() for the
     * keys.
     */
    public static MemorySegment kCFTypeDictionaryValueCallBacks() {
        return kCFTypeDictionaryValueCallBacks.SEGMENT;
    }

    /**
     * Overwrites the whole struct in native memory with the first byteSize bytes of varValue,
     * which therefore must be at least that size.
     */
    public static void kCFTypeDictionaryValueCallBacks(MemorySegment varValue) {
        MemorySegment.copy(varValue, 0L, kCFTypeDictionaryValueCallBacks.SEGMENT, 0L, kCFTypeDictionaryValueCallBacks.LAYOUT.byteSize());
    }

    private static class kCFTypeDictionaryValueCallBacks {

        /**
         * Taken from CFDictionaryValueCallBacks.layout(), so the segment size tracks that struct
         * definition.
         */
        public static final GroupLayout LAYOUT = CFDictionaryValueCallBacks.layout();

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCFTypeDictionaryValueCallBacks").reinterpret(LAYOUT.byteSize());
    }

    public static FunctionDescriptor CFDictionaryCreate$descriptor() {
        return CFDictionaryCreate.DESC;
    }

    public static MethodHandle CFDictionaryCreate$handle() {
        return CFDictionaryCreate.HANDLE;
    }

    public static MemorySegment CFDictionaryCreate$address() {
        return CFDictionaryCreate.ADDR;
    }

    /**
     * keys and values are C arrays of numValues pointers each, and entries at the same index form
     * one pair. For two options, allocate two segments of 2 times C_POINTER.byteSize() bytes,
     * write the keys and values at indices 0 and 1, and pass 2. With the Core Foundation type
     * callbacks the dictionary retains its keys and values. The caller owns the returned
     * dictionary and releases it with CFRelease.
     */
    public static MemorySegment CFDictionaryCreate(MemorySegment allocator, MemorySegment keys, MemorySegment values, long numValues, MemorySegment keyCallBacks, MemorySegment valueCallBacks) {
        final MethodHandle mh$ = CFDictionaryCreate.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CFDictionaryCreate", allocator, keys, values, numValues, keyCallBacks, valueCallBacks);
            }
            return (MemorySegment) mh$.invokeExact(allocator, keys, values, numValues, keyCallBacks, valueCallBacks);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CFDictionaryCreate {

        /**
         * The return pointer comes first, then allocator, keys and values as pointers, numValues
         * as C_LONG, and the two callback pointers, which is why numValues is the only long
         * argument.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER, C_POINTER, C_POINTER, C_LONG, C_POINTER, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CFDictionaryCreate");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CFDictionaryGetValue$descriptor() {
        return CFDictionaryGetValue.DESC;
    }

    public static MethodHandle CFDictionaryGetValue$handle() {
        return CFDictionaryGetValue.HANDLE;
    }

    public static MemorySegment CFDictionaryGetValue$address() {
        return CFDictionaryGetValue.ADDR;
    }

    /**
     * Get Rule lookup: the value is owned by the dictionary and stays valid only while the
     * dictionary does. A missing key gives a NULL pointer, so callers compare the result's address
     * with 0 before using it.
     */
    public static MemorySegment CFDictionaryGetValue(MemorySegment theDict, MemorySegment key) {
        final MethodHandle mh$ = CFDictionaryGetValue.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CFDictionaryGetValue", theDict, key);
            }
            return (MemorySegment) mh$.invokeExact(theDict, key);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CFDictionaryGetValue {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CFDictionaryGetValue");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CFDataCreate$descriptor() {
        return CFDataCreate.DESC;
    }

    public static MethodHandle CFDataCreate$handle() {
        return CFDataCreate.HANDLE;
    }

    public static MemorySegment CFDataCreate$address() {
        return CFDataCreate.ADDR;
    }

    /**
     * Copies length bytes out of bytes into a new CFData. The source segment, for example one
     * filled from a Java byte array in an Arena, can be freed once this returns. The CFData is
     * owned by the caller and released with CFRelease.
     */
    public static MemorySegment CFDataCreate(MemorySegment allocator, MemorySegment bytes, long length) {
        final MethodHandle mh$ = CFDataCreate.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CFDataCreate", allocator, bytes, length);
            }
            return (MemorySegment) mh$.invokeExact(allocator, bytes, length);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CFDataCreate {

        /**
         * The length is a C_LONG CFIndex, so a Java long is passed directly, with no int narrowing
         * of large inputs.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER, C_POINTER, C_LONG);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CFDataCreate");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CFDataCreateWithBytesNoCopy$descriptor() {
        return CFDataCreateWithBytesNoCopy.DESC;
    }

    public static MethodHandle CFDataCreateWithBytesNoCopy$handle() {
        return CFDataCreateWithBytesNoCopy.HANDLE;
    }

    public static MemorySegment CFDataCreateWithBytesNoCopy$address() {
        return CFDataCreateWithBytesNoCopy.ADDR;
    }

    /**
     * Wraps bytes without copying them. The memory must stay valid for as long as the CFData, or
     * anything that keeps a reference to it, is alive. Passing kCFAllocatorNull() as
     * bytesDeallocator keeps Core Foundation from freeing memory that Java or an Arena owns.
     */
    public static MemorySegment CFDataCreateWithBytesNoCopy(MemorySegment allocator, MemorySegment bytes, long length, MemorySegment bytesDeallocator) {
        final MethodHandle mh$ = CFDataCreateWithBytesNoCopy.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CFDataCreateWithBytesNoCopy", allocator, bytes, length, bytesDeallocator);
            }
            return (MemorySegment) mh$.invokeExact(allocator, bytes, length, bytesDeallocator);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CFDataCreateWithBytesNoCopy {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER, C_POINTER, C_LONG, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CFDataCreateWithBytesNoCopy");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CFDataGetLength$descriptor() {
        return CFDataGetLength.DESC;
    }

    public static MethodHandle CFDataGetLength$handle() {
        return CFDataGetLength.HANDLE;
    }

    public static MemorySegment CFDataGetLength$address() {
        return CFDataGetLength.ADDR;
    }

    /**
     * Number of valid bytes in theData, as a long; it bounds how much may be read through the
     * pointer from CFDataGetBytePtr.
     */
    public static long CFDataGetLength(MemorySegment theData) {
        final MethodHandle mh$ = CFDataGetLength.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CFDataGetLength", theData);
            }
            return (long) mh$.invokeExact(theData);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CFDataGetLength {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_LONG, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CFDataGetLength");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CFDataGetBytePtr$descriptor() {
        return CFDataGetBytePtr.DESC;
    }

    public static MethodHandle CFDataGetBytePtr$handle() {
        return CFDataGetBytePtr.HANDLE;
    }

    public static MemorySegment CFDataGetBytePtr$address() {
        return CFDataGetBytePtr.ADDR;
    }

    /**
     * Returns a pointer into storage owned by theData, valid only while theData is alive.
     * Reinterpret it to CFDataGetLength bytes and copy the contents out, for example into a Java
     * array, before calling CFRelease on theData.
     */
    public static MemorySegment CFDataGetBytePtr(MemorySegment theData) {
        final MethodHandle mh$ = CFDataGetBytePtr.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CFDataGetBytePtr", theData);
            }
            return (MemorySegment) mh$.invokeExact(theData);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CFDataGetBytePtr {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CFDataGetBytePtr");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Public accessor for the private encoding constant, so callers outside this class can pass it
     * to the string wrappers.
     */
    public static int kCFStringEncodingUTF8() {
        return kCFStringEncodingUTF8;
    }

    public static FunctionDescriptor CFStringCreateWithCString$descriptor() {
        return CFStringCreateWithCString.DESC;
    }

    public static MethodHandle CFStringCreateWithCString$handle() {
        return CFStringCreateWithCString.HANDLE;
    }

    public static MemorySegment CFStringCreateWithCString$address() {
        return CFStringCreateWithCString.ADDR;
    }

    /**
     * cStr must be NUL-terminated bytes in the given encoding. Arena.allocateFrom(String) produces
     * UTF-8 with a trailing NUL, matching kCFStringEncodingUTF8(). The new CFString belongs to the
     * caller, for example a bundle identifier for CFBundleGetBundleWithIdentifier, and is released
     * with CFRelease.
     */
    public static MemorySegment CFStringCreateWithCString(MemorySegment alloc, MemorySegment cStr, int encoding) {
        final MethodHandle mh$ = CFStringCreateWithCString.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CFStringCreateWithCString", alloc, cStr, encoding);
            }
            return (MemorySegment) mh$.invokeExact(alloc, cStr, encoding);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CFStringCreateWithCString {

        /**
         * encoding is the only C_INT argument, so kCFStringEncodingUTF8() is passed as an int
         * without conversion.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER, C_POINTER, C_INT);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CFStringCreateWithCString");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CFStringCreateWithCharacters$descriptor() {
        return CFStringCreateWithCharacters.DESC;
    }

    public static MethodHandle CFStringCreateWithCharacters$handle() {
        return CFStringCreateWithCharacters.HANDLE;
    }

    public static MemorySegment CFStringCreateWithCharacters$address() {
        return CFStringCreateWithCharacters.ADDR;
    }

    /**
     * numChars counts UTF-16 units, not bytes. The Java string "hello" needs a segment of 10 bytes
     * holding its 5 chars, and numChars 5. Because Java strings are already UTF-16, their chars
     * can be copied into the segment unchanged.
     */
    public static MemorySegment CFStringCreateWithCharacters(MemorySegment alloc, MemorySegment chars, long numChars) {
        final MethodHandle mh$ = CFStringCreateWithCharacters.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CFStringCreateWithCharacters", alloc, chars, numChars);
            }
            return (MemorySegment) mh$.invokeExact(alloc, chars, numChars);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CFStringCreateWithCharacters {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER, C_POINTER, C_LONG);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CFStringCreateWithCharacters");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CFStringGetLength$descriptor() {
        return CFStringGetLength.DESC;
    }

    public static MethodHandle CFStringGetLength$handle() {
        return CFStringGetLength.HANDLE;
    }

    public static MemorySegment CFStringGetLength$address() {
        return CFStringGetLength.ADDR;
    }

    /**
     * Returns the length in UTF-16 units, not encoded bytes; it is the input to
     * CFStringGetMaximumSizeForEncoding when sizing a buffer for CFStringGetCString.
     */
    public static long CFStringGetLength(MemorySegment theString) {
        final MethodHandle mh$ = CFStringGetLength.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CFStringGetLength", theString);
            }
            return (long) mh$.invokeExact(theString);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CFStringGetLength {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_LONG, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CFStringGetLength");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CFStringGetCString$descriptor() {
        return CFStringGetCString.DESC;
    }

    public static MethodHandle CFStringGetCString$handle() {
        return CFStringGetCString.HANDLE;
    }

    public static MemorySegment CFStringGetCString$address() {
        return CFStringGetCString.ADDR;
    }

    /**
     * Writes a NUL-terminated copy of theString into buffer, and bufferSize counts that
     * terminator. The byte result is a Core Foundation Boolean: 0 means the conversion did not fit
     * or failed, so the buffer contents should not be used. Any nonzero value means success, after
     * which the buffer can be read back with getString(0).
     */
    public static byte CFStringGetCString(MemorySegment theString, MemorySegment buffer, long bufferSize, int encoding) {
        final MethodHandle mh$ = CFStringGetCString.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CFStringGetCString", theString, buffer, bufferSize, encoding);
            }
            return (byte) mh$.invokeExact(theString, buffer, bufferSize, encoding);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CFStringGetCString {

        /**
         * C_CHAR maps the one-byte C Boolean result to a Java byte, hence the (byte) cast demanded
         * by invokeExact.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_CHAR, C_POINTER, C_POINTER, C_LONG, C_INT);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CFStringGetCString");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CFStringGetMaximumSizeForEncoding$descriptor() {
        return CFStringGetMaximumSizeForEncoding.DESC;
    }

    public static MethodHandle CFStringGetMaximumSizeForEncoding$handle() {
        return CFStringGetMaximumSizeForEncoding.HANDLE;
    }

    public static MemorySegment CFStringGetMaximumSizeForEncoding$address() {
        return CFStringGetMaximumSizeForEncoding.ADDR;
    }

    /**
     * Gives the worst-case byte count for length UTF-16 units in the encoding, excluding the
     * terminator. If it returns 15, allocate 16 bytes and pass 16 as bufferSize to
     * CFStringGetCString.
     */
    public static long CFStringGetMaximumSizeForEncoding(long length, int encoding) {
        final MethodHandle mh$ = CFStringGetMaximumSizeForEncoding.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CFStringGetMaximumSizeForEncoding", length, encoding);
            }
            return (long) mh$.invokeExact(length, encoding);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CFStringGetMaximumSizeForEncoding {

        /**
         * Takes the length as C_LONG and the encoding as C_INT and returns C_LONG, so the result
         * can be used directly as an allocation size.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_LONG, C_LONG, C_INT);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CFStringGetMaximumSizeForEncoding");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CFShow$descriptor() {
        return CFShow.DESC;
    }

    public static MethodHandle CFShow$handle() {
        return CFShow.HANDLE;
    }

    public static MemorySegment CFShow$address() {
        return CFShow.ADDR;
    }

    /**
     * Prints a description of obj to standard error; a diagnostic that has no effect on the
     * object's reference count.
     */
    public static void CFShow(MemorySegment obj) {
        final MethodHandle mh$ = CFShow.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CFShow", obj);
            }
            mh$.invokeExact(obj);
            return;
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CFShow {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CFShow");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static AddressLayout kCFBooleanTrue$layout() {
        return kCFBooleanTrue.LAYOUT;
    }

    public static MemorySegment kCFBooleanTrue$segment() {
        return kCFBooleanTrue.SEGMENT;
    }

    /**
     * Reads the pointer to the shared true object. Use it as a dictionary value for boolean
     * options such as kCGImageSourceCreateThumbnailFromImageAlways(), or compare property values
     * against its address. It is not owned by the caller.
     */
    public static MemorySegment kCFBooleanTrue() {
        final AddressLayout __layout = kCFBooleanTrue.LAYOUT;
        final MemorySegment __SEGMENT = kCFBooleanTrue.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kCFBooleanTrue(MemorySegment varValue) {
        final AddressLayout __layout = kCFBooleanTrue.LAYOUT;
        final MemorySegment __SEGMENT = kCFBooleanTrue.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kCFBooleanTrue {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCFBooleanTrue").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kCFBooleanFalse$layout() {
        return kCFBooleanFalse.LAYOUT;
    }

    public static MemorySegment kCFBooleanFalse$segment() {
        return kCFBooleanFalse.SEGMENT;
    }

    /**
     * Reads the shared false object's pointer on each call. Boolean values read from a property
     * dictionary can be told apart by comparing their address with this one and with
     * kCFBooleanTrue().
     */
    public static MemorySegment kCFBooleanFalse() {
        final AddressLayout __layout = kCFBooleanFalse.LAYOUT;
        final MemorySegment __SEGMENT = kCFBooleanFalse.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kCFBooleanFalse(MemorySegment varValue) {
        final AddressLayout __layout = kCFBooleanFalse.LAYOUT;
        final MemorySegment __SEGMENT = kCFBooleanFalse.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kCFBooleanFalse {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCFBooleanFalse").reinterpret(LAYOUT.byteSize());
    }

    public static FunctionDescriptor CFNumberCreate$descriptor() {
        return CFNumberCreate.DESC;
    }

    public static MethodHandle CFNumberCreate$handle() {
        return CFNumberCreate.HANDLE;
    }

    public static MemorySegment CFNumberCreate$address() {
        return CFNumberCreate.ADDR;
    }

    /**
     * theType selects the C number type stored at valuePtr, and valuePtr must point to a value of
     * that type's width. The value is copied into the new CFNumber, so valuePtr can be freed
     * afterwards. The result is owned by the caller and released with CFRelease.
     */
    public static MemorySegment CFNumberCreate(MemorySegment allocator, long theType, MemorySegment valuePtr) {
        final MethodHandle mh$ = CFNumberCreate.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CFNumberCreate", allocator, theType, valuePtr);
            }
            return (MemorySegment) mh$.invokeExact(allocator, theType, valuePtr);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CFNumberCreate {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER, C_LONG, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CFNumberCreate");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CFNumberGetValue$descriptor() {
        return CFNumberGetValue.DESC;
    }

    public static MethodHandle CFNumberGetValue$handle() {
        return CFNumberGetValue.HANDLE;
    }

    public static MemorySegment CFNumberGetValue$address() {
        return CFNumberGetValue.ADDR;
    }

    /**
     * Converts number to theType and writes the result to valuePtr, which must have room for that
     * type. The byte Boolean result is 0 when the conversion was not exact or failed, in which
     * case the written value should not be trusted as the stored number.
     */
    public static byte CFNumberGetValue(MemorySegment number, long theType, MemorySegment valuePtr) {
        final MethodHandle mh$ = CFNumberGetValue.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CFNumberGetValue", number, theType, valuePtr);
            }
            return (byte) mh$.invokeExact(number, theType, valuePtr);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CFNumberGetValue {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_CHAR, C_POINTER, C_LONG, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CFNumberGetValue");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CFBundleGetBundleWithIdentifier$descriptor() {
        return CFBundleGetBundleWithIdentifier.DESC;
    }

    public static MethodHandle CFBundleGetBundleWithIdentifier$handle() {
        return CFBundleGetBundleWithIdentifier.HANDLE;
    }

    public static MemorySegment CFBundleGetBundleWithIdentifier$address() {
        return CFBundleGetBundleWithIdentifier.ADDR;
    }

    /**
     * Get Rule: the returned bundle is not owned and is not released. bundleID is a CFString, for
     * example from CFStringCreateWithCString, which the caller still releases. A NULL address
     * means no bundle with that identifier was found.
     */
    public static MemorySegment CFBundleGetBundleWithIdentifier(MemorySegment bundleID) {
        final MethodHandle mh$ = CFBundleGetBundleWithIdentifier.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CFBundleGetBundleWithIdentifier", bundleID);
            }
            return (MemorySegment) mh$.invokeExact(bundleID);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CFBundleGetBundleWithIdentifier {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CFBundleGetBundleWithIdentifier");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGDataProviderCreateWithData$descriptor() {
        return CGDataProviderCreateWithData.DESC;
    }

    public static MethodHandle CGDataProviderCreateWithData$handle() {
        return CGDataProviderCreateWithData.HANDLE;
    }

    public static MemorySegment CGDataProviderCreateWithData$address() {
        return CGDataProviderCreateWithData.ADDR;
    }

    /**
     * Wraps size bytes at data as a provider for CGImageCreate. For a 100 by 50 image at 4 bytes
     * per pixel, size is 100 * 4 * 50 = 20000. data must stay valid until the provider is released
     * or releaseData is called. Passing NULL for releaseData registers no callback, and info is
     * the value that callback would receive.
     */
    public static MemorySegment CGDataProviderCreateWithData(MemorySegment info, MemorySegment data, long size, MemorySegment releaseData) {
        final MethodHandle mh$ = CGDataProviderCreateWithData.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGDataProviderCreateWithData", info, data, size, releaseData);
            }
            return (MemorySegment) mh$.invokeExact(info, data, size, releaseData);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGDataProviderCreateWithData {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER, C_POINTER, C_LONG, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGDataProviderCreateWithData");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGDataProviderRelease$descriptor() {
        return CGDataProviderRelease.DESC;
    }

    public static MethodHandle CGDataProviderRelease$handle() {
        return CGDataProviderRelease.HANDLE;
    }

    public static MemorySegment CGDataProviderRelease$address() {
        return CGDataProviderRelease.ADDR;
    }

    /**
     * Drops the caller's reference to the provider; an image created from it keeps its own
     * reference, so this can be called right after CGImageCreate.
     */
    public static void CGDataProviderRelease(MemorySegment provider) {
        final MethodHandle mh$ = CGDataProviderRelease.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGDataProviderRelease", provider);
            }
            mh$.invokeExact(provider);
            return;
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGDataProviderRelease {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGDataProviderRelease");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Accessor that lets callers outside the class pass the default intent to CGImageCreate.
     */
    public static int kCGRenderingIntentDefault() {
        return kCGRenderingIntentDefault;
    }

    public static AddressLayout kCGColorSpaceSRGB$layout() {
        return kCGColorSpaceSRGB.LAYOUT;
    }

    public static MemorySegment kCGColorSpaceSRGB$segment() {
        return kCGColorSpaceSRGB.SEGMENT;
    }

    /**
     * Reads the CFString name of the sRGB color space, to pass to CGColorSpaceCreateWithName; the
     * string is owned by the library.
     */
    public static MemorySegment kCGColorSpaceSRGB() {
        final AddressLayout __layout = kCGColorSpaceSRGB.LAYOUT;
        final MemorySegment __SEGMENT = kCGColorSpaceSRGB.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kCGColorSpaceSRGB(MemorySegment varValue) {
        final AddressLayout __layout = kCGColorSpaceSRGB.LAYOUT;
        final MemorySegment __SEGMENT = kCGColorSpaceSRGB.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kCGColorSpaceSRGB {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCGColorSpaceSRGB").reinterpret(LAYOUT.byteSize());
    }

    public static FunctionDescriptor CGColorSpaceCreateWithName$descriptor() {
        return CGColorSpaceCreateWithName.DESC;
    }

    public static MethodHandle CGColorSpaceCreateWithName$handle() {
        return CGColorSpaceCreateWithName.HANDLE;
    }

    public static MemorySegment CGColorSpaceCreateWithName$address() {
        return CGColorSpaceCreateWithName.ADDR;
    }

    /**
     * Returns a new color space for the given name, owned by the caller and released with
     * CGColorSpaceRelease once the images or contexts using it have been created.
     */
    public static MemorySegment CGColorSpaceCreateWithName(MemorySegment name) {
        final MethodHandle mh$ = CGColorSpaceCreateWithName.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGColorSpaceCreateWithName", name);
            }
            return (MemorySegment) mh$.invokeExact(name);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGColorSpaceCreateWithName {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGColorSpaceCreateWithName");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGColorSpaceRelease$descriptor() {
        return CGColorSpaceRelease.DESC;
    }

    public static MethodHandle CGColorSpaceRelease$handle() {
        return CGColorSpaceRelease.HANDLE;
    }

    public static MemorySegment CGColorSpaceRelease$address() {
        return CGColorSpaceRelease.ADDR;
    }

    /**
     * Counterpart of CGColorSpaceCreateWithName; images and contexts built with the space keep
     * their own reference, so releasing here does not invalidate them.
     */
    public static void CGColorSpaceRelease(MemorySegment space) {
        final MethodHandle mh$ = CGColorSpaceRelease.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGColorSpaceRelease", space);
            }
            mh$.invokeExact(space);
            return;
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGColorSpaceRelease {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGColorSpaceRelease");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * These accessors return the private alpha constants unchanged. A 32-bit little-endian pixel
     * format with premultiplied alpha first is kCGImageAlphaPremultipliedFirst() |
     * kCGBitmapByteOrder32Little(), which is 2 | 8192 = 8194.
     */
    public static int kCGImageAlphaNone() {
        return kCGImageAlphaNone;
    }

    public static int kCGImageAlphaPremultipliedLast() {
        return kCGImageAlphaPremultipliedLast;
    }

    public static int kCGImageAlphaPremultipliedFirst() {
        return kCGImageAlphaPremultipliedFirst;
    }

    public static int kCGImageAlphaNoneSkipLast() {
        return kCGImageAlphaNoneSkipLast;
    }

    public static int kCGImageAlphaNoneSkipFirst() {
        return kCGImageAlphaNoneSkipFirst;
    }

    /**
     * Returns 8192, the byte-order bit, to be OR-ed into a bitmapInfo argument with an alpha
     * value.
     */
    public static int kCGBitmapByteOrder32Little() {
        return kCGBitmapByteOrder32Little;
    }

    public static FunctionDescriptor CGImageCreate$descriptor() {
        return CGImageCreate.DESC;
    }

    public static MethodHandle CGImageCreate$handle() {
        return CGImageCreate.HANDLE;
    }

    public static MemorySegment CGImageCreate$address() {
        return CGImageCreate.ADDR;
    }

    /**
     * bytesPerRow must be at least width * bitsPerPixel / 8: 100 pixels at 32 bits per pixel need
     * 400 bytes per row, and the provider must then supply height * 400 bytes. decode may be NULL
     * to keep component values as they are. The returned image is owned by the caller and freed
     * with CGImageRelease.
     */
    public static MemorySegment CGImageCreate(long width, long height, long bitsPerComponent, long bitsPerPixel, long bytesPerRow, MemorySegment space, int bitmapInfo, MemorySegment provider, MemorySegment decode, boolean shouldInterpolate, int intent) {
        final MethodHandle mh$ = CGImageCreate.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGImageCreate", width, height, bitsPerComponent, bitsPerPixel, bytesPerRow, space, bitmapInfo, provider, decode, shouldInterpolate, intent);
            }
            return (MemorySegment) mh$.invokeExact(width, height, bitsPerComponent, bitsPerPixel, bytesPerRow, space, bitmapInfo, provider, decode, shouldInterpolate, intent);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGImageCreate {

        /**
         * The five size arguments are C_LONG. bitmapInfo and intent are C_INT, and
         * shouldInterpolate is C_BOOL, which is why the Java signature takes a boolean and two
         * ints in those places.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_LONG, C_LONG, C_LONG, C_LONG, C_LONG, C_POINTER, C_INT, C_POINTER, C_POINTER, C_BOOL, C_INT);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGImageCreate");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGImageRelease$descriptor() {
        return CGImageRelease.DESC;
    }

    public static MethodHandle CGImageRelease$handle() {
        return CGImageRelease.HANDLE;
    }

    public static MemorySegment CGImageRelease$address() {
        return CGImageRelease.ADDR;
    }

    /**
     * Releases an image from CGImageCreate, CGImageSourceCreateImageAtIndex or
     * CGImageSourceCreateThumbnailAtIndex once no caller needs it.
     */
    public static void CGImageRelease(MemorySegment image) {
        final MethodHandle mh$ = CGImageRelease.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGImageRelease", image);
            }
            mh$.invokeExact(image);
            return;
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGImageRelease {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGImageRelease");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGImageGetWidth$descriptor() {
        return CGImageGetWidth.DESC;
    }

    public static MethodHandle CGImageGetWidth$handle() {
        return CGImageGetWidth.HANDLE;
    }

    public static MemorySegment CGImageGetWidth$address() {
        return CGImageGetWidth.ADDR;
    }

    /**
     * Pixel width as a long; with CGImageGetHeight it sizes a bitmap context for drawing the
     * image, for example 640 wide at 4 bytes per pixel gives 2560 bytes per row.
     */
    public static long CGImageGetWidth(MemorySegment image) {
        final MethodHandle mh$ = CGImageGetWidth.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGImageGetWidth", image);
            }
            return (long) mh$.invokeExact(image);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGImageGetWidth {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_LONG, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGImageGetWidth");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGImageGetHeight$descriptor() {
        return CGImageGetHeight.DESC;
    }

    public static MethodHandle CGImageGetHeight$handle() {
        return CGImageGetHeight.HANDLE;
    }

    public static MemorySegment CGImageGetHeight$address() {
        return CGImageGetHeight.ADDR;
    }

    /**
     * Pixel height as a long; the number of rows a destination buffer needs, so the buffer size is
     * height times bytesPerRow.
     */
    public static long CGImageGetHeight(MemorySegment image) {
        final MethodHandle mh$ = CGImageGetHeight.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGImageGetHeight", image);
            }
            return (long) mh$.invokeExact(image);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGImageGetHeight {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_LONG, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGImageGetHeight");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGImageGetAlphaInfo$descriptor() {
        return CGImageGetAlphaInfo.DESC;
    }

    public static MethodHandle CGImageGetAlphaInfo$handle() {
        return CGImageGetAlphaInfo.HANDLE;
    }

    public static MemorySegment CGImageGetAlphaInfo$address() {
        return CGImageGetAlphaInfo.ADDR;
    }

    /**
     * Returns only the alpha part of the image's format as an int, to compare against the
     * kCGImageAlpha accessors; the byte-order bits are not included.
     */
    public static int CGImageGetAlphaInfo(MemorySegment image) {
        final MethodHandle mh$ = CGImageGetAlphaInfo.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGImageGetAlphaInfo", image);
            }
            return (int) mh$.invokeExact(image);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGImageGetAlphaInfo {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_INT, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGImageGetAlphaInfo");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGImageGetBitmapInfo$descriptor() {
        return CGImageGetBitmapInfo.DESC;
    }

    public static MethodHandle CGImageGetBitmapInfo$handle() {
        return CGImageGetBitmapInfo.HANDLE;
    }

    public static MemorySegment CGImageGetBitmapInfo$address() {
        return CGImageGetBitmapInfo.ADDR;
    }

    /**
     * Returns the full bitmapInfo, including the byte-order bits. For a value of 8194, 8194 & 8192
     * is nonzero, so the 32-bit little-endian flag is set.
     */
    public static int CGImageGetBitmapInfo(MemorySegment image) {
        final MethodHandle mh$ = CGImageGetBitmapInfo.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGImageGetBitmapInfo", image);
            }
            return (int) mh$.invokeExact(image);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGImageGetBitmapInfo {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_INT, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGImageGetBitmapInfo");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Accessor for passing the high-quality setting to CGContextSetInterpolationQuality.
     */
    public static int kCGInterpolationHigh() {
        return kCGInterpolationHigh;
    }

    public static FunctionDescriptor CGContextDrawImage$descriptor() {
        return CGContextDrawImage.DESC;
    }

    public static MethodHandle CGContextDrawImage$handle() {
        return CGContextDrawImage.HANDLE;
    }

    public static MemorySegment CGContextDrawImage$address() {
        return CGContextDrawImage.ADDR;
    }

    /**
     * rect is a struct passed by value: a segment laid out as CGRect.layout(), whose contents the
     * linker copies into the call. The image is drawn scaled to fill that rectangle of the context
     * c.
     */
    public static void CGContextDrawImage(MemorySegment c, MemorySegment rect, MemorySegment image) {
        final MethodHandle mh$ = CGContextDrawImage.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGContextDrawImage", c, rect, image);
            }
            mh$.invokeExact(c, rect, image);
            return;
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGContextDrawImage {

        /**
         * Because the middle argument is a group layout rather than C_POINTER, the native function
         * receives the rectangle's fields, not an address.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(C_POINTER, CGRect.layout(), C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGContextDrawImage");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGContextSetInterpolationQuality$descriptor() {
        return CGContextSetInterpolationQuality.DESC;
    }

    public static MethodHandle CGContextSetInterpolationQuality$handle() {
        return CGContextSetInterpolationQuality.HANDLE;
    }

    public static MemorySegment CGContextSetInterpolationQuality$address() {
        return CGContextSetInterpolationQuality.ADDR;
    }

    /**
     * Sets the quality used when later drawing calls on c scale an image, so it is called before
     * CGContextDrawImage.
     */
    public static void CGContextSetInterpolationQuality(MemorySegment c, int quality) {
        final MethodHandle mh$ = CGContextSetInterpolationQuality.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGContextSetInterpolationQuality", c, quality);
            }
            mh$.invokeExact(c, quality);
            return;
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGContextSetInterpolationQuality {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(C_POINTER, C_INT);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGContextSetInterpolationQuality");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGContextRelease$descriptor() {
        return CGContextRelease.DESC;
    }

    public static MethodHandle CGContextRelease$handle() {
        return CGContextRelease.HANDLE;
    }

    public static MemorySegment CGContextRelease$address() {
        return CGContextRelease.ADDR;
    }

    /**
     * Releases a context from CGBitmapContextCreate; the pixel buffer from CGBitmapContextGetData
     * should be copied out before this call.
     */
    public static void CGContextRelease(MemorySegment c) {
        final MethodHandle mh$ = CGContextRelease.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGContextRelease", c);
            }
            mh$.invokeExact(c);
            return;
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGContextRelease {

        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGContextRelease");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGBitmapContextCreate$descriptor() {
        return CGBitmapContextCreate.DESC;
    }

    public static MethodHandle CGBitmapContextCreate$handle() {
        return CGBitmapContextCreate.HANDLE;
    }

    public static MemorySegment CGBitmapContextCreate$address() {
        return CGBitmapContextCreate.ADDR;
    }

    /**
     * With MemorySegment.NULL as data, Core Graphics allocates the pixel buffer itself. Otherwise
     * data must hold height * bytesPerRow bytes: 200 rows of 800 bytes need 160000. An unsupported
     * combination of components, bitmapInfo and space gives a NULL result, so callers check its
     * address before drawing.
     */
    public static MemorySegment CGBitmapContextCreate(MemorySegment data, long width, long height, long bitsPerComponent, long bytesPerRow, MemorySegment space, int bitmapInfo) {
        final MethodHandle mh$ = CGBitmapContextCreate.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGBitmapContextCreate", data, width, height, bitsPerComponent, bytesPerRow, space, bitmapInfo);
            }
            return (MemorySegment) mh$.invokeExact(data, width, height, bitsPerComponent, bytesPerRow, space, bitmapInfo);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGBitmapContextCreate {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER, C_LONG, C_LONG, C_LONG, C_LONG, C_POINTER, C_INT);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGBitmapContextCreate");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGBitmapContextGetData$descriptor() {
        return CGBitmapContextGetData.DESC;
    }

    public static MethodHandle CGBitmapContextGetData$handle() {
        return CGBitmapContextGetData.HANDLE;
    }

    public static MemorySegment CGBitmapContextGetData$address() {
        return CGBitmapContextGetData.ADDR;
    }

    /**
     * Returns the address of the context's pixel buffer, valid only until CGContextRelease.
     * Reinterpret it to height * bytesPerRow bytes to read the drawn pixels.
     */
    public static MemorySegment CGBitmapContextGetData(MemorySegment context) {
        final MethodHandle mh$ = CGBitmapContextGetData.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGBitmapContextGetData", context);
            }
            return (MemorySegment) mh$.invokeExact(context);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGBitmapContextGetData {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGBitmapContextGetData");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGImageMetadataCreateXMPData$descriptor() {
        return CGImageMetadataCreateXMPData.DESC;
    }

    public static MethodHandle CGImageMetadataCreateXMPData$handle() {
        return CGImageMetadataCreateXMPData.HANDLE;
    }

    public static MemorySegment CGImageMetadataCreateXMPData$address() {
        return CGImageMetadataCreateXMPData.ADDR;
    }

    /**
     * Serializes metadata, as returned by CGImageSourceCopyMetadataAtIndex, into XMP bytes.
     * options may be NULL. The result is a CFData owned by the caller, read with CFDataGetLength
     * and CFDataGetBytePtr, then released with CFRelease.
     */
    public static MemorySegment CGImageMetadataCreateXMPData(MemorySegment metadata, MemorySegment options) {
        final MethodHandle mh$ = CGImageMetadataCreateXMPData.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGImageMetadataCreateXMPData", metadata, options);
            }
            return (MemorySegment) mh$.invokeExact(metadata, options);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGImageMetadataCreateXMPData {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGImageMetadataCreateXMPData");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static AddressLayout kCGImageSourceTypeIdentifierHint$layout() {
        return kCGImageSourceTypeIdentifierHint.LAYOUT;
    }

    public static MemorySegment kCGImageSourceTypeIdentifierHint$segment() {
        return kCGImageSourceTypeIdentifierHint.SEGMENT;
    }

    /**
     * Reads the key for an options dictionary given to CGImageSourceCreateWithData; its value is a
     * type identifier CFString that suggests the data's format.
     */
    public static MemorySegment kCGImageSourceTypeIdentifierHint() {
        final AddressLayout __layout = kCGImageSourceTypeIdentifierHint.LAYOUT;
        final MemorySegment __SEGMENT = kCGImageSourceTypeIdentifierHint.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kCGImageSourceTypeIdentifierHint(MemorySegment varValue) {
        final AddressLayout __layout = kCGImageSourceTypeIdentifierHint.LAYOUT;
        final MemorySegment __SEGMENT = kCGImageSourceTypeIdentifierHint.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kCGImageSourceTypeIdentifierHint {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCGImageSourceTypeIdentifierHint").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kCGImageSourceShouldCache$layout() {
        return kCGImageSourceShouldCache.LAYOUT;
    }

    public static MemorySegment kCGImageSourceShouldCache$segment() {
        return kCGImageSourceShouldCache.SEGMENT;
    }

    /**
     * Reads the key whose value, kCFBooleanTrue() or kCFBooleanFalse(), controls caching in the
     * options passed to the image source calls.
     */
    public static MemorySegment kCGImageSourceShouldCache() {
        final AddressLayout __layout = kCGImageSourceShouldCache.LAYOUT;
        final MemorySegment __SEGMENT = kCGImageSourceShouldCache.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kCGImageSourceShouldCache(MemorySegment varValue) {
        final AddressLayout __layout = kCGImageSourceShouldCache.LAYOUT;
        final MemorySegment __SEGMENT = kCGImageSourceShouldCache.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kCGImageSourceShouldCache {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCGImageSourceShouldCache").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kCGImageSourceShouldAllowFloat$layout() {
        return kCGImageSourceShouldAllowFloat.LAYOUT;
    }

    public static MemorySegment kCGImageSourceShouldAllowFloat$segment() {
        return kCGImageSourceShouldAllowFloat.SEGMENT;
    }

    /**
     * Reads the key whose boolean value controls floating-point pixel output in image source
     * options.
     */
    public static MemorySegment kCGImageSourceShouldAllowFloat() {
        final AddressLayout __layout = kCGImageSourceShouldAllowFloat.LAYOUT;
        final MemorySegment __SEGMENT = kCGImageSourceShouldAllowFloat.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kCGImageSourceShouldAllowFloat(MemorySegment varValue) {
        final AddressLayout __layout = kCGImageSourceShouldAllowFloat.LAYOUT;
        final MemorySegment __SEGMENT = kCGImageSourceShouldAllowFloat.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kCGImageSourceShouldAllowFloat {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCGImageSourceShouldAllowFloat").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kCGImageSourceCreateThumbnailFromImageIfAbsent$layout() {
        return kCGImageSourceCreateThumbnailFromImageIfAbsent.LAYOUT;
    }

    public static MemorySegment kCGImageSourceCreateThumbnailFromImageIfAbsent$segment() {
        return kCGImageSourceCreateThumbnailFromImageIfAbsent.SEGMENT;
    }

    /**
     * Reads the key for thumbnail options whose kCFBooleanTrue() value builds a thumbnail from the
     * full image when the file contains none.
     */
    public static MemorySegment kCGImageSourceCreateThumbnailFromImageIfAbsent() {
        final AddressLayout __layout = kCGImageSourceCreateThumbnailFromImageIfAbsent.LAYOUT;
        final MemorySegment __SEGMENT = kCGImageSourceCreateThumbnailFromImageIfAbsent.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kCGImageSourceCreateThumbnailFromImageIfAbsent(MemorySegment varValue) {
        final AddressLayout __layout = kCGImageSourceCreateThumbnailFromImageIfAbsent.LAYOUT;
        final MemorySegment __SEGMENT = kCGImageSourceCreateThumbnailFromImageIfAbsent.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kCGImageSourceCreateThumbnailFromImageIfAbsent {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCGImageSourceCreateThumbnailFromImageIfAbsent").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kCGImageSourceCreateThumbnailFromImageAlways$layout() {
        return kCGImageSourceCreateThumbnailFromImageAlways.LAYOUT;
    }

    public static MemorySegment kCGImageSourceCreateThumbnailFromImageAlways$segment() {
        return kCGImageSourceCreateThumbnailFromImageAlways.SEGMENT;
    }

    /**
     * Reads the key for thumbnail options whose kCFBooleanTrue() value builds a thumbnail from the
     * full image even when one is embedded.
     */
    public static MemorySegment kCGImageSourceCreateThumbnailFromImageAlways() {
        final AddressLayout __layout = kCGImageSourceCreateThumbnailFromImageAlways.LAYOUT;
        final MemorySegment __SEGMENT = kCGImageSourceCreateThumbnailFromImageAlways.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kCGImageSourceCreateThumbnailFromImageAlways(MemorySegment varValue) {
        final AddressLayout __layout = kCGImageSourceCreateThumbnailFromImageAlways.LAYOUT;
        final MemorySegment __SEGMENT = kCGImageSourceCreateThumbnailFromImageAlways.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kCGImageSourceCreateThumbnailFromImageAlways {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCGImageSourceCreateThumbnailFromImageAlways").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kCGImageSourceThumbnailMaxPixelSize$layout() {
        return kCGImageSourceThumbnailMaxPixelSize.LAYOUT;
    }

    public static MemorySegment kCGImageSourceThumbnailMaxPixelSize$segment() {
        return kCGImageSourceThumbnailMaxPixelSize.SEGMENT;
    }

    /**
     * Reads the key whose CFNumber value, made with CFNumberCreate, limits the larger side of the
     * thumbnail in pixels.
     */
    public static MemorySegment kCGImageSourceThumbnailMaxPixelSize() {
        final AddressLayout __layout = kCGImageSourceThumbnailMaxPixelSize.LAYOUT;
        final MemorySegment __SEGMENT = kCGImageSourceThumbnailMaxPixelSize.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kCGImageSourceThumbnailMaxPixelSize(MemorySegment varValue) {
        final AddressLayout __layout = kCGImageSourceThumbnailMaxPixelSize.LAYOUT;
        final MemorySegment __SEGMENT = kCGImageSourceThumbnailMaxPixelSize.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kCGImageSourceThumbnailMaxPixelSize {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCGImageSourceThumbnailMaxPixelSize").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kCGImageSourceCreateThumbnailWithTransform$layout() {
        return kCGImageSourceCreateThumbnailWithTransform.LAYOUT;
    }

    public static MemorySegment kCGImageSourceCreateThumbnailWithTransform$segment() {
        return kCGImageSourceCreateThumbnailWithTransform.SEGMENT;
    }

    /**
     * Reads the key whose boolean value applies the image's orientation to the thumbnail.
     */
    public static MemorySegment kCGImageSourceCreateThumbnailWithTransform() {
        final AddressLayout __layout = kCGImageSourceCreateThumbnailWithTransform.LAYOUT;
        final MemorySegment __SEGMENT = kCGImageSourceCreateThumbnailWithTransform.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kCGImageSourceCreateThumbnailWithTransform(MemorySegment varValue) {
        final AddressLayout __layout = kCGImageSourceCreateThumbnailWithTransform.LAYOUT;
        final MemorySegment __SEGMENT = kCGImageSourceCreateThumbnailWithTransform.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kCGImageSourceCreateThumbnailWithTransform {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCGImageSourceCreateThumbnailWithTransform").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kCGImageSourceSubsampleFactor$layout() {
        return kCGImageSourceSubsampleFactor.LAYOUT;
    }

    public static MemorySegment kCGImageSourceSubsampleFactor$segment() {
        return kCGImageSourceSubsampleFactor.SEGMENT;
    }

    /**
     * Reads the key whose CFNumber value sets the subsampling factor in image source options.
     */
    public static MemorySegment kCGImageSourceSubsampleFactor() {
        final AddressLayout __layout = kCGImageSourceSubsampleFactor.LAYOUT;
        final MemorySegment __SEGMENT = kCGImageSourceSubsampleFactor.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kCGImageSourceSubsampleFactor(MemorySegment varValue) {
        final AddressLayout __layout = kCGImageSourceSubsampleFactor.LAYOUT;
        final MemorySegment __SEGMENT = kCGImageSourceSubsampleFactor.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kCGImageSourceSubsampleFactor {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCGImageSourceSubsampleFactor").reinterpret(LAYOUT.byteSize());
    }

    public static FunctionDescriptor CGImageSourceCopyTypeIdentifiers$descriptor() {
        return CGImageSourceCopyTypeIdentifiers.DESC;
    }

    public static MethodHandle CGImageSourceCopyTypeIdentifiers$handle() {
        return CGImageSourceCopyTypeIdentifiers.HANDLE;
    }

    public static MemorySegment CGImageSourceCopyTypeIdentifiers$address() {
        return CGImageSourceCopyTypeIdentifiers.ADDR;
    }

    /**
     * Returns a CFArray of type identifier CFStrings that the image source side can read. Walk it
     * with CFArrayGetCount and CFArrayGetValueAtIndex and convert each element with the CFString
     * wrappers, then release the array with CFRelease.
     */
    public static MemorySegment CGImageSourceCopyTypeIdentifiers() {
        final MethodHandle mh$ = CGImageSourceCopyTypeIdentifiers.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGImageSourceCopyTypeIdentifiers");
            }
            return (MemorySegment) mh$.invokeExact();
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGImageSourceCopyTypeIdentifiers {

        /**
         * A descriptor with only a return layout gives the handle type ()MemorySegment, so
         * invokeExact is called without arguments.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGImageSourceCopyTypeIdentifiers");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGImageSourceCreateWithData$descriptor() {
        return CGImageSourceCreateWithData.DESC;
    }

    public static MethodHandle CGImageSourceCreateWithData$handle() {
        return CGImageSourceCreateWithData.HANDLE;
    }

    public static MemorySegment CGImageSourceCreateWithData$address() {
        return CGImageSourceCreateWithData.ADDR;
    }

    /**
     * data is a CFData from CFDataCreate or CFDataCreateWithBytesNoCopy. options is a dictionary
     * built with CFDictionaryCreate from keys such as kCGImageSourceShouldCache(), or NULL. A NULL
     * result means no source was created. A source that was created is owned by the caller and
     * released with CFRelease.
     */
    public static MemorySegment CGImageSourceCreateWithData(MemorySegment data, MemorySegment options) {
        final MethodHandle mh$ = CGImageSourceCreateWithData.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGImageSourceCreateWithData", data, options);
            }
            return (MemorySegment) mh$.invokeExact(data, options);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGImageSourceCreateWithData {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGImageSourceCreateWithData");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGImageSourceGetType$descriptor() {
        return CGImageSourceGetType.DESC;
    }

    public static MethodHandle CGImageSourceGetType$handle() {
        return CGImageSourceGetType.HANDLE;
    }

    public static MemorySegment CGImageSourceGetType$address() {
        return CGImageSourceGetType.ADDR;
    }

    /**
     * Get Rule: returns the source's detected type identifier, not owned by the caller, or NULL
     * when it is not known.
     */
    public static MemorySegment CGImageSourceGetType(MemorySegment isrc) {
        final MethodHandle mh$ = CGImageSourceGetType.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGImageSourceGetType", isrc);
            }
            return (MemorySegment) mh$.invokeExact(isrc);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGImageSourceGetType {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGImageSourceGetType");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGImageSourceGetCount$descriptor() {
        return CGImageSourceGetCount.DESC;
    }

    public static MethodHandle CGImageSourceGetCount$handle() {
        return CGImageSourceGetCount.HANDLE;
    }

    public static MemorySegment CGImageSourceGetCount$address() {
        return CGImageSourceGetCount.ADDR;
    }

    /**
     * Number of images in the source; the AtIndex calls take indices from 0 to this count minus 1,
     * and a count of 0 leaves no valid index.
     */
    public static long CGImageSourceGetCount(MemorySegment isrc) {
        final MethodHandle mh$ = CGImageSourceGetCount.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGImageSourceGetCount", isrc);
            }
            return (long) mh$.invokeExact(isrc);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGImageSourceGetCount {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_LONG, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGImageSourceGetCount");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGImageSourceCopyPropertiesAtIndex$descriptor() {
        return CGImageSourceCopyPropertiesAtIndex.DESC;
    }

    public static MethodHandle CGImageSourceCopyPropertiesAtIndex$handle() {
        return CGImageSourceCopyPropertiesAtIndex.HANDLE;
    }

    public static MemorySegment CGImageSourceCopyPropertiesAtIndex$address() {
        return CGImageSourceCopyPropertiesAtIndex.ADDR;
    }

    /**
     * Returns a CFDictionary owned by the caller. Top-level keys such as
     * kCGImagePropertyPixelWidth() map to CFNumbers, and keys such as
     * kCGImagePropertyExifDictionary() map to nested dictionaries, all read with
     * CFDictionaryGetValue.
     */
    public static MemorySegment CGImageSourceCopyPropertiesAtIndex(MemorySegment isrc, long index, MemorySegment options) {
        final MethodHandle mh$ = CGImageSourceCopyPropertiesAtIndex.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGImageSourceCopyPropertiesAtIndex", isrc, index, options);
            }
            return (MemorySegment) mh$.invokeExact(isrc, index, options);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGImageSourceCopyPropertiesAtIndex {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER, C_LONG, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGImageSourceCopyPropertiesAtIndex");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGImageSourceCopyMetadataAtIndex$descriptor() {
        return CGImageSourceCopyMetadataAtIndex.DESC;
    }

    public static MethodHandle CGImageSourceCopyMetadataAtIndex$handle() {
        return CGImageSourceCopyMetadataAtIndex.HANDLE;
    }

    public static MemorySegment CGImageSourceCopyMetadataAtIndex$address() {
        return CGImageSourceCopyMetadataAtIndex.ADDR;
    }

    /**
     * Returns the metadata object for one image, owned by the caller, suitable for
     * CGImageMetadataCreateXMPData and released with CFRelease afterwards.
     */
    public static MemorySegment CGImageSourceCopyMetadataAtIndex(MemorySegment isrc, long index, MemorySegment options) {
        final MethodHandle mh$ = CGImageSourceCopyMetadataAtIndex.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGImageSourceCopyMetadataAtIndex", isrc, index, options);
            }
            return (MemorySegment) mh$.invokeExact(isrc, index, options);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGImageSourceCopyMetadataAtIndex {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER, C_LONG, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGImageSourceCopyMetadataAtIndex");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGImageSourceCreateImageAtIndex$descriptor() {
        return CGImageSourceCreateImageAtIndex.DESC;
    }

    public static MethodHandle CGImageSourceCreateImageAtIndex$handle() {
        return CGImageSourceCreateImageAtIndex.HANDLE;
    }

    public static MemorySegment CGImageSourceCreateImageAtIndex$address() {
        return CGImageSourceCreateImageAtIndex.ADDR;
    }

    /**
     * Decodes the image at index; the result is released with CGImageRelease, and its size is read
     * with CGImageGetWidth and CGImageGetHeight.
     */
    public static MemorySegment CGImageSourceCreateImageAtIndex(MemorySegment isrc, long index, MemorySegment options) {
        final MethodHandle mh$ = CGImageSourceCreateImageAtIndex.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGImageSourceCreateImageAtIndex", isrc, index, options);
            }
            return (MemorySegment) mh$.invokeExact(isrc, index, options);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGImageSourceCreateImageAtIndex {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER, C_LONG, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGImageSourceCreateImageAtIndex");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGImageSourceCreateThumbnailAtIndex$descriptor() {
        return CGImageSourceCreateThumbnailAtIndex.DESC;
    }

    public static MethodHandle CGImageSourceCreateThumbnailAtIndex$handle() {
        return CGImageSourceCreateThumbnailAtIndex.HANDLE;
    }

    public static MemorySegment CGImageSourceCreateThumbnailAtIndex$address() {
        return CGImageSourceCreateThumbnailAtIndex.ADDR;
    }

    /**
     * Thumbnail size follows the options. With kCGImageSourceThumbnailMaxPixelSize() set to 256, a
     * 4000 by 3000 image gives 256 by 192, since the larger side is capped and the aspect ratio is
     * kept. The result is released with CGImageRelease.
     */
    public static MemorySegment CGImageSourceCreateThumbnailAtIndex(MemorySegment isrc, long index, MemorySegment options) {
        final MethodHandle mh$ = CGImageSourceCreateThumbnailAtIndex.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGImageSourceCreateThumbnailAtIndex", isrc, index, options);
            }
            return (MemorySegment) mh$.invokeExact(isrc, index, options);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGImageSourceCreateThumbnailAtIndex {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER, C_LONG, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGImageSourceCreateThumbnailAtIndex");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGImageSourceGetStatusAtIndex$descriptor() {
        return CGImageSourceGetStatusAtIndex.DESC;
    }

    public static MethodHandle CGImageSourceGetStatusAtIndex$handle() {
        return CGImageSourceGetStatusAtIndex.HANDLE;
    }

    public static MemorySegment CGImageSourceGetStatusAtIndex$address() {
        return CGImageSourceGetStatusAtIndex.ADDR;
    }

    /**
     * Returns the decoding status of one image as a C int, which lets callers check whether an
     * index is ready or failed before decoding it.
     */
    public static int CGImageSourceGetStatusAtIndex(MemorySegment isrc, long index) {
        final MethodHandle mh$ = CGImageSourceGetStatusAtIndex.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGImageSourceGetStatusAtIndex", isrc, index);
            }
            return (int) mh$.invokeExact(isrc, index);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGImageSourceGetStatusAtIndex {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_INT, C_POINTER, C_LONG);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGImageSourceGetStatusAtIndex");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor CGImageDestinationCopyTypeIdentifiers$descriptor() {
        return CGImageDestinationCopyTypeIdentifiers.DESC;
    }

    public static MethodHandle CGImageDestinationCopyTypeIdentifiers$handle() {
        return CGImageDestinationCopyTypeIdentifiers.HANDLE;
    }

    public static MemorySegment CGImageDestinationCopyTypeIdentifiers$address() {
        return CGImageDestinationCopyTypeIdentifiers.ADDR;
    }

    /**
     * Returns a caller-owned CFArray of type identifiers that the image destination side can
     * write; read it like the source list and release it with CFRelease.
     */
    public static MemorySegment CGImageDestinationCopyTypeIdentifiers() {
        final MethodHandle mh$ = CGImageDestinationCopyTypeIdentifiers.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CGImageDestinationCopyTypeIdentifiers");
            }
            return (MemorySegment) mh$.invokeExact();
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class CGImageDestinationCopyTypeIdentifiers {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("CGImageDestinationCopyTypeIdentifiers");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static AddressLayout kCGImagePropertyTIFFDictionary$layout() {
        return kCGImagePropertyTIFFDictionary.LAYOUT;
    }

    public static MemorySegment kCGImagePropertyTIFFDictionary$segment() {
        return kCGImagePropertyTIFFDictionary.SEGMENT;
    }

    /**
     * Reads the key of the nested TIFF dictionary within the dictionary from
     * CGImageSourceCopyPropertiesAtIndex. The nested dictionary found under it follows the Get
     * Rule and is not released separately.
     */
    public static MemorySegment kCGImagePropertyTIFFDictionary() {
        final AddressLayout __layout = kCGImagePropertyTIFFDictionary.LAYOUT;
        final MemorySegment __SEGMENT = kCGImagePropertyTIFFDictionary.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kCGImagePropertyTIFFDictionary(MemorySegment varValue) {
        final AddressLayout __layout = kCGImagePropertyTIFFDictionary.LAYOUT;
        final MemorySegment __SEGMENT = kCGImagePropertyTIFFDictionary.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kCGImagePropertyTIFFDictionary {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCGImagePropertyTIFFDictionary").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kCGImagePropertyExifDictionary$layout() {
        return kCGImagePropertyExifDictionary.LAYOUT;
    }

    public static MemorySegment kCGImagePropertyExifDictionary$segment() {
        return kCGImagePropertyExifDictionary.SEGMENT;
    }

    /**
     * Reads the key of the nested Exif dictionary within a properties dictionary; a NULL lookup
     * result means the image has no Exif block.
     */
    public static MemorySegment kCGImagePropertyExifDictionary() {
        final AddressLayout __layout = kCGImagePropertyExifDictionary.LAYOUT;
        final MemorySegment __SEGMENT = kCGImagePropertyExifDictionary.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kCGImagePropertyExifDictionary(MemorySegment varValue) {
        final AddressLayout __layout = kCGImagePropertyExifDictionary.LAYOUT;
        final MemorySegment __SEGMENT = kCGImagePropertyExifDictionary.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kCGImagePropertyExifDictionary {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCGImagePropertyExifDictionary").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kCGImagePropertyIPTCDictionary$layout() {
        return kCGImagePropertyIPTCDictionary.LAYOUT;
    }

    public static MemorySegment kCGImagePropertyIPTCDictionary$segment() {
        return kCGImagePropertyIPTCDictionary.SEGMENT;
    }

    /**
     * Reads the key of the nested IPTC dictionary within a properties dictionary.
     */
    public static MemorySegment kCGImagePropertyIPTCDictionary() {
        final AddressLayout __layout = kCGImagePropertyIPTCDictionary.LAYOUT;
        final MemorySegment __SEGMENT = kCGImagePropertyIPTCDictionary.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kCGImagePropertyIPTCDictionary(MemorySegment varValue) {
        final AddressLayout __layout = kCGImagePropertyIPTCDictionary.LAYOUT;
        final MemorySegment __SEGMENT = kCGImagePropertyIPTCDictionary.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kCGImagePropertyIPTCDictionary {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCGImagePropertyIPTCDictionary").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kCGImagePropertyGPSDictionary$layout() {
        return kCGImagePropertyGPSDictionary.LAYOUT;
    }

    public static MemorySegment kCGImagePropertyGPSDictionary$segment() {
        return kCGImagePropertyGPSDictionary.SEGMENT;
    }

    /**
     * Reads the key of the nested GPS dictionary within a properties dictionary.
     */
    public static MemorySegment kCGImagePropertyGPSDictionary() {
        final AddressLayout __layout = kCGImagePropertyGPSDictionary.LAYOUT;
        final MemorySegment __SEGMENT = kCGImagePropertyGPSDictionary.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kCGImagePropertyGPSDictionary(MemorySegment varValue) {
        final AddressLayout __layout = kCGImagePropertyGPSDictionary.LAYOUT;
        final MemorySegment __SEGMENT = kCGImagePropertyGPSDictionary.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kCGImagePropertyGPSDictionary {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCGImagePropertyGPSDictionary").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kCGImagePropertyPixelHeight$layout() {
        return kCGImagePropertyPixelHeight.LAYOUT;
    }

    public static MemorySegment kCGImagePropertyPixelHeight$segment() {
        return kCGImagePropertyPixelHeight.SEGMENT;
    }

    /**
     * Reads the key whose value in a properties dictionary is a CFNumber holding the pixel height,
     * read out with CFNumberGetValue.
     */
    public static MemorySegment kCGImagePropertyPixelHeight() {
        final AddressLayout __layout = kCGImagePropertyPixelHeight.LAYOUT;
        final MemorySegment __SEGMENT = kCGImagePropertyPixelHeight.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kCGImagePropertyPixelHeight(MemorySegment varValue) {
        final AddressLayout __layout = kCGImagePropertyPixelHeight.LAYOUT;
        final MemorySegment __SEGMENT = kCGImagePropertyPixelHeight.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kCGImagePropertyPixelHeight {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCGImagePropertyPixelHeight").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kCGImagePropertyPixelWidth$layout() {
        return kCGImagePropertyPixelWidth.LAYOUT;
    }

    public static MemorySegment kCGImagePropertyPixelWidth$segment() {
        return kCGImagePropertyPixelWidth.SEGMENT;
    }

    /**
     * Reads the key whose CFNumber value gives the pixel width; together with the height it can
     * size a buffer without decoding the image.
     */
    public static MemorySegment kCGImagePropertyPixelWidth() {
        final AddressLayout __layout = kCGImagePropertyPixelWidth.LAYOUT;
        final MemorySegment __SEGMENT = kCGImagePropertyPixelWidth.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kCGImagePropertyPixelWidth(MemorySegment varValue) {
        final AddressLayout __layout = kCGImagePropertyPixelWidth.LAYOUT;
        final MemorySegment __SEGMENT = kCGImagePropertyPixelWidth.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kCGImagePropertyPixelWidth {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCGImagePropertyPixelWidth").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kCGImagePropertyOrientation$layout() {
        return kCGImagePropertyOrientation.LAYOUT;
    }

    public static MemorySegment kCGImagePropertyOrientation$segment() {
        return kCGImagePropertyOrientation.SEGMENT;
    }

    /**
     * Reads the key whose CFNumber value gives the stored orientation of the image.
     */
    public static MemorySegment kCGImagePropertyOrientation() {
        final AddressLayout __layout = kCGImagePropertyOrientation.LAYOUT;
        final MemorySegment __SEGMENT = kCGImagePropertyOrientation.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kCGImagePropertyOrientation(MemorySegment varValue) {
        final AddressLayout __layout = kCGImagePropertyOrientation.LAYOUT;
        final MemorySegment __SEGMENT = kCGImagePropertyOrientation.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kCGImagePropertyOrientation {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCGImagePropertyOrientation").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kCGImagePropertyHasAlpha$layout() {
        return kCGImagePropertyHasAlpha.LAYOUT;
    }

    public static MemorySegment kCGImagePropertyHasAlpha$segment() {
        return kCGImagePropertyHasAlpha.SEGMENT;
    }

    /**
     * Reads the key whose value is a shared boolean object, tested by comparing its address with
     * kCFBooleanTrue().
     */
    public static MemorySegment kCGImagePropertyHasAlpha() {
        final AddressLayout __layout = kCGImagePropertyHasAlpha.LAYOUT;
        final MemorySegment __SEGMENT = kCGImagePropertyHasAlpha.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kCGImagePropertyHasAlpha(MemorySegment varValue) {
        final AddressLayout __layout = kCGImagePropertyHasAlpha.LAYOUT;
        final MemorySegment __SEGMENT = kCGImagePropertyHasAlpha.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kCGImagePropertyHasAlpha {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kCGImagePropertyHasAlpha").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kUTTypeImage$layout() {
        return kUTTypeImage.LAYOUT;
    }

    public static MemorySegment kUTTypeImage$segment() {
        return kUTTypeImage.SEGMENT;
    }

    /**
     * Reads the identifier of the generic image type. Passed as inConformsToUTI to
     * UTTypeConformsTo, it tests whether a type from CGImageSourceCopyTypeIdentifiers is an image
     * type.
     */
    public static MemorySegment kUTTypeImage() {
        final AddressLayout __layout = kUTTypeImage.LAYOUT;
        final MemorySegment __SEGMENT = kUTTypeImage.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kUTTypeImage(MemorySegment varValue) {
        final AddressLayout __layout = kUTTypeImage.LAYOUT;
        final MemorySegment __SEGMENT = kUTTypeImage.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kUTTypeImage {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kUTTypeImage").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kUTTypeTagSpecificationKey$layout() {
        return kUTTypeTagSpecificationKey.LAYOUT;
    }

    public static MemorySegment kUTTypeTagSpecificationKey$segment() {
        return kUTTypeTagSpecificationKey.SEGMENT;
    }

    /**
     * Reads the key in a UTTypeCopyDeclaration dictionary whose value is itself a dictionary keyed
     * by tag class.
     */
    public static MemorySegment kUTTypeTagSpecificationKey() {
        final AddressLayout __layout = kUTTypeTagSpecificationKey.LAYOUT;
        final MemorySegment __SEGMENT = kUTTypeTagSpecificationKey.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kUTTypeTagSpecificationKey(MemorySegment varValue) {
        final AddressLayout __layout = kUTTypeTagSpecificationKey.LAYOUT;
        final MemorySegment __SEGMENT = kUTTypeTagSpecificationKey.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kUTTypeTagSpecificationKey {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kUTTypeTagSpecificationKey").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kUTTypeDescriptionKey$layout() {
        return kUTTypeDescriptionKey.LAYOUT;
    }

    public static MemorySegment kUTTypeDescriptionKey$segment() {
        return kUTTypeDescriptionKey.SEGMENT;
    }

    /**
     * Reads the key in a declaration dictionary whose value is the type's description CFString.
     */
    public static MemorySegment kUTTypeDescriptionKey() {
        final AddressLayout __layout = kUTTypeDescriptionKey.LAYOUT;
        final MemorySegment __SEGMENT = kUTTypeDescriptionKey.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kUTTypeDescriptionKey(MemorySegment varValue) {
        final AddressLayout __layout = kUTTypeDescriptionKey.LAYOUT;
        final MemorySegment __SEGMENT = kUTTypeDescriptionKey.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kUTTypeDescriptionKey {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kUTTypeDescriptionKey").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kUTTagClassFilenameExtension$layout() {
        return kUTTagClassFilenameExtension.LAYOUT;
    }

    public static MemorySegment kUTTagClassFilenameExtension$segment() {
        return kUTTagClassFilenameExtension.SEGMENT;
    }

    /**
     * Reads the tag class passed to UTTypeCopyPreferredTagWithClass to obtain a file name
     * extension for a type.
     */
    public static MemorySegment kUTTagClassFilenameExtension() {
        final AddressLayout __layout = kUTTagClassFilenameExtension.LAYOUT;
        final MemorySegment __SEGMENT = kUTTagClassFilenameExtension.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kUTTagClassFilenameExtension(MemorySegment varValue) {
        final AddressLayout __layout = kUTTagClassFilenameExtension.LAYOUT;
        final MemorySegment __SEGMENT = kUTTagClassFilenameExtension.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kUTTagClassFilenameExtension {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kUTTagClassFilenameExtension").reinterpret(LAYOUT.byteSize());
    }

    public static AddressLayout kUTTagClassMIMEType$layout() {
        return kUTTagClassMIMEType.LAYOUT;
    }

    public static MemorySegment kUTTagClassMIMEType$segment() {
        return kUTTagClassMIMEType.SEGMENT;
    }

    /**
     * Reads the tag class passed to UTTypeCopyPreferredTagWithClass to obtain a MIME type for a
     * type.
     */
    public static MemorySegment kUTTagClassMIMEType() {
        final AddressLayout __layout = kUTTagClassMIMEType.LAYOUT;
        final MemorySegment __SEGMENT = kUTTagClassMIMEType.SEGMENT;
        return __SEGMENT.get(__layout, 0L);
    }

    public static void kUTTagClassMIMEType(MemorySegment varValue) {
        final AddressLayout __layout = kUTTagClassMIMEType.LAYOUT;
        final MemorySegment __SEGMENT = kUTTagClassMIMEType.SEGMENT;
        __SEGMENT.set(__layout, 0L, varValue);
    }

    private static class kUTTagClassMIMEType {

        public static final AddressLayout LAYOUT = C_POINTER;

        public static final MemorySegment SEGMENT = ImageIO.SYMBOL_LOOKUP.findOrThrow("kUTTagClassMIMEType").reinterpret(LAYOUT.byteSize());
    }

    public static FunctionDescriptor UTTypeCopyPreferredTagWithClass$descriptor() {
        return UTTypeCopyPreferredTagWithClass.DESC;
    }

    public static MethodHandle UTTypeCopyPreferredTagWithClass$handle() {
        return UTTypeCopyPreferredTagWithClass.HANDLE;
    }

    public static MemorySegment UTTypeCopyPreferredTagWithClass$address() {
        return UTTypeCopyPreferredTagWithClass.ADDR;
    }

    /**
     * Returns the preferred tag of inUTI in the class given by inTagClass, as a CFString owned by
     * the caller, or NULL when the type has none; release a non-NULL result with CFRelease.
     */
    public static MemorySegment UTTypeCopyPreferredTagWithClass(MemorySegment inUTI, MemorySegment inTagClass) {
        final MethodHandle mh$ = UTTypeCopyPreferredTagWithClass.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("UTTypeCopyPreferredTagWithClass", inUTI, inTagClass);
            }
            return (MemorySegment) mh$.invokeExact(inUTI, inTagClass);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class UTTypeCopyPreferredTagWithClass {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("UTTypeCopyPreferredTagWithClass");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor UTTypeConformsTo$descriptor() {
        return UTTypeConformsTo.DESC;
    }

    public static MethodHandle UTTypeConformsTo$handle() {
        return UTTypeConformsTo.HANDLE;
    }

    public static MemorySegment UTTypeConformsTo$address() {
        return UTTypeConformsTo.ADDR;
    }

    /**
     * Returns a byte Boolean: nonzero when inUTI conforms to inConformsToUTI, and 0 otherwise, so
     * callers test the result against 0 rather than against 1.
     */
    public static byte UTTypeConformsTo(MemorySegment inUTI, MemorySegment inConformsToUTI) {
        final MethodHandle mh$ = UTTypeConformsTo.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("UTTypeConformsTo", inUTI, inConformsToUTI);
            }
            return (byte) mh$.invokeExact(inUTI, inConformsToUTI);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class UTTypeConformsTo {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_CHAR, C_POINTER, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("UTTypeConformsTo");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static FunctionDescriptor UTTypeCopyDeclaration$descriptor() {
        return UTTypeCopyDeclaration.DESC;
    }

    public static MethodHandle UTTypeCopyDeclaration$handle() {
        return UTTypeCopyDeclaration.HANDLE;
    }

    public static MemorySegment UTTypeCopyDeclaration$address() {
        return UTTypeCopyDeclaration.ADDR;
    }

    /**
     * Returns the declaration dictionary of inUTI, owned by the caller, or NULL. Read it with
     * CFDictionaryGetValue using kUTTypeTagSpecificationKey() or kUTTypeDescriptionKey(), then
     * release it with CFRelease.
     */
    public static MemorySegment UTTypeCopyDeclaration(MemorySegment inUTI) {
        final MethodHandle mh$ = UTTypeCopyDeclaration.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("UTTypeCopyDeclaration", inUTI);
            }
            return (MemorySegment) mh$.invokeExact(inUTI);
        } catch (Error | RuntimeException ex$) {
            throw ex$;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    private static class UTTypeCopyDeclaration {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(C_POINTER, C_POINTER);

        public static final MemorySegment ADDR = ImageIO.SYMBOL_LOOKUP.findOrThrow("UTTypeCopyDeclaration");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
}
