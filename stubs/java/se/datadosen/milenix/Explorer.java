package se.datadosen.milenix;

import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import se.datadosen.milenix.scaling.ImageScaler;

/**
 * Stand-in for the host image program's explorer: it shows the image files it is given, each read
 * by the first reader javax.imageio offers for the file's suffix and scaled for display by the
 * scaler registered under the given name. Its refreshAction reads them again.
 */
public class Explorer extends JPanel {

    private static final int SIZE = 200;

    public Action refreshAction = new AbstractAction("Refresh") {
        @Override
        public void actionPerformed(ActionEvent e) {
            removeAll();
            files.forEach(file -> add(show(file)));
            revalidate();
            repaint();
        }
    };

    private final List<File> files;
    private final String scalerName;

    public Explorer(List<File> files, String scalerName) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.files = files;
        this.scalerName = scalerName;
    }

    private JLabel show(File file) {
        String name = file.getName();
        Iterator<ImageReader> readers = ImageIO.getImageReadersBySuffix(name.substring(name.lastIndexOf('.') + 1));
        if (!readers.hasNext()) {
            return new JLabel(name + ": no reader");
        }
        ImageReader reader = readers.next();
        try (ImageInputStream input = ImageIO.createImageInputStream(file)) {
            reader.setInput(input);
            BufferedImage image = reader.read(0);
            double scale = Math.min(1, (double) SIZE / Math.max(image.getWidth(), image.getHeight()));
            int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
            int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
            ImageScaler scaler = ImageScaler.getScaler(scalerName);
            Image shown = scaler == null ? image : scaler.scale(image, width, height);
            JLabel label = new JLabel(name + " (" + reader.getClass().getSimpleName() + ")", new ImageIcon(shown), SwingConstants.CENTER);
            label.setVerticalTextPosition(SwingConstants.BOTTOM);
            label.setHorizontalTextPosition(SwingConstants.CENTER);
            return label;
        } catch (IOException | RuntimeException ex) {
            return new JLabel(name + ": " + ex.getMessage());
        } finally {
            reader.dispose();
        }
    }
}
