/*
 * Runs the whole program once per element kind and edits a one-element basin through its menus.
 * The edit helper starts the program, builds the project and basin, opens the element's editor
 * twice, runs the test's change and Apply, saves, and reads the basin back. Each test supplies two
 * consumers: a setup that shapes the new element so the wanted tabs exist, and a change applied in
 * the editor window. The other helpers search Swing component trees depth-first for trees, menu
 * items, buttons and text fields. The editor preference in the program settings is shared state,
 * so the helper restores it and disposes every window afterwards.
 */
package hms.gui;

import static hms.GisMenuFlowTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;
import hms.Hms;
import hms.MainWindowFlowTest;
import hms.Messages;
import hms.gui.basin.BoundedRecessionPanel;
import hms.gui.basin.ConstantDiversionPanel;
import hms.gui.basin.ConstantFlowPanel;
import hms.gui.basin.MuskingumCungePanel;
import hms.gui.basin.MuskingumPanel;
import hms.gui.basin.ParameterPanel;
import hms.gui.basin.KinematicReachPanel;
import hms.gui.basin.LinearReservoirPanel;
import hms.gui.basin.ScsLossPanel;
import hms.gui.basin.ScsTransformPanel;
import hms.gui.basin.StructurePanel;
import hms.gui.g.f.canopy.CanopyModelPanel;
import hms.gui.widgets.LabeledField;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.hydraulics.Weir;
import hms.model.basin.kwave.IndexMethod;
import hms.model.basin.kwave.KinematicWaveRoute;
import hms.model.basin.kwave.MuskingumCungeRoute;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.EvaporationMethod;
import hms.model.basin.reservoir.MonthlyEvaporation;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.gui.editor.ComputeSettingsPanel;
import hms.model.basin.mesh.TwoDModel;
import hms.model.basin.transform.UnitGraphTransform;
import hms.gui.editor.BasinElementEditor;
import hms.gui.reservoir.outlet.ControlledOutflowRouteEditor;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Diversion;
import hms.model.basin.Reach;
import hms.model.basin.RouteMethod;
import hms.model.basin.SnowMethod;
import hms.model.basin.Source;
import hms.model.basin.SubbasinElement;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.interception.CanopyParameters;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.loss.LossParameters;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.SourceInflowMethod;
import hms.model.basin.SourceSedimentType;
import hms.model.basin.diverter.ConstantFlowDiverter;
import hms.model.basin.diverter.DiversionType;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The element editor of a subbasin, a reach, a junction, a diversion, a source and a sink as a user opens it
 * (the element selected in the explorer, Parameters > Area Editor): the frame editor and the
 * editor window show the same tabs, and a value changed in the window and applied is in the
 * basin file when the basin is read again.
 */
class ElementKindsEditorFlowTest {

    @Test
    void subbasinMethodsAndLoss(@TempDir Path dir) throws Exception {
        // The setup picks SCS loss so an ScsLossPanel tab exists for find. The baseflow method set
        // to recession here is then replaced with linear reservoir on the main tab, so the check
        // at the end proves the main-tab choice reached the file and not the setup value.
        SubbasinElement sub = (SubbasinElement) edit(dir, ElementType.SUBBASIN, e -> {
            SubbasinElement s = (SubbasinElement) e;
            s.setCanopyMethod(GriddingMode.SIMPLE);
            s.setSurfaceMethod(SurfaceMethod.SIMPLE);
            s.setLossRateMethod(LossMethodType.SCS_LOSS);
            s.setTransformMethod(TransformMethod.CLARK);
            s.setBaseflowMethod(BaseflowMethod.RECESSION);
        }, frame -> {
            ((JTextField) find(frame.tabs, ScsLossPanel.class).getField(LossParameters.CURVE_NUMBER)).setText("78");
            // choose selects by the item object, so the enum constant is passed, not its caption.
            // The row caption is the same resource string the panel uses to look the field up.
            choose(frame, Messages.getString("ElementSubbasin_BaseflowMethod_L"), BaseflowMethod.LINEAR_RESERVOIR);
            choose(frame, Messages.getString("ElementSubbasin_SnowMethod_L"), SnowMethod.TEMPERATURE_INDEX);
        });
        assertEquals(SnowMethod.TEMPERATURE_INDEX, sub.getSnowMethod());
        // The typed text "78" comes back as the number 78.0 within 1e-9, so the field's text was
        // parsed and stored as a value.
        assertEquals(78.0, sub.getLossComponent().getValue(LossParameters.CURVE_NUMBER, 0.0), 1e-9);
        assertEquals(BaseflowMethod.LINEAR_RESERVOIR, sub.getBaseflowMethod());
    }

