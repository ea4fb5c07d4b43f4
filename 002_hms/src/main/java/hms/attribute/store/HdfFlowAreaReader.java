/*
 * Reads 2D flow area geometries from an HDF5 file and returns them as WKB keyed by long ids. When
 * the layer name is "discretization" it returns cell polygons, and when it is "twoDconnection" it
 * returns boundary condition lines. The file handle is opened once in the constructor and shared
 * by both readers and by the projection lookup. getGeometryBytes and getSpatialReferenceWkt each
 * compute their value on first use under the instance lock and cache it in a volatile field, so
 * later calls return without reading the file. The flow area names come from the inherited filter
 * values.
 */
package hms.attribute.store;

import hdf.object.Attribute;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.ScalarDS;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.core.GeometryConverter;
import hms.geometry.GridArrays;
import hms.geometry.hdf.GeometryReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;

/**
 * Reads HEC-RAS 2D flow area geometries from an HDF5 file: cell polygons
 * or boundary condition lines, depending on the layer name.
 *
 * @see FeatureSource
 */
public class HdfFlowAreaReader
        extends FeatureSource {
    private static final Logger LOGGER = Logger.getLogger(HdfFlowAreaReader.class.getName());

    /**
     * Stays null if the constructor fails to open the file; each reader then hits an exception and
     * falls back to an empty map or an empty projection string.
     */
    private FileFormat hdfFile;
    /**
     * Null until first computed; an empty string is cached when no Projection attribute is found
     * or reading fails.
     */
    private volatile String projection;
    /**
     * Maps Long keys to WKB byte arrays; null until a recognised layer name has been read.
     */
    private volatile Map cachedGeometries;


    // We just need the filter values (2D Flow Area names) and the type of geometry (Polygon or Line?)
    HdfFlowAreaReader(FeatureSourceBuilder builder) {
        super(builder);
        // Open the file in READ only mode
        FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
        try {
            // A failure is logged and leaves hdfFile null rather than failing construction.
            hdfFile = fileFormat.createInstance(path.toString(), 2);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
    }

    @SuppressWarnings("unchecked")
    private Map readCellPolygons() {
        // read polygons first
        Map polygons = new HashMap();

        // filterValues must hold the flow area names as strings.
        for (String flowAreaName : (Set<String>) filterValues) {
            try {
                String prefix = "/Geometry/2D Flow Areas/" + flowAreaName + "/";
                // This dataset holds hrow cells by hcol face point slots, stored flat in row-major
                // order.
                String hdfPath = prefix + "Cells FacePoint Indexes";
                ScalarDS dataset = (ScalarDS) hdfFile.get(hdfPath);
                int[] poolList = (int[]) dataset.getData();
                long[] dims = dataset.getDims();
                // row of HDF data
                int hrow = (int) dims[0];
                // column of HDF data
                int hcol = (int) dims[1];
                // <cell_no, int[hcol]> face point indexes of each cell
                Map faceCells = new HashMap();
                for (int kk = 0; kk < hrow; kk++) {
                    faceCells.put(kk, new int[hcol]);
                }

                // Cell kk, slot jj sits at jj + kk * hcol; with hcol 8, cell 2 slot 3 is element
                // 19.
                for (int kk = 0; kk < hrow; kk++) {
                    for (int jj = 0; jj < hcol; jj++) {
                        ((int[]) faceCells.get(kk))[jj] = poolList[jj + kk * hcol];
                    }
                }

                hdfPath = prefix + "FacePoints Coordinate";
                dataset = (ScalarDS) hdfFile.get(hdfPath);
                // Coordinates are stored as x,y pairs, so point k occupies elements 2k and 2k+1;
                // an odd trailing element is dropped by the integer division below.
                double[] coordinateList = (double[]) dataset.getData();
                // row number of face points
                int hrowfp = coordinateList.length / 2;
                Map facePoints = new HashMap();
                for (int kk = 0; kk < hrowfp; kk++) {
                    facePoints.put(kk, new double[2]);
                }
                // read the face points coordinates
                for (int kk = 0; kk < hrowfp; kk++) {

                    // X
                    ((double[]) facePoints.get(kk))[0] = coordinateList[2 * kk];
                    // Y
                    ((double[]) facePoints.get(kk))[1] = coordinateList[2 * kk + 1];
                }

                // Build cell polygons with JTS, skipping cells with fewer than three face points
                GeometryFactory geometryFactory = new GeometryFactory();
                int[] cellNodes;

                // start a loop for them
                for (int kk = 0; kk < hrow; kk++) {
                    cellNodes = (int[]) faceCells.get(kk);
                    List coordinates = new ArrayList();

                    for (int faceIndex : cellNodes) {
                        // Negative indexes fill the unused slots of cells with fewer face points
                        // and are skipped.
                        if (faceIndex >= 0) {
                            double x = ((double[]) facePoints.get(faceIndex))[0];
                            double y = ((double[]) facePoints.get(faceIndex))[1];
                            coordinates.add(new Coordinate(x, y));
                        }
                    }

                    // Two or fewer points cannot form a ring, so the cell is skipped and its index
                    // leaves a gap in the keys.
                    if (coordinates.size() <= 2) {
                        continue;
                    }
                    //construct a closed polygon
                    Coordinate[] coords = new Coordinate[coordinates.size() + 1];
                    for (int i = 0; i < coordinates.size(); i++) {
                        coords[i] = (Coordinate) coordinates.get(i);
                    }

                    //set the last node to the first one
                    coords[coords.length - 1] = coords[0];
                    // JTS needs a closed ring, so a cell with three face points becomes four
                    // coordinates whose first and last are the same point.
                    LinearRing linearRing = geometryFactory.createLinearRing(coords);

                    Polygon polygon = geometryFactory.createPolygon(linearRing);
                    // The key is the cell's row in the index dataset, so it matches the HDF cell
                    // number.
                    polygons.put((long) kk, GeometryConverter.toWkb(polygon));
                }// end for loop for 2-D cells

            } catch (Exception e) {
                // Any failure in any flow area discards the polygons already built and returns an
                // empty map.
                LOGGER.log(Level.SEVERE, e, e::getMessage);
                return Collections.emptyMap();
            } finally {
                // The finally also runs when the catch returns, so the file is closed on failure
                // as well.
                if (hdfFile != null)
                    try {
                        hdfFile.close();
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, e, e::getMessage);
                    }
            }
        }//end of flow area
        return polygons;
    }

    @SuppressWarnings("unchecked")
    private Map readConnectionLines() {
        // read the boundary geometries now
        Map connectionLinesList = new HashMap();
        // Advanced only when a line is actually added, so the keys run 0, 1, 2 with no gaps across
        // all flow areas.
        int lineCounter = 0;

        for (String flowAreaName : (Set<String>) filterValues) {
            try {
                // A separate geometry reader is built from the same path for every flow area.
                GeometryReader twoDGeometryReader = GeometryReader.createBuilder()
                        .withFileName(path.toString())
                        .build();
                // unitType is 0 when the root has no Units System attribute, 1 for US Customary
                // and 2 for any other value; only the first matching attribute is used.
                int unitType = 0;
                int dimension = 2;

                // Check the metadata of hdf5 file
                List metadataList = ((Group) hdfFile.get("/")).getMetadata();
                for (Attribute proE : (List<Attribute>) metadataList) {
                    if (proE.getName().equalsIgnoreCase("Units System")) {
                        if ("US Customary".equalsIgnoreCase(((String[]) proE.getValue())[0])) {
                            unitType = 1;
                        } else {
                            unitType = 2;

                        }
                        break;
                    }
                }

                // Check whether boundary condition exist
                if (hdfFile.get("/Geometry/Boundary Condition Lines/") == null) {
                    // Error 17954 is reported to the display list, and no line is added for this
                    // flow area.
                    ErrorProcessor.notifyError(17954, new Object[]{hdfFile},
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                } else {
                    // read the boundary line lines
                    Map nodeAttrs = twoDGeometryReader.getNodeAttributes();
                    GridArrays boundaryLineArrays = twoDGeometryReader.openGeometry(hdfFile, unitType, dimension);
                    // A null result, or a line not in the index table, skips the flow area without
                    // advancing lineCounter.
                    if (boundaryLineArrays != null) {
                        LineString boundaryLineStringObj = twoDGeometryReader.buildLine(boundaryLineArrays, flowAreaName, nodeAttrs);
                        if (boundaryLineStringObj != null) {
                            connectionLinesList.put((long) lineCounter, GeometryConverter.toWkb(boundaryLineStringObj));
                            lineCounter++;
                        }
                    }
                }
            } catch (Exception e) {
                // As with the polygons, one failing flow area discards every line read so far.
                LOGGER.log(Level.SEVERE, e, e::getMessage);
                return Collections.emptyMap();
            } finally {
                if (hdfFile != null) {
                    try {
                        hdfFile.close();
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, e, e::getMessage);
                    }
                }
            }
        }
        return connectionLinesList;
    }

    @Override
    public Map getGeometryBytes() {
        // Double-checked locking: the volatile read lets callers skip the lock once the cache is
        // set.
        Map ret = cachedGeometries;
        if (ret != null) return ret;

        synchronized (this) {
            if (cachedGeometries == null) {
                // Any other layer name leaves the cache null, so every call takes the lock again
                // and returns null.
                if (layerName.equals("discretization"))
                    cachedGeometries = readCellPolygons();
                if (layerName.equals("twoDconnection"))
                    cachedGeometries = readConnectionLines();

            }
            ret = cachedGeometries;
        }
        return ret;
    }

    @Override
    public Map getGeometriesByAttribute() {
        // Always throws; only getGeometryBytes and getSpatialReferenceWkt return data from this
        // source.
        throw new IllegalArgumentException("This method had not been implemented");
    }

    @Override
    public List getGeometries() {
        // Always throws, like getGeometriesByAttribute.
        throw new IllegalArgumentException("This method had not been implemented");
    }

    @Override
    public String getSpatialReferenceWkt() {
        String ret = projection;

        if (ret != null) return ret;

        synchronized (this) {
            if (projection == null) {
                String projectionStr = "";
                try {
                    List metadataList = ((Group) hdfFile.get("/")).getMetadata();
                    // There is no break, so if several attributes are named Projection the last
                    // one wins.
                    for (Attribute proE : (List<Attribute>) metadataList) {
                        if (proE.getName().equalsIgnoreCase("Projection")) {
                            projectionStr = ((String[]) proE.getValue())[0];
                        }
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, e, e::getMessage);
                } finally {
                    // Assigned in finally so a failed read still caches the empty string and is
                    // not retried.
                    projection = projectionStr;
                    if (hdfFile != null)
                        try {
                            hdfFile.close();
                        } catch (Exception e) {
                            LOGGER.log(Level.SEVERE, e, e::getMessage);
                        }
                }
            }
            ret = projection;
        }

        return ret;
    }
}
