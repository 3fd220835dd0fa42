/*
 * Stand-in for macOS's CoreFoundation framework (libCoreFoundation.so): the CFString, CFData,
 * CFNumber, CFBoolean, CFArray and CFDictionary functions and globals that the project's bindings
 * call, with CoreFoundation's ownership rules. Not Apple's code.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "cf.h"

static CFBase nullAllocator = CF_STATIC(T_ALLOCATOR);
const void *const kCFAllocatorNull = &nullAllocator;

static CFBase trueObject = CF_STATIC(T_BOOLEAN);
static CFBase falseObject = CF_STATIC(T_BOOLEAN);
const void *const kCFBooleanTrue = &trueObject;
const void *const kCFBooleanFalse = &falseObject;

void *_CFCreateInstance(size_t size, int type, void (*finalize)(void *object)) {
    CFBase *object = calloc(1, size);
    object->finalize = finalize;
    object->refcount = 1;
    object->type = type;
    return object;
}

CFTypeRef _CFRetain(CFTypeRef cf) {
    CFBase *object = (CFBase *) cf;
    if (object->refcount > 0) {
        object->refcount++;
    }
    return cf;
}

void CFRelease(CFTypeRef cf) {
    if (cf == NULL) {
        // As on macOS, releasing NULL stops the process.
        fprintf(stderr, "CFRelease called with NULL\n");
        abort();
    }
    CFBase *object = (CFBase *) cf;
    if (object->refcount > 0 && --object->refcount == 0) {
        if (object->finalize) {
            object->finalize(object);
        }
        free(object);
    }
}

static Boolean typeEqual(const void *a, const void *b) {
    const CFBase *x = a, *y = b;
    if (a == b) {
        return 1;
    }
    if (x->type != y->type) {
        return 0;
    }
    switch (x->type) {
        case T_STRING:
            return ((const CFStr *) a)->length == ((const CFStr *) b)->length
                && memcmp(((const CFStr *) a)->chars, ((const CFStr *) b)->chars, ((const CFStr *) a)->length) == 0;
        case T_NUMBER:
            return ((const CFNum *) a)->value == ((const CFNum *) b)->value;
        case T_DATA:
            return ((const CFDat *) a)->length == ((const CFDat *) b)->length
                && memcmp(((const CFDat *) a)->bytes, ((const CFDat *) b)->bytes, ((const CFDat *) a)->length) == 0;
        default:
            return 0;
    }
}

static const void *typeRetain(const void *allocator, const void *value) {
    (void) allocator;
    return _CFRetain(value);
}

static void typeRelease(const void *allocator, const void *value) {
    (void) allocator;
    CFRelease(value);
}

const CFDictionaryKeyCallBacks kCFTypeDictionaryKeyCallBacks = { 0, typeRetain, typeRelease, NULL, typeEqual, NULL };
const CFDictionaryValueCallBacks kCFTypeDictionaryValueCallBacks = { 0, typeRetain, typeRelease, NULL, typeEqual };

/* ---- CFString: UTF-8 bytes; lengths count UTF-16 units, as CoreFoundation's do. */

static void stringFinalize(void *object) {
    free((void *) ((CFStr *) object)->chars);
}

CFTypeRef CFStringCreateWithCString(const void *allocator, const char *cStr, int encoding) {
    (void) allocator;
    (void) encoding;
    if (cStr == NULL) {
        return NULL;
    }
    CFStr *string = _CFCreateInstance(sizeof(CFStr), T_STRING, stringFinalize);
    string->chars = strdup(cStr);
    string->length = strlen(cStr);
    return string;
}

CFIndex CFStringGetLength(CFTypeRef theString) {
    const CFStr *string = theString;
    CFIndex units = 0;
    for (long i = 0; i < string->length; i++) {
        unsigned char c = string->chars[i];
        if ((c & 0xC0) != 0x80) {
            units += c >= 0xF0 ? 2 : 1;
        }
    }
    return units;
}

CFIndex CFStringGetMaximumSizeForEncoding(CFIndex length, int encoding) {
    (void) encoding;
    return length * 3;
}

Boolean CFStringGetCString(CFTypeRef theString, char *buffer, CFIndex bufferSize, int encoding) {
    (void) encoding;
    const CFStr *string = theString;
    if (string->length + 1 > bufferSize) {
        return 0;
    }
    memcpy(buffer, string->chars, string->length);
    buffer[string->length] = 0;
    return 1;
}

/* ---- CFData */

static void dataFinalize(void *object) {
    CFDat *data = object;
    if (data->owned) {
        free((void *) data->bytes);
    }
}

