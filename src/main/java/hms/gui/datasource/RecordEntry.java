package hms.gui.datasource;

import hms.model.data.ControlEntry;

/**
 * A settings record with a file of its own (ControlRecord.getGroups); shown as the record names
 * it, the project keeping the record's file itself.
 */
class RecordEntry extends PathEntry {
    private final ControlEntry record;

    RecordEntry(ControlEntry record) {
        super(record.getName(), record.getDescription(), record.getPath());
        this.record = record;
    }

    @Override
    String modelPath() {
        return record.getPath();
    }

    /** The project names the record's file itself: the path is not taken. */
    @Override
    void writePath(String path) {
        setPath(record.getPath());
    }
}
