/*
 * Drives the one shared main window through Swing to check edits of a basin on its map: cut, copy
 * and paste, element locks, the Area Editor, a diversion's divert target, reach reversal, the
 * Basin Model report, and a diversion's sediment method kept through save and reopen. Each test
 * builds a fresh project in a JUnit temporary folder and opens the basin's map with the helpers
 * imported from BasinMapFlowTest. It then works the toolbar and menus with tool, click, drag and
 * edit, and waits with waitFor or waitForTasks for the event queue and background tasks before it
 * asserts on the model. Every test closes the map it opened, so the next openMap finds that test's
 * own active map panel.
 */
package hms;

import static hms.BasinMapFlowTest.click;
import static hms.BasinMapFlowTest.closeMap;
import static hms.BasinMapFlowTest.drag;
import static hms.BasinMapFlowTest.openMap;
import static hms.BasinMapFlowTest.tool;
import static hms.MainWindowFlowTest.actionItem;
import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.gui.DialogAnswers;
import hms.gui.basin.DiversionPanel;
import hms.map.MapView;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Diversion;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.Culvert;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.basin.SubbasinElement;
import hms.model.basin.diversion.SedimentMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.loss.LossParameters;
import hms.model.basin.mesh.TransformMethod;
import hms.model.element.ElementType;

import java.awt.Desktop;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/** Edits of a basin drawn on its map from the main window: cut and paste, locks, diversions, reverse, report. */
class BasinEditsFlowTest {
    /** Tool buttons of the component toolbar. */
    private static final int SELECT = 0, SUBBASIN = 2, REACH = 3, JUNCTION = 5, BREAK_POINT = 9;

    /**
     * The main window is started once for the whole class, and every test runs against that same
     * frame.
     */
    @BeforeAll
    static void start() throws Exception {
        MainWindowFlowTest.start();
    }

    /**
     * Closes the shared main window after the last test, whatever state the tests left it in.
     */
    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    /**
     * The project is named after the basin plus "Project". The basin keeps the plain name, which
     * is the label openMap looks for in the explorer. Tests that need the project read it from the
     * engine afterwards.
     */
    private static Basin newBasin(Path dir, String name) throws Exception {
        return Hms.hmsEngine().createProject(name + "Project", dir.toString(), "").createNewBasin(name, "", false).acquire();
    }

    /** Clicks the Edit menu's item of that label key. */
    private static void edit(String key) throws Exception {
        // deepItem finds the item by its label key, searching the menu bar's submenus as well.
        JMenuItem item = deepItem(Hms.hmsFrame().getJMenuBar(), key);
        // A click on a disabled item fires nothing, so this waits until the selection or clipboard
        // state that enables the item is in place.
        waitFor(item::isEnabled);
        // invokeAndWait returns once the item's listeners have run on the event thread. Work they
        // hand to the background thread may still be running.
        SwingUtilities.invokeAndWait(item::doClick);
    }

