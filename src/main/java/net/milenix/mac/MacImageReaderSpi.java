/*
 * An ImageIO service provider whose format names, suffixes and MIME types are taken from
 * MacDecoder's active readers when the provider is built, so a change to that set needs a new
 * instance. canDecodeInput accepts a File or an ImageInputStream, copies up to the first 8192
 * bytes into native memory for MacDecoder.canDecode and leaves a caller's stream at its earlier
 * position. Each reader it creates is a MacImageReader for the four input types listed in the
 * constructor.
 */
package net.milenix.mac;

import java.io.File;
import java.io.IOException;
import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * {@code ImageReaderSpi} that takes its supported formats from the
 * active readers of {@link MacDecoder}.
 */
public class MacImageReaderSpi extends ImageReaderSpi {

    private static final String vendorName = "mileNix";
    private static final String version = "1.0";
    private static final String readerClassName = "net.milenix.mac.MacImageReader";

    private static class ConfigLoader {

        /**
         * Computed once per provider instance from one snapshot of the active readers.
         */
        final String[] names;
        final String[] suffixes;
        final String[] mimes;

        private ConfigLoader() {
            Map<String, UTI> utis = new HashMap<>(MacDecoder.getActiveReaders());
            // ImageReaderSpi's constructor rejects a null or empty names array, so an empty set of
            // active readers needs a placeholder.
            if (utis.size() == 0) {
                // Add a dummy UTI so the format lists are never empty
                utis.put("private.dummy", new UTI("private.dummy", "Dummy file format", "dummy", "image/dummy", List.of("dummy"), List.of("image/dummy")));
            }
            this.names = UTIUtils.getFormatNames(utis.values());
            this.suffixes = UTIUtils.getExtensions(utis.values());
            this.mimes = UTIUtils.getMimeTypes(utis.values());
        }

        static ConfigLoader load() {
            return new ConfigLoader();
        }
    }

    public MacImageReaderSpi() {
        this(ConfigLoader.load());
    }

    private MacImageReaderSpi(ConfigLoader config) {
        // No writers and no native or standard metadata formats are declared here.
        super(
                vendorName, version,
                config.names, config.suffixes, config.mimes,
                readerClassName,
                new Class[]{ImageInputStream.class, MemorySegment.class, File.class, ByteBuffer.class},
                null,
                false, null,
                null, null,
                null, false,
                null, null,
                null, null
        );
    }

    @Override
    public boolean canDecodeInput(Object source) throws IOException {
        ImageInputStream opened = null;
        // A File is opened here and closed in finally; a stream from the caller is left open and
        // only marked and reset.
        if (source instanceof File f) {
            opened = new FileImageInputStream(f);
            source = opened;
        }
        try {
            if (source instanceof ImageInputStream stream) {
                stream.mark();
                // A shorter file leaves the rest of the buffer zero, but all 8192 bytes are copied
                // to native memory; when read is 0 or -1 the check is false and canDecode is not
                // called.
                byte[] header = new byte[8192];
                int read = stream.read(header);
                stream.reset();
                // The native copy is freed when this block ends.
                try (Arena arena = Arena.ofConfined()) {
                    MemorySegment nativeSegment = arena.allocateFrom(ValueLayout.JAVA_BYTE, header);
                    return (read > 0) && MacDecoder.canDecode(nativeSegment);
                }
            }
            return false;
        } finally {
            // close the stream only if it was opened here
            if (opened != null) {
                opened.close();
            }
        }
    }

    @Override
    public ImageReader createReaderInstance(Object extension) {
        // The extension object is ignored.
        return new MacImageReader(this);
    }

    @Override
    public String getDescription(Locale locale) {
        return "mileNix Mac Native Reader";
    }

}
