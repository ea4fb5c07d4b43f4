/*
 * Drives copy, rename and delete through the explorer's popup menus for several component kinds in
 * one running application. popupEntry and click, from ExplorerRenameTest, find a node's menu entry
 * by its action command and arrange the answer the entry's dialog will get. runEntry does the same
 * for compute-tree nodes. copyRenameDelete repeats one copy, rename and delete cycle for each
 * compute kind, checking through a lookup function that returns null for a name that is absent.
 * Each step checks the project's lists and, where it applies, the registry's current item.
 */
package hms.gui.explorer;

import static hms.gui.explorer.ExplorerRenameTest.click;
import static hms.gui.explorer.ExplorerRenameTest.popupEntry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.ObjectType;
import hms.copy.DataCreateTask;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.element.ElementType;
import hms.model.element.Run;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Copy, rename and delete of the component kinds the other explorer tests leave out, each from
 * its node's popup in the main window as a user does it: a met model, a control specification,
 * a simulation run, a trial, a forecast, an uncertainty and an ensemble analysis, a paired-data table, a basin model and a basin element (whose Copy is the clipboard copy that
 * MainWindowFlowTest pastes). A renamed current met model stays current.
 */
class ExplorerComponentKindsTest {

    @Test
    void popupCopiesRenamesAndDeletesEachKind(@TempDir Path dir) throws Exception {
        // Hms.main shows a real frame, so the test is skipped when there is no display.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        try {
            Project project = Hms.hmsEngine().createProject("Kinds", dir.toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            basin.createElement("Sub-1", ElementType.SUBBASIN);
            basin.createElement("Sub-2", ElementType.SUBBASIN);
            project.createNewMet("Storm", "", false);
            project.createNewControl("Jan", "", false);
            project.saveControl();
            Run run = project.getRunManager().createRun("Run 1");
            run.setBasinName("Upper");
            run.setMetName("Storm");
            run.setControlName("Jan");
            ExplorerController controller = Hms.hmsFrame().getExplorer().getController();

            // Each popup call takes the node name, the entry's action command and the text to type
            // into its dialog; a null answer means the entry asks for no text.
            click(popupEntry(controller, "Storm", "met_copy", "Storm 2"));
            assertTrue(project.getMetNameList().contains("Storm 2"), project.getMetNameList().toString());
            click(popupEntry(controller, "Storm 2", "met_rename", "Wind"));
            assertTrue(project.getMetNameList().contains("Wind"), project.getMetNameList().toString());
            assertFalse(project.getMetNameList().contains("Storm 2"));
            // The current met model must still be the same proxy after the rename, now under the
            // name Wind.
            assertSame(project.getMetProxy("Wind"), ModelRegistry.getCurrentMet());

            click(popupEntry(controller, "Jan", "control_copy", "Feb"));
            assertNotNull(project.findControl("Feb"));
            // a copy onto a taken name is refused: the control there keeps its interval
            project.control().setTimeInterval(15);
            project.saveControl();
            click(popupEntry(controller, "Jan", "control_copy", "Feb"));
            assertEquals(15, project.findControl("Feb").getTimeInterval());
            click(popupEntry(controller, "Feb", "control_rename", "Mar"));
            assertNotNull(project.findControl("Mar"));
            assertNull(project.findControl("Feb"));
            click(popupEntry(controller, "Mar", "control_delete", null));
            assertNull(project.findControl("Mar"));
            assertNotNull(project.findControl("Jan"));

            // Deleting Sub-2 from its popup must leave Sub-1 in the basin.
            click(popupEntry(controller, "Sub-2", "basin_element_delete", null));
            assertNull(basin.getElement("Sub-2"));
            assertNotNull(basin.getElement("Sub-1"));

            click(popupEntry(controller, "Upper", "basin_copy", "Lower"));
            assertNotNull(project.getBasinProxy("Lower"));
            click(popupEntry(controller, "Lower", "basin_delete", null));
            assertNull(project.getBasinProxy("Lower"));
            // Deleting the copied basin also clears the current basin in the registry.
            assertNull(ModelRegistry.getBasin(), "the deleted basin model is current no more");
            assertNotNull(project.getBasinProxy("Upper"));

            // a paired-data table (its Copy is PairedDataCopyFlowTest's)
            new DataCreateTask(ObjectType.SD_FUNCTION, "Pond", "").execute();
            click(popupEntry(controller, "Pond", null, "Lake"));
            assertNotNull(ModelRegistry.getPointStore().getData("Lake", PairedDataType.STORAGE_OUTFLOW_TABLE));
            assertNull(ModelRegistry.getPointStore().getData("Pond", PairedDataType.STORAGE_OUTFLOW_TABLE));
            click(popupEntry(controller, "Lake", "Delete", null));
            assertNull(ModelRegistry.getPointStore().getData("Lake", PairedDataType.STORAGE_OUTFLOW_TABLE));

            // a run's node stands in the compute tree
            for (int i = 0; i < 50 && controller.getComputeTree().findTopNode("Run 1") == null; i++) {
                Thread.sleep(100);
            }
            click(runEntry(controller, "Run 1", "run_copy", "Run 2"));
            assertNotNull(project.getRunManager().getRun("Run 2"));
            click(runEntry(controller, "Run 2", "computable_rename", "Run 3"));
            assertNotNull(project.getRunManager().getRun("Run 3"));
            assertNull(project.getRunManager().getRun("Run 2"));
            click(runEntry(controller, "Run 3", "run_delete", null));
            assertNull(project.getRunManager().getRun("Run 3"));
            // Deleting the run also clears the current compute specification in the registry.
            assertNull(ModelRegistry.getComputeSpecification(), "the deleted run is current no more");
            assertNotNull(project.getRunManager().getRun("Run 1"));

            // a trial, an uncertainty analysis, a forecast and an ensemble analysis, each from its compute-tree popup
            project.getOptimizationManager().createTrial("Fit", "Run 1", "Sub-1");
            project.getMonteCarloManager().createAnalysis("Spread", "Run 1", "Sub-1");
            project.getEnsembleAnalysisManager().createAnalysis("Members").addMember("Run 1");
            copyRenameDelete(controller, "Fit", "optimization", n -> project.getOptimizationManager().getOptimization(n));
            copyRenameDelete(controller, "Spread", "uncertainty_analysis", n -> project.getMonteCarloManager().getAnalysis(n));
            project.getForecastManager().createForecast("Tomorrow").setBasinName("Upper");
            copyRenameDelete(controller, "Tomorrow", "forecast_alt", n -> project.getForecastManager().getForecast(n));
            copyRenameDelete(controller, "Members", "ensemble_analysis", n -> project.getEnsembleAnalysisManager().getAnalysis(n));
            // After its copy, rename and delete, the original ensemble analysis must still list
            // Run 1 as its only member.
            assertEquals(List.of("Run 1"), project.getEnsembleAnalysisManager().getAnalysis("Members").getMemberNames());
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** Copies the compute (NAME 2), renames the copy (NAME 3) and deletes it from the compute tree's popups. */
    private static void copyRenameDelete(ExplorerController controller, String name, String kind,
            Function<String, Object> find) throws Exception {
        // The loop waits up to 5 seconds for the compute's node to appear in the compute tree.
        for (int i = 0; i < 50 && controller.getComputeTree().findTopNode(name) == null; i++) {
            Thread.sleep(100);
        }
        click(runEntry(controller, name, kind + "_copy", name + " 2"));
        assertNotNull(find.apply(name + " 2"), kind);
        click(runEntry(controller, name + " 2", "computable_rename", name + " 3"));
        assertNotNull(find.apply(name + " 3"), kind);
        assertNull(find.apply(name + " 2"), kind);
        // Only the copy, now named NAME 3, is deleted; the original must still be found
        // afterwards.
        click(runEntry(controller, name + " 3", kind + "_delete", null));
        assertNull(find.apply(name + " 3"), kind);
        assertNotNull(find.apply(name), kind);
    }

    /** As popupEntry, for a node of the compute tree (the right-click makes that tree the current one). */
    private static JMenuItem runEntry(ExplorerController controller, String name, String command, String answer) throws Exception {
        // A one-element array carries the menu item out of the event-thread lambda.
        JMenuItem[] item = new JMenuItem[1];
        // An empty task first lets the tree updates already queued run, so the node can be found.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> {
            DepthAreaTree tree = controller.getComputeTree();
            var node = tree.findTopNode(name);
            assertNotNull(node, name);
            tree.setSelectionPath(new TreePath(node.getPath()));
            // Setting the controller's tree to the compute tree makes the popup's actions apply
            // there, as a right-click on that tree would.
            controller.tree = tree;
            // When more than one entry has the command, the last one in the menu wins.
            for (Component c : new ExplorerPopupMenu(controller).createMenu(node, 1).getComponents()) {
                if (c instanceof JMenuItem m && command.equals(m.getActionCommand())) {
                    item[0] = m;
                }
            }
        });
        assertNotNull(item[0], name + " " + command);
        // The answer is arranged before the item is returned, so the caller's click meets a dialog
        // that is already primed.
        ExplorerRenameTest.answerDialog(answer);
        return item[0];
    }
}
