/*
 * Builds a separate project for each weather case: a one-cell basin, a subbasin outline copied
 * into the basin's SQLite database, a 48-hour control, and a met model set to an SCS storm with
 * gridded energy budget snow. The met editor then chooses gage wind and gage humidity and assigns
 * the wind and humidity gages to the subbasin. The project is saved, reopened, and run with
 * temperature and short-wave sources swapped in, and the outlet volume is summed. The three cases
 * differ only in wind speed and humidity, so any change in volume comes from the gages chosen in
 * the editor.
 */
package hms.gui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.io.TimeSeriesContainer;
import hec.heclib.util.HecTime;
import hms.copy.ProjectSaveTask;
import hms.core.BasinFiles;
import hms.model.GridListener;
import hms.model.Locatable;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.TimeStep;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.GriddedLossRunTest;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.frequency.ScsType;
import hms.model.met.frequency.StormSource;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.bristowcampbell.RadiationMethod;
import hms.model.met.radiation.bristowcampbell.RadiationMethodType;
import hms.model.met.radiation.bristowcampbell.RadiationRecord;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.model.met.snow.SnowMethod;
import hms.model.met.temperature.MetMethod;
import hms.model.met.temperature.MetMethodType;
import hms.model.met.wind.WindMethod;
import hms.model.project.ControlHandle;
import hms.util.PropertyEntry;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.ogr;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Gage wind speed and gage humidity chosen in the met model's editor, with the subbasin's wind and
 * humidity gages picked in the editor's subbasin rows (kept in the met file), reach the gridded
 * energy budget snow of a run: a 100 MM storm falls as snow on a cold first day and melts on a 10
 * DEG C second day: a windier gage, or a more humid one, melts more of the pack.
 */
public class MetGageWindHumidityTest {

    @TempDir
    Path dir;
    private Preferences node;
    private ProjectManager manager;

    @BeforeEach
    void open() {
        // The preferences node and registry model are made fresh before each test and removed
        // after it; the three melt calls inside the one test share them.
        node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
        manager = new ProjectManager(node);
    }

    @AfterEach
    void close() throws Exception {
        // The project is cleared while the registry model still exists, and the node is removed
        // last, after nothing refers to it.
        manager.setProject(null);
        ModelRegistry.setModel(null);
        node.removeNode();
    }

    /** A gage of the type with the value every hour of the two days. */
    public static void gage(String name, GageType type, String units, double value) {
        DataGage gage = ModelRegistry.getGageManager().addGage(name, "", type);
        gage.setIntervalValue(60, false);
        TimeSeriesContainer series = new TimeSeriesContainer();
        // The 49 hourly values run from 01Jan2020 0000 through 03Jan2020 0000 inclusive: 48
        // intervals and their two endpoints, matching the control window.
        series.values = new double[49];
        Arrays.fill(series.values, value);
        series.numberValues = series.values.length;
        series.startTime = new HecTime("01Jan2020", "0000").value();
        series.interval = 60;
        series.units = units;
        series.type = "INST-VAL";
        gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
    }

    /** The subbasin's gage choice in the editor's settings (the combo after the subbasin's label). */
    @SuppressWarnings("unchecked")
    private static JComboBox<String> gageChoice(MetModelPanel editor, String subbasin, int which) {
        Component[] parts = editor.settingsPanel.getComponents();
        int seen = 0;
        // The bound i + 1 < parts.length ensures that a matching label always has a following
        // component.
        for (int i = 0; i + 1 < parts.length; i++) {
            // seen only counts labels that match, because && short-circuits; so which 0 is the
            // subbasin's first row (wind, as used below) and which 1 is its second row (humidity).
            if (parts[i] instanceof JLabel label && label.getText().equals(subbasin) && seen++ == which) {
                return (JComboBox<String>) parts[i + 1];
            }
        }
        throw new AssertionError("no gage row for " + subbasin);
    }

