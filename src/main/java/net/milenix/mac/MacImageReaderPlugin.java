/*
 * Registers MacDecoder readers for every supported type except those the user has turned off, and
 * adds a Tools menu dialog for switching them. Turned-off types are kept in a Preferences node as
 * keys named after the UTI; JPEG and AVIF start turned off when the node is first created. Each
 * checkbox toggle registers or unregisters at once and updates the node. After the dialog closes,
 * ImageIO readers are reloaded and the explorer refreshed only if something was toggled. The
 * preferences, list and flag are static and shared by all instances.
 */
package net.milenix.mac;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.milenix.component.JCheckBoxList;
import net.milenix.component.Selectable;

import se.datadosen.milenix.Icons;
import se.datadosen.milenix.MileNixPlugin;
import se.datadosen.milenix.Msg;
import se.datadosen.milenix.PluginContext;
import se.datadosen.milenix.scaling.ImageScaler;
import se.datadosen.util.ImageIOUtil;

public class MacImageReaderPlugin implements MileNixPlugin {
    
    /**
     * A key here means that reader is turned off; installActiveReaders looks only at the key
     * names, while the dialog reads each key as a boolean that defaults to false.
     */
    private static Preferences unregisteredReaders;
    private static final String UNREGISTERED_READERS_KEY = "unregisteredReaders";
    private PluginContext context;
    /**
     * Assigned each time the dialog opens; the list model reads it directly, so the model is only
     * valid after that assignment.
     */
    private static List<SelectableUTI> readerUTIs;
    /**
     * Set by any checkbox toggle, reset when the dialog opens and checked after it closes to
     * decide whether to reload.
     */
    private static boolean changed;
    private final Action openDialogAction;
    private static AbstractListModel<SelectableUTI> readerUTIModel;

    static {
        try {
            Preferences parent = Preferences.userNodeForPackage(MacImageSupport.class);
            // Defaults are written only when the node does not exist yet, so a user who later
            // turns JPEG or AVIF on keeps that choice on the next start.
            if (!parent.nodeExists(UNREGISTERED_READERS_KEY)) {
                unregisteredReaders = parent.node(UNREGISTERED_READERS_KEY);
                // Unregistered readers are stored as a map from UTI name to a boolean value
                // Formats disabled by default
                unregisteredReaders.putBoolean("public.jpeg", true);
                unregisteredReaders.putBoolean("public.avif", true);
            } else {
                unregisteredReaders = parent.node(UNREGISTERED_READERS_KEY);
            }
        } catch (BackingStoreException ex) {
            // If the store cannot be queried, the node is taken as it is, without writing
            // defaults.
            unregisteredReaders = Preferences.userNodeForPackage(MacImageSupport.class).node(UNREGISTERED_READERS_KEY);
        }
        changed = false;
        // The model sends no change events; readerUTIs is replaced before each new JCheckBoxList
        // is built on it.
        readerUTIModel = new AbstractListModel<SelectableUTI>() {
            @Override
            public int getSize() {
                return readerUTIs.size();
            }

            @Override
            public SelectableUTI getElementAt(int index) {
                return readerUTIs.get(index);
            }
        };
    }

    public MacImageReaderPlugin() {
        // The native side is loaded before any reader is registered. The listener makes every
        // later ImageIOUtil reload give MacImageReaderSpi priority by extension again.
        MacDecoder.ensureLoaded();
        installActiveReaders();
        ImageIOUtil.addReloadListener(() -> ImageIOUtil.prioritizeSpiByExtension(MacImageReaderSpi.class));
        ImageScaler.registerScaler(Msg.get(MacImageReaderPlugin.class, "ui.scalerName"), new MacImageScaler());
        openDialogAction = new AbstractAction(Msg.getString(this, "ui.title") + "...", // NOI18N
                Icons.get(MacImageReaderPlugin.class, "icons/mac.svg", 16)) {

            {
                putValue(SHORT_DESCRIPTION, Msg.getString(this, "ui.titleToolTip")); // NOI18N
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                changed = false;
                // Entries are sorted by description, and an entry is checked unless its UTI name
                // is stored as turned off.
                readerUTIs = MacImageSupport.getSupportedReaders().values().stream()
                        .sorted((uti1, uti2) -> (uti1.getDescription().compareTo(uti2.getDescription())))
                        .map(uti -> new SelectableUTI(uti, !unregisteredReaders.getBoolean(uti.getUtiName(), false)))
                        .toList();
                JCheckBoxList list = new JCheckBoxList(readerUTIModel);
                list.setVisibleRowCount(20);
                list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                JScrollPane scroller = new JScrollPane(list);
                // The dialog is modal and toggles take effect while it is open, so afterwards only
                // the reload and refresh remain.
                JOptionPane.showMessageDialog(context.getMileNixContext().getFrame(), scroller, Msg.getString(this, "ui.title"), // NOI18N
                        JOptionPane.DEFAULT_OPTION);
                if (changed) {
                    ImageIOUtil.reload(MacImageReaderSpi.class);
                    context.getMileNixContext().getExplorer().refreshAction.actionPerformed(null);
                }
            }
        };
    }
    
    /**
     * Deletes every stored choice; the JPEG and AVIF defaults are written again only by the static
     * initializer when the class is next loaded.
     */
    public static void resetToFactoryDefaults() throws BackingStoreException {
        unregisteredReaders.removeNode();
    }

    public void init(PluginContext context) {
        this.context = context;
        context.addToolsMenuItem(new JMenuItem(openDialogAction));
    }

    private void installActiveReaders() {
        try {
            // A copy is taken so the supported map itself is not changed; stored names that are
            // not supported are simply not found by remove.
            Map<String, UTI> active = new HashMap<>(MacImageSupport.getSupportedReaders());
            for (String name : unregisteredReaders.keys()) {
                active.remove(name);
            }
            for (var e : active.entrySet()) {
                MacImageSupport.registerReader(e.getKey());
            }
        } catch (BackingStoreException ex) {
            System.getLogger(MacImageReaderPlugin.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }

    }

    public static class SelectableUTI extends Selectable<UTI> {

        public SelectableUTI(UTI object, boolean selected) {
            super(object, selected);
        }

        @Override
        public void setSelected(boolean selected) {
            // Every call counts as a change, even one that sets the current state again.
            changed = true;
            if (selected) {
                MacImageSupport.registerReader(getObject().getUtiName());
                unregisteredReaders.remove(getObject().getUtiName());
                super.setSelected(selected);
            } else {
                MacImageSupport.unregisterReader(getObject().getUtiName());
                unregisteredReaders.putBoolean(getObject().getUtiName(), true);
                super.setSelected(selected);
            }
        }

        @Override
        public String toString() {
            // The dialog shows each entry as its description followed by its typical extension in
            // parentheses.
            return getObject().getDescription() + " (" + getObject().getTypicalExtension() + ")";
        }

    }
}
