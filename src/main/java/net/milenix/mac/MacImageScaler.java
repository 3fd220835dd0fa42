/*
 * An ImageScaler that casts its input to BufferedImage and scales it with CoreGraphics.scale
 * inside a profiling block.
 */
package net.milenix.mac;

import java.awt.Image;
import java.awt.image.BufferedImage;

import net.milenix.util.Profiler;

import se.datadosen.milenix.scaling.ImageScaler;

public class MacImageScaler extends ImageScaler {

    public BufferedImage scale(Image input, int destinationWidth, int destinationHeight) {
        try (var s = Profiler.profile()) {
            return CoreGraphics.scale((BufferedImage) input, destinationWidth, destinationHeight);
        }
    }

}
