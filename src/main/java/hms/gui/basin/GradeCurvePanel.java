package hms.gui.basin;

import hms.gui.combo.TableEditor;

import javax.swing.SwingUtilities;

/**
 * The grade curve choice of the subbasin's erosion tab: besides following the element's curve
 * name, it rebuilds its list of grade curves from the project's diameter-percent tables through
 * {@link RefreshGradeCurveTask}, keeping the chosen curve where it still stands.
 */
public class GradeCurvePanel extends hms.gui.editor.GradeCurvePanel {

    /** The grade curve chooser. */
    final TableEditor gradeCurveCombo;

    /** Set once the tab is disposed; later refresh tasks do nothing. */
    boolean disposed;

    /**
     * Creates the panel over the tab's chooser.
     *
     * @param gradeCurveCombo the grade curve chooser
     */
    public GradeCurvePanel(TableEditor gradeCurveCombo) {
        super(gradeCurveCombo);
        this.gradeCurveCombo = gradeCurveCombo;
    }

    /** Rebuilds the list of grade curves in the event thread. */
    public void refreshCurves() {
        Runnable task = new RefreshGradeCurveTask(this);
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    /**
     * Enables or disables the chooser.
     *
     * @param enabled true to enable
     */
    void updateState(boolean enabled) {
        gradeCurveCombo.setEnabled(enabled);
    }

    /** Marks the panel disposed and closed. */
    public void dispose() {
        disposed = true;
        close();
    }
}
