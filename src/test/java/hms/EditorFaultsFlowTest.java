/*
 * Builds basins and their elements through the model in a JUnit temp directory, opens the Area
 * Editor, a parameter table, the Paired Data Manager or the sediment panel from the main window,
 * and works their Swing controls on the event thread. Each test then checks the element, the saved
 * files or a reopened copy of the project. Most tests share one path: areaEditor opens the editor
 * for a basin, tab finds a panel by its tab title, the test edits and calls save, closeEditor
 * disposes the frame, and reopen loads the project file again. Start and close come from
 * MainWindowFlowTest, so the application stays up across the class, and each test skips when there
 * is no display.
 */
package hms;

import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.findButton;
import static hms.MainWindowFlowTest.rows;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.ElementChooserDialog;
import hms.gui.basin.MuskingumCungePanel;
import hms.gui.basin.ParameterPanel;
import hms.gui.basin.StructurePanel;
import hms.gui.basin.editor.CustomGradeTable;
import hms.gui.basin.editor.SedimentComponent;
import hms.gui.combo.GradeScaleInput;
import hms.gui.editor.BasinElementEditor;
import hms.gui.editor.ReservoirEditor;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.IntSpinner;
import hms.gui.widgets.LabeledField;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.Reach;
import hms.model.basin.Reservoir;
import hms.model.basin.RouteMethod;
import hms.model.basin.SnowMethod;
import hms.model.basin.clark.ClarkMethodType;
import hms.model.basin.clark.ClarkTransform;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.loss.LossParameters;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.Subbasin2;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.ReservoirStorage;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.kwave.MuskingumCungeRoute;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.ModelVersion;
import hms.model.basin.sediment.SedimentGradeScale;
import hms.model.basin.sediment.StorageVariable;
import hms.model.basin.elements.ElementList;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.surface.SurfaceParameters;
import hms.model.element.ElementType;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Element editor, sediment and parameter table flows from the main window on a basin the test
 * makes: what is entered reaches the elements and is kept through save and reopen.
 */
class EditorFaultsFlowTest {

