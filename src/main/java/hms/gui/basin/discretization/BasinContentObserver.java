package hms.gui.basin.discretization;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinListener;

/**
 * Keeps a basin table in step with its basin: an element added to or removed from the basin
 * rebuilds the table's rows.
 */
class BasinContentObserver extends BasinListener {

    private final BasinTableModel owner;

    BasinContentObserver(BasinTableModel owner, Basin basin) {
        super(basin);
        this.owner = owner;
    }

    @Override
    public void onElementAdded(BasinElement4 element) {
        owner.rebuildRows();
    }

    @Override
    public void onElementRemoved(BasinElement4 element) {
        owner.rebuildRows();
    }
}
