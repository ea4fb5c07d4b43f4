package hms.model.met.temperature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.grid.GriddedData;
import hec.heclib.grid.SpecifiedGridInfo;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hms.copy.ProjectSaveTask;
import hms.core.spatial.ProjectionNames;
import hms.gui.met.table.SubbasinRow;
import hms.model.GridListener;
import hms.model.Locatable;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.TimeStep;
import hms.model.basin.Basin;
import hms.core.BasinFiles;
import hms.model.basin.BasinModel;
import hms.model.basin.SubbasinElement;
import hms.model.data.DataEntry;
import hms.model.data.GridManager;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.model.met.MetElement;
import hms.model.met.MetModel;
import hms.model.met.et.EtMethodType;
import hms.model.met.et.GriddedHamon;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.radiation.bristowcampbell.BristowCampbellRadiation;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.model.met.snow.SnowMethod;
import hms.model.project.ControlHandle;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.ogr;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The air temperature methods feed temperature index snow in a run. Gridded: a subbasin of 1 KM2
 * whose outline covers a 2 x 2 temperature grid (hourly period-average grids in the project's
 * store, the cells at 8, 10, 10 and 12 DEG C, their mean 10) melts its 100 MM pack at 4 MM/DEG
 * C-DAY, 40 MM a day; the grid at -5 DEG C melts nothing. The method and its grid come back from
 * the met file.
 */
class GridTemperatureRunTest {

    @TempDir
    Path dir;
    private Preferences node;
    private ProjectManager manager;

    @BeforeEach
    void open() {
        node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
        manager = new ProjectManager(node);
    }

    @AfterEach
    void close() throws Exception {
        manager.setProject(null);
        ModelRegistry.setModel(null);
        node.removeNode();
    }

    private static void store(String file, String part, HecTime start, HecTime end, float[] cells) {
        GriddedData grid = new GriddedData();
        grid.setDSSFileName(file);
        grid.setPathname("/SHG/UPPER/TEMPERATURE///" + part + "/");
        grid.setGriddedTimeWindow(start, end);
        SpecifiedGridInfo info = new SpecifiedGridInfo();
        info.setCellInfo(0, 40, 2, 2, 1f);
        info.setDataUnits("DEG C");
        info.setDataType(0); // PER-AVER
        info.setGridTimes(start, end);
        grid.storeGriddedData(info, cells);
        grid.done();
    }

    /** Each hour of the two days, its grid from the cells shifted by offset, in the store. */
    private static void hourly(String store, float offset) {
        float[] cells = {8f + offset, 10f + offset, 10f + offset, 12f + offset};
        HecTime hour = new HecTime("01Jan2020", "0000");
        for (int i = 0; i < 48; i++) {
            HecTime end = new HecTime(hour);
            end.addMinutes(60);
            store(store, "TEST", hour, end, cells);
            hour = end;
        }
    }

    /** The gridded temperature method on the hourly grid "Air". */
    private static void gridded(MetModel met) {
        met.setTemperatureMethod(MetMethodType.GRID_TEMPERATURE);
        met.getDefaultSource().setGridName("Air");
    }

