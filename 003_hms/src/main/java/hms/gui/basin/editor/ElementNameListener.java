/*
 * Copies an element's new name into the BasinDetailsPanel name field and fires the panel's refresh
 * event; the old name passed in is ignored.
 */
package hms.gui.basin.editor;

import hms.model.basin.BasinElementListener;
import hms.model.basin.BasinElement2;

class ElementNameListener extends BasinElementListener {

    final BasinDetailsPanel owner;

    ElementNameListener(BasinDetailsPanel owner, BasinElement2 basin) {
        super(basin);
        this.owner = owner;
    }

    @Override
    public void nameChanged(String oldValue, String newValue) {
        owner.nameField.setLabelText(newValue);
        owner.fireRefresh();
    }
}
