package net.milenix.mac;

import apple.imageio.CGPoint;
import apple.imageio.CGRect;
import apple.imageio.CGSize;
import apple.imageio.ImageIO;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.util.Map;

/**
 *
 * Class for calling the native Mac ImageIO library through the JDK FFM API. It offers
 * limited capabilities: For maximum performance the class does the following trade-offs:
 * <ul>
 * <li>It renders into the sRGB color space and ignores ICC color profiles.
 * <li>It assumes the input data are correctly encoded and does not intercept incorrect files,
 * which will cause the native library to crash the JVM immediately.
 * <li>Only a subset of {@link ImageIO}'s features are available
 * </ul>
 */
public class MacDecoder {

    /**
     * Maps lower-case file extensions to the UTI names used as a source type hint. Extensions not
     * listed here map to null.
     */
    private static final Map<String, String> EXTENSION_TO_UTI;

    /*
     * Preload the native frameworks.
     */
    static {
        // Absolute framework paths are loaded up front so that the native symbols used by the
        // ImageIO bindings can be found.
        String[] frameworks = {
            "/System/Library/Frameworks/CoreFoundation.framework/CoreFoundation",
            "/System/Library/Frameworks/CoreGraphics.framework/CoreGraphics",
            "/System/Library/Frameworks/ImageIO.framework/ImageIO",
            "/System/Library/Frameworks/CoreServices.framework/CoreServices"
        };
        // A failed load is only reported on standard error. Class initialization continues, and
        // the remaining frameworks are still attempted.
        for (String path : frameworks) {
            try {
                System.load(path);
            } catch (UnsatisfiedLinkError e) {
                System.err.println("Note: Could not load " + path + ", attempting name-only load.");
                String name = path.substring(path.lastIndexOf('/') + 1);
                try {
                    System.loadLibrary(name);
                } catch (UnsatisfiedLinkError nameOnly) {
                    System.err.println("Note: Could not load " + name + " from java.library.path.");
                }
            }
        }
        EXTENSION_TO_UTI = Map.ofEntries(
            Map.entry("nef", "com.nikon.raw-image"),
            Map.entry("cr2", "com.canon.tif-raw-image"),
            Map.entry("cr3", "com.canon.cr3-raw-image"),
            Map.entry("arw", "com.sony.raw-image"),
            Map.entry("dng", "com.adobe.raw-image"),
            Map.entry("orf", "com.olympus.raw-image"),
            Map.entry("raf", "com.fujifilm.raw-image"),
            Map.entry("rw2", "com.panasonic.raw-image"),
            Map.entry("heic", "public.heic")
        );
    }

    /**
     * This method has no body. Calling it forces class initialization, which runs the static block
     * that loads the frameworks.
     */
    public static void ensureLoaded() {
    }

    /**
     * Gets a collection of identifiers for image formats that the Image I/O provides native
     * support for. These identifiers are formatted according to Apple's Uniform
     * Type Identifiers (UTI).
     *
     * @return a map of the supported formats to their UTIs
     */
    public static Map<String, UTI> getSupportedReaders() {
        return MacImageSupport.getSupportedReaders();
    }

    /**
     * Gets a collection of identifiers for image formats that Image I/O provides native
     * support for. Apart from ImageIO's native formats, this collection includes formats that
     * are provided by third-party Image I/O plugins. These identifiers are formatted
     * as Apple's Uniform Type Identifiers (UTI).
     *
     * @return a map of the active formats to their UTIs
     */
    public static Map<String, UTI> getActiveReaders() {
        return MacImageSupport.getActiveReaders();
    }

