/*
 * A small replacement of an outside library class (hec.heclib.grid.GridData), written from the
 * project's own calls; only the members the project uses.
 *
 * The values of one grid with its header: one float per cell, row by row from the southern row
 * up, each row from west to east. Cells are addressed by absolute index (the header's lower-left
 * cell index plus the offset); cells outside the grid read as the missing value
 * (-3.4028234663852886E38) and ignore writes.
 */
package hec.heclib.grid;

public class GridData {

    private static final double MISSING = -3.4028234663852886E38;

    private float[] data;
    private GridInfo gridInfo;

    public GridData() {
    }

    public void initGridData(float[] data, GridInfo info) {
        this.data = data;
        this.gridInfo = info;
    }

    public float[] getData() {
        return data;
    }

    public GridInfo getGridInfo() {
        return gridInfo;
    }

    private int indexOf(int i, int j) {
        if (data == null || gridInfo == null) {
            return -1;
        }
        int x = i - gridInfo.getLowerLeftCellX();
        int y = j - gridInfo.getLowerLeftCellY();
        int nx = gridInfo.getNumberOfCellsX();
        if (x < 0 || y < 0 || x >= nx || y >= gridInfo.getNumberOfCellsY()) {
            return -1;
        }
        int index = y * nx + x;
        return index < data.length ? index : -1;
    }

    /** The value of the cell at absolute index (i, j). */
    public double getValueAt(int i, int j) {
        int index = indexOf(i, j);
        return index < 0 ? MISSING : data[index];
    }

    public void setValueAt(int i, int j, double value) {
        int index = indexOf(i, j);
        if (index >= 0) {
            data[index] = (float) value;
        }
    }
}
