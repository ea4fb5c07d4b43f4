/*
 * Updates the owning GroundwaterLayers' cached basin name when the model element is renamed, and
 * fires a "name" property change carrying the old and new names.
 */
package hms.gui.basin.discretization;

import hms.model.BasinChangeListener;
import hms.model.ModelElement;

class ElementNameAdapter extends BasinChangeListener {

    final GroundwaterLayers owner;

    ElementNameAdapter(GroundwaterLayers owner, ModelElement target) {
        super(target);
        this.owner = owner;
    }

    @Override public void onNameChanged(String old, String changed) {
        this.owner.basinName = changed;
        this.owner.changeSupport.firePropertyChange("name",old,changed);
    }

}