    @Test
    void subbasinCanopy(@TempDir Path dir) throws Exception {
        // The canopy panel is searched by position rather than caption. fields lists its visible
        // text fields in component order.
        SubbasinElement sub = (SubbasinElement) edit(dir, ElementType.SUBBASIN,
                s -> ((SubbasinElement) s).setCanopyMethod(GriddingMode.SIMPLE), frame -> {
                    List<JTextField> fields = new ArrayList<>();
                    fields(find(frame.tabs, CanopyModelPanel.class), fields);
                    // From the values checked below, index 0 holds initial storage (10), index 1
                    // the crop coefficient (0.8) and index 2 the storage capacity (5). A field
                    // added or hidden ahead of these shifts the mapping.
                    fields.get(0).setText("10");
                    fields.get(1).setText("0.8");
                    fields.get(2).setText("5");
                });
        // the values the basin file keeps are the ones the run's canopy reads
        CanopyParameters canopy = (CanopyParameters) sub.getStorageComponent();
        assertEquals(10.0, canopy.getValue(CanopyParameters.INITIAL_STORAGE, 0.0), 1e-9);
        assertEquals(5.0, canopy.getValue(CanopyParameters.STORAGE_CAPACITY, 0.0), 1e-9);
        assertEquals(0.8, canopy.getValue(CanopyParameters.CROP_COEFFICIENT, 0.0), 1e-9);
    }

    @Test
    void subbasinUnitHydrographAndBaseflow(@TempDir Path dir) throws Exception {
        // SCS transform and linear-reservoir baseflow are chosen so both tabs are present in the
        // same editor.
        SubbasinElement sub = (SubbasinElement) edit(dir, ElementType.SUBBASIN, s -> {
            ((SubbasinElement) s).setTransformMethod(TransformMethod.SCS_TRANSFORM);
            ((SubbasinElement) s).setBaseflowMethod(BaseflowMethod.LINEAR_RESERVOIR);
        }, frame -> {
            ((JTextField) find(frame.tabs, ScsTransformPanel.class).getField(Messages.getString("Lag"))).setText("30");
            ParameterPanel baseflow = find(frame.tabs, LinearReservoirPanel.class);
            // getField gives null for a caption the panel does not show. This asserts the
            // linear-reservoir tab has no recession factor row.
            assertNull(baseflow.getField(Messages.getString("Recession Factor")));
            ((JTextField) baseflow.getField(Messages.getString("GW 1 Coefficient"))).setText("12");
        });
        // The transform component is read as a UnitGraphTransform, and Lag is looked up by its
        // key. The value typed as "30" must come back as 30.0.
        assertEquals(30.0, ((UnitGraphTransform) sub.getTransformComponent()).getValue("Lag", 0.0), 1e-9);
        assertEquals(12.0, sub.getBaseflowParameters().getValue("GW 1 Coefficient", 0.0), 1e-9);
    }

    /** A bounded recession tab has no threshold rows (its recession is never reset by a storm). */
    @Test
    void boundedRecessionTabHasNoThreshold(@TempDir Path dir) throws Exception {
        SubbasinElement sub = (SubbasinElement) edit(dir, ElementType.SUBBASIN,
                s -> ((SubbasinElement) s).setBaseflowMethod(BaseflowMethod.BOUNDED_RECESSION), frame -> {
                    // Both threshold captions must be absent from the panel while the January row
                    // is present.
                    ParameterPanel baseflow = find(frame.tabs, BoundedRecessionPanel.class);
                    assertNull(baseflow.getField(Messages.getString("Threshold Flow")));
                    assertNull(baseflow.getField(Messages.getString("Ratio to Peak")));
                    ((JTextField) baseflow.getField(Messages.getString("January"))).setText("2");
                });
        // The monthly value typed in the January row is stored under the "January" key of the
        // baseflow parameters.
        assertEquals(2.0, sub.getBaseflowParameters().getValue("January", 0.0), 1e-9);
    }

