/*
 * GUI flow tests for the rule-based reservoir method in the basin element editor. Each test starts
 * the application, creates a project holding a basin "Upper" with a reservoir "Pond", and opens
 * the area editor with Rule Based chosen through ruleBasedTab. It then drives Swing widgets inside
 * SwingUtilities.invokeAndWait calls and checks the reservoir model, the written basin file or a
 * computed run. elevationStorage fills the storage part of the reservoir tab and saves. close
 * disposes the windows in every finally block. Tests are skipped rather than failed when no
 * display is available.
 */
package hms;

import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDoubleArray;
import hms.gui.combo.BasinOutflowComboBox;
import hms.gui.combo.DataListCombo;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.TextField;
import hms.gui.editor.BasinElementEditor;
import hms.gui.reservoir.release.ReleaseRuleView;
import hms.gui.widget.NumberField;
import hms.gui.widgets.IntSpinner;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reservoir;
import hms.model.basin.Source;
import hms.model.basin.SourceInflowMethod;
import hms.model.basin.hydraulics.GateMethod;
import hms.model.basin.hydraulics.SluiceGate;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.hydraulics.Weir;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.RuleBasedRoute;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.ReleaseRuleType;
import hms.model.basin.reservoir.ReservoirModel;
import hms.model.basin.sediment.StorageTableKind;
import hms.model.basin.sediment.StorageVariable;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.TableData;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assumptions.assumeFalse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A rule-based reservoir from the element editor (basin selected, Parameters > Area Editor):
 * choosing the method shows the rules tab (003 DailyElevationView), whose count adds a release
 * rule; the rule's tab (ReleaseRuleView) sets a minimum release, kept in the basin file; in the
 * run the pond, with no outlet of its own, releases the minimum while a source fills it. Its tab
 * shows the structure counts and include rows of 003's ElementReservoirEditor as controlled outflow
 * does, and a spillway and gate given under controlled outflow stay when Rule Based is chosen.
 */
class RuleBasedEditorFlowTest {

    @Test
    void releaseRuleCountedAndSetInTheEditorIsApplied(@TempDir Path dir) throws Exception {
        // assumeFalse marks the test as skipped on a headless machine, before any window is
        // created.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        // A one-element array lets the event-thread lambdas and the finally block share the
        // editor; it stays null if opening fails, which close allows for.
        BasinElementEditor[] editor = new BasinElementEditor[1];
        try {
            Project project = Hms.hmsEngine().createProject("Rules", dir.toString(), "");
            // The table is made before the editor opens, and elevationStorage later picks it by
            // the name "Pond ES".
            pondTable();
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            Reservoir[] made = new Reservoir[1];
            // the elements are added on the event thread, as the basin map adds them
            SwingUtilities.invokeAndWait(() -> {
                made[0] = (Reservoir) basin.createElement("Pond", ElementType.RESERVOIR);
                Source source = (Source) basin.createElement("Spring", ElementType.SOURCE);
                source.setInflowMethod(SourceInflowMethod.CONSTANT_FLOW);
                source.setConstantFlow(30.0);
                // A return of 0 from linkTo is taken as success in joining the source to the pond,
                // so the pond is filled at 30.0 during the run.
                assertEquals(0, source.linkTo(made[0], true));
            });
            Reservoir pond = made[0];
            editor[0] = ruleBasedTab();
            elevationStorage(editor[0], "102", () -> {
                // This runs inside elevationStorage's second event-thread call, before its save,
                // so the saved reservoir holds the one rule checked just below.
                IntSpinner rules = (IntSpinner) ModifiedPulsEditorFlowTest.after(editor[0].getTabs(), "RRB_Rules_L");
                rules.setValue(rules.getNextValue()); // the spinner's up arrow
            });
            assertEquals(1, ReservoirModel.of(pond).getRules().size());
            // the rules are shown again: a tab for the new rule
            SwingUtilities.invokeAndWait(() -> {
                // The first JList in the editor is the one whose selection shows the rules again.
                JList<?> list = (JList<?>) find(editor[0], JList.class, 0);
                // Clearing first ensures that selecting index 0 fires a selection change even if
                // index 0 was already selected, since JList fires nothing when the selection is
                // unchanged.
                list.clearSelection();
                list.setSelectedIndex(0);
            });
            SwingUtilities.invokeAndWait(() -> {
                ReleaseRuleView view = (ReleaseRuleView) find(editor[0].getTabs(), ReleaseRuleView.class, 0);
                ((SearchableComboBox<?>) ModifiedPulsEditorFlowTest.after(view, "RRB_RuleType_L"))
                        .setSelectedItem(ReleaseRuleType.MINIMUM_RELEASE_MAIN.getDisplayName());
            });
            // A separate invokeAndWait lets any events queued by the rule type change run first,
            // so the view and its field are looked up after the view has responded.
            SwingUtilities.invokeAndWait(() -> {
                ReleaseRuleView view = (ReleaseRuleView) find(editor[0].getTabs(), ReleaseRuleView.class, 0);
                ((NumberField) find(view, NumberField.class, 0)).setText("12.5");
                editor[0].save();
            });
            Path file = dir.resolve("Copy.basin");
            // A return of 0 from write is taken as success, and the file text must then hold the
            // value typed into the rule's field.
            assertEquals(0, basin.write(file.toString()));
            assertTrue(Files.readString(file).contains("Release Rule Value: 12.5"));
            ModifiedPulsEditorFlowTest.computeRun(project);
            TimeSeriesRecord outflow = pond.getOutflowRecord();
            TimeSeriesRecord storage = pond.findComputationAncestor().findData(SeriesTag.of(SeriesKind.STORAGE));
            // In each of periods 1 to 24 the pond releases exactly 12.5, while storage grows by
            // (30 - 12.5) * 3.6 = 63 over the previous period, starting from period 0.
            for (int i = 1; i <= 24; i++) {
                assertEquals(12.5, outflow.getValue(i), 1e-6, "period " + i);
                assertEquals(storage.getValue(i - 1) + (30.0 - 12.5) * 3.6, storage.getValue(i), 1e-3, "period " + i);
            }
        } finally {
            close(editor[0]);
        }
    }

