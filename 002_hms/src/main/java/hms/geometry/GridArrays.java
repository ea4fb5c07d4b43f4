package hms.geometry;

/**
 * Holds a level index and two tables. The tables are stored and returned by reference, so the
 * caller and this object share the same arrays.
 */
public class GridArrays {

    private int _levelIndex;
    private int[][] _indexTable;
    private double[][] _valueTable;

    /**
     * Default constructor.
     */
    public GridArrays() {
        // The tables are left null until their setters are called.
        this._levelIndex = 0;
    }

    /**
     * Sets the level index.
     * @param levelIndex the level index
     */
    public void setLevelIndex(int levelIndex) {
        this._levelIndex = levelIndex;
    }

    /**
     * Returns the index table.
     * @return the index table
     */
    public int[][] getIndexTable() {
        return this._indexTable;
    }

    /**
     * Sets the index table.
     * @param indexTable the index table
     */
    public void setIndexTable(int[][] indexTable) {
        this._indexTable = indexTable;
    }

    /**
     * Returns the value table.
     * @return the value table
     */
    public double[][] getValueTable() {
        return this._valueTable;
    }

    /**
     * Sets the value table.
     * @param valueTable the value table
     */
    public void setValueTable(double[][] valueTable) {
        this._valueTable = valueTable;
    }
}