    /**
     * Tells if an encoded memory segment representing an image can be decoded with Image I/O.
     *
     * @param dataBuffer a buffer pointing to the raw encoded data
     * @return {@code true} if the source data can be decoded
     */
    public static boolean canDecode(MemorySegment dataBuffer) {
        // Null and empty input are rejected before any native object is created.
        if (dataBuffer == null || dataBuffer.byteSize() == 0) {
            return false;
        }
        // The CFData wraps the caller's bytes without copying them. With kCFAllocatorNull,
        // CoreFoundation never frees those bytes, so the segment must stay valid and unchanged
        // until cfData is released.
        MemorySegment cfData = ImageIO.CFDataCreateWithBytesNoCopy(
            MemorySegment.NULL, dataBuffer, dataBuffer.byteSize(), ImageIO.kCFAllocatorNull());
        if (cfData.equals(MemorySegment.NULL)) {
            return false;
        }
        try {
            // No options are passed here, so a source type hint set on an instance plays no part
            // in this check.
            MemorySegment imageSource = ImageIO.CGImageSourceCreateWithData(cfData, MemorySegment.NULL);
            if (!imageSource.equals(MemorySegment.NULL)) {
                MemorySegment uti = ImageIO.CGImageSourceGetType(imageSource);
                // Data counts as decodable only if Image I/O both creates a source and identifies
                // a type for it.
                boolean supported = !uti.equals(MemorySegment.NULL);
                ImageIO.CFRelease(imageSource);
                return supported;
            }
        } finally {
            // cfData is released on every exit from the try block, including the early return of
            // the result.
            ImageIO.CFRelease(cfData);
        }
        return false;
    }

    /**
     * Reads the image count, the dimensions, the orientation and the type of the source image
     * without decoding it.
     *
     * @param encodedData the raw encoded data
     */
    public void readProperties(MemorySegment encodedData) throws DecodeException {
        // encodedData must not be null. Properties are always taken from image 0, whatever index
        // is set to.
        try (Arena arena = Arena.ofConfined()) {
            MemorySegment cfData = ImageIO.CFDataCreateWithBytesNoCopy(
                MemorySegment.NULL, encodedData, encodedData.byteSize(), ImageIO.kCFAllocatorNull());
            MemorySegment sourceOptions = createSourceOptions(arena);
            MemorySegment imageSource = ImageIO.CGImageSourceCreateWithData(cfData, sourceOptions);
            // CFRelease must not be given NULL, so a missing source ends here.
            if (imageSource.equals(MemorySegment.NULL)) {
                ImageIO.CFRelease(sourceOptions);
                ImageIO.CFRelease(cfData);
                throw new DecodeException("Image I/O could not create an image source");
            }
            // The number of images in the container, e.g. the frames of an animated GIF.
            imageCount = (int) ImageIO.CGImageSourceGetCount(imageSource);
            extractSourceProperties(imageSource);
            MemorySegment uti = ImageIO.CGImageSourceGetType(imageSource);
            identfiedSourceType = UTI.of(JavaUtil.cfStringToJavaString(uti));
            // Releases happen in this order: options, then source, and finally the data that backs
            // the source.
            ImageIO.CFRelease(sourceOptions);
            ImageIO.CFRelease(imageSource);
            ImageIO.CFRelease(cfData);
        }
    }
    private boolean forceThumbnail = true;          // kCGImageSourceCreateThumbnailFromImageIfAbsent: embedded thumbnail (e.g., EXIF) is used if available. This may be inconsistent with the original image's orientation
    private boolean createThumbnailFromImage = false;     // kCGImageSourceCreateThumbnailFromImageAlways: a thumbnail is always created, regardless of embedded thumbnails
    private int subsampling = 1;                    // kCGImageSourceSubsampleFactor: sub-sample image X times
    private int index = 0;                          // Index in a multi-image file
    private boolean transform = false;
    private boolean cacheSource = false;            // kCGImageSourceShouldCache: Hint to cache the decoded image in memory.
    private UTI sourceTypeHint;                           // UTI of the data source for streaming data
    /**
     * Set only by readProperties. It stays 0 until then.
     */
    private int imageCount;

    /**
     * Gets the maximum size of the thumbnail to create. The thumbnail is scaled so that its
     * largest side equals this value.
     *
     * @return the maximum size of the thumbnail in pixels
     */
    public Integer getMaxPixelSize() {
        return maxPixelSize;
    }

    /**
     * Sets the desired maximum size of a thumbnail to create. The thumbnail is scaled so that its
     * largest side equals this value. If set to null, no maximum size is requested.
     *
     * @param maxPixelSize the maximum size of the thumbnail in pixels or null for no maximum size
     */
    public void setMaxPixelSize(Integer maxPixelSize) {
        this.maxPixelSize = maxPixelSize;
    }
    /**
     * Null means the kCGImageSourceThumbnailMaxPixelSize key is left out of the decode options.
     */
    private Integer maxPixelSize;

    /**
     * Gets the desired dimensions of the image to render.
     *
     * @return the desired dimensions of the decoded image
     */
    public Dimension getRenderSize() {
        return renderSize;
    }

