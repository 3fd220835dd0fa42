/*
 * Stand-in for macOS's CoreGraphics framework (libCoreGraphics.so): colour spaces, data providers,
 * images and bitmap contexts with the 32-bit little-endian layouts that the project uses
 * (premultiplied alpha first, or none skip first), and drawing an image scaled to fill a rect.
 * Not Apple's code.
 */
#include <math.h>
#include <stdlib.h>
#include <string.h>

#include "cf.h"

#define kCGImageAlphaPremultipliedFirst 2
#define kCGImageAlphaNoneSkipFirst 6
#define kCGBitmapAlphaInfoMask 0x1F
#define kCGBitmapByteOrderMask 0x7000
#define kCGBitmapByteOrder32Little (2 << 12)

CF_STRING_CONSTANT(kCGColorSpaceSRGB, "kCGColorSpaceSRGB")

typedef struct {
    CFBase base;
    void *info;
    const void *data;
    size_t size;
    void (*releaseData)(void *info, const void *data, size_t size);
} CGProvider;

typedef struct {
    CFBase base;
    unsigned char *data;
    long width;
    long height;
    long bytesPerRow;
    int premultiplied;
    int owned;
} CGContext;

/* Returns 1 for premultiplied alpha first, 0 for none skip first, -1 for any other layout. */
static int layoutOf(int bitmapInfo) {
    if ((bitmapInfo & kCGBitmapByteOrderMask) != kCGBitmapByteOrder32Little) {
        return -1;
    }
    switch (bitmapInfo & kCGBitmapAlphaInfoMask) {
        case kCGImageAlphaPremultipliedFirst: return 1;
        case kCGImageAlphaNoneSkipFirst: return 0;
        default: return -1;
    }
}

void *CGColorSpaceCreateWithName(CFTypeRef name) {
    return name ? _CFCreateInstance(sizeof(CFBase), T_COLORSPACE, NULL) : NULL;
}

void CGColorSpaceRelease(void *space) {
    if (space) {
        CFRelease(space);
    }
}

static void providerFinalize(void *object) {
    CGProvider *provider = object;
    if (provider->releaseData) {
        provider->releaseData(provider->info, provider->data, provider->size);
    }
}

void *CGDataProviderCreateWithData(void *info, const void *data, size_t size,
                                   void (*releaseData)(void *info, const void *data, size_t size)) {
    CGProvider *provider = _CFCreateInstance(sizeof(CGProvider), T_PROVIDER, providerFinalize);
    provider->info = info;
    provider->data = data;
    provider->size = size;
    provider->releaseData = releaseData;
    return provider;
}

void CGDataProviderRelease(void *provider) {
    if (provider) {
        CFRelease(provider);
    }
}

/* ---- Images */

static void imageFinalize(void *object) {
    free(((CGImg *) object)->pixels);
}

CGImg *_CGImageCreate(long width, long height, int hasAlpha, unsigned char *pixels) {
    CGImg *image = _CFCreateInstance(sizeof(CGImg), T_IMAGE, imageFinalize);
    image->width = width;
    image->height = height;
    image->hasAlpha = hasAlpha;
    image->pixels = pixels;
    return image;
}

void *CGImageCreate(size_t width, size_t height, size_t bitsPerComponent, size_t bitsPerPixel, size_t bytesPerRow,
                    void *space, int bitmapInfo, void *provider, const double *decode, Boolean shouldInterpolate,
                    int intent) {
    (void) space;
    (void) decode;
    (void) shouldInterpolate;
    (void) intent;
    int premultiplied = layoutOf(bitmapInfo);
    CGProvider *source = provider;
    if (premultiplied < 0 || bitsPerComponent != 8 || bitsPerPixel != 32 || source == NULL
            || bytesPerRow < width * 4 || source->size < bytesPerRow * (height - 1) + width * 4) {
        return NULL;
    }
    unsigned char *pixels = malloc(width * height * 4);
    for (size_t y = 0; y < height; y++) {
        const unsigned char *in = (const unsigned char *) source->data + y * bytesPerRow;
        unsigned char *out = pixels + y * width * 4;
        for (size_t x = 0; x < width; x++, in += 4, out += 4) {
            out[0] = in[2];
            out[1] = in[1];
            out[2] = in[0];
            out[3] = premultiplied ? in[3] : 255;
        }
    }
    return _CGImageCreate(width, height, premultiplied, pixels);
}

void CGImageRelease(void *image) {
    if (image) {
        CFRelease(image);
    }
}

size_t CGImageGetWidth(const void *image) {
    return ((const CGImg *) image)->width;
}

size_t CGImageGetHeight(const void *image) {
    return ((const CGImg *) image)->height;
}

/* Resamples count lines of 4 channels from inCount to outCount samples: an area average when
 * shrinking, linear interpolation when growing. */
static void resample(const float *in, long inCount, long inStep, long inLineStep,
                     float *out, long outCount, long outStep, long outLineStep, long lines) {
    double scale = (double) inCount / outCount;
    for (long line = 0; line < lines; line++) {
        const float *src = in + line * inLineStep;
        float *dst = out + line * outLineStep;
        for (long i = 0; i < outCount; i++) {
            double acc[4] = { 0, 0, 0, 0 };
            if (scale > 1) {
                double start = i * scale, end = start + scale;
                for (long j = (long) start; j < end && j < inCount; j++) {
                    double weight = fmin(end, j + 1) - fmax(start, j);
                    for (int c = 0; c < 4; c++) {
                        acc[c] += weight * src[j * inStep + c] / scale;
                    }
                }
            } else {
                double center = (i + 0.5) * scale - 0.5;
                long j0 = (long) floor(center);
                double t = center - j0;
                long a = j0 < 0 ? 0 : j0, b = j0 + 1 >= inCount ? inCount - 1 : j0 + 1;
                for (int c = 0; c < 4; c++) {
                    acc[c] = src[a * inStep + c] * (1 - t) + src[b * inStep + c] * t;
                }
            }
            for (int c = 0; c < 4; c++) {
                dst[i * outStep + c] = (float) acc[c];
            }
        }
    }
}

