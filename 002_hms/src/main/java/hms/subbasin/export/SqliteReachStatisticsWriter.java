/*
 * Writes Environment records into a reach_statistics table in a SQLite file through OGR, replacing
 * any earlier table of that name inside one transaction. All rows share one length unit, chosen
 * from the first record's unit system. Only the first record for each id is written.
 */
package hms.subbasin.export;

import app.reach.Environment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.measure.Unit;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

import systems.uom.common.USCustomary;

public class SqliteReachStatisticsWriter extends ReachStatisticsWriter {
    private static final Logger logger = Logger.getLogger(SqliteReachStatisticsWriter.class.getName());

    SqliteReachStatisticsWriter(ReachStatisticsWriterBuilder builder) {
        super(builder);
    }

    @Override
    public void write() {
        // An empty list returns before the file is created or opened.
        if (reachStatistics.isEmpty()) {
            return;
        }

        Driver sqliteDriver = ogr.GetDriverByName("SQLITE");
        DataSource dataSource;

        if (!Files.exists(Paths.get(databasePath))) {
            dataSource = sqliteDriver.CreateDataSource(databasePath);
        } else{
            // An existing file is opened for update so that layers can be dropped and created.
            dataSource = sqliteDriver.Open(databasePath, 1);
        }

        dataSource.StartTransaction();

        int layerCount = dataSource.GetLayerCount();
        for (int layerIndex = 0; layerIndex < layerCount; layerIndex++) {
            // Only the first matching layer is dropped, and stopping there also avoids reading
            // indices that the deletion has shifted.
            if (dataSource.GetLayer(layerIndex).GetName().equals("reach_statistics")) {
                dataSource.DeleteLayer(layerIndex);
                break;
            }
        }

        // wkbNone makes an attribute-only table with no geometry column.
        Layer targetLayer = dataSource.CreateLayer("reach_statistics", null, ogr.wkbNone);

        targetLayer.CreateField(new FieldDefn("reach_name"), 4);
        targetLayer.CreateField(new FieldDefn("reach_length", 2));
        targetLayer.CreateField(new FieldDefn("reach_slope", 2));
        targetLayer.CreateField(new FieldDefn("reach_relief", 2));
        targetLayer.CreateField(new FieldDefn("reach_sinuosity", 2));
        targetLayer.CreateField(new FieldDefn("length_units"), 4);

        FeatureDefn featureDefinition = targetLayer.GetLayerDefn();

        Unit defaultUnits;
        // The first record decides the unit for every row: US customary gives feet, and anything
        // else gives metres. So a 1000 m reach in a list that starts with a US customary record is
        // stored as about 3280.84.
        if (((Environment) reachStatistics.get(0)).getUnitSystem().equals(USCustomary.getInstance())) {
            defaultUnits = USCustomary.FOOT;
        } else {
            defaultUnits = USCustomary.METER;
        }

        Set<Long> reachSet = new HashSet<>();

        for (Environment environment : (List<Environment>) reachStatistics) {
            long id = environment.getId();

            // Later records with an id already written are skipped; the id also becomes the
            // feature's FID.
            if (reachSet.contains(id)) {
                continue;
            }

            Feature reachFeature = new Feature(featureDefinition);
            reachFeature.SetFID(environment.getId());
            reachFeature.SetField("reach_name", environment.getName());
            reachFeature.SetField("reach_length", environment.getLength().convertTo(defaultUnits));
            // Slope and sinuosity are converted to the chosen unit divided by itself, which is a
            // dimensionless unit.
            reachFeature.SetField("reach_slope", environment.getSlope().convertTo(defaultUnits.divide(defaultUnits)));
            reachFeature.SetField("reach_relief", environment.getRelief().convertTo(defaultUnits));
            reachFeature.SetField("reach_sinuosity", environment.getSinuosity().convertTo(defaultUnits.divide(defaultUnits)));
            // The reader later parses this text form of the unit with SimpleUnitFormat.
            reachFeature.SetField("length_units", defaultUnits.toString());

            targetLayer.CreateFeature(reachFeature);
            reachSet.add(id);
        }

        // All layer and feature changes made since StartTransaction are committed here together.
        dataSource.CommitTransaction();

        sqliteDriver.delete();
        dataSource.delete();
        targetLayer.delete();
        featureDefinition.delete();
    }
}
