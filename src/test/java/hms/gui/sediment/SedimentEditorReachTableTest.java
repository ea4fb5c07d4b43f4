/*
 * Each test builds a one-reach basin with a chosen sediment route method, writes into a reach
 * sediment panel's table model at fixed column indexes, commits, and then checks the reach's
 * sediment model. The helpers judge an edit by its effect: routedClay feeds 100 units of clay into
 * the reach for one step through the fixed channel that channel builds, and reports how much
 * leaves. clayGrade finds which grade index holds clay under the reach's grade scale. routedClay
 * sets its windows and calls prepare on every call, so it can be run again after a commit to see
 * the new parameters.
 */
package hms.gui.sediment;

import hms.Messages;
import hms.gui.listeners.ReachTablePanel;
import hms.model.Parameter2;
import hms.model.Project;
import hms.model.TimeStep;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.Reach;
import hms.model.basin.kwave.BasinChannel;
import hms.model.basin.kwave.KWaveChannel;
import hms.model.basin.kwave.RouteSedimentAdapter;
import hms.model.basin.sediment.ComputeBuffer;
import hms.model.basin.sediment.DepositionLimitMethod;
import hms.model.basin.sediment.ErosionLimitMethod;
import hms.model.basin.sediment.FischerRoute;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.LinearReservoirRoute;
import hms.model.basin.sediment.ModelVersion;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.element.ElementType;
import hms.util.PropertyEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/** The reach sediment tables: edits go to the reach's sediment model. */
class SedimentEditorReachTableTest {

    /**
     * Start of the two-hour, 60-minute-step window that every routedClay call sets on the reach's
     * series.
     */
    private static final LocalDateTime START = LocalDateTime.of(2020, 1, 1, 0, 0);

    /**
     * Choosing the effective-depth deposition limit in the table, with an average temperature and
     * a bed width, reaches the sediment model on commit; a clay load that all settled on the bed
     * with no deposition limit now partly passes the reach.
     */
    @Test
    void depositionLimitEditedInTheTableChangesTheRoutedLoad(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        ModelRegistry.initializeStores("P", new HashMap<>());
        Basin basin = new Basin("Basin 1", "", "");
        Reach reach = (Reach) basin.createElement("Reach-1", ElementType.REACH);
        // The SIMPLE_4 grade scale fixes the grades that clayGrade then searches for clay.
        reach.getSedimentSettings().setGradeScale(ModelVersion.SIMPLE_4);
        reach.setSedimentRouteMethod(SedimentRouteMethod.NONE);
        // The model is fetched before the panel opens and is checked after the commit, so the test
        // requires the panel to change this same object rather than replace it.
        hms.model.basin.sediment.BasinModel model = reach.getSedimentModel();
        int clay = clayGrade(reach);
        // Baseline with no deposition limit: all 100 units settle and 0 leave.
        assertEquals(0.0, routedClay(reach, clay), 1e-9, "no limit: the whole load settles");

        SedimentReachPanel panel = new SedimentReachPanel(project, new BasinModel(basin), List.of("Reach-1"), false);
        TableModel cells = panel.table.getModel();
        assertEquals(1, cells.getRowCount());
        // Column 3 is the deposition limit method; choosing effective depth fills column 4 with
        // the average temperature choice, as the next line checks.
        cells.setValueAt(Messages.get("Global_SedimentNONEReach_EffectiveDepth"), 0, 3);
        assertEquals(Messages.get("Global_SedimentNONEReach_Average"), cells.getValueAt(0, 4));
        // Column 5 takes the temperature 12 and column 7 the bed width 15, as the model checks
        // below confirm.
        cells.setValueAt("12", 0, 5);
        cells.setValueAt("15", 0, 7);
        // The false argument is passed as given; a true result means every edited value was
        // applied.
        assertTrue(panel.commitValues(false));
        panel.dispose();

        // The table's effective-depth label is stored in the model as the FALL_VELOCITY method.
        assertEquals(DepositionLimitMethod.FALL_VELOCITY, model.getDepositionLimiter().getMethod());
        assertEquals(12.0, model.getTempAverage().value(), 1e-9);
        assertEquals(15.0, model.getBedWidth().value(), 1e-9);
        double routed = routedClay(reach, clay);
        // Strictly between 0 and 100: part of the clay now passes and part still settles.
        assertTrue(routed > 0.0 && routed < 100.0, "routed " + routed);
    }

