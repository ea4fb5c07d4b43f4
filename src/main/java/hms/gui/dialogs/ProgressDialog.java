package hms.gui.dialogs;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A small dialog with a message and a running progress bar, shown while a long task works.
 * {@link #open()} shows it without blocking the task; {@link #close()} takes it away. Both may be
 * called from any thread.
 */
public class ProgressDialog extends JDialog {

    private final JLabel messageLabel = new JLabel();
    private final JProgressBar bar = new JProgressBar();

    public ProgressDialog() {
        super((Window) null);
        build("", "");
    }

    public ProgressDialog(Frame owner, String title, String message) {
        super(owner, title, false);
        build(title, message);
    }

    public ProgressDialog(Dialog owner, String title, String message) {
        super(owner, title, false);
        build(title, message);
    }

    private void build(String title, String message) {
        setTitle(title);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        messageLabel.setText(message);
        bar.setIndeterminate(true);
        JPanel panel = new JPanel(new BorderLayout(8, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(messageLabel, BorderLayout.NORTH);
        panel.add(bar, BorderLayout.CENTER);
        setContentPane(panel);
        pack();
        setSize(Math.max(getWidth(), 360), getHeight());
    }

    public void setMessage(String message) {
        SwingUtilities.invokeLater(() -> messageLabel.setText(message));
    }

    public String getMessage() {
        return messageLabel.getText();
    }

    /** Shows the dialog next to its owner, without waiting for it. */
    public void open() {
        Runnable show = () -> {
            setLocationRelativeTo(getOwner());
            setVisible(true);
        };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }

    /** Takes the dialog away. */
    public void close() {
        if (SwingUtilities.isEventDispatchThread()) {
            dispose();
        } else {
            SwingUtilities.invokeLater(this::dispose);
        }
    }
}