CFTypeRef CFDataCreateWithBytesNoCopy(const void *allocator, const void *bytes, CFIndex length,
                                      const void *bytesDeallocator) {
    (void) allocator;
    CFDat *data = _CFCreateInstance(sizeof(CFDat), T_DATA, dataFinalize);
    data->bytes = bytes;
    data->length = length;
    // NULL stands for the default allocator, which frees the bytes; kCFAllocatorNull never does.
    data->owned = bytesDeallocator != kCFAllocatorNull;
    return data;
}

CFTypeRef _CFDataCreateCopy(const void *bytes, long length) {
    void *copy = malloc(length > 0 ? length : 1);
    memcpy(copy, bytes, length);
    return CFDataCreateWithBytesNoCopy(NULL, copy, length, NULL);
}

CFIndex CFDataGetLength(CFTypeRef theData) {
    return ((const CFDat *) theData)->length;
}

const unsigned char *CFDataGetBytePtr(CFTypeRef theData) {
    return ((const CFDat *) theData)->bytes;
}

/* ---- CFNumber: the int types kCFNumberSInt32Type (3) and kCFNumberIntType (9). */

CFTypeRef CFNumberCreate(const void *allocator, CFIndex type, const void *valuePtr) {
    (void) allocator;
    if (type != 3 && type != 9) {
        return NULL;
    }
    CFNum *number = _CFCreateInstance(sizeof(CFNum), T_NUMBER, NULL);
    number->value = *(const int32_t *) valuePtr;
    return number;
}

Boolean CFNumberGetValue(CFTypeRef number, CFIndex type, void *valuePtr) {
    if (type != 3 && type != 9) {
        return 0;
    }
    *(int32_t *) valuePtr = (int32_t) ((const CFNum *) number)->value;
    return 1;
}

/* ---- CFArray: retains its values. */

static void arrayFinalize(void *object) {
    CFArr *array = object;
    for (long i = 0; i < array->count; i++) {
        CFRelease(array->values[i]);
    }
    free(array->values);
}

CFTypeRef _CFArrayCreate(const void **values, long count) {
    CFArr *array = _CFCreateInstance(sizeof(CFArr), T_ARRAY, arrayFinalize);
    array->count = count;
    array->values = calloc(count > 0 ? count : 1, sizeof(void *));
    for (long i = 0; i < count; i++) {
        array->values[i] = _CFRetain(values[i]);
    }
    return array;
}

CFIndex CFArrayGetCount(CFTypeRef theArray) {
    return ((const CFArr *) theArray)->count;
}

const void *CFArrayGetValueAtIndex(CFTypeRef theArray, CFIndex idx) {
    return ((const CFArr *) theArray)->values[idx];
}

/* ---- CFDictionary: keeps the callbacks it was made with; NULL callbacks mean no retain and
 * pointer equality. */

static void dictionaryFinalize(void *object) {
    CFDict *dict = object;
    for (long i = 0; i < dict->count; i++) {
        if (dict->keyCallBacks.release) {
            dict->keyCallBacks.release(NULL, dict->keys[i]);
        }
        if (dict->valueCallBacks.release) {
            dict->valueCallBacks.release(NULL, dict->values[i]);
        }
    }
    free(dict->keys);
    free(dict->values);
}

CFTypeRef CFDictionaryCreate(const void *allocator, const void **keys, const void **values, CFIndex count,
                             const CFDictionaryKeyCallBacks *keyCallBacks,
                             const CFDictionaryValueCallBacks *valueCallBacks) {
    (void) allocator;
    CFDict *dict = _CFCreateInstance(sizeof(CFDict), T_DICTIONARY, dictionaryFinalize);
    if (keyCallBacks) {
        dict->keyCallBacks = *keyCallBacks;
    }
    if (valueCallBacks) {
        dict->valueCallBacks = *valueCallBacks;
    }
    dict->keys = calloc(count > 0 ? count : 1, sizeof(void *));
    dict->values = calloc(count > 0 ? count : 1, sizeof(void *));
    for (long i = 0; i < count; i++) {
        dict->keys[i] = dict->keyCallBacks.retain ? dict->keyCallBacks.retain(NULL, keys[i]) : keys[i];
        dict->values[i] = dict->valueCallBacks.retain ? dict->valueCallBacks.retain(NULL, values[i]) : values[i];
    }
    dict->count = count;
    return dict;
}

CFTypeRef _CFDictionaryCreateWith(const void **keys, const void **values, long count) {
    return CFDictionaryCreate(NULL, keys, values, count, &kCFTypeDictionaryKeyCallBacks, &kCFTypeDictionaryValueCallBacks);
}

const void *CFDictionaryGetValue(CFTypeRef theDict, const void *key) {
    const CFDict *dict = theDict;
    for (long i = 0; i < dict->count; i++) {
        if (dict->keys[i] == key || (dict->keyCallBacks.equal && dict->keyCallBacks.equal(dict->keys[i], key))) {
            return dict->values[i];
        }
    }
    return NULL;
}
