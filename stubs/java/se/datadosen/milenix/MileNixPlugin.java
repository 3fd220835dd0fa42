package se.datadosen.milenix;

/**
 * Stand-in for the host image program's plug-in interface: the host creates the plug-in and
 * calls init once its main window is up.
 */
public interface MileNixPlugin {

    void init(PluginContext context);
}