    /** The melt (M3) that leaves the subbasin over the two days. */
    private double melt(String name, double windKph, double humidity) throws Exception {
        // Each case gets its own folder and project, so the Calm, Windy and Humid runs share no
        // files.
        Path folder = Files.createDirectories(dir.resolve(name));
        Project project = manager.createProject(name, folder.toString(), "");
        project.createNewBasin("Upper", "", false);
        Files.writeString(folder.resolve("Upper.basin"), String.join(System.lineSeparator(),
                "Basin: Upper", "     Unit System: 2",
                "     Grid Cell File: " + GriddedLossRunTest.oneCell(folder, 1.0, "S-1"), "End:", "",
                "Subbasin: S-1", "     Area: 1", "     Downstream: Outlet", "End:", "",
                "Junction: Outlet", "End:", ""));
        gage("Wind", GageType.WINDSPEED, "KPH", windKph);
        gage("RH", GageType.HUMIDITY, "%", humidity);
        BasinModel saved = project.getBasinProxy("Upper");
        try {
            // the subbasin's outline on the basin map covers the grids' four cells
            Path json = dir.resolve(name + ".geojson");
            Files.writeString(json, """
                {"type":"FeatureCollection","features":[{"type":"Feature","properties":{"name":"S-1"},
                 "geometry":{"type":"Polygon","coordinates":[[[0,40],[2,40],[2,42],[0,42],[0,40]]]}}]}
                """);
            // acquire and release are paired so the basin proxy is released even if the database
            // copy fails.
            Path db = BasinFiles.databasePath(saved.acquire());
            Files.createDirectories(db.getParent());
            DataSource in = ogr.Open(json.toString());
            DataSource out = ogr.GetDriverByName("SQLite").CreateDataSource(db.toString());
            out.CopyLayer(in.GetLayer(0), "subbasin2d");
            // delete on the output data source releases it, so the copied layer is on disk before
            // the run reads it.
            out.delete();
            in.delete();
        } finally {
            saved.release();
        }
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("03Jan2020", "0000"));
        // An interval of 60 minutes over two days gives the 48 periods that are summed at the end.
        control.setTimeInterval(60);
        project.saveControl();
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        MetModel met = project.createNewMet("Met", "", false).getModel();
        met.setUnitSystem(2);
        StormSource storm = (StormSource) met.setPrecipMethod(PrecipMethod.SCS_STORM);
        storm.setScsType(ScsType.SCS_TYPE_II);
        storm.getDepth().setValue(100.0);
        met.setSnowMethod(SnowMethod.GRIDDED_ENERGY_BUDGET, null);
        met.setTemperatureMethod(MetMethodType.GRID_TEMPERATURE);
        met.setShortwaveMethod(ShortwaveMethod.BRISTOW_CAMPBELL);
        // the editor's long-wave, wind speed, pressure and dew point choices, with their grids
        MetModelPanel editor = new MetModelPanel(met);
        editor.longwaveCombo.setSelectedItem(LongwaveMethod.SATTERLUND);
        editor.windCombo.setSelectedItem(WindMethod.GAGE_WIND);
        editor.pressureCombo.setSelectedItem(PressureMethod.ELEVATION_PRESSURE);
        editor.dewPointCombo.setSelectedItem(DewPointMethod.GAGE_HUMIDITY);
        gageChoice(editor, "S-1", 0).setSelectedItem("Wind");
        gageChoice(editor, "S-1", 1).setSelectedItem("RH");
        // The editor is disposed before the save so that its choices are already in the met model
        // that gets written.
        editor.dispose();
        assertEquals(0, new ProjectSaveTask(manager, false, project.getName(), project.getName()).call());

        manager.setProject(null);
        // Reopening from the project file shows that the gage choices were written to the met
        // file, not just held in memory.
        Project reopened = manager.openProject(new File(project.projectFileName()), new HashMap<>());
        MetModel again = reopened.getMetProxy("Met").getModel();
        assertEquals("Wind", again.getWindGage("S-1"));
        assertEquals("RH", again.getHumidityGage("S-1"));
        // the air temperature (cold first day, 10 DEG C second) and short-wave radiation (200 W/M2)
        again.setDefaultSource(new MetMethod(again) {
            @Override
            public double getValue(Locatable place, TimeStep step) {
                // Day 1 at -5 makes the storm fall as snow, and 10 on day 2 drives the melt.
                return step.getStart().getDayOfMonth() == 1 ? -5.0 : 10.0;
            }

            @Override
            public double[] getValues(Locatable[] places, TimeStep step) {
                // One value is returned for any number of places, which is enough because the
                // basin has one grid cell.
                return new double[] {getValue(null, step)};
            }

            @Override
            public void readParameters(List<PropertyEntry> entries) {
            }
        });
        again.setShortwaveSource(new RadiationMethod(again) {
            @Override
            public RadiationMethodType getMethodType() {
                return null;
            }

            @Override
            public boolean isSubbasinBased() {
                return true;
            }

            @Override
            public RadiationRecord createRecord(MetRecord record) {
                return null;
            }

            @Override
            public RadiationRecord copyRecord(RadiationRecord old, MetRecord record) {
                return null;
            }

            @Override
            public double computeValue(Locatable place, TimeStep step) {
                // No short-wave radiation on day 1 and 200 on day 2, so radiation adds to melt
                // only on the warm day.
                return step.getStart().getDayOfMonth() == 1 ? 0.0 : 200.0;
            }

            @Override
            public void readProperties(List<PropertyEntry> properties) {
            }

            @Override
            public RadiationRecord getRecord(String identifier) {
                return new RadiationRecord() {
                    @Override
                    public double getValueAt(TimeStep step) {
                        return computeValue(null, step);
                    }

                    @Override
                    public void clear() {
                    }
                };
            }
        });
        BasinModel model = reopened.getBasinProxy("Upper");
        Basin basin = model.acquire();
        try {
            assertEquals(0, reopened.getRunManager().getRun("Run 1").compute());
            double volume = 0.0;
            // Periods 1 to 48 are the hourly steps; each outflow times 3600 seconds gives that
            // hour's volume, so 1 for a whole hour adds 3600 M3.
            for (int period = 1; period <= 48; period++) {
                volume += basin.getElement("Outlet").getOutflow().getValue(period) * 3600.0;
            }
            return volume;
        } finally {
            model.release();
        }
    }

    @Test
    void gageWindAndHumidityChosenInTheEditorChangeTheMelt() throws Exception {
        // 12.96 KPH is 3.6 M/S and 36 KPH is 10 M/S (dividing by 3.6), the speeds named in the
        // messages; humidity 97 is compared with 70 at the calm speed.
        double calm = melt("Calm", 12.96, 70.0);
        double windy = melt("Windy", 36.0, 70.0);
        double humid = melt("Humid", 12.96, 97.0);
        assertTrue(calm > 0.0, "some melt in calm air");
        // More than 1000 M3 above calm is required, so a change within the noise of a run does not
        // pass.
        assertTrue(windy > calm + 1000.0, calm + " M3 at 3.6 M/S, " + windy + " at 10 M/S");
        assertTrue(humid > calm + 1000.0, calm + " M3 at 70 percent humidity, " + humid + " at 97");
    }
}
