/*
 * Runs the support listing's main and checks that its printed text holds a UTI{...} entry for each
 * of five identifiers.
 */
package net.milenix.mac;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class MacImageSupportTests {

    @Test
    void mainPrintsTheSupportedReaders() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main prints to System.out, so the output goes to a buffer, and the real stream is
        // restored in finally even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            MacImageSupport.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        for (String uti : new String[] {"public.png", "public.jpeg", "com.compuserve.gif", "com.microsoft.bmp", "public.tiff"}) {
            assertTrue(text.contains("UTI{" + uti + "}"), text);
        }
    }
}