    @Test
    void subbasinDiffusionWaveSettings(@TempDir Path dir) throws Exception {
        // Choosing the 2D diffusion wave transform makes a ComputeSettingsPanel appear among the
        // tabs.
        SubbasinElement sub = (SubbasinElement) edit(dir, ElementType.SUBBASIN,
                s -> ((SubbasinElement) s).setTransformMethod(TransformMethod.TWO_D_DIFFUSION_WAVE),
                frame -> {
                    // the settings' fields: weighting factor, tolerances, then the maximum iterations
                    List<JTextField> fields = new ArrayList<>();
                    fields(find(frame.tabs, ComputeSettingsPanel.class), fields);
                    // Index 3 is counted from zero over visible fields only, so it is the field
                    // after the three named before it. A hidden field would not take an index.
                    fields.get(3).setText("35");
                });
        // The iteration limit is read through a chain of value wrappers and compared as 35.0.
        assertEquals(35.0, ((TwoDModel) sub.getTransformComponent()).getMaximumIterations().getValue().value(), 1e-9);
    }

    @Test
    void reachRoutingAndChannelLoss(@TempDir Path dir) throws Exception {
        // The setup starts the reach with no channel loss, so choosing constant loss in the change
        // is a real switch.
        Reach reach = (Reach) edit(dir, ElementType.REACH, r -> {
            ((Reach) r).setRouteMethod(RouteMethod.MUSKINGUM);
            ((Reach) r).setLossType(ChannelLossGainComponent.NONE);
        }, frame -> {
            ((JTextField) find(frame.tabs, MuskingumPanel.class).getField(Messages.getString("Muskingum K"))).setText("3");
            choose(frame, Messages.getString("ElementReach_LossGainMethod_L"), ChannelLossGainComponent.CONSTANT);
        });
        // The first input parameter of a Muskingum route is taken to be K. The check depends on
        // that list order.
        var k = reach.getRoute().getInputParameters().get(0);
        assertEquals(3.0, reach.getRoute().getQuantity(k).doubleValue(), 1e-9);
        assertEquals(ChannelLossGainComponent.CONSTANT, reach.getLossType());
    }

    @Test
    void reachEightPointSection(@TempDir Path dir) throws Exception {
        // The eight-point section route shows a MuskingumCungePanel whose left overbank Manning's
        // n row is set to 0.08.
        Reach reach = (Reach) edit(dir, ElementType.REACH, r -> ((Reach) r).setRouteMethod(RouteMethod.MUSK_CUNGE_8PT),
                frame -> ((JTextField) find(frame.tabs, MuskingumCungePanel.class).getField(Messages.getString("Global_MCunge_LeftManningsN")))
                        .setText("0.08"));
        // Only the MuskingumCungeRoute type exposes the cross section whose left overbank n is
        // checked.
        var section = ((MuskingumCungeRoute) reach.getRoute()).getSection();
        assertEquals(0.08, section.getLeftOverbankN().doubleValue(), 1e-9);
    }

    /**
     * The invert typed in a kinematic-wave reach's routing tab is kept in the basin file (Tools >
     * Reach Tables gives stages from it).
     */
    @Test
    void reachKinematicWaveInvert(@TempDir Path dir) throws Exception {
        // KinematicReachPanel rows are found by scanning for a LabeledField directly followed by
        // its input. The bound i + 1 < length keeps row[i + 1] in the array. The caption is
        // matched by prefix, so text after the resource string still matches.
        Reach reach = (Reach) edit(dir, ElementType.REACH, r -> ((Reach) r).setRouteMethod(RouteMethod.KINEMATIC_WAVE_ROUTE), frame -> {
            Component[] row = find(frame.tabs, KinematicReachPanel.class).getComponents();
            for (int i = 0; i + 1 < row.length; i++) {
                if (row[i] instanceof LabeledField label && label.getCaption().startsWith(Messages.getString("HKW_Invert_L"))) {
                    ((JTextField) row[i + 1]).setText("97.5");
                }
            }
        });
        assertEquals(97.5, ((KinematicWaveRoute) reach.getRoute()).getInvert().value(), 1e-9);
    }

