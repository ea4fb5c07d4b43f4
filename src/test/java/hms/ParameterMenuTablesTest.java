package hms;

import static hms.MainWindowFlowTest.actionItem;
import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.findButton;
import static hms.MainWindowFlowTest.openTable;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import app.reach.ReachAnalysis;
import hec.heclib.util.HecDouble;
import hms.gui.basin.MCungeTable;
import hms.gui.basin.discretization.ClarkBasinTableModel;
import hms.gui.basin.discretization.ClarkTableModel;
import hms.gui.basin.discretization.ClarkVariableTableModel;
import hms.gui.basintable.SubbasinTableModel;
import hms.gui.diameter.DiameterPercentTable;
import hms.gui.diameter.ErosionPanel;
import hms.gui.filter.NoFilter;
import hms.gui.filter.SelectionFilter;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinFileManager;
import hms.model.basin.Reach;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin2;
import hms.model.basin.SubbasinElement;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.clark.ClarkMethodType;
import hms.model.basin.clark.ClarkTransform;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.erosion.LongTermErosion;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.kwave.IndexMethod;
import hms.model.basin.kwave.MuskingumCungeRoute;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.sediment.EbwModel;
import hms.model.basin.sediment.ElaModel;
import hms.model.basin.sediment.MsdpmModel;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.LinearReservoirRoute;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.transform.SGraphUnitHydrograph;
import hms.model.basin.type.Discretization;
import hms.model.basin.type.DiscretizationType;
import hms.model.element.ElementType;
import hms.model.met.MetModel;
import hms.model.met.evap.MonthlyValues;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.snow.SnowMethod;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import si.uom.SI;
import tech.units.indriya.unit.Units;

/**
 * Parameters menu tables not covered elsewhere: the S-graph and discretization tables of 002's
 * basin table window, the met model's snowmelt and evapotranspiration tables, the channel
 * sediment tables and the erosion tables.
 */
class ParameterMenuTablesTest {

