package hms.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;
import hms.Hms;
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

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A run's Compute entry in the explorer popup goes through ShowDialogTask: the run's compute
 * window opens near the main window, the run computes, and the window then says it is done.
 */
class ExplorerComputeRunTest {

    @Test
    void popupComputesRunWithItsComputeWindow(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        DataDialog[] dialog = new DataDialog[1];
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
            Run run = project.getRunManager().createRun("Run 1");
            run.setBasinName("Upper");
            run.setMetName("Met");
            run.setControlName("Jan");
            ExplorerController controller = Hms.hmsFrame().getExplorer().getController();
            for (int i = 0; i < 50 && controller.getComputeTree().findTopNode("Run 1") == null; i++) {
                Thread.sleep(100);
            }

            // the run's popup in the compute tree, as a right-click on the run shows it
            JMenuItem[] compute = new JMenuItem[1];
            SwingUtilities.invokeAndWait(() -> {
                DepthAreaTreeNode node = controller.getComputeTree().findTopNode("Run 1");
                controller.getComputeTree().setSelectionPath(new TreePath(node.getPath()));
                controller.tree = controller.getComputeTree();
                for (Component c : new ExplorerPopupMenu(controller).createMenu(node, 1).getComponents()) {
                    if (c instanceof JMenuItem m && "compute_run".equals(m.getActionCommand())) {
                        compute[0] = m;
                    }
                }
            });
            ExplorerRenameTest.click(compute[0]);
            for (int i = 0; i < 100 && !run.hasResults(); i++) {
                Thread.sleep(100);
            }
            assertTrue(run.hasResults());
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof DataDialog d && d.isShowing()) {
                        dialog[0] = d;
                    }
                }
            });
            assertNotNull(dialog[0]);
            assertEquals("Run 1", dialog[0].getTitle());
            String[] status = new String[1];
            SwingUtilities.invokeAndWait(() -> status[0] = ((JLabel) ((java.awt.Container) dialog[0].getContentPane())
                    .getComponent(1)).getText());
            assertEquals(Messages.getString("DAD_Done"), status[0]);
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                if (dialog[0] != null) {
                    dialog[0].closeDialog();
                }
                Hms.hmsFrame().dispose();
            });
        }
    }
}
