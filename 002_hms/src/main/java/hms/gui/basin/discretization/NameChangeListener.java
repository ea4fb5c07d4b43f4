/*
 * Keeps a DeficitConstantRow's key in step with its basin element's name. It sets the new key
 * before firing a "name" property event, so listeners that redraw read the new name.
 */
package hms.gui.basin.discretization;

import hms.model.BasinChangeListener;
import hms.model.ModelElement;

class NameChangeListener extends BasinChangeListener {

    final DeficitConstantRow owner;

    NameChangeListener(final DeficitConstantRow owner, ModelElement e) {
        super(e);
        this.owner = owner;
    }

    @Override
    public void nameChanged(final String oldName, final String newName) {
        owner.name = newName;
        owner.changeSupport.firePropertyChange("name", oldName, newName);
    }
}
