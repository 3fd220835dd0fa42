/*
 * Stand-in for macOS's CoreFoundation object model, shared by the four framework stand-ins
 * (libCoreFoundation.so, libCoreGraphics.so, libImageIO.so, libCoreServices.so). It is not Apple's
 * code: it holds only what the project's bindings call, so that the project runs on Linux.
 *
 * Every object starts with a CFBase. Create and Copy results hold one reference for the caller;
 * CFRelease frees an object when its count reaches zero. Static objects (constants) have a count
 * of -1 and are never freed.
 */
#ifndef STUB_CF_H
#define STUB_CF_H

#include <stddef.h>
#include <stdint.h>

typedef const void *CFTypeRef;
typedef long CFIndex;
typedef unsigned char Boolean;

enum {
    T_STRING = 1, T_DATA, T_NUMBER, T_BOOLEAN, T_DICTIONARY, T_ARRAY, T_ALLOCATOR,
    T_IMAGE, T_COLORSPACE, T_PROVIDER, T_CONTEXT, T_SOURCE, T_METADATA
};

typedef struct CFBase {
    void (*finalize)(void *object);
    long refcount;
    int type;
} CFBase;

#define CF_STATIC(type) { NULL, -1, type }

typedef struct { CFBase base; const char *chars; long length; } CFStr;

/* Declares a constant CFString and the exported global that points at it, as the frameworks do. */
#define CF_STRING_CONSTANT(name, text) \
    static CFStr name##_object = { CF_STATIC(T_STRING), text, sizeof(text) - 1 }; \
    const void *const name = &name##_object;

/* A constant CFString that only its own file uses. */
#define CF_STRING_PRIVATE(name, text) \
    static CFStr name##_object = { CF_STATIC(T_STRING), text, sizeof(text) - 1 }; \
    static const void *const name = &name##_object;

typedef struct { CFBase base; const unsigned char *bytes; long length; int owned; } CFDat;
typedef struct { CFBase base; long value; } CFNum;
typedef struct { CFBase base; long count; const void **values; } CFArr;

typedef struct {
    CFIndex version;
    const void *(*retain)(const void *allocator, const void *value);
    void (*release)(const void *allocator, const void *value);
    void *copyDescription;
    Boolean (*equal)(const void *value1, const void *value2);
    unsigned long (*hash)(const void *value);
} CFDictionaryKeyCallBacks;

typedef struct {
    CFIndex version;
    const void *(*retain)(const void *allocator, const void *value);
    void (*release)(const void *allocator, const void *value);
    void *copyDescription;
    Boolean (*equal)(const void *value1, const void *value2);
} CFDictionaryValueCallBacks;

typedef struct {
    CFBase base;
    long count;
    const void **keys;
    const void **values;
    CFDictionaryKeyCallBacks keyCallBacks;
    CFDictionaryValueCallBacks valueCallBacks;
} CFDict;

/* An image: width x height pixels of premultiplied R, G, B, A bytes. */
typedef struct { CFBase base; long width; long height; int hasAlpha; unsigned char *pixels; } CGImg;

typedef struct { double x, y, width, height; } CGRect;

extern const void *const kCFBooleanTrue;
extern const void *const kCFBooleanFalse;
extern const CFDictionaryKeyCallBacks kCFTypeDictionaryKeyCallBacks;
extern const CFDictionaryValueCallBacks kCFTypeDictionaryValueCallBacks;

void CFRelease(CFTypeRef cf);
const void *CFDictionaryGetValue(CFTypeRef dict, const void *key);
CFTypeRef CFDictionaryCreate(const void *allocator, const void **keys, const void **values, CFIndex count,
                             const CFDictionaryKeyCallBacks *keyCallBacks,
                             const CFDictionaryValueCallBacks *valueCallBacks);
CFTypeRef CFStringCreateWithCString(const void *allocator, const char *cStr, int encoding);
CFTypeRef CFNumberCreate(const void *allocator, CFIndex type, const void *valuePtr);
CFTypeRef CFDataCreateWithBytesNoCopy(const void *allocator, const void *bytes, CFIndex length,
                                      const void *bytesDeallocator);

/* Helpers the other stand-ins share; they are not framework API. */
void *_CFCreateInstance(size_t size, int type, void (*finalize)(void *object));
CFTypeRef _CFRetain(CFTypeRef cf);
CFTypeRef _CFArrayCreate(const void **values, long count);
CFTypeRef _CFDataCreateCopy(const void *bytes, long length);
CFTypeRef _CFDictionaryCreateWith(const void **keys, const void **values, long count);

CGImg *_CGImageCreate(long width, long height, int hasAlpha, unsigned char *pixels);
CGImg *_CGImageResize(const CGImg *image, long width, long height);
CGImg *_CGImageOrient(const CGImg *image, int orientation);

/* One type of the stand-in's table: its UTI, description, extensions and MIME types. */
typedef struct {
    const char *uti;
    const char *description;
    const char *extensions[4];
    const char *mimeTypes[3];
} UTTypeEntry;

extern const UTTypeEntry _UTTypeTable[];
extern const int _UTTypeCount;

#endif
