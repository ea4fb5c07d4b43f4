package hms;

import static hms.MainWindowFlowTest.computeSelected;
import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.findButton;
import static hms.MainWindowFlowTest.waitFor;
import static hms.MetEditorFlowTest.choose;
import static hms.MetEditorFlowTest.editorOf;
import static hms.MetEditorFlowTest.enter;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.core.BasinFiles;
import hms.core.GeometryConverter;
import hms.core.spatial.CoordinateTransformer;
import hms.core.spatial.ProjectionNames;
import hms.discretization.CellRecord;
import hms.discretization.GridCell;
import hms.discretization.source.DiscretizationStore;
import hms.geometry.GeometryModel;
import hms.geometry.hdf.GeometryReader;
import hms.geometry.hdf.SubbasinReader;
import hms.geometry.hdf.WindowsHdfImportTest;
import hms.gui.DialogAnswers;
import hms.gui.RunDialog;
import hms.gui.editor.BasinElementEditor;
import hms.gui.editors.FrequencyPanel;
import hms.gui.editors.HypotheticalStormPanel;
import hms.gui.editors.MetModelPanel;
import hms.gui.editors.MetSubbasinPanel;
import hms.map.animation.tiles.BasinTileBuilder;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.SnowMethod;
import hms.model.basin.SubbasinElement;
import hms.model.basin.type.FileDiscretization;
import hms.model.basin.type.StructuredDiscretization;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.GridType;
import hms.model.data.PairedDataType;
import hms.model.data.SpatialVariable;
import hms.model.data.TableData;
import hms.model.data.SpatialVariableType;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.met.MetProxy;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.frequency.DepthSourceType;
import hms.model.met.frequency.FrequencyHypotheticalMethod;
import hms.model.met.frequency.HypotheticalStorm;
import hms.model.met.frequency.InterpolatedPrecipController;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.frequency.ScsType;
import hms.model.met.gage.PrecipGageSet;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.model.met.snow.GriddedSnowRunTest;
import hms.model.met.temperature.MetMethodType;
import hms.model.project.ControlHandle;
import hms.tasks.RunDialogTask;
import hms.util.PropertyEntry;
import hms.variables.hdf.HdfResultsWriter;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.gdal.ogr.DataSource;
import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Met model methods from the main window through a run, on a project the test makes with a met
 * model made in the window (it names no basin; its tables list the subbasins of the run's basin):
 * Parameters > Evapotranspiration > Monthly, enabled once the editor chooses the method, takes
 * the monthly values a simple canopy loses; an SCS storm with no depth stops the run; a frequency
 * storm with no area reduction runs with no storm area; temperature-index snow under an imported ASCII temperature grid keeps or melts its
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
        return project(dir, name, 2, subbasin);
    }

    /** The same with the basin in the unit system given (1 U.S., 2 SI). */
    private static Run project(Path dir, String name, int units, String... subbasin) throws Exception {
        Project project = Hms.hmsEngine().createProject(name, dir.toString(), "");
        project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(),
                "Basin: Upper", "     Unit System: " + units, "End:", "", "Subbasin: S-1", "     Area: 1",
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
        return volume(run, "Upper", "Outlet");
    }

    /** The same for the basin and outlet given. */
    private static double volume(Run run, String basinName, String outlet) throws Exception {
        computeSelected(run);
        return outflow(basinName, outlet);
    }

    /** The outlet's volume over the 48 hours of the run's last compute, once its result files are written. */
    private static double outflow(String basinName, String outlet) throws Exception {
        // the run's result files are written after its results are there
        MainWindowFlowTest.waitForTasks();
        BasinModel model = Hms.hmsEngine().project().getBasinProxy(basinName);
        try {
            Basin basin = model.acquire();
            double volume = 0.0;
            for (int period = 1; period <= 48; period++) {
                volume += basin.getElement(outlet).getOutflow().getValue(period) * 3600.0;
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
        assertEquals((100.0 - 23.0 / 24.0) * 1000.0, monthlyRun(dir, 2, "4", "100"), 1e-6);
    }

    /**
     * The same SI met model over a U.S. basin (the storm 101.6 MM, 4 IN; the canopy 4 / 25.4 IN):
     * the 23 / 24 MM held back is 23 / 24 / 25.4 IN, in FT3 on 1 MI2 (it held back 23 / 24 IN).
     */
    @Test
    void monthlyEvapotranspirationOfAnSiMetModelOverAUsBasin(@TempDir Path dir) throws Exception {
        assertEquals((4.0 - 23.0 / 24.0 / 25.4) * 27878400.0 / 12.0, monthlyRun(dir, 1, String.valueOf(4.0 / 25.4), "101.6"), 1e-3);
    }

    /** The monthly evapotranspiration run above over a basin of the units with the canopy capacity and SCS storm depth given: its volume. */
    private static double monthlyRun(Path dir, int units, String capacity, String depth) throws Exception {
        Run run = project(dir, "Evaporation", units, "     Canopy: Simple", "     Initial Canopy Storage Percent: 100",
                "     Canopy Storage Capacity: " + capacity, "     Crop Coefficient: 2", "     Evapotranspiration: Wet and Dry Periods");
        MetModelPanel panel = scsStorm(ScsType.SCS_TYPE_II);
        enter(panel, 0, depth);
        monthlyEt(panel);
        editorOf("Other", panel);
        return volume(run);
    }

    /** Monthly evapotranspiration chosen in the met model's editor, January's 31 MM at a pan coefficient of 0.5 entered in its table. */
    private static void monthlyEt(MetModelPanel panel) throws Exception {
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
    }

    /** The met model's editor shown with an SCS storm of that type chosen. */
    private static MetModelPanel scsStorm(ScsType type) throws Exception {
        MetModelPanel panel = editorOf("Met", shown());
        choose(panel, 0, PrecipMethod.SCS_STORM);
        choose(panel, 10, type);
        return panel;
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
     * An SCS storm with its depth left empty stops the run with the hypothetical storm's 23404 (it
     * ran to Done on -3.4E38 MM); 10 MM typed then is 10 MM * 1 KM2 = 10000 M3 at the outlet.
     */
    @Test
    void scsStormWithoutDepthStopsTheRun(@TempDir Path dir) throws Exception {
        Run run = project(dir, "ScsDepth");
        MetModelPanel panel = scsStorm(ScsType.SCS_TYPE_II);
        MetModelPanel other = editorOf("Other", panel);
        assertStopsWith(run, ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 23404, new Object[0]));
        panel = editorOf("Met", other);
        enter(panel, 0, "10");
        editorOf("Other", panel);
        assertEquals(10000.0, volume(run), 1e-6);
    }

    /**
     * The SCS storm's depth typed as 100 (it was 10) and File > Save clicked while the field still
     * has the focus: the saved storm is 100 MM (File > Save wrote 10), 100 MM x 1 KM2 = 100000 M3 after a reopen.
     */
    @Test
    void scsStormDepthTypedIsSavedWithTheFocusInItsField(@TempDir Path dir) throws Exception {
        project(dir, "ScsTyped");
        MetModelPanel panel = scsStorm(ScsType.SCS_TYPE_II);
        enter(panel, 0, "10");
        JTextField depth = (JTextField) find(panel, JTextField.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            Hms.hmsFrame().toFront();
            depth.requestFocus();
        });
        waitFor(depth::isFocusOwner);
        assertTrue(depth.isFocusOwner());
        SwingUtilities.invokeAndWait(() -> depth.setText("100"));
        assertEquals(100000.0, volume(reopened()), 1e-6);
    }

    /**
     * The SCS storm's type box offers the four NRCS types only (it offered UNDEFINED, whose
     * hypothetical storm threw IllegalArgumentException when the run checked the storm): UNDEFINED
     * tried, the type stays II and 10 MM * 1 KM2 = 10000 M3 reach the outlet.
     */
    @Test
    void scsStormTypeOffersOnlyTheFourTypes(@TempDir Path dir) throws Exception {
        Run run = project(dir, "ScsType");
        MetModelPanel panel = scsStorm(ScsType.UNDEFINED);
        enter(panel, 0, "10");
        editorOf("Other", panel);
        assertEquals(10000.0, volume(run), 1e-6);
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
     * A U.S. met model's SCS type II storm of 4 IN under a user area reduction ("ARF": 1 at 0 KM2,
     * 0.5 at 100 KM2) over a 10 MI2 storm area, chosen in the editor: 10 MI2 = 25.9 KM2 reduces by
     * 1 - 0.5 x 0.259 = 0.8705, 101.6 MM x 0.8705 on 1 KM2 = 88443 M3 (10 MI2 was read as 10 KM2, 96520).
     */
    @Test
    void hypotheticalStormOfAUsMetModelReducesByItsAreaInTheTablesUnits(@TempDir Path dir) throws Exception {
        Run run = project(dir, "UserReduction");
        Hms.hmsEngine().project().getMetProxy("Met").getModel().setUnitSystem(1);
        TableData arf = ModelRegistry.getPairedDataManager().createTable("ARF", PairedDataType.AREA_REDUCTION_FACTOR);
        arf.setValues(new HecDoubleArray(new double[] {0, 100}), new HecDoubleArray(new double[] {1.0, 0.5}));
        arf.setUnits("KM2", "", false);
        choose(editorOf("Met", shown()), 0, PrecipMethod.HYPOTHETICAL_STORM);
        MetModelPanel panel = editorOf("Met", editorOf("Other", shown()));
        waitFor(() -> find(panel, HypotheticalStormPanel.class, 0) != null);
        Container storm = (Container) find(panel, HypotheticalStormPanel.class, 0);
        for (String item : new String[] {Messages.get("Hypothetical_Method_Scs2"), Messages.get("Hypothetical_AreaReduction_User"), "ARF"}) {
            SwingUtilities.invokeAndWait(() -> {
                for (int i = 0; find(storm, JComboBox.class, i) instanceof JComboBox<?> box; i++) {
                    if (((DefaultComboBoxModel<?>) box.getModel()).getIndexOf(item) >= 0) {
                        box.setSelectedItem(item);
                    }
                }
            });
        }
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(storm, JTextField.class, 0)).setText("4");
            ((JTextField) find(storm, JTextField.class, 1)).setText("10");
        });
        editorOf("Other", panel);
        assertEquals(101600.0 * (1 - 0.5 * 25.899881103 / 100), volume(run), 1e-3);
    }

    /**
     * The same table and 10 MI2 under a U.S. met model's frequency storm, the user reduction and "ARF"
     * on each row chosen in its editor: the 1-day 120 IN (3048 MM) x 0.8705 on 1 KM2 = 2653286 M3
     * (10 MI2 was read as 10 KM2, 0.95: 2895600).
     */
    @Test
    void frequencyStormOfAUsMetModelReducesByItsAreaInTheTablesUnits(@TempDir Path dir) throws Exception {
        Run run = project(dir, "UserFrequency");
        Hms.hmsEngine().project().getMetProxy("Met").getModel().setUnitSystem(1);
        TableData arf = ModelRegistry.getPairedDataManager().createTable("ARF", PairedDataType.AREA_REDUCTION_FACTOR);
        arf.setValues(new HecDoubleArray(new double[] {0, 100}), new HecDoubleArray(new double[] {1.0, 0.5}));
        arf.setUnits("KM2", "", false);
        choose(editorOf("Met", shown()), 0, PrecipMethod.FREQ_HYPOTHETICAL);
        MetModelPanel panel = editorOf("Met", editorOf("Other", shown()));
        waitFor(() -> find(panel, FrequencyPanel.class, 0) != null);
        FrequencyPanel storm = (FrequencyPanel) find(panel, FrequencyPanel.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) find(storm, JComboBox.class, 2)).setSelectedItem(Messages.get("Frequency_Duration_1hr"));
            ((JComboBox<?>) find(storm, JComboBox.class, 4)).setSelectedItem(Messages.get("Frequency_AreaReduction_User"));
            ((JComboBox<?>) find(storm, JComboBox.class, 5)).setSelectedItem(Messages.get("Frequency_StormAreaChoice_User"));
            ((JTextField) find(storm, JTextField.class, 1)).setText("10");
        });
        // the table's names are refreshed in a task the refresh queues
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> {
            JTable depths = (JTable) find(storm, JTable.class, 0);
            String[] in = {"10", "15", "18", "24", "30", "38", "45", "60", "85", "120"};
            for (int r = 0; r < in.length; r++) {
                depths.setValueAt(in[r], r, 1);
                depths.setValueAt("ARF", r, 2);
            }
        });
        editorOf("Other", panel);
        assertEquals(3048000.0 * (1 - 0.5 * 25.899881103 / 100), volume(run), 1e-2);
    }

    /**
     * A hypothetical storm of the user's percent pattern (75 % of the depth in the first quarter of
     * its 4 hours) with Uniform Depth No: 50 MM typed in the editor of the met model's S-1 node (the
     * met model listed no subbasin, the run stopped with 23420) fall on the 1 KM2 subbasin, 50000 M3,
     * 37.5 MM in the first hour; after File > Save and a reopen the run still takes them, 50000 M3.
     */
    @Test
    void hypotheticalStormTakesTheSubbasinDepthTypedUnderTheMetModel(@TempDir Path dir) throws Exception {
        Run run = project(dir, "SubbasinDepth");
        MetModelPanel panel = frontStorm();
        uniformDepthNo(panel);
        editorOf("Other", panel);
        JTree tree = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> !MainWindowFlowTest.rows(tree).isEmpty() && select(tree, "Met, S-1]"));
        assertTrue(select(tree, "Met, S-1]"), MainWindowFlowTest.rows(tree).toString());
        waitFor(() -> find(Hms.hmsFrame().getContentPane(), MetSubbasinPanel.class, 0) != null);
        JTable depth = (JTable) find((Container) find(Hms.hmsFrame().getContentPane(), MetSubbasinPanel.class, 0), JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> depth.setValueAt("50", 0, 1));
        editorOf("Other", null);
        assertEquals(50000.0, volume(run), 1e-6);
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
        try {
            assertEquals(37.5 / 3.6, model.acquire().getElement("Outlet").getOutflow().getValue(1), 1e-9);
        } finally {
            model.release();
        }
        // File > Save and File > Open: the reopened run takes the depth from the .met file
        assertEquals(50000.0, volume(reopened()), 1e-6);
    }

    /**
     * The storm above, 50 MM typed in the editor of the met model's S-1 node and Compute > Compute
     * Current clicked with that editor still shown: the run takes them (the editor wrote them only
     * when left or at File > Save), 50 MM x 1 KM2 = 50000 M3.
     */
    @Test
    void hypotheticalStormComputesTheSubbasinDepthOfTheEditorShown(@TempDir Path dir) throws Exception {
        assertEquals(50000.0, volume(depthTyped(dir, "SubbasinCompute")), 1e-6);
    }

    /** The same with the run's Compute clicked in the compute tree's popup: 50000 M3 (ERROR 23420 before). */
    @Test
    void hypotheticalStormComputesTheSubbasinDepthOfTheEditorShownFromThePopup(@TempDir Path dir) throws Exception {
        Run run = depthTyped(dir, "SubbasinPopup");
        // the compute tree's tab of the explorer shown for its popup, then the tab shown before
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, computes);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
        MainWindowFlowTest.popup(computes, "Run 1", "PE2_Popup_Run_Compute");
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(0));
        waitFor(run::hasResults);
        assertEquals(50000.0, outflow("Upper", "Outlet"), 1e-6);
    }

    /** The storm above, Uniform Depth No, with 50 MM typed in the editor of the met model's S-1 node, left shown. */
    private static Run depthTyped(Path dir, String name) throws Exception {
        Run run = project(dir, name);
        MetModelPanel panel = frontStorm();
        uniformDepthNo(panel);
        editorOf("Other", panel);
        JTree tree = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> select(tree, "Met, S-1]"));
        waitFor(() -> find(Hms.hmsFrame().getContentPane(), MetSubbasinPanel.class, 0) != null);
        JTable depth = (JTable) find((Container) find(Hms.hmsFrame().getContentPane(), MetSubbasinPanel.class, 0), JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> depth.setValueAt("50", 0, 1));
        return run;
    }

    /** A second basin Lower (its 2 KM2 subbasin L-1) and the storm above, Uniform Depth No, listing S-1. */
    private static JTree lowerAndStorm(Path dir) throws Exception {
        Hms.hmsEngine().project().importBasin(Files.writeString(dir.resolve("lower.txt"), String.join(System.lineSeparator(), "Basin: Lower",
                "     Unit System: 2", "End:", "", "Subbasin: L-1", "     Area: 2", "     Downstream: Out", "End:", "", "Junction: Out", "End:", "")).toString(), "Lower");
        MetModelPanel panel = frontStorm();
        uniformDepthNo(panel);
        editorOf("Other", panel);
        JTree tree = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> MainWindowFlowTest.rows(tree).contains("S-1"));
        return tree;
    }

    /** The storm above, then Lower chosen for Run 1 in its settings (a double click on the run): L-1 is listed under the met model. */
    @Test
    void hypotheticalStormListsTheSubbasinsOfARunGivenAnotherBasin(@TempDir Path dir) throws Exception {
        project(dir, "ChangedRun");
        JTree tree = lowerAndStorm(dir);
        assertEquals(0, new RunDialogTask("Run 1", null).execute());
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof RunDialog && w.isShowing()));
        RunDialog dialog = (RunDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof RunDialog && w.isShowing()).findFirst().orElseThrow();
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) find(dialog.getContentPane(), JComboBox.class, 0)).setSelectedItem("Lower");
            findButton(dialog.getContentPane(), Messages.get("RunDialog_OK")).doClick();
        });
        waitFor(() -> select(tree, "Met, L-1]"));
        assertTrue(select(tree, "Met, L-1]"), MainWindowFlowTest.rows(tree).toString());
    }

    /**
     * The storm above with Parameters > Evapotranspiration opened for the met model while Run 1
     * (Upper) was its only run (the met model then names Upper), then Run 2 of Lower made with
     * Compute > Create Simulation Run: L-1 is listed too (only S-1 was, Run 2 stopped with 23420),
     * and 30 MM typed for it give 75 % x 30 MM x 2 KM2 / 3600 S = 12.5 M3/S in the first hour.
     */
    @Test
    void hypotheticalStormListsTheSubbasinsOfARunMadeAfterAMetTable(@TempDir Path dir) throws Exception {
        project(dir, "LaterTable");
        Project project = Hms.hmsEngine().project();
        JTree tree = lowerAndStorm(dir);
        MetModelPanel panel = editorOf("Met", shown());
        choose(panel, 6, EvapotranspirationMethod.MONTHLY_EVAP);
        JFrame monthly = openMetTable("EtPM_TemperatureIndex_L");
        SwingUtilities.invokeAndWait(monthly::dispose);
        editorOf("Other", panel);
        runTwoTypedAndComputed(project, tree);
    }

    /** Run 2 of Lower and Met made with Compute > Create Simulation Run; the met model's L-1 node selected, typed and computed. */
    private static void runTwoTypedAndComputed(Project project, JTree tree) throws Exception {
        SwingUtilities.invokeLater(MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "CreateSimulationRunAction")::doClick);
        MainWindowFlowTest.answer("Run 2", "Lower", "Met", "Jan");
        MainWindowFlowTest.waitForRows("Run 2");
        waitFor(() -> select(tree, "Met, L-1]"));
        assertTrue(select(tree, "Met, L-1]"), MainWindowFlowTest.rows(tree).toString());
        typeAndCompute(project, "Run 2");
    }

    /** 30 MM typed in the depth editor of the met model's L-1 node selected; the run computed, Out's first-hour flow checked. */
    private static void typeAndCompute(Project project, String runName) throws Exception {
        waitFor(() -> find(Hms.hmsFrame().getContentPane(), MetSubbasinPanel.class, 0) != null);
        JTable depth = (JTable) find((Container) find(Hms.hmsFrame().getContentPane(), MetSubbasinPanel.class, 0), JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> depth.setValueAt("30", 0, 1));
        editorOf("Other", null);
        computeSelected(project.getRunManager().getRun(runName));
        MainWindowFlowTest.waitForTasks();
        BasinModel model = project.getBasinProxy("Lower");
        try {
            assertEquals(12.5, model.acquire().getElement("Out").getOutflow().getValue(1), 1e-9);
        } finally {
            model.release();
        }
    }

    /**
     * The storm above with 50 MM typed for S-1 (Uniform Depth No), then Uniform Depth Yes, S-1's
     * node selected and left (its depth cell shown blank), and No again: S-1 keeps its 50 MM,
     * 50 MM x 1 KM2 = 50000 M3 (the blank cell left wrote S-1's depth undefined).
     */
    @Test
    void hypotheticalStormKeepsTheSubbasinDepthThroughUniformDepthYes(@TempDir Path dir) throws Exception {
        Run run = depthTyped(dir, "UniformAgain");
        MetModelPanel panel = editorOf("Met", null);
        uniformDepth(panel, "Hypothetical_Uniform_Yes");
        editorOf("Other", panel);
        JTree tree = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> select(tree, "Met, S-1]"));
        waitFor(() -> find(Hms.hmsFrame().getContentPane(), MetSubbasinPanel.class, 0) != null);
        uniformDepthNo(editorOf("Met", null));
        assertEquals(50000.0, volume(run), 1e-6);
    }

    /**
     * The storm above with 50 MM typed for S-1 and its node left, then "abc" typed in its depth cell
     * and the node left again: S-1 keeps its 50 MM, 50 MM x 1 KM2 = 50000 M3 (it took the filler
     * -3.4028234663852886E38 MM, -5.88E43 M3, with no message).
     */
    @Test
    void hypotheticalStormKeepsTheSubbasinDepthOverTextThatIsNoNumber(@TempDir Path dir) throws Exception {
        Run run = depthTyped(dir, "NoNumber");
        editorOf("Other", null);
        JTree tree = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> select(tree, "Met, S-1]"));
        waitFor(() -> find(Hms.hmsFrame().getContentPane(), MetSubbasinPanel.class, 0) instanceof Container p
                && "50".equals(((JTable) find(p, JTable.class, 0)).getValueAt(0, 1)));
        JTable depth = (JTable) find((Container) find(Hms.hmsFrame().getContentPane(), MetSubbasinPanel.class, 0), JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> depth.setValueAt("abc", 0, 1));
        editorOf("Other", null);
        assertEquals(50000.0, volume(run), 1e-6);
    }

    /**
     * The storm above, Uniform Depth No chosen and S-1's node selected straight from the met model's
     * editor: its depth cell takes the 50 MM typed (it was read-only until the next visit, built
     * before the choice was applied), 50 MM x 1 KM2 = 50000 M3.
     */
    @Test
    void hypotheticalStormDepthCellIsEditableOnTheFirstVisitAfterUniformDepthNo(@TempDir Path dir) throws Exception {
        Run run = project(dir, "FirstVisit");
        uniformDepthNo(frontStorm());
        JTree tree = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> select(tree, "Met, S-1]"));
        waitFor(() -> find(Hms.hmsFrame().getContentPane(), MetSubbasinPanel.class, 0) != null);
        JTable depth = (JTable) find((Container) find(Hms.hmsFrame().getContentPane(), MetSubbasinPanel.class, 0), JTable.class, 0);
        assertTrue(depth.isCellEditable(0, 1));
        SwingUtilities.invokeAndWait(() -> depth.setValueAt("50", 0, 1));
        editorOf("Other", null);
        assertEquals(50000.0, volume(run), 1e-6);
    }

    /** Uniform Depth: No chosen in the storm's editor. */
    private static void uniformDepthNo(MetModelPanel panel) throws Exception {
        uniformDepth(panel, "Hypothetical_Uniform_No");
    }

    /** The Uniform Depth choice of the key given chosen in the storm's editor. */
    private static void uniformDepth(MetModelPanel panel, String key) throws Exception {
        waitFor(() -> find(panel, HypotheticalStormPanel.class, 0) != null);
        Container storm = (Container) find(panel, HypotheticalStormPanel.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; find(storm, JComboBox.class, i) instanceof JComboBox<?> box; i++) {
                for (int j = 0; j < box.getItemCount(); j++) {
                    if (Messages.get(key).equals(box.getItemAt(j))) {
                        box.setSelectedIndex(j);
                    }
                }
            }
        });
    }

    /**
     * The storm above (Uniform Depth No) while the met model lists S-1, then Run 2 of a second basin
     * Lower (its 2 KM2 subbasin L-1) and the met model made with Compute > Create Simulation Run: the
     * met model's node lists L-1 too (it kept S-1 only, Run 2 stopped with 23420), and 30 MM typed in
     * L-1's editor give 75 % x 30 MM x 2 KM2 in the first hour, 45000 M3 / 3600 S = 12.5 M3/S.
     */
    @Test
    void hypotheticalStormListsTheSubbasinsOfARunMadeLater(@TempDir Path dir) throws Exception {
        project(dir, "LaterRun");
        Project project = Hms.hmsEngine().project();
        JTree tree = lowerAndStorm(dir);
        runTwoTypedAndComputed(project, tree);
    }

    /**
     * The storm above and Run 2 of Lower, then Lower deleted from its popup (Run 2 still names it):
     * a click on the met model shows its storm editor, its 4-hour duration (it threw
     * NullPointerException and showed no editor).
     */
    @Test
    void hypotheticalStormEditorOpensAfterARunsBasinIsDeleted(@TempDir Path dir) throws Exception {
        assertEquals("4", durationAfterLowerDeleted(dir, "DeletedBasin", false));
    }

    /**
     * The storm above, Run 2 of Lower and Parameters > Evapotranspiration opened (the met model then
     * names Upper and Lower), then Lower deleted from its popup: a click on the met model shows its
     * storm editor, its 4-hour duration (the met model still named Lower; NullPointerException, no editor).
     */
    @Test
    void hypotheticalStormEditorOpensAfterItsOwnBasinIsDeleted(@TempDir Path dir) throws Exception {
        assertEquals("4", durationAfterLowerDeleted(dir, "DeletedMetBasin", true));
    }

    /**
     * The storm above and Run 2 of Lower made from the menu, with metTable Parameters >
     * Evapotranspiration opened (the met model then names Lower), then Lower deleted from its popup:
     * the duration shown in the storm editor of the met model clicked.
     */
    private static String durationAfterLowerDeleted(Path dir, String name, boolean metTable) throws Exception {
        project(dir, name);
        JTree tree = lowerAndStorm(dir);
        SwingUtilities.invokeLater(MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "CreateSimulationRunAction")::doClick);
        MainWindowFlowTest.answer("Run 2", "Lower", "Met", "Jan");
        MainWindowFlowTest.waitForRows("Run 2");
        if (metTable) {
            MetModelPanel panel = editorOf("Met", shown());
            choose(panel, 6, EvapotranspirationMethod.MONTHLY_EVAP);
            SwingUtilities.invokeAndWait(openMetTable("EtPM_TemperatureIndex_L")::dispose);
            editorOf("Other", panel);
        }
        DialogAnswers answers = DialogAnswers.start(JOptionPane.OK_OPTION);
        MainWindowFlowTest.popup(tree, "Lower", "PE1_Popup_Basin_Delete");
        assertTrue(answers.finish());
        waitFor(() -> !MainWindowFlowTest.rows(tree).contains("Lower"));
        MetModelPanel panel = editorOf("Met", shown());
        waitFor(() -> find(panel, HypotheticalStormPanel.class, 0) != null);
        return ((JTextField) find((Container) find(panel, HypotheticalStormPanel.class, 0), JTextField.class, 0)).getText();
    }

    /**
     * Parameters > Evapotranspiration opened while Run 1 (Upper) was the met model's only run (it
     * then names Upper), then Lower (its 2 KM2 subbasin L-1 with the full 4 MM canopy above) and
     * Run 2 of it made with Compute > Create Simulation Run: the table, opened again, lists L-1 too
     * (it listed S-1 only; Run 2 took no evapotranspiration), and January's 31 MM at 0.5 typed for
     * L-1 hold back 23 / 24 MM of the 100 MM storm, (100 - 23 / 24) MM x 2 KM2.
     */
    @Test
    void monthlyEvapotranspirationTableListsTheSubbasinsOfARunMadeLater(@TempDir Path dir) throws Exception {
        project(dir, "LaterEt");
        Project project = Hms.hmsEngine().project();
        MetModelPanel panel = scsStorm(ScsType.SCS_TYPE_II);
        enter(panel, 0, "100");
        choose(panel, 6, EvapotranspirationMethod.MONTHLY_EVAP);
        SwingUtilities.invokeAndWait(openMetTable("EtPM_TemperatureIndex_L")::dispose);
        editorOf("Other", panel);
        project.importBasin(Files.writeString(dir.resolve("lower.txt"), String.join(System.lineSeparator(), "Basin: Lower", "     Unit System: 2", "End:", "",
                "Subbasin: L-1", "     Area: 2", "     Downstream: Out", "     Canopy: Simple", "     Initial Canopy Storage Percent: 100",
                "     Canopy Storage Capacity: 4", "     Crop Coefficient: 2", "     Evapotranspiration: Wet and Dry Periods", "End:", "",
                "Junction: Out", "End:", "")).toString(), "Lower");
        SwingUtilities.invokeLater(MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "CreateSimulationRunAction")::doClick);
        MainWindowFlowTest.answer("Run 2", "Lower", "Met", "Jan");
        MainWindowFlowTest.waitForRows("Run 2");
        panel = editorOf("Met", shown());
        JFrame monthly = openMetTable("EtPM_TemperatureIndex_L");
        JTable table = (JTable) find(monthly.getContentPane(), JTable.class, 0);
        waitFor(() -> table.getRowCount() == 2);
        assertEquals(2, table.getRowCount());
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt("31", 1, 1);
            table.setValueAt("0.5", 1, 2);
            findButton(monthly.getContentPane(), Messages.get("Global_Apply")).doClick();
            monthly.dispose();
        });
        editorOf("Other", panel);
        assertEquals((100.0 - 23.0 / 24.0) * 2000.0, volume(project.getRunManager().getRun("Run 2"), "Lower", "Out"), 1e-6);
    }

    /**
     * A hypothetical storm whose depth source is a precipitation-frequency grid: an ASCII grid in
     * UTM metres imported with File > Import > Grids (two 500 M columns at 40 and 60 MM) under the
     * subbasin's 1 KM2 outline, the 4-hour "Front" pattern (75 percent in its first quarter), the
     * computation point Outlet chosen in the editor (the list offered no element: the met model
     * names no basin) and Uniform Depth No: the subbasin takes the grid's mean, 50 MM, 50000 M3,
     * 37.5 MM in the first hour (the run threw NullPointerException: the storm had no basin), and
     * so again after File > Save and a reopen.
     */
    @Test
    void hypotheticalStormTakesItsDepthFromAPrecipitationFrequencyGrid(@TempDir Path dir) throws Exception {
        Run run = project(dir, "FreqGrid");
        Hms.hmsEngine().project().setUnitSystem(2);
        SpatialReference utm = new SpatialReference();
        utm.ImportFromEPSG(32615);
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
        try {
            Basin basin = model.acquire();
            basin.getSpatialProperties().setCoordinateSystem(utm.ExportToWkt());
            outline(dir, basin, "[[500000,4400000],[501000,4400000],[501000,4401000],[500000,4401000],[500000,4400000]]");
        } finally {
            model.release();
        }
        Path asc = Files.writeString(Files.createDirectories(dir.resolve("grids")).resolve("Freq.asc"), String.join("\n",
                "ncols 2", "nrows 2", "xllcorner 500000", "yllcorner 4400000", "cellsize 500", "NODATA_value -9999", "40 60", "40 60", ""));
        Files.writeString(dir.resolve("grids/Freq.prj"), utm.ExportToWkt());
        DialogAnswers answers = DialogAnswers.start(GridType.PRECIPITATION_FREQUENCY, asc.toFile(), "Freq");
        SwingUtilities.invokeLater(deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("FI_ImportGrid_L"))::doClick);
        assertTrue(answers.finish());
        waitFor(() -> ModelRegistry.findRecordAlt("Freq", GridType.PRECIPITATION_FREQUENCY) != null);
        MetModelPanel panel = frontStorm();
        Container storm = (Container) find(panel, HypotheticalStormPanel.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) find(storm, JComboBox.class, 2)).setSelectedItem(DepthSourceType.PRECIP_FREQ_GRID.toString());
        });
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) find(storm, JComboBox.class, 3)).setSelectedItem("Freq");
            ((JComboBox<?>) find(storm, JComboBox.class, 4)).setSelectedItem("Basin: Upper, Element: Outlet");
            ((JComboBox<?>) find(storm, JComboBox.class, 6)).setSelectedItem(Messages.get("Hypothetical_Uniform_No"));
        });
        editorOf("Other", panel);
        assertEquals("Outlet", ((HypotheticalStorm) Hms.hmsEngine().project().getMetProxy("Met").getModel()
                .getPrecipitation()).getElementName());
        assertEquals(50000.0, volume(run), 1e-6);
        try {
            assertEquals(37.5 / 3.6, model.acquire().getElement("Outlet").getOutflow().getValue(1), 1e-9);
        } finally {
            model.release();
        }
        assertEquals(50000.0, volume(reopened()), 1e-6);
    }

    /**
     * An area-reduction table made with Components > Create > Paired Data, its rows (area 0 KM2,
     * factor 1; 2 KM2, factor 0) typed in its table editor, chosen as the user-specified area
     * reduction of a 100 MM storm over a storm area of 1 KM2: the factor there is 0.5, so the 1 KM2
     * subbasin takes 50 MM, 50000 M3 (no list offered the kind and no task created it).
     */
    @Test
    void hypotheticalStormReducedByATableTypedInItsEditor(@TempDir Path dir) throws Exception {
        Run run = project(dir, "AreaReduction");
        SwingUtilities.invokeLater(MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "CreatePairedDataAction")::doClick);
        MainWindowFlowTest.answer("Area-Reduction Factor", "Half", "");
        MainWindowFlowTest.waitForRows("Half");
        Container rows = ComponentEditorsFlowTest.edit("Half");
        JTable table = (JTable) find(rows, JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt("0", 0, 0);
            table.setValueAt("1", 0, 1);
            table.setValueAt("2", 1, 0);
            table.setValueAt("0", 1, 1);
        });
        ComponentEditorsFlowTest.apply(rows);
        MetModelPanel panel = frontStorm();
        Container storm = (Container) find(panel, HypotheticalStormPanel.class, 0);
        for (String item : new String[] {Messages.get("Hypothetical_AreaReduction_User"), "Half"}) {
            SwingUtilities.invokeAndWait(() -> {
                for (int i = 0; find(storm, JComboBox.class, i) instanceof JComboBox<?> box; i++) {
                    for (int j = 0; j < box.getItemCount(); j++) {
                        if (item.equals(box.getItemAt(j))) {
                            box.setSelectedIndex(j);
                        }
                    }
                }
            });
        }
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(storm, JTextField.class, 1)).setText("100");
            ((JTextField) find(storm, JTextField.class, 2)).setText("1");
        });
        editorOf("Other", panel);
        assertEquals(50000.0, volume(run), 1e-6);
    }

    /**
     * The met model's hypothetical storm chosen in its editor, of the user's percent pattern "Front"
     * (75 % in the first quarter) over 4 hours; the editor, shown anew.
     */
    static MetModelPanel frontStorm() throws Exception {
        ModelRegistry.getPairedDataManager().createTable("Front", PairedDataType.PERCENT_TABLE).setValues(
                new HecDoubleArray(new double[] {0, 25, 100}), new HecDoubleArray(new double[] {0, 75, 100}));
        choose(editorOf("Met", shown()), 0, PrecipMethod.HYPOTHETICAL_STORM);
        MetModelPanel panel = editorOf("Met", editorOf("Other", shown()));
        waitFor(() -> find(panel, HypotheticalStormPanel.class, 0) != null);
        Container storm = (Container) find(panel, HypotheticalStormPanel.class, 0);
        SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) find(storm, JComboBox.class, 0))
                .setSelectedItem(Messages.get("Hypothetical_Method_UserSimple")));
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) find(storm, JComboBox.class, 1)).setSelectedItem("Front");
            ((JTextField) find(storm, JTextField.class, 0)).setText("4");
        });
        return panel;
    }

    /** File > Save and File > Open of the project: the reopened project's "Run 1". */
    private static Run reopened() throws Exception {
        Project project = Hms.hmsEngine().project();
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        waitFor(() -> Hms.hmsEngine().project() != project);
        MainWindowFlowTest.waitForTasks();
        return Hms.hmsEngine().project().getRunManager().getRun("Run 1");
    }

    /** Selects the row of the tree whose path ends with the text. */
    private static boolean select(JTree tree, String end) {
        boolean[] selected = new boolean[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                for (int r = 0; r < tree.getRowCount() && !selected[0]; r++) {
                    if (tree.getPathForRow(r).toString().endsWith(end)) {
                        tree.setSelectionRow(r);
                        selected[0] = true;
                    }
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return selected[0];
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
            outline(dir, basin);
        } finally {
            model.release();
        }
        importGrid(dir, GridType.TEMPERATURE, "Cold", "-5");
        importGrid(dir, GridType.TEMPERATURE, "Warm", "10");
        MetModelPanel panel = editorOf("Met", shown());
        choose(panel, 1, MetMethodType.GRID_TEMPERATURE);
        choose(panel, 2, "Cold");
        choose(panel, 5, hms.model.met.snow.SnowMethod.TEMPERATURE_INDEX);
        // PX and base temperature 0, rain and dry melt rates 4, cold decay 0.5, no liquid water held
        snowTable("SPM_TemperatureIndex_L", new String[][] {{"3", "0"}, {"4", "0"}, {"7", "4"}, {"13", "4"}, {"16", "0.5"}, {"17", "0"}});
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

    /**
     * Lumped temperature-index snow in a U.S. basin, its band's initial cold content ATI unset: the
     * ATI starts at freezing, 32 DEG F. By the temperature-index cold content equation the pack
     * uses (each day it gains the dry melt rate x (ATI - surface temperature); no ATI decay, so the
     * ATI stays), a 1 IN pack at 23 DEG F (-5 DEG C) at the SI met model's 2.7432 MM/DEG C/DAY
     * (2.7432 / 25.4 / 1.8 = 0.06 IN/DEG F/DAY) holds 0.06 x 9 x 2 = 1.08 IN after the run's two days.
     */
    @Test
    void lumpedSnowOfAUsBasinStartsAnUnsetColdContentAtiAtFreezing(@TempDir Path dir) throws Exception {
        assertEquals(1.08, lumpedUsRun(dir, -5.0, 1).getColdContent(), 1e-9);
    }

    /**
     * The same 2 IN pack at 5 DEG C (41 DEG F): above the SI met model's base temperature of 0 DEG C
     * (32 DEG F) it melts 0.06 x (41 - 32) x 2 = 1.08 IN over the two days, 0.92 IN left.
     */
    @Test
    void lumpedSnowOfAUsBasinTakesAnSiMetModelsBaseTemperature(@TempDir Path dir) throws Exception {
        assertEquals(0.92, lumpedUsRun(dir, 5.0, 2).getSwe(), 1e-9);
    }

    /**
     * The same 2 IN pack at 5 DEG C in two even bands at 0 and 2000 FT (mean 1000 FT) under the SI
     * met model's lapse rate of -6.5 DEG C per 1000 M (-6.5 x 1.8 x 0.3048 = -3.56616 DEG F per
     * 1000 FT): the low band is at 41 + 3.56616 DEG F and melts 0.06 x 12.56616 x 2 = 1.5079392 IN,
     * 0.4920608 IN left (at -6.5 DEG F per 1000 FT, 0.14 IN).
     */
    @Test
    void lumpedSnowOfAUsBasinTakesAnSiMetModelsLapseRate(@TempDir Path dir) throws Exception {
        assertEquals(0.4920608, lumpedUsRun(dir, 5.0, "-6.5", "Snow Band: Low", "Percent: 50", "Elevation: 0", "Initial SWE: 2",
                "Snow Band: High", "Percent: 50", "Elevation: 2000", "Initial SWE: 2").getSwe(), 1e-9);
    }

    /**
     * The cold limit is a rate: a 10 MM SCS Type II storm at -5 DEG C (23 DEG F) falls as snow, its
     * peak hour far above the cold limit of 20 MM/DAY (0.83 MM in the hour), so the cold content ATI
     * (unset: 32 DEG F, no ATI decay) is reset to the air temperature, 23 DEG F (it stayed 32: the
     * hour's snowfall was taken for a rate a day).
     */
    @Test
    void snowfallFasterThanTheColdLimitResetsTheColdContentAti(@TempDir Path dir) throws Exception {
        Run run = project(dir, "ColdLimit", 1);
        Hms.hmsEngine().project().setUnitSystem(1);
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
        try {
            ((SubbasinElement) model.acquire().getElement("S-1")).setSnowMethod(SnowMethod.TEMPERATURE_INDEX);
            model.save();
        } finally {
            model.release();
        }
        MetModelPanel panel = scsStorm(ScsType.SCS_TYPE_II);
        enter(panel, 0, "10");
        choose(panel, 5, hms.model.met.snow.SnowMethod.TEMPERATURE_INDEX);
        snowTable("SPM_TemperatureIndex_L", new String[][] {{"3", "0"}, {"4", "0"}, {"13", "2.7432"}, {"14", "20"}});
        editorOf("Other", panel);
        GriddedSnowRunTest.setSources(Hms.hmsEngine().project().getMetProxy("Met").getModel(), step -> -5.0, step -> 0.0);
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        try {
            assertEquals(23.0, band((SubbasinElement) model.acquire().getElement("S-1")).getColdContentAti(), 1e-9);
        } finally {
            model.release();
        }
    }

    /**
     * A U.S. project's (and basin's) lumped temperature-index band of the SWE (IN) given under the SI
     * met model's PX and base temperatures of 0 DEG C and dry melt rate of 2.7432 MM/DEG C/DAY (typed
     * in Parameters > Snowmelt > Temperature Index, which shows the met model's units), computed at the
     * air temperature (DEG C) given: the band after the run.
     */
    private static SnowMethod.TempIndexSnow lumpedUsRun(Path dir, double temperature, double swe) throws Exception {
        return lumpedUsRun(dir, temperature, "0", "Snow Band: 1", "Initial SWE: " + swe);
    }

    /** The same with the met model's lapse rate (DEG C per 1000 M) and the bands as the basin file's lines after "Snow" give them: the first band after the run. */
    private static SnowMethod.TempIndexSnow lumpedUsRun(Path dir, double temperature, String lapse, String... bands) throws Exception {
        Run run = project(dir, "Lumped", 1);
        Hms.hmsEngine().project().setUnitSystem(1);
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
        try {
            SubbasinElement subbasin = (SubbasinElement) model.acquire().getElement("S-1");
            subbasin.setSnowMethod(SnowMethod.TEMPERATURE_INDEX);
            ((SnowMethod.LumpedSnow) subbasin.getRoutingComponent()).setValue(String.join("\n", bands));
            model.save();
        } finally {
            model.release();
        }
        MetModelPanel panel = editorOf("Met", shown());
        choose(panel, 5, hms.model.met.snow.SnowMethod.TEMPERATURE_INDEX);
        snowTable("SPM_TemperatureIndex_L", new String[][] {{"1", lapse}, {"3", "0"}, {"4", "0"}, {"13", "2.7432"}});
        editorOf("Other", panel);
        GriddedSnowRunTest.setSources(Hms.hmsEngine().project().getMetProxy("Met").getModel(), step -> temperature, step -> 0.0);
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        try {
            return band((SubbasinElement) model.acquire().getElement("S-1"));
        } finally {
            model.release();
        }
    }

    /** Writes the subbasin's outline on the basin map: it covers the four cells of the grids importGrid makes. */
    private static void outline(Path dir, Basin basin) throws Exception {
        outline(dir, basin, "[[0,40],[2,40],[2,42],[0,42],[0,40]]");
    }

    /** The same with the outline's ring (in the basin's coordinates) given. */
    private static void outline(Path dir, Basin basin, String ring) throws Exception {
        Path json = dir.resolve("outline.geojson");
        Files.writeString(json, """
            {"type":"FeatureCollection","features":[{"type":"Feature","properties":{"name":"S-1"},
             "geometry":{"type":"Polygon","coordinates":[%s]}}]}
            """.formatted(ring));
        Path db = BasinFiles.databasePath(basin);
        Files.createDirectories(db.getParent());
        DataSource in = org.gdal.ogr.ogr.Open(json.toString());
        DataSource out = org.gdal.ogr.ogr.GetDriverByName("SQLite").CreateDataSource(db.toString());
        out.CopyLayer(in.GetLayer(0), "subbasin2d");
        out.delete();
        in.delete();
    }

    /** File > Import > Grids of a 2 x 2 ASCII grid of the kind (its four cells the value) under the name. */
    private static void importGrid(Path dir, GridType kind, String name, String value) throws Exception {
        importGrid(dir, kind, name, value, value);
    }

    /** The same with the grid's west and east columns at the two values. */
    private static void importGrid(Path dir, GridType kind, String name, String west, String east) throws Exception {
        importRows(dir, kind, name, west + " " + east, west + " " + east);
    }

    /** The same with the grid's north and south rows given (west and east value, -9999 no data). */
    private static void importRows(Path dir, GridType kind, String name, String north, String south) throws Exception {
        Path grids = Files.createDirectories(dir.resolve("grids"));
        Path asc = grids.resolve(name + ".asc");
        Files.writeString(asc, String.join("\n", "ncols 2", "nrows 2", "xllcorner 0", "yllcorner 40", "cellsize 1",
                "NODATA_value -9999", north, south, ""));
        Files.writeString(grids.resolve(name + ".prj"), "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\","
                + "6378137,298.257223563]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]");
        DialogAnswers answers = DialogAnswers.start(kind, asc.toFile(), name);
        SwingUtilities.invokeLater(deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("FI_ImportGrid_L"))::doClick);
        assertTrue(answers.finish());
        waitFor(() -> ModelRegistry.findRecordAlt(name, kind) != null);
    }

    /**
     * The lumped test's pack under an ASCII temperature grid imported in a U.S. project (so in its
     * DEG F) at 23: the pack is at 23 DEG F (-5 DEG C), so it gains 0.06 x (32 - 23) x 2 = 1.08 IN
     * of cold content over the two days.
     */
    @Test
    void aUsProjectsTemperatureGridIsReadInDegF(@TempDir Path dir) throws Exception {
        Run run = project(dir, "UsGrid", 1);
        Hms.hmsEngine().project().setUnitSystem(1);
        Hms.hmsEngine().project().getMetProxy("Met").getModel().setUnitSystem(1);
        BasinModel model = lumpedPack(dir, "1");
        importGrid(dir, GridType.TEMPERATURE, "Air", "23");
        MetModelPanel panel = editorOf("Met", shown());
        choose(panel, 1, MetMethodType.GRID_TEMPERATURE);
        choose(panel, 2, "Air");
        choose(panel, 5, hms.model.met.snow.SnowMethod.TEMPERATURE_INDEX);
        snowTable("SPM_TemperatureIndex_L", new String[][] {{"3", "32"}, {"4", "32"}, {"13", "0.06"}});
        editorOf("Other", panel);
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        try {
            assertEquals(1.08, band((SubbasinElement) model.acquire().getElement("S-1")).getColdContent(), 1e-6);
        } finally {
            model.release();
        }
    }

    /**
     * Gridded Precipitation from an ASCII grid imported with File > Import > Grids, chosen in the
     * editor's list: 1 MM in each of the run's 48 hours on the 1 KM2 subbasin, 48000 M3.
     */
    @Test
    void griddedPrecipitationRunsFromAnImportedGrid(@TempDir Path dir) throws Exception {
        assertEquals(48000.0, volume(rainRun(dir, "Rain")), 1e-6);
    }

    /** The run of the project (name) whose met model reads the imported 1 MM grid "Rain" by Gridded Precipitation, chosen in its editor. */
    private static Run rainRun(Path dir, String name) throws Exception {
        Run run = project(dir, name);
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
        try {
            outline(dir, model.acquire());
        } finally {
            model.release();
        }
        importGrid(dir, GridType.PRECIPITATION, "Rain", "1");
        editorOf("Other", griddedRain());
        return run;
    }

    /**
     * The imported rain grid of griddedPrecipitationRunsFromAnImportedGrid renamed from its popup
     * (Rain to Storm) once the met model reads it: the model reads it under its new name, 1 MM in
     * each of 48 hours on 1 KM2, 48000 M3 (it stopped with ERROR 20136, the old name not found).
     */
    @Test
    void griddedPrecipitationFollowsItsRenamedGrid(@TempDir Path dir) throws Exception {
        Run run = rainRun(dir, "Renamed");
        renameGrid("Rain", "Storm");
        assertEquals(48000.0, volume(run), 1e-6);
    }

    /**
     * A grid renamed from its popup onto a taken name (Rain to Storm) is refused with ERROR 10632
     * alone: the met model's and the basin's rename listeners skip the null grid a refused rename
     * hands them (the message pane showed "Cannot invoke ... because "grid" is null" and "item" too).
     */
    @Test
    void aGridRenamedOntoATakenNameIsRefusedWithItsErrorAlone(@TempDir Path dir) throws Exception {
        project(dir, "Taken");
        importGrid(dir, GridType.PRECIPITATION, "Rain", "1");
        importGrid(dir, GridType.PRECIPITATION, "Storm", "1");
        JTextArea messages = (JTextArea) find(Hms.hmsFrame().getContentPane(), JTextArea.class, 0);
        SwingUtilities.invokeAndWait(() -> messages.setText(""));
        renameGrid("Rain", "Storm");
        MainWindowFlowTest.waitForTasks();
        assertTrue(messages.getText().contains("10632"), messages.getText());
        assertFalse(messages.getText().contains("Cannot invoke"), messages.getText());
    }

    /**
     * An interpolated precipitation adjusted by the imported precipitation-normal grid "Normal",
     * the grid renamed from its popup (Normal to Annual): the saved met model's gage set names Annual
     * (it kept Normal: the set holds the name in a final field; the popup did not rename this kind).
     * The model is the second, after one of gridded precipitation without a bias grid (the rename
     * stopped there with a NullPointerException in the message pane).
     */
    @Test
    void interpolatedPrecipitationsBiasGridFollowsItsRenamedGrid(@TempDir Path dir) throws Exception {
        project(dir, "Bias");
        importGrid(dir, GridType.PRECIPITATION_NORMAL, "Normal", "1");
        Hms.hmsEngine().project().getMetProxy("Met").getModel().setPrecipMethod(PrecipMethod.GRIDDED_PRECIP);
        MetProxy met = Hms.hmsEngine().project().getMetProxy("Other");
        ((InterpolatedPrecipController) met.getModel().setPrecipMethod(PrecipMethod.INTERPOLATED)).setGageSet(PrecipGageSet.fromProperties(
                List.of(new PropertyEntry("AdjustmentMethod", "BIAS"), new PropertyEntry("BiasGrid", "Normal"))));
        JTextArea messages = (JTextArea) find(Hms.hmsFrame().getContentPane(), JTextArea.class, 0);
        SwingUtilities.invokeAndWait(() -> messages.setText(""));
        renameGrid("Normal", "Annual");
        MainWindowFlowTest.waitForTasks();
        assertFalse(messages.getText().contains("Exception"), messages.getText());
        met.save();
        assertTrue(Files.readString(dir.resolve("Other.met")).contains("     Bias Grid: Annual"));
    }

    /**
     * Interpolated precipitation chosen in the editor, its gage set adjusted by the imported
     * precipitation-normal grid "Normal" (as a met file's "Adjustment Method: BIAS" gives): the gage
     * at N = 1 has 10 MM in the first hour, so the subbasin at N = 2 takes 10 / 1 x 2 = 20 MM,
     * 20000 M3 on 1 KM2, by the normal-ratio method (it took the gage's 10 MM unadjusted).
     */
    @Test
    void interpolatedPrecipitationIsAdjustedByItsBiasGrid(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Ratio", "     Canvas X: 1.5", "     Canvas Y: 41.5");
        importGrid(dir, GridType.PRECIPITATION_NORMAL, "Normal", "1", "2");
        double[] rain = new double[48];
        rain[0] = 10.0;
        DataGage gage = ModelRegistry.getSeriesStore().addGage("Rain", "", GageType.PRECIP_GAGE);
        gage.getLongitudeObj().setDegrees(0.5);
        gage.getLatitudeObj().setDegrees(41.5);
        gage.writeArrayValues(new HecTime("01Jan2020", "0100"), new HecTime("03Jan2020", "0000"), 60, new HecDoubleArray(rain));
        MetModelPanel panel = editorOf("Met", shown());
        choose(panel, 0, PrecipMethod.INTERPOLATED);
        ((InterpolatedPrecipController) Hms.hmsEngine().project().getMetProxy("Met").getModel().getPrecipitation())
                .setGageSet(PrecipGageSet.fromProperties(List.of(new PropertyEntry("GageType", "PRECIP_GAGE"),
                        new PropertyEntry("Gage", "Rain"), new PropertyEntry("AdjustmentMethod", "BIAS"),
                        new PropertyEntry("BiasGrid", "Normal"))));
        editorOf("Other", panel);
        assertEquals(20000.0, volume(run), 1e-6);
    }

    /**
     * Interpolated precipitation chosen in the editor over a basin in UTM zone 15 north: the
     * subbasin at (500000, 0) is where gage A at 93 W on the equator lies, so it takes A's 10 MM
     * of the first hour, 10000 M3 on 1 KM2, not B's 2 MM at 92 W 1 N (the gages' longitude and
     * latitude were measured against the subbasin's metres, and B came nearer).
     */
    @Test
    void interpolatedPrecipitationOfAProjectedBasinMeetsTheGagesInItsCoordinates(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Utm", "     Canvas X: 500000", "     Canvas Y: 0", "End:", "",
                "Basin Spatial Properties:", "     Coordinate System: " + ProjectionNames.toWkt(32615));
        List<PropertyEntry> set = new ArrayList<>(List.of(new PropertyEntry("GageType", "PRECIP_GAGE")));
        for (String[] g : new String[][] {{"A", "-93", "0", "10"}, {"B", "-92", "1", "2"}}) {
            double[] rain = new double[48];
            rain[0] = Double.parseDouble(g[3]);
            DataGage gage = ModelRegistry.getSeriesStore().addGage(g[0], "", GageType.PRECIP_GAGE);
            gage.getLongitudeObj().setDegrees(Double.parseDouble(g[1]));
            gage.getLatitudeObj().setDegrees(Double.parseDouble(g[2]));
            gage.writeArrayValues(new HecTime("01Jan2020", "0100"), new HecTime("03Jan2020", "0000"), 60, new HecDoubleArray(rain));
            set.add(new PropertyEntry("Gage", g[0]));
        }
        MetModelPanel panel = editorOf("Met", shown());
        choose(panel, 0, PrecipMethod.INTERPOLATED);
        ((InterpolatedPrecipController) Hms.hmsEngine().project().getMetProxy("Met").getModel().getPrecipitation())
                .setGageSet(PrecipGageSet.fromProperties(set));
        editorOf("Other", panel);
        assertEquals(10000.0, volume(run), 1e-6);
    }

    /** Renames the grid from its popup in the explorer. */
    private static void renameGrid(String name, String newName) throws Exception {
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        DialogAnswers answers = DialogAnswers.start((Consumer<JOptionPane>) pane -> ((JTextField) find(pane, JTextField.class, 0)).setText(newName));
        MainWindowFlowTest.popup(components, name, "PE1_Popup_Grid_Rename");
        assertTrue(answers.finish());
    }

    /**
     * The imported 1 MM rain grid's run (48000 M3) with a gridded dew point from an imported
     * temperature grid chosen in the editor: the run reads it (it stopped with 24601).
     */
    @Test
    void griddedDewPointRunsFromAnImportedGrid(@TempDir Path dir) throws Exception {
        assertEquals(48000.0, rainWith(dir, GridType.TEMPERATURE, 9, hms.model.met.dewpoint.DewPointMethod.GRIDDED_DEW_POINT, 11), 1e-6);
    }

    /** The same with a gridded wind speed from an imported wind grid chosen in the editor. */
    @Test
    void griddedWindRunsFromAnImportedGrid(@TempDir Path dir) throws Exception {
        assertEquals(48000.0, rainWith(dir, GridType.WIND_SPEED, 7, hms.model.met.wind.WindMethod.GRIDDED_WIND, 11), 1e-6);
    }

    /**
     * The same with a short-wave radiation grid, then a gridded Hargreaves temperature grid (each
     * stopped with 22422), then a gridded Bristow-Campbell temperature grid (it stopped with 21600).
     */
    @Test
    void shortwaveMethodsRunFromImportedGrids(@TempDir Path dir) throws Exception {
        assertEquals(48000.0, rainWith(dir.resolve("a"), GridType.RADIATION, 3, ShortwaveMethod.GRID_SHORTWAVE, 10), 1e-6);
        assertEquals(48000.0, rainWith(dir.resolve("b"), GridType.TEMPERATURE, 3, ShortwaveMethod.GRIDDED_HARGREAVES, 10), 1e-6);
        assertEquals(48000.0, rainWith(dir.resolve("c"), GridType.TEMPERATURE, 3, ShortwaveMethod.GRIDDED_BRISTOW_CAMPBELL, 10), 1e-6);
    }

    /**
     * The same with gridded Hamon from an imported 1 DEG C grid under a full 4 MM simple canopy: by
     * Hamon's equation (PET = 0.1651 Ld rhosat MM/DAY at latitude 41, rhosat = 216.7 esat / 274.3,
     * esat = 6.108 exp(17.26939 / 238.3)) the canopy holds back the evapotranspiration of the run's
     * first 47 hours (the last hour's is taken after the rain has passed); it lost none.
     */
    @Test
    void griddedHamonRunsFromAnImportedGrid(@TempDir Path dir) throws Exception {
        double rhosat = 216.7 * 6.108 * Math.exp(17.26939 / 238.3) / 274.3;
        double held = 0.0;
        for (int hour = 0; hour < 47; hour++) {
            double declination = 0.4093 * Math.sin(2.0 * Math.PI * (1 + hour / 24) / 365.0 - 1.405);
            double ld = 2.0 * Math.acos(-Math.tan(Math.toRadians(41.0)) * Math.tan(declination)) / Math.PI;
            held += 0.1651 * ld * rhosat / 24.0;
        }
        assertEquals((48.0 - held) * 1000.0, rainWith(dir, GridType.TEMPERATURE, 6, hms.model.met.et.EtMethodType.GRIDDED_HAMON, 11,
                "     Canopy: Simple", "     Initial Canopy Storage Percent: 100", "     Canopy Storage Capacity: 4",
                "     Crop Coefficient: 1", "     Evapotranspiration: Wet and Dry Periods"), 1e-6);
    }

    /**
     * The imported 1 MM rain grid's run on one 1 KM2 grid cell under a gridded deficit and constant
     * loss whose grids, imported as files (the loss tab lists them), are chosen in the subbasin's
     * loss tab: 5 MM initial deficit, 20 MM maximum, 0.5 MM/HR constant rate, no impervious area (the
     * run stopped with 44670, then read no values; the tab applied them to a copy of the loss). Each
     * hour the soil takes the rain up to its deficit plus the hour's 0.5 MM and its deficit grows by
     * 0.5 MM: it takes 1 MM for 10 hours (its deficit then gone), 0.5 MM after, so 48 - 10 - 38 x 0.5
     * = 19 MM leave, 19000 M3. The saved basin file names the grids.
     */
    @Test
    void griddedDeficitConstantLossRunsFromImportedGrids(@TempDir Path dir) throws Exception {
        Object[] grids = {GridType.MOISTURE_DEFICIT, "MD", "5", GridType.MOISTURE_DEFICIT, "MX", "20",
            GridType.PERCOLATION_RATE, "PR", "0.5", GridType.IMPERVIOUS_AREA, "IA", "0"};
        Run run = importedLossRun(dir, new String[] {"     LossRate: Gridded Deficit Constant"}, grids);
        BasinElementEditor editor = EditorFaultsFlowTest.areaEditor("Upper");
        SwingUtilities.invokeAndWait(() -> {
            Container loss = (Container) EditorFaultsFlowTest.tab(editor, Messages.getString("ElementSubbasin_Loss_Tab"));
            for (int i = 0; i < 4; i++) {
                ((JComboBox<?>) find(loss, JComboBox.class, i)).setSelectedItem(grids[3 * i + 1]);
            }
            // closing the editor saves its tabs
            ((JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, editor)).doDefaultCloseAction();
        });
        assertEquals(19000.0, volume(run), 1e-6);
        Hms.hmsEngine().project().getBasinProxy("Upper").save();
        assertTrue(Files.readString(dir.resolve("Upper.basin")).contains("     Percolation Rate Grid: PR"));
    }

    /**
     * A grid name typed in the loss tab of gridded SCS, Green and Ampt and soil moisture accounting
     * (their first grid field: the curve number, moisture deficit and impervious area grid) is kept:
     * the saved basin file names it.
     */
    @Test
    void gridNameTypedInGriddedLossTabIsSaved(@TempDir Path dir) throws Exception {
        String[][] methods = {{"Gridded SCS", "1", "Curve Number Grid"}, {"Gridded Green and Ampt", "7", "Moisture Deficit Grid"},
            {"Gridded Soil Moisture Accounting", "1", "Percent Impervious Area Grid"}};
        for (String[] method : methods) {
            Path sub = Files.createDirectories(dir.resolve(method[0].replace(' ', '_')));
            project(sub, "Typed", "     LossRate: " + method[0]);
            BasinElementEditor editor = EditorFaultsFlowTest.areaEditor("Upper");
            SwingUtilities.invokeAndWait(() -> {
                Container loss = (Container) EditorFaultsFlowTest.tab(editor, Messages.getString("ElementSubbasin_Loss_Tab"));
                ((JTextField) find(loss, JTextField.class, Integer.parseInt(method[1]))).setText("Soils");
                ((JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, editor)).doDefaultCloseAction();
            });
            Hms.hmsEngine().project().getBasinProxy("Upper").save();
            assertTrue(Files.readString(sub.resolve("Upper.basin")).contains("     " + method[2] + ": Soils"), method[0]);
        }
    }

    /**
     * The imported 1 MM rain grid's run on one 1 KM2 grid cell under gridded soil moisture
     * accounting whose imported grids give an empty 100 MM soil (all tension storage) taking up to 10
     * MM/HR, no percolation, and 50 percent impervious area: the soil takes the pervious half's 48
     * MM, 24000 M3 leave; then a 100 percent impervious grid typed in the loss tab: all 48 MM leave,
     * 48000 M3 (the second run kept the first run's grid).
     */
    @Test
    void griddedLossFollowsItsTabAfterARun(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Rebuild", "     LossRate: Gridded Soil Moisture Accounting", "     Initial Soil Storage Percent: 0",
                "     Percent Impervious Area Grid: Half", "     Maximum Infiltration Grid: Fast", "     Soil Storage Grid: Deep",
                "     Tension Storage Grid: Deep", "     Soil Percolation Grid: None");
        cellFile(Files.writeString(dir.resolve("cells.mod"), String.join("\n", "Subbasin: S-1", "     GridCell: 0 40 1.0 1.0", "End:", "")));
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
        try {
            outline(dir, model.acquire());
        } finally {
            model.release();
        }
        Object[] grids = {GridType.PRECIPITATION, "Rain", "1", GridType.IMPERVIOUS_AREA, "Half", "50", GridType.IMPERVIOUS_AREA, "Full", "100",
            GridType.PERCOLATION_RATE, "Fast", "10", GridType.STORAGE_CAPACITY, "Deep", "100", GridType.PERCOLATION_RATE, "None", "0"};
        for (int i = 0; i < grids.length; i += 3) {
            importGrid(dir, (GridType) grids[i], (String) grids[i + 1], (String) grids[i + 2]);
        }
        editorOf("Other", griddedRain());
        assertEquals(24000.0, volume(run), 1e-6);
        BasinElementEditor editor = EditorFaultsFlowTest.areaEditor("Upper");
        SwingUtilities.invokeAndWait(() -> {
            Container loss = (Container) EditorFaultsFlowTest.tab(editor, Messages.getString("ElementSubbasin_Loss_Tab"));
            ((JTextField) find(loss, JTextField.class, 1)).setText("Full");
            ((JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, editor)).doDefaultCloseAction();
        });
        run.deleteResults(); // the compute is awaited until the run has results again
        assertEquals(48000.0, volume(run), 1e-6);
    }

    /**
     * The imported 1 MM rain grid's run on one 1 KM2 grid cell under gridded SCS whose imported
     * curve number grid is 100: no retention, all 48 MM leave, 48000 M3 (the run stopped with
     * 40487: only stored grids were looked up).
     */
    @Test
    void griddedScsLossRunsFromAnImportedCurveNumberGrid(@TempDir Path dir) throws Exception {
        assertEquals(48000.0, importedLossVolume(dir, new String[] {"     LossRate: Gridded SCS", "     Curve Number Grid: CN"},
                GridType.SCS_CURVE_NUMBER, "CN", "100"), 1e-6);
    }

    /**
     * The same run under gridded Green and Ampt whose imported grids give a 0.3 moisture deficit,
     * 100 MM suction, 10 MM/HR conductivity and 50 percent impervious area: the pervious half takes
     * in at least 10 MM/HR, all its 1 MM/HR, so the impervious half's 24 MM leave, 24000 M3 (the run
     * stopped: only stored grids were looked up).
     */
    @Test
    void griddedGreenAmptLossRunsFromImportedGrids(@TempDir Path dir) throws Exception {
        assertEquals(24000.0, importedLossVolume(dir, new String[] {"     LossRate: Gridded Green and Ampt", "     Initial Variable: Initial Deficit",
            "     Moisture Deficit Grid: MD", "     Wetting Front Suction Grid: WS", "     Hydraulic Conductivity Grid: HC",
            "     Impervious Area Grid: IA"}, GridType.WATER_CONTENT, "MD", "0.3", GridType.WATER_POTENTIAL, "WS", "100",
                GridType.PERCOLATION_RATE, "HC", "10", GridType.IMPERVIOUS_AREA, "IA", "50"), 1e-6);
    }

    /**
     * The same without an impervious area grid: the run stops with the method's error for an
     * unnamed impervious grid, 44651 (it stopped with only the NullPointerException's text).
     */
    @Test
    void griddedGreenAmptWithoutAnImperviousGridStopsWithItsError(@TempDir Path dir) throws Exception {
        Run run = importedLossRun(dir, new String[] {"     LossRate: Gridded Green and Ampt", "     Initial Variable: Initial Deficit",
            "     Moisture Deficit Grid: MD", "     Wetting Front Suction Grid: WS", "     Hydraulic Conductivity Grid: HC"},
                GridType.WATER_CONTENT, "MD", "0.3", GridType.WATER_POTENTIAL, "WS", "100", GridType.PERCOLATION_RATE, "HC", "10");
        assertStopsWith(run, ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 44651, new Object[] {"S-1", "SUBBASIN"}));
    }

    /**
     * The same run with the conductivity grid renamed from its popup (HC to Cond): the saved basin
     * file names Cond and the run gives the same 24000 M3 (the subbasin kept HC and the run stopped with 44656).
     */
    @Test
    void griddedGreenAmptFollowsItsRenamedGrid(@TempDir Path dir) throws Exception {
        Run run = importedLossRun(dir, new String[] {"     LossRate: Gridded Green and Ampt", "     Initial Variable: Initial Deficit",
            "     Moisture Deficit Grid: MD", "     Wetting Front Suction Grid: WS", "     Hydraulic Conductivity Grid: HC",
            "     Impervious Area Grid: IA"}, GridType.WATER_CONTENT, "MD", "0.3", GridType.WATER_POTENTIAL, "WS", "100",
                GridType.PERCOLATION_RATE, "HC", "10", GridType.IMPERVIOUS_AREA, "IA", "50");
        renameGrid("HC", "Cond");
        MainWindowFlowTest.waitForTasks();
        Hms.hmsEngine().project().getBasinProxy("Upper").save();
        assertTrue(Files.readString(dir.resolve("Upper.basin")).contains("     Hydraulic Conductivity Grid: Cond"));
        assertEquals(24000.0, volume(run), 1e-6);
    }

    /**
     * The same run with the initial variable Initial Content typed in the loss tab (no line names
     * it) and imported 0.1 initial and 0.4 saturated content grids: the same 0.3 deficit, 24000 M3
     * (the tab dropped the text and the run stopped with 44669).
     */
    @Test
    void griddedGreenAmptInitialVariableTypedInLossTabRuns(@TempDir Path dir) throws Exception {
        Run run = importedLossRun(dir, new String[] {"     LossRate: Gridded Green and Ampt", "     Initial Content Grid: IC",
            "     Saturated Content Grid: SC", "     Wetting Front Suction Grid: WS", "     Hydraulic Conductivity Grid: HC",
            "     Impervious Area Grid: IA"}, GridType.WATER_CONTENT, "IC", "0.1", GridType.WATER_CONTENT, "SC", "0.4",
                GridType.WATER_POTENTIAL, "WS", "100", GridType.PERCOLATION_RATE, "HC", "10", GridType.IMPERVIOUS_AREA, "IA", "50");
        BasinElementEditor editor = EditorFaultsFlowTest.areaEditor("Upper");
        SwingUtilities.invokeAndWait(() -> {
            Container loss = (Container) EditorFaultsFlowTest.tab(editor, Messages.getString("ElementSubbasin_Loss_Tab"));
            ((JTextField) find(loss, JTextField.class, 1)).setText("Initial Content");
            ((JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, editor)).doDefaultCloseAction();
        });
        assertEquals(24000.0, volume(run), 1e-6);
    }

    /**
     * The run of griddedGreenAmptLossRunsFromImportedGrids with a 0.5 MM/HR conductivity grid and a
     * Hydraulic Conductivity Scale Factor of 4 typed in the loss tab: the pervious half takes in at
     * least 0.5 x 4 = 2 MM/HR, all its 1 MM/HR, so again the impervious half's 24 MM leave, 24000 M3
     * (the scale factors were not read: at 0.5 MM/HR more left).
     */
    @Test
    void griddedGreenAmptScaleFactorTypedInLossTabRuns(@TempDir Path dir) throws Exception {
        Run run = importedLossRun(dir, new String[] {"     LossRate: Gridded Green and Ampt", "     Initial Variable: Initial Deficit",
            "     Moisture Deficit Grid: MD", "     Wetting Front Suction Grid: WS", "     Hydraulic Conductivity Grid: HC",
            "     Impervious Area Grid: IA"}, GridType.WATER_CONTENT, "MD", "0.3", GridType.WATER_POTENTIAL, "WS", "100",
                GridType.PERCOLATION_RATE, "HC", "0.5", GridType.IMPERVIOUS_AREA, "IA", "50");
        BasinElementEditor editor = EditorFaultsFlowTest.areaEditor("Upper");
        SwingUtilities.invokeAndWait(() -> {
            Container loss = (Container) EditorFaultsFlowTest.tab(editor, Messages.getString("ElementSubbasin_Loss_Tab"));
            ((JTextField) find(loss, JTextField.class, 6)).setText("4");
            ((JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, editor)).doDefaultCloseAction();
        });
        assertEquals(24000.0, volume(run), 1e-6);
    }

    /**
     * The same run under a gridded simple canopy whose imported storage capacity grid is 4 MM and
     * crop coefficient grid 1, empty at the start, with no evapotranspiration: the canopy holds the
     * first 4 MM, 48 - 4 = 44 MM leave, 44000 M3 (the run stopped with 43101: only stored grids were looked up).
     */
    @Test
    void griddedSimpleCanopyRunsFromImportedGrids(@TempDir Path dir) throws Exception {
        assertEquals(44000.0, importedLossVolume(dir, new String[] {"     Canopy: Gridded Simple", "     Canopy Capacity Grid: Cap",
            "     Crop Coefficient Grid: Crop", "     Initial Canopy Storage Percent: 0"}, GridType.STORAGE_CAPACITY, "Cap", "4",
                GridType.CROP_COEFFICIENT, "Crop", "1"), 1e-6);
    }

    /** The imported 1 MM rain grid's run on one 1 KM2 grid cell with the subbasin's lines and the grids imported (kind, name, value). */
    private static double importedLossVolume(Path dir, String[] subbasin, Object... grids) throws Exception {
        return volume(importedLossRun(dir, subbasin, grids));
    }

    /** That run, not yet computed. */
    private static Run importedLossRun(Path dir, String[] subbasin, Object... grids) throws Exception {
        Run run = project(dir, "Imported", subbasin);
        cellFile(Files.writeString(dir.resolve("cells.mod"), String.join("\n", "Subbasin: S-1", "     GridCell: 0 40 1.0 1.0", "End:", "")));
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
        try {
            outline(dir, model.acquire());
        } finally {
            model.release();
        }
        importGrid(dir, GridType.PRECIPITATION, "Rain", "1");
        for (int i = 0; i < grids.length; i += 3) {
            importGrid(dir, (GridType) grids[i], (String) grids[i + 1], (String) grids[i + 2]);
        }
        editorOf("Other", griddedRain());
        return run;
    }

    /**
     * The rain grid run of griddedPrecipitationRunsFromAnImportedGrid (the subbasin's lines added)
     * with the met method chosen in the editor's list (index) reading a grid of the kind, imported
     * as "Extra" (1) and chosen in its row (the settings' combo box at row): the run's volume.
     */
    private static double rainWith(Path dir, GridType kind, int index, Object method, int row, String... subbasin) throws Exception {
        Files.createDirectories(dir);
        Run run = project(dir, "RainWith", subbasin);
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
        try {
            outline(dir, model.acquire());
        } finally {
            model.release();
        }
        importGrid(dir, GridType.PRECIPITATION, "Rain", "1");
        importGrid(dir, kind, "Extra", "1");
        MetModelPanel panel = griddedRain();
        choose(panel, index, method);
        choose(panel, row, "Extra");
        if (method == ShortwaveMethod.GRIDDED_BRISTOW_CAMPBELL) {
            enter(panel, 2, "10"); // January's temperature range
        }
        editorOf("Other", panel);
        return volume(run);
    }

    /**
     * Gridded temperature-index snow under an imported temperature grid, -5 DEG C in its west cells
     * and 10 DEG C in its east ones (2.5 DEG C over the subbasin's outline): each of the subbasin's
     * two cells (a quarter west, three quarters east) takes its own grid cell's temperature. From
     * an imported 100 MM pack grid, the west pack stays and the east one melts 4 MM/DEG C-DAY x 10 x
     * 2 days = 80 MM: 0.75 x 80 MM on 1 KM2, 60000 M3 (at 2.5 DEG C it would be 20000 M3).
     */
    @Test
    void griddedSnowTakesEachCellsTemperatureFromAnImportedGrid(@TempDir Path dir) throws Exception {
        Run run = project(dir, "CellAir");
        Hms.hmsEngine().project().setUnitSystem(2);
        Path cells = Files.writeString(dir.resolve("cells.mod"), String.join("\n",
                "Subbasin: S-1", "     GridCell: 0 40 1.0 0.25", "     GridCell: 1 40 1.0 0.75", "End:", ""));
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
        try {
            Basin basin = model.acquire();
            ((SubbasinElement) basin.getElement("S-1")).setDiscretization(
                    FileDiscretization.builder().setPath(cells.toString()).build());
            model.save();
            outline(dir, basin);
        } finally {
            model.release();
        }
        assertEquals(60000.0, packUnderAir(dir, run, "10"), 1e-6);
    }

    /**
     * Gridded Precipitation on the subbasin's two grid cells of a cell file (a quarter west, three
     * quarters east) under an imported grid of 4 MM in its west cells and 0 in its east ones: each
     * cell takes its own grid cell's rain, 0.25 x 4 = 1 MM in each of 48 hours on 1 KM2, 48000 M3,
     * without the subbasin's outline (no rain, WARNING 20102 each hour) and with it (its 2 MM
     * over the outline's four cells, 96000 M3).
     */
    @Test
    void griddedPrecipitationTakesEachCellsRain(@TempDir Path dir) throws Exception {
        for (String name : new String[] {"CellRain", "OutlinedRain"}) {
            Path at = Files.createDirectories(dir.resolve(name));
            Run run = project(at, name);
            cellFile(Files.writeString(at.resolve("cells.mod"), String.join("\n",
                    "Subbasin: S-1", "     GridCell: 0 40 1.0 0.25", "     GridCell: 1 40 1.0 0.75", "End:", "")));
            BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
            if (name.startsWith("Outlined")) {
                try {
                    outline(at, model.acquire());
                } finally {
                    model.release();
                }
            }
            importGrid(at, GridType.PRECIPITATION, "Rain", "4", "0");
            editorOf("Other", griddedRain());
            assertEquals(48000.0, volume(run), 1e-6, name);
        }
    }

    /**
     * The spatial results (map animation) of griddedPrecipitationTakesEachCellsRain's cells (a
     * quarter west, three quarters east) under 4 MM west and 0 east: each cell's incremental
     * precipitation of the first hour is its own grid cell's, 4 and 0 MM (each was drawn with the
     * subbasin's average, 0.25 x 4 = 1 MM).
     */
    @Test
    void spatialResultsGiveEachCellItsOwnRain(@TempDir Path dir) throws Exception {
        Run run = project(dir, "CellMap");
        cellFile(Files.writeString(dir.resolve("cells.mod"), String.join("\n",
                "Subbasin: S-1", "     GridCell: 0 40 1.0 0.25", "     GridCell: 1 40 1.0 0.75", "End:", "")));
        importGrid(dir, GridType.PRECIPITATION, "Rain", "4", "0");
        editorOf("Other", griddedRain());
        volume(run);
        HdfResultsWriter reader = new HdfResultsWriter(run.getOutput(null).getSpatialResultsFile(false), true);
        try {
            Collection<SpatialVariable> variables = reader.readVariables();
            SpatialVariable precipitation = variables.stream()
                    .filter(v -> v.getType() == SpatialVariableType.INC_PRECIP).findFirst().orElseThrow();
            precipitation.setTime(new HecTime("01Jan2020", "0100"));
            assertArrayEquals(new double[] {4.0, 0.0}, reader.readValues(precipitation), 1e-9);
        } finally {
            reader.close();
        }
    }

    /**
     * Gridded Precipitation on a subbasin discretized Structured at 0.5 DEG cells (WGS 84, so
     * numbered 0-3 west to east, 80-81 south to north) under the outline of the grid's two south
     * cells, 4 MM west and 0 east: the subbasin takes the grid over its outline, 2 MM in each of 48
     * hours on 1 KM2, 96000 M3 (read as the 1 DEG grid's cells, they lay 40 DEG north of it: the compute failed).
     */
    @Test
    void griddedPrecipitationOnStructuredCellsOfAnotherSize(@TempDir Path dir) throws Exception {
        assertEquals(96000.0, volume(structuredRun(dir, 0.5)), 1e-6);
    }

    /**
     * The same discretized Structured at 0.75 DEG cells (three columns, the east one cut at 2 DEG E
     * by the outline: 0.1875, 0.1875 and 0.125 KM2 in each of two rows) with an initial and
     * constant loss of 0 MM and 1 MM/h: the lumped loss takes the met model's 2 MM/h over the
     * outline, 1 MM/h leaves, 48000 M3 (the cells' centres, 4 MM in the west column alone, gave
     * 0.375 x 4 = 1.5 MM/h: 24000 M3).
     */
    @Test
    void structuredSubbasinsLumpedLossTakesTheRainOverItsOutline(@TempDir Path dir) throws Exception {
        assertEquals(48000.0, volume(structuredRun(dir, 0.75, "     LossRate: Initial+Constant", "     Initial Loss: 0",
                "     Constant Rate: 1", "     Percent Impervious Area: 0")), 1e-6);
    }

    /**
     * A Gridded Simple surface on those 0.75 DEG cells with a capacity grid of 5 MM west and 30 MM
     * east: each cell takes the capacity and rain at its centre, the west column's 0.375 KM2 lets
     * 4 x 48 - 5 = 187 MM leave, the east cells have no rain: 70125 M3 (the capacities were read at
     * the cells' own columns and rows, outside the grid: 1.63e43 M3).
     */
    @Test
    void griddedSurfaceOnStructuredCellsTakesTheCapacityAtEachCentre(@TempDir Path dir) throws Exception {
        Run run = structuredRun(dir, 0.75, "     Surface: Gridded Simple", "     Initial Surface Storage Percent: 0",
                "     Surface Capacity Grid: Cap");
        importGrid(dir, GridType.STORAGE_CAPACITY, "Cap", "5", "30");
        assertEquals(70125.0, volume(run), 1e-6);
    }

    /**
     * Gridded SCS on those cells with a curve number grid of 100 west and 50 east: the west column's
     * 0.375 KM2 has no retention, all 4 x 48 = 192 MM leave; the east cells have no rain: 72000 M3
     * (the curve numbers were read at the cells' own columns and rows, outside the grid: -5.88e43 M3).
     */
    @Test
    void griddedScsOnStructuredCellsTakesTheCurveNumberAtEachCentre(@TempDir Path dir) throws Exception {
        Run run = structuredRun(dir, 0.75, "     LossRate: Gridded SCS", "     Curve Number Grid: CN");
        importGrid(dir, GridType.SCS_CURVE_NUMBER, "CN", "100", "50");
        assertEquals(72000.0, volume(run), 1e-6);
    }

    /** The run of the tests above, the subbasin (the block's lines added) discretized Structured at the cell size (DEG) under the outline. */
    private static Run structuredRun(Path dir, double size, String... subbasin) throws Exception {
        Run run = project(dir, "StructuredRain", subbasin);
        List<String> lines = new ArrayList<>(List.of("Subbasin: S-1"));
        int columns = (int) Math.ceil(2 / size);
        for (int cell = 0; cell < 2 * columns; cell++) {
            lines.add("     GridCell: " + cell % columns + " " + ((int) (40 / size) + cell / columns) + " 1.0 "
                    + Math.min(size, 2 - cell % columns * size) / 4);
        }
        lines.add("End:");
        Path cells = Files.writeString(dir.resolve("cells.mod"), String.join("\n", lines) + "\n");
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
        try {
            Basin basin = model.acquire();
            ((SubbasinElement) basin.getElement("S-1")).setDiscretization(StructuredDiscretization.builder()
                    .setPath(cells.toString()).setProjection(4326).setCellSize(size).build());
            model.save();
            outline(dir, basin, "[[0,40],[2,40],[2,41],[0,41],[0,40]]");
        } finally {
            model.release();
        }
        importGrid(dir, GridType.PRECIPITATION, "Rain", "4", "0");
        editorOf("Other", griddedRain());
        return run;
    }

    /**
     * Gridded Precipitation on a subbasin discretized File-Specified with a SQLite file of two
     * 0.5 DEG cells as Structured writes it (numbered 0 and 3, 80 on their own grid), the west one
     * 0.75 KM2 at (0.25, 40.25) and the east one 0.25 KM2 at (1.75, 40.25), under the 1 DEG grid of
     * 4 MM west and 0 east: each takes the grid cell at its centroid, 0.75 x 4 = 3 MM in each of 48
     * hours on 1 KM2, 144000 M3 (read by their numbers as the grid's, they lay 40 DEG north of it:
     * the compute failed).
     */
    @Test
    void griddedPrecipitationOnSqliteCellsTakesTheGridCellAtEachCentroid(@TempDir Path dir) throws Exception {
        Run run = project(dir, "SqliteRain");
        sqliteCells(dir);
        importGrid(dir, GridType.PRECIPITATION, "Rain", "4", "0");
        editorOf("Other", griddedRain());
        assertEquals(144000.0, volume(run), 1e-6);
    }

    /**
     * Gridded SCS on the SQLite cells of the test above (the west one 0.75 KM2, the east one 0.25
     * KM2) under the 1 MM rain grid and a curve number grid of 100 west and 50 east: the west cell
     * has no retention, all 48 MM leave; the east one's initial abstraction 0.2 x (25400 / 50 - 254)
     * = 50.8 MM takes all 48 MM: 0.75 x 48 MM on 1 KM2, 36000 M3 (the curve numbers were read at the
     * cells' own columns and rows, outside the grid: the run stopped with 43090).
     */
    @Test
    void griddedScsOnSqliteCellsTakesTheCurveNumberAtEachCentroid(@TempDir Path dir) throws Exception {
        Run run = project(dir, "SqliteScs", "     LossRate: Gridded SCS", "     Curve Number Grid: CN");
        sqliteCells(dir);
        importGrid(dir, GridType.PRECIPITATION, "Rain", "1");
        importGrid(dir, GridType.SCS_CURVE_NUMBER, "CN", "100", "50");
        editorOf("Other", griddedRain());
        assertEquals(36000.0, volume(run), 1e-6);
    }

    /**
     * The Gridded SCS run above on the same cells in the basin's features database, where Structured
     * writes them, the subbasin discretized Structured there and renamed S-9 from its popup, then
     * saved and reopened: the cells take the new name, the map's tiles hold both of them and the run gives
     * the same 36000 M3 (they kept S-1: "No grid cells found: S-9", the run failed).
     */
    @Test
    void renamedStructuredSubbasinKeepsItsCellsAfterAReopen(@TempDir Path dir) throws Exception {
        project(dir, "StructuredRename", "     LossRate: Gridded SCS", "     Curve Number Grid: CN");
        sqliteCells(dir);
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
        try {
            Basin basin = model.acquire();
            Path features = BasinFiles.databasePath(basin);
            Files.copy(dir.resolve("cells.sqlite"), Files.createDirectories(features.getParent()).resolve(features.getFileName()));
            ((SubbasinElement) basin.getElement("S-1")).setDiscretization(StructuredDiscretization.builder()
                    .setPath(features.toString()).setProjection(4326).setCellSize(0.5).build());
            model.save();
        } finally {
            model.release();
        }
        importGrid(dir, GridType.PRECIPITATION, "Rain", "1");
        importGrid(dir, GridType.SCS_CURVE_NUMBER, "CN", "100", "50");
        editorOf("Other", griddedRain());
        MainWindowFlowTest.waitForRows("S-1");
        DialogAnswers answers = DialogAnswers.start("S-9");
        MainWindowFlowTest.popup((JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0), "S-1", "PE1_Popup_Subbasin_Rename");
        assertTrue(answers.finish());
        ResultsReopenFlowTest.save();
        Project project = Hms.hmsEngine().project();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        waitFor(() -> Hms.hmsEngine().project() != project);
        assertEquals(2, new BasinTileBuilder(Hms.hmsEngine().project().getBasinProxy("Upper").getModel()).getIndex().countOf("S-9"));
        assertEquals(36000.0, volume(Hms.hmsEngine().project().getRunManager().getRun("Run 1")), 1e-6);
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * The cells of the test above in the basin's features database, S-1 deleted from its popup and
     * made again, Structured there: the map's tiles hold none of the deleted one's 2 cells (the new
     * S-1 took them, and its run their excess).
     */
    @Test
    void subbasinMadeOnADeletedOnesNameHasNoCells(@TempDir Path dir) throws Exception {
        project(dir, "StructuredDelete");
        sqliteCells(dir);
        Basin basin = Hms.hmsEngine().project().getBasinProxy("Upper").getModel();
        Path features = BasinFiles.databasePath(basin);
        Files.copy(dir.resolve("cells.sqlite"), Files.createDirectories(features.getParent()).resolve(features.getFileName()));
        MainWindowFlowTest.waitForRows("S-1");
        DialogAnswers answers = DialogAnswers.start(JOptionPane.OK_OPTION);
        MainWindowFlowTest.popup((JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0), "S-1", "PE1_Popup_Subbasin_Delete");
        assertTrue(answers.finish());
        waitFor(() -> basin.getElement("S-1") == null);
        ((SubbasinElement) basin.createElement("S-1", ElementType.SUBBASIN)).setDiscretization(StructuredDiscretization.builder()
                .setPath(features.toString()).setProjection(4326).setCellSize(0.5).build());
        assertTrue(new BasinTileBuilder(basin).getIndex().isEmpty());
    }

    /**
     * Gridded SCS (curve number grid 100 west, 50 east) and, in another project, a gridded simple
     * surface (capacity grid 10 MM west, 100 MM east) on the SQLite cells of the tests above under
     * a rain grid of 4 MM west and 0 east: each cell takes its own rain, the west one's 192 MM
     * leave (less the 10 MM its surface holds), the east one has none: 0.75 x 192 MM on 1 KM2,
     * 144000 M3, and 0.75 x 182 MM, 136500 M3 (each cell took the subbasin's 3 MM/h: 114254.5 and
     * 111500 M3).
     */
    @Test
    void griddedLossAndSurfaceTakeEachCellsOwnRain(@TempDir Path dir) throws Exception {
        for (String[] lines : new String[][] {{"     LossRate: Gridded SCS", "     Curve Number Grid: CN"},
                {"     Surface: Gridded Simple", "     Initial Surface Storage Percent: 0", "     Surface Capacity Grid: Cap"}}) {
            boolean loss = lines.length == 2;
            Path at = Files.createDirectories(dir.resolve(loss ? "OwnRainLoss" : "OwnRainSurface"));
            Run run = project(at, at.getFileName().toString(), lines);
            sqliteCells(at);
            importGrid(at, GridType.PRECIPITATION, "Rain", "4", "0");
            importGrid(at, loss ? GridType.SCS_CURVE_NUMBER : GridType.STORAGE_CAPACITY, loss ? "CN" : "Cap", loss ? "100" : "10", loss ? "50" : "100");
            editorOf("Other", griddedRain());
            assertEquals(loss ? 144000.0 : 136500.0, volume(run), 1e-6);
        }
    }

    /**
     * Gridded SCS (curve number grid 80, ratio 0.2: S 63.5 MM, Ia 12.7 MM) on four cells of a cell
     * file (1, 2, 3 and 10 of 16 KM2) under a rain grid of 1, no data, 13 and 22 MM/h, the met model
     * taking missing data as none (Set Missing Data to Default): the missing cell takes 0; after 48
     * hours the cells' excess (P - 12.7)^2 / (P + 50.8) is 12.6122, 0, 553.7755 and 983.4432 MM,
     * 11508370.27 M3 (the first hours' flows 3.3013, 27.3244, 43.3561, 52.0128 M3/S; the missing
     * cell's rain stayed NaN: "The compute failed." at 01:00).
     */
    @Test
    void griddedLossTakesAMissingCellsRainAsNone(@TempDir Path dir) throws Exception {
        Run run = project(dir, "MissingCell", "     Area: 16", "     LossRate: Gridded SCS", "     Curve Number Grid: CN");
        cellFile(Files.writeString(dir.resolve("cells.mod"), String.join("\n", "Subbasin: S-1", "     GridCell: 0 41 1.0 1",
                "     GridCell: 1 41 1.0 2", "     GridCell: 0 40 1.0 3", "     GridCell: 1 40 1.0 10", "End:", "")));
        importRows(dir, GridType.PRECIPITATION, "Rain", "1 -9999", "13 22");
        importGrid(dir, GridType.SCS_CURVE_NUMBER, "CN", "80");
        editorOf("Other", griddedRain());
        Hms.hmsEngine().project().getMetProxy("Met").getModel().setMissingDataAllowed(true);
        assertEquals(11508370.27, volume(run), 0.01);
    }

    /**
     * Gridded temperature-index snow on the SQLite cells of the tests above (the west one 0.75 KM2,
     * the east one 0.25 KM2) and the subbasin's outline, starting from an imported 100 MM pack grid,
     * under an air temperature grid of -5 DEG C west and 5 DEG C east: the west pack stays, the east
     * one melts 4 MM/DEG C-DAY x 5 x 2 days = 40 MM: 0.25 x 40 MM on 1 KM2, 10000 M3 (the packs were
     * read at the cells' own columns and rows, outside the grid: the run stopped with 21518; the
     * cells' air was the subbasin's 0 DEG C: nothing melted).
     */
    @Test
    void griddedSnowOnSqliteCellsStartsAndMeltsAtEachCentroid(@TempDir Path dir) throws Exception {
        Run run = project(dir, "SqliteSnow");
        sqliteCells(dir);
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
        try {
            outline(dir, model.acquire());
        } finally {
            model.release();
        }
        assertEquals(10000.0, packUnderAir(dir, run, "5"), 1e-6);
    }

    /**
     * A gridded simple surface on the SQLite cells of the tests above (the west one 0.75 KM2, the
     * east one 0.25 KM2) under the 1 MM rain grid and an imported storage capacity grid of 10 MM
     * west and 100 MM east: the west cell holds 10 of the 48 MM and the rest runs off, the east one
     * holds all of it: 0.75 x 38 MM on 1 KM2, 28500 M3 (the capacities were read at the cells' own
     * columns and rows, outside the grid).
     */
    @Test
    void griddedSurfaceOnSqliteCellsTakesTheCapacityAtEachCentroid(@TempDir Path dir) throws Exception {
        Run run = project(dir, "SqliteSurface", "     Surface: Gridded Simple", "     Initial Surface Storage Percent: 0",
                "     Surface Capacity Grid: Cap");
        sqliteCells(dir);
        importGrid(dir, GridType.PRECIPITATION, "Rain", "1");
        importGrid(dir, GridType.STORAGE_CAPACITY, "Cap", "10", "100");
        editorOf("Other", griddedRain());
        assertEquals(28500.0, volume(run), 1e-6);
    }

    /**
     * The surface of the test above with its capacity grid chosen in Parameters > Surface > Simple
     * Gridded and applied: reopened, the table shows it, and the run takes it, 0.75 x 38 MM on 1 KM2,
     * 28500 M3 (the table wrote it as the lumped capacity: the compute failed with 45850).
     */
    @Test
    void griddedSurfaceTablesCapacityGridIsComputed(@TempDir Path dir) throws Exception {
        Run run = project(dir, "TableSurface", "     Surface: Gridded Simple", "     Initial Surface Storage Percent: 0");
        sqliteCells(dir);
        importGrid(dir, GridType.PRECIPITATION, "Rain", "1");
        importGrid(dir, GridType.STORAGE_CAPACITY, "Cap", "10", "100");
        JFrame frame = MainWindowFlowTest.openTable("Upper", "SPM_SimpleGriddedSurface_L");
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt("Cap", 0, 2);
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
            frame.dispose();
        });
        JFrame again = MainWindowFlowTest.openTable("Upper", "SPM_SimpleGriddedSurface_L");
        assertEquals("Cap", ((JTable) find(again.getContentPane(), JTable.class, 0)).getValueAt(0, 2));
        SwingUtilities.invokeAndWait(again::dispose);
        editorOf("Other", griddedRain());
        assertEquals(28500.0, volume(run), 1e-6);
    }

    /**
     * A gridded simple canopy on the SQLite cells of the tests above under the 1 MM rain grid, its
     * imported storage capacity grid 4 MM west and 20 MM east (crop coefficient grid 1, no
     * evapotranspiration): the canopy holds the cells' mean capacity 0.75 x 4 + 0.25 x 20 = 8 MM,
     * 48 - 8 = 40 MM leave, 40000 M3 (the capacities were read at the cells' own columns and rows,
     * outside the grid: the run stopped with 45121).
     */
    @Test
    void griddedCanopyOnSqliteCellsTakesTheCapacityAtEachCentroid(@TempDir Path dir) throws Exception {
        Run run = project(dir, "SqliteCanopy", "     Canopy: Gridded Simple", "     Canopy Capacity Grid: Cap",
                "     Crop Coefficient Grid: Crop", "     Initial Canopy Storage Percent: 0");
        sqliteCells(dir);
        importGrid(dir, GridType.PRECIPITATION, "Rain", "1");
        importGrid(dir, GridType.STORAGE_CAPACITY, "Cap", "4", "20");
        importGrid(dir, GridType.CROP_COEFFICIENT, "Crop", "1");
        editorOf("Other", griddedRain());
        assertEquals(40000.0, volume(run), 1e-6);
    }

    /**
     * The canopy of the test above full (4 MM grid) with a crop coefficient grid of 2 west and 0
     * east, under January's monthly 31 MM at a pan coefficient of 0.5 (0.5 MM a day): the canopy's
     * crop coefficient is the cells' mean 0.75 x 2 = 1.5, so it gives off 0.75 / 24 MM each hour and
     * the rain refills it in the next: 48 - 47 x 0.75 / 24 MM leave, 46531.25 M3 (the coefficients
     * were read at the cells' own columns and rows, outside the grid: the constant 1 was taken).
     */
    @Test
    void griddedCropCoefficientOnSqliteCellsIsTakenAtEachCentroid(@TempDir Path dir) throws Exception {
        Run run = project(dir, "SqliteCrop", "     Canopy: Gridded Simple", "     Canopy Capacity Grid: Cap",
                "     Crop Coefficient Grid: Crop", "     Initial Canopy Storage Percent: 100");
        sqliteCells(dir);
        importGrid(dir, GridType.PRECIPITATION, "Rain", "1");
        importGrid(dir, GridType.STORAGE_CAPACITY, "Cap", "4");
        importGrid(dir, GridType.CROP_COEFFICIENT, "Crop", "2", "0");
        MetModelPanel panel = griddedRain();
        monthlyEt(panel);
        editorOf("Other", panel);
        assertEquals(46531.25, volume(run), 1e-6);
    }

    /**
     * The run's outflow volume with gridded temperature-index snow from an imported 100 MM pack grid
     * under an air temperature grid of -5 DEG C west and the given east (PX and base temperature 0,
     * dry melt rate 4, no liquid water held).
     */
    private static double packUnderAir(Path dir, Run run, String east) throws Exception {
        importGrid(dir, GridType.SNOW_WATER_EQUIVALENT, "Pack", "100");
        importGrid(dir, GridType.TEMPERATURE, "Air", "-5", east);
        MetModelPanel panel = editorOf("Met", shown());
        choose(panel, 1, MetMethodType.GRID_TEMPERATURE);
        choose(panel, 2, "Air");
        choose(panel, 5, hms.model.met.snow.SnowMethod.GRIDDED_TEMPERATURE_INDEX);
        snowTable("SPM_GriddedTemperatureIndex_L", new String[][] {
                {"1", Messages.getString("Global_GriddedTI_InitialValues_Grids")}, {"2", "Pack"},
                {"7", "0"}, {"8", "0"}, {"17", "4"}, {"21", "0"}});
        editorOf("Other", panel);
        return volume(run);
    }

    /** The met model's editor with Gridded Precipitation of the grid "Rain" chosen. */
    private static MetModelPanel griddedRain() throws Exception {
        MetModelPanel panel = editorOf("Met", shown());
        choose(panel, 0, PrecipMethod.GRIDDED_PRECIP);
        choose(panel, 10, "Rain");
        return panel;
    }

    /** The subbasin discretized File-Specified with the SQLite file of the tests above's two cells. */
    private static void sqliteCells(Path dir) throws Exception {
        List<GridCell> cells = new ArrayList<>();
        for (double[] cell : new double[][] {{0, 0.75}, {3, 0.25}}) {
            double west = cell[0] / 2;
            cells.add(CellRecord.builder().setId("S-1").setColumn((int) cell[0]).setRow(80).setArea(cell[1]).setElevation(1.0)
                    .setWkb(GeometryConverter.toWkb(new GeometryFactory().toGeometry(new Envelope(west, west + 0.5, 40, 40.5))))
                    .setSpatialRefCode(4326).setX(west + 0.25).setY(40.25).build());
        }
        Path sqlite = dir.resolve("cells.sqlite");
        DiscretizationStore.builder().setDestination(sqlite.toString()).setCells(cells).setLayerName("discretization").build().write();
        cellFile(sqlite);
    }

    /**
     * Gridded Precipitation on a subbasin discretized File-Specified with the HDF mesh of the 2-D
     * import (WindowsHdfImportTest's two cells, numbered 0 and 1 on row 0) laid in UTM 31N on the
     * meridian 1 DEG E at 40.5 DEG N: the west cell 1500 by 500 M, the east one 500 by 500 M, under
     * the 1 DEG grid of 4 MM west and 0 east: each takes the grid cell at its centroid, 0.75 x 4 =
     * 3 MM in each of 48 hours on 1 KM2, 144000 M3 (read by their numbers as the grid's, they lay
     * 40 DEG south of it: the compute failed).
     */
    @Test
    void griddedPrecipitationOnAnHdfMeshTakesTheGridCellAtEachCentroid(@TempDir Path dir) throws Exception {
        Run run = project(dir, "MeshRain");
        String utm = ProjectionNames.toWkt(32631);
        Coordinate at;
        try (CoordinateTransformer toUtm = CoordinateTransformer.builder().fromWgs84().to(utm).build()) {
            at = toUtm.transform(new Coordinate(1, 40.5));
        }
        GeometryModel mesh = new GeometryModel("S-1");
        GeometryReader.createBuilder().file(WindowsHdfImportTest.write(dir.resolve("ras.hdf").toString())).area("Area 1")
                .subbasinName("S-1").build().readCells(mesh);
        double[] x = {at.x - 1500, at.x, at.x + 500};
        mesh.getMeshGeometry("S-1").setNodeCoordinates(new double[][] {{x[0], at.y - 250}, {x[1], at.y - 250},
                {x[2], at.y - 250}, {x[0], at.y + 250}, {x[1], at.y + 250}, {x[2], at.y + 250}});
        Path hdf = dir.resolve("mesh.hdf");
        SubbasinReader.builder().file(hdf.toString()).subbasinName("S-1").projection(utm).geoSig(2).build().readSettings(mesh);
        cellFile(hdf);
        importGrid(dir, GridType.PRECIPITATION, "Rain", "4", "0");
        editorOf("Other", griddedRain());
        assertEquals(144000.0, volume(run), 1e-6);
    }

    /**
     * MetSim temperature from daily minimum (5 DEG C) and maximum (15 DEG C) grids imported with
     * File > Import > Grids and chosen in the editor, the maximum at 15:00: every hour lies in the
     * day's range, so the lumped 10 MM pack melts at 4 MM/DEG C-DAY x 5 DEG C or more, 40 MM or
     * more in the two days, and all of it leaves: 10000 M3.
     */
    @Test
    void metsimTemperatureRunsFromImportedDailyGrids(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Daily");
        lumpedPack(dir, "10");
        importGrid(dir, GridType.TEMPERATURE, "Low", "5");
        importGrid(dir, GridType.TEMPERATURE, "High", "15");
        MetModelPanel panel = editorOf("Met", shown());
        choose(panel, 1, MetMethodType.METSIM_TEMPERATURE);
        choose(panel, 10, "Low");
        choose(panel, 11, "High");
        enter(panel, 0, "900");
        choose(panel, 5, hms.model.met.snow.SnowMethod.TEMPERATURE_INDEX);
        snowTable("SPM_TemperatureIndex_L", new String[][] {{"3", "0"}, {"4", "0"}, {"7", "4"}, {"13", "4"}, {"17", "0"}});
        editorOf("Other", panel);
        assertEquals(10000.0, volume(run), 1e-6);
    }

    private static SnowMethod.TempIndexSnow band(SubbasinElement subbasin) {
        return (SnowMethod.TempIndexSnow) ((SnowMethod.LumpedSnow) subbasin.getRoutingComponent()).getElements().get(0);
    }

    /** Sets the cells (column, text) of the only row of the snow table that Parameters > Snowmelt > item opens, and applies them. */
    private static JTable snowTable(String item, String[][] cells) throws Exception {
        JFrame snow = openMetTable(item);
        JTable table = (JTable) find(snow.getContentPane(), JTable.class, 0);
        assertEquals(1, table.getRowCount());
        SwingUtilities.invokeAndWait(() -> {
            for (String[] cell : cells) {
                table.setValueAt(cell[1], 0, Integer.parseInt(cell[0]));
            }
            findButton(snow.getContentPane(), Messages.get("Global_Apply")).doClick();
            snow.dispose();
        });
        return table;
    }

    /** Subbasin S-1 of the basin Upper takes the cells of the grid cell file; the basin is saved. */
    static void cellFile(Path cells) throws Exception {
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
        try {
            ((SubbasinElement) model.acquire().getElement("S-1")).setDiscretization(
                    FileDiscretization.builder().setPath(cells.toString()).build());
            model.save();
        } finally {
            model.release();
        }
    }

    /**
     * An SI project whose subbasin has two grid cells (a quarter and three quarters of it) and
     * gridded temperature-index snow at -5 DEG C, its initial values Grids: a snow water equivalent
     * (50 and 100 MM) and a cold content ATI grid (-1 and -3 DEG C) imported with File > Import >
     * Grids are listed in the table's cells and chosen there (dry melt rate 2 MM/DEG C/DAY), then
     * the project is saved and reopened (a cold content grid {"Cold", cells, column} chosen as well,
     * where given): Run 1 of the reopened project.
     */
    private static Run gridsRun(Path dir, String[]... more) throws Exception {
        project(dir, "Grids");
        Project project = Hms.hmsEngine().project();
        project.setUnitSystem(2);
        cellFile(Files.writeString(dir.resolve("cells.mod"), String.join("\n",
                "Subbasin: S-1", "     GridCell: 0 40 1.0 0.25", "     GridCell: 1 40 1.0 0.75", "End:", "")));
        List<String[]> grids = new ArrayList<>(List.of(new String[] {"Pack", "50 100", "2"}, new String[] {"Ati", "-1 -3", "5"}));
        grids.addAll(List.of(more));
        List<String[]> entered = new ArrayList<>(List.of(new String[] {"1", Messages.getString("Global_GriddedTI_InitialValues_Grids")},
                new String[] {"7", "0"}, new String[] {"8", "0"}, new String[] {"17", "2"}));
        for (String[] grid : grids) {
            Path asc = Files.writeString(dir.resolve(grid[0] + ".asc"), String.join("\n", "ncols 2", "nrows 1",
                    "xllcorner 0", "yllcorner 40", "cellsize 1", grid[1], ""));
            GridType kind = Map.of("Pack", GridType.SNOW_WATER_EQUIVALENT, "Ati", GridType.COLD_CONTENT_ATI,
                    "Cold", GridType.COLD_CONTENT).get(grid[0]);
            entered.add(new String[] {grid[2], grid[0]});
            DialogAnswers answers = DialogAnswers.start(kind, asc.toFile(), grid[0]);
            SwingUtilities.invokeLater(deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("FI_ImportGrid_L"))::doClick);
            assertTrue(answers.finish());
            waitFor(() -> ModelRegistry.findRecordAlt(grid[0], kind) != null);
        }
        MetModelPanel panel = editorOf("Met", shown());
        choose(panel, 5, hms.model.met.snow.SnowMethod.GRIDDED_TEMPERATURE_INDEX);
        JTable table = snowTable("SPM_GriddedTemperatureIndex_L", entered.toArray(new String[0][]));
        for (int column : new int[] {2, 5}) {
            JComboBox<?> listed = (JComboBox<?>) table.getCellEditor(0, column).getTableCellEditorComponent(table, "", true, 0, column);
            assertEquals(column == 2 ? "Pack" : "Ati", listed.getItemAt(0));
        }
        editorOf("Other", panel);
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        waitFor(() -> Hms.hmsEngine().project() != project);
        GriddedSnowRunTest.setSources(Hms.hmsEngine().project().getMetProxy("Met").getModel(), step -> -5.0, step -> 0.0);
        return Hms.hmsEngine().project().getRunManager().getRun("Run 1");
    }

    /**
     * Each cell starts from its grids (gridsRun): at -5 DEG C no snow melts and, by the cold content
     * equation of the temperature index (each day the dry rate x (ATI - surface temperature); no ATI
     * decay), the cells gain 2 x (-1 + 5) x 2 = 16 and 2 x (-3 + 5) x 2 = 8 MM over the two days. The
     * subbasin's averages: SWE 0.25 x 50 + 0.75 x 100 = 87.5 MM, cold content 0.25 x 16 + 0.75 x 8 = 10 MM.
     */
    @Test
    void griddedSnowStartsEachCellFromItsInitialGrids(@TempDir Path dir) throws Exception {
        Run run = gridsRun(dir);
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        TimeSeriesContainer swe = ResultsUnitsFlowTest.stored(run, "/S-1/SWE/");
        assertEquals(87.5, swe.values[swe.numberValues - 1], 1e-4);
        TimeSeriesContainer cold = ResultsUnitsFlowTest.stored(run, "/S-1/COLD-CONTENT/");
        assertEquals(10.0, cold.values[cold.numberValues - 1], 1e-4);
    }

    /**
     * gridsRun's snow water equivalent grid renamed from its popup (Pack to Snow): the snow table's
     * row names it anew and each cell starts from it, SWE 0.25 x 50 + 0.75 x 100 = 87.5 MM (the run
     * stopped with 21469, the old name not found).
     */
    @Test
    void griddedSnowFollowsItsRenamedInitialGrid(@TempDir Path dir) throws Exception {
        Run run = gridsRun(dir);
        renameGrid("Pack", "Snow");
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        TimeSeriesContainer swe = ResultsUnitsFlowTest.stored(run, "/S-1/SWE/");
        assertEquals(87.5, swe.values[swe.numberValues - 1], 1e-4);
    }

    /**
     * The same with a cold content grid of -4 and -2 MM, held as the constant cold content (-254 to
     * 0): the cells' cold content 4 + 16 = 20 and 2 + 8 = 10 MM, the subbasin's 0.25 x 20 + 0.75 x 10 = 12.5 MM.
     */
    @Test
    void griddedSnowTakesAColdContentGridAsItsConstant(@TempDir Path dir) throws Exception {
        Run run = gridsRun(dir, new String[] {"Cold", "-4 -2", "3"});
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        TimeSeriesContainer cold = ResultsUnitsFlowTest.stored(run, "/S-1/COLD-CONTENT/");
        assertEquals(12.5, cold.values[cold.numberValues - 1], 1e-4);
    }

    /** The subbasin's grid cell file no longer holding its cells: the run stops with the error of a subbasin with no grid cells. */
    @Test
    void griddedSnowGridsOfASubbasinWithNoCellsStopTheRun(@TempDir Path dir) throws Exception {
        Run run = gridsRun(dir);
        Files.writeString(dir.resolve("cells.mod"), String.join("\n", "Subbasin: S-2", "     GridCell: 0 40 1.0 1.0", "End:", ""));
        assertStopsWith(run, MessageFormat.format(Messages.getString("ModClark_NoCells"), "S-1"));
    }

    /** The snow water equivalent grid chosen, then removed from the project: the run stops with its error (21469). */
    @Test
    void aChosenInitialGridNoLongerInTheProjectStopsTheRun(@TempDir Path dir) throws Exception {
        Run run = gridsRun(dir);
        ModelRegistry.getDataStore().deleteGrid("Pack", GridType.SNOW_WATER_EQUIVALENT);
        assertStopsWith(run, ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 21469, new Object[0]));
    }

    /** The snow water equivalent grid's file gone from the disk: the run stops with the error of a grid it cannot read (21518). */
    @Test
    void aChosenInitialGridWhoseFileIsGoneStopsTheRun(@TempDir Path dir) throws Exception {
        Run run = gridsRun(dir);
        Files.delete(dir.resolve("Pack.asc"));
        assertStopsWith(run, ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 21518, new Object[] {"S-1"}));
    }

    /**
     * Gridded energy budget snow on one 1 KM2 grid cell starting from its initial grids, each
     * imported as a file (100 MM of snow water, the pack and its surface at -5 DEG C): the
     * subbasin's SWE at the run's start is its grid's 100 MM (the run stopped with 22100: only
     * stored grids were looked up).
     */
    @Test
    void griddedEnergyBudgetStartsFromImportedInitialGrids(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Budget", "     Begin Snow: GRIDDED_ENERGY_BUDGET", "     Use Default Initial Values: No",
                "     Snow Water Equivalent Grid Name: Swe", "     Surface Temperature Grid Name: T", "     Snow Pack Temperature Grid Name: T",
                "     Liquid Water Grid Name: Lw", "     Surface Albedo Grid Name: Al", "     Snow Pack Energy Grid Name: En",
                "     Snow Pack Depth Grid Name: De", "     End Snow:");
        cellFile(Files.writeString(dir.resolve("cells.mod"), String.join("\n", "Subbasin: S-1", "     GridCell: 0 40 1.0 1.0", "End:", "")));
        importGrid(dir, GridType.SNOW_WATER_EQUIVALENT, "Swe", "100");
        importGrid(dir, GridType.TEMPERATURE, "T", "-5");
        importGrid(dir, GridType.LIQUID_WATER_CONTENT, "Lw", "0");
        importGrid(dir, GridType.ALBEDO, "Al", "0.8");
        importGrid(dir, GridType.ENERGY, "En", "0");
        importGrid(dir, GridType.SNOW_DEPTH, "De", "250");
        GriddedSnowRunTest.setMethods(Hms.hmsEngine().project().getMetProxy("Met").getModel(), hms.model.met.snow.SnowMethod.GRIDDED_ENERGY_BUDGET, 0.0);
        GriddedSnowRunTest.setSources(Hms.hmsEngine().project().getMetProxy("Met").getModel(), step -> -5.0, step -> 0.0);
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        assertEquals(100.0, ResultsUnitsFlowTest.stored(run, "/S-1/SWE/").values[0], 1e-6);
    }

    /**
     * Lumped energy budget snow (the test's met values: -5 DEG C the first day, 10 DEG C and
     * 200 W/M2 of sun the second) under wind speed interpolated from the one gage "Breeze", the
     * method chosen in the editor: the pack melts as under the gage wind method reading Breeze (the
     * run failed: nothing set the interpolated method up, so it had no speeds to give).
     */
    @Test
    void interpolatedWindFromOneGageMeltsAsThatGage(@TempDir Path dir) throws Exception {
        double gaged = breezeVolume(dir);
        hms.model.met.MetModel met = Hms.hmsEngine().project().getMetProxy("Met").getModel();
        MetModelPanel panel = editorOf("Met", shown());
        choose(panel, 7, hms.model.met.wind.WindMethod.INTERPOLATED_WIND);
        ((hms.model.met.wind.InterpolatedWindController) met.getWindSource()).setGageSet(PrecipGageSet.fromProperties(
                List.of(new PropertyEntry("GageType", "WINDSPEED"), new PropertyEntry("Gage", "Breeze"))));
        editorOf("Other", panel);
        assertTrue(gaged > 0.0);
        assertEquals(gaged, volume(runAgain()), 1e-6);
    }

    /**
     * The same pack under the gage wind of 36 KPH and under an imported 36 KPH wind grid chosen in
     * the editor (the gridded method gives it in M/S, 10): the pack melts the same (the gage's 36
     * reached the snow as 36 M/S).
     */
    @Test
    void gageWindInKphMeltsAsTheSameGriddedWind(@TempDir Path dir) throws Exception {
        double gaged = breezeVolume(dir);
        importGrid(dir, GridType.WIND_SPEED, "Gust", "36");
        MetModelPanel panel = editorOf("Met", shown());
        choose(panel, 7, hms.model.met.wind.WindMethod.GRIDDED_WIND);
        choose(panel, 11, "Gust");
        editorOf("Other", panel);
        assertEquals(gaged, volume(runAgain()), 1e-6);
    }

    /** The volume of the pack's run (its outline on the map) under the gage wind method reading the gage "Breeze" of 36 KPH. */
    private static double breezeVolume(Path dir) throws Exception {
        Run run = project(dir, "Breeze");
        Project project = Hms.hmsEngine().project();
        BasinModel model = project.getBasinProxy("Upper");
        try {
            outline(dir, model.acquire());
        } finally {
            model.release();
        }
        DataGage gage = ModelRegistry.getGageManager().addGage("Breeze", "", GageType.WINDSPEED);
        gage.getLongitudeObj().setDegrees(0.5);
        gage.getLatitudeObj().setDegrees(41.5);
        gage.setIntervalValue(60, false);
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.values = new double[49];
        java.util.Arrays.fill(series.values, 36.0);
        series.numberValues = 49;
        series.startTime = new HecTime("01Jan2020", "0000").value();
        series.interval = 60;
        series.units = "KPH";
        series.type = "INST-VAL";
        gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
        hms.model.met.MetModel met = project.getMetProxy("Met").getModel();
        GriddedSnowRunTest.setMethods(met, hms.model.met.snow.SnowMethod.ENERGY_BUDGET, 100.0);
        GriddedSnowRunTest.setSources(met, step -> step.getStart().getDayOfMonth() == 1 ? -5.0 : 10.0,
                step -> step.getStart().getDayOfMonth() == 1 ? 0.0 : 200.0);
        met.setWindSource(null);
        met.setWindMethod(hms.model.met.wind.WindMethod.GAGE_WIND);
        met.setWindGage("S-1", "Breeze");
        return volume(run);
    }

    /** A second run of the project's basin, met model and control. */
    private static Run runAgain() throws Exception {
        Run again = Hms.hmsEngine().project().getRunManager().createRun("Run 2");
        again.setBasinName("Upper");
        again.setMetName("Met");
        again.setControlName("Jan");
        MainWindowFlowTest.waitForRows("Run 2");
        return again;
    }

    /** Compute > Compute Current Run on the run logs the error. */
    static void assertStopsWith(Run run, String error) throws Exception {
        SwingUtilities.invokeAndWait(() -> MainWindowFlowTest.select(Hms.hmsFrame().getContentPane(), run.getName()));
        List<String> errors = ErrorLog.until(() -> {
            SwingUtilities.invokeAndWait(MainWindowFlowTest.item(Messages.getString("CO_ComputeCurrent_L"))::doClick);
            return null;
        }, logged -> logged.contains(error));
        assertTrue(errors.contains(error), errors.toString());
    }

    /** A grid imported with File > Import > Grids while the gridded snow table is open is listed in its cells at once. */
    @Test
    void aGridImportedWhileTheSnowTableIsOpenIsListed(@TempDir Path dir) throws Exception {
        project(dir, "Listed");
        choose(editorOf("Met", shown()), 5, hms.model.met.snow.SnowMethod.GRIDDED_TEMPERATURE_INDEX);
        JFrame snow = openMetTable("SPM_GriddedTemperatureIndex_L");
        JTable table = (JTable) find(snow.getContentPane(), JTable.class, 0);
        JComboBox<?> listed = (JComboBox<?>) table.getCellEditor(0, 2).getTableCellEditorComponent(table, "", true, 0, 2);
        Path asc = Files.writeString(dir.resolve("Pack.asc"), "ncols 1\nnrows 1\nxllcorner 0\nyllcorner 40\ncellsize 1\n50\n");
        DialogAnswers answers = DialogAnswers.start(GridType.SNOW_WATER_EQUIVALENT, asc.toFile(), "Pack");
        SwingUtilities.invokeLater(deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("FI_ImportGrid_L"))::doClick);
        assertTrue(answers.finish());
        waitFor(() -> listed.getItemCount() > 0);
        SwingUtilities.invokeAndWait(snow::dispose);
        assertEquals("Pack", listed.getItemAt(0));
    }

    /** A temperature grid imported with File > Import > Grids while the met model's gridded temperature index editor is open: its grid list reload throws no ClassCastException on the event thread. */
    @Test
    void aTemperatureGridImportedWhileTheSnowEditorIsOpenThrowsNothing(@TempDir Path dir) throws Exception {
        project(dir, "Reload");
        MetModelPanel panel = editorOf("Met", shown());
        choose(panel, 5, hms.model.met.snow.SnowMethod.GRIDDED_TEMPERATURE_INDEX);
        Throwable[] failed = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // the reload's cast; other tests' projects may leave the menu refreshes' stale met on the queue
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failed[0] = e instanceof ClassCastException ? e : failed[0]);
        try {
            importGrid(dir, GridType.TEMPERATURE, "Air", "1");
            MainWindowFlowTest.waitForTasks();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            editorOf("Other", panel);
        }
        assertTrue(failed[0] == null, String.valueOf(failed[0]));
    }

    /** Gives S-1 of basin "Upper" a lumped temperature-index pack of that SWE and its outline. */
    private static BasinModel lumpedPack(Path dir, String swe) throws Exception {
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
        try {
            Basin basin = model.acquire();
            SubbasinElement subbasin = (SubbasinElement) basin.getElement("S-1");
            subbasin.setSnowMethod(SnowMethod.TEMPERATURE_INDEX);
            band(subbasin).setInitSwe(swe);
            model.save();
            outline(dir, basin);
        } finally {
            model.release();
        }
        return model;
    }
}
