package hms.gui;

import hms.gui.components.table.WizardListener;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * The base of the wizards: a dialog of cards the wizard builds in {@link #initFrame()}'s empty
 * border layout. Cancelling or closing the window ends the wizard: it hears activationCleared
 * (its onClose, release) and is disposed.
 */
public class BaseWizardFrame extends JDialog implements WizardListener {

    private boolean ended;

    public BaseWizardFrame() {
        super((Window) null);
        init();
    }

    public BaseWizardFrame(Frame owner) {
        super(owner);
        init();
    }

    public BaseWizardFrame(Dialog owner) {
        super(owner);
        init();
    }

    private void init() {
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
    }

    /** Empties the wizard's window and gives it a border layout for the cards and buttons. */
    protected void initFrame() {
        getContentPane().removeAll();
        getContentPane().setLayout(new BorderLayout());
        ended = false;
    }

    /** Ends the wizard without finishing it. */
    public void cancel() {
        if (!ended) {
            ended = true;
            activationCleared();
        }
        setVisible(false);
        dispose();
    }

    /** The project the wizard was opened for has changed: the wizard ends, as on cancel. */
    public void reload() {
        cancel();
    }
}
