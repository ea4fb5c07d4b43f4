/*
 * Each constant pairs a dataset or column name with a datatype code and a byte width for one
 * attribute of a geometry line. Three of the four share code 3 with width 32, and LENGTH alone
 * uses code 1 with width 4.
 */
package hms.geometry.hdf;

enum GeometryAttribute {

    NAME("Name", 3, 32),
    TWO_D_AREA_NAME("SA-2D", 3, 32),
    TYPE("Type", 3, 32),
    LENGTH("Length", 1,4);
    ;

    private String _datasetName;
    private int _datatype;
    private int _typeNumberBytes;

    GeometryAttribute(String datasetName, int datatype, int typeNumberBytes) {
        this._datasetName = datasetName;
        this._datatype = datatype;
        this._typeNumberBytes = typeNumberBytes;
    }

    public String getDatasetName() { return this._datasetName; }

    public int getDatatype() { return this._datatype; }

    public int getTypeNumberBytes() { return this._typeNumberBytes; }
}