    /**
     * In the volume-ratio (SWAT) reach table a row naming a diameter table that is deleted shows no
     * table; the erosion limit and bed depth reach the model on commit; a bed factor that is not a
     * number makes the commit report failure but stops no other value.
     */
    @Test
    void volumeRatioTableWritesTheRowsAndReportsABadNumber(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        ModelRegistry.initializeStores("P", new HashMap<>());
        Basin basin = new Basin("Basin 1", "", "");
        Reach reach = (Reach) basin.createElement("Reach-1", ElementType.REACH);
        // Reach-2 gets no volume-ratio routing, so it must not appear in the table.
        basin.createElement("Reach-2", ElementType.REACH);
        reach.setSedimentRouteMethod(SedimentRouteMethod.SWAT);
        hms.model.basin.sediment.BasinModel model = reach.getSedimentModel();

        // With null in place of a name list, the row count below shows which reaches the panel
        // picks on its own.
        SwatReachSedimentPanel panel = new SwatReachSedimentPanel(project, new BasinModel(basin), null, false);
        TableModel cells = panel.table.getModel();
        assertEquals(1, cells.getRowCount(), "only the reach routing by volume ratio");
        // The diameter table has to exist in the paired data manager before the cell can name it.
        ModelRegistry.getPairedDataManager().createTable("Bed A", PairedDataType.DIAMETER_PERCENT_TABLE);
        cells.setValueAt("Bed A", 0, 1);
        // The table is deleted after the cell names it, and the cell then shows the no-table text
        // with no call on the panel.
        ModelRegistry.getPairedDataManager().removeRecord("Bed A", PairedDataType.DIAMETER_PERCENT_TABLE);
        assertEquals(Messages.get("Global_SedimentSWATReach_TableNoName"), cells.getValueAt(0, 1));
        // Column 2 is the erosion limit; the length-depth label becomes CHARACTERISTIC_LENGTH in
        // the model.
        cells.setValueAt(Messages.get("Global_SedimentSWATReach_LengthDepth"), 0, 2);
        cells.setValueAt("2.5", 0, 8);
        // Column 8 took the bed depth 2.5, and column 9 now gets a bed factor that is not a
        // number.
        cells.setValueAt("x", 0, 9);
        // The commit reports false because of "x", yet the checks below show that the erosion
        // limit and bed depth were still written.
        assertFalse(panel.applyEdits(false));
        panel.dispose();

        assertEquals(ErosionLimitMethod.CHARACTERISTIC_LENGTH, model.getErosionLimiter().getMethod());
        assertEquals(2.5, model.getBedDepth().value(), 1e-9);
    }

    /**
     * In the Fischer reach table a clay dispersion and travel time reach the reach's Fischer route
     * on commit, and the clay that passed within the hour now arrives around three hours later.
     */
    @Test
    void fischerTableTravelTimeDelaysTheRoutedLoad(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        ModelRegistry.initializeStores("P", new HashMap<>());
        Basin basin = new Basin("Basin 1", "", "");
        Reach reach = (Reach) basin.createElement("Reach-1", ElementType.REACH);
        reach.getSedimentSettings().setGradeScale(ModelVersion.SIMPLE_4);
        reach.setSedimentRouteMethod(SedimentRouteMethod.FISCHER);
        int clay = clayGrade(reach);

        FischerReachPanel panel = new FischerReachPanel(project, new BasinModel(basin), List.of("Reach-1"), false);
        TableModel cells = panel.table.getModel();
        // Column 15 sets the effective-depth limit and column 17 the temperature 12, so some clay
        // passes and the baseline is above zero.
        cells.setValueAt(Messages.get("Global_SedimentFischersReach_EffectiveDepth"), 0, 15);
        cells.setValueAt("12", 0, 17);
        assertTrue(panel.commitTable(false));
        // The baseline uses the Fischer defaults for clay dispersion and travel time.
        double passing = routedClay(reach, clay);

        // Column 1 takes the clay dispersion 10 and column 2 the clay travel time 3, which the
        // route check below reads back.
        cells.setValueAt("10", 0, 1);
        cells.setValueAt("3", 0, 2);
        assertTrue(panel.commitTable(false));
        panel.dispose();

        FischerRoute route = (FischerRoute) reach.getSedimentModel().getRouteMethod();
        assertEquals(3.0, route.getTravel(GrainType.CLAY).value(), 1e-9);
        // The same one-step run now gives less clay, because a three-hour travel time moves the
        // clay past the measured step.
        double delayed = routedClay(reach, clay);
        assertTrue(passing > 0.0 && delayed < passing, passing + " then " + delayed);
    }

