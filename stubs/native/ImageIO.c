/*
 * Stand-in for macOS's ImageIO framework (libImageIO.so): image sources over CFData, decoded by
 * Debian's stb_image (PNG, JPEG, GIF, BMP) and libtiff (TIFF), with the properties, options,
 * status codes and XMP metadata that the project's bindings use. Not Apple's code. It has no
 * embedded thumbnails: a thumbnail is always made from the image.
 */
#define _GNU_SOURCE
#include <stdlib.h>
#include <string.h>

#include <stb/stb_image.h>
#include <tiffio.h>

#include "cf.h"

CF_STRING_CONSTANT(kCGImageSourceTypeIdentifierHint, "kCGImageSourceTypeIdentifierHint")
CF_STRING_CONSTANT(kCGImageSourceShouldCache, "kCGImageSourceShouldCache")
CF_STRING_CONSTANT(kCGImageSourceCreateThumbnailFromImageIfAbsent, "kCGImageSourceCreateThumbnailFromImageIfAbsent")
CF_STRING_CONSTANT(kCGImageSourceCreateThumbnailFromImageAlways, "kCGImageSourceCreateThumbnailFromImageAlways")
CF_STRING_CONSTANT(kCGImageSourceThumbnailMaxPixelSize, "kCGImageSourceThumbnailMaxPixelSize")
CF_STRING_CONSTANT(kCGImageSourceCreateThumbnailWithTransform, "kCGImageSourceCreateThumbnailWithTransform")
CF_STRING_CONSTANT(kCGImageSourceSubsampleFactor, "kCGImageSourceSubsampleFactor")
CF_STRING_CONSTANT(kCGImagePropertyHasAlpha, "HasAlpha")
CF_STRING_PRIVATE(pixelWidthKey, "PixelWidth")
CF_STRING_PRIVATE(pixelHeightKey, "PixelHeight")
CF_STRING_PRIVATE(orientationKey, "Orientation")

/* CGImageSourceStatus */
enum {
    kCGImageStatusInvalidData = -4,
    kCGImageStatusUnknownType = -3,
    kCGImageStatusComplete = 0
};

/* In the order of CoreServices' type table, which gives each format's UTI. */
enum { F_PNG, F_JPEG, F_GIF, F_BMP, F_TIFF, F_UNKNOWN };

/* One decoded image of a source; orientation 0 means none was stored. */
typedef struct { long width; long height; int hasAlpha; int orientation; unsigned char *pixels; } Frame;

typedef struct {
    CFBase base;
    CFTypeRef data;
    const unsigned char *bytes;
    long length;
    int format;
    CFTypeRef type;
    int decoded;     /* 0 not yet, 1 done, -1 failed */
    toff_t position; /* libtiff's read position */
    long count;
    Frame *frames;
} Source;

typedef struct { CFBase base; CFTypeRef xmp; } Metadata;

static int formatOf(const unsigned char *b, long n) {
    if (n >= 8 && memcmp(b, "\x89PNG\r\n\x1a\n", 8) == 0) return F_PNG;
    if (n >= 3 && b[0] == 0xFF && b[1] == 0xD8 && b[2] == 0xFF) return F_JPEG;
    if (n >= 6 && (memcmp(b, "GIF87a", 6) == 0 || memcmp(b, "GIF89a", 6) == 0)) return F_GIF;
    if (n >= 14 && b[0] == 'B' && b[1] == 'M') return F_BMP;
    if (n >= 4 && (memcmp(b, "II*\0", 4) == 0 || memcmp(b, "MM\0*", 4) == 0)) return F_TIFF;
    return F_UNKNOWN;
}

/* ---- EXIF orientation of a JPEG: tag 0x0112 of IFD0 in the APP1 Exif segment. */

static unsigned readU16(const unsigned char *p, int little) {
    return little ? p[0] | p[1] << 8 : p[0] << 8 | p[1];
}

static unsigned long readU32(const unsigned char *p, int little) {
    return little ? p[0] | p[1] << 8 | p[2] << 16 | (unsigned long) p[3] << 24
                  : (unsigned long) p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3];
}

static int exifOrientation(const unsigned char *tiff, long length) {
    if (length < 8 || (memcmp(tiff, "II", 2) != 0 && memcmp(tiff, "MM", 2) != 0)) {
        return 0;
    }
    int little = tiff[0] == 'I';
    unsigned long ifd = readU32(tiff + 4, little);
    if (ifd + 2 > (unsigned long) length) {
        return 0;
    }
    unsigned entries = readU16(tiff + ifd, little);
    for (unsigned i = 0; i < entries && ifd + 2 + (i + 1) * 12 <= (unsigned long) length; i++) {
        const unsigned char *entry = tiff + ifd + 2 + i * 12;
        if (readU16(entry, little) == 0x0112) {
            return readU16(entry + 8, little);
        }
    }
    return 0;
}

