/*
 * Flattens collections of UTIs into string arrays with duplicates removed, keeping the first
 * occurrence in stream order.
 */
package net.milenix.mac;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Stream;

public class UTIUtils {
    
    public static String[] getFormatNames( Collection<UTI> utis ) {
        // Each UTI gives its name, description and upper-cased preferred extension, and a null
        // description is dropped; for example "public.jpeg", "JPEG image", "jpg" gives
        // "public.jpeg", "JPEG image", "JPG".
        return utis.stream().flatMap( u -> Stream.of(u.getUtiName(), u.getDescription(), u.getTypicalExtension().toUpperCase())).filter( s -> s != null).distinct().toArray(String[]::new);
    }

    public static String[] getExtensions( Collection<UTI> utis ) {
        // UTIs with null lists are skipped, and an extension listed by two UTIs appears once.
        return utis.stream().map(UTI::getExtensions).filter( Objects::nonNull ).flatMap(Collection::stream).filter( s -> s != null)
                .distinct().toArray(String[]::new);
    }
    
    public static String[] getMimeTypes( Collection<UTI> utis ) {
        return utis.stream().map(UTI::getMimeTypes).filter( Objects::nonNull ).flatMap(Collection::stream).filter( s -> s != null )
                .distinct().toArray(String[]::new);
    }    
}
