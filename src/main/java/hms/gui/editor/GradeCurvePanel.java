package hms.gui.editor;

import hms.gui.combo.TableEditor;

import javax.swing.SwingUtilities;

/**
 * The grade curve choice of a sediment tab: the diameter-percent table chooser whose selection
 * follows the element's grade curve name through {@link SelectGradeCurveTask}.
 */
public class GradeCurvePanel {

    /** The grade curve chooser. */
    final TableEditor curveCombo;

    /** Set once the tab closes; later selection tasks do nothing. */
    boolean closed;

    /**
     * Creates the panel over the tab's chooser.
     *
     * @param curveCombo the grade curve chooser
     */
    public GradeCurvePanel(TableEditor curveCombo) {
        this.curveCombo = curveCombo;
    }

    /**
     * Selects the named grade curve in the event thread ("none" for a null or empty name).
     *
     * @param curveName the grade curve name
     */
    public void selectCurve(String curveName) {
        Runnable task = new SelectGradeCurveTask(this, curveName);
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    /** Marks the panel closed. */
    public void close() {
        closed = true;
    }
}
