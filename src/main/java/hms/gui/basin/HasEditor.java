package hms.gui.basin;

/**
 * A panel that shows an editor for its element's current method.
 */
public interface HasEditor extends ComponentEditor {

    /** The editor the panel shows; a panel that lays out its own rows has none (null). */
    default ComponentEditor getEditor() {
        return null;
    }
}