    @BeforeAll
    static void start() throws Exception {
        MainWindowFlowTest.start();
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    /**
     * Transform > S-Graph lists a row per S-graph subbasin; the S-graph named and applied is the
     * subbasin's transform's. Discretization > Structured is offered with no element selected
     * once a subbasin is discretized, and lists it.
     */
    @Test
    void sGraphAndDiscretizationTablesApply(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Graphs", dir.toString(), "");
        Basin basin = project.createNewBasin("Desert", "", false).acquire();
        for (String name : new String[] {"Sub-1", "Sub-2", "Sub-3"}) {
            SubbasinElement sub = (SubbasinElement) basin.createElement(name, ElementType.SUBBASIN);
            sub.setTransformMethod(TransformMethod.S_GRAPH_TRANSFORM);
            if (!name.equals("Sub-3")) {
                sub.setDiscretization(Discretization.create("Desert",
                        DiscretizationType.STRUCTURED));
            }
        }
        JFrame frame = openTable("Desert", "TPM_SGraph_L");
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        assertEquals(3, table.getRowCount());
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt("Valley Curve", 1, 1);
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
        });
        SubbasinElement sub = (SubbasinElement) basin.getElement(String.valueOf(table.getValueAt(1, 0)));
        assertEquals("Valley Curve", ((SGraphUnitHydrograph) sub.getTransformParameters())
                .getMesh().getGraphName());
        SwingUtilities.invokeAndWait(frame::dispose);
        JFrame structured = openTable("Desert", "DPM_StructuredDiscretization_L");
        assertEquals(2, ((JTable) find(structured.getContentPane(), JTable.class, 0)).getRowCount());
        SwingUtilities.invokeAndWait(structured::dispose);
    }

    /**
     * Transform > S-Graph on Maricopa-lag subbasins: the calculator's 2 * 3.5 fills 7 in each row's
     * length (its first field) and Apply writes it to each subbasin's S-graph.
     */
    @Test
    void sGraphMaricopaCalculatorFillsAndApplies(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = Hms.hmsEngine().createProject("Lags", dir.toString(), "").createNewBasin("Mesa", "", false).acquire();
        for (String name : new String[] {"Sub-1", "Sub-2"}) {
            SubbasinElement sub = (SubbasinElement) basin.createElement(name, ElementType.SUBBASIN);
            sub.setTransformMethod(TransformMethod.S_GRAPH_TRANSFORM);
            ((SGraphUnitHydrograph) sub.getTransformParameters()).getParameters().setText(SGraphUnitHydrograph.LAG_METHOD, "Maricopa");
        }
        String none = dir.resolve("none").toString(); // GIS characteristics (none stored) offer the calculator
        basin.setAnalysis(ReachAnalysis.builder().setFeaturesPath(none + ".sqlite").setSubbasinLayerId("subbasin2d")
                .setSubbasinFieldId("name").setElevationRasterPath(none + ".tif").setElevationUnits(Units.METRE)
                .setFlowDirectionRasterPath(none + ".tif").setStreamBinRasterPath("").setTargetUnits(SI.getInstance()).build());
        JFrame frame = openTable("Mesa", "TPM_SGraph_L");
        SwingUtilities.invokeLater(findButton(frame.getContentPane(), Messages.get("Global_Calculate"))::doClick);
        JDialog calculator = MainWindowFlowTest.dialog(Messages.get("Expression_Calculator_Title"));
        SwingUtilities.invokeAndWait(() -> ((JTextArea) find(calculator.getContentPane(), JTextArea.class, 0)).setText("2 * 3.5"));
        SwingUtilities.invokeLater(findButton(calculator.getContentPane(), Messages.get("Expression_Calculator_Calculate"))::doClick);
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 1);
        waitFor(() -> "7".equals(table.getValueAt(0, 2)) && "7".equals(table.getValueAt(1, 2)));
        SwingUtilities.invokeAndWait(findButton(frame.getContentPane(), Messages.get("Global_Apply"))::doClick);
        for (String name : new String[] {"Sub-1", "Sub-2"}) {
            assertEquals(7, ((SGraphUnitHydrograph) ((SubbasinElement) basin.getElement(name)).getTransformParameters())
                    .getMesh().getStreamLength().value(), 1e-9);
        }
        SwingUtilities.invokeAndWait(() -> {
            calculator.dispose();
            frame.dispose();
        });
    }

    /**
     * Baseflow > Recession heads a column for each parameter of the recession method only (the
     * recession tab's five rows), not those of the monthly, bounded or Boussinesq methods.
     */
    @Test
    void recessionTableShowsTheRecessionParameters(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Recess", dir.toString(), "");
        Basin basin = project.createNewBasin("Springs", "", false).acquire();
        ((SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN)).setBaseflowMethod(BaseflowMethod.RECESSION);
        JFrame frame = openTable("Springs", "BPM_Recess_L");
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        assertEquals(List.of("Initial Discharge", "Initial Discharge Per Area", "Recession Factor", "Threshold Flow", "Ratio to Peak"),
                IntStream.range(1, table.getColumnCount()).mapToObj(table::getColumnName).toList());
        SwingUtilities.invokeAndWait(frame::dispose);
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * Baseflow > Bounded Recession heads no threshold columns: the bounded recession recedes from
     * its initial discharge, never reset by a storm, so it has no threshold flow or ratio to peak.
     */
    @Test
    void boundedRecessionTableShowsNoThreshold(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Bounded", dir.toString(), "");
        Basin basin = project.createNewBasin("Springs", "", false).acquire();
        ((SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN)).setBaseflowMethod(BaseflowMethod.BOUNDED_RECESSION);
        JFrame frame = openTable("Springs", "BPM_Bound_L");
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        assertEquals(List.of("Initial Discharge", "Initial Discharge Per Area", "Recession Factor", "January"),
                IntStream.range(1, 5).mapToObj(table::getColumnName).toList());
        SwingUtilities.invokeAndWait(frame::dispose);
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * Discretization > Structured opened with Sub-1 selected shows its row; No Filter chosen shows
     * both structured subbasins, the selection filter chosen again Sub-1 alone.
     */
    @Test
    void structuredTableShowsEveryRowWithNoFilter(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = Hms.hmsEngine().createProject("Grids", dir.toString(), "").createNewBasin("Mesa", "", false).acquire();
        for (String name : new String[] {"Sub-1", "Sub-2"}) {
            ((SubbasinElement) basin.createElement(name, ElementType.SUBBASIN)).setDiscretization(
                    Discretization.create("Mesa", DiscretizationType.STRUCTURED));
        }
        MainWindowFlowTest.waitForRows("Mesa", "Sub-1", "Sub-2");
        assertFilterChoices(openTable("Mesa", "DPM_StructuredDiscretization_L", "Sub-1"), "Sub-1", 2);
    }

    /**
     * Snowmelt > Temperature Index and Evapotranspiration > Monthly list a row per subbasin of the
     * met model's basin; a monthly rate applied is the met model's and is kept on reopening.
     */
    @Test
    void metTablesListTheSubbasinsAndApply(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Climate", dir.toString(), "");
        Basin basin = project.createNewBasin("Ridge", "", false).acquire();
        for (String name : new String[] {"Sub-1", "Sub-2", "Sub-3"}) {
            basin.createElement(name, ElementType.SUBBASIN);
        }
        MetModel met = project.createNewMet("Weather", "", false).getModel();
        met.addBasin("Ridge");
        met.setSnowMethod(SnowMethod.TEMPERATURE_INDEX, null);
        met.setEvapotranspirationMethod(EvapotranspirationMethod.MONTHLY_EVAP);
        JFrame snow = openMetTable("SPM_TemperatureIndex_L");
        assertEquals(3, ((JTable) find(snow.getContentPane(), JTable.class, 0)).getRowCount());
        SwingUtilities.invokeAndWait(snow::dispose);
        JFrame evap = openMetTable("EtPM_TemperatureIndex_L");
        JTable table = (JTable) find(evap.getContentPane(), JTable.class, 0);
        assertEquals(3, table.getRowCount());
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt("4", 1, 1);
            findButton(evap.getContentPane(), Messages.get("Global_Apply")).doClick();
        });
        String name = String.valueOf(table.getValueAt(1, 0));
        assertEquals(4, ((MonthlyValues) met.getElement(name).getEvapData()).getRate(1).value(), 1e-9);
        SwingUtilities.invokeAndWait(evap::dispose);
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        waitFor(() -> Hms.hmsEngine().project() != project);
        MetModel reopened = Hms.hmsEngine().project().getMetProxy("Weather").getModel();
        assertEquals(4, ((MonthlyValues) reopened.getElement(name).getEvapData()).getRate(1).value(), 1e-9);
        MainWindowFlowTest.waitForTasks();
    }

    /** Snowmelt > Temperature Index: text that is no number typed as the dry melt rate leaves the cell as it was. */
    @Test
    void snowTableLeavesARateThatIsNoNumber(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Melt", dir.toString(), "");
        project.createNewBasin("Ridge", "", false).acquire().createElement("Sub-1", ElementType.SUBBASIN);
        MetModel met = project.createNewMet("Weather", "", false).getModel();
        met.addBasin("Ridge");
        met.setSnowMethod(SnowMethod.TEMPERATURE_INDEX, null);
        JFrame snow = openMetTable("SPM_TemperatureIndex_L");
        JTable table = (JTable) find(snow.getContentPane(), JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt("4", 0, 13);
            table.setValueAt("abc", 0, 13);
        });
        assertEquals("4", table.getValueAt(0, 13));
        SwingUtilities.invokeAndWait(snow::dispose);
    }

    /**
     * Snowmelt > Gridded Temperature Index shows its gridded rows, also for subbasins whose rows the
     * temperature index table made before the met model's method changed.
     */
    @Test
    void griddedSnowTableShowsItsRows(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Snowfields", dir.toString(), "");
        Basin basin = project.createNewBasin("Peaks", "", false).acquire();
        for (String name : new String[] {"Sub-1", "Sub-2", "Sub-3"}) {
            basin.createElement(name, ElementType.SUBBASIN);
        }
        MetModel met = project.createNewMet("Weather", "", false).getModel();
        met.addBasin("Peaks");
        met.setSnowMethod(SnowMethod.TEMPERATURE_INDEX, null);
        JFrame index = openMetTable("SPM_TemperatureIndex_L");
        SwingUtilities.invokeAndWait(index::dispose);
        met.setSnowMethod(SnowMethod.GRIDDED_TEMPERATURE_INDEX, null);
        JFrame gridded = openMetTable("SPM_GriddedTemperatureIndex_L");
        JTable table = (JTable) find(gridded.getContentPane(), JTable.class, 0);
        assertEquals(3, table.getRowCount());
        assertEquals("Sub-1", table.getValueAt(0, 0));
        SwingUtilities.invokeAndWait(gridded::dispose);
    }

    /**
     * Routing > Muskingum-Cunge shows the reach table of 001 MCungeTable (initial type ... index,
     * index flow, index celerity ... invert) with a row per reach of the method; the index method
     * and index celerity applied are the reach's route's.
     */
    @Test
    void muskingumCungeTableShowsTheIndexAndApplies(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Channels", dir.toString(), "");
        Basin basin = project.createNewBasin("Lowland", "", false).acquire();
        for (String name : new String[] {"Reach-1", "Reach-2"}) {
            ((Reach) basin.createElement(name, ElementType.REACH)).setRouteMethod(name.equals("Reach-1")
                    ? RouteMethod.MUSKINGUM_CUNGE : RouteMethod.MUSKINGUM);
        }
        JFrame frame = openTable("Lowland", "RPM_MuskCunge_L");
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        assertEquals(1, table.getRowCount());
        assertEquals(MCungeTable.INDEX, table.getColumnName(9));
        assertEquals(Messages.get("Global_MCunge_IndexFlow"), table.getValueAt(0, 9));
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt(Messages.get("Global_MCunge_IndexCelerity"), 0, 9);
            table.setValueAt("1.5", 0, 11);
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
        });
        MuskingumCungeRoute route = (MuskingumCungeRoute) ((Reach) basin.getElement("Reach-1")).getRoute();
        assertEquals(IndexMethod.INDEX_CELERITY, route.getIndexMethod());
        assertEquals(1.5, route.getIndexCelerity().value(), 1e-9);
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /**
     * A basin in U.S. units (Unit System 1) of an SI project: Routing > Muskingum-Cunge heads its
     * length column by the basin's U.S. header (it took the project's SI one), and Canopy > Simple
     * opens with the U.S. canopy storage header (its panel looked the SI one up and threw).
     */
    @Test
    void tablesOfAUsBasinInAnSiProjectHaveUsHeaders(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = Hms.hmsEngine().createProject("Feet", dir.toString(), "").createNewBasin("Lowland", "", false).acquire();
        basin.setUnitSystem(1);
        ((Reach) basin.createElement("Reach-1", ElementType.REACH)).setRouteMethod(RouteMethod.MUSKINGUM_CUNGE);
        ((SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN)).setCanopyMethod(GriddingMode.SIMPLE);
        JFrame frame = openTable("Lowland", "RPM_MuskCunge_L");
        assertEquals(Messages.get("Global_MCunge_Length_En"), ((JTable) find(frame.getContentPane(), JTable.class, 0)).getColumnName(3));
        SwingUtilities.invokeAndWait(frame::dispose);
        JFrame canopy = openTable("Lowland", "CPM_SimpleCanopy_L");
        assertEquals(Messages.get("Global_DynamicCanopy_CanopyStore_En"), ((JTable) find(canopy.getContentPane(), JTable.class, 0)).getColumnName(2));
        SwingUtilities.invokeAndWait(canopy::dispose);
    }

    /**
     * Routing > Muskingum-Cunge opened with Reach-1 selected shows its row; No Filter chosen shows
     * all three Muskingum-Cunge reaches, the selection filter chosen again Reach-1 alone.
     */
    @Test
    void muskingumCungeTableShowsEveryRowWithNoFilter(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = Hms.hmsEngine().createProject("Rivers", dir.toString(), "").createNewBasin("Delta", "", false).acquire();
        for (String name : new String[] {"Reach-1", "Reach-2", "Reach-3"}) {
            ((Reach) basin.createElement(name, ElementType.REACH)).setRouteMethod(RouteMethod.MUSKINGUM_CUNGE);
        }
        MainWindowFlowTest.waitForRows("Delta", "Reach-1", "Reach-2", "Reach-3");
        assertFilterChoices(openTable("Delta", "RPM_MuskCunge_L", "Reach-1"), "Reach-1", 3);
    }

    /** The table window shows the selected element alone, all the rows with No Filter, it alone again with the selection filter. */
    private static void assertFilterChoices(JFrame frame, String selected, int all) throws Exception {
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        JComboBox<?> filter = (JComboBox<?>) find(frame.getContentPane(), JComboBox.class, 0);
        assertEquals(List.of(selected), IntStream.range(0, table.getRowCount()).mapToObj(r -> table.getValueAt(r, 0)).toList());
        SwingUtilities.invokeAndWait(() -> filter.setSelectedItem(NoFilter.getFilterName()));
        assertEquals(all, table.getRowCount());
        SwingUtilities.invokeAndWait(() -> filter.setSelectedItem(SelectionFilter.getFilterName()));
        assertEquals(List.of(selected), IntStream.range(0, table.getRowCount()).mapToObj(r -> table.getValueAt(r, 0)).toList());
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /**
     * Channel Sediment > Linear Reservoir opens the reach sediment table with a row per reach of
     * that method; a retention time applied reaches the reach's route.
     */
    @Test
    void channelSedimentTableApplies(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Sediments", dir.toString(), "");
        Basin basin = project.createNewBasin("Delta", "", false).acquire();
        for (String name : new String[] {"Reach-1", "Reach-2"}) {
            ((Reach) basin.createElement(name, ElementType.REACH)).setSedimentRouteMethod(
                    name.equals("Reach-1") ? SedimentRouteMethod.LINEAR_RESERVOIR : SedimentRouteMethod.FISCHER);
        }
        MainWindowFlowTest.waitForRows("Delta", "Reach-1", "Reach-2");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Delta"));
        JMenuItem map = actionItem(Hms.hmsFrame().getJMenuBar(), "ViewMapAction");
        waitFor(map::isEnabled);
        SwingUtilities.invokeAndWait(map::doClick);
        JMenuItem item = deepItem(Hms.hmsFrame().getJMenuBar(), "SPM_LinRes_L");
        waitFor(item::isEnabled);
        SwingUtilities.invokeAndWait(item::doClick);
        DiameterPercentTable[] dialog = new DiameterPercentTable[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof DiameterPercentTable d && d.isShowing()) {
                    dialog[0] = d;
                }
            }
            return dialog[0] != null;
        });
        JTable table = (JTable) find(dialog[0].getContentPane(), JTable.class, 0);
        assertEquals(1, table.getRowCount());
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt("2", 0, 1);
            findButton(dialog[0].getContentPane(), Messages.get("Global_Apply")).doClick();
        });
        LinearReservoirRoute route = (LinearReservoirRoute) ((Reach) basin.getElement("Reach-1"))
                .getSedimentModel().getRouteMethod();
        assertEquals(2.0, route.getRetention(GrainType.CLAY.ordinal()).value(), 1e-9);
        SwingUtilities.invokeAndWait(dialog[0]::dispose);
    }

    /**
     * Erosion > Build-Up Wash-Off lists a row per subbasin of that method with its build-up and
     * wash-off parameters; a maximum solids applied is the subbasin's. MUSLE opens its own table.
     */
    @Test
    void buildUpWashOffTableApplies(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Streets", dir.toString(), "");
        Basin basin = project.createNewBasin("Urban", "", false).acquire();
        for (String name : new String[] {"Sub-1", "Sub-2", "Sub-3"}) {
            ((SubbasinElement) basin.createElement(name, ElementType.SUBBASIN)).setErosionMethod(name.equals("Sub-2")
                    ? ErosionMethod.MUSLE : ErosionMethod.BUILD_UP_WASH_OFF);
        }
        JFrame frame = openTable("Urban", "EPM_BuildWash_L");
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        assertEquals(2, table.getRowCount());
        assertEquals("Maximum Solids", table.getColumnName(3));
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt("50", 1, 3);
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
        });
        SubbasinElement sub = (SubbasinElement) basin.getElement(String.valueOf(table.getValueAt(1, 0)));
        assertEquals(50, ((EbwModel) sub.getErosion()).getMaxSolids().getValue().value(), 1e-9);
        SwingUtilities.invokeAndWait(frame::dispose);
        SwingUtilities.invokeAndWait(deepItem(Hms.hmsFrame().getJMenuBar(), "EPM_MUSLE_L")::doClick);
        ErosionPanel[] musle = new ErosionPanel[1];
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(
                w -> w instanceof ErosionPanel p && p.isShowing() && (musle[0] = p) != null));
        assertEquals(1, ((JTable) find(musle[0].getContentPane(), JTable.class, 0)).getRowCount());
        SwingUtilities.invokeAndWait(musle[0]::dispose);
    }

    /**
     * Erosion > LA Debris Flow, MSDPM and USGS Long-Term each list a row per subbasin of the method
     * with its parameters as the basin file names them; a value applied is the subbasin's.
     */
    @Test
    void debrisAndLongTermErosionTablesApply(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Burns", dir.toString(), "");
        Basin basin = project.createNewBasin("Canyon", "", false).acquire();
        ErosionMethod[] methods = {ErosionMethod.LA_DEBRIS_FLOW, ErosionMethod.LA_DEBRIS_FLOW, ErosionMethod.MSDPM,
            ErosionMethod.USGS_LONG_TERM};
        for (int i = 0; i < methods.length; i++) {
            ((SubbasinElement) basin.createElement("Sub-" + (i + 1), ElementType.SUBBASIN)).setErosionMethod(methods[i]);
        }
        SubbasinElement debris = applyErosion(basin, "EPM_LA_Debris_Flow_L", 2, "Relief Ratio", "150");
        assertEquals(150, ((ElaModel) debris.getErosion()).getReliefRatio().getValue().value(), 1e-9);
        SubbasinElement msdpm = applyErosion(basin, "EPM_MSDPM_L", 1, "Rainfall Intensity", "0.8");
        assertEquals(0.8, ((MsdpmModel) msdpm.getErosion()).getIntensity().getValue().value(), 1e-9);
        SubbasinElement longTerm = applyErosion(basin, "EPM_USGS_LT_L", 1, "Total Burn Area", "2.5");
        assertEquals(2.5, ((LongTermErosion) longTerm.getErosion()).getTotalBurnArea().getValue().value(), 1e-9);
    }

    /**
     * Parameters > Loss > Change on a delineated basin whose subbasin characteristics are computed:
     * the subbasins take the method and their characteristics and flow paths stay.
     */
    @Test
    void changedMethodKeepsTheSubbasinCharacteristics(@TempDir Path dir) throws Exception {
        close();
        Basin basin = GisTerrainFlowTest.characterized(dir);
        BasinFileManager files = basin.getFileManager();
        Set<?> statistics = files.getFeatureIds("subbasin_statistics"), paths = files.getFeatureIds("longest_flowpath");
        MainWindowFlowTest.answer(JOptionPane.YES_OPTION);
        SwingUtilities.invokeLater(deepItem(Hms.hmsFrame().getJMenuBar(), "PM_Change_SubbasinLoss_L")::doClick);
        JDialog dialog = MainWindowFlowTest.dialog(Messages.getString("PM_Change_SubbasinLoss_L"));
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) find(dialog.getContentPane(), JComboBox.class, 0)).setSelectedItem(LossMethodType.INITIAL_CONSTANT);
            findButton(dialog.getContentPane(), Messages.getString("Global_OK")).doClick();
        });
        Subbasin2 sub = (Subbasin2) basin.getElements(ElementType.SUBBASIN).get(0);
        waitFor(() -> sub.getLossRateMethod() == LossMethodType.INITIAL_CONSTANT);
        assertEquals(statistics, files.getFeatureIds("subbasin_statistics"));
        assertEquals(paths, files.getFeatureIds("longest_flowpath"));
    }

    /** Parameters > Transform > Change with no element selected: only the subbasin selected in the dialog's list changes. */
    @Test
    void changeTransformFollowsTheListSelection(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        assertEquals(List.of(TransformMethod.SNYDER, TransformMethod.SNYDER, TransformMethod.CLARK),
                changedTransforms(dir, TransformMethod.SNYDER, null, TransformMethod.CLARK, 2));
    }

    /**
     * Transform > Clark's calculator on a delineated basin whose characteristics are typed in
     * (relief 120 M, longest flow path 3 KM): [BasinReliefM] / 10 + [LongestFlowpathLengthKm] fills
     * 15 in every row.
     */
    @Test
    void clarkCalculatorTakesACharacteristicWithAUnit(@TempDir Path dir) throws Exception {
        close();
        clarkSubbasinsTyped(dir, -1);
        assertClarkCalculatorFillsFifteen();
    }

    /** The same project saved and opened again: the Clark table's calculator fills the same 15. */
    @Test
    void clarkCalculatorIsOfferedAfterAReopen(@TempDir Path dir) throws Exception {
        close();
        clarkSubbasinsTyped(dir, -1);
        Project project = Hms.hmsEngine().project();
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        waitFor(() -> Hms.hmsEngine().project() != project);
        assertClarkCalculatorFillsFifteen();
    }

    /**
     * A basin in U.S. units (its file's Unit System 1) of an SI project: the Clark calculator offers
     * its characteristics in MI and FT, and its first field inserted, the longest flow path typed as
     * 3 MI, fills 3 in every row.
     */
    @Test
    void clarkCalculatorOffersTheFieldsOfAUsBasin(@TempDir Path dir) throws Exception {
        close();
        clarkSubbasinsTyped(dir, 1);
        JFrame frame = openTable("B1", "TPM_Clark_L");
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        SwingUtilities.invokeLater(findButton(frame.getContentPane(), Messages.get("Global_Calculate"))::doClick);
        JDialog calculator = MainWindowFlowTest.dialog(Messages.get("Expression_Calculator_Title"));
        JComboBox<?> fields = (JComboBox<?>) find(calculator.getContentPane(), JComboBox.class, 1);
        SwingUtilities.invokeAndWait(() -> {
            fields.setSelectedIndex(0);
            findButton(fields.getParent(), Messages.get("Expression_Calculator_Insert")).doClick();
        });
        SwingUtilities.invokeLater(findButton(calculator.getContentPane(), Messages.get("Expression_Calculator_Calculate"))::doClick);
        waitFor(() -> IntStream.range(0, table.getRowCount()).noneMatch(row -> "".equals(table.getValueAt(row, 1))));
        assertEquals(3, Double.parseDouble(String.valueOf(table.getValueAt(0, 1))), 1e-9);
        SwingUtilities.invokeAndWait(() -> {
            calculator.dispose();
            frame.dispose();
        });
    }

    /**
     * A delineated basin of the unit system given (-1: the project's) whose subbasin characteristics,
     * in the table GIS > Subbasin Characteristics shows, are typed in (longest flow path 3, relief
     * 120) and applied; its subbasins then take the Clark transform.
     */
    private static void clarkSubbasinsTyped(Path dir, int unitSystem) throws Exception {
        Basin basin = GisMenuFlowTest.delineated(dir);
        basin.setUnitSystem(unitSystem);
        SwingUtilities.invokeLater(deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("STPM_SubbasinCharacteristics_L"))::doClick);
        JTable[] characteristics = new JTable[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JTable t = w.isShowing() ? (JTable) find(w, JTable.class, 0) : null;
                characteristics[0] = t != null && t.getModel() instanceof SubbasinTableModel ? t : characteristics[0];
            }
            return characteristics[0] != null && characteristics[0].getRowCount() > 0;
        });
        JTable typed = characteristics[0];
        Window window = SwingUtilities.getWindowAncestor(typed);
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < typed.getRowCount(); row++) {
                typed.getModel().setValueAt("3", row, 1);
                typed.getModel().setValueAt("120", row, 8);
            }
            findButton(window, Messages.get("Global_Apply")).doClick();
            window.dispose();
        });
        for (BasinElement4 sub : basin.getElements(ElementType.SUBBASIN)) {
            ((Subbasin2) sub).setTransformMethod(TransformMethod.CLARK);
        }
    }

    /**
     * Transform > Clark's calculator on B1 with [BasinReliefM] / 10 + [LongestFlowpathLengthKm] fills
     * 15 in the row of each of the delineation's 13 subbasins.
     */
    private static void assertClarkCalculatorFillsFifteen() throws Exception {
        JFrame frame = openTable("B1", "TPM_Clark_L");
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        SwingUtilities.invokeLater(findButton(frame.getContentPane(), Messages.get("Global_Calculate"))::doClick);
        JDialog calculator = MainWindowFlowTest.dialog(Messages.get("Expression_Calculator_Title"));
        SwingUtilities.invokeAndWait(() -> ((JTextArea) find(calculator.getContentPane(), JTextArea.class, 0))
                .setText("[" + Messages.get("BasinReliefM") + "] / 10 + [" + Messages.get("LongestFlowpathLengthKm") + "]"));
        SwingUtilities.invokeLater(findButton(calculator.getContentPane(), Messages.get("Expression_Calculator_Calculate"))::doClick);
        waitFor(() -> IntStream.range(0, table.getRowCount()).noneMatch(row -> "".equals(table.getValueAt(row, 1))));
        assertEquals(13, table.getRowCount());
        for (int row = 0; row < table.getRowCount(); row++) {
            assertEquals(15, Double.parseDouble(String.valueOf(table.getValueAt(row, 1))), 1e-9);
        }
        SwingUtilities.invokeAndWait(() -> {
            calculator.dispose();
            frame.dispose();
        });
    }

    /**
     * Transform > Clark with TC 3.0 and R 4 on both subbasins: Sub-1's TC typed 2.5 and Sub-2's R
     * 5.5, applied twice; the table and the transforms keep the values not typed.
     */
    @Test
    void clarkTableKeepsTheValuesNotTypedOnASecondApply(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        List<ClarkTransform> clarks = appliedTwice(dir, ClarkMethodType.SPECIFIED, ClarkTableModel.class, 1, 2);
        assertEquals(List.of("2.5", "4", "3.0", "5.5"), List.of(clarks.get(0).getTimeOfConcentration().toString(),
                clarks.get(0).getStorageCoefficient().toString(), clarks.get(1).getTimeOfConcentration().toString(),
                clarks.get(1).getStorageCoefficient().toString()));
    }

    /** The same on Transform > Clark's Maricopa table: Sub-1's flow path length and Sub-2's resistance typed. */
    @Test
    void clarkMaricopaTableKeepsTheValuesNotTypedOnASecondApply(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        List<ClarkTransform> clarks = appliedTwice(dir, ClarkMethodType.MARICOPA_COUNTY, ClarkBasinTableModel.class, 1, 3);
        assertEquals(List.of("2.5", "4", "3.0", "5.5"), List.of(clarks.get(0).getFlowpathLength().toString(),
                clarks.get(0).getResistanceCoefficient().toString(), clarks.get(1).getFlowpathLength().toString(),
                clarks.get(1).getResistanceCoefficient().toString()));
    }

    /**
     * The same on Transform > Clark's Variable table: Sub-1's TC and Sub-2's index excess typed;
     * opened again, it shows Sub-2's 5.5, the R curve named on Sub-1 shows as changed, and the TC
     * and R curves named on Sub-1 and applied twice are the transform's.
     */
    @Test
    void clarkVariableTableKeepsTheIndexExcessAndCurves(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        List<ClarkTransform> clarks = appliedTwice(dir, ClarkMethodType.VARIABLE, ClarkVariableTableModel.class, 1, 3);
        JFrame frame = openTable("Lag", "TPM_Clark_L");
        JTable table = IntStream.range(0, 3).mapToObj(i -> (JTable) find(frame.getContentPane(), JTable.class, i))
                .filter(t -> t.getModel() instanceof ClarkVariableTableModel).findFirst().orElseThrow();
        int sub1 = "Sub-1".equals(table.getValueAt(0, 0)) ? 0 : 1;
        assertEquals("5.5", table.getValueAt(1 - sub1, 3));
        SwingUtilities.invokeAndWait(() -> {
            table.getModel().setValueAt("Tc Excess", sub1, 4);
            table.getModel().setValueAt("R Excess", sub1, 5);
        });
        assertTrue(((ClarkVariableTableModel) table.getModel()).isEditable(sub1, 5));
        SwingUtilities.invokeAndWait(() -> {
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
            frame.dispose();
        });
        assertEquals(List.of("2.5", "4", "Tc Excess", "R Excess", "5.5"), List.of(
                clarks.get(0).getTimeOfConcentration().toString(), clarks.get(0).getIndexExcessValue().toString(),
                clarks.get(0).getExcessTcCurve(), clarks.get(0).getExcessRCurve(),
                clarks.get(1).getIndexExcessValue().toString()));
    }

    /** Transform > Clark's tabs are titled Specified, Variable and Maricopa County, Transform > S-Graph's first Specified. */
    @Test
    void clarkAndSGraphTabsHaveTitles(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = Hms.hmsEngine().createProject("Tabs", dir.toString(), "").createNewBasin("Titled", "", false).acquire();
        ((Subbasin2) basin.createElement("Sub-1", ElementType.SUBBASIN)).setTransformMethod(TransformMethod.CLARK);
        ((Subbasin2) basin.createElement("Sub-2", ElementType.SUBBASIN)).setTransformMethod(TransformMethod.S_GRAPH_TRANSFORM);
        JFrame clark = openTable("Titled", "TPM_Clark_L");
        JTabbedPane tabs = (JTabbedPane) find(clark.getContentPane(), JTabbedPane.class, 0);
        assertEquals(List.of("Specified", Messages.get("Global_Clark_Tab_Variable"), "Maricopa County"),
                List.of(tabs.getTitleAt(0), tabs.getTitleAt(1), tabs.getTitleAt(2)));
        SwingUtilities.invokeAndWait(clark::dispose);
        JFrame sGraph = openTable("Titled", "TPM_SGraph_L");
        assertEquals("Specified", ((JTabbedPane) find(sGraph.getContentPane(), JTabbedPane.class, 0)).getTitleAt(0));
        SwingUtilities.invokeAndWait(sGraph::dispose);
    }

    /**
     * Sub-1 and Sub-2 of the Clark method given hold 3.0 and 4 in the two columns given of its
     * Transform > Clark table; 2.5 typed in Sub-1's first, 5.5 in Sub-2's second and Apply pressed
     * twice, the table keeps 2.5, 4, 3.0, 5.5; the transforms.
     */
    private static List<ClarkTransform> appliedTwice(Path dir, ClarkMethodType method, Class<?> model, int first,
            int second) throws Exception {
        Basin basin = Hms.hmsEngine().createProject("Clarks", dir.toString(), "").createNewBasin("Lag", "", false).acquire();
        List<ClarkTransform> clarks = new ArrayList<>();
        for (String name : new String[] {"Sub-1", "Sub-2"}) {
            Subbasin2 sub = (Subbasin2) basin.createElement(name, ElementType.SUBBASIN);
            sub.setTransformMethod(TransformMethod.CLARK);
            ClarkTransform clark = (ClarkTransform) sub.getTransformParameters();
            clark.setClarkMethod(method);
            clark.setTc(new HecDouble("3.0"));
            clark.setStorage(new HecDouble("4"));
            clark.setFlowPathLength(new HecDouble("3.0"));
            clark.setResistance(new HecDouble("4"));
            clark.setIndexExcess(new HecDouble("4"));
            clarks.add(clark);
        }
        JFrame frame = openTable("Lag", "TPM_Clark_L");
        JTable table = IntStream.range(0, 3).mapToObj(i -> (JTable) find(frame.getContentPane(), JTable.class, i))
                .filter(t -> model.isInstance(t.getModel())).findFirst().orElseThrow();
        int sub1 = "Sub-1".equals(table.getValueAt(0, 0)) ? 0 : 1;
        SwingUtilities.invokeAndWait(() -> {
            table.getModel().setValueAt("2.5", sub1, first);
            table.getModel().setValueAt("5.5", 1 - sub1, second);
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
        });
        assertEquals(List.of("2.5", "4", "3.0", "5.5"), List.of(table.getValueAt(sub1, first), table.getValueAt(sub1, second),
                table.getValueAt(1 - sub1, first), table.getValueAt(1 - sub1, second)));
        SwingUtilities.invokeAndWait(frame::dispose);
        return clarks;
    }

    /** Transform > Change after the Clark table was opened and closed: every subbasin selected takes the method. */
    @Test
    void changeTransformAfterTheClarkTableChangesEverySubbasin(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        assertEquals(List.of(TransformMethod.SNYDER, TransformMethod.SNYDER, TransformMethod.SNYDER),
                changedTransforms(dir, TransformMethod.CLARK, "TPM_Clark_L", TransformMethod.SNYDER, 0));
    }

    /**
     * A new project's basin of three subbasins of the method given, on its map, with the table of the
     * item opened and closed first when one is named; Parameters > Transform > Change, answered Yes,
     * sets the method chosen for the dialog's list rows from the first given to the last: the
     * subbasins' methods in the list's order.
     */
    private static List<TransformMethod> changedTransforms(Path dir, TransformMethod from, String tableKey,
            TransformMethod to, int first) throws Exception {
        Basin basin = Hms.hmsEngine().createProject("Shapes", dir.toString(), "").createNewBasin("Hills", "", false).acquire();
        for (String name : new String[] {"Sub-1", "Sub-2", "Sub-3"}) {
            ((Subbasin2) basin.createElement(name, ElementType.SUBBASIN)).setTransformMethod(from);
        }
        MainWindowFlowTest.waitForRows("Hills", "Sub-1", "Sub-2", "Sub-3");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Hills"));
        JMenuItem map = actionItem(Hms.hmsFrame().getJMenuBar(), "ViewMapAction");
        waitFor(map::isEnabled);
        SwingUtilities.invokeAndWait(map::doClick);
        if (tableKey != null) {
            SwingUtilities.invokeAndWait(openTable("Hills", tableKey)::dispose);
        }
        JMenuItem change = deepItem(Hms.hmsFrame().getJMenuBar(), "PM_Change_SubbasinTransform_L");
        waitFor(change::isEnabled);
        MainWindowFlowTest.answer(JOptionPane.YES_OPTION);
        SwingUtilities.invokeLater(change::doClick);
        JDialog dialog = MainWindowFlowTest.dialog(Messages.getString("PM_Change_SubbasinTransform_L"));
        JList<?> list = (JList<?>) find(dialog.getContentPane(), JList.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) find(dialog.getContentPane(), JComboBox.class, 0)).setSelectedItem(to);
            list.setSelectionInterval(first, 2);
            findButton(dialog.getContentPane(), Messages.getString("Global_OK")).doClick();
        });
        return IntStream.range(0, 3).mapToObj(i -> ((Subbasin2) basin.getElement(
                String.valueOf(list.getModel().getElementAt(i)))).getTransformMethod()).toList();
    }

    /** Opens the erosion table of the item, checks its row count, applies the value to the last row's column. */
    private static SubbasinElement applyErosion(Basin basin, String itemKey, int rows, String column, String value)
            throws Exception {
        JFrame frame = openTable(basin.getName(), itemKey);
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        assertEquals(rows, table.getRowCount());
        int col = table.getColumnModel().getColumnIndex(column);
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt(value, rows - 1, col);
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
        });
        SubbasinElement sub = (SubbasinElement) basin.getElement(String.valueOf(table.getValueAt(rows - 1, 0)));
        SwingUtilities.invokeAndWait(frame::dispose);
        return sub;
    }

    /** Selects the met model and clicks the Parameters item; the table window it opens. */
    private static JFrame openMetTable(String itemKey) throws Exception {
        MainWindowFlowTest.waitForRows("Weather");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Weather"));
        JMenuItem item = deepItem(Hms.hmsFrame().getJMenuBar(), itemKey);
        waitFor(item::isEnabled);
        SwingUtilities.invokeAndWait(item::doClick);
        JFrame[] frame = new JFrame[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JFrame f && f.isShowing() && f.getTitle().endsWith("[Weather]")) {
                    frame[0] = f;
                }
            }
            return frame[0] != null;
        });
        return frame[0];
    }
}
