package se.datadosen.milenix;

import javax.swing.JFrame;

/**
 * Stand-in for the host image program's context: its main window and its explorer.
 */
public class MileNixContext {

    private final JFrame frame;
    private final Explorer explorer;

    public MileNixContext(JFrame frame, Explorer explorer) {
        this.frame = frame;
        this.explorer = explorer;
    }

    public JFrame getFrame() {
        return frame;
    }

    public Explorer getExplorer() {
        return explorer;
    }
}
