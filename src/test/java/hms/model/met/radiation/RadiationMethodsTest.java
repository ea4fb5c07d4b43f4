/*
 * Checks the met model's short-wave and long-wave methods against worked formulas at one subbasin.
 * Each case calls read, which writes and parses a met file and then replaces the model's air
 * temperature with a function of the step and its humidity with a fixed relative humidity. read
 * then gives every radiation method the file names a single record for S-1 and expects validation
 * to return 0, before any value is asked for by subbasin name at NOON. The gage and grid cases
 * register a project, gages or grid entries first; close clears the project only when a case set
 * one.
 */
package hms.model.met.radiation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.grid.GriddedData;
import hec.heclib.grid.SpecifiedGridInfo;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.model.GridListener;
import hms.model.Locatable;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.TimeStep;
import hms.model.basin.ElementLocation;
import hms.model.data.DataEntry;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.GridManager;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.met.MetSource;
import hms.model.met.radiation.shortwave.RadiationSource;
import hms.model.met.temperature.MetMethod;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.function.IntFunction;
import java.util.function.ToDoubleFunction;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * The met model's short-wave and long-wave methods, each read with its settings from a met file
 * and computed for a subbasin (S-1, its outline centred at 98 W, 41 N; at 1 E over the grids)
 * over a run of 01 Jan 2020,
 * as the run's first step makes the method's records: the values the model serves by subbasin
 * follow from the air temperature, humidity and gages given.
 */
class RadiationMethodsTest {

    /**
     * Holds the written met file and, in the gage and grid cases, the project folder and the grid
     * store.
     */
    @TempDir
    Path dir;
    /**
     * Set only by gageAndInterpolatedRadiation; the other cases leave it null, which is why close
     * checks for null.
     */
    private Project project;
    /** The west edge of the subbasin's outline (two degrees wide, 40 to 42 N). */
    private double west = -99.0;

    /**
     * Runs after every case; gridRadiation tears down its own manager and registry model in its
     * finally block instead.
     */
    @AfterEach
    void close() {
        if (project != null) {
            ModelRegistry.clearProject(project);
        }
    }

    /**
     * One day of hourly steps from 00:00 to 24:00, so a gage series of 25 values covers both ends.
     */
    private static final Project2 RUN = new Project2(new HecTime("01Jan2020", "0000"), new HecTime("02Jan2020", "0000"), 60);
    /**
     * The hour from 12:00 to 13:00; range gives this step 5 plus the range, so range(10) makes it
     * 15 DEG C.
     */
    private static final TimeStep NOON = TimeStep.of(new HecTime("01Jan2020", "1200"), 60);

    /**
     * The met model of the file's methods and blocks (a gridded dew point method), with the air
     * temperature and relative humidity given.
     */
    private MetModel read(String methods, String blocks, ToDoubleFunction<TimeStep> celsius, double humidity)
            throws Exception {
        // Every read call writes the same file name, so several reads in one case each parse only
        // their own text.
        Path file = dir.resolve("Met.met");
        // The header block carries the method lines and ends at End:; parameter blocks follow
        // after a blank line, as the file format expects.
        Files.writeString(file, "Meteorology: Met\n     Unit System: 2\n     Dew Point Method: GRIDDED_DEW_POINT\n"
                + methods + "End:\n\n" + blocks);
        MetModel met = MetModel.read(file.toString());
        // Set after parsing so that whatever temperature method the file implies, the radiation
        // methods see celsius for the step at any place.
        met.setDefaultSource(new MetMethod(met) {
            @Override
            public double getValue(Locatable p, TimeStep s) {
                return celsius.applyAsDouble(s);
            }

            @Override
            public double[] getValues(Locatable[] p, TimeStep s) {
                return new double[] {celsius.applyAsDouble(s)};
            }

            @Override
            public void readParameters(List<PropertyEntry> entries) {
            }
        });
        // Only the single-place relative humidity carries a value here; the dew point call gives
        // NaN and both batch calls null.
        met.setSource(new MetSource() {
            public double getValue(Locatable l, TimeStep s) {
                return Double.NaN;
            }

            public double[] getValues(Locatable[] l, TimeStep s) {
                return null;
            }

            public double getRelativeHumidity(Locatable l, TimeStep s) {
                return humidity;
            }

            public double[] getRelativeHumidities(Locatable[] l, TimeStep s) {
                return null;
            }
        });
        // the run's first step: a record at the subbasin's outline for each method
        MetRecord record = new MetRecord(met, "S-1");
        // Gives the record RUN's window and hourly interval.
        record.setProject(RUN);
        // A square two degrees on a side whose centre is (west + 1, 41): 98 W 41 N with west at
        // -99, and 1 E 41 N once gridRadiation sets west to 0.
        record.setLocation(new ElementLocation("S-1", new GeometryFactory().createPolygon(new Coordinate[] {
            new Coordinate(west, 40), new Coordinate(west + 2, 40), new Coordinate(west + 2, 42), new Coordinate(west, 42),
            new Coordinate(west, 40)})));
        // Both sources are held as the one method type; a model whose file names no short-wave or
        // long-wave method gives null and that slot is skipped.
        for (var method : new hms.model.met.radiation.bristowcampbell.RadiationMethod[] {
            met.getShortwaveSource(), met.getLongwaveSource()}) {
            if (method != null) {
                // Initialized before validate and before any value is read, since the methods'
                // records are made here.
                method.initializeCompute(List.of(record));
                assertEquals(0, method.validate(List.of(record)));
            }
        }
        return met;
    }

