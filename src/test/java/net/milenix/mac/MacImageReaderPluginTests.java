/*
 * Starts MacImageReaderPlugin once against a stub host and then checks, in a fixed order, what the
 * start set up. The later tests follow how the Tools dialog turns formats on and off, and how a
 * reset drops the stored choices. Tests share static state, so each test builds on what the
 * previous one left: the plug-in's preferences, the Tools menu, a refresh counter and ImageIO's
 * global registry. Running one alone or in another order changes the expected values.
 */
package net.milenix.mac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.imageio.spi.IIORegistry;
import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.milenix.component.JCheckBoxList;
import net.milenix.component.Selectable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import se.datadosen.milenix.Explorer;
import se.datadosen.milenix.MileNixContext;
import se.datadosen.milenix.Msg;
import se.datadosen.milenix.PluginContext;
import se.datadosen.milenix.scaling.ImageScaler;
import se.datadosen.util.ImageIOUtil;

/**
 * Starts the plug-in as the host does, on a first start. The Tools dialog needs a display (the
 * README's test command runs under Xvfb).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MacImageReaderPluginTests {

    /**
     * The user preferences node of MacImageSupport's package; its child unregisteredReaders has
     * one key per UTI that is turned off.
     */
    private static final Preferences stored = Preferences.userNodeForPackage(MacImageSupport.class);
    /**
     * Stands in for the host's Tools menu; the plug-in adds its item here and the tests click it.
     */
    private static final JMenu tools = new JMenu("Tools");
    /**
     * Counts calls to the explorer's refresh action, so the tests can see whether a dialog change
     * triggered a refresh.
     */
    private static final AtomicInteger refreshes = new AtomicInteger();

    @BeforeAll
    static void firstStart() throws Exception {
        // Dropping stored choices makes this a first start, so the plug-in writes its defaults;
        // choices left by an earlier run would otherwise change what the ordered tests expect.
        if (stored.nodeExists("unregisteredReaders")) {
            stored.node("unregisteredReaders").removeNode();
        }
        MacImageReaderPlugin plugin = new MacImageReaderPlugin();
        Explorer explorer = new Explorer(List.of(), Msg.get(MacImageReaderPlugin.class, "ui.scalerName"));
        explorer.refreshAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refreshes.incrementAndGet();
            }
        };
        // The host context gets no first argument, only the stub explorer and the Tools menu.
        plugin.init(new PluginContext(new MileNixContext(null, explorer), tools));
        ImageIOUtil.reload(MacImageReaderSpi.class);
    }

    private static boolean macReaderFirstFor(String suffix) {
        // True when ImageIO's first reader for the suffix is a MacImageReader; with no reader at
        // all, next throws NoSuchElementException.
        return ImageIO.getImageReadersBySuffix(suffix).next() instanceof MacImageReader;
    }

    @Test
    @Order(1)
    void startRegistersTheReadersTheToolsItemAndTheScaler() throws Exception {
        // JPEG and AVIF are off by default: they are stored as unregistered and missing from the
        // active readers, so jpg still goes to another reader first while png and gif go to the
        // Mac reader.
        assertEquals(Set.of("public.png", "com.compuserve.gif", "com.microsoft.bmp", "public.tiff"),
            MacImageSupport.getActiveReaders().keySet());
        assertEquals(Set.of("public.jpeg", "public.avif"), Set.of(stored.node("unregisteredReaders").keys()));

        assertEquals(1, tools.getItemCount());
        JMenuItem item = tools.getItem(0);
        assertEquals("Mac native image formats...", item.getText());
        assertEquals("Choose the image formats that macOS's Image I/O reads", item.getToolTipText());
        assertEquals(16, item.getIcon().getIconWidth());

        assertInstanceOf(MacImageScaler.class, ImageScaler.getScaler("Mac native (CoreGraphics)"));
        assertTrue(macReaderFirstFor("png"));
        assertTrue(macReaderFirstFor("gif"));
        assertFalse(macReaderFirstFor("jpg"));
    }

    /** Opens the Tools dialog, applies change to its items, closes it, and waits for the action. */
    private static List<String> useDialog(Consumer<List<Selectable<?>>> change) throws Exception {
        // The click is queued with invokeLater so that this thread stays free to find and close
        // the dialog the click opens.
        SwingUtilities.invokeLater(tools.getItem(0)::doClick);
        JDialog dialog = null;
        // Polls every 100 ms, about 10 seconds in all; if no dialog shows, dialog stays null and
        // find throws NullPointerException.
        for (int tries = 0; dialog == null && tries < 100; tries++) {
            Thread.sleep(100);
            dialog = (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).findFirst().orElse(null);
        }
        JCheckBoxList list = find(dialog, JCheckBoxList.class);
        List<Selectable<?>> items = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            items.add(list.getModel().getElementAt(i));
        }
        // Records each item's text, with " ticked" added when selected, as the dialog first shows
        // it, before the change is applied.
        List<String> shown = items.stream().map(s -> s + (s.isSelected() ? " ticked" : "")).toList();
        // The change runs on the event thread, like all Swing updates.
        SwingUtilities.invokeAndWait(() -> change.accept(items));
        JOptionPane pane = find(dialog, JOptionPane.class);
        // Setting OK as the pane's value closes the dialog as pressing OK would.
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        // The action goes on on the event thread once the dialog is closed.
        SwingUtilities.invokeAndWait(() -> { });
        return shown;
    }

    /**
     * Depth-first search of the component tree; returns the first component of the type, or null.
     */
    private static <T> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container inner) {
                T found = find(inner, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    @Order(2)
    void theToolsDialogTogglesFormatsAndReloadsOnlyAfterAChange() throws Exception {
        // Flips PNG, whatever its state. AVIF is not listed although stored as off, since the
        // dialog shows only the five readable types.
        List<String> shown = useDialog(items -> {
            Selectable<?> png = items.stream().filter(s -> s.toString().startsWith("PNG")).findFirst().orElseThrow();
            png.setSelected(!png.isSelected());
        });
        assertEquals(List.of("GIF image (gif) ticked", "JPEG image (jpeg)", "PNG image (png) ticked",
            "TIFF image (tiff) ticked", "Windows BMP image (bmp) ticked"), shown);
        // After OK, PNG is stored as off and drops out of the active readers and the provider's
        // format names. ImageIO then stops offering the Mac reader first for png, while gif keeps
        // it, and the explorer is refreshed once.
        assertTrue(stored.node("unregisteredReaders").getBoolean("public.png", false));
        assertFalse(MacImageSupport.getActiveReaders().containsKey("public.png"));
        MacImageReaderSpi spi = IIORegistry.getDefaultInstance().getServiceProviderByClass(MacImageReaderSpi.class);
        assertFalse(Arrays.asList(spi.getFormatNames()).contains("public.png"));
        assertTrue(Arrays.asList(spi.getFormatNames()).contains("com.compuserve.gif"));
        assertFalse(macReaderFirstFor("png"));
        assertTrue(macReaderFirstFor("gif"));
        assertEquals(1, refreshes.get());

        // OK with no change must keep the same registered provider, checked by identity, and must
        // not refresh again.
        useDialog(items -> { });
        assertSame(spi, IIORegistry.getDefaultInstance().getServiceProviderByClass(MacImageReaderSpi.class));
        assertEquals(1, refreshes.get());
    }

    @Test
    @Order(3)
    void resetToFactoryDefaultsRemovesTheStoredChoices() throws Exception {
        // The reset deletes the whole unregisteredReaders node, not only its keys.
        MacImageReaderPlugin.resetToFactoryDefaults();
        assertFalse(stored.nodeExists("unregisteredReaders"));
        // The next start, here the plug-in class initialized again in a class loader of its own,
        // writes the defaults.
        URL classes = MacImageReaderPlugin.class.getProtectionDomain().getCodeSource().getLocation();
        // With the platform loader as parent, the test's loaded class is out of reach, so this
        // loader defines and initializes a copy of its own, as assertNotSame confirms.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
            assertNotSame(MacImageReaderPlugin.class, Class.forName(MacImageReaderPlugin.class.getName(), true, loader));
        }
        // Both loaders resolve the same preferences node, so the defaults written by the copy are
        // visible here.
        assertEquals(Set.of("public.jpeg", "public.avif"), Set.of(stored.node("unregisteredReaders").keys()));
    }
}
