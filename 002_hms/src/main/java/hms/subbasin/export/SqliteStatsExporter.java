/*
 * Writes per-subbasin statistics into a table named subbasin_statistics in an SQLite database
 * through GDAL/OGR. It opens the file for update if it exists and creates it otherwise. export
 * drops any existing table of that name, recreates its schema and inserts one row per distinct
 * fid, all between one StartTransaction and one CommitTransaction. Length values go out in feet or
 * metres, chosen once from the first record's target unit system, and the chosen unit's name is
 * stored in every row.
 */
package hms.subbasin.export;

import app.reach.SubbasinRecord;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.measure.Unit;

import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;

public class SqliteStatsExporter extends StatsExporter {
 
    private final static Logger log = Logger.getLogger(SqliteStatsExporter.class.getName());

    SqliteStatsExporter(StatsExporterBuilder builder) {
        super(builder);
    }

    @Override
    public void export() {
        // An empty list returns before any file is opened or created, so the database is left
        // untouched.
        if (subbasins.isEmpty()) return;
        Driver driver = ogr.GetDriverByName("SQLITE");
        DataSource dataSource;
        boolean exists = Files.exists(Paths.get(databasePath));
        if (!exists) {
            dataSource = driver.CreateDataSource(databasePath);
        } else {
            dataSource = driver.Open(databasePath, gdalconstConstants.GA_Update);
        }
        dataSource.StartTransaction();
        int layerCount = dataSource.GetLayerCount();
        for (int i = 0 ; i < layerCount ; i++) {
            Layer tempLayer = dataSource.GetLayer(i);
            String name = tempLayer.GetName();
            // Only the first layer with this name is deleted; the loop stops at once because
            // DeleteLayer shifts the indices of the layers after it.
            if (name.equals("subbasin_statistics")) {
                dataSource.DeleteLayer(i);
                break;
            }
        }
        /*
            Create schema
         */
        Layer layer = dataSource.CreateLayer("subbasin_statistics", null, 100);
        // Codes 4 and 2 are OGR's string and real field types, and the layer was created with
        // geometry type 100, OGR's no-geometry type, so rows carry attributes only.
        layer.CreateField(new FieldDefn("subbasin_name", 4));
        layer.CreateField(new FieldDefn("longest_length", 2));
        layer.CreateField(new FieldDefn("longest_slope", 2));
        layer.CreateField(new FieldDefn("centroidal_length", 2));
        layer.CreateField(new FieldDefn("centroidal_slope", 2));
        layer.CreateField(new FieldDefn("10_85_length", 2));
        layer.CreateField(new FieldDefn("10_85_slope", 2));
        layer.CreateField(new FieldDefn("basin_slope", 2));
        layer.CreateField(new FieldDefn("basin_relief", 2));
        layer.CreateField(new FieldDefn("elongation_ratio", 2));
        layer.CreateField(new FieldDefn("relief_ratio", 2));
        layer.CreateField(new FieldDefn("drainage_density", 2));
        layer.CreateField(new FieldDefn("length_units", 4));
        FeatureDefn featureDefn = layer.GetLayerDefn();
        Unit units;
        // The first record alone decides the unit for every row: a USCustomary target system gives
        // feet, anything else metres. The list must hold SubbasinRecord objects, or this cast and
        // the loop's cast throw ClassCastException.
        if (((SubbasinRecord) subbasins.get(0)).getTargetUnits().equals(USCustomary.getInstance())) {
            units = USCustomary.FOOT;
        } else {
            units = USCustomary.METER;
        }
        /*
            Store subbasin statistics
         */
        Set<Long> fids = new HashSet<>();
        for (SubbasinRecord record : (List<SubbasinRecord>) subbasins) {
            long fid = record.getFid();
            // A record whose fid was already written is skipped, so with duplicate fids only the
            // first record in list order is stored.
            if (fids.contains(fid)) continue;
            Feature subbasin = new Feature(featureDefn);
            subbasin.SetFID(fid);
            subbasin.SetField("subbasin_name", record.getName());
            subbasin.SetField("longest_length",
                    record.getElevationStats().convertTo(units)
            );
            // Slopes convert to units over units, a length-over-length ratio, so the stored number
            // does not depend on the unit chosen.
            subbasin.SetField("longest_slope",
                    record.getSlopeStats().convertTo(units
                            .divide(units))
            );
            subbasin.SetField("centroidal_length",
                    record.getCentroidStats().convertTo(units)
            );
            subbasin.SetField("centroidal_slope",
                    record.getFlowpathStats().convertTo(units
                            .divide(units))
            );
            subbasin.SetField("10_85_length",
                    record.getAspectStats().convertTo(units)
            );
            subbasin.SetField("10_85_slope",
                    record.getHypsometry().convertTo(units
                            .divide(units))
            );
            subbasin.SetField("basin_slope",
                    record.getFlowStats().convertTo(units
                            .divide(units))
            );
            subbasin.SetField("basin_relief",
                    record.getChannelStats().convertTo(units)
            );
            // Ratio columns convert to AbstractUnit.ONE, the dimensionless unit.
            subbasin.SetField("elongation_ratio",
                    record.getTerrainStats().convertTo(AbstractUnit.ONE)
            );
            subbasin.SetField("relief_ratio",
                    record.getRatio().convertTo(AbstractUnit.ONE)
            );
            // Drainage density is length per area, units over units squared; with feet it is
            // stored per foot.
            subbasin.SetField("drainage_density",
                    record.getStreamStats().convertTo(units
                            .divide(units.pow(2)))
            );
            // Stores the unit's string form so a reader knows what the length and density columns
            // are measured in.
            subbasin.SetField("length_units", units.toString());
            layer.CreateFeature(subbasin);
            fids.add(fid);
        }
        // The commit comes only after all rows are created; if any earlier call throws, it is
        // never reached.
        dataSource.CommitTransaction();
        // Releases the native GDAL handles behind these Java wrappers.
        driver.delete();
        dataSource.delete();
        layer.delete();
        featureDefn.delete();
    }
    
}
