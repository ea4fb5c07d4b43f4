package hms.gui.datasource;

import hms.model.data.grid.DataItem;

/** A grid read from its own file (ASCII, GeoTIFF): the file it reads. */
class FileGridEntry extends PathEntry {
    private final DataItem grid;

    FileGridEntry(DataItem grid) {
        super(grid.getName3(), String.valueOf(grid.getType()), grid.getDataSource().getFilePath());
        this.grid = grid;
    }

    @Override
    String modelPath() {
        return grid.getDataSource().getFilePath();
    }

    @Override
    void writePath(String path) {
        grid.getDataSource().setFileName(path);
    }
}
