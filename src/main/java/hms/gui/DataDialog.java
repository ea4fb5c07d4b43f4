package hms.gui;

import hms.Messages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The window that shows the compute of one named compute of the project (003's ShowDialogTask
 * opens it near the main window before the compute starts): the compute's name and the state of
 * its compute, with a Close button. A failed compute is shown again (redisplay) for the user to
 * read.
 */
public class DataDialog extends JDialog {

    /** The open windows by the name of the compute they show. */
    private static final Map<String, DataDialog> OPEN = new HashMap<>();

    private final String computeName;
    private final JLabel statusLabel = new JLabel(Messages.getString("DAD_Computing"));

    /** A window owned by the frame, with the title given, at the point given. */
    public DataDialog(Frame owner, String name, String title, Point location) {
        super(owner, title != null ? title : name, false);
        this.computeName = name;
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JLabel(name), BorderLayout.NORTH);
        content.add(statusLabel, BorderLayout.CENTER);
        JButton closeButton = new JButton(Messages.getString("DAD_Close"));
        closeButton.addActionListener(e -> closeDialog());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttons.add(closeButton);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        pack();
        setLocation(location);
    }

    /** Shows the window (it does not wait for the user). */
    public void display() {
        synchronized (OPEN) {
            OPEN.put(computeName, this);
        }
        setVisible(true);
    }

    /** The compute failed: the window says so and comes to the front again. */
    public void redisplay() {
        SwingUtilities.invokeLater(() -> {
            statusLabel.setText(Messages.getString("DAD_Failed"));
            setVisible(true);
            toFront();
        });
    }

    public void closeDialog() {
        synchronized (OPEN) {
            OPEN.remove(computeName, this);
        }
        dispose();
    }

    /** Tells the open window of the compute, if any, that its compute ended with a result of 0 or more. */
    public static void computeEnded(String name, int result) {
        if (result < 0) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            DataDialog dialog;
            synchronized (OPEN) {
                dialog = OPEN.get(name);
            }
            if (dialog != null) {
                dialog.statusLabel.setText(Messages.getString("DAD_Done"));
            }
        });
    }
}
