package hms;

import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static hms.ResultsReopenFlowTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hms.Messages;
import hms.gui.basin.ParameterPanel;
import hms.gui.basin.editor.SedimentComponent;
import hms.gui.combo.ErosionMethodCombo;
import hms.gui.combo.FallVelocityInput;
import hms.gui.combo.GageListCombo;
import hms.gui.combo.GradeScaleInput;
import hms.gui.combo.SedimentKindComboBox;
import hms.gui.combo.SedimentMuskingumComboBox;
import hms.gui.combo.SedimentTypeComboBox;
import hms.gui.combo.TableEditor;
import hms.gui.combo.TrapComboBox;
import hms.gui.combo.YesNoCombo;
import hms.gui.diameter.ErosionPanel;
import hms.gui.diameter.FischerSedimentDialog;
import hms.gui.diameter.ModelDialog;
import hms.gui.editor.BasinElementEditor;
import hms.gui.editors.MetGageWindHumidityTest;
import hms.gui.widget.NumberField;
import hms.gui.widgets.LabeledField;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.Reservoir;
import hms.model.basin.Subbasin2;
import hms.model.basin.SubbasinElement;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.reservoir.SedimentMethodType;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.ModelVersion;
import hms.model.basin.sediment.SedimentKind;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.TableData;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.frequency.ScsType;
import hms.model.met.frequency.StormSource;
import hms.model.project.ControlHandle;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sediment from the main window: sediment routing turned on in the basin's sediment properties
 * (explorer), MUSLE for the subbasin, routing with Engelund-Hansen for the reach and Chen's trap
 * for the reservoir chosen in the element editor (Parameters > Area Editor). The setting is kept
 * through File > Save and a reopen, and a run carries the subbasin's load to the outlet.
 */
class SedimentRunFlowTest {

    private static final String BASIN = String.join(System.lineSeparator(),
            "Basin: Upper", "     Unit System: 2", "End:", "",
            "Subbasin: S-1", "     Area: 10", "     Downstream: R-1",
            "     LossRate: Initial+Constant", "     Initial Loss: 0", "     Constant Rate: 4",
            "     Percent Impervious Area: 0", "End:", "",
            "Reach: R-1", "     Downstream: Pond", "     Route: Kinematic Wave", "     Length: 5000",
            "     Slope: 0.001", "     Mannings n: 0.035", "     Width: 20", "     Side Slope: 0", "End:", "",
            "Reservoir: Pond", "     Downstream: Outlet", "     Route: Modified Puls",
            "     Storage-Outflow Table: Pond SO", "     Elevation-Storage Table: Pond ES", "End:", "",
            "Sink: Outlet", "End:", "");