static int jpegOrientation(const unsigned char *b, long n) {
    long pos = 2;
    while (pos + 4 <= n && b[pos] == 0xFF) {
        int marker = b[pos + 1];
        if (marker == 0xDA || marker == 0xD9) {
            break;
        }
        long size = readU16(b + pos + 2, 0);
        if (marker == 0xE1 && size >= 8 && pos + 2 + size <= n && memcmp(b + pos + 4, "Exif\0\0", 6) == 0) {
            return exifOrientation(b + pos + 10, size - 8);
        }
        pos += 2 + size;
    }
    return 0;
}

/* ---- Decoding */

/* Premultiplies straight RGBA in place and tells whether any pixel is not opaque. */
static int premultiply(unsigned char *p, long pixels) {
    int translucent = 0;
    for (long i = 0; i < pixels; i++, p += 4) {
        if (p[3] != 255) {
            translucent = 1;
            for (int c = 0; c < 3; c++) {
                p[c] = (p[c] * p[3] + 127) / 255;
            }
        }
    }
    return translucent;
}

static tmsize_t tiffRead(thandle_t h, void *buf, tmsize_t size) {
    Source *s = h;
    toff_t *pos = &s->position;
    tmsize_t n = *pos >= (toff_t) s->length ? 0 : size < (tmsize_t) (s->length - *pos) ? size : (tmsize_t) (s->length - *pos);
    memcpy(buf, s->bytes + *pos, n);
    *pos += n;
    return n;
}

static tmsize_t tiffWrite(thandle_t h, void *buf, tmsize_t size) {
    (void) h; (void) buf; (void) size;
    return 0;
}

static toff_t tiffSeek(thandle_t h, toff_t offset, int whence) {
    Source *s = h;
    toff_t *pos = &s->position;
    *pos = whence == SEEK_SET ? offset : whence == SEEK_CUR ? *pos + offset : s->length + offset;
    return *pos;
}

static int tiffClose(thandle_t h) {
    (void) h;
    return 0;
}

static toff_t tiffSize(thandle_t h) {
    return ((Source *) h)->length;
}

static int decodeTiff(Source *s) {
    TIFFSetErrorHandler(NULL);
    TIFFSetWarningHandler(NULL);
    TIFF *tif = TIFFClientOpen("memory", "rm", s, tiffRead, tiffWrite, tiffSeek, tiffClose, tiffSize, NULL, NULL);
    if (tif == NULL) {
        return 0;
    }
    long count = TIFFNumberOfDirectories(tif);
    Frame *frames = calloc(count > 0 ? count : 1, sizeof(Frame));
    long decoded = 0;
    char message[1024];
    for (; decoded < count; decoded++) {
        TIFFRGBAImage img;
        if (!TIFFSetDirectory(tif, decoded) || !TIFFRGBAImageBegin(&img, tif, 0, message)) {
            break;
        }
        Frame *f = &frames[decoded];
        uint16_t orientation;
        f->orientation = TIFFGetField(tif, TIFFTAG_ORIENTATION, &orientation) ? orientation : 0;
        f->width = img.width;
        f->height = img.height;
        f->hasAlpha = img.alpha != 0;
        // Asking for the stored orientation keeps the rows as stored, first row on top.
        img.req_orientation = img.orientation;
        uint32_t *raster = malloc(sizeof(uint32_t) * img.width * img.height);
        int ok = TIFFRGBAImageGet(&img, raster, img.width, img.height);
        TIFFRGBAImageEnd(&img);
        if (!ok) {
            free(raster);
            break;
        }
        // libtiff gives premultiplied colours for either kind of alpha.
        f->pixels = malloc(img.width * img.height * 4);
        for (long i = 0; i < (long) (img.width * img.height); i++) {
            f->pixels[i * 4] = TIFFGetR(raster[i]);
            f->pixels[i * 4 + 1] = TIFFGetG(raster[i]);
            f->pixels[i * 4 + 2] = TIFFGetB(raster[i]);
            f->pixels[i * 4 + 3] = TIFFGetA(raster[i]);
        }
        free(raster);
    }
    TIFFClose(tif);
    s->frames = frames;
    s->count = decoded;
    return decoded > 0;
}

