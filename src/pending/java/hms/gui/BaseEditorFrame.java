package hms.gui;

import javax.swing.JFrame;

/**
 * The base of the program's editor windows that stand beside the main window (the element editor
 * dialog, ElementEditorFrame): a top-level frame whose subclass builds its contents (buildUi) and
 * closes itself through its own close.
 */
@SuppressWarnings("serial")
public abstract class BaseEditorFrame extends JFrame {

    protected BaseEditorFrame() {
        super();
    }

    /** Builds the window's contents and shows it. */
    public abstract void buildUi();
}
