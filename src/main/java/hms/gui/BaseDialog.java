package hms.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * The base of the program's dialogs and wizards: an owned, non-modal dialog that is disposed
 * when closed, with a busy state (wait cursor) for long steps.
 */
public class BaseDialog extends JDialog {

    public BaseDialog() {
        super((Window) null);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    public BaseDialog(Frame owner) {
        super(owner);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    public BaseDialog(Dialog owner) {
        super(owner);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /** Starts the dialog's controls: an empty content pane with a border layout. */
    protected void buildControlsInit() {
        getContentPane().removeAll();
        getContentPane().setLayout(new BorderLayout());
    }

    /** Shows the wait cursor over the dialog while it is busy. */
    public void setBusy(boolean busy) {
        setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
    }

    /** Hides and disposes the dialog. */
    public void closeDialog() {
        setVisible(false);
        dispose();
    }
}