    /**
     * Sets the desired dimensions of the image to render.
     *
     * @param renderSize the desired dimensions of the decoded image
     */
    public void setRenderSize(Dimension renderSize) {
        this.renderSize = renderSize;
    }
    private Dimension renderSize;

    /**
     * Gets a hint whether Image I/O should use embedded thumbnails. Note that an embedded thumbnail
     * may have a different orientation than the original image.
     *
     * @return a hint whether embedded thumbnails are preferred
     */
    public boolean isForceThumbnail() {
        return forceThumbnail;
    }

    /**
     * Sets a hint whether Image I/O should use embedded thumbnails. Note that an embedded thumbnail
     * may have a different orientation than the original image.
     * The default value is {@code true}.
     *
     * @param forceThumbnail a hint whether embedded thumbnails are preferred
     */
    public void setForceThumbnail(boolean forceThumbnail) {
        this.forceThumbnail = forceThumbnail;
    }

    /**
     * Gets a hint wether Image I/O should create a thumbnail even if thumbnails are embedded in
     * images.
     *
     * @return a hint wether Image I/O should create a thumbnail even if thumbnails are embedded
     */
    public boolean isCreateThumbnailFromImage() {
        return createThumbnailFromImage;
    }

    /**
     * Sets a hint to use pixel data from the image backing store to create a thumbnail. If  set,
     * Image I/O ignores any embedded thumbnails and always creates a thumbnail. So it
     * overrides the behavior requested with {@link #setForceThumbnail(boolean)}.
     * The default value is {@code false}.
     *
     * @param createThumbnailFromImage a hint wether Image I/O should create a thumbnail even if thumbnails are embedded
     */
    public void setCreateThumbnailFromImage(boolean createThumbnailFromImage) {
        this.createThumbnailFromImage = createThumbnailFromImage;
    }

    /**
     * Gets the sub sampling factor that is used to create a reduced-size image. This
     * parameter indicates the decrease in size of the resulting image (e.g., a subsamplingFactor
     * of 2 creates a half size image, 4 creates a quarter size image). The ImageReader
     * will use power of two subsampling sizes closest to the specified subsamplingFactor.
     * Values less than or equal to 1 are ignored (full-size image is returned).
     *
     * @return the sub sampling factor
     */
    public int getSubsampling() {
        return subsampling;
    }

    /**
     * Sets the sub sampling factor to use to create a reduced-size image. This
     * parameter indicates the decrease in size of the resulting image (e.g., specifying
     * 2 will read images that are half the width and height of the unsubsampled source image).
     * Values less than or equal to 1 are ignored.
     *
     * @param subsampling the sub sampling factor
     */
    public void setSubsampling(int subsampling) {
        this.subsampling = subsampling;
    }

    /**
     * Gets a hint to cache the decoded image in memory.
     *
     * @return a hint wether to cache the decoded image in memory
     */
    public boolean isCacheSource() {
        return cacheSource;
    }

    /**
     * Sets a hint to Image I/O to cache the decoded image in memory.
     * The default value is {@code false}
     *
     * @param cacheSource a hint wether to cache the decoded image in memory
     */
    public void setCacheSource(boolean cacheSource) {
        this.cacheSource = cacheSource;
    }

    /**
     * Gets the index from which to read in a multi-image file.
     *
     * @return the index from which to read in a multi-image file
     */
    public int getIndex() {
        return index;
    }

    /**
     * Sets the index from which to read in a multi-image file.
     *
     * @param index the index from which to read in a multi-image file
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Gets a hint to transform an image by its exif orientation.
     *
     * @return a hint to transform an image by its exif orientation
     */
    public boolean isTransform() {
        return transform;
    }

    /**
     * Sets a hint to transform an image by its exif orientation.
     *
     * @param transform a hint to transform an image by its exif orientation
     */
    public void setTransform(boolean transform) {
        this.transform = transform;
    }

    /**
     * Decodes a thumbnail of the source image.
     *
     * @return the decoded thumbnail of the source image
     */
    public BufferedImage readThumbnail(MemorySegment encodedData) throws DecodeException {
        // Thumbnail mode uses CGImageSourceCreateThumbnailAtIndex, where the thumbnail, transform
        // and max pixel size keys take effect.
        return read(encodedData, true);
    }
    /**
     * The value -1 marks a dimension not yet read. extractSourceProperties overwrites these fields
     * from the source's properties dictionary, and resets them when the source has none.
     */
    private int pixelWidth = -1;
    private int pixelHeight = -1;
    /**
     * A value of 0 means no orientation was read, or the key is absent.
     */
    private int orientation = 0;
    private int width = -1;
    private int height = -1;
    /**
     * Set only by readProperties. It is null until then.
     */
    private UTI identfiedSourceType;

