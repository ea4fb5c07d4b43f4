package hms.geometry;

import hec.heclib.util.HecTime;
import hec.surface.MeshBathymetry;
import hec.surface.MeshBoundary;
import hec.surface.MeshGeometry;

import hms.model.basin.Subbasin2;
import hms.model.basin.mesh.TwoDConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Model class for geometries.
 * Holds data for the geometry.
 */
public class GeometryModel {

    /**
     * Title of the geometry.
     */
    private String _title;

    /**
     * Name of the geometry.
     */
    private String _geometryName;

    /**
     * Parameter sets mapped with keys of the parameter group names, values of the parameter sets.
     */
    private Map _parameterSets;

    /**
     * Mesh geometries mapped with keys of names and values of the mesh geometry objects.
     */
    private Map _meshGeometries;

    /**
     * Bathymetries mapped with keys of names and values of the bathymetry objects.
     */
    private Map _bathymetries;

    /**
     * Boundaries mapped with keys of names and values of boundary conditions.
     */
    private Map _boundaryMap;

    /**
     * List of geometry time series items.
     */
    private List _elements;

    /**
     * Subbasin associated with this geometry model.
     */
    private Subbasin2 _basin;

    /**
     * Current time.
     */
    private HecTime _timeCurrent;

    /**
     * Whether the current time option is true or false.
     */
    private boolean _useTimeCurrent;

    /**
     * Version of the geometry file format.
     */
    private String _fileFormatVersion = "";

    /**
     * Version of the geometry.
     */
    private String _geometryVersion = "";

    /**
     * Version of the input project file.
     */
    private String _projectVersion;

    /**
     * Name of the unit system for the model.
     */
    private String _unitSystemText = "";

    /**
     * Map of basin hydrologic elements.
     */
    private Map _basinElements;

    /**
     * Structure holding grid geometry parameters.
     */
    private GridArrays _gridArrays;

    /**
     * Constructs a geometry model.
     */
    public GeometryModel(String geometryName) {
        // The getters called below read fields that have not been assigned yet. The versions and
        // unit system therefore keep their empty initial text, and basin and project version stay
        // null.
        this._geometryName = geometryName;
        this._title = "";
        this._timeCurrent = new HecTime(10);
        this._timeCurrent.setCurrent();
        // The current-time option starts on, with the time taken when the model is built.
        this._useTimeCurrent = true;
        this._fileFormatVersion = getFileFormatVersion();
        this._geometryVersion = getGeometryVersion();
        this._basin = getBasin();
        this._projectVersion = getProjectVersion();
        this._unitSystemText = getUnitSystem();
        // All collections start empty and are created here, before any put or add method can run.
        this._elements = new ArrayList();
        this._parameterSets = new HashMap();
        this._meshGeometries = new HashMap();
        this._bathymetries = new HashMap();
        this._boundaryMap = new HashMap();
        this._basinElements  = new HashMap();
    }

    /**
     * Returns the parameter set for the specified parameter group name.
     * @param groupName parameter group name
     * @return parameter set
     */
    public ParameterSet getParameterSet(String groupName) {
        // Returns null when no set is stored under the group name.
        return (ParameterSet)this._parameterSets.get(groupName);
    }

    /**
     * Adds the parameter set with the specified parameter group name.
     * @param groupName parameter group name
     * @param params parameter set
     */
    public void putParameterSet(String groupName, ParameterSet params) {
        // Replaces any set already stored under the same group name.
        this._parameterSets.put(groupName, params);
    }

    /**
     * Returns the mesh geometry with the specified name.
     * @param name name
     * @return mesh geometry
     */
    public MeshGeometry getMeshGeometry(String name) {
        // Returns null when no mesh is stored under the name.
        return (MeshGeometry)this._meshGeometries.get(name);
    }

    /**
     * Returns the boundary elements.
     * @return boundary map
     */
    public Map getBoundaryMap() {
        // Returns the live map, so changes made by the caller change the model. getBoundaries
        // gives a read-only view instead.
        return this._boundaryMap;
    }

    /**
     * Adds the mesh geometry with the specified name.
     * @param name name
     * @param meshGeometry mesh geometry
     */
    public void putMeshGeometry(String name, MeshGeometry meshGeometry) {
        this._meshGeometries.put(name, meshGeometry);
    }

    /**
     * Returns the mesh bathymetry with the specified name.
     * @param name name
     * @return mesh bathymetry
     */
    public MeshBathymetry getMeshBathymetry(String name) {
        return (MeshBathymetry)this._bathymetries.get(name);
    }