    /** A controlled-outflow pond's gated spillway stays when Rule Based is chosen in its tab, which counts it. */
    @Test
    void spillwayAndGateKeptWhenSwitchedToRuleBased(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        BasinElementEditor[] editor = new BasinElementEditor[1];
        try {
            Project project = Hms.hmsEngine().createProject("Rules", dir.toString(), "");
            // This pond is set up directly in the model before the editor opens, with one
            // broad-crested spillway carrying a sluice gate.
            Reservoir pond = (Reservoir) project.createNewBasin("Upper", "", false).acquire().createElement("Pond", ElementType.RESERVOIR);
            ControlledOutflowRoute controlled = (ControlledOutflowRoute) pond.setRouteMethod(BasinOutflowType.CONTROLLED_OUTFLOW);
            controlled.setSpillwayCount(StructureType.BROAD_CRESTED_SPILLWAY, 1);
            controlled.getSpillway(0).addGate(GateMethod.SLUICE);
            editor[0] = ruleBasedTab();
            SwingUtilities.invokeAndWait(() -> {
                // The spillway count spinner in the Rule Based tab reads the 1 spillway set under
                // controlled outflow, and the dam break include row is present.
                assertEquals(1, ((IntSpinner) ModifiedPulsEditorFlowTest.after(editor[0].getTabs(), "ElementReservoir_Spillway_Count_L")).getValue());
                assertTrue(ModifiedPulsEditorFlowTest.after(editor[0].getTabs(), "ElementReservoir_DamBreak_Include_L") != null);
            });
            // Switching the method must leave a RuleBasedRoute on the pond that still carries the
            // sluice gate on its first spillway.
            RuleBasedRoute route = assertInstanceOf(RuleBasedRoute.class, pond.getRouteElement());
            assertInstanceOf(SluiceGate.class, route.getSpillway(0).getGate(1));
        } finally {
            close(editor[0]);
        }
    }

    /** A spillway counted in a rule-based pond's tab passes Q = C L H^1.5 over its crest: 1.7 * 10 * 0.2^1.5. */
    @Test
    void spillwayCountedInTheRuleBasedTabIsComputed(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        BasinElementEditor[] editor = new BasinElementEditor[1];
        try {
            Project project = Hms.hmsEngine().createProject("Rules", dir.toString(), "");
            pondTable();
            Reservoir pond = (Reservoir) project.createNewBasin("Upper", "", false).acquire().createElement("Pond", ElementType.RESERVOIR);
            editor[0] = ruleBasedTab();
            elevationStorage(editor[0], "101", () -> ((IntSpinner) ModifiedPulsEditorFlowTest.after(editor[0].getTabs(),
                    "ElementReservoir_Spillway_Count_L")).setValue(1));
            // The spillway counted in the tab is the first structure of the rule-based route; its
            // size is set in the model after the save.
            Weir spillway = (Weir) ((RuleBasedRoute) pond.getRouteElement()).getStructures().get(0);
            spillway.setLength(10);
            spillway.setCrestElevation(100.8);
            spillway.setCoefficient(1.7);
            ModifiedPulsEditorFlowTest.computeRun(project);
            // With initial elevation 101 and crest 100.8 the head is 0.2, so the first outflow is
            // 1.7 * 10 * 0.2^1.5, about 1.52.
            assertEquals(1.7 * 10 * Math.pow(0.2, 1.5), pond.getOutflowRecord().getValue(0), 1e-9);
        } finally {
            close(editor[0]);
        }
    }

