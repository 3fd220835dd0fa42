package net.milenix.mac;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.junit.jupiter.api.Test;

class IOTests {

    private static String hint(String header) throws Exception {
        byte[] bytes = (header + "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0").getBytes(StandardCharsets.ISO_8859_1);
        try (ImageInputStream stream = new MemoryCacheImageInputStream(new ByteArrayInputStream(bytes))) {
            stream.seek(2);
            String uti = IO.determineUTIHint(stream);
            assertEquals(2, stream.getStreamPosition());
            return uti;
        }
    }

    @Test
    void extensionIsTheTextAfterTheLastDot() {
        assertEquals("TIF", IO.extensionOf(new File("samples/large.v2.TIF")));
        assertEquals("", IO.extensionOf(new File("samples.d/README")));
    }

    @Test
    void contentSignaturesGiveTheHintFromTheStreamPosition() throws Exception {
        assertEquals("public.heic", hint("..\0\0\0\u0018ftypheic"));
        assertEquals("com.canon.cr3-raw-image", hint("..\0\0\0\u0018ftypcrx "));
        assertEquals("com.fujifilm.raw-image", hint("..FUJIFILMCCD-RAW 0201"));
        assertEquals("com.olympus.raw-image", hint("..IIRO\u0008\0\0\0"));
        assertEquals("com.panasonic.raw-image", hint("..IIU\0\u0008\0\0\0"));
        assertEquals("com.canon.tif-raw-image", hint("..II*\0\u0010\0\0\0CR\u0002\0"));
        assertEquals(null, hint("..II*\0\u0008\0\0\0"), "plain TIFF, as NEF, ARW and DNG start");
        assertEquals(null, hint("..\0\0\0\u0018ftypavif"));
    }
}
