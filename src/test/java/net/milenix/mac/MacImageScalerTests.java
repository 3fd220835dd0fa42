/*
 * Checks the scaler on an opaque image and on a translucent one: the type of the output, its size,
 * and pixels sampled where the colour is known.
 */
package net.milenix.mac;

import static net.milenix.mac.TestImages.BLUE;
import static net.milenix.mac.TestImages.GREEN;
import static net.milenix.mac.TestImages.RED;
import static net.milenix.mac.TestImages.assertColor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class MacImageScalerTests {

    static {
        // As the plug-in does before it registers the scaler.
        MacDecoder.ensureLoaded();
    }

    /**
     * Built after the static block has loaded the decoder, since class initialisation runs before
     * any instance is made.
     */
    private final MacImageScaler scaler = new MacImageScaler();

    @Test
    void scalesAnOpaqueImage() {
        BufferedImage scaled = scaler.scale(TestImages.halves(40, 20, RED, BLUE), 20, 10);
        assertEquals(BufferedImage.TYPE_INT_RGB, scaled.getType());
        assertEquals(20, scaled.getWidth());
        assertEquals(10, scaled.getHeight());
        // Columns 2 and 17 lie clear of the red and blue edge at column 10, where smoothing could
        // mix the two colours.
        assertEquals(0xFF000000 | RED, scaled.getRGB(2, 5));
        assertEquals(0xFF000000 | BLUE, scaled.getRGB(17, 5));
    }

    @Test
    void scalingKeepsAlpha() {
        // 4x2 to 8x4: each source column becomes two.
        BufferedImage scaled = scaler.scale(TestImages.translucent(), 8, 4);
        assertEquals(BufferedImage.TYPE_INT_ARGB_PRE, scaled.getType());
        assertEquals(0xFF000000 | GREEN, scaled.getRGB(0, 1));
        int half = scaled.getRGB(7, 1);
        // Column 7 comes from source column 3, which has alpha 0x80. getRGB returns
        // unpremultiplied values, so rounding can shift the colour channels, hence the tolerance
        // of 2.
        assertEquals(0x80, half >>> 24);
        assertColor(BLUE, half, 2);
    }
}
