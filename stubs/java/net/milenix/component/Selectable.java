package net.milenix.component;

/**
 * Stand-in for the host image program's list item: an object with a selected flag.
 */
public class Selectable<T> {

    private final T object;
    private boolean selected;

    public Selectable(T object, boolean selected) {
        this.object = object;
        this.selected = selected;
    }

    public T getObject() {
        return object;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
