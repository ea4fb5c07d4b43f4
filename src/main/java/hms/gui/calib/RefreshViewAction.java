/*
 * Builds the forecast calibration dialog on its first run and relists its elements on each later
 * run; whether runSelector is still null tells the two apart. The first run creates the listeners,
 * the selector, the row panel inside a scroll pane and the buttons. It wires each control to the
 * shared listener through an action command, shows the dialog, then selects an element and sets
 * the title. Later runs only reload the selector's values and reselect the element being shown.
 */
package hms.gui.calib;

import hms.Hms;
import hms.Messages;
import hms.gui.selection.ValueSelector;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows the forecast calibration dialog's list of elements: the first time it builds the dialog
 * (the element selector, the rows of the element shown, the compute option and the apply, reset
 * and close buttons) and shows it; later it lists the basin's elements again.
 */
class RefreshViewAction implements Runnable {

    final ForecastCalibDialog dialog;
    final ActionListener listener;

    RefreshViewAction(ForecastCalibDialog dialog, ForecastCalibDialog listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Only a dialog that was built and has since been disposed is skipped; an unbuilt dialog,
        // with no selector yet, goes on to be built.
        if (!dialog.isDisplayable() && dialog.runSelector != null) {
            return;
        }
        if (dialog.runSelector != null) {
            // listed again without showing another element on the way
            dialog.runSelector.removeActionListener(listener);
            dialog.runSelector.setValues(dialog.collectRowPanels());
            dialog.runSelector.addActionListener(listener);
            // The element shown is reselected by name, since the selector's values were just
            // replaced.
            if (dialog.currentSeries != null) {
                dialog.selectRun(dialog.currentSeries.getName());
            }
            return;
        }
        dialog.calibListener = new CalibModelListener(dialog, dialog, dialog.basinSettings);
        dialog.runListener = new CalibBasinListener(dialog, dialog, dialog.basin);
        dialog.runSelector = new ValueSelector<>(dialog);
        dialog.itemPanel = new JPanel();
        dialog.itemPanel.setLayout(new BoxLayout(dialog.itemPanel, BoxLayout.Y_AXIS));
        dialog.scrollPane = new JScrollPane(dialog.itemPanel);

        dialog.runSelector.setValues(dialog.collectRowPanels());
        // Action commands tell the shared listener which control fired: select_point,
        // compute_option, apply, reset or close.
        dialog.runSelector.setActionCommand("select_point");
        dialog.runSelector.addActionListener(listener);
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEADING));
        top.add(new JLabel(Messages.getString("ForecastCalibEditor_Element")));
        top.add(dialog.runSelector);

        dialog.computeCheckBox = new JCheckBox(Messages.getString("ForecastCalibEditor_ComputeOption"));
        // Starts from the program setting; later changes to the settings reach it through the
        // dialog's refreshComputeOption.
        dialog.computeCheckBox.setSelected(Hms.hmsEngine().programSettings().isComputeOption());
        dialog.computeCheckBox.setActionCommand("compute_option");
        dialog.computeCheckBox.addActionListener(listener);
        dialog.applyButton = button("apply", "ForecastCalibEditor_ApplyButton");
        dialog.resetButton = button("reset", "ForecastCalibEditor_ResetButton");
        dialog.closeButton = button("close", "ForecastCalibEditor_CloseButton");
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(dialog.computeCheckBox);
        buttons.add(dialog.applyButton);
        buttons.add(dialog.resetButton);
        buttons.add(dialog.closeButton);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        content.add(top, BorderLayout.NORTH);
        content.add(dialog.scrollPane, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        dialog.getContentPane().add(content);
        dialog.setSize(560, 360);
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);

        // The selector's entries are copied so that the first element to show can be looked up by
        // name.
        Vector<String> names = new Vector<>();
        for (int i = 0; i < dialog.runSelector.getItemCount(); i++) {
            names.add(dialog.runSelector.getItemAt(i));
        }
        // Prefers the edited element when the selector lists it, else the first entry; for
        // example, entries A and B with edited element C gives A, and no entries selects nothing.
        String first = dialog.editedRun != null && names.contains(dialog.editedRun.getName())
                ? dialog.editedRun.getName() : names.isEmpty() ? null : names.get(0);
        if (first != null) {
            dialog.selectRun(first);
        }
        dialog.updateTitle();
    }

    /**
     * Each button takes its label from key and its tool tip from key plus _TT, and reports command
     * to the shared listener.
     */
    private JButton button(String command, String key) {
        JButton button = new JButton(Messages.getString(key));
        button.setToolTipText(Messages.getString(key + "_TT"));
        button.setActionCommand(command);
        button.addActionListener(listener);
        return button;
    }
}
