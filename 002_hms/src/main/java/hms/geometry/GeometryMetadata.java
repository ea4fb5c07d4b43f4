package hms.geometry;

import hec.heclib.util.HecDouble;

/**
 * Plain holder for a geometry's unit system code, name, version, description and elevation datum.
 * Setters store the given reference, so a null or shared HecDouble is kept as passed.
 */
public class GeometryMetadata {

    /**
     * Stays 0 until setUnitSystem is called; the constructor does not touch it.
     */
    private int _unitSystem = 0;
    private String _name;
    private String _version;
    private String _comments;
    private HecDouble _elevationDatum;

    /**
     * Default constructor.
     */
    public GeometryMetadata() {
        // Text fields start empty and the datum starts as a new HecDouble, so a fresh instance
        // holds no null fields.
        setName("");
        setVersion("");
        setDescription("");
        setElevationDatum(new HecDouble());
    }

    /**
     * Returns the unit system.
     * @return the unit system
     */
    public int getUnitSystem() {
        return this._unitSystem;
    }

    /**
     * Sets the unit system.
     * @param unitSystem the unit system
     */
    public void setUnitSystem(int unitSystem) {
        this._unitSystem = unitSystem;
    }

    /**
     * Returns the geometry name.
     * @return the geometry name
     */
    public String getName() {
        return this._name;
    }

    /**
     * Sets the geometry name.
     * @param name the geometry name
     */
    public void setName(String name) {
        this._name = name;
    }

    /**
     * Returns the geometry version.
     * @return the geometry version
     */
    public String getVersion() {
        return this._version;
    }

    /**
     * Sets the geometry version.
     * @param version the geometry version
     */
    public void setVersion(String version) {
        this._version = version;
    }

    /**
     * Sets the description.
     * @param description the description
     */
    public void setDescription(String description) {
        // The description is held in the _comments field.
        this._comments = description;
    }

    /**
     * Sets the elevation datum.
     * @param elevationDatum the elevation datum
     */
    public void setElevationDatum(HecDouble elevationDatum) {
        this._elevationDatum = elevationDatum;
    }

    /** A boundary line's 2-D area (its SA-2D column, kept as version). */
    public String getAreaName() { return getVersion(); }
    /** The subbasin a boundary line connects, which the line is named after. */
    public String getSubbasinName() { return getName(); }
}