static int decodeStb(Source *s) {
    int w, h, layers = 1, channels;
    unsigned char *pixels;
    if (s->format == F_GIF) {
        int *delays = NULL;
        pixels = stbi_load_gif_from_memory(s->bytes, s->length, &delays, &w, &h, &layers, &channels, 4);
        stbi_image_free(delays);
    } else {
        pixels = stbi_load_from_memory(s->bytes, s->length, &w, &h, &channels, 4);
    }
    if (pixels == NULL) {
        return 0;
    }
    s->frames = calloc(layers, sizeof(Frame));
    s->count = layers;
    long size = (long) w * h * 4;
    for (int i = 0; i < layers; i++) {
        Frame *f = &s->frames[i];
        f->width = w;
        f->height = h;
        f->pixels = malloc(size);
        memcpy(f->pixels, pixels + i * size, size);
        int translucent = premultiply(f->pixels, (long) w * h);
        // A GIF has alpha where a frame has transparent pixels; the others where the file stores
        // an alpha channel.
        f->hasAlpha = s->format == F_GIF ? translucent : channels == 2 || channels == 4;
        f->orientation = s->format == F_JPEG ? jpegOrientation(s->bytes, s->length) : 0;
    }
    stbi_image_free(pixels);
    return 1;
}

static int decode(Source *s) {
    if (s->decoded == 0) {
        s->decoded = s->format == F_UNKNOWN ? -1 : (s->format == F_TIFF ? decodeTiff(s) : decodeStb(s)) ? 1 : -1;
        if (s->decoded < 0) {
            s->count = 0;
        }
    }
    return s->decoded > 0;
}

static const Frame *frameAt(Source *s, long index) {
    return decode(s) && index >= 0 && index < s->count ? &s->frames[index] : NULL;
}

static void sourceFinalize(void *object) {
    Source *s = object;
    for (long i = 0; s->decoded > 0 && i < s->count; i++) {
        free(s->frames[i].pixels);
    }
    free(s->frames);
    if (s->type) {
        CFRelease(s->type);
    }
    CFRelease(s->data);
}

/* ---- Options */

static int boolOption(CFTypeRef options, CFTypeRef key) {
    return options && CFDictionaryGetValue(options, key) == kCFBooleanTrue;
}

static long intOption(CFTypeRef options, CFTypeRef key, long fallback) {
    const CFNum *number = options ? CFDictionaryGetValue(options, key) : NULL;
    return number && number->base.type == T_NUMBER ? number->value : fallback;
}

/* ---- The framework's functions */

/* Any non-empty data gives a source; its type is told from the first bytes, and the decoding
 * waits until an image or its properties are asked for. */
void *CGImageSourceCreateWithData(CFTypeRef data, CFTypeRef options) {
    (void) options;
    const CFDat *d = data;
    if (d == NULL || d->length <= 0) {
        return NULL;
    }
    Source *s = _CFCreateInstance(sizeof(Source), T_SOURCE, sourceFinalize);
    s->data = _CFRetain(data);
    s->bytes = d->bytes;
    s->length = d->length;
    s->format = formatOf(s->bytes, s->length);
    s->type = s->format == F_UNKNOWN ? NULL : CFStringCreateWithCString(NULL, _UTTypeTable[s->format].uti, 0);
    return s;
}

CFTypeRef CGImageSourceGetType(void *isrc) {
    return ((Source *) isrc)->type;
}

CFIndex CGImageSourceGetCount(void *isrc) {
    Source *s = isrc;
    decode(s);
    return s->count;
}

int CGImageSourceGetStatusAtIndex(void *isrc, CFIndex index) {
    Source *s = isrc;
    if (s->format == F_UNKNOWN) {
        return kCGImageStatusUnknownType;
    }
    // Data that does not decode, and an index past the count, are invalid.
    return frameAt(s, index) ? kCGImageStatusComplete : kCGImageStatusInvalidData;
}

CFTypeRef CGImageSourceCopyPropertiesAtIndex(void *isrc, CFIndex index, CFTypeRef options) {
    (void) options;
    const Frame *f = frameAt(isrc, index);
    if (f == NULL) {
        return NULL;
    }
    int width = f->width, height = f->height, orientation = f->orientation;
    const void *keys[] = { pixelWidthKey, pixelHeightKey, kCGImagePropertyHasAlpha, orientationKey };
    const void *values[] = {
        CFNumberCreate(NULL, 9, &width), CFNumberCreate(NULL, 9, &height),
        f->hasAlpha ? kCFBooleanTrue : kCFBooleanFalse, CFNumberCreate(NULL, 9, &orientation)
    };
    CFTypeRef properties = _CFDictionaryCreateWith(keys, values, orientation ? 4 : 3);
    CFRelease(values[0]);
    CFRelease(values[1]);
    CFRelease(values[3]);
    return properties;
}

