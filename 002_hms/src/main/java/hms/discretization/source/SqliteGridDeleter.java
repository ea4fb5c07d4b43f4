/*
 * Removes every feature whose subbasin field is in the given set from one layer of a SQLite file,
 * using GDAL/OGR in update mode; a missing file or layer makes delete() return without changes.
 */
package hms.discretization.source;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.Feature;
import org.gdal.ogr.ogr;

/**
 * Implementation of the GridSink for SQLite files
 */
public class SqliteGridDeleter extends GridSink {
    SqliteGridDeleter(GridSinkBuilder builder) {
        super(builder);
    }

    @Override
    public void delete() {
        var driver = ogr.GetDriverByName("SQLITE");

        if (!(Files.exists(Paths.get(this.path)))) {
            return;
        }

        var dataSource = driver.Open(this.path, gdalconstConstants.GA_Update);
        var gridLayer = dataSource.GetLayer(this.layerName);

        if (gridLayer == null) {
            dataSource.delete();
            return;
        }

        // Feature IDs are gathered during the scan and deleted afterwards in one transaction, so
        // the layer is not changed while it is being read.
        List<Long> fids = new ArrayList<>();
        Feature featureToDelete = gridLayer.GetNextFeature();

        while (featureToDelete != null) {
            var subbasin = featureToDelete.GetFieldAsString("subbasin");

            // subbasins must be non-null whenever the layer exists.
            if (this.subbasins.contains(subbasin)) {
                fids.add(featureToDelete.GetFID());
            }

            featureToDelete = gridLayer.GetNextFeature();
        }
        dataSource.StartTransaction();
        fids.forEach(gridLayer::DeleteFeature);
        dataSource.CommitTransaction();
        dataSource.delete();
    }

}
