/*
 * Scales an AWT image by handing its pixels to CoreGraphics and copying the drawn result back. The
 * input is first brought to one of two packed-int types, and its pixels are copied into native
 * memory. There they are wrapped as a data provider and a CGImage, and drawn into a bitmap context
 * of the target size. The context's buffer is then copied straight into the output's int array.
 */
package net.milenix.mac;

import apple.imageio.CGPoint;
import apple.imageio.CGRect;
import apple.imageio.CGSize;
import apple.imageio.ImageIO;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;

/**
 * Image operations carried out by CoreGraphics.
 */
public class CoreGraphics {

    /**
     * Returns a new image of the requested size, drawn by CoreGraphics with high interpolation
     * quality. An image with alpha gives TYPE_INT_ARGB_PRE, any other TYPE_INT_RGB; both are
     * handed to CoreGraphics as 32-bit little-endian pixels, as MacDecoder reads them.
     */
    public static BufferedImage scale(BufferedImage input, int width, int height) {
        boolean hasAlpha = input.getColorModel().hasAlpha();
        int type = hasAlpha ? BufferedImage.TYPE_INT_ARGB_PRE : BufferedImage.TYPE_INT_RGB;
        // 32-bit little-endian order with alpha first stores each pixel as an int read as
        // 0xAARRGGBB, the same packing Java's INT_ARGB_PRE and INT_RGB use, so pixels move without
        // conversion.
        int bitmapInfo = (hasAlpha ? ImageIO.kCGImageAlphaPremultipliedFirst() : ImageIO.kCGImageAlphaNoneSkipFirst())
            | ImageIO.kCGBitmapByteOrder32Little();
        BufferedImage source = input;
        // Any other type, including ARGB that is not premultiplied, is redrawn once into the
        // chosen type so the ints have that packing.
        if (input.getType() != type) {
            source = new BufferedImage(input.getWidth(), input.getHeight(), type);
            Graphics2D g = source.createGraphics();
            g.drawImage(input, 0, 0, null);
            g.dispose();
        }
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        // getDataElements gives the packed ints of exactly this image, also for a sub-image.
        int[] srcPixels = (int[]) source.getRaster().getDataElements(0, 0, srcWidth, srcHeight, null);
        BufferedImage output = new BufferedImage(width, height, type);
        try (Arena arena = Arena.ofConfined()) {
            // The provider is given no release callback and reads this arena memory, so the
            // provider and image are released before the try block closes the arena.
            MemorySegment data = arena.allocateFrom(ValueLayout.JAVA_INT, srcPixels);
            MemorySegment provider = ImageIO.CGDataProviderCreateWithData(MemorySegment.NULL, data, data.byteSize(), MemorySegment.NULL);
            MemorySegment colorSpace = ImageIO.CGColorSpaceCreateWithName(ImageIO.kCGColorSpaceSRGB());
            // 8 bits per component, 32 per pixel and srcWidth * 4 bytes per row; for example, 40
            // pixels give 160 bytes. The long keeps very wide rows from overflowing int.
            MemorySegment image = ImageIO.CGImageCreate(srcWidth, srcHeight, 8, 32, srcWidth * 4L, colorSpace,
                bitmapInfo, provider, MemorySegment.NULL, true, ImageIO.kCGRenderingIntentDefault());
            // With NULL data, CoreGraphics allocates the bitmap itself, owned by the context, so
            // it is read out before the context is released.
            MemorySegment context = ImageIO.CGBitmapContextCreate(MemorySegment.NULL, width, height, 8, width * 4L,
                colorSpace, bitmapInfo);
            ImageIO.CGContextSetInterpolationQuality(context, ImageIO.kCGInterpolationHigh());
            // The rect spans the whole context from (0, 0), so the image is stretched to width by
            // height.
            MemorySegment rect = CGRect.allocate(arena);
            CGPoint.x(CGRect.origin(rect), 0.);
            CGPoint.y(CGRect.origin(rect), 0.);
            CGSize.width(CGRect.size(rect), width);
            CGSize.height(CGRect.size(rect), height);
            ImageIO.CGContextDrawImage(context, rect, image);
            int[] destPixels = ((DataBufferInt) output.getRaster().getDataBuffer()).getData();
            // The returned pointer has no size until reinterpreted to width * height ints; the
            // copy relies on rows being exactly width * 4 bytes, as the context was created.
            MemorySegment.copy(ImageIO.CGBitmapContextGetData(context).reinterpret(destPixels.length * 4L),
                ValueLayout.JAVA_INT, 0, destPixels, 0, destPixels.length);
            // Each create call above returned an owned reference, so each is released exactly
            // once.
            ImageIO.CGContextRelease(context);
            ImageIO.CGImageRelease(image);
            ImageIO.CGColorSpaceRelease(colorSpace);
            ImageIO.CGDataProviderRelease(provider);
        }
        return output;
    }
}
