package hms;

import static hms.MainWindowFlowTest.actionItem;
import static hms.MainWindowFlowTest.computeSelected;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.findButton;
import static hms.MainWindowFlowTest.waitFor;
import static hms.MetEditorFlowTest.choose;
import static hms.MetEditorFlowTest.editorOf;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hms.copy.ProjectSaveTask;
import hms.core.BasinFiles;
import hms.gui.DialogAnswers;
import hms.gui.basin.discretization.ClarkBasinTableModel;
import hms.gui.basin.discretization.ClarkVariableTableModel;
import hms.gui.basin.discretization.DiscretizationTableModel;
import hms.gui.editor.BasinElementEditor;
import hms.gui.editors.HypotheticalStormPanel;
import hms.gui.editors.MetModelPanel;
import hms.gui.widgets.LabeledField;
import hms.model.Locatable;
import hms.model.Project;
import hms.model.TimeStep;
import hms.model.basin.Basin;
import hms.model.basin.BasinAnalysis;
import hms.model.basin.BasinModel;
import hms.model.basin.GriddedLossRunTest;
import hms.model.basin.GriddedSurfaceRunTest;
import hms.model.basin.SnowMethod;
import hms.model.basin.SubbasinElement;
import hms.model.basin.clark.ClarkTransform;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.lossrate.DeficitConstantLoss;
import hms.model.basin.transform.SGraphUnitHydrograph;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.PatternParameter;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.evap.CanopyEtRunTest;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.frequency.ScsType;
import hms.model.met.frequency.StormSource;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.model.met.snow.GriddedSnowRunTest;
import hms.model.met.temperature.MetMethod;
import hms.model.project.ControlHandle;
import hms.util.PropertyEntry;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.gdal.ogr.DataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Met and compute flows from the main window (Compute > Compute Current) on projects the test
 * makes: a 1 KM2 subbasin under a 100 MM SCS type II storm (rain in each hour of the first day),
 * two days of hours, its outlet's volume against a hand computation.
 */
class MetComputeFlowTest {