    /** 5 DEG C before noon, 5 + range after. */
    private static ToDoubleFunction<TimeStep> range(double range) {
        // Hours 0 to 11 give 5 DEG C and hours 12 to 23 give 5 + range, so each day's minimum is 5
        // and its maximum is 5 + range.
        return s -> s.getStart().getHour() < 12 ? 5.0 : 5.0 + range;
    }

    @Test
    void temperatureRangeShortwave() throws Exception {
        // Uses 41 N, the latitude of the outline's centre.
        double ra = RadiationSource.extraterrestrial(NOON, 41.0);
        MetModel hargreaves = read("     Short-Wave Radiation Method: HARGREAVES\n",
                "Short-Wave Radiation Method Parameters: HARGREAVES\n     Hargreaves Coefficient: 0.17\nEnd:\n", range(10), 0.5);
        // FAO-56 eq. 50: 0.17 sqrt(10) Ra, Ra over 12:00 to 13:00 at 41 N
        assertEquals(0.17 * Math.sqrt(10.0) * ra, hargreaves.getShortwaveRadiation("S-1", NOON), 1e-9);
        // Before dawn in January at 41 N the extraterrestrial radiation is zero, so the product is
        // zero as well.
        assertEquals(0.0, hargreaves.getShortwaveRadiation("S-1", TimeStep.of(new HecTime("01Jan2020", "0200"), 60)), 1e-12);

        // Bristow-Campbell: the whole run's month has a range of 10, so B = 0.036 exp(-1.54)
        MetModel bristow = read("     Short-Wave Radiation Method: BRISTOW_CAMPBELL\n", "", range(10), 0.5);
        // Here b = 0.036 × 0.2144 ≈ 0.00772 and 10^2.4 ≈ 251.2, so 1 − exp(−1.939) ≈ 0.856 and the
        // value is about 0.599 Ra.
        double b = 0.036 * Math.exp(-0.154 * 10.0);
        assertEquals(0.7 * (1.0 - Math.exp(-b * Math.pow(10.0, 2.4))) * ra, bristow.getShortwaveRadiation("S-1", NOON), 1e-9);
        // With a range of 16, b ≈ 0.00306 and 16^2.4 ≈ 775.6, so 1 − exp(−2.38) ≈ 0.907 and the
        // value exceeds the range-10 case.
        MetModel wider = read("     Short-Wave Radiation Method: BRISTOW_CAMPBELL\n", "", range(16), 0.5);
        assertTrue(wider.getShortwaveRadiation("S-1", NOON) > bristow.getShortwaveRadiation("S-1", NOON));

        // FAO-56 without a sunshine gage: Hargreaves' form with its coefficient
        MetModel fao = read("     Short-Wave Radiation Method: FAO_56_SORTWAVE\n", "", range(10), 0.5);
        // No parameter block is written, so the coefficient expected is 0.16, not the 0.17 written
        // for Hargreaves above.
        assertEquals(0.16 * Math.sqrt(10.0) * ra, fao.getShortwaveRadiation("S-1", NOON), 1e-9);
    }

    /** A radiation gage at the longitude and latitude with hourly W/M2 from the run's start. */
    private static void gage(String name, double longitude, double latitude, double... values) {
        // Needs the project and stores initialized first, since it registers the gage in the
        // registry's gage manager.
        DataGage gage = ModelRegistry.getGageManager().addGage(name, "", GageType.RADIATION);
        gage.getLongitudeObj().setDegrees(longitude);
        gage.getLatitudeObj().setDegrees(latitude);
        gage.setIntervalValue(60, false);
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.values = values;
        series.numberValues = values.length;
        // The series starts at RUN's start with one value per hour.
        series.startTime = RUN.getStartTime().value();
        series.interval = 60;
        series.units = "WATT/M2";
        series.type = "INST-VAL";
        // Written to the series of the gage's active variant, where the methods are expected to
        // read it.
        gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
    }