static CGImg *imageOf(const Frame *f) {
    unsigned char *pixels = malloc(f->width * f->height * 4);
    memcpy(pixels, f->pixels, f->width * f->height * 4);
    return _CGImageCreate(f->width, f->height, f->hasAlpha, pixels);
}

void *CGImageSourceCreateImageAtIndex(void *isrc, CFIndex index, CFTypeRef options) {
    const Frame *f = frameAt(isrc, index);
    if (f == NULL) {
        return NULL;
    }
    CGImg *image = imageOf(f);
    long factor = intOption(options, kCGImageSourceSubsampleFactor, 1);
    if (factor > 1) {
        CGImg *reduced = _CGImageResize(image, (f->width + factor - 1) / factor, (f->height + factor - 1) / factor);
        CFRelease(image);
        image = reduced;
    }
    return image;
}

void *CGImageSourceCreateThumbnailAtIndex(void *isrc, CFIndex index, CFTypeRef options) {
    const Frame *f = frameAt(isrc, index);
    if (f == NULL || !(boolOption(options, kCGImageSourceCreateThumbnailFromImageIfAbsent)
            || boolOption(options, kCGImageSourceCreateThumbnailFromImageAlways))) {
        return NULL;
    }
    CGImg *image = imageOf(f);
    if (boolOption(options, kCGImageSourceCreateThumbnailWithTransform) && f->orientation > 1) {
        CGImg *turned = _CGImageOrient(image, f->orientation);
        CFRelease(image);
        image = turned;
    }
    long longest = image->width > image->height ? image->width : image->height;
    long maxSize = intOption(options, kCGImageSourceThumbnailMaxPixelSize, longest);
    if (maxSize > 0 && maxSize < longest) {
        long width = (image->width * maxSize + longest / 2) / longest;
        long height = (image->height * maxSize + longest / 2) / longest;
        CGImg *scaled = _CGImageResize(image, width > 0 ? width : 1, height > 0 ? height : 1);
        CFRelease(image);
        image = scaled;
    }
    return image;
}

CFTypeRef CGImageSourceCopyTypeIdentifiers(void) {
    const void *types[8];
    for (int i = 0; i < _UTTypeCount; i++) {
        types[i] = CFStringCreateWithCString(NULL, _UTTypeTable[i].uti, 0);
    }
    CFTypeRef array = _CFArrayCreate(types, _UTTypeCount);
    for (int i = 0; i < _UTTypeCount; i++) {
        CFRelease(types[i]);
    }
    return array;
}

static void metadataFinalize(void *object) {
    CFRelease(((Metadata *) object)->xmp);
}

/* The XMP packet embedded in the data, from "<?xpacket begin" to the end of its closing
 * processing instruction, or else the bare x:xmpmeta element. */
void *CGImageSourceCopyMetadataAtIndex(void *isrc, CFIndex index, CFTypeRef options) {
    (void) options;
    Source *s = isrc;
    if (index < 0 || frameAt(s, index) == NULL) {
        return NULL;
    }
    const char *bytes = (const char *) s->bytes, *start, *end;
    if ((start = memmem(bytes, s->length, "<?xpacket begin", 15)) != NULL
            && (end = memmem(start, s->length - (start - bytes), "<?xpacket end", 13)) != NULL) {
        end = memmem(end, s->length - (end - bytes), "?>", 2);
        end = end ? end + 2 : NULL;
    } else if ((start = memmem(bytes, s->length, "<x:xmpmeta", 10)) != NULL) {
        end = memmem(start, s->length - (start - bytes), "</x:xmpmeta>", 12);
        end = end ? end + 12 : NULL;
    }
    if (start == NULL || end == NULL) {
        return NULL;
    }
    Metadata *metadata = _CFCreateInstance(sizeof(Metadata), T_METADATA, metadataFinalize);
    metadata->xmp = _CFDataCreateCopy(start, end - start);
    return metadata;
}

CFTypeRef CGImageMetadataCreateXMPData(void *metadata, CFTypeRef options) {
    (void) options;
    const CFDat *xmp = ((Metadata *) metadata)->xmp;
    return _CFDataCreateCopy(xmp->bytes, xmp->length);
}
