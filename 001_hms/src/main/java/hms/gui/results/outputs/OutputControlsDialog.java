/*
 * Opens a modal, resizable output-control dialog, using the ensemble panel for ensemble analyses
 * and the standard panel otherwise.
 */
package hms.gui.results.outputs;

import hms.Messages;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

import java.awt.Frame;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class OutputControlsDialog  {

    private final JDialog dialog;
    private final ComputeResult specification;

    public OutputControlsDialog(Frame frame, ComputeResult spec) {
        dialog = new JDialog(frame);
        specification = spec;
    }

    public void show() {

        // All building happens later on the event dispatch thread; because the dialog is modal,
        // setVisible blocks inside this task until the dialog is hidden or disposed.
        SwingUtilities.invokeLater(() -> {

            dialog.setTitle(Messages.get("TS_Output_Controls_Title"));
            dialog.setResizable(true);

            // Ensure the close action is controlled by the components of this dialog.
            for (WindowListener l : dialog.getWindowListeners()) {
                dialog.removeWindowListener(l);
            }

            OutputControlsPanel p;

            if (specification.getType() == ComponentType.ENSEMBLE_ANALYSIS) {
                p = new EnsembleOutputControlsPanel(specification, dialog);
            } else {
                p = new OutputControlsPanel(specification, dialog);
            }

            dialog.setSize(800, 600);
            dialog.setModal(true);
            dialog.setLocationRelativeTo(dialog.getParent());
            dialog.getContentPane().add(p);
            // The panel hears the window-closing event and offers to save; the close operation
            // then disposes of the window.
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.addWindowListener(p);
            dialog.setVisible(true);
        });
    }
}
