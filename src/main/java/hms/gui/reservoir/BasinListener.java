package hms.gui.reservoir;

import hms.model.basin.Basin;
import hms.model.basin.ListenerBase;

/** Keeps the basin name a reservoir panel shows (ElementBasinPanel) in step with the basin's. */
class BasinListener extends ListenerBase {
    final ElementBasinPanel owner;

    BasinListener(ElementBasinPanel owner, Basin basin) {
        super(basin);
        this.owner = owner;
    }

    /** typeValue is null until the owner's initComponents has run. */
    @Override
    public void nameChanged(String newName) {
        if (owner.typeValue != null) {
            owner.typeValue.updateText(newName);
        }
    }
}
