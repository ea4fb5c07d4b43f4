package hms.model.met.frequency;

import hms.model.ModelComponent;
import hms.model.data.DataListenerBase;
import hms.model.data.grid.DataItem;

/**
 * Watches the project's grids for a hypothetical storm that takes its depths from a
 * precipitation-frequency grid: a removed grid is let go, a replaced one is taken in its place,
 * and a renamed one is taken under its new name (the storm, changed, writes it).
 */
class StormDataListener extends DataListenerBase {

    private final HypotheticalStorm storm;

    StormDataListener(HypotheticalStorm storm, ModelComponent grids) {
        super(grids);
        this.storm = storm;
    }

    @Override
    public void onRecordRemoved(DataItem item) {
        if (item != null && item == storm.getPrecipFreqGrid()) {
            storm.setPrecipFreqGrid(null);
        }
    }

    @Override
    public void onRecordReplaced(DataItem oldItem, DataItem newItem) {
        if (oldItem != null && oldItem == storm.getPrecipFreqGrid()) {
            storm.setPrecipFreqGrid(newItem);
        }
    }

    @Override
    public void onNameChanged(String oldName, DataItem item) {
        // the renamed grid is a copy under the new name: the storm's grid of that kind and old name gives way to it
        DataItem grid = storm.getPrecipFreqGrid();
        if (item != null && grid != null && grid.getType() == item.getType() && grid.getName().equals(oldName)) {
            storm.setPrecipFreqGrid(item);
            storm.markChanged();
        }
    }
}
