/*
 * Mirrors basin name changes into BasinPanel's name field; unlike the details-panel listener, it
 * fires no refresh event.
 */
package hms.gui.basin.editor;

import hms.model.basin.Basin;
import hms.model.basin.ListenerBase;

class BasinPanelNameListener extends ListenerBase {

    final BasinPanel owner;

    BasinPanelNameListener(BasinPanel owner, Basin basin) {
        super(basin);
        this.owner = owner;
    }

    @Override
    public void nameChanged(String newValue) {
        owner.nameField.setLabelText(newValue);
    }
}