    /**
     * Index Method set to Celerity in a kinematic-wave reach's routing tab shows the index celerity
     * row; the method and the celerity typed there are kept in the basin file.
     */
    @Test
    void reachKinematicWaveIndexCelerity(@TempDir Path dir) throws Exception {
        // The index method row is matched by exact caption, unlike the prefix match used for the
        // celerity row.
        Reach reach = (Reach) edit(dir, ElementType.REACH, r -> ((Reach) r).setRouteMethod(RouteMethod.KINEMATIC_WAVE_ROUTE), frame -> {
            KinematicReachPanel panel = find(frame.tabs, KinematicReachPanel.class);
            Component[] row = panel.getComponents();
            for (int i = 0; i + 1 < row.length; i++) {
                if (row[i] instanceof LabeledField label && label.getCaption().equals(Messages.getString("HKW_IndexMethod_L"))) {
                    ((JComboBox<?>) row[i + 1]).setSelectedItem(Messages.getString("HKW_IndexMethod_Celerity"));
                }
            }
            // The components are read again after the method change because the celerity row is
            // shown only once Celerity is chosen. The array taken before the change may not
            // contain it.
            row = panel.getComponents();
            for (int i = 0; i + 1 < row.length; i++) {
                if (row[i] instanceof LabeledField label && label.getCaption().startsWith(Messages.getString("HKW_IndexCelerity_L"))) {
                    ((JTextField) row[i + 1]).setText("1.5");
                }
            }
        });
        // Both the enum value chosen through the combo box's caption and the typed celerity 1.5
        // must survive the save and reread.
        KinematicWaveRoute route = (KinematicWaveRoute) reach.getRoute();
        assertEquals(IndexMethod.INDEX_CELERITY, route.getIndexMethod());
        assertEquals(1.5, route.getIndexCelerity().value(), 1e-9);
    }

    @Test
    void junctionDescription(@TempDir Path dir) throws Exception {
        // A junction needs no setup. The change only writes the description row of the main tab.
        BasinElement4 junction = edit(dir, ElementType.JUNCTION, j -> { }, frame -> describe(frame, "outlet"));
        assertEquals("outlet", junction.getDescription());
    }

    @Test
    void diversionMethod(@TempDir Path dir) throws Exception {
        // The diversion's method row on the main tab is set to inflow diversion. The result is
        // read back through findComputationAncestor.
        Diversion diversion = (Diversion) edit(dir, ElementType.DIVERSION, d -> { },
                frame -> choose(frame, Messages.getString("ElementDiversion_DivertMethod_L"), DiversionType.INFLOW_DIVERSION));
        assertEquals(DiversionType.INFLOW_DIVERSION, diversion.findComputationAncestor());
    }

    @Test
    void diversionConstantFlowAndDivertTo(@TempDir Path dir) throws Exception {
        // The junction is created in the same network before the editor opens, so the Divert To
        // row can offer "J-1". It is chosen there by its name string.
        Diversion diversion = (Diversion) edit(dir, ElementType.DIVERSION, d -> {
            ((Diversion) d).setDiverterType(DiversionType.CONSTANT);
            d.getNetwork().createElement("J-1", ElementType.JUNCTION);
        }, frame -> {
            ((JTextField) find(frame.tabs, ConstantDiversionPanel.class).getField(Messages.getString("ElementDiversion_Flow_L"))).setText("7");
            choose(frame, Messages.getString("ElementDiversion_DivertTo_L"), "J-1");
        });
        // The divert-to target comes back by name, and the constant flow through the
        // ConstantFlowDiverter cast.
        assertEquals("J-1", diversion.sedimentSeries().getTarget().getName());
        assertEquals(7.0, ((ConstantFlowDiverter) diversion.disableRouting()).getFlow().doubleValue(), 1e-9);
    }

