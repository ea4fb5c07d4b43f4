/*
 * Reads the reach_statistics layer of a SQLite file through OGR into Environment records, one per
 * feature. Each row's length_units text is parsed back into a length unit, which tags length and
 * relief. Sinuosity and slope get that unit divided by itself, as a dimensionless unit. A foot
 * unit selects the US customary system for the record, and any other unit selects SI.
 */
package hms.subbasin.export;

import app.reach.Environment;
import app.reach.ReachLength;
import app.reach.ReachRelief;
import app.reach.ReachSinuosity;
import app.reach.ReachSlope;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;
import javax.measure.quantity.Length;
import javax.measure.spi.SystemOfUnits;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

import si.uom.SI;

import systems.uom.common.USCustomary;

import tech.units.indriya.format.SimpleUnitFormat;

public class SqliteReachStatisticsReader extends ReachStatisticsReader {
    private static final Logger logger = Logger.getLogger(SqliteReachStatisticsReader.class.getName());

    static {
        // Forces USCustomary to initialize together with this reader, ahead of the FOOT comparison
        // in read.
        USCustomary.getInstance();
    }

    SqliteReachStatisticsReader(ReachStatisticsReaderBuilder builder) {
        super(builder);
    }

    @Override
    public List read() {
        List<Environment> environmentList = new ArrayList<>();
        // A missing file, like a missing layer below, yields an empty list rather than an error.
        if (!Files.exists(Paths.get(databasePath))) {
            return environmentList;
        }

        Driver sqliteDriver = ogr.GetDriverByName("SQLITE");
        DataSource dataSource = sqliteDriver.Open(databasePath);
        if (dataSource.GetLayer("reach_statistics") == null) {
            // Handles are released before the early return, because the finally block of the
            // feature loop is not reached on this path.
            sqliteDriver.delete();
            dataSource.delete();
            return environmentList;
        }

        Layer workingLayer = dataSource.GetLayer("reach_statistics");

        try {
            Feature workingFeature = workingLayer.GetNextFeature();
            while (workingFeature != null) {
                long fid = workingFeature.GetFID();
                String reachName = workingFeature.GetFieldAsString("reach_name");
                double length = workingFeature.GetFieldAsDouble("reach_length");
                double relief = workingFeature.GetFieldAsDouble("reach_relief");
                double sinuosity = workingFeature.GetFieldAsDouble("reach_sinuosity");
                double slope = workingFeature.GetFieldAsDouble("reach_slope");

                String lengthUnitString = workingFeature.GetFieldAsString("length_units");
                // Parses the text that the writer produced with the unit's toString.
                // asType(Length) throws ClassCastException for a non-length unit, and the catch
                // below turns that into an empty result.
                Unit lengthUnits = SimpleUnitFormat.getInstance().parse(lengthUnitString);
                Unit basicLengthUnit = lengthUnits.asType(Length.class);

                SystemOfUnits unitSystem;
                // Only an exact FOOT match picks USCustomary; metres and any other length unit
                // fall through to SI.
                if (basicLengthUnit.equals(USCustomary.FOOT)) {
                    unitSystem = USCustomary.getInstance();
                } else {
                    unitSystem = SI.getInstance();
                }

                Environment reachStatistics = Environment.builder()
                        .setFid(fid)
                        .setName(reachName)
                        .setLength(ReachLength.create(length, basicLengthUnit))
                        .setRelief(ReachRelief.create(relief, basicLengthUnit))
                        .setSinuosity(ReachSinuosity.create(sinuosity, ((Unit<?>) basicLengthUnit.divide(basicLengthUnit)).asType(Dimensionless.class)))
                        .setSlope(ReachSlope.create(slope, ((Unit<?>) basicLengthUnit.divide(basicLengthUnit)).asType(Dimensionless.class)))
                        .setUnits(unitSystem)
                        .build();

                environmentList.add(reachStatistics);

                workingFeature = workingLayer.GetNextFeature();
            }
        } catch(Exception exception) {
            // A failure on any row discards every record read so far and returns an empty list;
            // the finally block still releases the layer and data source.
            logger.log(Level.SEVERE, exception, exception::getMessage);
            return new ArrayList<>();
        } finally {
            workingLayer.delete();
            dataSource.delete();
        }

        return environmentList;
    }
}
