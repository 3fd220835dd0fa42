package se.datadosen.milenix;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.milenix.mac.MacImageReaderPlugin;
import net.milenix.mac.MacImageReaderSpi;

import se.datadosen.util.ImageIOUtil;

/**
 * Stand-in for the host image program, as a short example of what it does with the plug-in: a
 * main window with a Tools menu and an explorer of the image files named on the command line; it
 * creates the plug-in, calls init, and reloads javax.imageio for its reader once plug-ins are
 * loaded.
 */
public class MileNix {

    public static void main(String[] args) {
        List<File> files = Arrays.stream(args).map(File::new).toList();
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("mileNix");
            JMenu tools = new JMenu("Tools");
            JMenuBar menuBar = new JMenuBar();
            menuBar.add(tools);
            frame.setJMenuBar(menuBar);
            MacImageReaderPlugin plugin = new MacImageReaderPlugin();
            Explorer explorer = new Explorer(files, Msg.get(MacImageReaderPlugin.class, "ui.scalerName"));
            plugin.init(new PluginContext(new MileNixContext(frame, explorer), tools));
            ImageIOUtil.reload(MacImageReaderSpi.class);
            explorer.refreshAction.actionPerformed(null);
            frame.add(new JScrollPane(explorer));
            frame.setSize(900, 600);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setVisible(true);
        });
    }
}
