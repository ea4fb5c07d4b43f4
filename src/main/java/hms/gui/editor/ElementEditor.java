package hms.gui.editor;

import hms.gui.frame.EditorFrame;

import javax.swing.JPanel;

/**
 * An editor of basin elements shown in an {@link EditorFrame} on the main window's desktop. The
 * main window builds the editor, wraps it in a frame and hands the frame back with
 * {@link #setFrame}; the frame asks the editor for its title, the method it edits (null for an
 * element editor), and to save and release itself when it closes.
 */
public abstract class ElementEditor extends JPanel {

    private EditorFrame frame;

    public void setFrame(EditorFrame frame) {
        this.frame = frame;
    }

    public EditorFrame getFrame() {
        return this.frame;
    }

    /** Title of the frame holding this editor. */
    public abstract String getTitle();

    /** True when this editor edits the elements of a whole basin model. */
    public abstract boolean isBasinEditor();

    /** The method this editor edits, or null when it edits elements. */
    public Object getMethod() {
        return null;
    }

    /** Writes the edits back to the model. */
    public abstract void save();

    /** Releases what the editor holds; called when its frame closes. */
    public void dispose() {
        this.frame = null;
    }
}
