package se.datadosen.milenix.scaling;

import java.awt.Image;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host image program's image scalers, registered by name.
 */
public abstract class ImageScaler {

    private static final Map<String, ImageScaler> scalers = new ConcurrentHashMap<>();

    public abstract Image scale(Image image, int width, int height);

    public static void registerScaler(String name, ImageScaler scaler) {
        scalers.put(name, scaler);
    }

    /**
     * Returns the scaler registered under name, or null.
     */
    public static ImageScaler getScaler(String name) {
        return scalers.get(name);
    }
}