    @BeforeAll
    static void start() throws Exception {
        // Starts the same running application as MainWindowFlowTest, whose helpers this class uses
        // throughout.
        MainWindowFlowTest.start();
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    /** Parameters > Area Editor on the basin: the element editor once it shows. */
    static BasinElementEditor areaEditor(String basinName) throws Exception {
        // The basin must be a row in the component tree before it can be selected, and selecting
        // it is what the Area Editor menu item acts on.
        waitFor(() -> rows((JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0)).contains(basinName));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), basinName));
        JMenuItem item = deepItem(Hms.hmsFrame().getJMenuBar(), "PM_AreaEditor_L");
        // The item is clicked only once enabled; the click is queued because the editor it opens
        // may wait on the event thread.
        waitFor(item::isEnabled);
        SwingUtilities.invokeLater(item::doClick);
        BasinElementEditor[] editor = new BasinElementEditor[1];
        // Every showing window is searched for an editor; if more than one holds one, the last
        // found is returned.
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // The pattern binds e only when find returns a BasinElementEditor, so a null from
                // a window without one is simply skipped.
                if (w.isShowing() && find(w, BasinElementEditor.class, 0) instanceof BasinElementEditor e) {
                    editor[0] = e;
                }
            }
            return editor[0] != null;
        });
        assertNotNull(editor[0]);
        return editor[0];
    }

    /** The panel of the editor's tab of that title. */
    static Object tab(BasinElementEditor editor, String title) {
        int i = editor.getTabs().indexOfTab(title);
        // indexOfTab gives -1 for an unknown title, which yields null. Otherwise the tab's
        // component is cast to a JScrollPane and its viewport view is the panel returned.
        return i < 0 ? null : ((JScrollPane) editor.getTabs().getComponentAt(i)).getViewport().getView();
    }

    static void closeEditor(BasinElementEditor editor) throws Exception {
        // The editor's internal frame is disposed directly; the collector test instead uses the
        // frame's default close action.
        SwingUtilities.invokeAndWait(() -> ((JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, editor)).dispose());
    }

    private static Project reopen(Project project) throws Exception {
        // An empty event-thread task flushes events already queued, such as pending edits, before
        // the project file is opened again.
        SwingUtilities.invokeAndWait(() -> { });
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        // The wait ends only when the engine holds a new project object, then background tasks are
        // drained. Callers must use the returned project, since the old one no longer is the
        // engine's.
        waitFor(() -> Hms.hmsEngine().project() != project);
        MainWindowFlowTest.waitForTasks();
        return Hms.hmsEngine().project();
    }

    /**
     * A controlled-outflow reservoir: the initial condition Outflow is chosen and stays chosen,
     * the downstream element is picked with the "..." button, the pump tab shows its unset
     * elevations empty; the outflow and the link are in the basin after a reopen.
     */
    @Test
    void reservoirInitialOutflowAndDownstreamAreKept(@TempDir Path dir) throws Exception {
        // Every test here skips without a display, since each drives real windows.
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Ponds", dir.toString(), "");
        Basin basin = project.createNewBasin("Upper", "", false).acquire();
        basin.createElement("J-1", ElementType.JUNCTION);
        Reservoir pond = (Reservoir) basin.createElement("Pond", ElementType.RESERVOIR);
        pond.setRouteMethod(BasinOutflowType.CONTROLLED_OUTFLOW);
        ((ControlledOutflowRoute) pond.getRouteElement()).setPumpCount(StructureType.HEAD_DISCHARGE_PUMP, 1);
        BasinElementEditor editor = areaEditor("Upper");
        SwingUtilities.invokeAndWait(() -> {
            // Pond is the element the editor shows, so every tab found below belongs to it.
            editor.showElements(List.of("Pond"));
            StructurePanel pump = (StructurePanel) tab(editor, Messages.getString("ElementReservoir_Pump") + " 1");
            // The pump panel's second text field is expected blank, as the pump's elevations were
            // never set.
            assertEquals("", ((JTextField) find(pump, JTextField.class, 1)).getText());
            ReservoirEditor main = ReservoirEditorFlowTest.tab(editor);
            ((SearchableComboBox<?>) ReservoirEditorFlowTest.field(main, "ElementReservoir_Init_L"))
                    .setSelectedItem(StorageVariable.OUTFLOW.getLabel());
        });
        // The outflow value is typed in a later event-thread task, after the events raised by
        // choosing Outflow have been handled.
        SwingUtilities.invokeAndWait(() -> {
            ReservoirEditor main = ReservoirEditorFlowTest.tab(editor);
            ((JTextField) ReservoirEditorFlowTest.field(main, "ElementReservoir_InitQ_Val_L")).setText("5");
            // The main tab's second button is the "..." for the downstream element. It is queued
            // because the chooser it opens waits on the event thread.
            SwingUtilities.invokeLater(((JButton) find(main, JButton.class, 1))::doClick);
        });
        ElementChooserDialog[] chooser = new ElementChooserDialog[1];
        // The assignment inside the match stores the dialog. Its comparison with null is always
        // true, so only isShowing decides.
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(
                w -> w instanceof ElementChooserDialog d && d.isShowing() && (chooser[0] = d) != null));
        SwingUtilities.invokeAndWait(() -> {
            JTable table = (JTable) find(chooser[0].getContentPane(), JTable.class, 0);
            // The chooser's first row is picked; the later assertion expects it to be J-1, the
            // basin's other element.
            table.setRowSelectionInterval(0, 0);
            findButton(chooser[0].getContentPane(), Messages.getString("Global_OK")).doClick();
        });
        SwingUtilities.invokeAndWait(() -> {
            // save pushes the editor's values into Pond, and the combo must still show Outflow
            // afterwards rather than being reset.
            editor.save();
            ReservoirEditor main = ReservoirEditorFlowTest.tab(editor);
            assertEquals(StorageVariable.OUTFLOW.getLabel(),
                    ((SearchableComboBox<?>) ReservoirEditorFlowTest.field(main, "ElementReservoir_Init_L")).getSelectedItem());
        });
        assertEquals("J-1", pond.getDownstreamLink().getTo().getName());
        closeEditor(editor);
        Basin again = reopen(project).getBasinProxy("Upper").acquire();
        Reservoir reopened = (Reservoir) again.getElement("Pond");
        // ReservoirStorage is built over the reopened reservoir to read back its initial variable
        // and the value 5 typed earlier.
        assertEquals(StorageVariable.OUTFLOW, new ReservoirStorage(reopened).getInitVariable());
        assertEquals(5.0, new ReservoirStorage(reopened).getInitValue().getValue().value(), 1e-9);
        assertEquals("J-1", reopened.getDownstreamLink().getTo().getName());
    }

    /** A reservoir's initial condition Outflow chosen with no value stays Outflow after a reopen (not Inflow = Outflow). */
    @Test
    void reservoirInitialOutflowWithNoValueIsKept(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Pools", dir.toString(), "");
        ((Reservoir) project.createNewBasin("Upper", "", false).acquire().createElement("Pond", ElementType.RESERVOIR))
                .setRouteMethod(BasinOutflowType.CONTROLLED_OUTFLOW);
        BasinElementEditor editor = areaEditor("Upper");
        // Only the variable is chosen; no value is typed, which is the case this test keeps after
        // the reopen.
        SwingUtilities.invokeAndWait(() -> ((SearchableComboBox<?>) ReservoirEditorFlowTest.field(ReservoirEditorFlowTest.tab(editor),
                "ElementReservoir_Init_L")).setSelectedItem(StorageVariable.OUTFLOW.getLabel()));
        SwingUtilities.invokeAndWait(editor::save);
        closeEditor(editor);
        Reservoir reopened = (Reservoir) reopen(project).getBasinProxy("Upper").acquire().getElement("Pond");
        assertEquals(StorageVariable.OUTFLOW, new ReservoirStorage(reopened).getInitVariable());
    }

    /** A rule-based reservoir: the number of release rules set in its rules tab gives a tab per rule at once. */
    @Test
    void releaseRuleTabsFollowTheRuleCount(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Rules", dir.toString(), "");
        Basin basin = project.createNewBasin("Dam", "", false).acquire();
        ((Reservoir) basin.createElement("Pond", ElementType.RESERVOIR)).setRouteMethod(BasinOutflowType.RULE_BASED);
        BasinElementEditor editor = areaEditor("Dam");
        // Rule tab titles are the bundle text, a space, then the rule number.
        String rule = Messages.getString("ElementReservoir_ReleaseRule_Tab") + " ";
        SwingUtilities.invokeAndWait(() -> {
            // No rule tab exists before the count is set.
            assertEquals(-1, editor.getTabs().indexOfTab(rule + "1"));
            Object rules = tab(editor, Messages.getString("ElementReservoir_Rules_Tab"));
            ((IntSpinner) find((Container) rules, IntSpinner.class, 0)).setValue(2);
        });
        waitFor(() -> editor.getTabs().indexOfTab(rule + "2") >= 0);
        // Rule 2's tab must sit directly after Rule 1's.
        assertEquals(editor.getTabs().indexOfTab(rule + "1") + 1, editor.getTabs().indexOfTab(rule + "2"));
        closeEditor(editor);
    }

    /** The snow tab of a temperature index subbasin shows each row's caption beside its field. */
    @Test
    void snowTabShowsItsCaptions(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Snow", dir.toString(), "");
        Basin basin = project.createNewBasin("Peaks", "", false).acquire();
        ((Subbasin2) basin.createElement("Sub-1", ElementType.SUBBASIN)).setSnowMethod(SnowMethod.TEMPERATURE_INDEX);
        BasinElementEditor editor = areaEditor("Peaks");
        List<String> captions = captions(editor, Messages.getString("ElementSubbasin_Snow_Tab"));
        assertTrue(captions.contains(Messages.get("TempIndex_InitSwe_L")), captions.toString());
        assertTrue(captions.contains(Messages.get("TempIndex_Elev_L")), captions.toString());
        closeEditor(editor);
    }

    /** The captions of the rows of the editor's tab of that title. */
    private static List<String> captions(BasinElementEditor editor, String title) throws Exception {
        List<String> captions = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            Container tab = (Container) tab(editor, title);
            // Labeled fields are read by index until find returns something that is not a
            // LabeledField, such as null past the last one. The walk runs on the event thread.
            for (int i = 0; find(tab, LabeledField.class, i) instanceof LabeledField label; i++) {
                captions.add(label.getText());
            }
        });
        return captions;
    }

    /** The simple surface tab of a subbasin shows its rows' captions, not the values in the fields. */
    @Test
    void simpleSurfaceTabShowsItsCaptions(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Surface", dir.toString(), "");
        Basin basin = project.createNewBasin("Flats", "", false).acquire();
        SurfaceParameters surface = (SurfaceParameters) ((Subbasin2) basin.createElement("Sub-1", ElementType.SUBBASIN))
                .setSurfaceMethod(SurfaceMethod.SIMPLE);
        // Values are set in both fields, so the checks below would fail if the tab showed values
        // where its captions belong.
        surface.setText("Initial Surface Storage Percent", "30");
        surface.setText("Surface Storage Capacity", "12.5");
        BasinElementEditor editor = areaEditor("Flats");
        List<String> captions = captions(editor, Messages.getString("ElementSubbasin_Surface_Tab"));
        assertTrue(captions.contains(Messages.get("USM_Surface_L")), captions.toString());
        assertTrue(captions.contains(Messages.get("USM_MaxSurface_L")), captions.toString());
        closeEditor(editor);
    }

    /**
     * A U.S. basin's Green and Ampt loss tab shows its suction in IN and conductivity in IN/HR, the
     * units the run reads the typed values in (it showed MM and MM/HR).
     */
    @Test
    void greenAmptTabOfAUsBasinShowsItsUnits(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Customary", dir.toString(), "");
        Basin basin = project.createNewBasin("Prairie", "", false).acquire();
        basin.setUnitSystem(1);
        ((Subbasin2) basin.createElement("Sub-1", ElementType.SUBBASIN)).setLossRateMethod(LossMethodType.GREEN_AMPT);
        BasinElementEditor editor = areaEditor("Prairie");
        List<String> captions = captions(editor, Messages.getString("ElementSubbasin_Loss_Tab"));
        // The caption is the bundle label with the unit in parentheses, " (IN)" here and "
        // (IN/HR)" below.
        assertTrue(captions.contains(Messages.get("LAM_Wetting_L") + " (IN)"), captions.toString());
        assertTrue(captions.contains(Messages.get("LAM_Cond_L") + " (IN/HR)"), captions.toString());
        closeEditor(editor);
    }

    /** A kinematic wave collector of 2 reaches keeps its 2 when the element editor is closed. */
    @Test
    void collectorReachCountIsKeptOnClose(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Collect", dir.toString(), "");
        Basin basin = project.createNewBasin("Gully", "", false).acquire();
        // The list over the subbasin is kept, so the reach count can be read again from the same
        // entry after the editor closes.
        ElementList collectors = ElementList.of((Subbasin2) basin.createElement("Sub-1", ElementType.SUBBASIN));
        // The count is given as text, "2", and read back below as the number 2.
        collectors.element(2).setReaches("2");
        BasinElementEditor editor = areaEditor("Gully");
        // The frame's default close action is used here rather than dispose, so the editor's own
        // closing path runs before the count is checked.
        SwingUtilities.invokeAndWait(((JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, editor))::doDefaultCloseAction);
        assertEquals(2, collectors.element(2).reaches().intValue());
    }

    /**
     * A kinematic wave subbasin with deficit and constant loss: the second plane's loss tab gets
     * its own percent impervious, kept on reopening; the loss table shows each plane's for its plane choice.
     */
    @Test
    void secondPlaneLossInTabAndTable(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Planes", dir.toString(), "");
        Basin basin = project.createNewBasin("Slopes", "", false).acquire();
        Subbasin2 sub = (Subbasin2) basin.createElement("Sub-1", ElementType.SUBBASIN);
        // The kinematic wave transform gives the subbasin planes, each with its own loss tab
        // titled with the plane number appended without a space.
        sub.setTransformMethod(TransformMethod.KINEMATIC_WAVE);
        sub.setLossRateMethod(LossMethodType.DEFICIT_CONSTANT);
        BasinElementEditor editor = areaEditor("Slopes");
        SwingUtilities.invokeAndWait(() -> {
            for (int plane = 1; plane <= 2; plane++) {
                Container loss = (Container) tab(editor, Messages.getString("ElementSubbasin_Loss_Tab") + plane);
                ((JTextField) find(loss, JTextField.class, 0)).setText(plane == 1 ? "3" : "7");
            }
            editor.save();
        });
        closeEditor(editor);
        JFrame frame = MainWindowFlowTest.openTable("Slopes", "LPM_DefConst_L");
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        // The table window's second combo box chooses the plane whose values the table shows.
        JComboBox<?> planes = (JComboBox<?>) find(frame.getContentPane(), JComboBox.class, 1);
        // The impervious column is found by its header text rather than a fixed index.
        int impervious = table.getColumnModel().getColumnIndex(Messages.get("Global_DeficitConstant_Impervious"));
        assertEquals("3", String.valueOf(table.getValueAt(0, impervious)));
        // Switching to plane 2 must show 7, and switching back must show 3 again, so each choice
        // reads its own plane.
        SwingUtilities.invokeAndWait(() -> planes.setSelectedItem(2));
        assertEquals("7", String.valueOf(table.getValueAt(0, impervious)));
        SwingUtilities.invokeAndWait(() -> planes.setSelectedItem(1));
        assertEquals("3", String.valueOf(table.getValueAt(0, impervious)));
        SwingUtilities.invokeAndWait(frame::dispose);
        Subbasin2 again = (Subbasin2) reopen(project).getBasinProxy("Slopes").acquire().getElement("Sub-1");
        // The assertion expects setSecondLossRateMethod with the same method to return the second
        // plane's parameters, still holding the 7 read from the file.
        LossParameters second = (LossParameters) again.setSecondLossRateMethod(LossMethodType.DEFICIT_CONSTANT);
        assertEquals("7", second.getText(second.getNames()[0]));
    }

    /**
     * The Clark method chosen Variable in a subbasin's transform tab is the transform's, kept on
     * reopening; Parameters > Clark then lists the subbasin on its Variable table, not the Specified one.
     */
    @Test
    void clarkMethodChosenInTheTransformTab(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Clark", dir.toString(), "");
        Basin basin = project.createNewBasin("Runoff", "", false).acquire();
        ((Subbasin2) basin.createElement("Sub-1", ElementType.SUBBASIN)).setTransformMethod(TransformMethod.CLARK);
        BasinElementEditor editor = areaEditor("Runoff");
        SwingUtilities.invokeAndWait(() -> {
            ParameterPanel transform = (ParameterPanel) tab(editor, Messages.getString("ElementSubbasin_Tran_Tab"));
            ((JComboBox<?>) transform.getField(Messages.getString("ElementSubbasin_ClarkMethod_L")))
                    .setSelectedItem(ClarkMethodType.VARIABLE.getLabel());
            editor.save();
        });
        closeEditor(editor);
        Subbasin2 again = (Subbasin2) reopen(project).getBasinProxy("Runoff").acquire().getElement("Sub-1");
        assertEquals(ClarkMethodType.VARIABLE, ((ClarkTransform) again.getTransformParameters()).getClarkMethod());
        JFrame frame = MainWindowFlowTest.openTable("Runoff", "TPM_Clark_L");
        List<String> listed = new ArrayList<>();
        // Each table in the Clark window is described as its model's class name and row count. The
        // subbasin must appear once on the Variable model and not on the Specified one.
        for (int i = 0; find(frame.getContentPane(), JTable.class, i) instanceof JTable table; i++) {
            listed.add(table.getModel().getClass().getSimpleName() + " " + table.getRowCount());
        }
        assertTrue(listed.containsAll(List.of("ClarkTableModel 0", "ClarkVariableTableModel 1")), listed.toString());
        SwingUtilities.invokeAndWait(frame::dispose);
        // Background tasks are drained so none is still running when the next test starts.
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * The Paired Data Manager offers the cross-section, unit hydrograph and S-graph kinds; a cross
     * section made there is offered by the Muskingum-Cunge 8-point tab, which takes it.
     */
    @Test
    void crossSectionFromTheManagerReachesTheEightPointTab(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Sections", dir.toString(), "");
        Basin basin = project.createNewBasin("Channel", "", false).acquire();
        Reach reach = (Reach) basin.createElement("Reach-1", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.MUSK_CUNGE_8PT);
        // The click is queued because the Paired Data Manager is a dialog that would hold the
        // event thread.
        SwingUtilities.invokeLater(MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "PairedDataManagerAction")::doClick);
        JDialog manager = MainWindowFlowTest.dialog(Messages.getString("CM_PairedDataManager_L"));
        JComboBox<?> kinds = (JComboBox<?>) find(manager.getContentPane(), JComboBox.class, 0);
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < kinds.getItemCount(); i++) {
            offered.add(kinds.getItemAt(i));
        }
        // The kinds combo's items are compared with ObjectType values, not with display strings.
        assertTrue(offered.containsAll(List.of(ObjectType.UH_CURVES, ObjectType.SG_CURVES)), offered.toString());
        SwingUtilities.invokeAndWait(() -> kinds.setSelectedItem(ObjectType.CROSS_SECTIONS));
        // New asks the name, then the description
        MainWindowFlowTest.answer("Section A", "surveyed");
        // The answers are queued first and the New click is queued, so the two prompts it raises
        // take them in order.
        SwingUtilities.invokeLater(findButton(manager.getContentPane(), Messages.getString("CM_Manager_New"))::doClick);
        JList<?> list = (JList<?>) find(manager.getContentPane(), JList.class, 0);
        // The list is polled until the new section appears, since the click was queued rather than
        // waited on.
        waitFor(() -> list.getModel().getSize() == 1);
        assertEquals("Section A", list.getModel().getElementAt(0));
        SwingUtilities.invokeAndWait(manager::dispose);
        BasinElementEditor editor = areaEditor("Channel");
        SwingUtilities.invokeAndWait(() -> {
            MuskingumCungePanel route = (MuskingumCungePanel) tab(editor, Messages.getString("ElementReach_Route_Tab"));
            ((JComboBox<?>) route.getField(Messages.getString("Global_MCunge_CrossSectionTable"))).setSelectedItem("Section A");
            editor.save();
        });
        assertEquals("Section A", ((MuskingumCungeRoute) reach.getRoute()).getSection().getSectionName());
        closeEditor(editor);
    }

    /** Parameters > Loss > Deficit Constant: after a cell edit is applied, Close closes the window. */
    @Test
    void deficitConstantTableClosesAfterAnApply(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Closing", dir.toString(), "");
        Basin basin = project.createNewBasin("Flats", "", false).acquire();
        ((Subbasin2) basin.createElement("Sub-1", ElementType.SUBBASIN)).setLossRateMethod(LossMethodType.DEFICIT_CONSTANT);
        JFrame frame = MainWindowFlowTest.openTable("Flats", "LPM_DefConst_L");
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            // The cell is set on the table directly; Apply and then Close run in one event-thread
            // task, and the window must then stop showing.
            table.setValueAt("12", 0, table.getColumnModel().getColumnIndex(Messages.get("Global_DeficitConstant_Impervious")));
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
            findButton(frame.getContentPane(), Messages.get("Global_Close")).doClick();
        });
        waitFor(() -> !frame.isShowing());
        assertFalse(frame.isShowing());
    }

    /** Parameters > Loss > Change with no element selected: only the subbasin selected in the dialog's list changes. */
    @Test
    void changeLossFollowsTheListSelection(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Changes", dir.toString(), "");
        Basin basin = project.createNewBasin("Fields", "", false).acquire();
        for (String name : new String[] {"Sub-1", "Sub-2"}) {
            ((Subbasin2) basin.createElement(name, ElementType.SUBBASIN)).setLossRateMethod(LossMethodType.SCS_LOSS);
        }
        MainWindowFlowTest.waitForRows("Fields", "Sub-1", "Sub-2");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Fields"));
        // The map view is opened before the Change item is used; that item is clicked only once
        // enabled.
        JMenuItem map = MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "ViewMapAction");
        waitFor(map::isEnabled);
        SwingUtilities.invokeAndWait(map::doClick);
        JMenuItem change = deepItem(Hms.hmsFrame().getJMenuBar(), "PM_Change_SubbasinLoss_L");
        waitFor(change::isEnabled);
        // asked whether the change is for all subbasins: yes
        MainWindowFlowTest.answer(JOptionPane.YES_OPTION);
        SwingUtilities.invokeLater(change::doClick);
        JDialog dialog = MainWindowFlowTest.dialog(Messages.getString("PM_Change_SubbasinLoss_L"));
        JList<?> list = (JList<?>) find(dialog.getContentPane(), JList.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) find(dialog.getContentPane(), JComboBox.class, 0)).setSelectedItem(LossMethodType.INITIAL_CONSTANT);
            // Only the list's second entry is selected before OK.
            list.setSelectedIndex(1);
            findButton(dialog.getContentPane(), Messages.getString("Global_OK")).doClick();
        });
        // The changed and unchanged subbasins are looked up by what the list shows at each index,
        // so the check does not rest on the list's order.
        Subbasin2 chosen = (Subbasin2) basin.getElement(String.valueOf(list.getModel().getElementAt(1)));
        Subbasin2 other = (Subbasin2) basin.getElement(String.valueOf(list.getModel().getElementAt(0)));
        assertEquals(LossMethodType.INITIAL_CONSTANT, chosen.getLossRateMethod());
        assertEquals(LossMethodType.SCS_LOSS, other.getLossRateMethod());
    }

    /**
     * Basin sediment properties: the grade scale Custom shows the grades table; a grade typed there
     * is the basin's custom scale, written and read again with the basin file.
     */
    @Test
    void customGradeScaleTakesItsGrades(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Grains", dir.toString(), "");
        // A met model is made alongside the basin so there is a second tree row to select away to
        // later.
        project.createNewBasin("Upper", "", false);
        project.createNewMet("Met", "", false);
        ResultsReopenFlowTest.save();
        Path file = new File(project.projectFileName()).getParentFile().toPath().resolve("Upper.basin");
        // The saved basin file is replaced with text enabling sediment routing and an empty AGU_20
        // grade scale. The reopen after it reads this text rather than the model made above.
        Files.writeString(file, String.join(System.lineSeparator(), "Basin: Upper", "     Enable Sediment Routing: Yes",
                "     Sediment Grade Scale: AGU_20", "     End Sediment Grade Scale:", "End:", ""));
        project = reopen(project);
        MainWindowFlowTest.waitForRows("Upper");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
        // The sediment panel shows in the main window once the basin is selected, so the test
        // waits for it.
        waitFor(() -> find(Hms.hmsFrame().getContentPane(), SedimentComponent.class, 0) != null);
        Container panel = (Container) find(Hms.hmsFrame().getContentPane(), SedimentComponent.class, 0);
        SwingUtilities.invokeAndWait(() -> ((GradeScaleInput) find(panel, GradeScaleInput.class, 0))
                .setSelectedItem(ModelVersion.CUSTOM.getLabel()));
        SwingUtilities.invokeAndWait(() -> {
            // If the panel holds a CustomGradeTable, its first table is used; otherwise the
            // panel's own first table is.
            JTable grades = (JTable) find(find(panel, CustomGradeTable.class, 0) instanceof Container c ? c : panel,
                    JTable.class, 0);
            // Row 0 gets a name, a grain type and the bounds 0.004 and 0.008. Selecting Met then
            // moves the main window off Upper before the save.
            grades.setValueAt("Fine Silt", 0, 0);
            grades.setValueAt(GrainType.SILT, 0, 1);
            grades.setValueAt("0.004", 0, 2);
            grades.setValueAt("0.008", 0, 3);
            select(Hms.hmsFrame().getContentPane(), "Met");
        });
        ResultsReopenFlowTest.save();
        // The saved basin file must carry the typed grade by name.
        assertTrue(Files.readString(file).contains("Sediment Grade: Fine Silt"));
        BasinModel model = reopen(project).getBasinProxy("Upper");
        var scale = (SedimentGradeScale) model.acquire().getSedimentSettings().getGradeScale();
        // After reopening, the scale holds exactly the one grade: silt, ending at 0.008, the value
        // typed in the fourth column.
        assertEquals(1, scale.getGrades().size());
        assertEquals(GrainType.SILT, scale.getGrades().get(0).getGrainType());
        assertEquals(0.008, scale.getGrades().get(0).getElement().getEnd(), 1e-12);
        // The basin acquired from the proxy is released, then background tasks are drained before
        // the class moves on.
        model.release();
        MainWindowFlowTest.waitForTasks();
    }
}
