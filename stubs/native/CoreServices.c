/*
 * Stand-in for macOS's CoreServices framework (libCoreServices.so): the Uniform Type Identifier
 * functions and keys that the project's bindings call, answered from the stand-in's one table of
 * image types, which ImageIO's stand-in decodes. Not Apple's code.
 */
#include <string.h>

#include "cf.h"

CF_STRING_CONSTANT(kUTTagClassFilenameExtension, "public.filename-extension")
CF_STRING_CONSTANT(kUTTagClassMIMEType, "public.mime-type")
CF_STRING_CONSTANT(kUTTypeDescriptionKey, "UTTypeDescription")
CF_STRING_CONSTANT(kUTTypeTagSpecificationKey, "UTTypeTagSpecification")

const UTTypeEntry _UTTypeTable[] = {
    { "public.png", "PNG image", { "png" }, { "image/png" } },
    { "public.jpeg", "JPEG image", { "jpeg", "jpg", "jpe" }, { "image/jpeg" } },
    { "com.compuserve.gif", "GIF image", { "gif" }, { "image/gif" } },
    { "com.microsoft.bmp", "Windows BMP image", { "bmp", "dib" }, { "image/bmp", "image/x-bmp" } },
    { "public.tiff", "TIFF image", { "tiff", "tif" }, { "image/tiff" } },
};
const int _UTTypeCount = sizeof(_UTTypeTable) / sizeof(_UTTypeTable[0]);

static const UTTypeEntry *find(CFTypeRef uti) {
    const CFStr *name = uti;
    for (int i = 0; i < _UTTypeCount; i++) {
        if (strlen(_UTTypeTable[i].uti) == (size_t) name->length
                && memcmp(_UTTypeTable[i].uti, name->chars, name->length) == 0) {
            return &_UTTypeTable[i];
        }
    }
    return NULL;
}

/* The tags of one class of the entry, NULL for an unknown class. */
static const char *const *tagsOf(const UTTypeEntry *entry, CFTypeRef tagClass) {
    const CFStr *name = tagClass;
    if (name->length == kUTTagClassFilenameExtension_object.length
            && memcmp(name->chars, kUTTagClassFilenameExtension_object.chars, name->length) == 0) {
        return entry->extensions;
    }
    if (name->length == kUTTagClassMIMEType_object.length
            && memcmp(name->chars, kUTTagClassMIMEType_object.chars, name->length) == 0) {
        return entry->mimeTypes;
    }
    return NULL;
}

/* An owned array of the tags as CFStrings. */
static CFTypeRef tagArray(const char *const *tags, int max) {
    const void *strings[4];
    int count = 0;
    for (; count < max && tags[count]; count++) {
        strings[count] = CFStringCreateWithCString(NULL, tags[count], 0);
    }
    CFTypeRef array = _CFArrayCreate(strings, count);
    for (int i = 0; i < count; i++) {
        CFRelease(strings[i]);
    }
    return array;
}

CFTypeRef UTTypeCopyDeclaration(CFTypeRef inUTI) {
    const UTTypeEntry *entry = find(inUTI);
    if (entry == NULL) {
        return NULL;
    }
    const void *tagKeys[] = { kUTTagClassFilenameExtension, kUTTagClassMIMEType };
    const void *tagValues[] = { tagArray(entry->extensions, 4), tagArray(entry->mimeTypes, 3) };
    CFTypeRef tagSpecification = _CFDictionaryCreateWith(tagKeys, tagValues, 2);
    const void *keys[] = { kUTTypeDescriptionKey, kUTTypeTagSpecificationKey };
    const void *values[] = { CFStringCreateWithCString(NULL, entry->description, 0), tagSpecification };
    CFTypeRef declaration = _CFDictionaryCreateWith(keys, values, 2);
    CFRelease(tagValues[0]);
    CFRelease(tagValues[1]);
    CFRelease(values[0]);
    CFRelease(values[1]);
    return declaration;
}

CFTypeRef UTTypeCopyPreferredTagWithClass(CFTypeRef inUTI, CFTypeRef inTagClass) {
    const UTTypeEntry *entry = find(inUTI);
    const char *const *tags = entry ? tagsOf(entry, inTagClass) : NULL;
    return tags && tags[0] ? CFStringCreateWithCString(NULL, tags[0], 0) : NULL;
}
