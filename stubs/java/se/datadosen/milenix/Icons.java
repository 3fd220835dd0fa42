package se.datadosen.milenix;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Stand-in for the host image program's icon loader. The host renders the SVG resource; this
 * stand-in renders none and gives a blank icon of the size asked for, once it has found the
 * resource beside the class.
 */
public class Icons {

    public static Icon get(Class<?> owner, String path, int size) {
        if (owner.getResource(path) == null) {
            throw new IllegalArgumentException("Icon resource not found: " + path + " beside " + owner.getName());
        }
        return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
    }
}
