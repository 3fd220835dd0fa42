/*
 * Builds a CFDictionary from pairs gathered in Java. add appends to two parallel lists, and create
 * copies both lists into native pointer arrays and passes them to CFDictionaryCreate. The builder
 * keeps its pairs, so each create call makes a new dictionary from all pairs added so far.
 */
package net.milenix.mac;

import apple.imageio.ImageIO;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects key and value pairs of CoreFoundation objects and creates an immutable CFDictionary of
 * them.
 */
public class CFDictionary {

    /**
     * Index i of keys pairs with index i of values; add is the only writer, so both lists always
     * have the same length.
     */
    private final List<MemorySegment> keys = new ArrayList<>();
    private final List<MemorySegment> values = new ArrayList<>();

    public void add(MemorySegment key, MemorySegment value) {
        keys.add(key);
        values.add(value);
    }

    /**
     * Returns an owned CFDictionaryRef, which the caller releases with CFRelease. With the kCFType
     * callbacks the dictionary retains its keys and values. With nothing added it is an empty
     * dictionary, never NULL.
     */
    public MemorySegment create(Arena arena) {
        // These arrays are only read during the create call, so the caller's arena may close once
        // create returns. With no pairs they have zero length and the count is 0.
        MemorySegment keyArray = arena.allocate(ValueLayout.ADDRESS, keys.size());
        MemorySegment valueArray = arena.allocate(ValueLayout.ADDRESS, values.size());
        for (int i = 0; i < keys.size(); i++) {
            keyArray.setAtIndex(ValueLayout.ADDRESS, i, keys.get(i));
            valueArray.setAtIndex(ValueLayout.ADDRESS, i, values.get(i));
        }
        return ImageIO.CFDictionaryCreate(MemorySegment.NULL, keyArray, valueArray, keys.size(),
            ImageIO.kCFTypeDictionaryKeyCallBacks(), ImageIO.kCFTypeDictionaryValueCallBacks());
    }
}