    /**
     * Gets the width of the original image.
     *
     * @return the width of the original image
     */
    public int getPixelWidth() {
        return pixelWidth;
    }

    /**
     * Gets the height of the original image.
     *
     * @return the height of the original image
     */
    public int getPixelHeight() {
        return pixelHeight;
    }

    /**
     * Gets the orientation of the original image.
     *
     * @return the orientation of the original image
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Gets the width of the source image, taking its orientation into account.
     *
     * @return the width of the source image
     */
    public int getWidth() {
        return width;
    }

    /**
     * Gets the height of the source image, taking its orientation into account.
     *
     * @return the height of the source image
     */
    public int getHeight() {
        return height;
    }

    /**
     * Gets the number of images found in this multi-image file (e.g. animated GIFs).
     *
     * @return the number of images in a file (1 for single images)
     */
    public int getImageCount() {
        return imageCount;
    }

    /**
     * Gets the type of the source image as identified by Image I/O when the properties
     * have been read.
     *
     * @return the identified type of the source image, otherwise null
     */
    public UTI getIdentfiedSourceType() {
        return identfiedSourceType;
    }

    /**
     * Gets a hint about he type of the source image.
     *
     * @return a hint about he type of the source image
     */
    public UTI getSourceTypeHint() {
        return sourceTypeHint;
    }

    /**
     * Sets a hint about the type of the source image.
     * @param sourceTypeHint a hint type of the source image
     */
    public void setSourceTypeHint(UTI sourceTypeHint) {
        this.sourceTypeHint = sourceTypeHint;
    }

    /**
     * Sets a hint about the type of the source image.
     * @param ext a hint type of the source image based on file extension
     */
    public void setSourceTypeHintFromExtension(String ext) {
        // ext must not be null. Lower-casing lets "NEF" and "nef" match the same entry. An
        // extension that is not listed passes null to UTI.of.
        this.sourceTypeHint = UTI.of(EXTENSION_TO_UTI.get(ext.toLowerCase()));
    }

    /**
     * Decodes the source image.
     *
     * @return the decoded source image
     */
    public BufferedImage readImage(MemorySegment encodedData) throws DecodeException {
        return read(encodedData, false);
    }

