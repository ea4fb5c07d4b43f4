package hms;

import static hms.MainWindowFlowTest.computeSelected;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.rows;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static hms.MetEditorFlowTest.choose;
import static hms.MetEditorFlowTest.editorOf;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.grid.GriddedData;
import hec.heclib.grid.SpecifiedGridInfo;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hms.model.element.ElementType;
import hms.core.BasinFiles;
import hms.model.basin.Basin;
import hms.model.basin.GriddedLossRunTest;
import hms.model.basin.SubbasinElement;
import hms.model.basin.loss.LossParameters;
import hms.model.basin.type.FileDiscretization;
import hms.gui.met.table.SnowParamRow;
import hms.model.met.MetElement;
import hms.model.met.MetModel;
import hms.model.met.snow.GriddedSnowRunTest;
import hms.model.met.snow.SnowMethod;
import hec.io.TimeSeriesContainer;
import hms.copy.DataCreateTask;
import hms.gui.editors.FrequencyPanel;
import hms.gui.editors.MetModelPanel;
import hms.gui.results.TimeSeriesTableFrame;
import hms.model.Project;
import hms.model.data.DataElement;
import hms.model.data.DataEntry;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.data.SeriesKind;
import hms.model.element.Run;
import hms.model.met.frequency.GriddedPrecipitation;
import hms.model.met.frequency.PrecipMethod;
import hms.model.project.ControlHandle;
import hms.tasks.ProjectCreateTask;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.ogr;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A run's results in the units of its basin, its series and their output intervals, as stored. */
class ResultsUnitsFlowTest {

