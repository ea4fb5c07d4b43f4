package hms.gui.calib;

import hms.Messages;
import hms.gui.BaseDialog;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The ApplyResetCloseEditor class is an abstract class for dialog boxes with the apply,
 * reset and close buttons and optional compute when done check box.
 */
public abstract class ApplyResetCloseEditor extends BaseDialog implements ActionListener {
    public ApplyResetCloseEditor() {
        /* Do Nothing */
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onApply() {
        /* Do Nothing */
    }

    /**
     * Used by subclasses to create the optional Compute Option checkbox
     */
    protected ComputeOptionPanel createOptionPanel() {
        // The panel keeps this editor as its owner.
        return new ComputeOptionPanel(this);
    }

    /**
     * Used by subclasses to create the common button panel for this kind of dialog.
     */
    protected JPanel createButtonPanel() {
        // All three buttons report to this dialog's actionPerformed and are told apart by their
        // action commands. Only "apply" is handled here, so reset and close do nothing unless a
        // subclass overrides actionPerformed.
        applyButton = new JButton(Messages.getString("ForecastCalibEditor_ApplyButton"));
        applyButton.setToolTipText(Messages.getString("ForecastCalibEditor_ApplyButton_TT"));
        applyButton.setActionCommand("apply");
        applyButton.setEnabled(true);
        applyButton.addActionListener(this);

        resetButton = new JButton(Messages.getString("ForecastCalibEditor_ResetButton"));
        resetButton.setToolTipText(Messages.getString("ForecastCalibEditor_ResetButton_TT"));
        resetButton.setActionCommand("reset");
        resetButton.setEnabled(true);
        resetButton.addActionListener(this);

        closeButton = new JButton(Messages.getString("ForecastCalibEditor_CloseButton"));
        closeButton.setToolTipText(Messages.getString("ForecastCalibEditor_CloseButton_TT"));
        closeButton.setActionCommand("close");
        closeButton.setEnabled(true);
        closeButton.addActionListener(this);

        JPanel buttonPanel = new JPanel();
        // Trailing alignment keeps the apply, reset and close buttons together at the end of the
        // row.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        buttonPanel.add(applyButton);
        buttonPanel.add(resetButton);
        buttonPanel.add(closeButton);

        return buttonPanel;
    }

    /**
     * Must be overridden by subclasses to actually do the work.
     */
    protected abstract int applyChanges();

    public void actionPerformed(ActionEvent e) {
        // The result of applyChanges is ignored here, and onApply is not called from this handler.
        if (e.getActionCommand().compareTo("apply") == 0) {
            applyChanges();
        }
    }

    private JButton applyButton;
    private JButton resetButton;
    private JButton closeButton;
}
