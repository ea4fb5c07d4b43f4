package hms.gui.basin.discretization;

import hms.model.BasinChangeListener;
import hms.model.ModelElement;

/**
 * Tells the listeners of a structured discretization row when its subbasin is renamed; the row reads
 * the name from the subbasin, so only the table has to be told.
 */
class StructuredBasinRowListener extends BasinChangeListener {

    final StructuredBasinRow owner;

    StructuredBasinRowListener(StructuredBasinRow owner, ModelElement subbasin) {
        super(subbasin);
        this.owner = owner;
    }

    @Override
    public void onNameChanged(String oldName, String newName) {
        owner.changeSupport.firePropertyChange("name", oldName, newName);
    }
}
