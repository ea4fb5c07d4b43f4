package hms.model.met.frequency;

import hec.heclib.util.HecTime;

import hms.model.data.PairedDataNode;
import hms.model.data.TableData;

/**
 * Watches the area reduction table of a table depth-area reduction: when the table's data
 * change, the reduction's method refreshes its dependents, which then use the new factors.
 * dispose stops the watching.
 */
class AreaReducer extends PairedDataNode {

    private final TableAreaReduction reduction;

    AreaReducer(TableAreaReduction reduction, TableData table) {
        super(table);
        this.reduction = reduction;
    }

    @Override
    public void onTimeChanged(HecTime time) {
        if (reduction.getOwner() != null) {
            reduction.getOwner().refreshDependents();
        }
    }

    public void dispose() {
        detach();
    }
}
