package hms.gui.results.animation;

import hms.model.element.ComputeResult;
import hms.model.element.DataSelection;
import hms.model.element.ResultListener;
import hms.model.project.Project2;

import javax.swing.SwingUtilities;

/**
 * Watches one compute selection and refreshes the toolbar after its results finish loading.
 */
class ComputeStateListener extends ResultListener {
    final AnimationToolbar owner;

    public ComputeStateListener(AnimationToolbar owner, DataSelection c) {
        super(c);
        this.owner = owner;
    }

    @Override
    public void onResultChanged(Project2 r, boolean resultLoaded) {
        ComputeResult c = r == null ? null : r.getComputeResult();
        // Runs that have no compute result are ignored, and analyses (no window).
        if (c == null) {
            return;
        }

        if (resultLoaded && c.hasResults()) {
            // the animation is prepared again from the new results, not kept from the last ones
            SwingUtilities.invokeLater(this.owner::stopAnimation);
            this.owner.refreshLater();
        }
    }
}