    /**
     * In the linear reservoir reach table a clay retention time reaches the reach's route on
     * commit and holds back the clay of the first hour; a retention set on the route, and a
     * renamed diameter table, show in the table's row.
     */
    @Test
    void linearReservoirTableRetentionHoldsBackTheLoad(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        ModelRegistry.initializeStores("P", new HashMap<>());
        Basin basin = new Basin("Basin 1", "", "");
        Reach reach = (Reach) basin.createElement("Reach-1", ElementType.REACH);
        reach.getSedimentSettings().setGradeScale(ModelVersion.SIMPLE_4);
        reach.setSedimentRouteMethod(SedimentRouteMethod.LINEAR_RESERVOIR);
        int clay = clayGrade(reach);

        ReachTablePanel panel = new ReachTablePanel(project, new BasinModel(basin), List.of("Reach-1"), false);
        TableModel cells = panel.table.getModel();
        // The linear reservoir table places the deposition limit in column 9 and the temperature
        // in column 11.
        cells.setValueAt(Messages.get("Global_SedimentLinResReach_EffectiveDepth"), 0, 9);
        cells.setValueAt("12", 0, 11);
        assertTrue(panel.commitValues(false));
        double passing = routedClay(reach, clay);

        // Column 1 takes a clay retention of 2.
        cells.setValueAt("2", 0, 1);
        assertTrue(panel.commitValues(false));
        LinearReservoirRoute route = (LinearReservoirRoute) reach.getSedimentModel().getRouteMethod();
        // Retention is indexed by the grain type's ordinal, not by the grade index that clayGrade
        // returns.
        assertEquals(2.0, route.getRetention(GrainType.CLAY.ordinal()).value(), 1e-9);
        double held = routedClay(reach, clay);
        assertTrue(passing > 0.0 && held < passing, passing + " then " + held);

        // The silt retention is set on the route itself, not in the table; column 2 must show it
        // once pending events have run.
        route.setRetention(GrainType.SILT.ordinal(), "4");
        // An empty task flushes the event queue, so a change notice posted there reaches the table
        // before the cell is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(4.0, Double.parseDouble((String) cells.getValueAt(0, 2)), 1e-9);

        ModelRegistry.getPairedDataManager().createTable("Bed A", PairedDataType.DIAMETER_PERCENT_TABLE);
        // Column 7 names the bed diameter table, which was created first so that the name
        // resolves.
        cells.setValueAt("Bed A", 0, 7);
        assertTrue(panel.commitValues(false));
        assertEquals("Bed A", reach.getSedimentModel().getDiameterTable().getTableName());
        // After a rename through the manager, the row shows the new name with no commit.
        ModelRegistry.getPairedDataManager().updateRecordName("Bed A", "Bed B", PairedDataType.DIAMETER_PERCENT_TABLE);
        assertEquals("Bed B", cells.getValueAt(0, 7), "the row follows the renamed table");
        panel.dispose();
    }

    /**
     * Grade indexes depend on the grade scale, so the tests look up the clay grade here instead of
     * fixing a number; a scale with no clay fails the test with an AssertionError.
     */
    private static int clayGrade(Reach reach) {
        hms.model.basin.sediment.BasinModel model = reach.getSedimentModel();
        for (int g = 0; g < model.getHydraulics().getCount(); ++g) {
            if (model.getHydraulics().getGrade(g).getGrainType() == GrainType.CLAY) {
                return g;
            }
        }
        throw new AssertionError("no clay grade");
    }

    /** The clay leaving the reach in the first hour when 100 units of clay enter it. */
    private static double routedClay(Reach reach, int clay) {
        hms.model.basin.sediment.BasinModel model = reach.getSedimentModel();
        // Each of the three series gets the same two-hour window at 60-minute steps before the
        // run, so the step read below lies inside all of them.
        reach.getSedimentInflow().setWindow(START, START.plusHours(2), 60);
        reach.getSedimentRouteInflow().setWindow(START, START.plusHours(2), 60);
        reach.getSedimentDeposit().setWindow(START, START.plusHours(2), 60);
        // The route input is set and prepare is called on every run, so parameters committed since
        // the last run take effect.
        model.setRouteInput(channel());
        model.prepare();
        // The step used is the one after the step at START.
        TimeStep step = TimeStep.of(START, 60).next();
        // The buffer is sized from the model's grades, and only the clay grade is given a load of
        // 100.
        ComputeBuffer load = new ComputeBuffer(model.getHydraulics());
        load.set(clay, 100.0);
        reach.getSedimentInflow().setLoad(step, load);
        model.computeSediment(step);
        // The result is the clay in the sediment route inflow series at the same step that was
        // fed.
        return reach.getSedimentRouteInflow().getLoad(step).get(clay);
    }

    /**
     * Every run uses this channel: 5000 long, slope 0.001, Manning's n 0.035, width 20 and side
     * slope 0, with a constant discharge of 50, so changes in routed clay come only from the
     * sediment parameters.
     */
    private static RouteSedimentAdapter channel() {
        // The overridden applyParameter does nothing, so the channel keeps only the values read
        // from the block.
        KWaveChannel channel = new KWaveChannel(() -> 2, (BasinChannel) null) {
            @Override
            protected void applyParameter(Parameter2<?> parameter) {
            }
        };
        List<PropertyEntry> block = new ArrayList<>();
        block.add(new PropertyEntry("Length", "5000"));
        block.add(new PropertyEntry("Slope", "0.001"));
        block.add(new PropertyEntry("Mannings n", "0.035"));
        block.add(new PropertyEntry("Width", "20"));
        block.add(new PropertyEntry("Side Slope", "0"));
        channel.readParameters(block);
        // Dimensions are refreshed after the block is read, so they are computed from these
        // values.
        channel.refreshDimensions();
        RouteSedimentAdapter adapter = new RouteSedimentAdapter(channel);
        adapter.setDischarge(50.0);
        return adapter;
    }
}