    /**
     * Returns null for empty input, data that cannot be wrapped, an unreadable source, or a
     * zero-size image. Throws DecodeException when the image at index cannot be created or the
     * bitmap context fails. As a side effect, it refreshes the dimension and orientation fields.
     */
    private BufferedImage read(MemorySegment encodedData, boolean thumbnailMode) throws DecodeException {
        if (encodedData == null || encodedData.byteSize() == 0) {
            return null;
        }
        try (Arena arena = Arena.ofConfined()) {
            MemorySegment cfData = ImageIO.CFDataCreateWithBytesNoCopy(
                MemorySegment.NULL, encodedData, encodedData.byteSize(), ImageIO.kCFAllocatorNull());
            if (cfData.equals(MemorySegment.NULL)) {
                return null;
            }

            MemorySegment sourceOptions = createSourceOptions(arena);
            MemorySegment imageSource = ImageIO.CGImageSourceCreateWithData(cfData, sourceOptions);
            // CFRelease must not be given NULL, hence the check.
            if (!sourceOptions.equals(MemorySegment.NULL)) {
                ImageIO.CFRelease(sourceOptions);
            }
            if (imageSource.equals(MemorySegment.NULL)) {
                ImageIO.CFRelease(cfData);
                return null;
            }
            // The dimension fields always describe image 0, even when index points elsewhere.
            extractSourceProperties(imageSource);

            CFDictionary dict = new CFDictionary();
            MemorySegment trueBool = ImageIO.kCFBooleanTrue();
            MemorySegment falseBool = ImageIO.kCFBooleanFalse();
            // ShouldCache is always set, and explicitly false when caching is off.
            dict.add(ImageIO.kCGImageSourceShouldCache(), cacheSource ? trueBool : falseBool);
            if (createThumbnailFromImage) {
                dict.add(ImageIO.kCGImageSourceCreateThumbnailFromImageAlways(), trueBool);
            }
            if (forceThumbnail) {
                dict.add(ImageIO.kCGImageSourceCreateThumbnailFromImageIfAbsent(), trueBool);
            }
            if (transform) {
                dict.add(ImageIO.kCGImageSourceCreateThumbnailWithTransform(), trueBool);
            }
            // Factors of 1 or less are left out, so the image is decoded at full size.
            if (subsampling > 1) {
                dict.add(ImageIO.kCGImageSourceSubsampleFactor(), cfNumberCreate(arena, subsampling));
            }
            // A render size takes the place of maxPixelSize: the longest side is chosen so that the
            // image, oriented when transform is set, fits that box.
            Integer maxSize = maxPixelSize;
            if (renderSize != null) {
                maxSize = transform
                    ? calculateMaxPixelSize(width, height, renderSize.width, renderSize.height)
                    : calculateMaxPixelSize(pixelWidth, pixelHeight, renderSize.width, renderSize.height);
            }
            if (maxSize != null) {
                dict.add(ImageIO.kCGImageSourceThumbnailMaxPixelSize(), cfNumberCreate(arena, maxSize));
            }

            MemorySegment options = dict.create(arena);
            MemorySegment cgImage = thumbnailMode ?
                ImageIO.CGImageSourceCreateThumbnailAtIndex(imageSource, index, options) :
                ImageIO.CGImageSourceCreateImageAtIndex(imageSource, index, options);
            if (cgImage.equals(MemorySegment.NULL)) {
                // The status is queried from the source, so it must be read before the source is
                // released.
                int errorCode = ImageIO.CGImageSourceGetStatusAtIndex(imageSource, index);
                ImageIO.CFRelease(options);
                ImageIO.CFRelease(imageSource);
                ImageIO.CFRelease(cfData);
                throw new DecodeException(errorCode, index);
            }

            try {
                // These dimensions come from the decoded CGImage, so they reflect subsampling or
                // thumbnail scaling. For example, subsampling 4 on a 4000x3000 source may yield
                // 1000x750.
                int width = (int) ImageIO.CGImageGetWidth(cgImage);
                int height = (int) ImageIO.CGImageGetHeight(cgImage);
                if (width <= 0 || height <= 0) {
                    // This return still runs the finally block, which releases options, cgImage,
                    // the source and the data.
                    return null;
                }
                // The image is treated as opaque unless HasAlpha is present and true. CFBoolean
                // values are shared singletons, so comparing the pointer with kCFBooleanFalse is
                // enough.
                boolean isOpaque = true;
                MemorySegment properties = ImageIO.CGImageSourceCopyPropertiesAtIndex(imageSource, index, MemorySegment.NULL);
                if (!properties.equals(MemorySegment.NULL)) {
                    MemorySegment hasAlphaVal = ImageIO.CFDictionaryGetValue(properties, ImageIO.kCGImagePropertyHasAlpha());
                    if (!hasAlphaVal.equals(MemorySegment.NULL)) {
                        isOpaque = hasAlphaVal.equals(ImageIO.kCFBooleanFalse());
                    }
                    ImageIO.CFRelease(properties);
                }
                final MemorySegment sRGBSpace = ImageIO.CGColorSpaceCreateWithName(ImageIO.kCGColorSpaceSRGB());
                // Use kCGImageAlphaPremultipliedFirst (which is ARGB with byte order
                // standard for TYPE_INT_ARGB_PRE) if alpha is present
                // Use kCGImageAlphaNoneSkipFirst to skip the unused alpha byte and achieve RGBX.
                // The byte order flag is 32-bits (4 bytes/pixel) and little endian to read data as BGRA or BGRX in memory
                int destBitmapInfo;
                int bufferedImageType;
                if (!isOpaque) {
                    destBitmapInfo = ImageIO.kCGImageAlphaPremultipliedFirst() | ImageIO.kCGBitmapByteOrder32Little();
                    bufferedImageType = BufferedImage.TYPE_INT_ARGB_PRE;
                } else {
                    destBitmapInfo = ImageIO.kCGImageAlphaNoneSkipFirst() | ImageIO.kCGBitmapByteOrder32Little();
                    // For TYPE_INT_RGB, the skipped byte ends up in the top 8 bits of each int,
                    // which that type ignores.
                    bufferedImageType = BufferedImage.TYPE_INT_RGB;
                }
                // With NULL data, CoreGraphics allocates the pixel buffer and owns it, and the
                // buffer is freed with the context. The pixels must therefore be copied before
                // CGContextRelease. The row stride is computed as a long (width * 4L) so that wide
                // images do not overflow int.
                MemorySegment context = ImageIO.CGBitmapContextCreate(
                    MemorySegment.NULL,
                    width, height,
                    8,
                    width * 4L, // bytes per row: read as BGRA/BGRX in memory
                    sRGBSpace,
                    destBitmapInfo);
                if (context.equals(MemorySegment.NULL)) {
                    ImageIO.CFRelease(sRGBSpace);
                    throw new DecodeException("Context creation failed");
                }
                // The rectangle covers the whole context, so the image is drawn unscaled from the
                // origin. Its memory belongs to the arena.
                MemorySegment rect = CGRect.allocate(arena);
                CGPoint.x(CGRect.origin(rect), 0.);
                CGPoint.y(CGRect.origin(rect), 0.);
                CGSize.width(CGRect.size(rect), width);
                CGSize.height(CGRect.size(rect), height);
                ImageIO.CGContextDrawImage(context, rect, cgImage);
                // Both chosen types are backed by a DataBufferInt, which the cast below relies on.
                BufferedImage bufferedImage = new BufferedImage(width, height, bufferedImageType);
                MemorySegment srcPixels = ImageIO.CGBitmapContextGetData(context);
                // If the context has no data, the image is returned with all pixels zero.
                if (!srcPixels.equals(MemorySegment.NULL)) {
                    int[] destPixels = ((DataBufferInt) bufferedImage.getRaster().getDataBuffer()).getData();
                    // JAVA_INT uses native byte order, which is little-endian on Mac hardware, so
                    // the in-memory B,G,R,A bytes become 0xAARRGGBB ints. That matches both
                    // BufferedImage types without per-pixel swapping. Example: 1000x750 gives
                    // 750,000 ints, or 3,000,000 bytes, which equals the row stride times the
                    // height.
                    MemorySegment.copy(
                        srcPixels.reinterpret(destPixels.length * 4L), // Force the unbounded segment to the right size
                        ValueLayout.JAVA_INT,   // Read cgImageBuffer as 32-bit ints
                        0,
                        MemorySegment.ofArray(destPixels), // Wrap the bufferedImage data
                        ValueLayout.JAVA_INT, // Write as 32-bit ints to preserve native byte order
                        0,
                        destPixels.length);
                }
                ImageIO.CGContextRelease(context);
                ImageIO.CFRelease(sRGBSpace);
                return bufferedImage;
            } finally {
                ImageIO.CFRelease(options);
                ImageIO.CFRelease(cgImage);
                ImageIO.CFRelease(imageSource);
                ImageIO.CFRelease(cfData);
            }
        }
    }

