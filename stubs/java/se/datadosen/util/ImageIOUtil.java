package se.datadosen.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;

/**
 * Stand-in for the host image program's javax.imageio helpers.
 */
public class ImageIOUtil {

    private static final List<Runnable> reloadListeners = new CopyOnWriteArrayList<>();

    public static void addReloadListener(Runnable listener) {
        reloadListeners.add(listener);
    }

    /**
     * Replaces the registered instance of spiClass in the default registry by a new one, so that
     * its format lists are built again, then runs the reload listeners.
     */
    public static void reload(Class<? extends ImageReaderSpi> spiClass) {
        IIORegistry registry = IIORegistry.getDefaultInstance();
        ImageReaderSpi old = registry.getServiceProviderByClass(spiClass);
        if (old != null) {
            registry.deregisterServiceProvider(old, ImageReaderSpi.class);
        }
        try {
            registry.registerServiceProvider(spiClass.getDeclaredConstructor().newInstance(), ImageReaderSpi.class);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Cannot create " + spiClass.getName(), ex);
        }
        reloadListeners.forEach(Runnable::run);
    }

    /**
     * Orders the registered spiClass before every other ImageReaderSpi that shares a file suffix
     * with it.
     */
    public static void prioritizeSpiByExtension(Class<? extends ImageReaderSpi> spiClass) {
        IIORegistry registry = IIORegistry.getDefaultInstance();
        ImageReaderSpi preferred = registry.getServiceProviderByClass(spiClass);
        if (preferred == null) {
            return;
        }
        List<String> suffixes = Arrays.stream(preferred.getFileSuffixes()).map(String::toLowerCase).toList();
        for (Iterator<ImageReaderSpi> it = registry.getServiceProviders(ImageReaderSpi.class, false); it.hasNext();) {
            ImageReaderSpi other = it.next();
            String[] otherSuffixes = other.getFileSuffixes();
            if (other != preferred && otherSuffixes != null
                    && Arrays.stream(otherSuffixes).map(String::toLowerCase).anyMatch(suffixes::contains)) {
                registry.setOrdering(ImageReaderSpi.class, preferred, other);
            }
        }
    }
}
