package se.datadosen.milenix;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * Stand-in for the host image program's explorer.
 */
public class Explorer extends JPanel {

    public Action refreshAction;
}
