package hms.model.met.wind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.ErrorLog;
import hms.model.Locatable;
import hms.model.Project;
import hms.model.TimeStep;
import hms.core.spatial.ProjectionNames;
import hms.model.basin.ElementLocation;
import hms.model.basin.identifiers.Identifier;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.met.gage.GageController;
import hms.model.met.gage.PrecipGageSet;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Gage interpolation of wind speed: a gage set read from met-file entries, with two gages at known
 * positions, fills each subbasin's interpolated element with the series of the gage nearest to the
 * subbasin (the set's nearest-neighbour method), and the gage wind method serves it per step. A
 * gage series whose units cannot be converted is reported.
 */
class MetInterpGageWindTest {

    @TempDir
    Path dir;
    private Project project;

    @AfterEach
    void close() {
        ModelRegistry.clearProject(project);
    }

    /** A subbasin named so, at the map position (x, y). */
    private static Locatable at(String name, double x, double y) {
        Identifier shape = (Identifier) Proxy.newProxyInstance(Identifier.class.getClassLoader(),
                new Class<?>[] { Identifier.class }, (p, m, a) -> switch (m.getName()) {
                    case "getName" -> name;
                    case "isValid" -> false;
                    default -> null;
                });
        return (Locatable) Proxy.newProxyInstance(Locatable.class.getClassLoader(),
                new Class<?>[] { Locatable.class }, (p, m, a) -> switch (m.getName()) {
                    case "getShape" -> shape;
                    case "getCanvasX", "getFromCanvasX" -> x;
                    case "getCanvasY", "getFromCanvasY" -> y;
                    case "hasValidPosition" -> true;
                    default -> null;
                });
    }

    /** A wind speed gage at the longitude and latitude with hourly values in KPH from the start. */
    private static void gage(String name, double longitude, double latitude, HecTime start, double... values) {
        gage(name, "KPH", longitude, latitude, start, values);
    }

    private static void gage(String name, String units, double longitude, double latitude, HecTime start, double... values) {
        DataGage gage = ModelRegistry.getGageManager().addGage(name, "", GageType.WINDSPEED);
        gage.getLongitudeObj().setDegrees(longitude);
        gage.getLatitudeObj().setDegrees(latitude);
        gage.setIntervalValue(60, false);
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.values = values;
        series.numberValues = values.length;
        series.startTime = start.value();
        series.interval = 60;
        series.units = units;
        series.type = "INST-VAL";
        gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
    }

    @Test
    void eachSubbasinTakesTheNearestGagesSpeeds() {
        project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        ModelRegistry.initializeStores("P", new HashMap<>());
        HecTime start = new HecTime("01Jan2020", "0000");
        HecTime end = new HecTime("01Jan2020", "0300");
        gage("West", -100.0, 40.0, start, 1.0, 2.0, 3.0, 4.0);
        gage("East", -90.0, 40.0, start, 10.0, 20.0, 30.0, 40.0);
        PrecipGageSet gages = PrecipGageSet.fromProperties(List.of(new PropertyEntry("GageType", "WINDSPEED"),
                new PropertyEntry("Gage", "West"), new PropertyEntry("Gage", "East")));

        MetModel model = new MetModel("Met");
        model.setUnitSystem(2);
        Project2 run = new Project2(start, end, 60);
        // Sub1 is 2 degrees from West and 8 from East; Sub2 is 3 from East
        MetRecord sub1 = new MetRecord(model, "Sub1");
        sub1.setLocation(at("Sub1", -98.0, 40.0));
        MetRecord sub2 = new MetRecord(model, "Sub2");
        sub2.setLocation(at("Sub2", -93.0, 40.0));
        InterpolatedWindSpeed west = element(sub1, start, end);
        InterpolatedWindSpeed east = element(sub2, start, end);
        model.addRecord(sub1);
        model.addRecord(sub2);

        GageController interpolator = new GageController(GageType.WINDSPEED);
        interpolator.setGageSet(gages);
        assertEquals(2, interpolator.countGages(run));
        assertTrue(interpolator.prepare(List.of(sub1, sub2), model, "Wind", run, List.of(west, east)));
        ((GageWindElement) west.getDelegate()).refresh(run);
        ((GageWindElement) east.getDelegate()).refresh(run);

        GageWindSpeed method = new GageWindSpeed(model);
        TimeStep first = TimeStep.of(run);
        // each step's speed is the value stamped at the step's end, in M/S (3.6 KPH each)
        assertEquals(2.0 / 3.6, method.getValue(at("Sub1", 0, 0), first), 1e-9);
        assertEquals(40.0 / 3.6, method.getValue(at("Sub2", 0, 0), first.next().next()), 1e-9);
    }

    /**
     * A subbasin of a basin in UTM zone 15 north, its outline's centre at (500000, 0): gage A at
     * 93 W on the equator is there, so it takes A's 2 KPH of the first hour (in M/S), not B's 20 at 92 W 1 N
     * (the gages' longitude and latitude were measured against the subbasin's metres).
     */
    @Test
    void aSubbasinOfAProjectedBasinTakesTheGageAtItsLongitudeAndLatitude() {
        project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        ModelRegistry.initializeStores("P", new HashMap<>());
        HecTime start = new HecTime("01Jan2020", "0000");
        HecTime end = new HecTime("01Jan2020", "0300");
        gage("A", -93.0, 0.0, start, 1.0, 2.0, 3.0, 4.0);
        gage("B", -92.0, 1.0, start, 10.0, 20.0, 30.0, 40.0);
        MetModel model = new MetModel("Met");
        model.setUnitSystem(2);
        Project2 run = new Project2(start, end, 60);
        MetRecord sub = new MetRecord(model, "Sub1");
        sub.setLocation(new ElementLocation("Sub1", new GeometryFactory().createPoint(new Coordinate(500000.0, 0.0)))
                .setCoordinateSystem(ProjectionNames.toWkt(32615)));
        InterpolatedWindSpeed wind = element(sub, start, end);
        model.addRecord(sub);
        GageController interpolator = new GageController(GageType.WINDSPEED);
        interpolator.setGageSet(PrecipGageSet.fromProperties(List.of(new PropertyEntry("GageType", "WINDSPEED"),
                new PropertyEntry("Gage", "A"), new PropertyEntry("Gage", "B"))));
        assertTrue(interpolator.prepare(List.of(sub), model, "Wind", run, List.of(wind)));
        ((GageWindElement) wind.getDelegate()).refresh(run);
        assertEquals(2.0 / 3.6, new GageWindSpeed(model).getValue(at("Sub1", 0, 0), TimeStep.of(run)), 1e-9);
    }

    /** A gage in knots, units there is no conversion for: the set's series in M/S is reported as not converted. */
    @Test
    void seriesThatCannotBeConvertedIsReported() throws Exception {
        project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        ModelRegistry.initializeStores("P", new HashMap<>());
        HecTime start = new HecTime("01Jan2020", "0000");
        gage("West", "KNOT", -100.0, 40.0, start, 1.0, 2.0, 3.0, 4.0);
        PrecipGageSet gages = PrecipGageSet.fromProperties(List.of(new PropertyEntry("GageType", "WINDSPEED"),
                new PropertyEntry("Gage", "West")));
        List<String> warnings = ErrorLog.logged(() -> gages.getTimeSeries(start.getLocalDateTime(),
                new HecTime("01Jan2020", "0300").getLocalDateTime(), 60, "M/S"), Level.WARNING);
        assertTrue(warnings.stream().anyMatch(w -> w.startsWith("WARNING 25611")), warnings.toString());
    }

    private static InterpolatedWindSpeed element(MetRecord record, HecTime start, HecTime end) {
        InterpolatedWindSpeed element = new InterpolatedWindSpeed(record, record.getIndex());
        element.rebuildDelegate(false);
        element.setWindow(start.getLocalDateTime(), end.getLocalDateTime(), 60);
        record.setElement(element);
        return element;
    }
}