    /** Edit > Cut then Edit > Paste of a subbasin drawn on the map brings it back with its area and loss method. */
    @Test
    void cutSubbasinIsPastedWithItsState(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Cut");
        MapView view = openMap("Cut");
        // Draws Subbasin-1 at pixel (100, 100), then clicks the same pixel with the select tool so
        // the cut acts on it.
        tool(SUBBASIN);
        click(view, 100, 100, 1);
        SubbasinElement sub = (SubbasinElement) basin.getElement("Subbasin-1");
        sub.setArea("2.5");
        sub.setLossRateMethod(LossMethodType.SCS_LOSS);
        tool(SELECT);
        click(view, 100, 100, 1);
        // The user's cut-confirmation setting is saved and turned off so no question blocks the
        // cut. The finally block puts it back for later tests, even when a wait fails.
        boolean confirm = Hms.hmsEngine().programSettings().isCutConfirmationEnabled();
        Hms.hmsEngine().programSettings().setCutConfirmationEnabled(false);
        try {
            edit("ED_Cut_L");
            // The basin is empty once the cut has removed the element, but the cut's background
            // commands may not have ended yet.
            waitFor(() -> basin.getElements().isEmpty());
            // the cut's commands run on the background thread
            MainWindowFlowTest.waitForTasks();
            edit("ED_Paste_L");
            // the pasted element takes its state after it joins the basin
            waitFor(() -> basin.getElements().size() == 1 && ((SubbasinElement) basin.getElements(ElementType.SUBBASIN)
                    .get(0)).getLossRateMethod() == LossMethodType.SCS_LOSS);
        } finally {
            Hms.hmsEngine().programSettings().setCutConfirmationEnabled(confirm);
        }
        // The area was set as the string "2.5", so the pasted element's value is expected to be
        // 2.5 within 1e-9.
        SubbasinElement pasted = (SubbasinElement) basin.getElements(ElementType.SUBBASIN).get(0);
        assertEquals(2.5, pasted.getArea().getValue().value(), 1e-9);
        assertEquals(LossMethodType.SCS_LOSS, pasted.getLossRateMethod());
        closeMap();
    }
    /**
     * A controlled-outflow reservoir copied and pasted on its map (Edit > Copy, Edit > Paste) gets a
     * culvert of its own: the pasted one's diameter set to 3, the original keeps 1.5.
     */
    @Test
    void pastedReservoirHasItsOwnCulvert(@TempDir Path dir) throws Exception {
        // The project is made directly, without newBasin, because its basin comes from imported
        // text rather than being created empty.
        Project project = Hms.hmsEngine().createProject("PondProject", dir.toString(), "");
        // The imported reservoir's Elevation-Storage Table line names this paired-data table as
        // "Pond ES".
        ModelRegistry.getPairedDataManager().createTable("Pond ES", PairedDataType.ELEVATION_STORAGE_TABLE);
        // The text holds basin Pond with reservoir R-1: controlled-outflow route, initial
        // elevation 100, and one culvert outlet named Main with diameter 1.5. It is written to
        // source.txt and imported as basin "Pond".
        project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(), "Basin: Pond", "End:", "",
                "Reservoir: R-1", "     Route: Controlled Outflow", "     Elevation-Storage Table: Pond ES", "     Initial Elevation: 100",
                "     Outlet: Culvert", "     Conduit Outlet: Main", "     Diameter: 1.5", "     End Outlet:", "End:", "")).toString(), "Pond");
        Basin basin = project.getBasinProxy("Pond").acquire();
        openMap("Pond");
        // Selects every element, copies, waits for the copy's background task, runs the ED_Clear_L
        // item, then pastes.
        edit("ED_All_L");
        edit("ED_Copy_L");
        MainWindowFlowTest.waitForTasks();
        edit("ED_Clear_L");
        edit("ED_Paste_L");
        // Two elements are expected: R-1 and its copy, which takes the name Reservoir-1.
        waitFor(() -> basin.getElements().size() == 2);
        MainWindowFlowTest.waitForTasks();
        closeMap();
        ((Culvert) ((ControlledOutflowRoute) ((Reservoir) basin.getElement("Reservoir-1")).getRouteElement()).getStructure(0)).setDiameter("3");
        Culvert original = (Culvert) ((ControlledOutflowRoute) ((Reservoir) basin.getElement("R-1")).getRouteElement()).getStructure(0);
        assertEquals(1.5, original.getDiameter().value(), 1e-12);
    }
    /** A subbasin cut from its explorer popup, with the basin's map open, is pasted back by Edit > Paste. */
    @Test
    void explorerCutIsPastedByEditPaste(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Popup");
        // The subbasin is made in the model rather than drawn, so it appears as a node of the
        // explorer tree.
        basin.createElement("Subbasin-1", ElementType.SUBBASIN);
        openMap("Popup");
        // The first JTree in the content pane is taken to be the explorer.
        JTree tree = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> MainWindowFlowTest.rows(tree).contains("Subbasin-1"));
        // An OK answer is set up before the popup item runs, for the option pane the cut shows.
        // finish is called once the item has been clicked.
        DialogAnswers answers = DialogAnswers.start(JOptionPane.OK_OPTION);
        MainWindowFlowTest.popup(tree, "Subbasin-1", "PE1_Popup_Subbasin_Cut");
        answers.finish();
        waitFor(() -> basin.getElements().isEmpty());
        edit("ED_Paste_L");
        waitFor(() -> basin.getElements().size() == 1);
        assertEquals(1, basin.getElements(ElementType.SUBBASIN).size());
        closeMap();
    }
    /**
     * Locked from the basin's explorer popup, its elements take no Edit > Delete, no Rename from
     * the explorer and no Edit > Paste.
     */
    @Test
    void lockedElementsAreKept(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Lock");
        MapView view = openMap("Lock");
        // Junction-1 is drawn at (200, 100) and Subbasin-1 at (100, 100). Subbasin-1 is then
        // selected and copied before the lock, so a paste would have something to bring.
        tool(JUNCTION);
        click(view, 200, 100, 1);
        tool(SUBBASIN);
        click(view, 100, 100, 1);
        tool(SELECT);
        click(view, 100, 100, 1);
        edit("ED_Copy_L");
        JTree tree = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> MainWindowFlowTest.rows(tree).contains("Subbasin-1"));
        // Locks the elements through the basin node's popup. The wait below holds until the lock
        // setting reads true.
        MainWindowFlowTest.popup(tree, "Lock", "PE1_Popup_Basin_LockElements");
        waitFor(basin.getLockSettings()::isElementsLocked);
        click(view, 100, 100, 1);
        JMenuItem delete = actionItem(Hms.hmsFrame().getJMenuBar(), "DeleteElementsAction");
        waitFor(delete::isEnabled);
        SwingUtilities.invokeAndWait(delete::doClick);
        // The answer typed into the rename dialog's first text field is "Upper". If the rename
        // were taken, Subbasin-1 would be missing from the final list.
        DialogAnswers answers = DialogAnswers.start((Consumer<JOptionPane>) pane -> ((JTextField) MainWindowFlowTest.find(pane, JTextField.class, 0)).setText("Upper"));
        MainWindowFlowTest.popup(tree, "Subbasin-1", "PE1_Popup_Subbasin_Rename");
        answers.finish();
        edit("ED_Clear_L");
        edit("ED_Paste_L");
        // the paste runs on the background thread
        MainWindowFlowTest.waitForTasks();
        // Names are sorted so that the order of getElements does not matter. The unchanged pair
        // shows that delete, rename and paste each left the basin alone.
        assertEquals(List.of("Junction-1", "Subbasin-1"), basin.getElements().stream().map(e -> e.getName()).sorted().toList());
        closeMap();
    }
    /** Parameters > Area Editor opened on the map and closed again leaves the map's select and zoom tools on. */
    @Test
    void areaEditorClosedLeavesTheMapTools(@TempDir Path dir) throws Exception {
        newBasin(dir, "Tools");
        MapView view = openMap("Tools");
        tool(SUBBASIN);
        click(view, 100, 100, 1);
        tool(SELECT);
        click(view, 100, 100, 1);
        // The map's own internal frame; its selected state shows whether another frame has taken
        // focus.
        JInternalFrame map = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, view);
        edit("PM_AreaEditor_L");
        // The Area Editor opens as another internal frame, so the map frame loses selection.
        waitFor(() -> !map.isSelected());
        // The desktop's selected frame at this point is the Area Editor, so closing it returns
        // selection to the map.
        SwingUtilities.invokeAndWait(() -> map.getDesktopPane().getSelectedFrame().doDefaultCloseAction());
        waitFor(map::isSelected);
        JToolBar bar = null;
        // Walks the content pane's toolbars by index until it reaches the one named
        // MainFrame_ComponentToolbarTitle, the same name tool() matches.
        for (int i = 0; bar == null || !"MainFrame_ComponentToolbarTitle".equals(bar.getName()); i++) {
            bar = (JToolBar) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JToolBar.class, i);
        }
        JToolBar tools = bar;
        // Waits for the select button and the button at index 1 to be enabled again, then checks
        // both together.
        waitFor(() -> tools.getComponent(SELECT).isEnabled() && tools.getComponent(1).isEnabled());
        assertEquals(List.of(true, true), List.of(bar.getComponent(SELECT).isEnabled(), bar.getComponent(1).isEnabled()));
        closeMap();
    }
    /**
     * In the Area Editor, a diversion's Divert To refuses the source upstream of it, as the message
     * list is told (ERROR 40361), and takes a junction apart from its own path.
     */
    @Test
    void divertToRefusesAnUpstreamElement(@TempDir Path dir) throws Exception {
        // Source-1 flows to Diversion-1, which flows to Junction-1. Junction-2 is left
        // unconnected, so it lies off the diversion's own path.
        Basin basin = newBasin(dir, "Divert");
        basin.createElement("Source-1", ElementType.SOURCE);
        Diversion diversion = (Diversion) basin.createElement("Diversion-1", ElementType.DIVERSION);
        basin.createElement("Junction-1", ElementType.JUNCTION);
        basin.createElement("Junction-2", ElementType.JUNCTION);
        basin.connect("Source-1", "Diversion-1", false);
        basin.connect("Diversion-1", "Junction-1", false);
        openMap("Divert");
        // Holds the messages logged during each attempt: first Source-1, then Junction-2.
        List<List<String>> shown = new ArrayList<>();
        for (String to : List.of("Source-1", "Junction-2")) {
            shown.add(ErrorLog.during(() -> {
                SwingUtilities.invokeAndWait(() -> MainWindowFlowTest.select(Hms.hmsFrame().getContentPane(), "Diversion-1"));
                edit("PM_AreaEditor_L");
                DiversionPanel[] panel = new DiversionPanel[1];
                // The one-slot array lets the waiting lambda store the panel it finds.
                waitFor(() -> (panel[0] = (DiversionPanel) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), DiversionPanel.class, 0)) != null);
                JInternalFrame frame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, panel[0]);
                // The Divert To combo of the found panel is set to the attempt's target. Closing
                // the editor frame afterwards is what applies it.
                SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) panel[0].getField("Divert To")).setSelectedItem(to));
                SwingUtilities.invokeAndWait(frame::doDefaultCloseAction);
                // For Source-1 there is no target to wait for, so the wait ends when the frame is
                // gone. For Junction-2 it also waits until sedimentSeries, which holds the divert
                // target, is set.
                waitFor(() -> !frame.isShowing() && (to.startsWith("Source") || diversion.sedimentSeries() != null));
                return null;
            }));
            // Checked right after the refused Source-1 attempt, before Junction-2 sets a target.
            if (shown.size() == 1) {
                assertEquals(null, diversion.sedimentSeries());
            }
        }
        assertTrue(shown.get(0).stream().anyMatch(e -> e.startsWith("ERROR 40361")), shown.get(0).toString());
        assertEquals("Junction-2", diversion.sedimentSeries().getTarget().getName());
        assertTrue(shown.get(1).stream().noneMatch(e -> e.startsWith("ERROR")), shown.get(1).toString());
        closeMap();
    }
    /** GIS > Reverse on a reach drawn from one junction to another makes it flow from the second to the first. */
    @Test
    void reversedReachFlowsTheOtherWay(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Turn");
        MapView view = openMap("Turn");
        // Junction-1 is drawn at (100, 100) and Junction-2 at (200, 100). The drag joins them as
        // Junction-1, then Reach-1, then Junction-2.
        tool(JUNCTION);
        click(view, 100, 100, 1);
        click(view, 200, 100, 1);
        tool(REACH);
        drag(view, 100, 100, 200, 100);
        JTree tree = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> MainWindowFlowTest.rows(tree).contains("Reach-1"));
        SwingUtilities.invokeAndWait(() -> MainWindowFlowTest.select(Hms.hmsFrame().getContentPane(), "Reach-1"));
        SwingUtilities.invokeAndWait(actionItem(Hms.hmsFrame().getJMenuBar(), "ReverseReachAction")::doClick);
        // the reverse relinks the reach and its ends on the background thread
        MainWindowFlowTest.waitForTasks();
        // After the reverse the chain runs Junction-2, then Reach-1, then Junction-1, and
        // Junction-1 has no downstream link left.
        assertEquals("Reach-1", basin.getElement("Junction-2").getDownstreamLink().getTo().getName());
        assertEquals("Junction-1", basin.getElement("Reach-1").getDownstreamLink().getTo().getName());
        assertEquals(null, basin.getElement("Junction-1").getDownstreamLink());
        closeMap();
    }
    /**
     * GIS > Reverse on a reach from a subbasin to a junction that flows on already is refused with
     * 40006 and leaves the reach, its ends and its links as they were.
     */
    @Test
    void reverseIntoAJunctionThatFlowsOnIsRefused(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Taken");
        MapView view = openMap("Taken");
        // The chain built is Subbasin-1, Reach-1, Junction-1, Reach-2, Junction-2. Junction-1
        // already flows on to Reach-2, so reversing Reach-1 into it is to be refused.
        tool(SUBBASIN);
        click(view, 100, 100, 1);
        tool(JUNCTION);
        click(view, 200, 100, 1);
        click(view, 300, 100, 1);
        tool(REACH);
        drag(view, 100, 100, 200, 100);
        drag(view, 200, 100, 300, 100);
        JTree tree = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> MainWindowFlowTest.rows(tree).contains("Reach-2"));
        // The reach's upstream X is kept to check that the refused reverse did not move its ends.
        double upstreamX = basin.getElement("Reach-1").getModel().getUpstreamX();
        SwingUtilities.invokeAndWait(() -> MainWindowFlowTest.select(Hms.hmsFrame().getContentPane(), "Reach-1"));
        // ErrorLog.until keeps collecting logged lines until one contains 40006, then returns
        // them. The assertion below repeats the check so that a failure prints the lines.
        List<String> errors = ErrorLog.until(() -> {
            SwingUtilities.invokeAndWait(actionItem(Hms.hmsFrame().getJMenuBar(), "ReverseReachAction")::doClick);
            return null;
        }, logged -> logged.stream().anyMatch(e -> e.contains("40006")));
        assertEquals(true, errors.stream().anyMatch(e -> e.contains("40006")), errors.toString());
        assertEquals("Reach-1", basin.getElement("Subbasin-1").getDownstreamLink().getTo().getName());
        assertEquals("Junction-1", basin.getElement("Reach-1").getDownstreamLink().getTo().getName());
        assertEquals("Reach-2", basin.getElement("Junction-1").getDownstreamLink().getTo().getName());
        assertEquals(upstreamX, basin.getElement("Reach-1").getModel().getUpstreamX(), 1e-9);
        closeMap();
    }
    /** Tools > Reports > Basin Model nests the coordinate system and a drawn break point each in its block and shows their values. */
    @Test
    void basinReportShowsCoordinatesAndBreakPoints(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Report");
        SpatialReference utm = new SpatialReference();
        // The coordinate system is the WKT of EPSG 32615. The HTML report is expected to name it
        // "UTM zone 15N".
        utm.ImportFromEPSG(32615);
        basin.getSpatialProperties().setCoordinateSystem(utm.ExportToWkt());
        MapView view = openMap("Report");
        tool(BREAK_POINT);
        click(view, 120, 80, 1);
        waitFor(() -> !basin.getBreakPoints().getElements().isEmpty());
        // The break point's canvas X is kept, because the HTML is expected to show it as
        // String.valueOf prints it.
        double x = basin.getBreakPoints().getElements().get(0).getX();
        closeMap();
        File html = dir.resolve("report.html").toFile();
        // Prepares the answer to the report's file chooser: the report.html file in the temporary
        // folder.
        DialogAnswers answers = DialogAnswers.start(html);
        // Queued with invokeLater rather than invokeAndWait, so the test thread is free to answer
        // the file chooser the dialog shows.
        SwingUtilities.invokeLater(() -> Hms.hmsDialogManager().showProjectDialog("BasinModelReport"));
        answers.finish();
        waitFor(html::exists);
        // Where java.awt.Desktop is unsupported, an option pane shows instead, and it is answered
        // with OK.
        if (!Desktop.isDesktopSupported()) {
            BasinMapFlowTest.respond(JOptionPane.OK_OPTION);
        }
        // The report's XML is written as report.xml next to the HTML, and the nesting checks read
        // it.
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(dir.resolve("report.xml").toFile());
        assertEquals("BasinSpatialProperties", xml.getElementsByTagName("CoordinateSystem").item(0).getParentNode().getNodeName());
        assertEquals("BreakPoint", xml.getElementsByTagName("CanvasX").item(0).getParentNode().getNodeName());
        String text = Files.readString(html.toPath());
        assertEquals(List.of(true, true), List.of(text.contains("UTM zone 15N"), text.contains(String.valueOf(x))));
    }
    /** Tools > Reports > Basin Model nests a kinematic wave subbasin's second plane's loss parameters in its LossRate2 block, as the first plane's in LossRate. */
    @Test
    void basinReportNestsTheSecondPlaneLoss(@TempDir Path dir) throws Exception {
        SubbasinElement sub = (SubbasinElement) newBasin(dir, "Planes").createElement("Sub-1", ElementType.SUBBASIN);
        sub.setTransformMethod(TransformMethod.KINEMATIC_WAVE);
        // Both planes get the SCS loss method with curve number 70, so the report holds two
        // CurveNumber elements.
        for (LossParameters loss : List.of((LossParameters) sub.setLossRateMethod(LossMethodType.SCS_LOSS),
                (LossParameters) sub.setSecondLossRateMethod(LossMethodType.SCS_LOSS))) {
            loss.setValue(LossParameters.CURVE_NUMBER, 70);
        }
        // openMap selects the basin in the explorer on its way. The map itself is closed at once.
        openMap("Planes");
        closeMap();
        NodeList numbers = BasinMapFlowTest.basinReport(dir).getElementsByTagName("CurveNumber");
        // In document order, the first CurveNumber is expected under LossRate and the second under
        // LossRate2.
        assertEquals(List.of("LossRate", "LossRate2"), List.of(numbers.item(0).getParentNode().getNodeName(),
                numbers.item(1).getParentNode().getNodeName()));
    }
    /**
     * A diversion made in a basin with sediment on has the zero sediment method; the Area Editor
     * offers it, and the one chosen is kept through save and reopen.
     */
    @Test
    void diversionSedimentMethodIsChosenAndKept(@TempDir Path dir) throws Exception {
        Basin basin = newBasin(dir, "Load");
        Project project = Hms.hmsEngine().project();
        // Sediment is turned on before the diversion is made, because the method a new diversion
        // starts with (ZERO) is what is checked.
        basin.getModelSettings().getSedimentSettings().setSedimentEnabled(true);
        basin.createElement("Diversion-1", ElementType.DIVERSION);
        openMap("Load");
        SwingUtilities.invokeAndWait(() -> MainWindowFlowTest.select(Hms.hmsFrame().getContentPane(), "Diversion-1"));
        edit("PM_AreaEditor_L");
        DiversionPanel[] panel = new DiversionPanel[1];
        waitFor(() -> (panel[0] = (DiversionPanel) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), DiversionPanel.class, 0)) != null);
        JInternalFrame frame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, panel[0]);
        JComboBox<?> method = (JComboBox<?>) panel[0].getField(Messages.getString("ElementDiversion_SedimentMethod_L"));
        assertEquals(SedimentMethod.ZERO, method.getSelectedItem());
        // EFFICIENCY is chosen and the editor frame closed to apply it, before the project is
        // saved.
        SwingUtilities.invokeAndWait(() -> method.setSelectedItem(SedimentMethod.EFFICIENCY));
        SwingUtilities.invokeAndWait(frame::doDefaultCloseAction);
        closeMap();
        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        // The wait holds until the engine holds a new project object, not the one that was saved.
        waitFor(() -> Hms.hmsEngine().project() != null && Hms.hmsEngine().project() != project);
        Diversion reopened = (Diversion) Hms.hmsEngine().project().getBasinProxy("Load").acquire().getElement("Diversion-1");
        // enableRouting gives the reopened diversion's sediment routing, whose method must still
        // be EFFICIENCY.
        assertEquals(SedimentMethod.EFFICIENCY, reopened.enableRouting().getMethod());
        // Lets the background tasks started by opening the project end before the next test uses
        // the window.
        MainWindowFlowTest.waitForTasks();
    }
}