    @Test
    void sedimentTurnedOnInTheBasinPropertiesBringsLoadsToTheOutlet(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        BasinElementEditor[] editor = new BasinElementEditor[1];
        try {
            Project project = Hms.hmsEngine().createProject("Sediment", dir.toString(), "");
            project.createNewBasin("Upper", "", false);
            save();
            Path file = new File(project.projectFileName()).getParentFile().toPath().resolve("Upper.basin");
            Files.writeString(file, BASIN);
            project = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
            MainWindowFlowTest.waitForRows("Upper");
            table("Soil", PairedDataType.DIAMETER_PERCENT_TABLE, new double[] {0.001, 0.0625, 2.0, 10.0},
                    new double[] {10.0, 40.0, 90.0, 100.0}, "MM", "%");
            table("Pond ES", PairedDataType.ELEVATION_STORAGE_TABLE, new double[] {100, 10000}, new double[] {0, 1000},
                    "M", "THOU M3");
            table("Pond SO", PairedDataType.STORAGE_OUTFLOW_TABLE, new double[] {0, 36, 72, 360},
                    new double[] {0, 10, 20, 100}, "THOU M3", "M3/S");
            Run run = run(project);

            // the basin's sediment properties: routing on, four grades
            selectNode("Upper");
            waitFor(() -> find(Hms.hmsFrame().getContentPane(), SedimentComponent.class, 0) != null);
            SedimentComponent properties = (SedimentComponent) find(Hms.hmsFrame().getContentPane(), SedimentComponent.class, 0);
            SwingUtilities.invokeAndWait(() -> {
                ((YesNoCombo) find(properties, YesNoCombo.class, 0)).setSelectedItem(YesNoCombo.YES);
                ((GradeScaleInput) find(properties, GradeScaleInput.class, 0)).setSelectedItem(ModelVersion.SIMPLE_4.getLabel());
            });
            selectNode("Met");
            BasinModel model = project.getBasinProxy("Upper");
            Basin basin = model.acquire();
            assertTrue(basin.hasSediment());

            editor[0] = ModifiedPulsEditorFlowTest.openAreaEditor();
            BasinElementEditor elements = editor[0];
            // the subbasin's erosion: MUSLE with the soil's gradation
            show(elements, "S-1");
            choose(elements, ErosionMethodCombo.class, ErosionMethod.MUSLE.getDisplayName());
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> {
                String[] musle = {"0.03", "1.2", "0.2", "0.5"};
                for (int i = 0; i < musle.length; i++) {
                    ((NumberField) find(elements.getTabs(), NumberField.class, i)).setText(musle[i]);
                }
                ((TableEditor) find(elements.getTabs(), TableEditor.class, 0)).setSelectedItem("Soil");
            });
            // the reach routes sediment with Engelund-Hansen's transport potential
            show(elements, "R-1");
            SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) ((ParameterPanel) find(elements.getTabs(),
                    ParameterPanel.class, 0)).getField(Messages.getString("ElementReach_Sediment_L"))).setSelectedItem(YesNoCombo.YES));
            choose(elements, SedimentTypeComboBox.class, SedimentRouteMethod.NONE.getDisplayName());
            choose(elements, SedimentKindComboBox.class, SedimentKind.ENGELUND_HANSEN.getName());
            // the reservoir computes sediment, trapping by Chen's method
            show(elements, "Pond");
            choose(elements, YesNoCombo.class, YesNoCombo.YES);
            show(elements, "Outlet");
            show(elements, "Pond");
            choose(elements, TrapComboBox.class, SedimentMethodType.CHEN_VARIABLE_TRAP.getDisplayName());
            SwingUtilities.invokeAndWait(elements::save);
            model.release();

            save();
            assertTrue(Files.readString(file).contains("Enable Sediment Routing: Yes"), Files.readString(file));
            project = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
            model = project.getBasinProxy("Upper");
            basin = model.acquire();
            try {
                assertTrue(basin.hasSediment());
                assertEquals(0, project.getRunManager().getRun(run.getName()).compute());
                Reservoir pond = (Reservoir) basin.getElement("Pond");
                assertEquals(SedimentMethodType.CHEN_VARIABLE_TRAP, pond.getSediment().getMethod());
                double released = 0.0;
                for (int i = 1; i <= 24; i++) {
                    for (int g = 0; g < 4; g++) {
                        released += pond.getSedimentLoad().getGrades().get(g).getValue(i);
                    }
                }
                assertTrue(released > 0.0, "no load reaches the outlet");
            } finally {
                model.release();
            }
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                if (editor[0] != null && SwingUtilities.getWindowAncestor(editor[0]) != null) {
                    SwingUtilities.getWindowAncestor(editor[0]).dispose();
                }
                Hms.hmsFrame().dispose();
            });
        }
    }

    /**
     * MUSLE in a U.S. basin, its flow threshold in M3/S as the editor shows it: a steady baseflow of
     * 100 CFS (2.832 M3/S) is one event of the day's 24 hours above 2.8 M3/S, yielding
     * 11.8 (Q qp)^0.56 K LS C P tonnes (short tons 1.1023 times), and none above 2.9 M3/S.
     */
    @Test
    void musleThresholdOfAUsBasinIsInCubicMetresPerSecond(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        try {
            String subbasin = String.join(System.lineSeparator(), "Subbasin: %s", "     Area: 1", "     Downstream: Outlet",
                    "     Baseflow: Constant Monthly", "     January: 100", "     Erosion: Modified USLE",
                    "     Erodibility: 0.03", "     Slope: 1.2", "     Cover: 0.2", "     Erosion Control: 0.5",
                    "     Threshold: %s", "     End Erosion:", "End:", "", "");
            Project project = reopened(dir, "Musle", String.join(System.lineSeparator(), "Basin: Upper",
                    "     Unit System: 1", "     Enable Sediment Routing: Yes", "End:", "", "")
                    + String.format(subbasin, "S-1", "2.8") + String.format(subbasin, "S-2", "2.9")
                    + String.join(System.lineSeparator(), "Sink: Outlet", "End:", ""));
            double[] loads = dayLoads(project, "S-1", "S-2");
            double q = 100 * 0.028316846592;
            double yield = 11.8 * Math.pow(q * 24 * 3600 * q, 0.56) * 0.03 * 1.2 * 0.2 * 0.5 * 1.10231131;
            assertEquals(yield, loads[0], 1e-6 * yield);
            assertEquals(0.0, loads[1]);
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * Build-up wash-off (S-1) and LA debris flow 2-5 (S-2) in a U.S. basin, their values in the units
     * their tabs show. S-1 (KG/KM, KM/KM2, 1/MM): with no build-up time the 1 MI2 subbasin holds
     * Bmax = 100 x 10 x 2.59 KG each hour, and 100 CFS (3.936 MM/HR) washes off Bmax (1 - e^(-0.1 r))
     * an hour, in short tons. S-2 (relief ratio 50 M/KM, 264 FT/MI): the day's 100 CFS event of the
     * 1 MI2 subbasin yields by the peak-flow equation log Dy = 0.85 log Qp + 0.53 log RR + 0.04 log A
     * + 0.22 FF CU YD/MI2, at 1.59 T/M3.
     */
    @Test
    void erosionOfAUsBasinIsInTheUnitsShown(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        try {
            Project project = reopened(dir, "Ebw", String.join(System.lineSeparator(), "Basin: Upper", "     Unit System: 1",
                    "     Enable Sediment Routing: Yes", "End:", "", "Subbasin: S-1", "     Area: 1", "     Downstream: Outlet",
                    "     Baseflow: Constant Monthly", "     January: 100", "     Erosion: Build-Up Wash-Off",
                    "     Build-Up Time: 0", "     Maximum Solids: 100", "     Curb Density: 10",
                    "     Wash-Off Coefficient: 0.1", "     End Erosion:", "End:", "", "Subbasin: S-2", "     Area: 1",
                    "     Downstream: Outlet", "     Baseflow: Constant Monthly", "     January: 100",
                    "     Erosion: LA Debris Flow 2-5", "     Relief Ratio: 50", "     Fire Factor: 4",
                    "     Erosion Flow Rate Threshold: 1", "     End Erosion:", "End:", "", "Sink: Outlet", "End:", ""));
            double r = 100 * 0.028316846592 * 3.6 / 2.589988110336;
            double ebw = 24 * 2589.988110336 * (1 - Math.exp(-0.1 * r)) / 1000 * 1.10231131;
            double dy = Math.pow(10, 0.85 * 2 + 0.53 * Math.log10(264) + 0.04 * Math.log10(640) + 0.88);
            double ela = dy * 0.764554857984 * 1.59 * 1.10231131;
            double[] loads = dayLoads(project, "S-1", "S-2");
            assertEquals(ebw, loads[0], 1e-6 * ebw);
            assertEquals(ela, loads[1], 1e-6 * ela);
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * MSDPM in a U.S. basin, its rainfall intensity in the MM/HR its tab shows: a 100 MM SCS type II
     * storm, whose wettest hour brings some 40 MM, reaches 20 MM/HR (20 IN/HR it never reaches).
     */
    @Test
    void msdpmIntensityOfAUsBasinIsInTheUnitsShown(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        try {
            Project project = reopened(dir, "Msdpm", String.join(System.lineSeparator(), "Basin: Upper", "     Unit System: 1",
                    "     Enable Sediment Routing: Yes", "End:", "", "Subbasin: S-1", "     Area: 1", "     Downstream: Outlet",
                    "     Baseflow: Constant Monthly", "     January: 100", "     Erosion: MSDPM", "     Relief Ratio: 50",
                    "     Fire Factor: 4", "     Erosion Flow Rate Threshold: 1", "     Rainfall Intensity: 20",
                    "     End Erosion:", "End:", "", "Sink: Outlet", "End:", ""));
            MainWindowFlowTest.computeSelected(run(project));
            BasinModel model = project.getBasinProxy("Upper");
            try {
                TimeSeriesRecord load = ((SubbasinElement) model.acquire().getElement("S-1")).getSedimentLoad().getLoadSeries();
                assertTrue(load.getValue(12) > 0.0);
            } finally {
                model.release();
            }
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * Parameters > Erosion > MUSLE: K 0.03, LS 1.2, C 0.2, P 0.5 typed in the table of a metric basin
     * and applied are kept by File > Save and a reopen; a steady baseflow of 10 M3/S over the day's
     * 24 hours yields 11.8 (Q qp)^0.56 K LS C P tonnes.
     */
    @Test
    void musleTableValuesReachTheCompute(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        try {
            Project project = reopened(dir, "Musle", String.join(System.lineSeparator(), "Basin: Upper",
                    "     Unit System: 2", "     Enable Sediment Routing: Yes", "End:", "", "Subbasin: S-1", "     Area: 1",
                    "     Downstream: Outlet", "     Baseflow: Constant Monthly", "     January: 10",
                    "     Erosion: Modified USLE", "     End Erosion:", "End:", "", "Sink: Outlet", "End:", ""));
            MainWindowFlowTest.waitForRows("Upper");
            applyTable("EPM_MUSLE_L", ErosionPanel.class, table -> {
                String[] values = {"0.03", "1.2", "0.2", "0.5", "0"};
                for (int c = 0; c < values.length; c++) {
                    table.setValueAt(values[c], 0, c + 1);
                }
            });
            save();
            project = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
            double yield = 11.8 * Math.pow(10.0 * 24 * 3600 * 10.0, 0.56) * 0.03 * 1.2 * 0.2 * 0.5;
            assertEquals(yield, dayLoads(project, "S-1")[0], 1e-6 * yield);
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * Engelund-Hansen in a U.S. basin: 10 M3/S (353.147 CFS) through a rectangle 20 M (65.617 FT)
     * wide, n 0.035, slope 0.001, whose kinematic wave depth is (Q n / (1.486 sqrt S))^0.6 B^-0.6.
     * The reach takes in more sand than it carries, so its sand load each hour is the published
     * q = 0.05 V^2 sqrt(d / ((s - 1) g)) theta^1.5 over the width (metric), d 0.354 MM, in short tons.
     */
    @Test
    void engelundHansenOfAUsReachIsInFeetAndCfs(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        double tons = engelundHansenTons();
        assertEquals(tons, usReachSandLoad(dir, "Engelund-Hansen")[5], 1e-6 * tons);
    }

    /** The hourly Engelund-Hansen sand load of the reach below, in short tons. */
    private static double engelundHansenTons() {
        double b = 65.6167979;
        double h = Math.pow(353.1466672 * 0.035 / (1.486 * Math.sqrt(0.001)), 0.6) * Math.pow(b, -0.6) * 0.3048;
        double d = Math.sqrt(0.0625 * 2.0) / 1000.0;
        double v = 10.0 / (20.0 * h);
        double theta = h * 0.001 / (1.65 * d);
        return 0.05 * v * v * Math.sqrt(d / (1.65 * 9.80665)) * Math.pow(theta, 1.5) * 20.0 * 2650.0 * 3.6 * 1.10231131;
    }

    /**
     * Meyer-Peter Mueller in the same U.S. basin (rectangle: no side slope). The method has no
     * size classes: each non-cohesive grade (the sand one, SEDIMENT-LOAD-3) gets the load of the
     * bed's median diameter d, which of the SIMPLE_4 scale is the silt grade's sqrt(0.004 * 0.0625)
     * MM. With R = B h / (B + 2 h) and theta = R S / ((s - 1) d), the sand load each hour is the
     * published 8 (theta - 0.047)^1.5 sqrt((s - 1) g d^3) over the width (metric), in short tons.
     */
    @Test
    void meyerPeterMuellerOfAUsReachIsInFeetAndCfs(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        double h = Math.pow(353.1466672 * 0.035 / (1.486 * Math.sqrt(0.001)), 0.6) * Math.pow(65.6167979, -0.6) * 0.3048;
        double d = Math.sqrt(0.004 * 0.0625) / 1000.0;
        double theta = 20.0 * h / (20.0 + 2.0 * h) * 0.001 / (1.65 * d);
        double tons = 8.0 * Math.pow(theta - 0.047, 1.5) * Math.sqrt(1.65 * 9.80665 * d * d * d) * 20.0 * 2650.0 * 3.6 * 1.10231131;
        assertEquals(tons, usReachSandLoad(dir, "Meyer-Peter Muller")[5], 1e-6 * tons);
    }

    /**
     * Yang in a U.S. basin, the reach's effective-depth deposition and average water temperature of
     * 68 F (20 C) chosen in the element editor and kept by File > Save and a reopen: with the
     * rectangle's kinematic wave depth h = 0.70115 M, V = 0.71312 M/S, u* = sqrt(g h S), Rubey's
     * fall velocity of d = 0.354 MM at nu = 1.79e-6 / (1 + 0.0337 T + 0.000221 T^2), the published
     * (1973) log Ct in ppm gives the sand load each hour Ct 1e-6 * 1000 KG/M3 * 10 M3/S * 3600 S,
     * 17.9086 short tons (10384 when the temperature does not reach the compute).
     */
    @Test
    void yangOfAUsReachUsesTheTemperatureSetInTheEditor(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        String method = "Yang" + System.lineSeparator() + "     Deposition Limit Method: Effective Depth";
        assertEquals(17.9086248, usReachSandLoad(dir, method, editor -> {
            choose(editor, SedimentMuskingumComboBox.class, Messages.get("ReachSed_TempMethod_Average"));
            SwingUtilities.invokeAndWait(() -> ((NumberField) ModifiedPulsEditorFlowTest.after(editor.getTabs(),
                    Messages.get("ReachSed_TempAvg_L"))).setText("68"));
        })[5], 1e-6);
    }

    /**
     * The same reach at 68 F, the grains' specific gravity typed in the basin's sediment properties:
     * as above (Yang 1973, Rubey's fall velocity of grains of s = 2.70) 17.5363678 short tons each
     * hour; 2.65 typed again and kept by File > Save and a reopen, 17.9086248.
     */
    @Test
    void yangOfAUsReachUsesTheSpecificGravityTypedInTheBasinProperties(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        String method = "Yang" + System.lineSeparator() + "     Deposition Limit Method: Effective Depth";
        double[] heavier = new double[1];
        assertEquals(17.9086248, usReachSandLoad(dir, method, editor -> {
            choose(editor, SedimentMuskingumComboBox.class, Messages.get("ReachSed_TempMethod_Average"));
            SwingUtilities.invokeAndWait(() -> ((NumberField) ModifiedPulsEditorFlowTest.after(editor.getTabs(),
                    Messages.get("ReachSed_TempAvg_L"))).setText("68"));
            SwingUtilities.invokeAndWait(editor::save);
            typeSpecificGravity("2.70");
            Run run = Hms.hmsEngine().project().getRunManager().getRun("Run 1");
            MainWindowFlowTest.computeSelected(run);
            heavier[0] = ResultsUnitsFlowTest.stored(run, "/OUTLET/SEDIMENT-LOAD-3/01JAN").values[5];
            typeSpecificGravity("2.65");
        })[5], 1e-6);
        assertEquals(17.5363678, heavier[0], 1e-6);
    }

    /**
     * Chen's trap by Van Rijn's fall velocity, the grains' specific gravity 2.0 typed in the basin's
     * sediment properties and kept by File > Save and a reopen: clay settles by Stokes' law,
     * w = (s - 1) g d^2 / (18 nu), so each hour's ln(released / entering), -w A / Q, is 1.0 / 1.65
     * of what it is at 2.65 (the same pool and flow).
     */
    @Test
    void chenTrapUsesTheSpecificGravityTypedInTheBasinProperties(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        try {
            Project project = reopened(dir, "Chen", String.join(System.lineSeparator(), "Basin: Upper",
                    "     Unit System: 2", "     Enable Sediment Routing: Yes", "     Sediment Grade Scale: SIMPLE_4",
                    "     End Sediment Grade Scale:", "End:", "", "Subbasin: S-1", "     Area: 1", "     Downstream: Pond",
                    "     Baseflow: Constant Monthly", "     January: 10", "     Erosion: Modified USLE",
                    "     Erodibility: 0.03", "     Slope: 1.2", "     Cover: 0.2", "     Erosion Control: 0.5",
                    "     Gradation Curve Name: Soil", "     Threshold: 0", "     End Erosion:", "End:", "",
                    "Reservoir: Pond", "     Downstream: Outlet", "     Route: Modified Puls",
                    "     Storage-Outflow Table: Pond SO", "     Elevation-Storage Table: Pond ES",
                    "     Sediment Method: Chen Variable Trap", "     Water Temperature: 20",
                    "     Fall Velocity Method: Van Rijn", "End:", "", "Sink: Outlet", "End:", ""));
            table("Soil", PairedDataType.DIAMETER_PERCENT_TABLE, new double[] {0.001, 0.0625, 2.0, 10.0},
                    new double[] {10.0, 40.0, 90.0, 100.0}, "MM", "%");
            table("Pond ES", PairedDataType.ELEVATION_STORAGE_TABLE, new double[] {100, 101}, new double[] {0, 1000},
                    "M", "THOU M3");
            table("Pond SO", PairedDataType.STORAGE_OUTFLOW_TABLE, new double[] {0, 36, 72, 360},
                    new double[] {0, 10, 20, 100}, "THOU M3", "M3/S");
            project.createNewMet("Met", "", false);
            Run run = ModifiedPulsEditorFlowTest.dayRun(project);
            MainWindowFlowTest.computeSelected(run);
            double[] usual = clayRelease(project);
            typeSpecificGravity("2.0");
            save();
            project = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
            MainWindowFlowTest.computeSelected(project.getRunManager().getRun(run.getName()));
            double[] lighter = clayRelease(project);
            for (int i = 6; i <= 24; i++) {
                assertTrue(usual[i] < -1e-3, "hour " + i + ": " + usual[i]);
                assertEquals(usual[i] / 1.65, lighter[i], 1e-9 * Math.abs(usual[i]));
            }
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * Chen's trap in a U.S. basin by the water temperature gage "Water" of 68 F (20 C): each hour's
     * ln(released / entering) of clay, -w A / Q with Stokes' w = (s - 1) g d^2 / (18 nu), is that of
     * the average temperature 68 F (read as 68 C, nu 2.45 times smaller, it was 2.45 times as far below 0).
     */
    @Test
    void chenTrapOfAUsBasinReadsTheTemperatureGageInFahrenheit(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        double[] average = usChenClayRelease(dir, "Average", "     Water Temperature: 68");
        double[] gage = usChenClayRelease(dir, "Gage", "     Water Temperature Gage: Water");
        for (int i = 6; i <= 24; i++) {
            assertTrue(average[i] < -1e-3, "hour " + i + ": " + average[i]);
            assertEquals(average[i], gage[i], 1e-9 * Math.abs(average[i]));
        }
    }

    /**
     * The same pond (Rubey's fall velocity) by the gage method with no gage, the gage "Water" (68 F,
     * 20 C) chosen alone on its sediment tab and left in the editor window: Compute Current computes
     * (it stopped with ERROR 44600) at 20 C, so each hour's -w A / Q is that of the average 68 F, and
     * File > Save writes the gage.
     */
    @Test
    void chenTrapTemperatureGageChosenAloneIsComputedAndSaved(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        String rubey = System.lineSeparator() + "     Fall Velocity Method: Rubey";
        double[] average = usChenClayRelease(dir, "Average", "     Water Temperature: 68" + rubey);
        double[] gage = usChenClayRelease(dir, "Chosen", "     Water Temperature Gage: " + rubey,
                editor -> choose(editor, GageListCombo.class, "Water"));
        for (int i = 6; i <= 24; i++) {
            assertEquals(average[i], gage[i], 1e-9 * Math.abs(average[i]));
        }
        String file = Files.readString(dir.resolve("Upper.basin"));
        assertTrue(file.contains("Water Temperature Gage: Water"), file);
    }

    /**
     * The same pond with no Fall Velocity Method row (Rubey's in the compute), left untouched in the
     * editor window shown on Pond: Compute Current and File > Save leave it without one (its sediment
     * tab wrote Rubey), and each hour's -w A / Q is that of the row Rubey.
     */
    @Test
    void chenTrapWithoutAFallVelocityRowLeftUntouchedKeepsNone(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        double[] rubey = usChenClayRelease(dir, "Rubey", "     Water Temperature: 68"
                + System.lineSeparator() + "     Fall Velocity Method: Rubey");
        double[] none = usChenClayRelease(dir, "None", "     Water Temperature: 68", editor -> { });
        for (int i = 6; i <= 24; i++) {
            assertEquals(rubey[i], none[i], 1e-9 * Math.abs(rubey[i]));
        }
        String file = Files.readString(dir.resolve("Upper.basin"));
        assertFalse(file.contains("Fall Velocity"), file);
    }

    /**
     * A subbasin of 2-D sediment transport (Rubey's fall velocity when none is written), Van Rijn's
     * picked alone on its sediment tab and left in the editor window: File > Save writes
     * "Fall Velocity Method: Van Rijn" and the reopened subbasin has Van Rijn's.
     */
    @Test
    void subbasinFallVelocityPickedAloneIsSaved(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        try {
            Project project = reopened(dir, "Fall", String.join(System.lineSeparator(), "Basin: Upper",
                    "     Enable Sediment Routing: Yes", "End:", "", "Subbasin: S-1", "     Area: 1", "     Downstream: Outlet",
                    "     Erosion: 2D Sediment Transport", "     End Erosion:", "End:", "", "Sink: Outlet", "End:", ""));
            BasinElementEditor editor = ModifiedPulsEditorFlowTest.openAreaEditor();
            show(editor, "S-1");
            choose(editor, FallVelocityInput.class, FallVelocityMethod.VAN_RIJN.getLabel());
            save();
            String file = Files.readString(dir.resolve("Upper.basin"));
            assertTrue(file.contains("Fall Velocity Method: Van Rijn"), file);
            BasinModel model = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>())
                    .getBasinProxy("Upper");
            try {
                assertEquals(FallVelocityMethod.VAN_RIJN, ((Subbasin2) model.acquire().getElement("S-1")).getSedimentModel().getRecord());
            } finally {
                model.release();
            }
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** The clay release (clayRelease) of a day's run of a U.S. basin with Chen's trap by the temperature row. */
    private static double[] usChenClayRelease(Path dir, String name, String temperature) throws Exception {
        return usChenClayRelease(dir, name, temperature, null);
    }

    /** The same after the edit (if given) left in the element editor shown on Pond, then File > Save. */
    private static double[] usChenClayRelease(Path dir, String name, String temperature, Edit edit) throws Exception {
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        try {
            Project project = reopened(dir, name, String.join(System.lineSeparator(), "Basin: Upper",
                    "     Unit System: 1", "     Enable Sediment Routing: Yes", "     Sediment Grade Scale: SIMPLE_4",
                    "     End Sediment Grade Scale:", "End:", "", "Subbasin: S-1", "     Area: 1", "     Downstream: Pond",
                    "     Baseflow: Constant Monthly", "     January: 353.1466672", "     Erosion: Modified USLE",
                    "     Erodibility: 0.03", "     Slope: 1.2", "     Cover: 0.2", "     Erosion Control: 0.5",
                    "     Gradation Curve Name: Soil", "     Threshold: 0", "     End Erosion:", "End:", "",
                    "Reservoir: Pond", "     Downstream: Outlet", "     Route: Modified Puls",
                    "     Storage-Outflow Table: Pond SO", "     Elevation-Storage Table: Pond ES",
                    "     Sediment Method: Chen Variable Trap", temperature, "End:", "", "Sink: Outlet", "End:", ""));
            table("Soil", PairedDataType.DIAMETER_PERCENT_TABLE, new double[] {0.001, 0.0625, 2.0, 10.0},
                    new double[] {10.0, 40.0, 90.0, 100.0}, "MM", "%");
            table("Pond ES", PairedDataType.ELEVATION_STORAGE_TABLE, new double[] {100, 101}, new double[] {0, 1000},
                    "M", "THOU M3");
            table("Pond SO", PairedDataType.STORAGE_OUTFLOW_TABLE, new double[] {0, 36, 72, 360},
                    new double[] {0, 10, 20, 100}, "THOU M3", "M3/S");
            MetGageWindHumidityTest.gage("Water", GageType.TEMPERATURE_GAGE, "DEG F", 68.0);
            project.createNewMet("Met", "", false);
            Run run = ModifiedPulsEditorFlowTest.dayRun(project);
            if (edit != null) {
                BasinElementEditor editor = ModifiedPulsEditorFlowTest.openAreaEditor();
                show(editor, "Pond");
                edit.on(editor);
            }
            MainWindowFlowTest.computeSelected(run);
            save();
            return clayRelease(project);
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** Each hour's ln(clay load leaving the pond / clay load entering it from S-1). */
    private static double[] clayRelease(Project project) {
        BasinModel model = project.getBasinProxy("Upper");
        Basin basin = model.acquire();
        try {
            SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
            Reservoir pond = (Reservoir) basin.getElement("Pond");
            double[] release = new double[25];
            for (int i = 1; i <= 24; i++) {
                release[i] = Math.log(pond.getSedimentLoad().getGrades().get(0).getValue(i)
                        / sub.getSedimentLoad().getGrades().get(0).getValue(i));
            }
            return release;
        } finally {
            model.release();
        }
    }

    /** Types the specific gravity in the basin Upper's sediment properties, applied as another node is selected. */
    private static void typeSpecificGravity(String value) throws Exception {
        selectNode("Upper");
        waitFor(() -> find(Hms.hmsFrame().getContentPane(), SedimentComponent.class, 0) != null);
        SwingUtilities.invokeAndWait(() -> ((NumberField) find((SedimentComponent) find(Hms.hmsFrame().getContentPane(),
                SedimentComponent.class, 0), NumberField.class, 0)).setText(value));
        selectNode("Met");
    }

    /**
     * Ackers-White in the same U.S. basin, the grains' specific gravity 2.70 typed in the basin's
     * sediment properties and kept by File > Save and a reopen: at 001's default 12.778 C (the editor
     * left untouched writes no temperature), the published Dgr = d (g (s - 1) / nu^2)^(1/3), Fgr,
     * Ggr = C (Fgr / A - 1)^m (1990 coefficients) and X = Ggr s d / (h (u* / V)^n) give the sand load
     * each hour X * 1000 KG/M3 * 10 M3/S * 3600 S, 14.1737008 short tons (14.1737181 at 55 F, 12.7778 C).
     */
    @Test
    void ackersWhiteOfAUsReachUsesTheSpecificGravityTypedInTheBasinProperties(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        assertEquals(14.1737008, usReachSandLoad(dir, "Ackers-White", editor -> typeSpecificGravity("2.70"))[5], 1e-6);
    }

    /**
     * Yang in the same U.S. basin, its deposition limit not Effective Depth (no temperature row):
     * the reach computes with 001's default water temperature, 12.778 C (55 F); as above (Yang 1973,
     * Rubey's fall velocity and nu at 12.778 C) the sand load each hour is 17.2357985 short tons.
     */
    @Test
    void yangOfAUsReachWithoutATemperatureRowUsesTheDefaultTemperature(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        assertEquals(17.2357985, usReachSandLoad(dir, "Yang")[5], 1e-6);
    }

    /**
     * The same reach made a triangle of side slope 10 (its width row left over): A = (Q / a)^(3/4)
     * with a = 1.486 0.63 / n (z / (1 + z^2))^(1/3) sqrt S, h = sqrt(A / z) = 1.23681 M,
     * V = Q / (z h^2) = 0.65372 M/S; Yang as above gives 16.0007425 short tons each hour.
     */
    @Test
    void yangOfAUsTriangularReachTakesNoBottomWidth(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        String method = String.join(System.lineSeparator(), "Yang", "     Shape: Triangle", "     Side Slope: 10");
        assertEquals(16.0007425, usReachSandLoad(dir, method)[5], 1e-6);
    }

    /**
     * The same reach's average water temperature emptied on its sediment tab: the run stops with
     * ERROR 44602 (001's check of an undefined average temperature); 55 F (12.7778 C) entered again
     * computes, by hand as above (Yang 1973), 17.2357809 short tons each hour.
     */
    @Test
    void yangOfAUsReachWithTheTemperatureEmptiedStopsTheRun(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        String method = "Yang" + System.lineSeparator() + "     Deposition Limit Method: Effective Depth";
        String[] messages = new String[1];
        assertEquals(17.2357809, usReachSandLoad(dir, method, editor -> {
            String label = Messages.get("ReachSed_TempAvg_L");
            SwingUtilities.invokeAndWait(() -> ((NumberField) ModifiedPulsEditorFlowTest.after(editor.getTabs(), label)).setText(""));
            SwingUtilities.invokeAndWait(editor::save);
            messages[0] = RunInputsFlowTest.compute(Hms.hmsEngine().project().getRunManager().getRun("Run 1"));
            SwingUtilities.invokeAndWait(() -> ((NumberField) ModifiedPulsEditorFlowTest.after(editor.getTabs(), label)).setText("55"));
        })[5], 1e-6);
        assertTrue(messages[0].contains("ERROR 44602: R-1"), messages[0]);
    }

    /**
     * The same reach's water temperature from a temperature gage chosen on its sediment tab, 68 DEG F
     * (20 C) every hour, its average left at 55 F: as above (Yang 1973 at 20 C) the sand load each
     * hour is 17.9086248 short tons (17.2357985, the average's, when the gage does not reach the compute).
     */
    @Test
    void yangOfAUsReachUsesTheTemperatureGageChosenOnTheSedimentTab(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        String method = "Yang" + System.lineSeparator() + "     Deposition Limit Method: Effective Depth";
        assertEquals(17.9086248, usReachSandLoad(dir, method, editor -> chooseTheGage(editor, 68.0))[5], 1e-6);
    }

    /**
     * The same reach's temperature gage named in the basin file but not in the project: the run
     * stops with ERROR 44601 naming the gage (001's check); the average method chosen on the
     * sediment tab computes at 55 F, 17.2357809 short tons each hour as above.
     */
    @Test
    void yangOfAUsReachWithATemperatureGageNotInTheProjectStopsTheRun(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        String method = String.join(System.lineSeparator(), "Yang", "     Deposition Limit Method: Effective Depth",
                "     Water Temperature Gage: Nowhere");
        String[] messages = new String[1];
        double[] load = averageLoadAfterTheRun(dir, method, messages, editor -> { });
        assertTrue(messages[0].contains("ERROR 44601: Nowhere"), messages[0]);
        assertEquals(17.2357809, load[5], 1e-6);
    }

    /**
     * The same reach's temperature gage chosen on its sediment tab with no value in the run: the run
     * stops with ERROR 44606 naming the reach and the gage (001's check of missing gage values);
     * the average method chosen then computes at 55 F, 17.2357809 short tons each hour as above.
     */
    @Test
    void yangOfAUsReachWithATemperatureGageMissingValuesStopsTheRun(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        String method = "Yang" + System.lineSeparator() + "     Deposition Limit Method: Effective Depth";
        String[] messages = new String[1];
        double[] load = averageLoadAfterTheRun(dir, method, messages, editor -> {
            chooseTheGage(editor, -Float.MAX_VALUE);
            SwingUtilities.invokeAndWait(editor::save);
        });
        assertTrue(messages[0].contains("ERROR 44606: R-1, Water"), messages[0]);
        assertEquals(17.2357809, load[5], 1e-6);
    }

    /**
     * The same reach with the gage method and no gage chosen, as File > Save writes it (an empty
     * "Water Temperature Gage:"), reopened: the run stops with ERROR 44600 naming the reach (001's
     * check of a gage method with no gage); the average chosen then computes 17.2357809 short tons.
     */
    @Test
    void yangOfAUsReachWithTheGageMethodAndNoGageStopsTheRun(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        String method = String.join(System.lineSeparator(), "Yang", "     Deposition Limit Method: Effective Depth",
                "     Water Temperature Gage: ");
        String[] messages = new String[1];
        double[] load = averageLoadAfterTheRun(dir, method, messages, editor -> { });
        assertTrue(messages[0].contains("ERROR 44600: R-1"), messages[0]);
        assertEquals(17.2357809, load[5], 1e-6);
    }

    /**
     * The basin's specific gravity emptied in its sediment properties (explorer): the run stops with
     * ERROR 43950 naming the basin (003's check); 2.65 typed back, the reach carries the Engelund-Hansen load.
     */
    @Test
    void emptiedSpecificGravityStopsTheRun(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        String[] messages = new String[1];
        double[] load = usReachSandLoad(dir, "Engelund-Hansen", editor -> {
            specificGravity("");
            messages[0] = RunInputsFlowTest.compute(Hms.hmsEngine().project().getRunManager().getRun("Run 1"));
            specificGravity("2.65");
        });
        assertTrue(messages[0].contains("ERROR 43950: Upper"), messages[0]);
        assertEquals(engelundHansenTons(), load[5], 1e-6 * engelundHansenTons());
    }

    /** Types the specific gravity in the basin Upper's sediment properties, applied as the Met node is selected. */
    private static void specificGravity(String text) throws Exception {
        selectNode("Upper");
        waitFor(() -> find(Hms.hmsFrame().getContentPane(), SedimentComponent.class, 0) != null);
        SwingUtilities.invokeAndWait(() -> ((NumberField) find((SedimentComponent) find(Hms.hmsFrame().getContentPane(),
                SedimentComponent.class, 0), NumberField.class, 0)).setText(text));
        selectNode("Met");
    }

    /** The reach sediment tab of a U.S. basin shows the bed width and depth in feet. */
    @Test
    void bedWidthAndDepthOfAUsReachAreInFeet(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        List<String> captions = new ArrayList<>();
        usReachSandLoad(dir, "Yang", editor -> SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; find(editor.getTabs(), LabeledField.class, i) instanceof LabeledField label; i++) {
                captions.add(label.getText());
            }
        }));
        assertTrue(captions.contains(Messages.get("ReachSed_BedWidth_L") + " (FT)"), captions.toString());
        assertTrue(captions.contains(Messages.get("ReachSed_BedDepth_L") + " (FT)"), captions.toString());
    }

    /**
     * Parameters > Channel Sediment > Fischer's: a sand travel time of 2 HR with no dispersion typed
     * in the reach table, applied, saved and reopened, delays the reach's steady Engelund-Hansen sand
     * load by two hourly steps (pure advection: what enters over an hour leaves over the hour two
     * hours later).
     */
    @Test
    void fischerTableTravelTimeDelaysTheLoad(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        double[] load = usReachSandLoad(dir, "Engelund-Hansen", "Fischer",
                editor -> applyTable("SPM_Fischers_L", FischerSedimentDialog.class, table -> {
                    table.setValueAt("0", 0, 5);
                    table.setValueAt("2", 0, 6);
                }));
        assertEquals(0.0, load[0] + load[1], 0.0);
        assertEquals(engelundHansenTons(), load[2], 1e-6 * engelundHansenTons());
    }

    /** A temperature gage "Water" of the value every hour, chosen on the reach's sediment tab. */
    private static void chooseTheGage(BasinElementEditor editor, double value) throws Exception {
        MetGageWindHumidityTest.gage("Water", GageType.TEMPERATURE_GAGE, "DEG F", value);
        // the tab lists the project's gages as it shows the reach
        show(editor, "S-1");
        show(editor, "R-1");
        choose(editor, SedimentMuskingumComboBox.class, Messages.get("ReachSed_TempMethod_Gage"));
        choose(editor, GageListCombo.class, "Water");
    }

    /** The load after the edit, the run (its messages in messages[0]) and the average method chosen. */
    private static double[] averageLoadAfterTheRun(Path dir, String method, String[] messages, Edit edit) throws Exception {
        return usReachSandLoad(dir, method, editor -> {
            edit.on(editor);
            messages[0] = RunInputsFlowTest.compute(Hms.hmsEngine().project().getRunManager().getRun("Run 1"));
            choose(editor, SedimentMuskingumComboBox.class, Messages.get("ReachSed_TempMethod_Average"));
        });
    }

    /** What a test does in the element editor, shown on the reach, before File > Save and a reopen. */
    private interface Edit {
        void on(BasinElementEditor editor) throws Exception;
    }

    /**
     * The outlet's hourly sand load of a day's run of a U.S. basin whose reach (transport by the
     * method) takes 10 M3/S (353.147 CFS) through a rectangle 20 M (65.617 FT) wide, n 0.035,
     * slope 0.001, from an eroding subbasin.
     */
    private static double[] usReachSandLoad(Path dir, String method) throws Exception {
        return usReachSandLoad(dir, method, null);
    }

    /** The same, after the edit (if given) in the element editor, then File > Save and a reopen. */
    private static double[] usReachSandLoad(Path dir, String method, Edit edit) throws Exception {
        return usReachSandLoad(dir, method, "None", edit);
    }

    /** The same with the reach's sediment route method. */
    private static double[] usReachSandLoad(Path dir, String method, String route, Edit edit) throws Exception {
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        BasinElementEditor[] editor = new BasinElementEditor[1];
        try {
            Project project = reopened(dir, "Sand", String.join(System.lineSeparator(), "Basin: Upper", "     Unit System: 1",
                    "     Enable Sediment Routing: Yes", "     Sediment Grade Scale: SIMPLE_4", "     End Sediment Grade Scale:",
                    "End:", "", "Subbasin: S-1", "     Area: 1", "     Downstream: R-1", "     Baseflow: Constant Monthly",
                    "     January: 353.1466672", "     Erosion: Modified USLE", "     Erodibility: 0.5", "     Slope: 10",
                    "     Cover: 1", "     Erosion Control: 1", "     Gradation Curve Name: Soil", "     Threshold: 0",
                    "     End Erosion:", "End:", "", "Reach: R-1", "     Downstream: Outlet", "     Route: Kinematic Wave",
                    "     Length: 16404", "     Slope: 0.001", "     Mannings n: 0.035", "     Shape: Rectangle",
                    "     Subreaches: 1", "     Width: 65.6167979", "     Route Sediment: Yes",
                    "     Sediment Transport Potential: " + method, "     Sediment Route Method: " + route, "End:", "",
                    "Sink: Outlet", "End:", ""));
            table("Soil", PairedDataType.DIAMETER_PERCENT_TABLE, new double[] {0.001, 0.0625, 2.0, 10.0},
                    new double[] {10.0, 40.0, 90.0, 100.0}, "MM", "%");
            project.createNewMet("Met", "", false);
            Run run = ModifiedPulsEditorFlowTest.dayRun(project);
            if (edit != null) {
                editor[0] = ModifiedPulsEditorFlowTest.openAreaEditor();
                show(editor[0], "R-1");
                edit.on(editor[0]);
                SwingUtilities.invokeAndWait(editor[0]::save);
                save();
                project = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
                run = project.getRunManager().getRun(run.getName());
            }
            MainWindowFlowTest.computeSelected(run);
            return ResultsUnitsFlowTest.stored(run, "/OUTLET/SEDIMENT-LOAD-3/01JAN").values;
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                if (editor[0] != null && SwingUtilities.getWindowAncestor(editor[0]) != null) {
                    SwingUtilities.getWindowAncestor(editor[0]).dispose();
                }
                Hms.hmsFrame().dispose();
            });
        }
    }

    /** A new project of the name with the basin Upper of the text, saved and reopened. */
    private static Project reopened(Path dir, String name, String basin) throws Exception {
        Project project = Hms.hmsEngine().createProject(name, dir.toString(), "");
        project.createNewBasin("Upper", "", false);
        save();
        Path file = new File(project.projectFileName()).getParentFile().toPath().resolve("Upper.basin");
        Files.writeString(file, basin);
        return Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
    }

    /** Selects the basin Upper, opens its map and the Parameters item's table; fills, applies and closes it. */
    private static void applyTable(String itemKey, Class<? extends ModelDialog> kind, Consumer<JTable> fill)
            throws Exception {
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
        JMenuItem map = MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "ViewMapAction");
        waitFor(map::isEnabled);
        SwingUtilities.invokeAndWait(map::doClick);
        JMenuItem item = MainWindowFlowTest.deepItem(Hms.hmsFrame().getJMenuBar(), itemKey);
        waitFor(item::isEnabled);
        SwingUtilities.invokeAndWait(item::doClick);
        ModelDialog[] dialog = new ModelDialog[1];
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(
                w -> kind.isInstance(w) && w.isShowing() && (dialog[0] = kind.cast(w)) != null));
        JTable table = (JTable) find(dialog[0].getContentPane(), JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            fill.accept(table);
            MainWindowFlowTest.findButton(dialog[0].getContentPane(), Messages.get("Global_Apply")).doClick();
            dialog[0].dispose();
        });
    }

    /** The subbasins' loads, each summed over a day's run of the project's basin Upper. */
    private static double[] dayLoads(Project project, String... names) throws Exception {
        project.createNewMet("Met", "", false);
        MainWindowFlowTest.computeSelected(ModifiedPulsEditorFlowTest.dayRun(project));
        BasinModel model = project.getBasinProxy("Upper");
        Basin basin = model.acquire();
        try {
            return Arrays.stream(names).mapToDouble(name -> {
                TimeSeriesRecord load = ((SubbasinElement) basin.getElement(name)).getSedimentLoad().getLoadSeries();
                double sum = 0.0;
                for (int i = 0; i < load.getCount(); i++) {
                    sum += load.getValue(i);
                }
                return sum;
            }).toArray();
        } finally {
            model.release();
        }
    }

    private static void table(String name, PairedDataType type, double[] x, double[] y, String xUnits, String yUnits) {
        TableData table = ModelRegistry.getPairedDataManager().createTable(name, type);
        table.setValues(new HecDoubleArray(x), new HecDoubleArray(y));
        table.setUnits(xUnits, yUnits, false);
    }

    /** A run of the basin with a 100 MM SCS type II storm over a day of hourly steps. */
    private static Run run(Project project) {
        MetModel met = project.createNewMet("Met", "", false).getModel();
        met.setUnitSystem(2);
        StormSource storm = (StormSource) met.setPrecipMethod(PrecipMethod.SCS_STORM);
        storm.setScsType(ScsType.SCS_TYPE_II);
        storm.getDepth().setValue(100.0);
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("02Jan2020", "0000"));
        control.setTimeInterval(60);
        project.saveControl();
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        return run;
    }

    private static void selectNode(String name) throws Exception {
        boolean[] selected = {false};
        waitFor(() -> {
            try {
                SwingUtilities.invokeAndWait(() -> selected[0] = select(Hms.hmsFrame().getContentPane(), name));
            } catch (Exception e) {
                return false;
            }
            return selected[0];
        });
    }

    /** Shows the element's tabs in the editor, as picking it in the editor's list does. */
    private static void show(BasinElementEditor editor, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> ((JList<?>) find(editor, JList.class, 0)).setSelectedValue(name, false));
    }

    /** Picks the item in the first chooser of that kind on the element's tabs. */
    private static void choose(BasinElementEditor editor, Class<?> kind, Object item) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Component box = null;
            for (int i = 0; i < editor.getTabs().getTabCount() && box == null; i++) {
                box = find((JScrollPane) editor.getTabs().getComponentAt(i), kind, 0);
            }
            assertNotNull(box, kind.getSimpleName());
            ((JComboBox<?>) box).setSelectedItem(item);
        });
    }
}
