package hms.gui;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * The base of the editor windows that stand beside the main window: a non-modal dialog, disposed
 * when closed.
 */
public class BaseWindow extends JDialog {

    public BaseWindow() {
        super((Window) null);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }
}
