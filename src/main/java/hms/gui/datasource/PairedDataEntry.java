package hms.gui.datasource;

import hms.model.data.PairedData;

/**
 * A paired-data table stored in a DSS file: the file (in the PairedData contract the table's
 * file is getUnits, set with indexOf).
 */
class PairedDataEntry extends PathEntry {
    private final PairedData data;

    PairedDataEntry(PairedData data) {
        super(data.getFullName(), String.valueOf(data.getType()), data.getUnits());
        this.data = data;
    }

    @Override
    String modelPath() {
        return data.getUnits();
    }

    @Override
    void writePath(String path) {
        data.indexOf(path, false, false);
        // values read from the old file are read again from the new one
        data.refresh();
    }
}
