package hms.gui.datasource;

import hms.model.data.GridRecord;

/** A grid read from a DSS file (the grid store's records): the file it reads. */
class GageEntry extends PathEntry {
    private final GridRecord grid;

    GageEntry(GridRecord grid) {
        super(grid.getName(), String.valueOf(grid.getType()), grid.getFileName());
        this.grid = grid;
    }

    @Override
    String modelPath() {
        return grid.getFileName();
    }

    @Override
    void writePath(String path) {
        grid.setFileName(path, true);
    }
}
