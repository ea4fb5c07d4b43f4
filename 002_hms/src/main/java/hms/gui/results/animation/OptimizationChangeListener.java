/*
 * Ties the toolbar to an optimization manager. A change to an optimization, or a rename reported
 * through either naming callback, queues the toolbar's refreshLater. The event details and old
 * names are not passed on; the toolbar gets only the request to refresh.
 */
package hms.gui.results.animation;

import hms.model.optimization.OptimizationAdapter;
import hms.model.optimization.OptimizationEvent;
import hms.model.optimization.OptimizationManager;

class OptimizationChangeListener extends OptimizationAdapter {
    final AnimationToolbar owner;

    public OptimizationChangeListener(AnimationToolbar owner, OptimizationManager m) {
        super(m);
        this.owner = owner;
    }

    @Override
    public void onOptimizationChanged(OptimizationEvent event) {
        this.owner.refreshLater();
    }

    @Override
    public void onOptimizationNameChanged(String oldName) {
        this.owner.refreshLater();
    }

    @Override
    public void onOptimizationNamed(OptimizationEvent event, String oldName) {
        this.owner.refreshLater();
    }
}