    /** The outlet's hourly flows (M3/S) over two days with the grids stored and the method set. */
    private double[] flows(String name, Consumer<String> grids,
            Consumer<MetModel> method, String pathname) throws Exception {
        Path folder = Files.createDirectories(dir.resolve(name));
        Project project = manager.createProject(name, folder.toString(), "");
        project.createNewBasin("Upper", "", false);
        Files.writeString(folder.resolve("Upper.basin"), String.join(System.lineSeparator(),
                "Basin: Upper", "     Unit System: 2", "End:", "",
                "Basin Spatial Properties:", "     Coordinate System: " + coordinateSystem, "End:", "",
                "Subbasin: S-1", "     Area: 1", "     Downstream: Outlet", "End:", "",
                "Junction: Outlet", "End:", ""));
        String store = folder.resolve("temperature.dss").toString();
        grids.accept(store);
        GridManager records = ModelRegistry.getDataStore();
        for (String part : new String[] {"TEST", "MIN", "MAX"}) {
            DataEntry grid = new DataEntry(part.equals("TEST") ? "Air" : part, "", GridType.TEMPERATURE, records);
            records.putGrid(grid);
            grid.setFileAndPathname(store, true, pathname.replace("TEST", part));
        }

        BasinModel saved = project.getBasinProxy("Upper");
        try {
            Basin basin = saved.acquire();
            SubbasinElement subbasin = (SubbasinElement) basin.getElement("S-1");
            subbasin.setSnowMethod(hms.model.basin.SnowMethod.TEMPERATURE_INDEX);
            ((hms.model.basin.SnowMethod.TempIndexSnow) ((hms.model.basin.SnowMethod.LumpedSnow) subbasin
                    .getRoutingComponent()).getElements().get(0)).setInitSwe("100");
            saved.save();
            // the subbasin's outline on the basin map covers the grid's four cells
            Path json = dir.resolve(name + ".geojson");
            Files.writeString(json, """
                {"type":"FeatureCollection","features":[{"type":"Feature","properties":{"name":"S-1"},
                 "geometry":{"type":"Polygon","coordinates":[[[0,40],[2,40],[2,42],[0,42],[0,40]]]}}]}
                """);
            Path db = BasinFiles.databasePath(basin);
            Files.createDirectories(db.getParent());
            DataSource in = ogr.Open(json.toString());
            DataSource out = ogr.GetDriverByName("SQLite").CreateDataSource(db.toString());
            out.CopyLayer(in.GetLayer(0), "subbasin2d");
            out.delete();
            in.delete();
        } finally {
            saved.release();
        }
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("03Jan2020", "0000"));
        control.setTimeInterval(60);
        project.saveControl();
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        MetModel met = project.createNewMet("Met", "", false).getModel();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethod.NONE_PRECIP);
        met.setSnowMethod(SnowMethod.TEMPERATURE_INDEX, null);
        method.accept(met);
        SubbasinRow snow = new SubbasinRow("S-1");
        snow.setPxTemperature("0");
        snow.setBaseTemperature("0");
        snow.setDryRate("4");
        snow.setRainMeltRate("4");
        snow.setColdDecayFactor("0.5");
        snow.setLiquidWaterCapacity("0");
        MetElement element = new MetElement("S-1");
        element.setSnowData(snow);
        met.addElement(element);
        assertEquals(0, new ProjectSaveTask(manager, false, project.getName(), project.getName()).call());

        manager.setProject(null);
        Project reopened = manager.openProject(new File(project.projectFileName()), new HashMap<>());
        MetModel again = reopened.getMetProxy("Met").getModel();
        assertEquals(met.getTemperatureMethod(), again.getTemperatureMethod());
        assertEquals(met.getDefaultSource().getGridName(), again.getDefaultSource().getGridName());

        BasinModel model = reopened.getBasinProxy("Upper");
        Basin basin = model.acquire();
        try {
            assertEquals(0, reopened.getRunManager().getRun("Run 1").compute());
            air = again;
            double[] flows = new double[48];
            for (int period = 1; period <= 48; period++) {
                flows[period - 1] = basin.getElement("Outlet").getOutflow().getValue(period);
            }
            return flows;
        } finally {
            model.release();
        }
    }

    /** The met model of the run computed last. */
    private MetModel air;
    /** The basin map's coordinate system (WKT; none unless a test sets it). */
    private String coordinateSystem = "";

    @Test
    void gridTemperatureMeltsOrKeepsSnow() throws Exception {
        String hourly = "/SHG/UPPER/TEMPERATURE/01JAN2020:0000/01JAN2020:0100/TEST/";
        double[] warm = flows("Warm", store -> hourly(store, 0f), GridTemperatureRunTest::gridded, hourly);
        // 4 MM/DEG C-DAY x 10 DEG C over 48 hours: 80 MM, 1,000 M3 for each MM
        assertEquals(80000.0, Arrays.stream(warm).sum() * 3600.0, 1e-6);
        assertEquals(4.0 * 10.0 / 24.0 * 1000.0 / 3600.0, warm[30], 1e-9);
        double[] cold = flows("Cold", store -> hourly(store, -15f), GridTemperatureRunTest::gridded, hourly);
        assertEquals(0.0, Arrays.stream(cold).sum(), 1e-12);
    }

    /**
     * Daily minimum (5 DEG C) and maximum (15 DEG C) grids, 31 Dec to 3 Jan, spread over the day
     * by the MetSim spline: 15 DEG C at the time of the maximum (15:00), no hour outside the
     * day's range, and the pack melts; a day of -10 to -2 DEG C keeps it.
     */
    @Test
    void metsimTemperatureFollowsTheDailyRange() throws Exception {
        String daily = "/SHG/UPPER/TEMPERATURE/31DEC2019:2400/01JAN2020:2400/TEST/";
        Consumer<MetModel> metsim = met -> {
            met.setTemperatureMethod(MetMethodType.METSIM_TEMPERATURE);
            MetsimTemperature method = (MetsimTemperature) met.getDefaultSource();
            method.setMinTemperatureGridName("MIN");
            method.setMaxTemperatureGridName("MAX");
            method.setTimeOfMaxParameter("900");
        };
        double[] warm = flows("Metsim", store -> days(store, 5f, 15f), metsim, daily);
        Locatable place = air.getTemperatureLocation("S-1");
        HecTime hour = new HecTime("01Jan2020", "0000");
        for (int i = 0; i < 48; i++) {
            double celsius = air.getTemperature(place, TimeStep.of(hour, 60));
            assertEquals(10.0, celsius, 5.0 + 1e-9, "hour " + i);
            hour.addMinutes(60);
        }
        assertEquals(15.0, air.getTemperature(place, TimeStep.of(new HecTime("01Jan2020", "1400"), 60)), 1e-9);
        assertTrue(Arrays.stream(warm).sum() > 0.0);
        double[] cold = flows("Frozen", store -> days(store, -10f, -2f), metsim, daily);
        assertEquals(0.0, Arrays.stream(cold).sum(), 1e-12);
    }

    /** Daily minimum and maximum grids of the days around the run. */
    private static void days(String store, float min, float max) {
        HecTime day = new HecTime("31Dec2019", "0000");
        for (int i = 0; i < 4; i++) {
            HecTime end = new HecTime(day);
            end.addMinutes(1440);
            store(store, "MIN", day, end, new float[] {min, min, min, min});
            store(store, "MAX", day, end, new float[] {max, max, max, max});
            day = end;
        }
    }

    /**
     * Gridded Bristow-Campbell shortwave radiation from the hourly air temperature grid (5 DEG C
     * before noon, 15 DEG C after, a daily range of 10 DEG C) at the subbasin (latitude 41): over
     * 01 Jan 12:00 to 13:00 the extraterrestrial radiation (FAO-56 eq. 28) times
     * 0.7 [1 - exp(-B 10^2.4)], B = 0.036 exp(-0.154 x 10) for a monthly range of 10; none at night.
     * The method's grid and parameters come back from the met file.
     */
    @Test
    void bristowCampbellRadiationFromTheTemperatureRange() throws Exception {
        String hourly = "/SHG/UPPER/TEMPERATURE/01JAN2020:0000/01JAN2020:0100/TEST/";
        Consumer<MetModel> radiation = met -> {
            gridded(met);
            met.setShortwaveMethod(ShortwaveMethod.GRIDDED_BRISTOW_CAMPBELL);
            BristowCampbellRadiation method =
                    (BristowCampbellRadiation) met.getShortwaveSource();
            method.setGridName("Air");
            HecDouble[] ranges = new HecDouble[12];
            Arrays.fill(ranges, new HecDouble(10.0));
            method.setMonthlyTempRanges(ranges, 12);
        };
        flows("Sunny", store -> {
            HecTime hour = new HecTime("01Jan2020", "0000");
            for (int i = 0; i < 73; i++) {
                HecTime end = new HecTime(hour);
                end.addMinutes(60);
                float celsius = i % 24 < 12 ? 5f : 15f;
                store(store, "TEST", hour, end, new float[] {celsius, celsius, celsius, celsius});
                hour = end;
            }
        }, radiation, hourly);
        assertEquals(ShortwaveMethod.GRIDDED_BRISTOW_CAMPBELL,
                air.getShortwaveMethod());
        double phi = Math.toRadians(41.0);
        double declination = 0.4093 * Math.sin(2.0 * Math.PI / 365.0 - 1.405);
        double dr = 1.0 + 0.033 * Math.cos(2.0 * Math.PI / 365.0);
        double w2 = Math.PI / 12.0;
        double megajoules = 12.0 * 60.0 / Math.PI * 0.0820 * dr
                * (w2 * Math.sin(phi) * Math.sin(declination) + Math.cos(phi) * Math.cos(declination) * Math.sin(w2));
        double transmissivity = 0.7 * (1.0 - Math.exp(-0.036 * Math.exp(-1.54) * Math.pow(10.0, 2.4)));
        assertEquals(transmissivity * megajoules * 1.0e6 / 3600.0,
                air.getShortwaveRadiation("S-1", TimeStep.of(new HecTime("01Jan2020", "1200"), 60)), 1e-6);
        assertEquals(0.0, air.getShortwaveRadiation("S-1", TimeStep.of(new HecTime("01Jan2020", "0200"), 60)), 1e-12);
    }

    /**
     * Gridded Hamon evapotranspiration from the hourly grid "Air" (cells 8, 10, 10 and 12 DEG C)
     * at the subbasin (latitude 41) on 01 Jan: Hamon's equation cell by cell, averaged; the grid
     * 15 DEG C colder gives less. The method's grid and coefficient come back from the met file.
     */
    @Test
    void griddedHamonEvapotranspirationFollowsTheCells() throws Exception {
        String hourly = "/SHG/UPPER/TEMPERATURE/01JAN2020:0000/01JAN2020:0100/TEST/";
        Consumer<MetModel> hamon = met -> {
            gridded(met);
            GriddedHamon method = (GriddedHamon)
                    met.setEtMethod(EtMethodType.GRIDDED_HAMON);
            method.setTemperatureGridName("Air");
            method.setCoefficient(1.2);
        };
        TimeStep step = TimeStep.of(new HecTime("01Jan2020", "1200"), 60);
        flows("Hamon", store -> hourly(store, 0f), hamon, hourly);
        assertEquals(1.2, ((GriddedHamon) air.getEtMethod()).getCoefficient(), 1e-12);
        double warm = air.getPotentialEt("S-1", step);
        double declination = 0.4093 * Math.sin(2.0 * Math.PI / 365.0 - 1.405);
        double daylight = 2.0 * Math.acos(-Math.tan(Math.toRadians(41.0)) * Math.tan(declination)) / Math.PI;
        double sum = 0.0;
        for (double t : new double[] {8.0, 10.0, 10.0, 12.0}) {
            sum += 1.2 * 0.1651 * daylight * 216.7 * 6.108 * Math.exp(17.26939 * t / (t + 237.3)) / (t + 273.3);
        }
        assertEquals(sum / 4.0 / 24.0, warm, 1e-9);
        flows("HamonCold", store -> hourly(store, -15f), hamon, hourly);
        assertTrue(air.getPotentialEt("S-1", step) < warm / 2.0);
    }

    /**
     * Gridded Hamon on a basin map in UTM zone 31 N: the outline's centre (41 M north of the
     * equator) lies at latitude 0, where the day has 12 hours, and not at its northing read as 41 degrees.
     */
    @Test
    void griddedHamonTakesTheLatitudeOfAProjectedBasin() throws Exception {
        coordinateSystem = ProjectionNames.toWkt(32631);
        String hourly = "/SHG/UPPER/TEMPERATURE/01JAN2020:0000/01JAN2020:0100/TEST/";
        flows("HamonUtm", store -> hourly(store, 0f), met -> {
            gridded(met);
            ((GriddedHamon) met.setEtMethod(EtMethodType.GRIDDED_HAMON))
                    .setTemperatureGridName("Air");
        }, hourly);
        double sum = 0.0;
        for (double t : new double[] {8.0, 10.0, 10.0, 12.0}) {
            sum += 0.1651 * 216.7 * 6.108 * Math.exp(17.26939 * t / (t + 237.3)) / (t + 273.3);
        }
        assertEquals(sum / 4.0 / 24.0, air.getPotentialEt("S-1", TimeStep.of(new HecTime("01Jan2020", "1200"), 60)), 1e-6);
    }
}