    @Test
    void reservoirSpillwayCrest(@TempDir Path dir) throws Exception {
        // The change consumer runs on the event thread inside invokeAndWait. These lists carry
        // what it saw back to the test thread, which reads them once that call returns.
        List<String> shown = new ArrayList<>();
        List<Object> method = new ArrayList<>();
        Reservoir pond = (Reservoir) edit(dir, ElementType.RESERVOIR, r -> {
            // A junction connected below the reservoir gives the downstream row a name other than
            // the reservoir's own.
            r.getNetwork().createElement("J-1", ElementType.JUNCTION);
            r.getNetwork().connect("E-1", "J-1", false);
            // setRouteMethod returns the new route. One broad-crested spillway and monthly
            // evaporation are set so the structure and evaporation tabs exist.
            ControlledOutflowRoute route = (ControlledOutflowRoute) ((Reservoir) r)
                    .setRouteMethod(BasinOutflowType.CONTROLLED_OUTFLOW);
            route.setSpillwayCount(StructureType.BROAD_CRESTED_SPILLWAY, 1);
            route.setEvaporationMethod(EvaporationMethod.MONTHLY_EVAPORATION);
        }, frame -> {
            ParameterPanel crest = find(frame.tabs, StructurePanel.class);
            ((JTextField) crest.getField(Messages.getString("ElementReservoir_CrestElevation_L"))).setText("100.8");
            ((JTextField) crest.getField(Messages.getString("ElementReservoir_CrestLength_L"))).setText("10");
            ((JTextField) crest.getField(Messages.getString("ElementReservoir_CrestCoefficient_L"))).setText("1.7");
            // The evaporation tab is found by title and unwrapped from its scroll pane, the same
            // way mainTab unwraps tab 0.
            int tab = frame.tabs.indexOfTab(Messages.getString("ElementReservoir_Evaporation"));
            ParameterPanel evaporation = (ParameterPanel) ((JScrollPane) frame.tabs.getComponentAt(tab)).getViewport().getView();
            ((JTextField) evaporation.getField(Messages.getString("Month_7"))).setText("120");
            List<JTextField> fields = new ArrayList<>();
            // The texts of all visible fields over every tab are kept, so the downstream row can
            // be checked by value.
            fields(frame.tabs, fields);
            fields.forEach(f -> shown.add(f.getText()));
            // The outlet editor's first JComboBox is its method selector. Its selected item is
            // stored for the null check.
            method.add(find(find(frame.tabs, ControlledOutflowRouteEditor.class), JComboBox.class).getSelectedItem());
        });
        // the downstream row names the junction below, not the reservoir
        assertTrue(shown.contains("J-1"));
        // the empty outlet tab's method shows empty, not a culvert the reservoir lacks
        assertNull(method.get(0));
        // Apply adds no outlet of its own: the reservoir keeps its one spillway
        assertEquals(1, ((ControlledOutflowRoute) pond.findComputationAncestor()).getStructures().size());
        // The only structure is the spillway added in setup, read as a Weir to compare the three
        // crest values typed above.
        Weir spillway = (Weir) ((ControlledOutflowRoute) pond.findComputationAncestor()).getStructures().get(0);
        assertEquals(100.8, spillway.getCrestElevation(), 1e-9);
        assertEquals(10.0, spillway.getLength(), 1e-9);
        assertEquals(1.7, spillway.getCoefficient(), 1e-9);
        // The evaporation object is a MonthlyEvaporation because the setup chose monthly
        // evaporation.
        MonthlyEvaporation evaporation = (MonthlyEvaporation) ((ControlledOutflowRoute) pond.findComputationAncestor()).getEvaporation();
        assertEquals(120.0, evaporation.getRates()[6].doubleValue(), 1e-9);
    }