CGImg *_CGImageResize(const CGImg *image, long width, long height) {
    long w = image->width, h = image->height;
    float *in = malloc(sizeof(float) * w * h * 4);
    float *across = malloc(sizeof(float) * width * h * 4);
    float *done = malloc(sizeof(float) * width * height * 4);
    for (long i = 0; i < w * h * 4; i++) {
        in[i] = image->pixels[i];
    }
    resample(in, w, 4, w * 4, across, width, 4, width * 4, h);
    resample(across, h, width * 4, 4, done, height, width * 4, 4, width);
    unsigned char *pixels = malloc(width * height * 4);
    for (long i = 0; i < width * height * 4; i++) {
        float v = roundf(done[i]);
        pixels[i] = v < 0 ? 0 : v > 255 ? 255 : (unsigned char) v;
    }
    free(in);
    free(across);
    free(done);
    return _CGImageCreate(width, height, image->hasAlpha, pixels);
}

/* Returns the image turned by its EXIF orientation (1 to 8) so that it displays upright. */
CGImg *_CGImageOrient(const CGImg *image, int orientation) {
    long w = image->width, h = image->height;
    int swap = orientation >= 5 && orientation <= 8;
    long outW = swap ? h : w, outH = swap ? w : h;
    unsigned char *pixels = malloc(outW * outH * 4);
    for (long y = 0; y < outH; y++) {
        for (long x = 0; x < outW; x++) {
            long sx, sy;
            switch (orientation) {
                case 2: sx = w - 1 - x; sy = y; break;
                case 3: sx = w - 1 - x; sy = h - 1 - y; break;
                case 4: sx = x; sy = h - 1 - y; break;
                case 5: sx = y; sy = x; break;
                case 6: sx = y; sy = h - 1 - x; break;
                case 7: sx = w - 1 - y; sy = h - 1 - x; break;
                case 8: sx = w - 1 - y; sy = x; break;
                default: sx = x; sy = y; break;
            }
            memcpy(pixels + (y * outW + x) * 4, image->pixels + (sy * w + sx) * 4, 4);
        }
    }
    return _CGImageCreate(outW, outH, image->hasAlpha, pixels);
}

/* ---- Bitmap contexts */

static void contextFinalize(void *object) {
    CGContext *context = object;
    if (context->owned) {
        free(context->data);
    }
}

void *CGBitmapContextCreate(void *data, size_t width, size_t height, size_t bitsPerComponent, size_t bytesPerRow,
                            void *space, int bitmapInfo) {
    (void) space;
    int premultiplied = layoutOf(bitmapInfo);
    if (premultiplied < 0 || bitsPerComponent != 8 || bytesPerRow < width * 4 || width == 0 || height == 0) {
        return NULL;
    }
    CGContext *context = _CFCreateInstance(sizeof(CGContext), T_CONTEXT, contextFinalize);
    // With NULL data the context allocates its own cleared buffer and frees it with itself.
    context->owned = data == NULL;
    context->data = data ? data : calloc(bytesPerRow, height);
    context->width = width;
    context->height = height;
    context->bytesPerRow = bytesPerRow;
    context->premultiplied = premultiplied;
    return context;
}

void *CGBitmapContextGetData(void *context) {
    return ((CGContext *) context)->data;
}

void CGContextSetInterpolationQuality(void *context, int quality) {
    // The stand-in always draws with its one resampler.
    (void) context;
    (void) quality;
}

/* Draws the image scaled to fill rect, composited over the context's pixels. CoreGraphics puts
 * the origin at the bottom left, so rect.y counts from the last row up. */
void CGContextDrawImage(void *c, CGRect rect, const void *image) {
    CGContext *context = c;
    const CGImg *source = image;
    long width = lround(rect.width), height = lround(rect.height);
    if (width <= 0 || height <= 0) {
        return;
    }
    CGImg *scaled = (width == source->width && height == source->height)
        ? NULL : _CGImageResize(source, width, height);
    const CGImg *drawn = scaled ? scaled : source;
    long left = lround(rect.x), top = context->height - lround(rect.y) - height;
    for (long y = 0; y < height; y++) {
        if (top + y < 0 || top + y >= context->height) {
            continue;
        }
        for (long x = 0; x < width; x++) {
            if (left + x < 0 || left + x >= context->width) {
                continue;
            }
            const unsigned char *s = drawn->pixels + (y * width + x) * 4;
            unsigned char *d = context->data + (top + y) * context->bytesPerRow + (left + x) * 4;
            int keep = 255 - s[3];
            // Memory order is B, G, R, A (or unused); colours are premultiplied.
            d[0] = s[2] + (d[0] * keep + 127) / 255;
            d[1] = s[1] + (d[1] * keep + 127) / 255;
            d[2] = s[0] + (d[2] * keep + 127) / 255;
            d[3] = context->premultiplied ? s[3] + (d[3] * keep + 127) / 255 : 255;
        }
    }
    if (scaled) {
        CFRelease(scaled);
    }
}

void CGContextRelease(void *context) {
    if (context) {
        CFRelease(context);
    }
}
