package se.datadosen.milenix;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Stand-in for the host image program's view of itself that a plug-in gets in init.
 */
public class PluginContext {

    private final MileNixContext mileNixContext;
    private final JMenu toolsMenu;

    public PluginContext(MileNixContext mileNixContext, JMenu toolsMenu) {
        this.mileNixContext = mileNixContext;
        this.toolsMenu = toolsMenu;
    }

    public void addToolsMenuItem(JMenuItem item) {
        toolsMenu.add(item);
    }

    public MileNixContext getMileNixContext() {
        return mileNixContext;
    }
}