    @Test
    void sourceConstantFlow(@TempDir Path dir) throws Exception {
        // The sediment method is set along with the constant inflow; only the flow typed in the
        // ConstantFlowPanel is checked.
        Source source = (Source) edit(dir, ElementType.SOURCE,
                s -> {
                    ((Source) s).setInflowMethod(SourceInflowMethod.CONSTANT_FLOW);
                    ((Source) s).setSedimentMethod(SourceSedimentType.ANNUAL_LOAD);
                },
                frame -> ((JTextField) find(frame.tabs, ConstantFlowPanel.class).getField(Messages.getString("ElementSource_Flow_L"))).setText("12"));
        // The window runs from 00:00 to 03:00 with an interval of 60. Computing step 1 at 01:00
        // lets outflow index 1 be compared with the typed 12.
        source.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0300"), 60);
        source.computeStep(1, new HecTime("01Jan2020", "0100"), 60);
        assertEquals(12.0, source.getOutflow().getValue(1), 1e-9);
    }

    @Test
    void sinkDescription(@TempDir Path dir) throws Exception {
        // A sink, like a junction, is checked only through the description row on its main tab.
        BasinElement4 sink = edit(dir, ElementType.SINK, s -> { }, frame -> describe(frame, "outlet"));
        assertEquals("outlet", sink.getDescription());
    }

