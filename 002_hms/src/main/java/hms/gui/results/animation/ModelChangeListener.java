/*
 * Listens to a data set through the model adapter and queues the toolbar's refreshLater when a
 * model changes or is renamed. All three callbacks take the same path, and neither the event nor
 * the old name reaches the toolbar.
 */
package hms.gui.results.animation;

import hms.model.DataRegistry;
import hms.model.dataset.DataSet;
import hms.model.modelset.ModelAdapter;
import hms.ModelEvent;

class ModelChangeListener extends ModelAdapter {
    final AnimationToolbar owner;

    public ModelChangeListener(AnimationToolbar owner, DataSet r) {
        super(r);
        this.owner = owner;
    }

    @Override
    public void onModelChanged(ModelEvent event) {
        this.owner.refreshLater();
    }

    @Override
    public void onNameChanged(String oldName) {
        this.owner.refreshLater();
    }

    @Override
    public void onModelNamed(ModelEvent event, String oldName) {
        this.owner.refreshLater();
    }
}
