package hms;

import static hms.MainWindowFlowTest.computeSelected;
import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.findButton;
import static hms.MainWindowFlowTest.waitFor;
import static hms.MetEditorFlowTest.choose;
import static hms.MetEditorFlowTest.editorOf;
import static hms.MetEditorFlowTest.enter;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hms.core.BasinFiles;
import hms.gui.DialogAnswers;
import hms.gui.editors.FrequencyPanel;
import hms.gui.editors.MetModelPanel;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.SnowMethod;
import hms.model.basin.SubbasinElement;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.frequency.FrequencyHypotheticalMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.frequency.ScsType;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.model.met.temperature.MetMethodType;
import hms.model.project.ControlHandle;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.gdal.ogr.DataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Met model methods from the main window through a run, on a project the test makes with a met
 * model made in the window (it names no basin; its tables list the subbasins of the run's basin):
 * Parameters > Evapotranspiration > Monthly, enabled once the editor chooses the method, takes
 * the monthly values a simple canopy loses; a frequency storm with no area reduction runs with no
 * storm area; temperature-index snow under an imported ASCII temperature grid keeps or melts its
 * pack.
 */
class MetRunFlowTest {

    @BeforeAll
    static void start() throws Exception {
        MainWindowFlowTest.start();
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    /** A project of a 1 KM2 subbasin (the block's lines added) over two days of hours: run "Run 1". */
    private static Run project(Path dir, String name, String... subbasin) throws Exception {
        Project project = Hms.hmsEngine().createProject(name, dir.toString(), "");
        project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(),
                "Basin: Upper", "     Unit System: 2", "End:", "", "Subbasin: S-1", "     Area: 1",
                "     Downstream: Outlet", String.join(System.lineSeparator(), subbasin), "End:", "",
                "Junction: Outlet", "End:", "")).toString(), "Upper");
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("03Jan2020", "0000"));
        control.setTimeInterval(60);
        project.saveControl();
        project.createNewMet("Met", "", false).getModel().setUnitSystem(2);
        project.createNewMet("Other", "", false);
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        MainWindowFlowTest.waitForRows("Met", "Other", "Run 1");
        return run;
    }

    /** The met model editor shown now (another project's or model's), or null. */
    static MetModelPanel shown() {
        return (MetModelPanel) find(Hms.hmsFrame().getContentPane(), MetModelPanel.class, 0);
    }

    /** The volume (M3) leaving the outlet in the run computed from Compute > Compute Current. */
    private static double volume(Run run) throws Exception {
        computeSelected(run);
        // the run's result files are written after its results are there
        MainWindowFlowTest.waitForTasks();
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
        try {
            Basin basin = model.acquire();
            double volume = 0.0;
            for (int period = 1; period <= 48; period++) {
                volume += basin.getElement("Outlet").getOutflow().getValue(period) * 3600.0;
            }
            return volume;
        } finally {
            model.release();
        }
    }

    /** Clicks the Parameters item (enabled once the met model is selected); the table window it opens. */
    static JFrame openMetTable(String itemKey) throws Exception {
        JMenuItem item = deepItem(Hms.hmsFrame().getJMenuBar(), itemKey);
        // read and clicked on the event thread, where the refreshes disable the item before they enable it
        boolean[] clicked = new boolean[1];
        for (int i = 0; i < 300 && !clicked[0]; i++) {
            SwingUtilities.invokeAndWait(() -> {
                if (item.isEnabled()) {
                    item.doClick();
                    clicked[0] = true;
                }
            });
            Thread.sleep(clicked[0] ? 0 : 100);
        }
        assertTrue(clicked[0], itemKey);
        JFrame[] frame = new JFrame[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JFrame f && f.isShowing() && f.getTitle().endsWith("[Met]")) {
                    frame[0] = f;
                }
            }
            return frame[0] != null;
        });
        return frame[0];
    }

    /**
     * A 100 MM SCS storm on a full 4 MM canopy (crop coefficient 2): January's 31 MM at a pan
     * coefficient of 0.5 entered in the monthly table is 1 MM of evapotranspiration a day, so the
     * canopy holds back 23 / 24 MM of the storm's last 23 hours.
     */
    @Test
    void monthlyEvapotranspirationTakesItsMonthlyValues(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Evaporation", "     Canopy: Simple", "     Initial Canopy Storage Percent: 100",
                "     Canopy Storage Capacity: 4", "     Crop Coefficient: 2", "     Evapotranspiration: Wet and Dry Periods");
        MetModelPanel panel = editorOf("Met", shown());
        choose(panel, 0, PrecipMethod.SCS_STORM);
        choose(panel, 10, ScsType.SCS_TYPE_II);
        enter(panel, 0, "100");
        choose(panel, 6, EvapotranspirationMethod.MONTHLY_EVAP);
        JFrame monthly = openMetTable("EtPM_TemperatureIndex_L");
        JTable table = (JTable) find(monthly.getContentPane(), JTable.class, 0);
        waitFor(() -> table.getRowCount() == 1);
        assertEquals(1, table.getRowCount());
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt("31", 0, 1);
            table.setValueAt("0.5", 0, 2);
            findButton(monthly.getContentPane(), Messages.get("Global_Apply")).doClick();
            monthly.dispose();
        });
        editorOf("Other", panel);
        assertEquals((100.0 - 23.0 / 24.0) * 1000.0, volume(run), 1e-6);
    }

    /** A short-wave method the program has no equations for, chosen in the editor, stops the run (22426). */
    @Test
    void shortwaveMethodWithoutEquationsStopsTheRun(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Shapiro");
        MetModelPanel panel = editorOf("Met", shown());
        choose(panel, 3, ShortwaveMethod.SHAPIRO_SHORTWAVE);
        editorOf("Other", panel);
        assertEquals(-1, run.compute());
    }

    /**
     * A frequency storm chosen in the editor, applied with TP-40 and a user storm area, then with no
     * area reduction (so no storm area is shown or needed): the 1-day depth of 120 MM (the shorter durations' depths in proportion) falls on the
     * subbasin, applied with no fault logged.
     */
    @Test
    void frequencyStormWithoutAreaReductionRuns(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Frequency");
        choose(editorOf("Met", shown()), 0, PrecipMethod.FREQ_HYPOTHETICAL);
        // the storm's editor as the met model shows it when selected again
        MetModelPanel panel = editorOf("Met", editorOf("Other", shown()));
        waitFor(() -> find(panel, FrequencyPanel.class, 0) != null);
        FrequencyPanel storm = (FrequencyPanel) find(panel, FrequencyPanel.class, 0);
        List<LogRecord> faults = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getThrown() != null) {
                    faults.add(record);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger("hms").addHandler(handler);
        try {
            // first TP-40 with a user storm area of 10, applied
            SwingUtilities.invokeAndWait(() -> {
                ((JComboBox<?>) find(storm, JComboBox.class, 4)).setSelectedItem(Messages.get("Frequency_AreaReduction_TP40TP49"));
                ((JComboBox<?>) find(storm, JComboBox.class, 5)).setSelectedItem(Messages.get("Frequency_StormAreaChoice_User"));
                ((JTextField) find(storm, JTextField.class, 1)).setText("10");
                storm.apply();
                ((JComboBox<?>) find(storm, JComboBox.class, 4)).setSelectedItem(Messages.get("Frequency_AreaReduction_None"));
            });
            FrequencyHypotheticalMethod method = (FrequencyHypotheticalMethod)
                    Hms.hmsEngine().project().getMetProxy("Met").getModel().getPrecipitation();
            assertTrue(method.isUserSpecifiedStormArea());
            assertEquals(10.0, method.getStormSize().doubleValue(), 1e-9);
            SwingUtilities.invokeAndWait(() -> {
                // the storm's intensity duration (its third choice) at the run's hour; area reduction (fifth) none
                ((JComboBox<?>) find(storm, JComboBox.class, 2)).setSelectedItem(Messages.get("Frequency_Duration_1hr"));
                assertEquals(Messages.get("Frequency_AreaReduction_None"), ((JComboBox<?>) find(storm, JComboBox.class, 4))
                        .getSelectedItem());
                JTable depths = (JTable) find(storm, JTable.class, 0);
                String[] mm = {"10", "15", "18", "24", "30", "38", "45", "60", "85", "120"};
                for (int r = 0; r < mm.length; r++) {
                    depths.setValueAt(mm[r], r, 1);
                }
            });
            editorOf("Other", panel);
        } finally {
            Logger.getLogger("hms").removeHandler(handler);
        }
        assertTrue(faults.isEmpty(), faults.stream().map(r -> String.valueOf(r.getThrown())).toList().toString());
        assertEquals(120000.0, volume(run), 1e-6);
    }

    /**
     * Temperature-index snow: the subbasin's 100 MM pack (its snow method set in the model) under
     * air temperature from an ASCII grid imported with File > Import > Grids (2 x 2 cells under the
     * subbasin's outline) and the melt rates entered in Parameters > Snowmelt > Temperature Index:
     * at -5 DEG C the pack stays, at 10 DEG C it melts 4 MM/DEG C-DAY, 80 MM over two days.
     */
    @Test
    void temperatureIndexSnowStaysWhenColderAndMeltsWhenWarmer(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Snow");
        Project project = Hms.hmsEngine().project();
        BasinModel model = project.getBasinProxy("Upper");
        try {
            Basin basin = model.acquire();
            SubbasinElement subbasin = (SubbasinElement) basin.getElement("S-1");
            subbasin.setSnowMethod(SnowMethod.TEMPERATURE_INDEX);
            ((SnowMethod.TempIndexSnow) ((SnowMethod.LumpedSnow) subbasin
                    .getRoutingComponent()).getElements().get(0)).setInitSwe("100");
            model.save();
            // the subbasin's outline on the basin map covers the grids' four cells
            Path json = dir.resolve("outline.geojson");
            Files.writeString(json, """
                {"type":"FeatureCollection","features":[{"type":"Feature","properties":{"name":"S-1"},
                 "geometry":{"type":"Polygon","coordinates":[[[0,40],[2,40],[2,42],[0,42],[0,40]]]}}]}
                """);
            Path db = BasinFiles.databasePath(basin);
            Files.createDirectories(db.getParent());
            DataSource in = org.gdal.ogr.ogr.Open(json.toString());
            DataSource out = org.gdal.ogr.ogr.GetDriverByName("SQLite").CreateDataSource(db.toString());
            out.CopyLayer(in.GetLayer(0), "subbasin2d");
            out.delete();
            in.delete();
        } finally {
            model.release();
        }
        Path grids = Files.createDirectories(dir.resolve("grids"));
        for (String[] grid : new String[][] {{"Cold", "-5"}, {"Warm", "10"}}) {
            Path asc = grids.resolve(grid[0] + ".asc");
            Files.writeString(asc, String.join("\n", "ncols 2", "nrows 2", "xllcorner 0", "yllcorner 40", "cellsize 1",
                    "NODATA_value -9999", grid[1] + " " + grid[1], grid[1] + " " + grid[1], ""));
            Files.writeString(grids.resolve(grid[0] + ".prj"), "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\","
                    + "6378137,298.257223563]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]");
            DialogAnswers answers = DialogAnswers.start(GridType.TEMPERATURE, asc.toFile(), grid[0]);
            SwingUtilities.invokeLater(deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("FI_ImportGrid_L"))::doClick);
            assertTrue(answers.finish());
            waitFor(() -> ModelRegistry.findRecordAlt(grid[0], GridType.TEMPERATURE) != null);
        }
        MetModelPanel panel = editorOf("Met", shown());
        choose(panel, 1, MetMethodType.GRID_TEMPERATURE);
        choose(panel, 2, "Cold");
        choose(panel, 5, hms.model.met.snow.SnowMethod.TEMPERATURE_INDEX);
        JFrame snow = openMetTable("SPM_TemperatureIndex_L");
        JTable table = (JTable) find(snow.getContentPane(), JTable.class, 0);
        assertEquals(1, table.getRowCount());
        SwingUtilities.invokeAndWait(() -> {
            // PX and base temperature 0, rain and dry melt rates 4, cold decay 0.5, no liquid water held
            String[][] cells = {{"3", "0"}, {"4", "0"}, {"7", "4"}, {"13", "4"}, {"16", "0.5"}, {"17", "0"}};
            for (String[] cell : cells) {
                table.setValueAt(cell[1], 0, Integer.parseInt(cell[0]));
            }
            findButton(snow.getContentPane(), Messages.get("Global_Apply")).doClick();
            snow.dispose();
        });
        editorOf("Other", panel);
        assertEquals(0.0, volume(run), 1e-9);
        choose(editorOf("Met", shown()), 2, "Warm");
        editorOf("Other", shown());
        Run again = project.getRunManager().createRun("Run 2");
        again.setBasinName("Upper");
        again.setMetName("Met");
        again.setControlName("Jan");
        MainWindowFlowTest.waitForRows("Run 2");
        assertEquals(80000.0, volume(again), 1e-6);
    }
}