    /** A spillway counted in the reservoir tab has its tab at once: Spillway 1 under Rule Based, Spillway 2 under Controlled Outflow. */
    @Test
    void spillwayTabShownAsSoonAsCounted(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        BasinElementEditor[] editor = new BasinElementEditor[1];
        try {
            Hms.hmsEngine().createProject("Rules", dir.toString(), "").createNewBasin("Upper", "", false).acquire()
                    .createElement("Pond", ElementType.RESERVOIR);
            editor[0] = ruleBasedTab();
            // Spillway tab titles are this localized label, a space and the spillway's number.
            String spillway = Messages.getString("ElementReservoir_Spillway") + " ";
            // Rule Based is chosen first and its count goes to 1; choosing Controlled Outflow and
            // pressing up again gives 2, so the count carries across the method switch.
            for (BasinOutflowType method : new BasinOutflowType[] {BasinOutflowType.RULE_BASED, BasinOutflowType.CONTROLLED_OUTFLOW}) {
                SwingUtilities.invokeAndWait(() -> {
                    ((BasinOutflowComboBox) find(editor[0].getTabs(), BasinOutflowComboBox.class, 0)).setSelectedItem(method.getDisplayName());
                    IntSpinner count = (IntSpinner) ModifiedPulsEditorFlowTest.after(editor[0].getTabs(), "ElementReservoir_Spillway_Count_L");
                    count.setValue(count.getNextValue()); // the spinner's up arrow
                });
                int n = method == BasinOutflowType.RULE_BASED ? 1 : 2;
                // indexOfTab returns -1 for a missing title, so > 0 requires the numbered spillway
                // tab to exist and not be the first tab.
                SwingUtilities.invokeAndWait(() -> assertTrue(editor[0].getTabs().indexOfTab(spillway + n) > 0, method + ": " + spillway + n));
            }
        } finally {
            close(editor[0]);
        }
    }

    /** The area editor opened on the basin Upper, with Rule Based chosen in its reservoir tab. */
    private static BasinElementEditor ruleBasedTab() throws Exception {
        // The editor is opened only once the rows Upper and Pond are listed, because it is opened
        // on the basin.
        MainWindowFlowTest.waitForRows("Upper", "Pond");
        BasinElementEditor editor = ModifiedPulsEditorFlowTest.openAreaEditor();
        SwingUtilities.invokeAndWait(() -> ((BasinOutflowComboBox) find(editor.getTabs(), BasinOutflowComboBox.class, 0))
                .setSelectedItem(BasinOutflowType.RULE_BASED.getDisplayName()));
        return editor;
    }

    /** The elevation-storage table "Pond ES": 0 at 100 M, 10000 THOU M3 at 110 M. */
    private static void pondTable() {
        // Elevation 100 holds 0 and elevation 110 holds 10000, in the units set below.
        TableData table = ModelRegistry.getPairedDataManager().createTable("Pond ES", PairedDataType.ELEVATION_STORAGE_TABLE);
        table.setValues(new HecDoubleArray(new double[] {100, 110}), new HecDoubleArray(new double[] {0, 10000}));
        table.setUnits("M", "THOU M3", false);
    }

    /** Storage by elevation in the reservoir tab: table "Pond ES", the initial elevation, then the rest and a save. */
    private static void elevationStorage(BasinElementEditor editor, String initial, Runnable rest) throws Exception {
        // The storage method and initial variable are chosen in a first call, so the tab's
        // response to them has run before the table combo and the initial elevation field are
        // looked up.
        SwingUtilities.invokeAndWait(() -> {
            ((SearchableComboBox<?>) ModifiedPulsEditorFlowTest.after(editor.getTabs(), "ElementReservoir_Store_L"))
                    .setSelectedItem(StorageTableKind.ELEVATION_STORAGE.getLabel());
            ((SearchableComboBox<?>) ModifiedPulsEditorFlowTest.after(editor.getTabs(), "ElementReservoir_Init_L"))
                    .setSelectedItem(StorageVariable.ELEVATION.getLabel());
        });
        SwingUtilities.invokeAndWait(() -> {
            ((DataListCombo) ModifiedPulsEditorFlowTest.after(editor.getTabs(), "ElementReservoir_ES_L")).setSelectedItem("Pond ES");
            ((TextField) ModifiedPulsEditorFlowTest.after(editor.getTabs(), "ElementReservoir_InitE_Val_L")).setText(initial);
            // The caller's extra edits run before the save, so the save keeps them along with the
            // table and the initial elevation.
            rest.run();
            editor.save();
        });
    }

    /**
     * Disposes the editor's window, if it is still in one, and then the main frame, which is
     * disposed even when the editor is null.
     */
    private static void close(BasinElementEditor editor) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // getWindowAncestor returns null once the editor is not inside a window, and then
            // nothing is disposed for it.
            if (editor != null && SwingUtilities.getWindowAncestor(editor) != null) {
                SwingUtilities.getWindowAncestor(editor).dispose();
            }
            Hms.hmsFrame().dispose();
        });
    }
}