    @BeforeAll
    static void start() throws Exception {
        MainWindowFlowTest.start();
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    /** A project of a 1 KM2 subbasin (the block's lines added) under the storm: its met model and run "Run 1". */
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
        project.createNewMet("Other", "", false);
        MetModel met = project.createNewMet("Met", "", false).getModel();
        met.setUnitSystem(2);
        StormSource storm = (StormSource) met.setPrecipMethod(PrecipMethod.SCS_STORM);
        storm.setScsType(ScsType.SCS_TYPE_II);
        storm.getDepth().setValue(100.0);
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        MainWindowFlowTest.waitForRows("Upper", "Other", "Met", "Run 1");
        return run;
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

    /** The canopy lines of a simple canopy of no capacity, crop coefficient 2, in wet and dry periods. */
    private static final String[] CANOPY = {"     Canopy: Simple", "     Initial Canopy Storage Percent: 0",
        "     Canopy Storage Capacity: 0", "     Crop Coefficient: 2", "     Evapotranspiration: Wet and Dry Periods"};

    /** A deficit-and-constant loss of a full 10 MM soil with no percolation. */
    private static final String[] DEFICIT = {"     LossRate: Deficit Constant", "     Initial Deficit: 0",
        "     Maximum Deficit: 10", "     Constant Rate: 0", "     Percent Impervious Area: 0"};

    /** A gridded simple surface of no capacity (its grid Cap) over the deficit-and-constant soil. */
    private static final String[] GRIDDED = {"     Surface: Gridded Simple", "     Initial Surface Storage Percent: 0",
        "     Surface Capacity Grid: Cap", DEFICIT[0], DEFICIT[1], DEFICIT[2], DEFICIT[3], DEFICIT[4]};

    /** A gridded soil moisture accounting loss of a full 10 MM soil profile, all tension storage. */
    private static final String[] GRIDDED_SOIL = {"     LossRate: Gridded Soil Moisture Accounting", "     Percent Impervious Area: 0",
        "     Initial Soil Storage Percent: 100", "     Maximum Infiltration Grid: MI", "     Soil Storage Grid: SS",
        "     Tension Storage Grid: TS", "     Soil Percolation Grid: SP", "     Gw1 Storage Grid: GS", "     Gw1 Percolation Grid: GP",
        "     Gw1 Coefficient Grid: GC", "     Gw2 Storage Grid: GS", "     Gw2 Percolation Grid: GP"};

    /** The one-cell grids of GRIDDED or GRIDDED_SOIL in the folder's project. */
    private static void griddedGrids(Path folder, String[] block) {
        if (block == GRIDDED) {
            GriddedSurfaceRunTest.capacityGrid(folder, 0f);
        } else {
            GriddedLossRunTest.grids(folder, "MI", GridType.PERCOLATION_RATE, "MM/HR", 100, "SS", GridType.STORAGE_CAPACITY,
                    "MM", 10, "TS", GridType.STORAGE_CAPACITY, "MM", 10, "SP", GridType.PERCOLATION_RATE, "MM/HR", 0, "GS",
                    GridType.STORAGE_CAPACITY, "MM", 0, "GP", GridType.PERCOLATION_RATE, "MM/HR", 0, "GC", GridType.STORAGE_COEFFICIENT, "HR", 1);
        }
    }

    /**
     * A project of the subbasin (the canopy's and the block's lines) whose uptake method is Simple
     * (chosen in Parameters > Canopy > Simple, with the basin's map open) under 31 MM of January pan
     * evapotranspiration at 0.5: its run "Run 1".
     */
    private static Run uptakeRun(Path folder, String... block) throws Exception {
        String[] lines = Arrays.copyOf(CANOPY, CANOPY.length + block.length);
        System.arraycopy(block, 0, lines, CANOPY.length, block.length);
        Run run = project(folder, "Uptake", lines);
        JFrame frame = MainWindowFlowTest.openTable("Upper", "CPM_SimpleCanopy_L");
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt(Messages.get("Global_DynamicCanopy_Uptake_Simple"), 0, 7);
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
            frame.dispose();
        });
        MetModel met = Hms.hmsEngine().project().getMetProxy("Met").getModel();
        CanopyEtRunTest.monthlyPan(met);
        return run;
    }

    /**
     * A simple canopy of no capacity (crop coefficient 2) under 31 MM of January pan
     * evapotranspiration at 0.5 leaves 1 / 24 MM an hour of demand; with the uptake method Simple
     * (chosen in Parameters > Canopy > Simple) the loss's
     * soil gives it up at the end of each hour, and the next hour's rain refills it: 23 / 24 MM of the
     * storm stay in a deficit-and-constant soil (no percolation), through an empty gridded simple
     * surface of no capacity (its grid's one cell) in that soil too, through an empty simple
     * surface of no capacity, in a full soil-moisture-accounting soil profile of 10 MM (all tension
     * storage), and in that profile as the one cell of a gridded soil moisture accounting loss. Each run warns
     * that the canopy lies over a loss that keeps its own soil moisture (45220), naming the subbasin's loss method.
     */
    @Test
    void simpleUptakeTakesTheRemainingDemandFromTheSoil(@TempDir Path dir) throws Throwable {
        String[] soil = {"     Surface: Simple", "     Initial Surface Storage Percent: 0", "     Surface Storage Capacity: 0",
            "     LossRate: Soil Moisture Accounting", "     Percent Impervious Area: 0", "     Initial Soil Storage Percent: 100",
            "     Maximum Infiltration: 100", "     Soil Storage: 10", "     Tension Storage: 10", "     Soil Percolation: 0"};
        for (String[] loss : List.of(DEFICIT, GRIDDED, soil, GRIDDED_SOIL)) {
            Path folder = Files.createDirectories(dir.resolve(loss[0].substring(15, 19)));
            Run run = uptakeRun(folder, loss);
            if (loss != DEFICIT && loss != soil) {
                griddedGrids(folder, loss);
                MetRunFlowTest.cellFile(GriddedLossRunTest.oneCell(folder, 1.0, "S-1"));
            }
            List<String> messages = ErrorLog.logged(() -> {
                assertEquals((100.0 - 23.0 / 24.0) * 1000.0, volume(run), 1e-6, loss[0]);
                return null;
            }, Level.WARNING);
            LossMethodType type = loss == GRIDDED_SOIL ? LossMethodType.GRIDDED_SOIL_MOISTURE_ACCOUNT
                    : loss == soil ? LossMethodType.SOIL_MOISTURE_ACCOUNT : LossMethodType.DEFICIT_CONSTANT;
            assertTrue(messages.contains(ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 45220,
                    new Object[] {"S-1", type.getDisplayName()})), messages.toString());
        }
    }

    /**
     * The gridded surface, the gridded soil moisture accounting loss, then the gridded energy budget
     * snow (its met values at -5 DEG C), each of a subbasin with no grid cells: the run stops with their error.
     */
    @Test
    void griddedMethodsOfASubbasinWithNoCellsStopTheRun(@TempDir Path dir) throws Exception {
        for (String[] block : List.of(GRIDDED, GRIDDED_SOIL, new String[0])) {
            Path folder = Files.createDirectories(dir.resolve("Lines" + block.length));
            Run run = project(folder, "NoCells", block);
            if (block.length > 0) {
                griddedGrids(folder, block);
            } else {
                MetModel met = Hms.hmsEngine().project().getMetProxy("Met").getModel();
                GriddedSnowRunTest.setMethods(met, hms.model.met.snow.SnowMethod.GRIDDED_ENERGY_BUDGET, 100.0);
                GriddedSnowRunTest.setSources(met, step -> -5.0, step -> 0.0);
            }
            MetRunFlowTest.assertStopsWith(run, MessageFormat.format(Messages.getString("ModClark_NoCells"), "S-1"));
        }
    }

    /**
     * A kinematic wave subbasin whose second plane has its own deficit-and-constant loss, a full
     * 10 MM soil, under the simple uptake: the plane's soil gives up the canopy's 1 / 24 MM an hour
     * (2 MM over the 48 hours) and takes 23 / 24 MM of it back from the storm's hours after the first,
     * so its soil ends the run 25 / 24 MM short of full and the plane's own excess is the storm less
     * 23 / 24 MM (the outlet's volume is not compared: it also holds the planes' routing).
     */
    @Test
    void simpleUptakeTakesTheDemandFromTheSecondPlanesSoil(@TempDir Path dir) throws Exception {
        Run run = uptakeRun(dir, DEFICIT[0], DEFICIT[1], DEFICIT[2], DEFICIT[3], DEFICIT[4],
                "     Transform: Kinematic Wave", "     Plane 1 Length: 100", "     Plane 1 Slope: 0.05",
                "     Plane 1 Roughness: 0.05", "     Plane 1 Percent Area: 50", "     Plane 2 Length: 100",
                "     Plane 2 Slope: 0.05", "     Plane 2 Roughness: 0.05", "     Plane 2 Percent Area: 50",
                DEFICIT[0].replace("LossRate", "LossRate2"), DEFICIT[1], DEFICIT[2], DEFICIT[3], DEFICIT[4]);
        secondPlaneEndsShort(run);
    }

    /** The run computed from the main window: the second plane's soil ends it 25 / 24 MM short of full. */
    private static void secondPlaneEndsShort(Run run) throws Exception {
        computeSelected(run);
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
        try {
            SubbasinElement subbasin = (SubbasinElement) model.acquire().getElement("S-1");
            // the plane's soil as the run leaves it
            waitFor(() -> Math.abs(((DeficitConstantLoss) subbasin.sortLinks()).getDeficit() - 25.0 / 24.0) < 1e-9);
            assertEquals(25.0 / 24.0, ((DeficitConstantLoss) subbasin.sortLinks()).getDeficit(), 1e-9);
        } finally {
            model.release();
        }
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * The subbasin above with the first plane's canopy on the second plane too (Canopy2), the first's
     * uptake method left at None: Simple chosen as the uptake method in the second canopy tab
     * (Parameters > Area Editor) takes the second canopy's 1 / 24 MM an hour from the plane's soil,
     * which again ends the run 25 / 24 MM short of full.
     */
    @Test
    void secondPlanesUptakeFollowsTheMethodChosenInItsTab(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Uptake", CANOPY[0], CANOPY[1], CANOPY[2], CANOPY[3], CANOPY[4], DEFICIT[0], DEFICIT[1],
                DEFICIT[2], DEFICIT[3], DEFICIT[4], "     Transform: Kinematic Wave", "     Plane 1 Length: 100",
                "     Plane 1 Slope: 0.05", "     Plane 1 Roughness: 0.05", "     Plane 1 Percent Area: 50",
                "     Plane 2 Length: 100", "     Plane 2 Slope: 0.05", "     Plane 2 Roughness: 0.05",
                "     Plane 2 Percent Area: 50", CANOPY[0].replace("Canopy", "Canopy2"), CANOPY[1], CANOPY[2], CANOPY[3],
                CANOPY[4], DEFICIT[0].replace("LossRate", "LossRate2"), DEFICIT[1], DEFICIT[2], DEFICIT[3], DEFICIT[4]);
        CanopyEtRunTest.monthlyPan(Hms.hmsEngine().project().getMetProxy("Met").getModel());
        BasinElementEditor editor = EditorFaultsFlowTest.areaEditor("Upper");
        SwingUtilities.invokeAndWait(() -> {
            editor.showElements(List.of("S-1"));
            Container tab = (Container) EditorFaultsFlowTest.tab(editor, Messages.getString("ElementSubbasin_Canopy_Tab2"));
            for (int i = 0; find(tab, LabeledField.class, i) instanceof LabeledField label; i++) {
                if (label.getCaption().startsWith(Messages.getString("CSM_PlantUptake_L"))) {
                    List<Component> row = List.of(label.getParent().getComponents());
                    ((JComboBox<?>) row.get(row.indexOf(label) + 1)).setSelectedItem(Messages.getString("TensionFactor_SIMPLE"));
                }
            }
            editor.save();
        });
        EditorFaultsFlowTest.closeEditor(editor);
        secondPlaneEndsShort(run);
    }

    /**
     * A kinematic wave subbasin whose planes (half the area each) both have a simple canopy, empty
     * and of no capacity, under no evapotranspiration: 20 MM typed as the second plane's maximum
     * storage in its canopy tab (Parameters > Area Editor) hold the storm's first 20 MM on that
     * plane, so the outlet carries 100,000 - 20 x 0.5 x 1000 = 90,000 M3 (within the 1 % the
     * hourly samples of the planes' outflow leave).
     */
    @Test
    void secondPlanesCanopyHoldsTheCapacityTypedInItsTab(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Canopies", CANOPY[0], CANOPY[1], CANOPY[2], "     Transform: Kinematic Wave",
                "     Plane 1 Length: 100", "     Plane 1 Slope: 0.05", "     Plane 1 Roughness: 0.05", "     Plane 1 Percent Area: 50",
                "     Plane 2 Length: 100", "     Plane 2 Slope: 0.05", "     Plane 2 Roughness: 0.05", "     Plane 2 Percent Area: 50",
                CANOPY[0].replace("Canopy", "Canopy2"), CANOPY[1], CANOPY[2]);
        BasinElementEditor editor = EditorFaultsFlowTest.areaEditor("Upper");
        SwingUtilities.invokeAndWait(() -> {
            editor.showElements(List.of("S-1"));
            Container tab = (Container) EditorFaultsFlowTest.tab(editor, Messages.getString("ElementSubbasin_Canopy_Tab2"));
            for (int i = 0; find(tab, LabeledField.class, i) instanceof LabeledField label; i++) {
                if (label.getCaption().startsWith(Messages.getString("CSM_MaxCanopy_L"))) {
                    List<Component> row = List.of(label.getParent().getComponents());
                    ((JTextField) row.get(row.indexOf(label) + 1)).setText("20");
                }
            }
            editor.save();
        });
        EditorFaultsFlowTest.closeEditor(editor);
        assertEquals(90000.0, volume(run), 1000.0);
    }

    /**
     * Temperature-index snow at 10 DEG C with no storm: the dry melt rate's method Annual Pattern,
     * chosen in Parameters > Snowmelt > Temperature Index, takes the rate of its pattern, a parameter value pattern made in
     * Components > Paired Data Manager and given its parameter (Dry Melt Rate, so the table's dry
     * pattern cell lists it) and rows in its editor (2 on 1 January, 6 on 3 January, so 2 + t / 12
     * at the end of hour t) in place of the fixed 4: sum over 48 hours of (2 + t / 12) x 10 / 24 =
     * 80.833 MM of the 100 MM pack melt.
     */
    @Test
    void dryMeltRateFollowsItsAnnualPattern(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Pattern");
        Project project = Hms.hmsEngine().project();
        BasinModel model = project.getBasinProxy("Upper");
        try {
            SubbasinElement subbasin = (SubbasinElement) model.acquire().getElement("S-1");
            subbasin.setSnowMethod(SnowMethod.TEMPERATURE_INDEX);
            ((SnowMethod.TempIndexSnow) ((SnowMethod.LumpedSnow) subbasin
                    .getRoutingComponent()).getElements().get(0)).setInitSwe("100");
            model.save();
        } finally {
            model.release();
        }
        // the pattern "Dry" made in Components > Paired Data Manager, its dates and values then given
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "PairedDataManagerAction")::doClick);
        JDialog manager = MainWindowFlowTest.dialog(Messages.getString("CM_PairedDataManager_L"));
        JComboBox<?> kinds = (JComboBox<?>) find(manager.getContentPane(), JComboBox.class, 0);
        SwingUtilities.invokeAndWait(() -> kinds.setSelectedItem(ObjectType.PARAMETER_VALUE_PATTERN));
        assertEquals(ObjectType.PARAMETER_VALUE_PATTERN, kinds.getSelectedItem());
        MainWindowFlowTest.answer("Dry", "");
        SwingUtilities.invokeLater(findButton(manager.getContentPane(), Messages.getString("CM_Manager_New"))::doClick);
        waitFor(() -> ModelRegistry.findPoint("Dry", PairedDataType.PARAMETER_VALUE_PATTERN) != null);
        SwingUtilities.invokeAndWait(manager::dispose);
        Container editor = PairedDataPatternFlowTest.edit("Dry");
        SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) find(editor, JComboBox.class, 0))
                .setSelectedItem(PatternParameter.DRY_MELT_RATE.getDisplayString()));
        PairedDataPatternFlowTest.type(editor, new String[][] {{"01Jan2000, 00:00", "2"}, {"03Jan2000, 00:00", "6"}});
        MetModel met = project.getMetProxy("Met").getModel();
        met.setPrecipMethod(PrecipMethod.NONE_PRECIP);
        MetModelPanel panel = editorOf("Met", MetRunFlowTest.shown());
        choose(panel, 5, hms.model.met.snow.SnowMethod.TEMPERATURE_INDEX);
        JFrame snow = MetRunFlowTest.openMetTable("SPM_TemperatureIndex_L");
        JTable table = (JTable) find(snow.getContentPane(), JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            JComboBox<?> patterns = (JComboBox<?>) table.getCellEditor(0, 12).getTableCellEditorComponent(table, "", true, 0, 12);
            assertEquals(1, patterns.getItemCount());
            assertEquals("Dry", patterns.getItemAt(0));
            // PX and base temperature 0, dry melt method Annual Pattern with pattern "Dry" (fixed rate 4), cold decay 0.5, no liquid water held
            String[][] cells = {{"3", "0"}, {"4", "0"}, {"10", "Annual Pattern"}, {"12", "Dry"}, {"13", "4"}, {"16", "0.5"}, {"17", "0"}};
            for (String[] cell : cells) {
                table.setValueAt(cell[1], 0, Integer.parseInt(cell[0]));
            }
            findButton(snow.getContentPane(), Messages.get("Global_Apply")).doClick();
            snow.dispose();
        });
        editorOf("Other", panel);
        // the air temperature: 10 DEG C at every place and step
        met.setDefaultSource(new MetMethod(met) {
            @Override
            public double getValue(Locatable place, TimeStep step) {
                return 10.0;
            }

            @Override
            public double[] getValues(Locatable[] places, TimeStep step) {
                return new double[] {10.0};
            }

            @Override
            public void readParameters(List<PropertyEntry> entries) {
            }
        });
        double melt = 0.0;
        for (int t = 1; t <= 48; t++) {
            melt += (2.0 + t / 12.0) * 10.0 / 24.0;
        }
        assertEquals(melt * 1000.0, volume(run), 1e-6);
    }

    /**
     * A curve number of 150, an initial and constant loss with no constant rate and a soil moisture
     * account with its soil 150 % full and no soil storage stop the run before it computes, each
     * named in the message list (ERROR 21530 out of range, 41426 not set).
     */
    @Test
    void lossParametersUnsetOrOutOfRangeAreReported(@TempDir Path dir) throws Exception {
        String scs = RunInputsFlowTest.compute(project(Files.createDirectories(dir.resolve("scs")), "Number",
                "     LossRate: SCS", "     Curve Number: 150", "     Percent Impervious Area: 0"));
        assertTrue(scs.contains("ERROR 21530: Curve Number, S-1"), scs);
        String constant = RunInputsFlowTest.compute(project(Files.createDirectories(dir.resolve("ic")), "Rate",
                "     LossRate: Initial+Constant", "     Initial Loss: 10", "     Percent Impervious Area: 0"));
        assertTrue(constant.contains("ERROR 41426: S-1, Constant Rate"), constant);
        String soil = RunInputsFlowTest.compute(project(Files.createDirectories(dir.resolve("sma")), "Soil",
                "     LossRate: Soil Moisture Accounting", "     Percent Impervious Area: 0", "     Initial Soil Storage Percent: 150",
                "     Maximum Infiltration: 100", "     Tension Storage: 10", "     Soil Percolation: 0"));
        assertTrue(soil.contains("ERROR 21530: Initial Soil Storage Percent, S-1"), soil);
        assertTrue(soil.contains("ERROR 41426: S-1, Soil Storage"), soil);
    }

    /** A kinematic wave subbasin whose second plane's curve number is 150: the run stops before it computes and names it. */
    @Test
    void secondPlaneLossOutOfRangeIsReported(@TempDir Path dir) throws Exception {
        String messages = RunInputsFlowTest.compute(project(dir, "Plane", "     Transform: Kinematic Wave",
                "     Plane 1 Length: 200", "     Plane 1 Slope: 0.02", "     Plane 1 Roughness: 0.1",
                "     LossRate2: SCS", "     Curve Number: 150", "     Percent Impervious Area: 0"));
        assertTrue(messages.contains("ERROR 21530: Curve Number, S-1"), messages);
    }

    /** A curve number of 150 that stopped a run, corrected to 80 in the Area Editor: the run computes. */
    @Test
    void lossCorrectedInTheAreaEditorComputes(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Number", "     LossRate: SCS", "     Curve Number: 150", "     Percent Impervious Area: 0");
        assertTrue(RunInputsFlowTest.compute(run).contains("ERROR 21530: Curve Number, S-1"));
        BasinElementEditor editor = EditorFaultsFlowTest.areaEditor("Upper");
        SwingUtilities.invokeAndWait(() -> {
            Container loss = (Container) EditorFaultsFlowTest.tab(editor, Messages.getString("ElementSubbasin_Loss_Tab"));
            ((JTextField) find(loss, JTextField.class, 1)).setText("80");
            editor.save();
        });
        EditorFaultsFlowTest.closeEditor(editor);
        JTextArea messages = (JTextArea) find(Hms.hmsFrame().getContentPane(), JTextArea.class, 0);
        SwingUtilities.invokeAndWait(() -> messages.setText(""));
        MainWindowFlowTest.computeSelected(run);
        assertTrue(!messages.getText().contains("ERROR") && run.hasResults(), messages.getText());
    }

    /**
     * A kinematic wave subbasin of two planes, the second given 40 % of the area and the first no
     * percent: the first covers the other 60 %, so the outlet carries the storm's 100 MM on 1 KM2,
     * 100,000 M3 (within the 1 % the hourly samples of the planes' outflow leave).
     */
    @Test
    void kinematicWavePlanesCoverTheSubbasinOnce(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Planes", "     Transform: Kinematic Wave", "     Plane 1 Length: 200", "     Plane 1 Slope: 0.02",
                "     Plane 1 Roughness: 0.1", "     Plane 2 Length: 100", "     Plane 2 Slope: 0.05", "     Plane 2 Roughness: 0.2",
                "     Plane 2 Percent Area: 40");
        assertEquals(100000.0, volume(run), 1000.0);
    }

    /**
     * A layered Green and Ampt subbasin whose Layer 2 Hydraulic Conductivity is left out: the run
     * stops with the error naming it (it stopped at its first step with only NOTE 45850, the outlet
     * holding no flows).
     */
    @Test
    void layeredGreenAmptWithoutItsLowerConductivityNamesIt(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Layered", "     LossRate: Layered Green and Ampt", "     Moisture Deficit: 0.3",
                "     Wetting Front Suction: 0", "     Hydraulic Conductivity: 0.5", "     Percent Impervious Area: 0",
                "     Layer 1 Thickness: 1");
        MetRunFlowTest.assertStopsWith(run, ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 41426,
                new Object[] {"S-1", "Layer 2 Hydraulic Conductivity"}));
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * A user-specified S-graph (0, 40, 90, 100 % of the volume at 0, 100, 200, 300 % of the lag)
     * with a lag of 2.5 HR: the eighth hour (320 % of the lag) is past the graph's end, where all
     * the volume is in, so the outlet carries the storm's 100 MM on 1 KM2, 100,000 M3.
     */
    @Test
    void sGraphStepsPastTheGraphsEndHoldTheWholeVolume(@TempDir Path dir) throws Exception {
        Run run = project(dir, "SGraph", "     Transform: User-Specified S-Graph", "     Lag Method: Specified",
                "     S-Graph: SG", "     Lag: 2.5");
        ModelRegistry.getPairedDataManager().createTable("SG", PairedDataType.PERCENT_TABLE).setValues(
                new HecDoubleArray(new double[] {0, 100, 200, 300}), new HecDoubleArray(new double[] {0, 40, 90, 100}));
        assertEquals(100000.0, volume(run), 1e-6);
    }

    /**
     * The S-graph above with the Maricopa County lag 24 Kn (L Lc / S^0.5)^0.38 of L = Lc = 1 MI,
     * S = 1 FT/MI and Kn 0.1: 2.4 HR, so the outlet flows as with that lag specified.
     */
    @Test
    void sGraphMaricopaLagIsTheCountysRegression(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Maricopa", "     Transform: User-Specified S-Graph", "     Lag Method: Maricopa",
                "     S-Graph: SG", "     Length: 1.609344", "     Centroid Length: 1.609344", "     Slope: " + 1 / 5.28, "     Kn: 0.1");
        ModelRegistry.getPairedDataManager().createTable("SG", PairedDataType.PERCENT_TABLE).setValues(
                new HecDoubleArray(new double[] {0, 100, 200, 300}), new HecDoubleArray(new double[] {0, 40, 90, 100}));
        double[][] flows = new double[2][];
        for (int pass = 0; pass < 2; pass++) {
            volume(run);
            BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
            try {
                Basin basin = model.acquire();
                flows[pass] = basin.getElement("Outlet").getOutflow().getValues().clone();
                SGraphUnitHydrograph graph = (SGraphUnitHydrograph) ((SubbasinElement) basin.getElement("S-1")).getTransformParameters();
                graph.getParameters().setText(SGraphUnitHydrograph.LAG_METHOD, "Specified");
                graph.getParameters().setText(SGraphUnitHydrograph.LAG, "2.4");
            } finally {
                model.release();
            }
        }
        assertArrayEquals(flows[1], flows[0], 1e-9);
    }

    /**
     * A subbasin of flow ratio 0.5 in a basin that enables flow ratios: the outlet carries half the
     * storm's 100 MM on 1 KM2, 50,000 M3, also after File > Save writes the ratio back and the
     * project is opened again (the ratio was read but not applied, and a save dropped it).
     */
    @Test
    void subbasinFlowRatioScalesItsOutflowOverASaveAndReopen(@TempDir Path dir) throws Exception {
        project(dir, "Ratio", "     Flow Ratio: 0.5");
        for (int pass = 0; pass < 2; pass++) {
            Project project = Hms.hmsEngine().project();
            assertEquals(50000.0, volume(project.getRunManager().getRun("Run 1")), 1e-6);
            ResultsReopenFlowTest.save();
            Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
            MainWindowFlowTest.waitForRows("Met", "Other", "Run 1");
        }
        String text = Files.readString(dir.resolve("Upper.basin"));
        assertTrue(text.contains("Enable Flow Ratio: Yes") && text.contains("Flow Ratio: 0.5"), text);
    }

    /**
     * File > Import > HMS Project of a saved project (as above): the imported met model keeps its
     * SCS storm, also in the file the next File > Save writes, and a run of the imported basin, met
     * model and control carries the storm's 100 MM on 1 KM2, 100,000 M3.
     */
    @Test
    void importedMetModelKeepsItsStorm(@TempDir Path dir) throws Exception {
        project(dir.resolve("a"), "Source");
        ResultsReopenFlowTest.save();
        Project project = Hms.hmsEngine().createProject("Target", dir.resolve("b").toString(), "");
        importProject(dir.resolve("a").resolve("Source.hms"));
        ResultsReopenFlowTest.save();
        assertEquals(PrecipMethod.SCS_STORM, MetModel.read(dir.resolve("b").resolve("Met.met").toString()).getPrecipMethod());
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        assertEquals(100000.0, volume(run), 1e-6);
    }

    /** File > Import > HMS Project of the project file, its components imported. */
    static void importProject(Path file) throws Exception {
        DialogAnswers answers = DialogAnswers.start(file.toFile());
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "ImportHmsProjectAction")::doClick);
        assertTrue(answers.finish());
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * Clark with a storage coefficient of 0.1 HR on one-hour steps is routed with R raised to half
     * the step (CA = 1), with warning 45919: with a time of concentration of one step each hour's
     * rain leaves in that hour, all 100 MM of the storm (with CA = 1 / 0.6 it gained and lost volume
     * by turns).
     */
    @Test
    void clarkStorageBelowHalfTheStepKeepsTheVolume(@TempDir Path dir) throws Throwable {
        Run run = project(dir, "Clark", "     Transform: Clark", "     Time of Concentration: 1",
                "     Storage Coefficient: 0.1");
        List<String> messages = ErrorLog.logged(() -> {
            assertEquals(100000.0, volume(run), 1e-6);
            return null;
        }, Level.WARNING);
        assertTrue(messages.contains("WARNING 45919: S-1, 0.1, 0.5"), messages.toString());
    }

    /**
     * Hargreaves short-wave radiation (FAO-56 eq. 50, 0.16 sqrt(15 - 5) Ra) at a subbasin centred
     * at 97 W, 41 N in a project whose file names the time zone America/Chicago (standard meridian
     * 90 W): the step 08:00 to 09:00 on 01 Jan is 07:32 to 08:32 solar time less the equation of
     * time's 3.6 minutes (FAO-56 eq. 31-33), and Ra (eq. 28) is integrated between those hour angles.
     */
    @Test
    void radiationTakesSolarTimeFromTheProjectTimeZone(@TempDir Path dir) throws Exception {
        project(dir, "Solar");
        Project project = Hms.hmsEngine().project();
        MetModel created = project.getMetProxy("Met").getModel();
        created.setPrecipMethod(PrecipMethod.NONE_PRECIP);
        BasinModel model = project.getBasinProxy("Upper");
        try {
            // the subbasin's outline on the basin map: 98 W to 96 W, 40 N to 42 N
            Path json = Files.writeString(dir.resolve("outline.geojson"), """
                {"type":"FeatureCollection","features":[{"type":"Feature","properties":{"name":"S-1"},
                 "geometry":{"type":"Polygon","coordinates":[[[-98,40],[-96,40],[-96,42],[-98,42],[-98,40]]]}}]}
                """);
            Path db = BasinFiles.databasePath(model.acquire());
            Files.createDirectories(db.getParent());
            DataSource in = org.gdal.ogr.ogr.Open(json.toString());
            DataSource out = org.gdal.ogr.ogr.GetDriverByName("SQLite").CreateDataSource(db.toString());
            out.CopyLayer(in.GetLayer(0), "subbasin2d");
            out.delete();
            in.delete();
        } finally {
            model.release();
        }
        assertEquals(0, new ProjectSaveTask(Hms.hmsEngine(), false, "Solar", "Solar").call());
        Path file = Path.of(project.projectFileName());
        Files.writeString(file, Files.readString(file).replaceFirst("End:", "     Time Zone ID: America/Chicago\nEnd:"));
        Project reopened = Hms.hmsEngine().openProject(file.toFile(), new HashMap<>());
        MainWindowFlowTest.waitForRows("Met", "Other");
        MetModelPanel panel = editorOf("Met", MetRunFlowTest.shown());
        choose(panel, 3, ShortwaveMethod.HARGREAVES);
        editorOf("Other", panel);
        MetModel met = reopened.getMetProxy("Met").getModel();
        // the air temperature: 5 DEG C before noon, 15 after
        met.setDefaultSource(new MetMethod(met) {
            @Override
            public double getValue(Locatable place, TimeStep step) {
                return step.getStart().getHour() < 12 ? 5.0 : 15.0;
            }

            @Override
            public double[] getValues(Locatable[] places, TimeStep step) {
                return new double[] {getValue(null, step)};
            }

            @Override
            public void readParameters(List<PropertyEntry> entries) {
            }
        });
        computeSelected(reopened.getRunManager().getRun("Run 1"));
        // the run's result files are written after its results are there
        MainWindowFlowTest.waitForTasks();
        double b = 2.0 * Math.PI * (1 - 81) / 364.0;
        double solar = 8.0 + (-97.0 + 90.0) / 15.0 + (9.87 * Math.sin(2.0 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b)) / 60.0;
        double phi = Math.toRadians(41.0);
        double declination = 0.4093 * Math.sin(2.0 * Math.PI / 365.0 - 1.405);
        double dr = 1.0 + 0.033 * Math.cos(2.0 * Math.PI / 365.0);
        double sunset = Math.acos(-Math.tan(phi) * Math.tan(declination));
        double w1 = Math.max(-sunset, Math.PI / 12.0 * (solar - 12.0));
        double w2 = Math.PI / 12.0 * (solar + 1.0 - 12.0);
        double megajoules = 12.0 * 60.0 / Math.PI * 0.0820 * dr
                * ((w2 - w1) * Math.sin(phi) * Math.sin(declination) + Math.cos(phi) * Math.cos(declination) * (Math.sin(w2) - Math.sin(w1)));
        assertEquals(0.16 * Math.sqrt(10.0) * megajoules * 1.0e6 / 3600.0,
                met.getShortwaveRadiation("S-1", TimeStep.of(new HecTime("01Jan2020", "0800"), 60)), 1e-6);
    }

    /**
     * A hypothetical storm of the user's percent pattern (75 % of the depth in the first quarter of
     * its time), 80 MM over 4 hours, chosen in the editor: reopened while the project is open, its
     * pattern is the reopened project's table, so 60 MM fall in the first hour and 20 / 3 MM in each
     * of the next three.
     */
    @Test
    void userPatternStormComputesAfterTheProjectIsReopened(@TempDir Path dir) throws Exception {
        project(dir, "Pattern");
        MetModelPanel panel = MetRunFlowTest.frontStorm();
        Container storm = (Container) find(panel, HypotheticalStormPanel.class, 0);
        SwingUtilities.invokeAndWait(() -> ((JTextField) find(storm, JTextField.class, 1)).setText("80"));
        editorOf("Other", panel);
        ResultsReopenFlowTest.save();
        Project project = Hms.hmsEngine().openProject(new File(Hms.hmsEngine().project().projectFileName()), new HashMap<>());
        MainWindowFlowTest.waitForRows("Met", "Other", "Run 1");
        Run run = project.getRunManager().getRun("Run 1");
        assertEquals(80000.0, volume(run), 1e-6);
        BasinModel model = project.getBasinProxy("Upper");
        try {
            Basin basin = model.acquire();
            assertEquals(60.0 / 3.6, basin.getElement("Outlet").getOutflow().getValue(1), 1e-9);
            assertEquals(20.0 / 3.0 / 3.6, basin.getElement("Outlet").getOutflow().getValue(4), 1e-9);
        } finally {
            model.release();
        }
    }

    /**
     * The storm above (80 MM over 4 hours on the pattern Front), its pattern renamed from its popup
     * (Front to Lead), then File > Save and a reopen: the run still takes 60 MM in the first hour,
     * 60 / 3.6 M3/S from the 1 KM2 subbasin, and 80,000 M3 in all.
     */
    @Test
    void userPatternStormFollowsRenamedPattern(@TempDir Path dir) throws Exception {
        project(dir, "Renamed");
        MetModelPanel panel = MetRunFlowTest.frontStorm();
        Container storm = (Container) find(panel, HypotheticalStormPanel.class, 0);
        SwingUtilities.invokeAndWait(() -> ((JTextField) find(storm, JTextField.class, 1)).setText("80"));
        editorOf("Other", panel);
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        DialogAnswers answers = DialogAnswers.start((java.util.function.Consumer<javax.swing.JOptionPane>) pane ->
                ((JTextField) find(pane, JTextField.class, 0)).setText("Lead"));
        MainWindowFlowTest.popup(components, "Front", "PE1_Popup_Paired_Rename");
        assertTrue(answers.finish());
        waitFor(() -> MainWindowFlowTest.rows(components).contains("Lead"));
        ResultsReopenFlowTest.save();
        Project project = Hms.hmsEngine().openProject(new File(Hms.hmsEngine().project().projectFileName()), new HashMap<>());
        MainWindowFlowTest.waitForRows("Met", "Other", "Run 1");
        assertEquals(80000.0, volume(project.getRunManager().getRun("Run 1")), 1e-6);
        BasinModel model = project.getBasinProxy("Upper");
        try {
            assertEquals(60.0 / 3.6, model.acquire().getElement("Outlet").getOutflow().getValue(1), 1e-9);
        } finally {
            model.release();
        }
    }

    /**
     * S-1 of the Clark method named under the user-pattern storm of 80 MM (60 MM in the first hour,
     * 20 / 3 MM in each of the next three), with the percentage curve Half (50 % throughout) for
     * the Variable method's curves, the inputs typed in its row of the Parameters > Transform
     * > Clark table of that model from column 1 and applied: Run 1 computed, then after File > Save
     * and a reopen, carries 80,000 M3 (a millionth of it left in the unit graph's tail) and the
     * outlet's flows of the first two hours both times; the reopened subbasin's transform.
     */
    private static ClarkTransform clarkReopened(Path dir, String method, Class<?> model, double[] flows, String... typed)
            throws Exception {
        project(dir, "Clark", "     Transform: Clark", "     Clark Method: " + method);
        ModelRegistry.getPairedDataManager().createTable("Half", PairedDataType.PERCENT_TABLE).setValues(
                new HecDoubleArray(new double[] {0, 100000}), new HecDoubleArray(new double[] {50, 50}));
        MetModelPanel panel = MetRunFlowTest.frontStorm();
        Container storm = (Container) find(panel, HypotheticalStormPanel.class, 0);
        SwingUtilities.invokeAndWait(() -> ((JTextField) find(storm, JTextField.class, 1)).setText("80"));
        editorOf("Other", panel);
        JFrame frame = MainWindowFlowTest.openTable("Upper", "TPM_Clark_L");
        JTable table = IntStream.range(0, 3).mapToObj(i -> (JTable) find(frame.getContentPane(), JTable.class, i))
                .filter(t -> model.isInstance(t.getModel())).findFirst().orElseThrow();
        SwingUtilities.invokeAndWait(() -> {
            for (int c = 0; c < typed.length; c++) {
                table.getModel().setValueAt(typed[c], 0, c + 1);
            }
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
            frame.dispose();
        });
        for (int pass = 0; ; pass++) {
            Project project = Hms.hmsEngine().project();
            assertEquals(80000.0, volume(project.getRunManager().getRun("Run 1")), 1.0);
            BasinModel basins = project.getBasinProxy("Upper");
            try {
                Basin basin = basins.acquire();
                assertEquals(flows[0], basin.getElement("Outlet").getOutflow().getValue(1), 1e-3);
                assertEquals(flows[1], basin.getElement("Outlet").getOutflow().getValue(2), 1e-3);
                if (pass == 1) {
                    return (ClarkTransform) ((SubbasinElement) basin.getElement("S-1")).getTransformComponent();
                }
            } finally {
                basins.release();
            }
            ResultsReopenFlowTest.save();
            Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
            MainWindowFlowTest.waitForRows("Met", "Other", "Run 1");
        }
    }

    /**
     * Clark Variable of TC 2 HR and R 3 HR, index excess 4 MM/HR, Excess-Tc and Excess-R curves of
     * 50 % throughout: TC 1 HR and R 1.5 HR, so the area is in within the first hour and
     * CA = 1 / (1.5 + 0.5) = 0.5; 1 MM gives 1000 M3 / 3600 s × 0.5 = 0.139 M3/S, half of it the hour
     * after: 60 MM give 8.333 M3/S, then 20 / 3 × 0.139 + 60 × 0.069 = 5.093 (after a reopen it had no
     * index excess nor curves, and stopped).
     */
    @Test
    void clarkVariableKeepsItsInputsOverASaveAndReopen(@TempDir Path dir) throws Exception {
        ClarkTransform clark = clarkReopened(dir, "Variable", ClarkVariableTableModel.class, new double[] {8.333, 5.093},
                "2", "3", "4", "Half", "Half");
        assertEquals(List.of("4", "Half", "Half"), List.of(clark.getIndexExcessValue().toString(),
                clark.getExcessTcCurve(), clark.getExcessRCurve()));
    }

    /**
     * Clark Maricopa County of flow path 1 KM = 0.62137 MI, slope 100 M/KM = 528 FT/MI (305.864 after
     * the correction above 200), resistance 0.01, area 1 KM2 = 0.38610 MI2, the intensity at its
     * floor of 0.01 IN/HR: TC = 11.4 × 0.62137^0.5 × 0.01^0.52 × 305.864^-0.31 × 0.01^-0.38 = 0.800 HR
     * and R = 0.37 × 0.800^1.11 × 0.38610^-0.57 × 0.62137^0.8 = 0.340 HR, raised to dt / 2 = 0.5; the
     * whole area is in within the first hour and CA = 1 / (0.5 + 0.5) = 1: 60 MM × 1000 M3 / 3600 s
     * = 16.667 M3/S, then 20 / 3 MM gives 1.852 (it read KM, KM2 and M/KM as MI, MI2 and FT/MI: 12.096,
     * 5.686; after a reopen it had no flow path, and stopped).
     */
    @Test
    void clarkMaricopaKeepsItsInputsOverASaveAndReopen(@TempDir Path dir) throws Exception {
        ClarkTransform clark = clarkReopened(dir, "Maricopa County", ClarkBasinTableModel.class,
                new double[] {16.667, 1.852}, "1", "100", "0.01");
        assertEquals(List.of("1", "100", "0.01"), List.of(clark.getFlowpathLength().toString(),
                clark.getFlowpathSlope().toString(), clark.getResistanceCoefficient().toString()));
    }

    /**
     * The discharge rate the Maricopa County Clark method reads of the SI subbasin (1 KM2 =
     * 0.38610 MI2): its peak outflow in M3/S per KM2 when metric, in CFS per MI2 (35.315 / 0.38610
     * times that) when not (both were the M3/S per KM2).
     */
    @Test
    void maricopaDischargeRateIsPerSquareKilometreOrMile(@TempDir Path dir) throws Exception {
        volume(project(dir, "Rate"));
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
        try {
            SubbasinElement sub = (SubbasinElement) model.acquire().getElement("S-1");
            double peak = Arrays.stream(sub.getOutflow().getValues()).max().orElseThrow();
            BasinAnalysis analysis = new BasinAnalysis(sub);
            analysis.run();
            assertTrue(peak > 0.0);
            assertEquals(peak, analysis.getDischargeRate(true), 1e-9 * peak);
            assertEquals(peak * 35.3146667 / 0.386102159, analysis.getDischargeRate(false), 1e-6 * peak);
        } finally {
            model.release();
        }
    }

    /**
     * A met model in U.S. units (its SCS type II storm 4 IN) over the SI basin: the subbasin takes
     * the storm's depth in its own units, 101.6 MM on 1 KM2 (it took 4 MM).
     */
    @Test
    void usMetModelOverAnSiBasinGivesTheDepthInMillimetres(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Units");
        MetModel met = Hms.hmsEngine().project().getMetProxy("Met").getModel();
        met.setUnitSystem(1);
        StormSource storm = (StormSource) met.setPrecipMethod(PrecipMethod.SCS_STORM);
        storm.setScsType(ScsType.SCS_TYPE_II);
        storm.getDepth().setValue(4.0);
        assertEquals(101600.0, volume(run), 1e-6);
    }

    /**
     * A ModClark subbasin (TC 3 HR, R 1 HR) computed over a cell file of one cell, then given in the
     * Parameters > Discretization > File-Specified table a file of two equal cells of travel
     * lengths 1 and 3 and computed again: the near cell's half of the storm's first-hour 1.1 MM
     * (SCS type II) arrives in that hour, 2/3 x 0.5 x 1.1 MM x 1000 M3/MM / 3600 S = 0.1019 M3/S
     * (the run kept the first file's cells, all arriving after 3 HR, and gave 0).
     */
    @Test
    void modClarkTakesTheCellsOfTheFileChosenInTheTable(@TempDir Path dir) throws Exception {
        Run run = project(dir, "ModClark", "     Transform: ModClark", "     Time of Concentration: 3",
                "     Storage Coefficient: 1");
        MetRunFlowTest.cellFile(Files.writeString(dir.resolve("far.mod"), "Subbasin: S-1\n     GridCell: 1 1 3.0 1.0\nEnd:\n"));
        volume(run);
        Path near = Files.writeString(dir.resolve("near.mod"),
                "Subbasin: S-1\n     GridCell: 1 1 1.0 0.5\n     GridCell: 2 1 3.0 0.5\nEnd:\n");
        JFrame frame = MainWindowFlowTest.openTable("Upper", "DPM_FileSpecifiedDiscretization_L");
        JTable table = IntStream.range(0, 3).mapToObj(i -> (JTable) find(frame.getContentPane(), JTable.class, i))
                .filter(t -> t.getModel() instanceof DiscretizationTableModel).findFirst().orElseThrow();
        SwingUtilities.invokeAndWait(() -> {
            table.getModel().setValueAt(near.toString(), 0, 1);
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
            frame.dispose();
        });
        assertEquals(100000.0, volume(run), 1e-3);
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
        try {
            assertEquals(0.1019, model.acquire().getElement("Outlet").getOutflow().getValue(1), 1e-4);
        } finally {
            model.release();
        }
    }
}
