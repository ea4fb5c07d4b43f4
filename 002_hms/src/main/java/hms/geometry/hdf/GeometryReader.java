package hms.geometry.hdf;

import hdf.object.FileFormat;

import hec.heclib.util.HecDouble;

import hms.geometry.GeometryModel;
import hms.geometry.GridArrays;
import hms.model.basin.Subbasin2;

import java.util.Map;

import org.locationtech.jts.geom.LineString;

/**
 * Base for geometry readers. Settings are copied once from the builder, so changing the builder
 * later does not affect an existing reader.
 */
public abstract class GeometryReader {

    private String _filePath;
    private String _projectName;
    private String _units;
    private String _description;
    private Subbasin2 _subbasin;
    private String _subbasinName;
    private boolean _doOutputBounds;
    private int _unitSystem;
    private boolean _checkFileAndProjectExist;

    /**
     * Constructor.
     * Copies the settings of the given builder.
     * @param builder Builder instance that called this constructor
     */
    public GeometryReader(GeometryReaderBuilder builder) {
        // Reference fields such as the subbasin are shared with the builder, not copied.
        this._filePath = builder.fileName;
        this._projectName = builder.projectName;
        this._units = builder.units;
        this._description = builder.description;
        this._subbasin = builder.basin;
        this._subbasinName = builder.subbasinName;
        this._doOutputBounds = builder.includeGrid;
        this._unitSystem = builder.unitSystem;
        this._checkFileAndProjectExist = builder.validated;
    }

    /**
     * It provides a Builder instance for the geometry reader.
     * @return the geometry reader builder
     */
    public static GeometryReaderBuilder createBuilder() {
        return new GeometryReaderBuilder();
    }

    public abstract void readCells(GeometryModel geometryModel);

    public abstract void readFaces(GeometryModel geometryModel);

    public abstract Map getNodeAttributes();

    public abstract Map getCellAttributes();

    public abstract Map getFaceAttributes();

    public abstract GridArrays openGeometry(FileFormat fileFormat, int fileId, int levelIndex) throws Exception;

    public abstract LineString buildLine(GridArrays gridArrays, String id, Map parts);

    protected String getFilePath() {
        return this._filePath;
    }

    protected String getProjectName() { return this._projectName; }

    protected String getDescription() {
        return this._description;
    }

    protected Subbasin2 getBasin() {
        return this._subbasin;
    }

    protected boolean isDoOutputBounds() { return this._doOutputBounds; }

    /**
     * NaN, or the undefined value an unset column was written with, gives an unset HecDouble. Otherwise the precision rises from 1 until the text form
     * parses back to the same float, stopping at 9 even if it never matches. For example, 0.25
     * needs a precision of 2.
     */
    protected HecDouble toHecDouble(float value) {
        HecDouble dblValue = new HecDouble();

        if (!Float.isNaN(value)) {
            int precision = 1;

            dblValue.set(value, precision);

            while (dblValue.isDefined() && (Float.parseFloat(dblValue.toString()) != value) && (precision < 9)) {
                precision++;

                dblValue.set(value, precision);
            }
        }

        return dblValue;
    }

    /** The 2-D flow areas' settings, keyed by area name (getFaceAttributes). */
    public Map getAreaParameters() { return getFaceAttributes(); }
    /** The boundary condition lines, keyed by line name (getNodeAttributes). */
    public Map getMetadata() { return getNodeAttributes(); }
    /** The file's root attributes (Projection, Units System, ...) by name. */
    public Map getAttributes() { return new GeometryAttributeReader(getFilePath()).readFileAttributes(); }
}