    /**
     * Adds the mesh bathymetry with the specified name.
     * @param name name
     * @param meshBathymetry mesh bathymetry
     */
    public void putMeshBathymetry(String name, MeshBathymetry meshBathymetry) {
        this._bathymetries.put(name, meshBathymetry);
    }

    /**
     * Adds the storage area boundary.
     * @param name boundary name
     * @param boundary boundary
     * @param storageArea storage area
     */
    public void addBoundary(String name, MeshBoundary boundary, TwoDConnection storageArea) {
        // The boundary is keyed by the given name, but the storage area is keyed by its own
        // getName3(). A null storageArea throws only after the boundary has been stored.
        this._boundaryMap.put(name, boundary);
        this._basinElements.put(storageArea.getName(), storageArea);
    }

    /**
     * Returns the boundaries.
     * @return boundaries
     */
    public Collection getBoundaries() {
        // This read-only view is backed by the map, so boundaries added later still show up in it.
        return Collections.unmodifiableCollection(this._boundaryMap.values());
    }

    /**
     * Returns the number of faces.
     * @param name name
     * @return number of faces
     */
    public int getFaceCount(String name) {
        // Throws NullPointerException when no mesh is stored under the name.
        return getMeshGeometry(name).getNumberFaces();
    }

    /**
     * Returns the number of cells.
     * @param name name
     * @return number of cells
     */
    public int getCellCount(String name) {
        // One area per cell, so the length of the area array is the cell count.
        return getMeshGeometry(name).getCellAreas().length;
    }

    /**
     * Returns the basin elements.
     * @return basin elements
     */
    public Map getBasinElements() {
        // Returns the live map; values put through it must be TwoDConnection for
        // getAllElementItems to work.
        return this._basinElements;
    }

    /**
     * Returns a list of all basin time series items.
     * @return items
     */
    public List getAllElementItems() {
        // Each call builds a new list, so changing it does not affect the elements.
        List items = new ArrayList();

        // Any value that is not a TwoDConnection makes this cast fail.
        for (TwoDConnection basinElement : (Collection<TwoDConnection>)getBasinElements().values()) {
            // Inputs are appended in HashMap iteration order, not insertion order, and duplicates
            // are kept.
            items.addAll(basinElement.getInputs());
        }

        return items;
    }

    public String getGeometryName() { return this._geometryName; }

    /**
     * Returns the file format version.
     * @return file format version
     */
    public String getFileFormatVersion() { return this._fileFormatVersion; }

    /**
     * Returns the geometry version.
     * @return geometry version
     */
    public String getGeometryVersion() { return this._geometryVersion; }

    /**
     * Sets the geometry version.
     * @param geometryVersion geometry version
     */
    public void setGeometryVersion(String geometryVersion) {
        this._geometryVersion = geometryVersion;
    }

    /**
     * Sets the subbasin associated with the geometry model.
     * @param basin subbasin
     */
    public void setBasin(Subbasin2 basin) {
        this._basin = basin;
    }

    /**
     * Returns the basin.
     * @return basin
     */
    public Subbasin2 getBasin() { return this._basin; }

    /**
     * Returns the units system.
     * @return units
     */
    public String getUnitSystem() { return this._unitSystemText; }

    /**
     * Sets the unit system.
     * @param unitSystem unit system
     */
    public void setUnitSystem(String unitSystem) {
        // A null argument throws NullPointerException here.
        if (unitSystem.equals(this._unitSystemText))
        {
            return;
        }

        this._unitSystemText = unitSystem;
    }

    /**
     * Returns the project version.
     * @return project version
     */
    public String getProjectVersion() {
        return this._projectVersion;
    }

    /**
     * Sets the project version.
     * @param projectVersion project version
     */
    public void setProjectVersion(String projectVersion) {
        this._projectVersion = projectVersion;
    }

    /**
     * Returns the grid geometry parameters.
     * @return grid geometry parameters
     */
    public GridArrays getGridArrays() {
        // Stays null until setGridArrays is called; the constructor never creates one.
        return this._gridArrays;
    }

    /**
     * Sets the grid geometry parameters.
     * @param gridArrays grid geometry parameters
     */
    public void setGridArrays(GridArrays gridArrays) {
        this._gridArrays = gridArrays;
    }

    // The names the HDF import wizard (HdfImportDialog) uses.
    public void setSubbasin(Subbasin2 subbasin) { setBasin(subbasin); }
    /** The file the geometry was stored to, kept in the unit-system text by the import. */
    public String getIdentifier() { return getUnitSystem(); }
    /** The 2-D connections of the geometry by name. */
    public Map getCells() { return getBasinElements(); }
}