    @BeforeAll
    static void start() throws Exception {
        MainWindowFlowTest.start();
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    /** The run's stored series whose pathname holds the text (as "/OUTLET/FLOW-CUMULATIVE/"). */
    static TimeSeriesContainer stored(Run run, String part) throws Exception {
        HecTimeSeries read = new HecTimeSeries();
        read.setDSSFileName(run.getStoreFile());
        read.setPathname(Arrays.stream(run.storedPathnames()).filter(p -> p.toUpperCase().contains(part))
                .findFirst().orElseThrow(() -> new AssertionError(part + " " + Arrays.toString(run.storedPathnames()))));
        TimeSeriesContainer series = new TimeSeriesContainer();
        read.read(series, true);
        return series;
    }

    /**
     * The output controls filtered to S-1 while the outlet's cumulative flow is left out: the
     * include header leaves out the five shown series S-1 records by choice (all included), not the
     * hidden outlet's. The run then stores the two flows it always records, S-1's and the outlet's.
     */
    @Test
    void includeHeaderActsOnTheFilteredRows(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Header", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        outputControl("Outlet", SeriesKind.CUMULATIVE_OUTFLOW, 0, false);
        JDialog dialog = outputControls();
        JTable table = (JTable) find(dialog.getContentPane(), JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) find(dialog.getContentPane(), JComboBox.class, 0)).setSelectedItem("S-1");
            Rectangle include = table.getTableHeader().getHeaderRect(0);
            table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0,
                    include.x + 2, include.y + 2, 1, false));
            MainWindowFlowTest.findButton(dialog.getContentPane(), "TS_Output_Controls_Save").doClick();
            dialog.dispose();
        });
        Run run = project.getRunManager().getRun("Run 1");
        computeSelected(run);
        List<String> stored = Arrays.stream(run.storedPathnames()).map(p -> p.split("/")[2] + "/" + p.split("/")[3]).distinct().sorted().toList();
        assertEquals(List.of("OUTLET/FLOW", "S-1/FLOW"), stored);
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * Opens the output controls of Run 1 from its node in the compute tree, sets the value in the
     * column (0 whether it is recorded, 3 its interval label) of the element's series and saves them.
     */
    static void outputControl(String element, SeriesKind kind, int column, Object value) throws Exception {
        JDialog dialog = outputControls();
        JTable table = (JTable) find(dialog.getContentPane(), JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < table.getRowCount(); r++) {
                if (element.equals(table.getValueAt(r, 1)) && DataElement.of(kind).equals(table.getValueAt(r, 2))) {
                    table.getModel().setValueAt(value, r, column);
                }
            }
            MainWindowFlowTest.findButton(dialog.getContentPane(), "TS_Output_Controls_Save").doClick();
            dialog.dispose();
        });
    }

    /** The output controls of Run 1, opened from its node in the compute tree. */
    private static JDialog outputControls() throws Exception {
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Run 1"));
        JTree tree = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 2);
        waitFor(() -> rows(tree).contains("TS_Output_Controls_Title"));
        MainWindowFlowTest.doubleClick(tree, "TS_Output_Controls_Title]");
        return MainWindowFlowTest.dialog("TS_Output_Controls_Title");
    }

    /**
     * A U.S. project: a frequency storm of 1.2 IN in a day (its depths typed in the met model's
     * editor, no area reduction) on a 1 MI2 subbasin. The subbasin's precipitation is 1.2 IN, the
     * outlet's flow is in CFS and its FLOW-CUMULATIVE in AC-FT: 1.2 / 12 FT over 640 ACRE = 64 AC-FT.
     */
    @Test
    void usBasinStoresCfsAndAcreFeetOfTheFrequencyStorm(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Customary", dir.toString(), "");
        project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(),
                "Basin: Upper", "     Unit System: 1", "End:", "", "Subbasin: S-1", "     Area: 1",
                "     Downstream: Outlet", "End:", "", "Junction: Outlet", "End:", "")).toString(), "Upper");
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("03Jan2020", "0000"));
        control.setTimeInterval(60);
        project.saveControl();
        project.createNewMet("Met", "", false).getModel().setUnitSystem(1);
        project.createNewMet("Other", "", false);
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        MainWindowFlowTest.waitForRows("Met", "Other");
        MetModelPanel shown = (MetModelPanel) find(Hms.hmsFrame().getContentPane(), MetModelPanel.class, 0);
        choose(editorOf("Met", shown), 0, PrecipMethod.FREQ_HYPOTHETICAL);
        MetModelPanel panel = editorOf("Met", editorOf("Other", (MetModelPanel) find(Hms.hmsFrame().getContentPane(),
                MetModelPanel.class, 0)));
        waitFor(() -> find(panel, FrequencyPanel.class, 0) != null);
        FrequencyPanel storm = (FrequencyPanel) find(panel, FrequencyPanel.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) find(storm, JComboBox.class, 2)).setSelectedItem(Messages.get("Frequency_Duration_1hr"));
            ((JComboBox<?>) find(storm, JComboBox.class, 4)).setSelectedItem(Messages.get("Frequency_AreaReduction_None"));
            JTable depths = (JTable) find(storm, JTable.class, 0);
            String[] inches = {"0.1", "0.15", "0.18", "0.24", "0.3", "0.38", "0.45", "0.6", "0.85", "1.2"};
            for (int r = 0; r < inches.length; r++) {
                depths.setValueAt(inches[r], r, 1);
            }
        });
        editorOf("Other", panel);
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();

        TimeSeriesContainer rain = stored(run, "/S-1/PRECIP-INC/");
        assertEquals("IN", rain.units);
        assertEquals(1.2, Arrays.stream(rain.values).sum(), 1e-6);
        assertEquals("CFS", stored(run, "/OUTLET/FLOW/").units);
        TimeSeriesContainer volume = stored(run, "/OUTLET/FLOW-CUMULATIVE/");
        assertEquals("AC-FT", volume.units);
        assertEquals(64.0, volume.values[volume.numberValues - 1], 1e-6);
    }

    /**
     * A U.S. basin of three subbasins of one grid cell each under gridded precipitation of 10 MM each
     * half hour (taken in IN), their losses gridded deficit-constant, Green-Ampt and soil moisture accounting, the
     * loss grids in MM and MM/HR. The first half hour's excess, in IN: deficit-constant 10 - 5 MM
     * deficit - 0.5 MM percolation = 4.5 MM; Green-Ampt with no suction 10 - 10 MM/HR x 0.5 HR = 5
     * MM; SMA 10 - 5 MM x (1 - 20 / 100 of the soil full) = 6 MM.
     */
    @Test
    void griddedLossesOfAUsBasinTakeTheirGridsInItsUnits(@TempDir Path dir) throws Exception {
        Project first = Hms.hmsEngine().createProject("Grids", dir.toString(), "");
        first.createNewBasin("US", "", false);
        ResultsReopenFlowTest.save();
        String sma = "Gridded Soil Moisture Accounting\n     Percent Impervious Area: 0\n     Initial Soil Storage Percent: 20\n"
                + "     Maximum Infiltration Grid: MI\n     Soil Storage Grid: SS\n     Tension Storage Grid: SS\n     Soil Percolation Grid: SP";
        Files.writeString(dir.resolve("US.basin"), String.join("\n", "Basin: US", "     Unit System: 1",
                "     Grid Cell File: " + GriddedLossRunTest.oneCell(dir, 2.589988110336, "S-1", "S-2", "S-3"), "End:", "",
                "Subbasin: S-1", "     Area: 1", "     Downstream: Outlet", "     LossRate: Gridded Deficit Constant",
                "     Moisture Deficit Grid: MD", "     Maximum Deficit Grid: MX", "     Percolation Rate Grid: PR",
                "     Impervious Area Grid: IA", "End:", "", "Subbasin: S-2", "     Area: 1", "     Downstream: Outlet",
                "     LossRate: Gridded Green and Ampt", "     Initial Variable: Initial Deficit", "     Moisture Deficit Grid: WD",
                "     Wetting Front Suction Grid: WS", "     Hydraulic Conductivity Grid: MI", "     Impervious Area Grid: IA", "End:", "",
                "Subbasin: S-3", "     Area: 1", "     Downstream: Outlet", "     LossRate: " + sma, "End:", "",
                "Junction: Outlet", "End:", ""));
        Project project = Hms.hmsEngine().openProject(new File(first.projectFileName()), new HashMap<>());
        waitFor(() -> Hms.hmsEngine().project() != null && Hms.hmsEngine().project() != first);
        GriddedLossRunTest.grids(dir, "MD", GridType.MOISTURE_DEFICIT, "MM", 5, "MX", GridType.MOISTURE_DEFICIT, "MM", 20,
                "PR", GridType.PERCOLATION_RATE, "MM/HR", 1, "IA", GridType.IMPERVIOUS_AREA, "%", 0, "WS", GridType.WATER_POTENTIAL, "MM", 0,
                "WD", GridType.WATER_CONTENT, "UNDEF", 0.3, "MI", GridType.PERCOLATION_RATE, "MM/HR", 10, "SS", GridType.STORAGE_CAPACITY,
                "MM", 100, "SP", GridType.PERCOLATION_RATE, "MM/HR", 2);
        String store = project.projectDSSFileName();
        for (int i = 0; i < 2; i++) {
            HecTime start = new HecTime("01Jan2020", i == 0 ? "0000" : "0030");
            HecTime end = new HecTime("01Jan2020", i == 0 ? "0030" : "0100");
            GriddedData grid = new GriddedData();
            grid.setDSSFileName(store);
            grid.setPathname("/SHG/US/PRECIPITATION///TEST/");
            grid.setGriddedTimeWindow(start, end);
            SpecifiedGridInfo info = new SpecifiedGridInfo();
            info.setCellInfo(0, 0, 1, 1, 1f);
            info.setDataUnits("MM");
            info.setDataType(1);
            info.setGridTimes(start, end);
            grid.storeGriddedData(info, new float[] {10f});
            grid.done();
        }
        DataEntry rain = new DataEntry("Rain", "", GridType.PRECIPITATION, ModelRegistry.getDataStore());
        ModelRegistry.getDataStore().putGrid(rain);
        rain.setFileAndPathname(store, true, "/SHG/US/PRECIPITATION/01JAN2020:0000/01JAN2020:0030/TEST/");
        // the subbasins' outlines on the basin map cover the cell
        Path json = Files.writeString(dir.resolve("outline.geojson"), "{\"type\":\"FeatureCollection\",\"features\":["
                + String.join(",", List.of("S-1", "S-2", "S-3").stream().map(s -> "{\"type\":\"Feature\",\"properties\":{\"name\":\""
                + s + "\"},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[0,0],[1,0],[1,1],[0,1],[0,0]]]}}").toList()) + "]}");
        Path db = BasinFiles.databasePath(project.getBasinProxy("US").acquire());
        Files.createDirectories(db.getParent());
        DataSource in = ogr.Open(json.toString());
        DataSource out = ogr.GetDriverByName("SQLite").CreateDataSource(db.toString());
        out.CopyLayer(in.GetLayer(0), "subbasin2d");
        out.delete();
        in.delete();
        MetModel met = project.createNewMet("Met", "", false).getModel();
        met.setUnitSystem(1);
        ((GriddedPrecipitation) met.setPrecipMethod(PrecipMethod.GRIDDED_PRECIP)).setGridName("Rain");
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("01Jan2020", "0100"));
        control.setTimeInterval(30);
        project.saveControl();
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("US");
        run.setMetName("Met");
        run.setControlName("Jan");
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        double[] millimetres = {4.5, 5.0, 6.0};
        for (int i = 0; i < 3; i++) {
            TimeSeriesContainer excess = stored(run, "/S-" + (i + 1) + "/PRECIP-EXCESS/01JAN");
            assertEquals(millimetres[i] / 25.4, excess.values[1], 1e-6, "S-" + (i + 1));
        }
    }

    /**
     * The output controls record the subbasin's excess at 1 hour (the run's step is 30 minutes):
     * 10 MM of rain each half hour less 5 MM initial loss and 4 MM/HR leaves 3 MM, then 8 MM each
     * half hour, so 11 MM in the first hour and 16 MM in the next two; the time-series table shows
     * them at the hours.
     */
    @Test
    void excessIsStoredAtTheIntervalTheOutputControlsChoose(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Excess", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        Run run = project.getRunManager().getRun("Run 1");
        outputControl("S-1", SeriesKind.PRECIP_EXCESS, 3, Messages.getString("Control_1hr"));
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        TimeSeriesContainer excess = stored(run, "/S-1/PRECIP-EXCESS/");
        assertEquals(60, excess.interval);
        assertArrayEquals(new double[] {0, 11, 16, 16}, Arrays.copyOf(excess.values, excess.numberValues), 1e-9);
        // the time-series table shows the hourly excess at the hours, none at the half hours
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "S-1"));
        var sheet = ResultsFlowTest.open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
        int column = 3;
        while (!sheet.getTableModel().getColumnName(column).startsWith("PRECIP-EXCESS")) {
            column++;
        }
        assertEquals("", sheet.getTableModel().getValueAt(1, column));
        assertEquals("11.00", sheet.getTableModel().getValueAt(2, column));
        SwingUtilities.invokeAndWait(sheet::dispose);
    }

    /**
     * A U.S.-units basin whose subbasin has gridded hybrid snow: a storm of 25.4 (IN, the basin's
     * units) falls as snow at -5 DEG C and stays. After the run from the main window, the subbasin's time-series table shows its
     * snow water equivalent, computed in SI, converted into the basin's units (IN).
     */
    @Test
    void griddedSnowSeriesShowInTheUnitsOfAUsBasin(@TempDir Path dir) throws Exception {
        // no melt at -5 DEG C: the storm's 25.4 the subbasin takes in its units (IN), its cells in
        // MM (645.16), shown converted back, not relabelled
        assertEquals("25.40", lastSwe(dir, SnowMethod.GRIDDED_HYBRID, null));
    }

    /**
     * Run 2, its met model with no snow, computed before Run 1 with gridded hybrid snow on the same
     * basin: Run 2's subbasin table shows its own series only, the outflow, precipitation, loss,
     * excess and baseflow, none of Run 1's snow.
     */
    @Test
    void aRunsTableShowsNoSnowOfAnotherRun(@TempDir Path dir) throws Exception {
        Run snow = snowRun(dir, SnowMethod.GRIDDED_HYBRID, null);
        Project project = Hms.hmsEngine().project();
        MetModel met = project.createNewMet("Plain", "", false).getModel();
        GriddedSnowRunTest.setMethods(met, SnowMethod.NONE, 25.4);
        met.setUnitSystem(1);
        Run plain = project.getRunManager().createRun("Run 2");
        plain.setBasinName("Upper");
        plain.setMetName("Plain");
        plain.setControlName("Jan");
        for (String name : new String[] {"Met", "Plain"}) {
            GriddedSnowRunTest.setSources(project.getMetProxy(name).getModel(), step -> -5.0, step -> 0.0);
        }
        computeSelected(plain);
        computeSelected(snow);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Run 2"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "S-1"));
        var sheet = ResultsFlowTest.open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
        List<String> shown = new ArrayList<>();
        for (int c = 2; c < sheet.getTableModel().getColumnCount(); c++) {
            shown.add(sheet.getTableModel().getColumnName(c));
        }
        SwingUtilities.invokeAndWait(sheet::dispose);
        assertEquals(List.of("Outflow (CFS)", "FLOW-CUMULATIVE (AC-FT)", "PRECIP-INC (IN)", "PRECIP-LOSS (IN)",
                "PRECIP-EXCESS (IN)", "FLOW-BASE (CFS)"), shown);
    }

    /**
     * The same basin with the gridded energy budget: its area-average SWE, computed in SI, shows in
     * IN too (the pack, 645.16 MM, loses a little to the air over the day).
     */
    @Test
    void energyBudgetSeriesShowInTheUnitsOfAUsBasin(@TempDir Path dir) throws Exception {
        assertEquals("25.39", lastSwe(dir, SnowMethod.GRIDDED_ENERGY_BUDGET, null));
    }

    /**
     * The same basin with gridded temperature index snow, its pack starting at 1 (IN): the storm
     * falls as snow at -5 DEG C (23 DEG F, below the PX temperature of 32 DEG F) and, with no melt
     * rate given, stays; the pack's SWE, computed in the subbasin's units, shows in IN. The run's
     * Output Controls then offer the packs' series, not the melt rate ATI or storage they keep none of.
     */
    @Test
    void temperatureIndexSeriesShowInTheUnitsOfAUsBasin(@TempDir Path dir) throws Exception {
        SnowParamRow pack = new SnowParamRow("S-1");
        pack.setInitSwe("1");
        pack.setPxTemperature("32");
        assertEquals("26.40", lastSwe(dir, SnowMethod.GRIDDED_TEMPERATURE_INDEX, pack));
        List<Object> offered = offered();
        assertTrue(offered.contains(DataElement.of(SeriesKind.COLD_CONTENT_ATI)), offered.toString());
        assertFalse(offered.contains(DataElement.of(SeriesKind.MELT_RATE_ATI))
                || offered.contains(DataElement.of(SeriesKind.SURFACE_STORAGE)), offered.toString());
    }

    /**
     * The same pack with its cold content ATI left to the default, the freezing point (32 DEG F),
     * a base temperature of 32 DEG F and a dry melt rate of 0.06 IN/DEG F/DAY: at 23 DEG F the pack
     * gains 0.06 x (32 - 23) / 24 = 0.0225 IN of cold content each hour, 0.54 IN over the day.
     */
    @Test
    void temperatureIndexColdContentOfAUsBasinStartsFromFreezing(@TempDir Path dir) throws Exception {
        SnowParamRow pack = new SnowParamRow("S-1");
        pack.setInitSwe("1");
        pack.setPxTemperature("32");
        pack.setBaseTemperature("32");
        pack.setDryRate("0.06");
        assertEquals("0.54", lastValue(dir, SnowMethod.GRIDDED_TEMPERATURE_INDEX, pack, "COLD-CONTENT (IN)"));
    }

    /**
     * The run of that basin not yet computed: its Output Controls offer the packs' series (their
     * Type filter lists each and shows its rows), and so they do after the project is saved and reopened.
     */
    @Test
    void outputControlsOfferTheSnowSeriesBeforeACompute(@TempDir Path dir) throws Exception {
        snowRun(dir, SnowMethod.GRIDDED_TEMPERATURE_INDEX, new SnowParamRow("S-1"));
        Project project = Hms.hmsEngine().project();
        List<DataElement> series = List.of(DataElement.of(SeriesKind.SWE), DataElement.of(SeriesKind.COLD_CONTENT),
                DataElement.of(SeriesKind.SNOW_LIQUID_WATER), DataElement.of(SeriesKind.COLD_CONTENT_ATI));
        assertTrue(offered().containsAll(series), offered().toString());
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        waitFor(() -> Hms.hmsEngine().project() != project);
        assertTrue(offered().containsAll(series), offered().toString());
    }

    /** The series the output controls of Run 1 offer: the rows each kind its Type filter lists shows. */
    private static List<Object> offered() throws Exception {
        JDialog dialog = outputControls();
        JTable table = (JTable) find(dialog.getContentPane(), JTable.class, 0);
        JComboBox<?> types = (JComboBox<?>) find(dialog.getContentPane(), JComboBox.class, 1);
        List<Object> offered = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (int t = 1; t < types.getItemCount(); t++) {
                types.setSelectedIndex(t);
                for (int r = 0; r < table.getRowCount(); r++) {
                    offered.add(table.getValueAt(r, 2));
                }
            }
            dialog.dispose();
        });
        return offered;
    }

    /**
     * The last SWE of the U.S.-units subbasin's time-series table after a run under the snow method
     * (with the met model's temperature index pack of the subbasin, where given).
     */
    private static String lastSwe(Path dir, SnowMethod method, SnowParamRow pack) throws Exception {
        return lastValue(dir, method, pack, "SWE (IN)");
    }

    /** The last value of the column with the header in that table. */
    private static String lastValue(Path dir, SnowMethod method, SnowParamRow pack, String header) throws Exception {
        Run run = snowRun(dir, method, pack);
        GriddedSnowRunTest.setSources(Hms.hmsEngine().project().getMetProxy("Met").getModel(), step -> -5.0, step -> 0.0);
        computeSelected(run);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "S-1"));
        var sheet = ResultsFlowTest.open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
        var table = sheet.getTableModel();
        int column = 3;
        while (column < table.getColumnCount() && !table.getColumnName(column).equals(header)) {
            column++;
        }
        assertTrue(column < table.getColumnCount(), "no " + header + " column");
        Object value = table.getValueAt(table.getRowCount() - 1, column);
        SwingUtilities.invokeAndWait(sheet::dispose);
        return (String) value;
    }

    /** Run 1 of a day on the U.S.-units subbasin under the snow method, its met model in U.S. units too (with the pack, where given). */
    private static Run snowRun(Path dir, SnowMethod method, SnowParamRow pack) throws Exception {
        Project project = Hms.hmsEngine().createProject("Snow", dir.toString(), "");
        Basin basin = project.createNewBasin("Upper", "", false).acquire();
        basin.setUnitSystem(1);
        SubbasinElement sub = (SubbasinElement) basin.createElement("S-1", ElementType.SUBBASIN);
        sub.setArea(new HecDouble(1.0));
        // one grid cell of its 1 MI2
        sub.setDiscretization(FileDiscretization.builder().setPath(GriddedLossRunTest.oneCell(dir, 2.589988110336, "S-1").toString())
                .build());
        basin.createElement("Outlet", ElementType.JUNCTION);
        assertEquals(0, sub.linkTo(basin.getElement("Outlet"), true));
        MetModel met = project.createNewMet("Met", "", false).getModel();
        GriddedSnowRunTest.setMethods(met, method, 25.4);
        met.setUnitSystem(1);
        if (pack != null) {
            MetElement element = new MetElement("S-1");
            element.setSnowData(pack);
            met.addElement(element);
        }
        return ModifiedPulsEditorFlowTest.dayRun(project);
    }

    /**
     * A new SI project (File > New with SI units) and a storage-outflow table made as Components >
     * Create > Paired Data makes it, its rows typed in its editor and applied: the project's paired
     * data file keeps the table in SI units (Unit System: 2).
     */
    @Test
    void pairedDataOfAnSiProjectAreWrittenInSi(@TempDir Path dir) throws Exception {
        pondTable(dir, "Metric", 2, "5");
        String written = Files.readString(dir.resolve("Metric.pdata"));
        assertTrue(written.contains("     Unit System: 2"), written);
    }

    /**
     * A U.S. project's storage-outflow table made by Components > Create > Paired Data (ACRE-FT,
     * CFS; 0-100 to 0-100) routes an SI basin's Modified Puls reservoir held at 43.56 (1000 M3)
     * under a steady 1 M3/S: 1 M3/S = 35.3147 CFS, given at 35.3147 AC-FT x 1.23348 = 43.56 (1000
     * M3), so the outflow stays 1 M3/S.
     */
    @Test
    void usStorageOutflowTableRoutesAnSiReservoir(@TempDir Path dir) throws Exception {
        pondTable(dir, "Mixed", 1, "100");
        Project project = Hms.hmsEngine().project();
        project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(),
                "Basin: Upper", "     Unit System: 2", "End:", "", "Subbasin: S-1", "     Area: 1", "     Downstream: R-1",
                "     Baseflow: Recession", "     Initial Discharge: 1", "     Recession Factor: 1", "     Threshold Flow: 0",
                "End:", "", "Reservoir: R-1", "     Route: Modified Puls", "     Storage-Outflow Table: Pond",
                "     Initial Storage: 43.56", "End:", "")).toString(), "Upper");
        project.createNewMet("Met", "", false).getModel().setUnitSystem(2);
        Run run = ModifiedPulsEditorFlowTest.dayRun(project);
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        assertEquals(1.0, stored(run, "/R-1/FLOW/01JAN").values[1], 1e-6);
    }

    /** A new project of the unit system and its storage-outflow table "Pond" (0-100 to 0-top) typed in its editor. */
    private static void pondTable(Path dir, String name, int unitSystem, String top) throws Exception {
        assertEquals(0, new ProjectCreateTask(name, dir.toString(), "", unitSystem).execute());
        SwingUtilities.invokeAndWait(() -> { });
        new DataCreateTask(ObjectType.SD_FUNCTION, "Pond", "").execute();
        PairedDataPatternFlowTest.type(PairedDataPatternFlowTest.edit("Pond"), new String[][] {{"0", "0"}, {"100", top}});
    }

    /**
     * A new SI project and a stage-flow table made as Components > Create > Paired Data makes it:
     * its editor heads its columns M and M3/S (the units the first commit gives its SI stage-flow
     * tables, GeometryHdfReader), and the paired data file keeps them once its rows are applied.
     */
    @Test
    void newStageFlowTableOfAnSiProjectTakesSiUnits(@TempDir Path dir) throws Exception {
        assertEquals(0, new ProjectCreateTask("MetricRating", dir.toString(), "", 2).execute());
        SwingUtilities.invokeAndWait(() -> { });
        new DataCreateTask(ObjectType.ED_FUNCTION, "Rating", "").execute();
        Container editor = PairedDataPatternFlowTest.edit("Rating");
        JTable rows = (JTable) find(editor, JTable.class, 0);
        assertEquals("X (M)", rows.getColumnName(0));
        assertEquals("Y (M3/S)", rows.getColumnName(1));
        PairedDataPatternFlowTest.type(editor, new String[][] {{"100", "0"}, {"101", "5"}});
        String written = Files.readString(dir.resolve("MetricRating.pdata"));
        assertTrue(written.contains("     X-Units: M\n     Y-Units: M3/S"), written);
    }

    /**
     * A U.S. basin: S-1 of 1 MI2 without losses under 10 MM each half hour, to Outlet, which has an
     * observed flow gage (0, 0.5, 1 M3/S ...). At 01:00 the outflow stays in CFS as without the gage,
     * 0.01 M x 2589988 M2 / 1800 S = 14.389 M3/S = 508.14 CFS; observed 1 M3/S = 35.31 CFS; residual
     * 508.14 - 35.31 = 472.82 CFS; cumulative observed (0 + 0.5) / 2 x 1800 + (0.5 + 1) / 2 x 1800 =
     * 1800 M3 = 1.46 AC-FT.
     */
    @Test
    void usOutletWithAnObservedFlowGageKeepsItsFlowInCfs(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("GagedUs", dir.toString(), "");
        SubbasinElement sub = UncertaintyEditorFlowTest.oneSubbasinRun(project, 1);
        sub.getLossComponent().setValue(LossParameters.INITIAL_LOSS, 0.0);
        sub.getLossComponent().setValue(LossParameters.CONSTANT_RATE, 0.0);
        ResultsFlowTest.observedFlow(sub, 0, 0.5, 1, 1, 0.5, 0.2, 0);
        Run run = project.getRunManager().getRun("Run 1");
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        TimeSeriesContainer flow = stored(run, "/OUTLET/FLOW/");
        assertEquals("CFS", flow.units);
        assertEquals(508.14, flow.values[2], 0.005);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Outlet"));
        var table = ResultsFlowTest.open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
        List<String> heads = new ArrayList<>();
        for (int c = 0; c < table.getTableModel().getColumnCount(); c++) {
            heads.add(table.getTableModel().getColumnName(c));
        }
        assertEquals("35.31", table.getTableModel().getValueAt(2, heads.indexOf("OBSERVED-FLOW (CFS)")));
        assertEquals("472.82", table.getTableModel().getValueAt(2, heads.indexOf("RESIDUAL-FLOW (CFS)")));
        assertEquals("1.46", table.getTableModel().getValueAt(2, heads.indexOf("CUMULATIVE-OBSERVED-FLOW (AC-FT)")));
        SwingUtilities.invokeAndWait(table::dispose);
    }

    /**
     * A sediment run's subbasin (1 KM2, 3 then 8 MM of excess each half hour, no transform) with
     * MUSLE: the event's 43000 M3 and 4.444 M3/S peak yield 11.8 (Q qp)^0.56 K LS C P = 38.52
     * tonnes, spread as the outflow (1.667 of 23.889 M3/S in the first half hour): its Time-Series
     * Table shows 2.69 tonnes at 00:30 (the run stored no load of the subbasin).
     */
    @Test
    void subbasinErosionLoadShowsInItsTimeSeriesTable(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Eroded", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        project.importBasin(Files.writeString(dir.resolve("sed.txt"), String.join(System.lineSeparator(), "Basin: Sed",
                "     Unit System: 2", "     Enable Sediment Routing: Yes", "End:", "", "Subbasin: S-1", "     Area: 1",
                "     Downstream: Outlet", "     LossRate: Initial+Constant", "     Initial Loss: 5", "     Constant Rate: 4",
                "     Percent Impervious Area: 0", "     Erosion: Modified USLE", "     Erodibility: 0.03", "     Slope: 1.2",
                "     Cover: 0.2", "     Erosion Control: 0.5", "     Threshold: 0", "     End Erosion:", "End:", "",
                "Junction: Outlet", "End:", "")).toString(), "Sed");
        Run run = project.getRunManager().getRun("Run 1");
        run.setBasinName("Sed");
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "S-1"));
        var table = ResultsFlowTest.open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
        List<String> heads = new ArrayList<>();
        for (int c = 0; c < table.getTableModel().getColumnCount(); c++) {
            heads.add(table.getTableModel().getColumnName(c));
        }
        assertTrue(heads.contains("SEDIMENT-LOAD (TONNES)"), heads.toString());
        double yield = 11.8 * Math.pow(43000 * 40 / 9.0, 0.56) * 0.03 * 1.2 * 0.2 * 0.5;
        assertEquals(String.format(Locale.ENGLISH, "%.2f", yield * 15 / 215), table.getTableModel().getValueAt(1, heads.indexOf("SEDIMENT-LOAD (TONNES)")));
        SwingUtilities.invokeAndWait(table::dispose);
    }

    /**
     * A sediment run's reach routing the subbasin's MUSLE load (Engelund-Hansen) to the junction
     * below: the reach's Time-Series Table shows the load it delivers, which the junction passes on
     * (the run stored no load of the reach).
     */
    @Test
    void reachSedimentLoadShowsInItsTimeSeriesTable(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Routed", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        TableData soil = ModelRegistry.getPairedDataManager().createTable("Soil", PairedDataType.DIAMETER_PERCENT_TABLE);
        soil.setValues(new HecDoubleArray(new double[] {0.001, 0.0625, 2.0, 10.0}), new HecDoubleArray(new double[] {10.0, 40.0, 90.0, 100.0}));
        soil.setUnits("MM", "%", false);
        project.importBasin(Files.writeString(dir.resolve("sed.txt"), String.join(System.lineSeparator(), "Basin: Sed",
                "     Unit System: 2", "     Enable Sediment Routing: Yes", "     Sediment Grade Scale: SIMPLE_4",
                "     End Sediment Grade Scale:", "End:", "", "Subbasin: S-1", "     Area: 1", "     Downstream: R-1",
                "     LossRate: Initial+Constant", "     Initial Loss: 5", "     Constant Rate: 4", "     Percent Impervious Area: 0",
                "     Erosion: Modified USLE", "     Erodibility: 0.03", "     Slope: 1.2", "     Cover: 0.2", "     Erosion Control: 0.5",
                "     Gradation Curve Name: Soil", "     Threshold: 0", "     End Erosion:", "End:", "",
                "Reach: R-1", "     Downstream: Outlet", "     Route: Kinematic Wave", "     Length: 5000", "     Slope: 0.001",
                "     Mannings n: 0.035", "     Shape: Rectangle", "     Subreaches: 1", "     Width: 20", "     Route Sediment: Yes",
                "     Sediment Transport Potential: Engelund-Hansen", "     Sediment Route Method: None", "End:", "",
                "Junction: Outlet", "End:", "")).toString(), "Sed");
        Run run = project.getRunManager().getRun("Run 1");
        run.setBasinName("Sed");
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        // the junction's load at 03:00, the window's last
        TimeSeriesContainer passed = stored(run, "/OUTLET/SEDIMENT-LOAD/01JAN");
        double delivered = passed.values[passed.numberValues - 1];
        assertTrue(delivered > 0, "no load reaches the junction");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "R-1"));
        var table = ResultsFlowTest.open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
        List<String> heads = new ArrayList<>();
        for (int c = 0; c < table.getTableModel().getColumnCount(); c++) {
            heads.add(table.getTableModel().getColumnName(c));
        }
        assertTrue(heads.contains("SEDIMENT-LOAD (TONNES)"), heads.toString());
        assertEquals(String.format(Locale.ENGLISH, "%.2f", delivered), table.getTableModel().getValueAt(6, heads.indexOf("SEDIMENT-LOAD (TONNES)")));
        SwingUtilities.invokeAndWait(table::dispose);
    }
}
