package hms.model.data;

import hms.ParamRange;
import hms.model.data.grid.DataItemAdapter;

/**
 * Observer of a grid record for the tables and editors that show it: told of each change of the
 * record (name, data source type, stored entries, DSS file and pathname, reference height, lookup
 * table use, storm center). Subclasses override the changes they show.
 */
public class GridTableAdapter extends DataItemAdapter {

    public GridTableAdapter(GridRecord record) {
        super(record);
    }

    public void nameChanged(String name) {
    }

    public void dataSourceTypeChanged(GridEntryType type) {
    }

    public void entryAdded(String fPart, String pathname) {
    }

    public void entryRemoved(String fPart, String pathname) {
    }

    public void fileNameChanged(String fileName) {
    }

    public void pathnameChanged(String pathname) {
    }

    public void fileAndPathnameChanged(String fileName, String pathname) {
    }

    public void referenceHeightChanged(ParamRange referenceHeight) {
    }

    public void lookupTableUsageChanged(boolean used) {
    }

    public void stormCenterChanged() {
    }
}
