package hms;

import static hms.MainWindowFlowTest.computeSelected;
import static hms.MainWindowFlowTest.select;
import static hms.ResultsUnitsFlowTest.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.gui.basin.MuskingumCungePanel;
import hms.gui.combo.YesNoCombo;
import hms.gui.editor.BasinElementEditor;
import hms.gui.reservoir.outlet.AbstractOutflowEditor;
import hms.gui.results.TimeSeriesTableFrame;
import hms.gui.widgets.LabeledField;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.ElementType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.ReservoirBasin;
import hms.model.basin.sediment.TailwaterLocation;
import hms.model.basin.sediment.TailwaterMethod;
import hms.model.basin.sediment.TailwaterRecord;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.element.Run;
import hms.model.project.ControlHandle;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A U.S. basin's reservoir and diversion results, as stored, in the units they are computed in. */
class ResultsUnitsReservoirFlowTest {

    @BeforeAll
    static void start() throws Exception {
        MainWindowFlowTest.start();
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    /**
     * A subbasin's constant 10 CFS baseflow passes a reservoir held at 10 AC-FT (its table gives
     * 10 CFS there; 10 AC-FT is 101 FT on its 100-110 FT, 0-100 AC-FT table); a diversion takes
     * a constant 4 CFS to one junction, the other 6 CFS reach the sink.
     */
    @Test
    void reservoirAndDiversionResultsAreInCfsAcreFeetAndFeet(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Pond", dir.toString(), "");
        table("Pond SO", PairedDataType.STORAGE_OUTFLOW_TABLE, "AC-FT", "CFS");
        table("Pond ES", PairedDataType.ELEVATION_STORAGE_TABLE, "FT", "AC-FT");
        Run run = compute(project, dir, "R-1",
                "Reservoir: R-1", "     Downstream: D-1", "     Route: Modified Puls", "     Storage-Outflow Table: Pond SO",
                "     Elevation-Storage Table: Pond ES", "     Initial Storage: 10", "End:", "",
                "Diversion: D-1", "     Downstream: Outlet", "     Divert To: Target", "     Diverter: Constant",
                "     Constant Flow: 4", "End:", "",
                "Junction: Outlet", "     Downstream: Sink-1", "End:", "", "Junction: Target", "End:", "",
                "Sink: Sink-1", "End:", "");

        TimeSeriesContainer diverted = stored(run, "/D-1/FLOW-DIVERTED/01JAN");
        assertEquals("CFS", diverted.units);
        assertEquals(4.0, diverted.values[diverted.numberValues - 1], 1e-9);
        // the reservoir's time-series table: outflow, its volume (10 CFS for 5 hours, 36000 / 43560
        // AC-FT an hour), the combined inflow, storage and elevation as stored, each with its unit
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "R-1"));
        TimeSeriesTableFrame sheet = ResultsFlowTest.open("ElementTimeSeriesAction", TimeSeriesTableFrame.class);
        List<String> shown = new ArrayList<>();
        for (int c = 2; c < sheet.getTableModel().getColumnCount(); c++) {
            shown.add(sheet.getTableModel().getColumnName(c).replaceAll(".*\\(", "(") + " " + sheet.getTableModel().getValueAt(5, c));
        }
        assertEquals(List.of("(CFS) 10.00", "(AC-FT) 4.13", "(CFS) 10.00", "(AC-FT) 10.00", "(FT) 101.00"), shown);
        SwingUtilities.invokeAndWait(sheet::dispose);
    }

    /**
     * A U.S. diversion's constant 0.125 CFS, kept by File > Save and File > Open: the reopened run
     * diverts 0.125 CFS of the subbasin's 10 to the divert-to junction (0.12 when the basin file
     * kept two decimals).
     */
    @Test
    void constantDiversionKeepsItsFlowAfterTheProjectIsReopened(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Kept", dir.toString(), "");
        run(project, dir, null, "D-1", DIVERSION, "     Downstream: Outlet", "     Diverter: Constant", "     Constant Flow: 0.125",
                "     End Diverter:", "End:", "", "Junction: Outlet", "End:", "", "Junction: Target", "End:", "");
        ResultsReopenFlowTest.save();
        Run run = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>()).getRunManager().getRun("Run 1");
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        assertEquals(0.125, stored(run, "/TARGET/FLOW/01JAN").values[5], 1e-9);
    }

    /**
     * A U.S. subbasin's 10 CFS baseflow enters a diversion whose inflow-diversion table (0-100
     * CFS in, 0-50 CFS diverted) sends 5 CFS to the divert-to junction.
     */
    @Test
    void inflowDiversionTableOfAUsBasinIsInCfs(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Split", dir.toString(), "");
        TableData table = ModelRegistry.getPairedDataManager().createTable("Split ID", PairedDataType.INFLOW_DIVERSION_TABLE);
        table.setValues(new HecDoubleArray(new double[] {0, 100}), new HecDoubleArray(new double[] {0, 50}));
        table.setUnits("CFS", "CFS", false);
        Run run = compute(project, dir, "D-1", DIVERSION, "     Diverter: Inflow-Diversion Table",
                "     Inflow Diversion Table Name: Split ID", "     End Diverter:", "End:", "", "Junction: Target", "End:", "");
        TimeSeriesContainer diverted = stored(run, "/D-1/FLOW-DIVERTED/01JAN");
        assertEquals(5.0, diverted.values[diverted.numberValues - 1], 1e-9);
    }

    /**
     * A U.S. basin's flow gage of 4 CFS: the specified diverter takes 4 CFS of the subbasin's 10,
     * and a source of it adds 4 CFS to the 6 left at the outlet (not the gage's 0.113 M3/S).
     */
    @Test
    void flowGageOfAUsBasinIsReadInCfs(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Gaged", dir.toString(), "");
        flowGage("Q", 4, 4, 4, 4, 4, 4, 4);
        Run run = compute(project, dir, "D-1", DIVERSION, "     Downstream: Outlet", "     Diverter: Specified", "     Flow Gage: Q",
                "     End Diverter:", "End:", "", "Source: Src", "     Downstream: Outlet", "     Flow Method: Gage Flow",
                "     Flow Gage: Q", "End:", "", "Junction: Outlet", "End:", "", "Junction: Target", "End:", "");
        assertEquals(4.0, stored(run, "/D-1/FLOW-DIVERTED/01JAN").values[5], 1e-9);
        assertEquals(10.0, stored(run, "/OUTLET/FLOW/01JAN").values[5], 1e-9);
    }

    /**
     * A U.S. kinematic wave reach (rectangle 8 FT wide, n 0.0743, slope 0.0004, 3600 FT, one
     * subreach) takes Manning's 1.486: Q = 1.486 / 0.0743 * 8^(-2/3) * 0.02 * A^(5/3) = 0.1 A^(5/3).
     * Its inflow steps from 10 to 100 CFS (a source of 0 then 90 CFS), so over the hour (dt / dx =
     * 1 S/FT) the outflow solves (10 Q)^0.6 + Q = 100^0.6 + 100, Q = 66.467 CFS (60.76 with 1.0).
     */
    @Test
    void kinematicWaveReachOfAUsBasinTakesManningsFeetConstant(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Channel", dir.toString(), "");
        flowGage("Step", 0, 0, 90, 90, 90, 90, 90);
        Run run = compute(project, dir, "Reach-1", "Source: Src", "     Downstream: Reach-1", "     Flow Method: Gage Flow",
                "     Flow Gage: Step", "End:", "", "Reach: Reach-1", "     Downstream: Outlet", "     Route: Kinematic Wave",
                "     Length: 3600", "     Slope: 0.0004", "     Mannings n: 0.0743", "     Shape: Rectangle", "     Width: 8",
                "     Subreaches: 1", "End:", "", "Junction: Outlet", "End:", "");
        assertEquals(66.467, stored(run, "/REACH-1/FLOW/01JAN").values[1], 1e-3);
    }

    /**
     * The same reach as a trapezoid (side slope 1) fits Q = a A^m between the depths of 0.15 and
     * 1.5 M as in an SI basin, 0.4921 and 4.9213 FT: a = 0.12091, m = 1.45912, so the outflow
     * solves (Q / a)^(1 / m) + Q = (10 / a)^(1 / m) + 100, Q = 54.619 CFS (59.410 fitted at 0.15
     * and 1.5 FT).
     */
    @Test
    void kinematicWaveTrapezoidOfAUsBasinFitsItsDepthsInFeet(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Trapezoid", dir.toString(), "");
        flowGage("Step", 0, 0, 90, 90, 90, 90, 90);
        Run run = compute(project, dir, "Reach-1", "Source: Src", "     Downstream: Reach-1", "     Flow Method: Gage Flow",
                "     Flow Gage: Step", "End:", "", "Reach: Reach-1", "     Downstream: Outlet", "     Route: Kinematic Wave",
                "     Length: 3600", "     Slope: 0.0004", "     Mannings n: 0.0743", "     Shape: Trapezoid", "     Width: 8",
                "     Side Slope: 1", "     Subreaches: 1", "End:", "", "Junction: Outlet", "End:", "");
        assertEquals(54.619, stored(run, "/REACH-1/FLOW/01JAN").values[1], 1e-3);
    }

    /**
     * The 10 CFS meet a lateral weir (C 3.0, crest 1 FT, 2 FT long) beside a channel whose rating
     * carries 5 CFS per FT of stage: at the stage h where 5 h + 3.0 * 2 (h - 1)^1.5 = 10 the weir
     * spills the second part to the divert-to junction.
     */
    @Test
    void lateralWeirOfAUsBasinIsInFeetAndCfs(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Weir", dir.toString(), "");
        TableData table = ModelRegistry.getPairedDataManager().createTable("Channel", PairedDataType.STAGE_FLOW_TABLE);
        table.setValues(new HecDoubleArray(new double[] {0, 10}), new HecDoubleArray(new double[] {0, 50}));
        table.setUnits("FT", "CFS", false);
        Run run = compute(project, dir, "D-1", DIVERSION, "     Diverter: Lateral Weir", "     Weir Coefficient: 3.0",
                "     Weir Elevation: 1", "     Weir Length: 2", "     Diverter Rating Table Name: Channel",
                "     End Diverter:", "End:", "", "Junction: Target", "End:", "");
        double low = 1.0;
        double high = 2.0;
        for (int i = 0; i < 60; i++) {
            double h = (low + high) / 2.0;
            if (5.0 * h + 6.0 * Math.pow(h - 1.0, 1.5) > 10.0) {
                high = h;
            } else {
                low = h;
            }
        }
        TimeSeriesContainer diverted = stored(run, "/D-1/FLOW-DIVERTED/01JAN");
        assertEquals(6.0 * Math.pow(low - 1.0, 1.5), diverted.values[diverted.numberValues - 1], 1e-4);
    }

    /**
     * A U.S. reservoir at 105 FT drains through an outlet tower whose wide level (sill 100 FT)
     * fills it to the pool in the first hour; its base orifice (2 FT2, C 0.6, base 99 FT) then
     * passes C A sqrt(2 g H) with g 32.174 FT/S2 and H the pool's head over the base. The tower's
     * values are in feet, checked against its metric limits: the 10 FT opening is 3.05 M (below
     * the 5 M top), the 2 FT2 orifice 0.19 M2 (above the 0.1 M2 floor).
     */
    @Test
    void outletTowerOfAUsBasinTakesGravityInFeet(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Pool", dir.toString(), "");
        table("Pool ES", PairedDataType.ELEVATION_STORAGE_TABLE, "FT", "AC-FT");
        Run run = compute(project, dir, "R-1", TOWER);
        TimeSeriesContainer pool = stored(run, "/R-1/ELEVATION/01JAN");
        assertEquals(0.6 * 2 * Math.sqrt(2 * 32.174 * (pool.values[1] - 99)), stored(run, "/R-1/FLOW/01JAN").values[1], 1e-6);
        // the tower's editor labels its cross-section area, base elevation and orifice area in feet
        Reservoir reservoir = (Reservoir) project.getBasinProxy("Upper").acquire().getElement("R-1");
        List<String> units = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            Component[] rows = AbstractOutflowEditor.createEditor(((ControlledOutflowRoute) reservoir.getRouteElement()).getStructure(0)).getComponents();
            List.of(3, 6, 9).forEach(i -> units.add(((LabeledField) rows[i]).getUnits()));
        });
        assertEquals(List.of("FT2", "FT", "FT2"), units);
    }

    /**
     * The outlet tower's levels written by File > Save are read back by File > Open: the reopened
     * run computes the flow of outletTowerOfAUsBasinTakesGravityInFeet, C A sqrt(2 g H).
     */
    @Test
    void outletTowerComputesAfterTheProjectIsReopened(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Reopened", dir.toString(), "");
        table("Pool ES", PairedDataType.ELEVATION_STORAGE_TABLE, "FT", "AC-FT");
        run(project, dir, null, "R-1", TOWER);
        ResultsReopenFlowTest.save();
        Run run = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>()).getRunManager().getRun("Run 1");
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        TimeSeriesContainer pool = stored(run, "/R-1/ELEVATION/01JAN");
        assertEquals(0.6 * 2 * Math.sqrt(2 * 32.174 * (pool.values[1] - 99)), stored(run, "/R-1/FLOW/01JAN").values[1], 1e-6);
    }

    /**
     * A U.S. Muskingum-Cunge 8-point reach imported with its stations and elevations keeps the
     * cross-section table it names through File > Save and File > Open: the reopened run computes
     * it, passing the subbasin's steady 10 CFS.
     */
    @Test
    void eightPointReachComputesAfterTheProjectIsReopened(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Section", dir.toString(), "");
        run(project, dir, null, "Reach-1", "Reach: Reach-1", "     Route: Muskingum Cunge 8-point", "     Length: 20000",
                "     Slope: 0.001", "     Mannings n: 0.04", "     Left Overbank Mannings n: 0.06", "     Right Overbank Mannings n: 0.06",
                "     Station: 0", "     Station: 0.5", "     Station: 1", "     Station: 1", "     Station: 11", "     Station: 11",
                "     Station: 11.5", "     Station: 12", "     Elevation: 50", "     Elevation: 50", "     Elevation: 50", "     Elevation: 0",
                "     Elevation: 0", "     Elevation: 50", "     Elevation: 50", "     Elevation: 50", "End:", "");
        ResultsReopenFlowTest.save();
        Run run = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>()).getRunManager().getRun("Run 1");
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        assertEquals(10.0, stored(run, "/REACH-1/FLOW/01JAN").values[5], 1e-6);
    }

    /**
     * The U.S. 8-point reach (10 FT wide rectangle, n 0.04, S 0.001, 20000 FT, no energy slope of its
     * own) routes a recession of 10 CFS falling by 0.9 a day, a = ln(1 / 0.9) / 24 per hour. At 10 CFS
     * 10 = 1.486 / 0.04 * 10 y (10 y / (10 + 2 y))^(2/3) * 0.001^0.5 gives y = 0.975 FT, c = dQ/dA
     * = Q (5 / (3 A) - (2/3) (2 / B) / P) = 1.598 FT/S, K = 20000 / c = 3.477 H, X = 1/2 (1 - Q / (B S c
     * dx)) = 0.484 (dx the reach). The storage K (X I + (1 - X) O) fed I = 10 e^(-a t) gives, once the
     * start has died out (e^(-t / (K (1 - X))) is 0.001 at 12 H), O = I (1 + a K X) / (1 - a K (1 - X)),
     * at 12 H 9.4868 * 1.01538 = 9.6328 CFS (unrouted 9.4868).
     */
    @Test
    void eightPointReachRoutesARecession(@TempDir Path dir) throws Exception {
        Run run = recession(Hms.hmsEngine().createProject("Wave", dir.toString(), ""), dir);
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        assertEquals(9.6328, stored(run, "/REACH-1/FLOW/01JAN").values[12], 0.005);
    }

    /**
     * The recession of eightPointReachRoutesARecession with the main channel's n set to 0.02 in the
     * reach's routing tab: at 10 CFS y = 0.628 FT, c = 2.535 FT/S, K = 2.191 H, X = 0.490, and at 12 H
     * O = 9.4868 * (1 + a K X) / (1 - a K (1 - X)) = 9.4868 * 1.00967 = 9.5785 CFS (9.6328 with n 0.04).
     */
    @Test
    void eightPointReachTakesTheManningsNOfItsRoutingTab(@TempDir Path dir) throws Exception {
        Run run = recession(Hms.hmsEngine().createProject("Rough", dir.toString(), ""), dir);
        MainWindowFlowTest.waitForRows("Upper", "Reach-1");
        BasinElementEditor editor = ModifiedPulsEditorFlowTest.openAreaEditor();
        try {
            SwingUtilities.invokeAndWait(() -> editor.showElements(List.of("Reach-1")));
            SwingUtilities.invokeAndWait(() -> {
                ((JTextField) ((MuskingumCungePanel) MainWindowFlowTest.find(editor.getTabs(), MuskingumCungePanel.class, 0))
                        .getField(Messages.getString("Mannings n"))).setText("0.02");
                editor.save();
            });
        } finally {
            EditorFaultsFlowTest.closeEditor(editor);
        }
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        assertEquals(9.5785, stored(run, "/REACH-1/FLOW/01JAN").values[12], 0.005);
    }

    /**
     * A U.S. Muskingum-Cunge reach (3000 FT of a 10 FT wide rectangle, n 0.04, S 0.001) starting at 9.9
     * CFS and fed the subbasin's steady 10 CFS chooses its steps from its index celerity of 0.01 FT/S:
     * the travel time 3000 / 0.01 s is over twenty hours, so dt is the hour and dx = 3000 / ceil(3000 /
     * (0.01 * 3600)) = 3000 / 84 = 35.71 FT. At 10 CFS A^(5/3) = 10 * 0.04 * 10^(2/3) / (1.486 * 0.001^0.5)
     * gives A = 9.079 SQ FT, c = 5/3 * 10 / A = 1.836 FT/S, Q / (B S c) = 544.7 FT, so C + D = (1.836 * 3600
     * + 544.7) / 35.71 = 200.3 and C0 = (C + D - 1) / (C + D + 1) = 0.99007 in each of the 84 cells: the
     * first hour's outflow is 9.9 + 0.1 * 0.99007^84 = 9.9 + 0.1 * 0.4323 = 9.9432 CFS (with the steps
     * from the flow's celerity, about 80 s and 21 cells, nearly all of the 0.1 arrives in the hour).
     */
    @Test
    void muskingumCungeReachTakesItsStepsFromTheIndexCelerity(@TempDir Path dir) throws Exception {
        Run run = run(Hms.hmsEngine().createProject("Index", dir.toString(), ""), dir, null, "Reach-1", "Reach: Reach-1",
                "     Route: Muskingum Cunge", "     Length: 3000", "     Slope: 0.001", "     Mannings n: 0.04",
                "     Shape: Rectangle", "     Width: 10", "     Initial Discharge: 9.9", "     Index Method: Celerity",
                "     Index Celerity: 0.01", "End:", "");
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        assertEquals(9.9432, stored(run, "/REACH-1/FLOW/01JAN").values[1], 0.001);
    }

    /** The run of eightPointReachRoutesARecession over twelve hours, not computed. */
    private static Run recession(Project project, Path dir) throws Exception {
        Run run = run(project, dir, null, "Other", "Junction: Other", "End:", "", "Subbasin: S-2", "     Area: 1",
                "     Downstream: Reach-1", "     Baseflow: Recession", "     Initial Discharge: 10", "     Recession Factor: 0.9",
                "     Threshold Flow: 0", "End:", "", "Reach: Reach-1", "     Route: Muskingum Cunge 8-point", "     Length: 20000",
                "     Slope: 0.001", "     Mannings n: 0.04", "     Left Overbank Mannings n: 0.06", "     Right Overbank Mannings n: 0.06",
                "     Subreaches: 2", "     Station: 0", "     Station: 0.5", "     Station: 1", "     Station: 1", "     Station: 11",
                "     Station: 11", "     Station: 11.5", "     Station: 12", "     Elevation: 50", "     Elevation: 50", "     Elevation: 50",
                "     Elevation: 0", "     Elevation: 0", "     Elevation: 50", "     Elevation: 50", "     Elevation: 50", "End:", "");
        project.openControl("Jan");
        project.control().setEndTime(new HecTime("01Jan2020", "1200"));
        project.saveControl();
        return run;
    }

    private static final String[] TOWER = {"Reservoir: R-1", "     Route: Controlled Outflow", "     Elevation-Storage Table: Pool ES",
            "     Initial Elevation: 105", "     Outlet: Outlet Tower", "     Conduit Outlet: Main",
            "     Number Of Levels: 1", "     Base Elevation: 99", "     Cross Section Area: 4",
            "     Base Orifice Area: 2", "     Base Orifice Coefficient: 0.6", "     Hydraulic Conductivity: 0",
            "     Outlet Level: 1", "     Number of Openings: 1", "     Opening Height: 10", "     Opening Width: 2",
            "     Sill Elevation: 100", "     Orifice Coefficient: 0.6", "     Weir Coefficient: 3.0",
            "     End Outlet Level: 1", "     End Outlet Tower:", "End:", ""};

    /**
     * A U.S. reservoir at 100.8 FT (1000 AC-FT over 100-110 FT) overflows a dam top whose crest
     * (C 3.0) is level at 100.5 FT for 10 FT between sides rising to 101 FT over 10 FT each; its
     * fixed tailwater of 100.6 FT drowns the level strip, whose weir flow takes the factor
     * (1 - ((100.6 - 100.5) / h)^1.5)^0.385, h the pool over the crest; the sides' strip, under the
     * head over its middle 100.5 + 0.25 p (p = h / 0.5 of it wet), lies above the tailwater.
     */
    @Test
    void damTopUnderAFixedTailwaterPassesTheSubmergedFlow(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Top", dir.toString(), "");
        TableData pool = ModelRegistry.getPairedDataManager().createTable("Top ES", PairedDataType.ELEVATION_STORAGE_TABLE);
        pool.setValues(new HecDoubleArray(new double[] {100, 110}), new HecDoubleArray(new double[] {0, 1000}));
        pool.setUnits("FT", "AC-FT", false);
        TableData crest = ModelRegistry.getPairedDataManager().createTable("Crest", PairedDataType.DISTANCE_ELEVATION_TABLE);
        crest.setValues(new HecDoubleArray(new double[] {0, 10, 20, 30, 40, 50, 60, 70}),
                new HecDoubleArray(new double[] {103, 102, 101, 100.5, 100.5, 101, 102, 103}));
        crest.setUnits("FT", "FT", false);
        Run run = compute(project, dir, tailwater -> {
            tailwater.setMethod(TailwaterMethod.FIXED_STAGE);
            tailwater.setFixedStage("100.6");
        }, "R-1", "Reservoir: R-1", "     Route: Controlled Outflow",
                "     Elevation-Storage Table: Top ES", "     Initial Elevation: 100.8", "     Dam Top: Non-Level Dam Top",
                "     Dam Top Outlet: Main", "     Overflow Coefficient: 3.0", "     Top Cross-Section: Crest",
                "     End Dam Top:", "End:", "");
        double h = stored(run, "/R-1/ELEVATION/01JAN").values[5] - 100.5;
        double p = h / 0.5;
        assertEquals(3.0 * (10 * Math.pow(h, 1.5) * Math.pow(1 - Math.pow(0.1 / h, 1.5), 0.385) + 20 * p * Math.pow(h - 0.25 * p, 1.5)),
                stored(run, "/R-1/FLOW/01JAN").values[5], 1e-6);
    }

    /**
     * A U.S. reservoir's pump (head-discharge table 20 CFS at no head, none at 10 FT) lifts the
     * pool to its tailwater, which the rating curve "Below" (104 FT at no flow, 114 FT at 100 CFS)
     * gives for the pumped flow of the step before: 20 - 2 (104 + Q / 10 - pool) CFS.
     */
    @Test
    void pumpLiftsThePoolToTheTailwaterOfItsRatingCurve(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Lift", dir.toString(), "");
        liftTables();
        Run run = compute(project, dir, tailwater -> {
            tailwater.setMethod(TailwaterMethod.OUTFLOW);
            tailwater.setRatingCurveTable("Below");
        }, "R-1", "Reservoir: R-1", "     Route: Controlled Outflow", "     Elevation-Storage Table: Lift ES",
                "     Initial Elevation: 105", "     Pump: Head-Discharge Pump", "     Pump Outlet: Main",
                "     Head Discharge Table: Lift", "     End Pump:", "End:", "");
        double[] flow = stored(run, "/R-1/FLOW/01JAN").values;
        double pool = stored(run, "/R-1/ELEVATION/01JAN").values[5];
        assertEquals(20 - 2 * (104 + flow[4] / 10 - pool), flow[5], 1e-6);
    }

    /**
     * The pump of pumpLiftsThePoolToTheTailwaterOfItsRatingCurve set to the auxiliary direction
     * ("Pump Outlet: Auxiliary"), with no tailwater, lifts over no head: its 20 CFS go to the
     * auxiliary target Side (its stored flow), none to R-1's outflow, whose orifice (at 110 FT) is
     * above the pool. The pool falls by the 10 CFS the pump takes over the inflow: 105 - 5 * 10 k / 10 FT after 5 hours
     * (k = 3600 / 43560 AC-FT per CFS-hour, 10 AC-FT per FT). After File > Save and File > Open the
     * reopened run does the same.
     */
    @Test
    void pumpOfTheAuxiliaryDirectionPumpsToTheAuxiliaryTarget(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Side", dir.toString(), "");
        liftTables();
        Run run = compute(project, dir, "R-1", "Reservoir: R-1", "     Auxiliary Flow To: Side", "     Route: Controlled Outflow",
                "     Elevation-Storage Table: Lift ES", "     Initial Elevation: 105", "     Outlet: Orifice",
                "     Conduit Outlet: Main", "     Barrels: 1", "     Elevation: 110", "     Area: 1", "     Coefficient: 0.6", "     End Outlet:",
                "     Pump: Head-Discharge Pump", "     Pump Outlet: Auxiliary", "     Head Discharge Table: Lift", "     End Pump:",
                "End:", "", "Junction: Side", "End:", "");
        assertEquals(0.0, stored(run, "/R-1/FLOW/01JAN").values[5], 1e-9);
        assertEquals(20.0, stored(run, "/SIDE/FLOW/01JAN").values[5], 1e-9);
        assertEquals(105 - 5 * 3600.0 / 43560.0, stored(run, "/R-1/ELEVATION/01JAN").values[5], 1e-6);
        ResultsReopenFlowTest.save();
        Run reopened = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>()).getRunManager().getRun("Run 1");
        reopened.deleteResults();
        computeSelected(reopened);
        MainWindowFlowTest.waitForTasks();
        assertEquals(0.0, stored(reopened, "/R-1/FLOW/01JAN").values[5], 1e-9);
        assertEquals(105 - 5 * 3600.0 / 43560.0, stored(reopened, "/R-1/ELEVATION/01JAN").values[5], 1e-6);
    }

    /**
     * A U.S. reservoir from 10 AC-FT (101 FT on 0-100 AC-FT over 100-110 FT) seeps through its dam
     * under a fixed tailwater of 104 FT: its tailwater-to-pool table "Back" (20 CFS per 10 FT of head)
     * sends 2 (104 - pool) = 8 - S / 5 CFS back into the pool at storage S. With 10 CFS in over the first
     * hour (k = 3600 / 43560 AC-FT per CFS), S1 = 10 + (18 - (10 + S1) / 10) k, and the outflow is
     * S1 / 5 - 8 CFS.
     */
    @Test
    void damSeepageUnderAHigherTailwaterFlowsBackIntoThePool(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Seep", dir.toString(), "");
        table("Seep ES", PairedDataType.ELEVATION_STORAGE_TABLE, "FT", "AC-FT");
        table("Seep", PairedDataType.STAGE_FLOW_TABLE, "FT", "CFS");
        TableData back = ModelRegistry.getPairedDataManager().createTable("Back", PairedDataType.STAGE_FLOW_TABLE);
        back.setValues(new HecDoubleArray(new double[] {0, 10}), new HecDoubleArray(new double[] {0, 20}));
        back.setUnits("FT", "CFS", false);
        Run run = compute(project, dir, tailwater -> {
            tailwater.setMethod(TailwaterMethod.FIXED_STAGE);
            tailwater.setFixedStage("104");
        }, "R-1", "Reservoir: R-1", "     Route: Controlled Outflow", "     Elevation-Storage Table: Seep ES",
                "     Initial Elevation: 101", "     Dam Seepage: Tabular Seepage", "     Dam Seepage Outlet: Main",
                "     Pool-To-Tailwater Table Name: Seep", "     Tailwater-To-Pool Table Name: Back", "     End Dam Seepage:", "End:", "");
        double k = 3600.0 / 43560.0;
        double s1 = (10 * (1 - k / 10) + 18 * k) / (1 + k / 10);
        assertEquals(s1 / 5 - 8, stored(run, "/R-1/FLOW/01JAN").values[1], 1e-6);
    }

    /**
     * A U.S. reservoir from 97 AC-FT (109.7 FT on 0-100 AC-FT over 100-110 FT) under a spillway
     * crest of 120 FT releases nothing and fills past its table's top by the fourth hour: its
     * storage keeps rising by 10 CFS, 10 k AC-FT an hour (k = 3600 / 43560), to 97 + 50 k.
     */
    @Test
    void poolFilledPastItsTableKeepsTheInflow(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Full", dir.toString(), "");
        table("Full ES", PairedDataType.ELEVATION_STORAGE_TABLE, "FT", "AC-FT");
        Run run = compute(project, dir, "R-1", "Reservoir: R-1", "     Route: Controlled Outflow",
                "     Elevation-Storage Table: Full ES", "     Initial Elevation: 109.7", "     Spillway: Broad-Crested Spillway",
                "     Spillway Outlet: Main", "     Length: 10", "     Crest Elevation: 120", "     Coefficient: 3", "     End Spillway:", "End:", "");
        assertEquals(97 + 50 * 3600.0 / 43560.0, stored(run, "/R-1/STORAGE/01JAN").values[5], 1e-6);
    }

    /**
     * A U.S. reservoir from 20 AC-FT (102 FT on 0-100 AC-FT over 100-110 FT) spills by its rating
     * curve "Spill" (0 CFS at 100 FT, 100 CFS at 110 FT): Q = 10 (h - 100) = S CFS at storage S. With
     * 10 CFS in over the first hour (k = 3600 / 43560 AC-FT per CFS), S1 = 20 + (10 - (20 + S1) / 2) k
     * = 20 / (1 + k / 2), and the outflow is S1 CFS.
     */
    @Test
    void ratingCurveSpillwayOfAUsBasinSpillsByItsTable(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Spill", dir.toString(), "");
        table("Spill ES", PairedDataType.ELEVATION_STORAGE_TABLE, "FT", "AC-FT");
        TableData spill = ModelRegistry.getPairedDataManager().createTable("Spill", PairedDataType.STAGE_FLOW_TABLE);
        spill.setValues(new HecDoubleArray(new double[] {100, 110}), new HecDoubleArray(new double[] {0, 100}));
        spill.setUnits("FT", "CFS", false);
        Run run = compute(project, dir, "R-1", "Reservoir: R-1", "     Route: Controlled Outflow",
                "     Elevation-Storage Table: Spill ES", "     Initial Elevation: 102", "     Spillway: Rating Curve Spillway",
                "     Spillway Outlet: Main", "     Spillway Rating Curve Name: Spill", "     End Spillway:", "End:", "");
        assertEquals(20 / (1 + 3600.0 / 43560.0 / 2), stored(run, "/R-1/FLOW/01JAN").values[1], 1e-6);
    }

    /**
     * Dam seepage set to Yes in the element editor (Parameters > Area Editor) shows a Dam Seepage tab
     * whose pool-to-tailwater table row takes "Seep" (1 CFS per FT of head): a U.S. reservoir from 10
     * AC-FT (101 FT on 0-100 AC-FT over 100-110 FT) seeps S / 10 CFS at storage S. With 10 CFS in over
     * the first hour (k = 3600 / 43560 AC-FT per CFS), S1 = 10 + (10 - (1 + S1 / 10) / 2) k, and the
     * outflow is S1 / 10 CFS.
     */
    @Test
    void damSeepageTableIsGivenInTheElementEditor(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Seeping", dir.toString(), "");
        table("Seep ES", PairedDataType.ELEVATION_STORAGE_TABLE, "FT", "AC-FT");
        table("Seep", PairedDataType.STAGE_FLOW_TABLE, "FT", "CFS");
        Run run = fromTheEditor(project, dir, "Seep ES", "101",
                "ElementReservoir_DamSeepage_Include_L", "ElementReservoir_DamSeepage", "Seep");
        double k = 3600.0 / 43560.0;
        assertEquals((10 + 9.5 * k) / (1 + k / 20) / 10, stored(run, "/R-1/FLOW/01JAN").values[1], 1e-6);
    }

    /**
     * The pump of pumpLiftsThePoolToTheTailwaterOfItsRatingCurve lifts the pool (20 - 2 (tailwater
     * - pool) CFS) to a tailwater of "Specified Stage": the stage gage "Below" gives 103 FT at
     * 31Dec2019 23:00 and a foot more each hour, 109 FT at 05:00. Then, set to "Total Downstream
     * Flow" and computed again, the rating curve "Below" (104 FT at no flow, 114 FT at 100 CFS) is
     * read at the flow of the junction below the step before: the pumped flow and the 10 CFS of a
     * second subbasin. Both, and the pool's table, are chosen in the element editor's rows after an
     * editor on R-1 was opened and closed.
     */
    @Test
    void pumpLiftsThePoolToASpecifiedStageAndTheTotalDownstreamFlow(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Staged", dir.toString(), "");
        liftTables();
        gage("Below", GageType.STAGE_GAGE, "FT", 103, 104, 105, 106, 107, 108, 109);
        Run run = run(project, dir, null, "R-1", "Reservoir: R-1", "     Downstream: Outlet", "     Route: Controlled Outflow",
                "     Initial Elevation: 105", "     Pump: Head-Discharge Pump",
                "     Pump Outlet: Main", "     Head Discharge Table: Lift", "     End Pump:", "End:", "", "Subbasin: S-2",
                "     Area: 1", "     Downstream: Outlet", "     Baseflow: Recession", "     Initial Discharge: 10",
                "     Recession Factor: 1", "     Threshold Flow: 0", "End:", "", "Junction: Outlet", "End:", "");
        MainWindowFlowTest.waitForRows("Upper", "R-1");
        inTheRows(run);
        inTheRows(run, "ElementReservoir_ES_L", "Lift ES", "ElementReservoir_Tailwater_Method_L",
                TailwaterMethod.SPECIFIED_STAGE.getDisplayKey(TailwaterLocation.MAIN), "ElementReservoir_Tailwater_StageGage_L", "Below");
        assertEquals(20 - 2 * (109 - stored(run, "/R-1/ELEVATION/01JAN").values[5]), stored(run, "/R-1/FLOW/01JAN").values[5], 1e-6);

        inTheRows(run, "ElementReservoir_Tailwater_Method_L", TailwaterMethod.TOTAL_DS_FLOW.getDisplayKey(TailwaterLocation.MAIN),
                "ElementReservoir_Tailwater_RatingCurve_L", "Below");
        double[] flow = stored(run, "/R-1/FLOW/01JAN").values;
        double pool = stored(run, "/R-1/ELEVATION/01JAN").values[5];
        assertEquals(20 - 2 * (104 + (flow[4] + 10) / 10 - pool), flow[5], 1e-6);
    }

    /**
     * The tower of outletTowerOfAUsBasinTakesGravityInFeet with a level's weir coefficient of 6.0
     * FT^0.5/S, 6.0 / sqrt(32.174 / 9.80665) = 3.31 M^0.5/S, inside the 0.1-5.0 M^0.5/S range: the
     * run computes the base orifice's C A sqrt(2 g H).
     */
    @Test
    void outletTowerLevelWeirCoefficientIsRangeCheckedInMetricUnits(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Weir", dir.toString(), "");
        table("Pool ES", PairedDataType.ELEVATION_STORAGE_TABLE, "FT", "AC-FT");
        String[] tower = TOWER.clone();
        tower[List.of(tower).indexOf("     Weir Coefficient: 3.0")] = "     Weir Coefficient: 6.0";
        Run run = compute(project, dir, "R-1", tower);
        TimeSeriesContainer pool = stored(run, "/R-1/ELEVATION/01JAN");
        assertEquals(0.6 * 2 * Math.sqrt(2 * 32.174 * (pool.values[1] - 99)), stored(run, "/R-1/FLOW/01JAN").values[1], 1e-6);
    }

    /**
     * Additional Release set to Yes in the element editor (Parameters > Area Editor) shows an
     * Additional Release tab whose gage row takes "Rel" (3 CFS): a U.S. reservoir with no outlet
     * releases the gage's 3 CFS, and after File > Save and File > Open the reopened run does too
     * (the pool from 50 AC-FT takes the other 7 CFS: 105 FT + 7 CFS * 5 H = 2.89 AC-FT, 0.29 FT).
     */
    @Test
    void gageReleaseIsGivenInTheElementEditor(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Released", dir.toString(), "");
        table("Pool ES", PairedDataType.ELEVATION_STORAGE_TABLE, "FT", "AC-FT");
        flowGage("Rel", 3, 3, 3, 3, 3, 3, 3);
        Run run = fromTheEditor(project, dir, "Pool ES", "105",
                "ElementReservoir_AddRelease_Include_L", "ElementReservoir_GageRelease", "Rel");
        assertEquals(3.0, stored(run, "/R-1/FLOW/01JAN").values[5], 1e-9);
        ResultsReopenFlowTest.save();
        Run reopened = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>()).getRunManager().getRun("Run 1");
        reopened.deleteResults();
        computeSelected(reopened);
        MainWindowFlowTest.waitForTasks();
        assertEquals(105 + 35 * 3600.0 / 43560.0 / 10, stored(reopened, "/R-1/ELEVATION/01JAN").values[5], 1e-6);
    }

    /**
     * Dam Break set to Yes in the element editor shows a Dam Break tab whose rows take the overtop
     * breach: trigger 104 FT (under the 105 FT start, so it starts at once), top 105 FT, bottom 100 FT,
     * bottom width 10 FT, side slopes 1 and 1, 2 H to form. At 01:00 it is half formed: bottom
     * 105 - 0.5 * 5 = 102.5 FT, width 5 FT, and with H the pool over 102.5 FT it passes
     * Q = 3.1 * 5 H^1.5 + 2.45 * 1 H^2.5 CFS (broad-crested weir through the trapezoid, Fread).
     */
    @Test
    void overtopBreachIsGivenInTheElementEditor(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Breached", dir.toString(), "");
        table("Pool ES", PairedDataType.ELEVATION_STORAGE_TABLE, "FT", "AC-FT");
        Run run = fromTheEditor(project, dir, "Pool ES", "105",
                "ElementReservoir_DamBreak_Include_L", "ElementReservoir_DamBreak", "104", "105", "100", "10", "1", "1", "2");
        double head = stored(run, "/R-1/ELEVATION/01JAN").values[1] - 102.5;
        assertEquals(3.1 * 5 * Math.pow(head, 1.5) + 2.45 * Math.pow(head, 2.5), stored(run, "/R-1/FLOW/01JAN").values[1], 1e-6);
    }

    /**
     * The element editor of a U.S. reservoir labels its culvert's diameter, its orifice's area, its
     * spillway's crest length and its dam break's bottom width in feet.
     */
    @Test
    void reservoirStructureRowsOfAUsBasinShowTheirUnits(@TempDir Path dir) throws Exception {
        List<String> shown = labelsShown(Hms.hmsEngine().createProject("Labeled", dir.toString(), ""), dir, "     Outlet: Culvert",
                "     Diameter: 2", "     End Outlet:", "     Outlet: Orifice", "     Area: 2", "     End Outlet:",
                "     Spillway: Broad-Crested Spillway", "     Length: 10", "     End Spillway:",
                "     Dam Break: Overtop Breach", "     Bottom Width: 10", "     End Dam Break:");
        assertTrue(shown.containsAll(List.of(Messages.get("RCU_Diameter_L") + " (FT)", Messages.get("ROR_Area_L") + " (FT2)",
                Messages.get("ElementReservoir_CrestLength_L") + " (FT)", Messages.get("ElementReservoir_BreachBottomWidth_L") + " (FT)")),
                shown.toString());
    }

    /**
     * Imports the U.S. basin of a controlled-outflow reservoir R-1 on the elevation-storage table
     * from the elevation, sets the Yes/No row of the include key to Yes in the element editor
     * (Parameters > Area Editor), types the values in the text fields of the tab it shows, and
     * computes the run.
     */
    private static Run fromTheEditor(Project project, Path dir, String table, String elevation, String include, String tabKey,
            String... values) throws Exception {
        Run run = run(project, dir, null, "R-1", "Reservoir: R-1", "     Route: Controlled Outflow",
                "     Elevation-Storage Table: " + table, "     Initial Elevation: " + elevation, "End:", "");
        MainWindowFlowTest.waitForRows("Upper", "R-1");
        BasinElementEditor editor = ModifiedPulsEditorFlowTest.openAreaEditor();
        try {
            SwingUtilities.invokeAndWait(() -> editor.showElements(List.of("R-1")));
            SwingUtilities.invokeAndWait(() -> {
                ((YesNoCombo) ModifiedPulsEditorFlowTest.after(editor.getTabs(), include)).setSelectedItem(YesNoCombo.YES);
                editor.save();
            });
            SwingUtilities.invokeAndWait(() -> {
                Component tab = editor.getTabs().getComponentAt(editor.getTabs().indexOfTab(Messages.get(tabKey)));
                for (int k = 0; k < values.length; k++) {
                    ((JTextField) MainWindowFlowTest.find((Container) tab, JTextField.class, k)).setText(values[k]);
                }
                editor.save();
            });
        } finally {
            EditorFaultsFlowTest.closeEditor(editor);
        }
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        return run;
    }

    /**
     * Opens the element editor on R-1 (Parameters > Area Editor), chooses in the row of each label
     * given the item after it, closes the editor by its close button and, with an item chosen,
     * computes the run again (its results deleted, so computeSelected waits for the new ones).
     */
    private static void inTheRows(Run run, String... rows) throws Exception {
        BasinElementEditor editor = ModifiedPulsEditorFlowTest.openAreaEditor();
        SwingUtilities.invokeAndWait(() -> editor.showElements(List.of("R-1")));
        for (int k = 0; k < rows.length; k += 2) {
            String label = rows[k];
            String item = rows[k + 1];
            SwingUtilities.invokeAndWait(() -> {
                ((JComboBox<?>) ModifiedPulsEditorFlowTest.after(editor.getTabs(), label)).setSelectedItem(item);
                editor.save();
            });
        }
        SwingUtilities.invokeAndWait(((JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, editor))::doDefaultCloseAction);
        if (rows.length > 0) {
            run.deleteResults();
            computeSelected(run);
            MainWindowFlowTest.waitForTasks();
        }
    }

    private static final String DIVERSION = String.join(System.lineSeparator(),
            "Diversion: D-1", "     Divert To: Target");

    /**
     * Imports a U.S. basin of a subbasin with a constant 10 CFS baseflow flowing to the element
     * first and the elements of the lines given, and computes its run over five hours from the main window.
     */
    private static Run compute(Project project, Path dir, String first, String... elements) throws Exception {
        return compute(project, dir, null, first, elements);
    }

    /** As compute, with the main tailwater of the reservoir R-1 set before the run. */
    private static Run compute(Project project, Path dir, Consumer<TailwaterRecord> tailwater, String first, String... elements)
            throws Exception {
        Run run = run(project, dir, tailwater, first, elements);
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        return run;
    }

    /** As compute, without computing the run. */
    private static Run run(Project project, Path dir, Consumer<TailwaterRecord> tailwater, String first, String... elements)
            throws Exception {
        List<String> lines = new ArrayList<>(List.of("Basin: Upper", "     Unit System: 1", "End:", "",
                "Subbasin: S-1", "     Area: 1", "     Downstream: " + first,
                "     Baseflow: Recession", "     Initial Discharge: 10", "     Recession Factor: 1", "     Threshold Flow: 0",
                "End:", ""));
        lines.addAll(List.of(elements));
        BasinModel basin = project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(), lines)).toString(), "Upper");
        if (tailwater != null) {
            tailwater.accept(ReservoirBasin.of((BasinElement2) basin.acquire().getElement("R-1")).getMainTailwater());
        }
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("01Jan2020", "0500"));
        control.setTimeInterval(60);
        project.saveControl();
        project.createNewMet("Met", "", false).getModel().setUnitSystem(1);
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        return run;
    }

    /** The pool "Lift ES", the pump's head-discharge table "Lift" and the rating curve "Below" of the project. */
    private static void liftTables() {
        table("Lift ES", PairedDataType.ELEVATION_STORAGE_TABLE, "FT", "AC-FT");
        TableData lift = ModelRegistry.getPairedDataManager().createTable("Lift", PairedDataType.STAGE_FLOW_TABLE);
        lift.setValues(new HecDoubleArray(new double[] {0, 10}), new HecDoubleArray(new double[] {20, 0}));
        lift.setUnits("FT", "CFS", false);
        TableData below = ModelRegistry.getPairedDataManager().createTable("Below", PairedDataType.STAGE_FLOW_TABLE);
        below.setValues(new HecDoubleArray(new double[] {104, 114}), new HecDoubleArray(new double[] {0, 100}));
        below.setUnits("FT", "CFS", false);
    }

    private static void table(String name, PairedDataType type, String x, String y) {
        TableData table = ModelRegistry.getPairedDataManager().createTable(name, type);
        table.setValues(new HecDoubleArray(type == PairedDataType.ELEVATION_STORAGE_TABLE ? new double[] {100, 110} : new double[] {0, 100}),
                new HecDoubleArray(new double[] {0, 100}));
        table.setUnits(x, y, false);
    }

    /** An hourly flow gage of the project, in CFS from 31Dec2019 23:00. */
    private static void flowGage(String name, double... values) throws Exception {
        gage(name, GageType.FLOW_GAGE, "CFS", values);
    }

    /** An hourly gage of the project, in the units given from 31Dec2019 23:00. */
    private static void gage(String name, GageType type, String units, double... values) throws Exception {
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.values = values;
        series.numberValues = values.length;
        series.startTime = new HecTime("31Dec2019", "2300").value();
        series.interval = 60;
        series.units = units;
        series.type = "INST-VAL";
        DataGage gage = ModelRegistry.getGageManager().addGage(name, "", type);
        gage.setIntervalValue(60, false);
        gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
    }

    /**
     * The element editor of a U.S. reservoir labels its spillway's tainter gate width and trunnion
     * height in feet and its (shut) gated orifice's weir coefficient in FT^0.5/S. The 150 FT
     * trunnion height is 45.72 M, inside the gate's 0-100 M: the run computes the gate, raised 1 FT
     * by its percent gage, with its exponents 0, 1, 0.5: Q = Cg sqrt(2 g) W a H^0.5, g 32.174 FT/S2.
     */
    @Test
    void gateRowsOfAUsBasinShowTheirUnits(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Gated", dir.toString(), "");
        table("Pool ES", PairedDataType.ELEVATION_STORAGE_TABLE, "FT", "AC-FT");
        gage("P", GageType.PERCENT, "%", 100, 100, 100, 100, 100, 100, 100);
        List<String> shown = labelsShown(project, dir, "     Elevation-Storage Table: Pool ES", "     Initial Elevation: 105",
                "     Outlet: Gated Orifice", "     Invert Elevation: 100", "     Width: 2", "     Height: 1", "     Gate Opening: 0",
                "     Orifice Coefficient: 0.6", "     Weir Coefficient: 3", "     End Outlet:", "     Spillway: Broad-Crested Spillway",
                "     Length: 10", "     Crest Elevation: 100", "     Coefficient: 3", "     Gate: Tainter Gate", "     Width: 2",
                "     Gate Coefficient: 0.6", "     Orifice Coefficient: 0.6", "     Trunnion Height: 150",
                "     Gate Control: Percent Time Series", "     Maximum Gate Opening: 1", "     Percent Gage Name: P",
                "     End Gate Control:", "     End Gate:", "     End Spillway:");
        assertTrue(shown.containsAll(List.of(Messages.get("RXS_RAD_Width_L") + " (FT)", Messages.get("RXS_RAD_TrunnHeight_L") + " (FT)",
                Messages.get("RGOO_WeirCoefficient_L") + " (FT^0.5/S)")), shown.toString());
        Run run = project.getRunManager().getRun("Run 1");
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        double pool = stored(run, "/R-1/ELEVATION/01JAN").values[5];
        assertEquals(0.6 * Math.sqrt(2 * 32.174) * 2 * 1 * Math.sqrt(pool - 100), stored(run, "/R-1/FLOW/01JAN").values[5], 1e-6);
    }

    /**
     * A rule-based U.S. reservoir from 105 FT (10 CFS in) is asked a specified release of 3 CFS; its
     * spillway (crest 100 FT) carries two 2 FT sluice gates (Cg 0.6). Gate Control set to Adjustable
     * in the gate's tab of the element editor shows its rows, which take an initial opening of 0, a
     * maximum of 0.5 FT and 120 minutes between adjustments: the gates stay shut over the first two
     * hours (no outflow), then are held where Q = 0.6 * 2 * 2 a sqrt(2 g H) gives the 3 CFS asked.
     */
    @Test
    void adjustableSpillwayGateIsGivenInTheElementEditor(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Adjusted", dir.toString(), "");
        table("Pool ES", PairedDataType.ELEVATION_STORAGE_TABLE, "FT", "AC-FT");
        Run run = run(project, dir, null, "R-1", "Reservoir: R-1", "     Route: Rule Based", "     Elevation-Storage Table: Pool ES",
                "     Initial Elevation: 105", "     Spillway: Broad-Crested Spillway", "     Spillway Outlet: Main", "     Length: 10",
                "     Crest Elevation: 100", "     Coefficient: 3", "     Gate: Sluice Gate", "     Identical Gates: 2", "     Width: 2",
                "     Gate Coefficient: 0.6", "     Orifice Coefficient: 0.6", "     End Gate:", "     End Spillway:",
                "     Release Rule: Specified Release Main", "     Release Rule Value: 3", "End:", "");
        MainWindowFlowTest.waitForRows("Upper", "R-1");
        BasinElementEditor editor = ModifiedPulsEditorFlowTest.openAreaEditor();
        try {
            SwingUtilities.invokeAndWait(() -> editor.showElements(List.of("R-1")));
            SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) ModifiedPulsEditorFlowTest.after(editor.getTabs(),
                    Messages.get("RXS_GateControl_L"))).setSelectedItem(ElementType.ADJUSTABLE_GATE_CONTROL));
            SwingUtilities.invokeAndWait(() -> {
                for (String[] row : new String[][] {{"RXS_GateInitialOpening_L", "0"}, {"RXS_GateMaxOpening_L", "0.5"},
                        {"RXS_GateMinTime_L", "120"}}) {
                    ((JTextField) ModifiedPulsEditorFlowTest.after(editor.getTabs(), Messages.get(row[0]))).setText(row[1]);
                }
                editor.save();
            });
        } finally {
            EditorFaultsFlowTest.closeEditor(editor);
        }
        computeSelected(run);
        MainWindowFlowTest.waitForTasks();
        // shut for 120 minutes, the pool takes all 10 CFS: 105 + 2 * 10 * 3600 / 43560 AC-FT / 10 AC-FT per FT
        double[] flow = stored(run, "/R-1/FLOW/01JAN").values;
        assertEquals(0.0, flow[2], 0.0);
        assertEquals(105 + 2 * 10 * 3600.0 / 43560.0 / 10, stored(run, "/R-1/ELEVATION/01JAN").values[2], 1e-6);
        assertEquals(3.0, flow[5], 0.05);
    }

    /**
     * Imports in the project the U.S. basin of a controlled-outflow reservoir R-1 with the records given
     * and gives the captions of the rows its element editor (Parameters > Area Editor) shows.
     */
    private static List<String> labelsShown(Project project, Path dir, String... structures) throws Exception {
        List<String> lines = new ArrayList<>(List.of("Reservoir: R-1", "     Route: Controlled Outflow"));
        lines.addAll(List.of(structures));
        lines.addAll(List.of("End:", ""));
        run(project, dir, null, "R-1", lines.toArray(String[]::new));
        MainWindowFlowTest.waitForRows("Upper", "R-1");
        BasinElementEditor editor = ModifiedPulsEditorFlowTest.openAreaEditor();
        List<String> shown = new ArrayList<>();
        try {
            SwingUtilities.invokeAndWait(() -> editor.showElements(List.of("R-1")));
            SwingUtilities.invokeAndWait(() -> {
                for (int k = 0; MainWindowFlowTest.find(editor.getTabs(), LabeledField.class, k) instanceof LabeledField label; k++) {
                    shown.add(label.getText());
                }
            });
        } finally {
            EditorFaultsFlowTest.closeEditor(editor);
        }
        return shown;
    }
}