    @Test
    void gageAndInterpolatedRadiation() throws Exception {
        // Project and stores come before the gages because gage and addGage writes go through
        // them.
        project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        ModelRegistry.initializeStores("P", new HashMap<>());
        // These arrays shadow the field west; each holds 25 constant values, one per hour from
        // 00:00 to 24:00.
        double[] west = new double[25];
        double[] east = new double[25];
        for (int i = 0; i < 25; i++) {
            west[i] = 100.0;
            east[i] = 300.0;
        }
        gage("West", -100.0, 41.0, west);
        gage("East", -90.0, 41.0, east);
        MetModel met = read("     Short-Wave Radiation Method: GAGE_SHORTWAVE\n     Long-Wave Radiation Method: INTERPOLATED_LONGWAVE\n",
                "Short-Wave Radiation Method Parameters: GAGE_SHORTWAVE\n     Subbasin: S-1\n     Gage: East\nEnd:\n\n"
                + "Long-Wave Radiation Method Parameters: INTERPOLATED_LONGWAVE\n     Interpolation Method: INVERSE_DISTANCE\n"
                + "     Gage Type: RADIATION\n     Gage: West\n     Gage: East\nEnd:\n", range(10), 0.5);
        // GAGE_SHORTWAVE takes the subbasin's named gage, East, as it stands. The weighted
        // long-wave below works out to 29.6875 / 0.265625 ≈ 111.8 W/M2, nearer West's 100.
        assertEquals(300.0, met.getShortwaveRadiation("S-1", NOON), 1e-9);
        // S-1 is 2 degrees from West and 8 from East: weights 1/4 and 1/64
        assertEquals((100.0 / 4.0 + 300.0 / 64.0) / (1.0 / 4.0 + 1.0 / 64.0), met.getLongwaveRadiation("S-1", NOON), 1e-9);
    }

    @Test
    void longwaveFromAirTemperature() throws Exception {
        // The noon temperature of range(10) in kelvin, 288.15 K.
        double kelvin = 15.0 + 273.15;
        MetModel stefan = read("     Long-Wave Radiation Method: STEFAN_BOLTZMANN_LONGWAVE\n",
                "Long-Wave Radiation Method Parameters: STEFAN_BOLTZMANN_LONGWAVE\n     Emissivity: 0.8\nEnd:\n", range(10), 0.5);
        // 0.8 × 5.670374e-8 × 288.15^4 ≈ 0.8 × 390.9 ≈ 312.7 W/M2.
        assertEquals(0.8 * 5.670374e-8 * Math.pow(kelvin, 4), stefan.getLongwaveRadiation("S-1", NOON), 1e-9);
        // Satterlund: e = 1.08 [1 - exp(-ea^(T / 2016))], ea half the saturation pressure at 15 DEG C
        MetModel satterlund = read("     Long-Wave Radiation Method: SATTERLUND\n", "", range(10), 0.5);
        // 6.108 × exp(1.0267) ≈ 17.05 HPA saturated, so ea ≈ 8.53 at 50 % humidity.
        double ea = 0.5 * 6.108 * Math.exp(17.27 * 15.0 / (15.0 + 237.3));
        // The exponent is 288.15 / 2016 ≈ 0.143, so ea^0.143 ≈ 1.358 and the emissivity ≈ 1.08 ×
        // (1 − 0.257) ≈ 0.80.
        double emissivity = 1.08 * (1.0 - Math.exp(-Math.pow(ea, kelvin / 2016.0)));
        assertEquals(emissivity * 5.670374e-8 * Math.pow(kelvin, 4), satterlund.getLongwaveRadiation("S-1", NOON), 1e-9);
        // range(20) makes the noon air 25 DEG C instead of 15.
        MetModel warmer = read("     Long-Wave Radiation Method: SATTERLUND\n", "", range(20), 0.5);
        assertTrue(warmer.getLongwaveRadiation("S-1", NOON) > satterlund.getLongwaveRadiation("S-1", NOON));
        // FAO-56 net long-wave: clearer days (a larger range) lose more
        String fao = "     Short-Wave Radiation Method: HARGREAVES\n     Long-Wave Radiation Method: FAO_56_LONGWAVE\n";
        // Both models also name Hargreaves short-wave; only the day's range differs, 2 against 12.
        double cloudy = read(fao, "", range(2), 0.5).getLongwaveRadiation("S-1", NOON);
        assertTrue(read(fao, "", range(12), 0.5).getLongwaveRadiation("S-1", NOON) > cloudy);
    }