    /**
     * Starts the program on a project with one element of the kind, compares the tabs of both
     * editors opened from the main window, changes the element in the editor window, applies,
     * saves the basin and gives back the element as the basin file is read again.
     */
    private static BasinElement4 edit(Path dir, ElementType type, Consumer<BasinElement4> setup,
            Consumer<ElementEditorFrame> change) throws Exception {
        // On a machine without a display the test is skipped, not failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        // This polls for up to 100 × 100 ms, about 10 s. A timeout does not fail here; the later
        // steps fail instead.
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        ProgramSettings settings = Hms.hmsEngine().programSettings();
        // The preference is switched below to choose which editor kind the menu opens. Its
        // starting value is kept for the finally block.
        boolean preferred = settings.isEditorDialogPreferred();
        try {
            // The project lives in the temporary directory, so the saved basin file is later found
            // by walking that directory.
            Project project = Hms.hmsEngine().createProject("Kinds", dir.toString(), "");
            BasinModel model = project.createNewBasin("Middle", "", false);
            // The setup runs on the new element before the explorer shows it. Methods chosen there
            // decide which tabs both editors build.
            setup.accept(model.acquire().createElement("E-1", type));
            MainWindowFlowTest.waitForRows("Middle", "E-1");
            // The basin row is selected before the element row, each on the event thread. select
            // expands rows as it scans, so the element's row can be reached once its basin is
            // open.
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Middle"));
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "E-1"));
            // The Area Editor item is found by its resource caption anywhere in the menu bar. It
            // is then polled for up to about 5 s until the selection enables it.
            JMenuItem areaEditor = item(Hms.hmsFrame().getJMenuBar(), Messages.getString("PM_AreaEditor_L"));
            for (int i = 0; i < 50 && !areaEditor.isEnabled(); i++) {
                Thread.sleep(100);
            }
            // the frame editor's tabs
            settings.setEditorDialogPreferred(false);
            // The click is queued rather than awaited. The test thread polls the main window's
            // content for the new BasinElementEditor for up to about 5 s.
            SwingUtilities.invokeLater(areaEditor::doClick);
            BasinElementEditor editor = null;
            for (int i = 0; i < 50 && editor == null; i++) {
                Thread.sleep(100);
                editor = find(Hms.hmsFrame().getContentPane(), BasinElementEditor.class);
            }
            assertNotNull(editor);
            // The frame editor's titles are recorded before its internal frame is disposed. The
            // second open then has its own editor to compare with.
            List<String> frameTabs = titles(editor.getTabs());
            BasinElementEditor closing = editor;
            SwingUtilities.invokeAndWait(
                    () -> ((JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, closing)).dispose());
            // the editor window's tabs, and the change applied there
            settings.setEditorDialogPreferred(true);
            // With the preference set to the window, every open window is polled for a showing
            // ElementEditorFrame for up to about 15 s.
            SwingUtilities.invokeLater(areaEditor::doClick);
            ElementEditorFrame window = null;
            for (int i = 0; i < 150 && window == null; i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows()) {
                    if (w instanceof ElementEditorFrame frame && w.isShowing()) {
                        window = frame;
                    }
                }
            }
            assertNotNull(window);
            ElementEditorFrame shown = window;
            // Both editors must show the same titles in the same order.
            assertEquals(frameTabs, titles(shown.tabs));
            // The change and the Apply click run in one event-thread task, so the edit is in place
            // before Apply and both finish before the save.
            SwingUtilities.invokeAndWait(() -> {
                change.accept(shown);
                button(shown, Messages.getString("CompEditor_Apply")).doClick();
            });
            model.save();
            Path file;
            // orElseThrow fails the test if the save wrote no Middle.basin under the directory.
            try (var files = Files.walk(dir)) {
                file = files.filter(p -> p.getFileName().toString().equals("Middle.basin")).findFirst().orElseThrow();
            }
            // The basin is opened from the file, not taken from memory. Each assertion on the
            // returned element therefore tests what was written.
            return Basin.open(file.toString(), file.getParent().toString(), null, false, false).getElement("E-1");
        } finally {
            // Restoring the preference and disposing the editor windows and the main frame lets
            // the next test's Hms.main start from the same state.
            settings.setEditorDialogPreferred(preferred);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof ElementEditorFrame) {
                        w.dispose();
                    }
                }
                Hms.hmsFrame().dispose();
            });
        }
    }

    /**
     * Titles are listed in tab index order, so a reordered tab makes the two editors' lists
     * unequal.
     */
    private static List<String> titles(JTabbedPane tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        return titles;
    }

    private static void describe(ElementEditorFrame frame, String text) {
        ((JTextField) mainTab(frame).getField(Messages.getString("Element_Description_L"))).setText(text);
    }

    /**
     * getField's result is cast to JComboBox<Object> so an item of any type can be passed. The
     * cast cannot be checked, hence the suppression.
     */
    @SuppressWarnings("unchecked")
    private static void choose(ElementEditorFrame frame, String row, Object item) {
        ((JComboBox<Object>) mainTab(frame).getField(row)).setSelectedItem(item);
    }

    /** The element's main tab (the first). */
    private static ParameterPanel mainTab(ElementEditorFrame frame) {
        // Each tab's component is a scroll pane; the parameter panel is its viewport's view.
        return (ParameterPanel) ((JScrollPane) frame.tabs.getComponentAt(0)).getViewport().getView();
    }

    /**
     * Depth-first search returning the first button whose text equals the given text exactly, or
     * null if none.
     */
    private static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton b && text.equals(b.getText())) {
                return b;
            }
            if (k instanceof Container inner) {
                AbstractButton found = button(inner, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only the text field's own visibility is checked, so a visible field inside a hidden panel is
     * still collected. An invisible field is not added, but the search still looks inside it as a
     * container.
     */
    private static void fields(Container c, List<JTextField> found) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTextField field && k.isVisible()) {
                found.add(field);
            } else if (k instanceof Container inner) {
                fields(inner, found);
            }
        }
    }

    /**
     * Recurses through every menu's sub-elements and returns the first item with exactly this
     * text, or null.
     */
    private static JMenuItem item(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem it && text.equals(it.getText())) {
                return it;
            }
            JMenuItem found = item(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * getRowCount is read on each pass, so rows that expandRow reveals are scanned later in the
     * same loop. A node matches when its string form equals the text, and the first match is
     * selected.
     */
    private static boolean select(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTree tree) {
                for (int r = 0; r < tree.getRowCount(); r++) {
                    tree.expandRow(r);
                    if (String.valueOf(tree.getPathForRow(r).getLastPathComponent()).equals(text)) {
                        tree.setSelectionRow(r);
                        return true;
                    }
                }
            } else if (k instanceof Container inner && select(inner, text)) {
                return true;
            }
        }
        return false;
    }
}
