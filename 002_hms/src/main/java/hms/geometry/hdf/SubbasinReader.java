package hms.geometry.hdf;

import hms.geometry.GeometryModel;

/**
 * Base for subbasin readers that fill a GeometryModel through the four read methods. Settings are
 * copied once from the builder.
 */
public abstract class SubbasinReader {

    private String _filePath;
    private String _subbasinName;
    private int _unitSystem;
    private String _description;
    private boolean _validate;

    /**
     * Constructor.
     * Copies the settings of the given builder.
     * @param builder Builder instance that called this constructor
     */
    public SubbasinReader(SubbasinReaderBuilder builder) {
        // Later changes to the builder do not reach this reader.
        this._filePath = builder.fileName;
        this._subbasinName = builder.subbasinName;
        this._description = builder.description;
        this._unitSystem = builder.unitSystem;
        this._validate = builder.validated;
    }

    /**
     * It provides a Builder instance for the subbasin reader.
     * @return the subbasin reader builder
     */
    public static SubbasinReaderBuilder createBuilder() {
        return new SubbasinReaderBuilder();
    }

    public abstract void readCells(GeometryModel geometryModel);

    public abstract void readFaces(GeometryModel geometryModel);

    public abstract void readNodes(GeometryModel geometryModel);

    public abstract void readPolylines(GeometryModel geometryModel);

    protected String getFilePath() { return this._filePath; }

    protected String getSubbasinName() { return this._subbasinName; }

    protected int getUnitSystem() { return this._unitSystem; }

    protected String getDescription() { return this._description; }

    public static SubbasinReaderBuilder builder() { return createBuilder(); }

    // The steps of storing an imported area (HdfImportDialog): the area's old group goes, its
    // geometry and settings are written, then its boundary lines replace the old ones.
    public void readProperties(GeometryModel geometryModel) { readFaces(geometryModel); }
    public void readSettings(GeometryModel geometryModel) { readCells(geometryModel); }
    public void readAttributes(GeometryModel geometryModel) { readPolylines(geometryModel); }
    public void readParameters(GeometryModel geometryModel) { readNodes(geometryModel); }

    // The steps of saving an edited 2D connection (TwoDConnectionPanel): the area's boundary lines
    // go, then its boundaries are written again with their conditions.
    public void updateBoundaries(GeometryModel geometryModel) { readPolylines(geometryModel); }
    public void updateConnections(GeometryModel geometryModel) { readNodes(geometryModel); }
}