    /**
     * Returns the longest source side scaled so that the whole image fits the target box. Example:
     * 4000x3000 into 400x200 gives scales 0.1 and 0.0667, so 4000 * 0.0667 rounds to 267.
     */
    public int calculateMaxPixelSize(int srcW, int srcH, int targetW, int targetH) {
        double scaleW = (double) targetW / srcW;
        double scaleH = (double) targetH / srcH;
        // "Fit to box" logic
        double scale = Math.min(scaleW, scaleH);
        return (int) Math.round(Math.max(srcW, srcH) * scale);
    }

    // ToDo: handle ICC profiles
    public byte[] getXmpBlob(MemorySegment imageBuffer) {
        try (Arena arena = Arena.ofConfined()) {
            MemorySegment cfData = ImageIO.CFDataCreateWithBytesNoCopy(
                MemorySegment.NULL, imageBuffer, imageBuffer.byteSize(), ImageIO.kCFAllocatorNull());
            if (isNull(cfData)) {
                return null;
            }
            try {
                MemorySegment sourceOptions = createSourceOptions(arena);
                MemorySegment imageSource = ImageIO.CGImageSourceCreateWithData(cfData, sourceOptions);
                if (isNull(imageSource)) {
                    ImageIO.CFRelease(sourceOptions);
                    return null;
                }
                try {
                    MemorySegment metadata = ImageIO.CGImageSourceCopyMetadataAtIndex(imageSource, index, MemorySegment.NULL);
                    if (isNull(metadata)) {
                        return null;
                    }
                    try {
                        MemorySegment xmpData = ImageIO.CGImageMetadataCreateXMPData(metadata, MemorySegment.NULL);
                        if (!isNull(xmpData)) {
                            try {
                                long length = ImageIO.CFDataGetLength(xmpData);
                                MemorySegment rawPtr = ImageIO.CFDataGetBytePtr(xmpData);
                                if (length > 0 && !isNull(rawPtr)) {
                                    // toArray copies the bytes, so the array stays valid after
                                    // xmpData is released in the finally block.
                                    return rawPtr.reinterpret(length).toArray(ValueLayout.JAVA_BYTE);
                                }
                            } finally {
                                ImageIO.CFRelease(xmpData);
                            }
                        }
                    } finally {
                        ImageIO.CFRelease(metadata);
                    }
                } finally {
                    ImageIO.CFRelease(imageSource);
                    ImageIO.CFRelease(sourceOptions);
                }
            } finally {
                ImageIO.CFRelease(cfData);
            }
        }
        return null;
    }

