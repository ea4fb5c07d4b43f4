package hms.model.data;

import hms.model.DataRegistry;
import hms.model.data.grid.DataItem;
import hms.model.data.grid.Grid;

/**
 * A listener of a grid registry that hears of grids through the Grid view of the registry's items
 * (a DSS grid entry or a file grid); items that are not Grids are passed over. Subclasses override
 * the reports they need.
 */
public class DataModelHandle extends DataListenerBase {

    public DataModelHandle(DataRegistry registry) {
        super(registry);
    }

    @Override
    public void gridAdded(DataItem item) {
        if (item instanceof Grid grid) {
            gridAdded(grid);
        }
    }

    @Override
    public void gridRemoved(DataItem item) {
        if (item instanceof Grid grid) {
            gridRemoved(grid);
        }
    }

    @Override
    public void gridRenamed(String oldName, DataItem item) {
        if (item instanceof Grid grid) {
            gridRenamed(oldName, grid);
        }
    }

    public void gridAdded(Grid grid) {
    }

    public void gridRemoved(Grid grid) {
    }

    public void gridRenamed(String oldName, Grid grid) {
    }
}
