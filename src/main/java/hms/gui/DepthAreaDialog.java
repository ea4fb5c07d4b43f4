package hms.gui;

import hms.Messages;
import hms.model.deptharea.DepthAreaAnalysis;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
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
 * The window that shows the compute of one depth-area analysis (003's ImportAllTask opens one per
 * analysis of a batch): the analysis's name and the state of its compute, with a Close button.
 * Close mode 1 (the default) keeps the window open when the compute is done; close mode 0 closes
 * it then. While closing is disabled neither the button nor the window's close box closes it. A
 * failed compute (reportFailure) always stays open, with closing enabled, for the user to read.
 */
public class DepthAreaDialog extends JDialog {

    /** The open windows by the name of the analysis they show. */
    private static final Map<String, DepthAreaDialog> OPEN = new HashMap<>();

    private final String analysisName;
    private final JLabel statusLabel = new JLabel(Messages.getString("DAD_Computing"));
    private final JButton closeButton = new JButton(Messages.getString("DAD_Close"));
    private int closeMode = 1;

    /** A window owned by the frame, placed over the component. */
    public DepthAreaDialog(Frame owner, DepthAreaAnalysis analysis, Component relativeTo) {
        super(owner, analysis.getName(), false);
        this.analysisName = analysis.getName();
        build();
        setLocationRelativeTo(relativeTo);
    }

    /** A window with no owner. */
    public DepthAreaDialog(DepthAreaAnalysis analysis) {
        this(null, analysis, null);
    }

    private void build() {
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JLabel(analysisName), BorderLayout.NORTH);
        content.add(statusLabel, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttons.add(closeButton);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        closeButton.addActionListener(e -> closeDialog());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /** 0: the window closes when the compute is done; 1: it stays open. */
    public void setCloseMode(int mode) {
        closeMode = mode;
    }

    public void setCloseEnabled(boolean enabled) {
        closeButton.setEnabled(enabled);
        setDefaultCloseOperation(enabled ? WindowConstants.DISPOSE_ON_CLOSE : WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    /** Shows the window (it does not wait for the user). */
    public void display() {
        synchronized (OPEN) {
            OPEN.put(analysisName, this);
        }
        pack();
        setVisible(true);
    }

    /** The compute failed: the window says so and may be closed. */
    public void reportFailure() {
        SwingUtilities.invokeLater(() -> {
            statusLabel.setText(Messages.getString("DAD_Failed"));
            setCloseEnabled(true);
        });
    }

    /** The compute is done: the window says so, and closes in close mode 0. */
    void computeDone() {
        statusLabel.setText(Messages.getString("DAD_Done"));
        setCloseEnabled(true);
        if (closeMode == 0) {
            closeDialog();
        }
    }

    public void closeDialog() {
        synchronized (OPEN) {
            OPEN.remove(analysisName, this);
        }
        dispose();
    }

    /**
     * Tells the open window of the analysis, if any, that its compute ended: a result of 0 or more
     * marks it done; a failure is left to reportFailure.
     */
    public static void computeEnded(String analysisName, int result) {
        if (result < 0) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            DepthAreaDialog dialog;
            synchronized (OPEN) {
                dialog = OPEN.get(analysisName);
            }
            if (dialog != null) {
                dialog.computeDone();
            }
        });
    }
}
