package net.milenix.component;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * Stand-in for the host image program's check box list: each Selectable is shown as a check box
 * labelled with its toString, and a click on its row or the space key toggles it.
 */
public class JCheckBoxList extends JList<Selectable<?>> {

    @SuppressWarnings("unchecked")
    public JCheckBoxList(ListModel<? extends Selectable<?>> model) {
        super((ListModel<Selectable<?>>) model);
        JCheckBox renderer = new JCheckBox();
        setCellRenderer((list, value, index, isSelected, cellHasFocus) -> {
            renderer.setText(value.toString());
            renderer.setSelected(value.isSelected());
            renderer.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            renderer.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            return renderer;
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int index = locationToIndex(e.getPoint());
                if (index >= 0 && getCellBounds(index, index).contains(e.getPoint())) {
                    toggle(index);
                }
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    for (int index : getSelectedIndices()) {
                        toggle(index);
                    }
                }
            }
        });
    }

    private void toggle(int index) {
        Selectable<?> item = getModel().getElementAt(index);
        item.setSelected(!item.isSelected());
        repaint(getCellBounds(index, index));
    }
}
