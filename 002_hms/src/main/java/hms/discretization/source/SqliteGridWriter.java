/*
 * Writes geo-referenced cell records into a polygon layer of a SQLite file through GDAL/OGR,
 * creating the file and layer when absent. For an existing layer it first removes every feature
 * whose subbasin appears among the incoming cells, so rewriting a subbasin replaces its rows
 * rather than duplicating them. Each cell's geometry is reprojected into the layer's CRS when the
 * two differ. Its attributes are written to the fixed fields that SqliteGridReader and
 * SqliteSubbasinCheck read.
 */
package hms.discretization.source;

import hms.discretization.CellRecord;
import hms.discretization.GridCell;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.gdal.osr.osr;

/**
 * Implementation of the DiscretizationStore that writes grid cells to an SQLite file.
 * If a discretization layer exists in the file, only the geometries for the specified subbasins are deleted
 * and new cells are added.
 *
 */
public class SqliteGridWriter extends DiscretizationStore {
    private static final Logger logger = Logger.getLogger(SqliteGridWriter.class.getName());

    SqliteGridWriter(GridWriterBuilder builder) {
        super(builder);
    }

    /**
     * Implementation specific write method
     * This method performs the following steps:
     * 1. Create the SQLite database if not exists.
     * 2. Create the discretization layer if it does not exist.
     * 3. Delete any existing features for the specified subbasins
     * 4. Create the field definitions if a new layer is created.
     * 5. Iterate through the collection of cells, convert the geometry to the correct spatial reference and write to
     * SQLite file
     */
    @Override
    public void write() {
        Instant startTime = Instant.now();
        // Only CellRecord elements are written and others are dropped here; the builder already
        // rejects such lists for SQLite.
        List<CellRecord> cellRecords = (List<CellRecord>) this.cells
                .stream()
                .filter(c -> c instanceof CellRecord)
                .map(c -> (CellRecord) c)
                .collect(Collectors.toList());


        var driver = ogr.GetDriverByName("SQLITE");
        DataSource dataSource;

        if (Files.exists(Paths.get(this.destination))) {
            dataSource = driver.Open(this.destination, gdalconstConstants.GA_Update);

        } else {
            dataSource = driver.CreateDataSource(this.destination);
        }

        // This lookup only tests whether the layer exists; its handle is released at once and the
        // layer is fetched again below.
        var gridLayerExists = dataSource.GetLayer(this.layerName);
        var isEmpty = gridLayerExists == null;

        if (!isEmpty) {
            gridLayerExists.delete();
        }


        org.gdal.ogr.Layer gridLayer;

        if (isEmpty) {

            // A new layer takes its CRS from the first record, so with no records nothing is
            // created and write() returns.
            if (cellRecords.isEmpty()) {
                dataSource.delete();
                driver.delete();
                return;
            }
            CellRecord cell = cellRecords.get(0);

            var layerSpatialRef = new SpatialReference();
            var epsg = cell.getSpatialRefCode();

            // An EPSG code of 0 means none is set, so the WKT is used instead; the first record
            // decides the layer's CRS and later records are reprojected to it.
            if (epsg != 0) {
                layerSpatialRef.ImportFromEPSG(epsg);
            } else {
                layerSpatialRef.ImportFromWkt(cell.getSpatialReference());
            }

            // initialize layer
            dataSource.StartTransaction();

            gridLayer = dataSource.CreateLayer(this.layerName, layerSpatialRef,
                    org.gdal.ogr.ogr.wkbPolygon);

            var strFieldDef = new FieldDefn("subbasin", ogr.OFTString);
            var intFieldDef1 = new FieldDefn("index_i", ogr.OFTInteger);
            var intFieldDef2 = new FieldDefn("index_j", ogr.OFTInteger);
            var doubleFieldDefLatitude = new FieldDefn("centroid_latitude",
                    ogr.OFTReal);
            var doubleFieldDefLongitude = new FieldDefn("centroid_longitude",
                    ogr.OFTReal);
            var doubleFieldDefArea = new FieldDefn("area_sqkm", ogr.OFTReal);
            var doubleFieldDefTrvlDist = new FieldDefn("traveldist_km",
                    ogr.OFTReal);

            gridLayer.CreateField(strFieldDef);
            gridLayer.CreateField(intFieldDef1);
            gridLayer.CreateField(intFieldDef2);
            gridLayer.CreateField(doubleFieldDefLatitude);
            gridLayer.CreateField(doubleFieldDefLongitude);
            gridLayer.CreateField(doubleFieldDefArea);
            gridLayer.CreateField(doubleFieldDefTrvlDist);

            dataSource.CommitTransaction();

            layerSpatialRef.delete();
        } else {
            gridLayer = dataSource.GetLayer(this.layerName);

            // delete existing cells for subbasins
            var subbasins = (Set<String>) this.cells.stream()
                    .map(c -> ((GridCell) c).getId())
                    .collect(Collectors.toSet());


            // Subbasins come from every incoming cell: cells for A and B remove the stored A and B
            // rows and leave C untouched. IDs are collected before any deletion so the scan is not
            // disturbed.
            List<Long> fids = new ArrayList<>();
            Feature featureToDelete = gridLayer.GetNextFeature();

            while (featureToDelete != null) {
                var subbasin = featureToDelete.GetFieldAsString("subbasin");
                if (subbasins.contains(subbasin)) {
                    fids.add(featureToDelete.GetFID());
                }
                featureToDelete = gridLayer.GetNextFeature();
            }
            dataSource.StartTransaction();
            fids.forEach(gridLayer::DeleteFeature);
            dataSource.CommitTransaction();

        }

        // The layer's CRS, whether just created or read from the file, is the target for every
        // geometry.
        var layerSpatialReference = gridLayer.GetSpatialRef();
        var featureDefn = gridLayer.GetLayerDefn();

        // All inserts share one transaction.
        dataSource.StartTransaction();
        cellRecords.forEach(cell -> {
            // create simple feature
            var feature = new Feature(featureDefn);

            var featureGeometry = ogr.CreateGeometryFromWkb(cell.getWkb());

            // spatial reference transformation
            var geometrySpatialRef = new SpatialReference();

            var epsg = cell.getSpatialRefCode();

            if (epsg != 0) {
                geometrySpatialRef.ImportFromEPSG(epsg);
            } else {
                geometrySpatialRef.ImportFromWkt(cell.getSpatialReference());
            }

            // IsSame returns 1 for equivalent CRSs; any other result makes the geometry get
            // transformed into the layer CRS.
            if (geometrySpatialRef.IsSame(layerSpatialReference) != 1) {
                var transformer = osr.CreateCoordinateTransformation(
                        geometrySpatialRef, layerSpatialReference);

                featureGeometry.Transform(transformer);
                transformer.delete();
            }

            feature.SetGeometry(featureGeometry);

            feature.SetField("subbasin", cell.getId());
            feature.SetField("index_i", cell.getColumn());
            feature.SetField("index_j", cell.getRow());
            // Centroid values are copied as stored on the record and are not reprojected with the
            // geometry; Y goes to latitude and X to longitude.
            feature.SetField("centroid_latitude", cell.getY());
            feature.SetField("centroid_longitude", cell.getX());
            feature.SetField("area_sqkm", cell.getArea());
            // Elevation holds the travel length, matching how both readers fill it.
            feature.SetField("traveldist_km", cell.getElevation());

            gridLayer.CreateFeature(feature);

            // Each feature's native objects are released inside the loop, once per cell.
            geometrySpatialRef.delete();
            feature.delete();
            featureGeometry.delete();
        });

        dataSource.CommitTransaction();

        featureDefn.delete();
        layerSpatialReference.delete();
        gridLayer.delete();

        dataSource.delete();
        driver.delete();

        // Elapsed milliseconds divided by 1000. give seconds, so 1500 ms logs 1.5s.
        Duration time = Duration.between(startTime, Instant.now());
        logger.info(() -> String.format(
                "SQLite write took " + time.toMillis() / 1000. + "s" + ": %s",
                this.destination));
    }

}
