package hms.gui.reservoir.outlet;

import hms.model.basin.hydraulics.ElementListener;
import hms.model.basin.hydraulics.StructureElement;

/**
 * Listener that refreshes the minimum and maximum discharge tables when the backing
 * {@link StructureElement} emits data-change events.
 */
class MinDischargeListener extends ElementListener {

    /** Owner panel that updates min/max table fields when data changes. */
    final MinMaxDischargeEditor owner;

    /**
     * Creates a listener bound to the owning editor panel.
     *
     * @param owner   panel to refresh when data changes
     * @param element structure element being edited
     */
    MinDischargeListener(final MinMaxDischargeEditor owner, final StructureElement element) {
        // The base class registers the listener on the element; this one listener serves both the
        // minimum and the maximum table.
        super(element);
        this.owner = owner;
    }

    @Override
    public void updateMinTable() {
        // The owner rereads the title from the element.
        owner.refreshMinDischarge();
    }

    @Override
    public void updateMaxTable() {
        owner.refreshMaxDischarge();
    }
    
}
