package hms.gui.editor;

/** A panel that shows the name of the met model it edits and follows its renames. */
public interface MetNameListener {

    /** The met model was renamed. */
    void metNameChanged(String newName);
}
