package hms.gui.basin.editor;

import hms.model.basin.BasinElementListener;
import hms.model.basin.ElementModel;

class ElementNameListener extends BasinElementListener {

    final BasinDetailsPanel owner;

    ElementNameListener(BasinDetailsPanel owner, ElementModel basin) {
        super(basin);
        this.owner = owner;
    }

    /**
     * Only the new name is used. The label is updated and the panel's listeners are told to
     * refresh.
     */
    @Override
    public void nameChanged(String oldValue, String newValue) {
        owner.nameField.setLabelText(newValue);
        owner.fireRefresh();
    }
}
