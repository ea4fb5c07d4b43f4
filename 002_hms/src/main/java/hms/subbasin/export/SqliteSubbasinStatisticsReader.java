/*
 * Reads the subbasin_statistics layer of a SQLite file through OGR into SubbasinRecord objects,
 * one per feature. A missing file or layer gives an empty list, any exception during reading gives
 * an empty list, and the handles are released afterwards. Each row holds eleven numeric measures
 * and a length_units text. That text is parsed into the length unit applied to lengths and relief,
 * and, as one over length, to drainage density. Slopes and ratios are tagged dimensionless with
 * AbstractUnit.ONE.
 */
package hms.subbasin.export;

import app.reach.BasinRelief;
import app.reach.BasinSlope;
import app.reach.CentroidalFlowpathLength;
import app.reach.CentroidalFlowpathSlope;
import app.reach.DrainageDensity;
import app.reach.ElevationStats;
import app.reach.ElongationRatio;
import app.reach.ReliefRatio;
import app.reach.SlopeStats;
import app.reach.SubbasinRecord;
import app.reach.TenEightyFiveFlowpathLength;
import app.reach.TenEightyFiveFlowpathSlope;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Length;
import javax.measure.spi.SystemOfUnits;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

import si.uom.SI;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.format.SimpleUnitFormat;

public class SqliteSubbasinStatisticsReader extends SubbasinStatisticsReader {
    private static final Logger logger = Logger.getLogger(SqliteSubbasinStatisticsReader.class.getName());

    static {
        // Makes USCustomary initialize with this class, before read compares a parsed unit with
        // its FOOT.
        USCustomary.getInstance();
    }

    SqliteSubbasinStatisticsReader(SubbasinStatisticsReaderBuilder builder) {
        super(builder);
    }

    @Override
    public List read() {
        List<SubbasinRecord> subbasinRecordList = new ArrayList<>();
        // A missing file returns an empty list without calling OGR.
        if (!Files.exists(Paths.get(databasePath))) {
            return subbasinRecordList;
        }

        Driver sqliteDriver = ogr.GetDriverByName("SQLITE");
        DataSource dataSource = sqliteDriver.Open(databasePath);
        if (dataSource.GetLayer("subbasin_statistics") == null) {
            // Releases the driver and data source before returning, because the try block below is
            // never entered on this path.
            sqliteDriver.delete();
            dataSource.delete();
            return subbasinRecordList;
        }

        Layer workingLayer = dataSource.GetLayer("subbasin_statistics");

        try {
            Feature workingFeature = workingLayer.GetNextFeature();
            while (workingFeature != null) {

                long fid = workingFeature.GetFID();
                String reachName = workingFeature.GetFieldAsString("subbasin_name");

                double longestLength = workingFeature.GetFieldAsDouble("longest_length");
                double longestSlope = workingFeature.GetFieldAsDouble("longest_slope");
                double centroidalLength = workingFeature.GetFieldAsDouble("centroidal_length");
                double centroidalSlope = workingFeature.GetFieldAsDouble("centroidal_slope");
                double tenEightyFiveLength = workingFeature.GetFieldAsDouble("10_85_length");
                double tenEightyFiveSlope = workingFeature.GetFieldAsDouble("10_85_slope");
                double basinSlope = workingFeature.GetFieldAsDouble("basin_slope");
                double basinRelief = workingFeature.GetFieldAsDouble("basin_relief");
                double elongationRatio = workingFeature.GetFieldAsDouble("elongation_ratio");
                double reliefRatio = workingFeature.GetFieldAsDouble("relief_ratio");
                double drainageDensity = workingFeature.GetFieldAsDouble("drainage_density");

                String lengthUnitString = workingFeature.GetFieldAsString("length_units");
                Unit lengthUnits = SimpleUnitFormat.getInstance().parse(lengthUnitString);
                // asType(Length) throws ClassCastException when the stored text is not a length
                // unit, and the catch below then discards every row.
                Unit basicLengthUnit = lengthUnits.asType(Length.class);

                SystemOfUnits unitSystem;
                // An exact FOOT match selects US customary for the record's target units; any
                // other length unit selects SI.
                if (basicLengthUnit.equals(USCustomary.FOOT)) {
                    unitSystem = USCustomary.getInstance();
                } else {
                    unitSystem = SI.getInstance();
                }

                // Each column goes to the setter in the order shown, whatever that setter is
                // named. longest_length goes into ElevationStats and longest_slope into
                // SlopeStats. The centroidal and 10_85 pairs go into their own length and slope
                // types, followed by basin slope, basin relief, elongation ratio, relief ratio and
                // drainage density.
                SubbasinRecord subbasinRecord = SubbasinRecord.builder()
                        .setFid(fid)
                        .setName(reachName)
                        .setElevationStats(ElevationStats.create(longestLength, basicLengthUnit))
                        .setSlopeStats(SlopeStats.create(longestSlope, AbstractUnit.ONE))
                        .setCentroidStats(CentroidalFlowpathLength.of(centroidalLength, basicLengthUnit))
                        .setFlowpathStats(CentroidalFlowpathSlope.of(centroidalSlope, AbstractUnit.ONE))
                        .setAspectStats(TenEightyFiveFlowpathLength.of(tenEightyFiveLength, basicLengthUnit))
                        .setHypsometry(TenEightyFiveFlowpathSlope.of(tenEightyFiveSlope, AbstractUnit.ONE))
                        .setFlowStats(BasinSlope.of(basinSlope, AbstractUnit.ONE))
                        .setChannelStats(BasinRelief.of(basinRelief, basicLengthUnit))
                        .setTerrainStats(ElongationRatio.create(elongationRatio, AbstractUnit.ONE))
                        .setRatio(ReliefRatio.create(reliefRatio, AbstractUnit.ONE))
                        .setStreamStats(DrainageDensity.of(drainageDensity, basicLengthUnit.divide(basicLengthUnit.pow(2))))
                        .setTargetUnits(unitSystem)
                        .build();

                subbasinRecordList.add(subbasinRecord);

                workingFeature = workingLayer.GetNextFeature();
            }
        } catch(Exception exception) {
            // Logs at SEVERE with the exception attached and drops all records gathered so far.
            logger.log(Level.SEVERE, exception, exception::getMessage);
            return new ArrayList<>();
        } finally {
            // Releases the layer and data source handles whether reading succeeded or failed.
            workingLayer.delete();
            dataSource.delete();
        }
        return subbasinRecordList;
    }
}
