/*
 * Starts the full program window, builds a small project in code and computes its runs from the
 * compute tree's popup, as a user would. The project has one basin with two junctions, one met
 * model, one control span and one run for each given name. The shared helper selects every named
 * run, builds the popup for the first run's node, takes its compute_run entry and clicks it. It
 * then polls until each run has results and each open DataDialog shows the done text, and checks
 * the dialogs' titles and labels.
 */
package hms.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;
import hms.Hms;
import hms.MainWindowFlowTest;
import hms.Messages;
import hms.gui.DataDialog;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A run's Compute entry in the explorer popup goes through ShowDialogTask: the run's compute
 * window opens near the main window, the run computes, and the window then says it is done. With
 * several runs selected the entry goes through LoadItemsTask: each run computes with its window.
 */
class ExplorerComputeRunTest {

    @Test
    void popupComputesRunWithItsComputeWindow(@TempDir Path dir) throws Exception {
        computeFromPopup(dir, "Run 1");
    }

    @Test
    void popupComputesSelectedRunsOneAfterAnother(@TempDir Path dir) throws Exception {
        computeFromPopup(dir, "Run 1", "Run 2");
    }

    /** Makes a project with the runs, selects them all in the compute tree and clicks Compute in their popup. */
    private static void computeFromPopup(Path dir, String... names) throws Exception {
        // Skips the test rather than failing it on a machine without a display, since the program
        // window and its dialogs need one.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        // Polls every 100 ms for up to 100 tries, about ten seconds, until the main frame shows;
        // the later steps read its explorer.
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        // Keyed by dialog title and sorted, so the keys come out in name order. For "Run 1" and
        // "Run 2" that matches the argument order, which the equality check below relies on. Two
        // dialogs with one title would leave a single entry.
        TreeMap<String, String> status = new TreeMap<>();
        // Filled on the event thread once the dialogs are done, so the finally block closes only
        // these. If a step fails earlier, the list is empty and no dialog is closed there.
        List<DataDialog> dialogs = new ArrayList<>();
        try {
            Project project = Hms.hmsEngine().createProject("Computes", dir.toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            basin.createElement("Outlet", ElementType.JUNCTION);
            basin.createElement("Junction-1", ElementType.JUNCTION);
            basin.connect("Junction-1", "Outlet", true);
            project.addMetProxy(new MetProxy(new MetModel("Met")));
            ControlHandle control = project.createNewControl("Jan", "", false);
            control.setStartTime(new HecTime("01Jan2020", "0000"));
            control.setEndTime(new HecTime("01Jan2020", "0500"));
            control.setTimeInterval(60);
            project.saveControl();
            List<Run> runs = new ArrayList<>();
            for (String name : names) {
                Run run = project.getRunManager().createRun(name);
                run.setBasinName("Upper");
                run.setMetName("Met");
                run.setControlName("Jan");
                runs.add(run);
            }
            ExplorerController controller = Hms.hmsFrame().getExplorer().getController();
            // Waits up to five seconds for the runs to appear as top nodes of the compute tree
            // before they are selected; it polls on the last name only.
            for (int i = 0; i < 50 && controller.getComputeTree().findTopNode(names[names.length - 1]) == null; i++) {
                Thread.sleep(100);
            }

            // the runs' popup in the compute tree, as a right-click on the selected runs shows it
            JMenuItem[] compute = new JMenuItem[1];
            // The tree is read and changed on the event thread, and the one-slot array carries the
            // found entry out of the lambda.
            SwingUtilities.invokeAndWait(() -> {
                DepthAreaTree tree = controller.getComputeTree();
                TreePath[] paths = new TreePath[names.length];
                for (int i = 0; i < names.length; i++) {
                    paths[i] = new TreePath(tree.findTopNode(names[i]).getPath());
                }
                tree.setSelectionPaths(paths);
                // Points the controller's tree field at the compute tree that holds the selection,
                // before the popup is built from that controller.
                controller.tree = tree;
                // The popup is built for the first run's node. If several items had the
                // compute_run command the last would be kept; with none, the slot stays null.
                for (Component c : new ExplorerPopupMenu(controller).createMenu(tree.findTopNode(names[0]), 1).getComponents()) {
                    if (c instanceof JMenuItem m && "compute_run".equals(m.getActionCommand())) {
                        compute[0] = m;
                    }
                }
            });
            ExplorerRenameTest.click(compute[0]);
            // The click starts the computing; this polls for up to about ten seconds until every
            // run reports results, and the assertion below fails if they never do.
            for (int i = 0; i < 100 && !runs.stream().allMatch(Run::hasResults); i++) {
                Thread.sleep(100);
            }
            assertTrue(runs.stream().allMatch(Run::hasResults));
            // each run's window says it is done once its task has ended
            MainWindowFlowTest.waitLong(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof DataDialog d && d.isShowing()
                    && Messages.getString("DAD_Done").equals(((JLabel) d.getContentPane().getComponent(1)).getText()))
                    .count() == names.length);
            // Collects each showing DataDialog together with the text of its content pane's second
            // component, the label the wait above checked.
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof DataDialog d && d.isShowing()) {
                        dialogs.add(d);
                        status.put(d.getTitle(), ((JLabel) d.getContentPane().getComponent(1)).getText());
                    }
                }
            });
            assertEquals(List.of(names), new ArrayList<>(status.keySet()));
            assertTrue(status.values().stream().allMatch(Messages.getString("DAD_Done")::equals), status.toString());
        } finally {
            // Closes the collected dialogs and disposes the main frame on the event thread, even
            // when an assertion failed.
            SwingUtilities.invokeAndWait(() -> {
                dialogs.forEach(DataDialog::closeDialog);
                Hms.hmsFrame().dispose();
            });
        }
    }
}
