/*
 * Maps a sample TIFF file into memory and runs the decoder over it, timing each step with the
 * profiler. It sets a type hint from the file extension, reads the properties and prints the
 * identified type and oriented size. It then decodes an oriented thumbnail and a subsampled full
 * image, and shows each in its own window.
 */
package net.milenix.mac;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import net.milenix.util.Profiler;

public class MacDecoderTest {

    public static void main(String[] args) throws Exception {
        File f = new File("samples/large.TIF");
        MacDecoder decoder = new MacDecoder();
        try (Arena arena = Arena.ofConfined();
             FileChannel channel = FileChannel.open(f.toPath(), StandardOpenOption.READ)) {
            // The mapping is owned by the arena, so it stays valid only until the try block ends;
            // every decode call must run inside this block.
            MemorySegment encodedData = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size(), arena);
            decoder.setSourceTypeHintFromExtension(IO.extensionOf(f));
            try (Profiler.Sample _s = Profiler.profile("read properties")) {
                decoder.readProperties(encodedData);
                System.out.println("Image type: " + decoder.getIdentfiedSourceType().getUtiName()
                    + ". Image size: " + decoder.getWidth() + "x" + decoder.getHeight());
            }
            // With transform set, the thumbnail is rotated by the source's orientation.
            decoder.setTransform(true);
            BufferedImage thm;
            try (Profiler.Sample _s = Profiler.profile("read thumbnail")) {
                // The longest side of the thumbnail is scaled to 320 pixels.
                decoder.setMaxPixelSize(320);
                thm = decoder.readThumbnail(encodedData);
            }
            if (thm != null) {
                JFrame frame2 = new JFrame("HEIC thumbnail");
                frame2.add(new JLabel(new ImageIcon(thm)));
                frame2.pack();
                frame2.setLocationRelativeTo(null);
                frame2.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame2.setVisible(true);
            }
            BufferedImage im;
            try (Profiler.Sample _s = Profiler.profile("read image")) {
                // Decoder settings persist between calls, so the 320-pixel maximum and transform
                // from the thumbnail step are still passed along with the subsampling factor of 4.
                decoder.setIndex(0);
                decoder.setSubsampling(4);
                im = decoder.readImage(encodedData);
            }
            JFrame frame = new JFrame("HEIC decode test");
            frame.add(new JLabel(new ImageIcon(im)));
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setVisible(true);
        }
        // The collected timings for the three profiled steps are printed after the arena has been
        // closed.
        System.out.println(Profiler.getInstance());
    }

}
