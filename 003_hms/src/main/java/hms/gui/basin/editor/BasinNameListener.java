/*
 * Keeps the basin-name field of a BasinDetailsPanel in step with the basin's name and fires the
 * panel's refresh event after each change.
 */
package hms.gui.basin.editor;

import hms.model.basin.Basin;
import hms.model.basin.ListenerBase;

class BasinNameListener extends ListenerBase {

    final BasinDetailsPanel owner;

    BasinNameListener(BasinDetailsPanel owner, Basin basin) {
        super(basin);
        this.owner = owner;
    }

    @Override
    public void nameChanged(String newValue) {
        owner.basinNameField.setLabelText(newValue);
        owner.fireRefresh();
    }
}