    /** Stores the hourly 2 x 2 grids (cells of 1 degree from 0 E, 40 N) of 01 Jan, the cells by hour. */
    private static void hourly(String store, String part, String units,
            IntFunction<float[]> cells) {
        // Writes 24 grids, from 00:00 to 24:00, each one hour long.
        HecTime hour = new HecTime("01Jan2020", "0000");
        for (int i = 0; i < 24; i++) {
            HecTime end = new HecTime(hour);
            end.addMinutes(60);
            GriddedData grid = new GriddedData();
            grid.setDSSFileName(store);
            grid.setPathname("/SHG/UPPER/" + part + "///" + part + "/");
            grid.setGriddedTimeWindow(hour, end);
            SpecifiedGridInfo info = new SpecifiedGridInfo();
            // Four cells, two by two, of one degree each from 0 E, 40 N.
            info.setCellInfo(0, 40, 2, 2, 1f);
            info.setDataUnits(units);
            info.setDataType(0); // PER-AVER
            info.setGridTimes(hour, end);
            // The cells for the hour index i, so the function can vary by hour.
            grid.storeGriddedData(info, cells.apply(i));
            grid.done();
            hour = end;
        }
    }

    /**
     * Grid short-wave radiation is the mean of the radiation grid's cells under the subbasin;
     * gridded Hargreaves takes each cell's own temperature range (10 and 20 DEG C).
     */
    @Test
    void gridRadiation() throws Exception {
        // A fresh preferences node per run, removed in the finally block so settings never carry
        // over.
        Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        // The registry model must be set before the ProjectManager creates the project and before
        // the data store is fetched.
        ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
        ProjectManager manager = new ProjectManager(node);
        try {
            manager.createProject("Grids", dir.toString(), "");
            String store = dir.resolve("grids.dss").toString();
            // The same four values every hour; the mean of the cells under the outline is 250.
            hourly(store, "RADIATION", "WATT/M2", hour -> new float[] {100f, 200f, 300f, 400f});
            // Before noon every cell is at 5; afterwards two cells are at 15 and two at 25, so the
            // day's ranges are 10 and 20.
            hourly(store, "TEMPERATURE", "DEG C", hour -> hour < 12 ? new float[] {5f, 5f, 5f, 5f}
                    : new float[] {15f, 15f, 25f, 25f});
            GridManager records = ModelRegistry.getDataStore();
            for (GridType type : new GridType[] {
                GridType.RADIATION, GridType.TEMPERATURE}) {
                // Named Sun and Air, as the met files' Grid Name lines refer to them.
                DataEntry entry = new DataEntry(
                        type == GridType.RADIATION ? "Sun" : "Air", "", type, records);
                records.putGrid(entry);
                entry.setFileAndPathname(store, true, "/SHG/UPPER/" + type.name() + "/01JAN2020:0000/01JAN2020:0100/"
                        + type.name() + "/");
            }
            // Moves the outline onto 0 to 2 E, over all four cells; the case's earlier reads used
            // -99.
            west = 0.0;
            MetModel sun = read("     Short-Wave Radiation Method: GRID_SHORTWAVE\n",
                    "Short-Wave Radiation Method Parameters: GRID_SHORTWAVE\n     Grid Name: Sun\nEnd:\n", range(10), 0.5);
            assertEquals(250.0, sun.getShortwaveRadiation("S-1", NOON), 1e-6);
            MetModel hargreaves = read("     Short-Wave Radiation Method: GRIDDED_HARGREAVES\n",
                    "Short-Wave Radiation Method Parameters: GRIDDED_HARGREAVES\n     Grid Name: Air\nEnd:\n", range(10), 0.5);
            // Two cells take 0.16 √10 ≈ 0.506 and two take 0.16 √20 ≈ 0.716 of Ra, so the mean is
            // about 0.611 Ra.
            assertEquals(0.16 * (Math.sqrt(10.0) + Math.sqrt(20.0)) / 2.0 * RadiationSource.extraterrestrial(NOON, 41.0),
                    hargreaves.getShortwaveRadiation("S-1", NOON), 1e-6);
        } finally {
            // Closes the project before clearing the registry model and removing the node.
            manager.setProject(null);
            ModelRegistry.setModel(null);
            node.removeNode();
        }
    }
}