    /**
     * Treats a Java null and the native NULL address alike.
     */
    private static boolean isNull(MemorySegment segment) {
        return segment == null || segment.equals(MemorySegment.NULL);
    }

    /**
     * A missing key yields 0, so absent dimensions and orientation read as 0. The value is read as
     * a signed 32-bit int.
     */
    private static int getIntFromDict(MemorySegment dict, String keyName, Arena arena) {
        MemorySegment keyStr = ImageIO.CFStringCreateWithCString(MemorySegment.NULL, arena.allocateFrom(keyName), 0);
        MemorySegment valueRef = ImageIO.CFDictionaryGetValue(dict, keyStr);
        ImageIO.CFRelease(keyStr); // Must release the key string

        if (valueRef.equals(MemorySegment.NULL)) {
            return 0; // Return 0 if the key doesn't exist
        }
        // kCFNumberSInt32Type is 3 in Apple's header files
        MemorySegment out = arena.allocate(ValueLayout.JAVA_INT);
        ImageIO.CFNumberGetValue(valueRef, 3L, out);
        return out.get(ValueLayout.JAVA_INT, 0);
    }

    /**
     * Returns a CFNumberRef value for an int as a helper for creating a CFDictionary object
     * Caller must release by ImageIO.CFRelease()
     */
    private static MemorySegment cfNumberCreate(Arena arena, int number) {
        // Create a CFNumber with the given value
        // kCFNumberIntType is usually 9
        MemorySegment value = arena.allocate(ValueLayout.JAVA_INT);
        // CFNumberCreate copies the value, so the arena buffer only needs to live for this call.
        value.set(ValueLayout.JAVA_INT, 0, number);
        return ImageIO.CFNumberCreate(MemorySegment.NULL, 9L, value);
    }

    /**
     * Always reads image 0. EXIF orientations 5 to 8 include a 90 or 270 degree rotation, so width
     * and height swap; 0 through 4 keep them. Example: 4000x3000 pixels with orientation 6 gives
     * width 3000 and height 4000.
     */
    private void extractSourceProperties(MemorySegment imageSource) {
        try (Arena arena = Arena.ofConfined()) {
            MemorySegment props = ImageIO.CGImageSourceCopyPropertiesAtIndex(imageSource, 0, MemorySegment.NULL);
            if (!props.equals(MemorySegment.NULL)) {
                pixelWidth = getIntFromDict(props, "PixelWidth", arena);
                pixelHeight = getIntFromDict(props, "PixelHeight", arena);
                orientation = getIntFromDict(props, "Orientation", arena);
                width = orientation < 5 ? pixelWidth : pixelHeight;
                height = orientation < 5 ? pixelHeight : pixelWidth;
                ImageIO.CFRelease(props);
            } else {
                pixelWidth = pixelHeight = width = height = -1;
                orientation = 0;
            }
        }
    }

    /**
     * Returns a dictionary that is empty unless a type hint is set. The callers release it.
     */
    private MemorySegment createSourceOptions(Arena arena) {
        CFDictionary sourceDict = new CFDictionary();
        if (sourceTypeHint != null) {
            sourceDict.add(ImageIO.kCGImageSourceTypeIdentifierHint(),
                JavaUtil.cfStringCreate(arena, sourceTypeHint.getUtiName()));
        }
        return sourceDict.create(arena);
    }

}
