/*
 * Makes a met model "Storm" in the running program and sets its precipitation method twice, first
 * to weighted gages and then to hypothetical storm. After each change it lets the event thread
 * catch up. It then looks under the model's node in the project tree for a child named with the
 * weighted-gages display name: present after the first change, gone after the second.
 */
package hms.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.model.Project;
import hms.model.met.MetModel;
import hms.model.met.frequency.PrecipMethod;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The explorer follows a met model through its ExplorerMetListener: choosing weighted gages as the
 * model's precipitation method gives the model's node its gage weights node, and another method
 * takes it away again.
 */
class ExplorerMetListenerTest {

    @Test
    void precipMethodShowsAndRemovesGageWeightsNode(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        try {
            Project project = Hms.hmsEngine().createProject("Mets", dir.toString(), "");
            project.createNewMet("Storm", "", false);
            ExplorerController controller = Hms.hmsFrame().getExplorer().getController();
            // Lets the node for the new met model be added before its method changes.
            flush();
            MetModel met = project.getMetProxy("Storm").getModel();
            String label = PrecipMethod.WEIGHTED_GAGES.getDisplayName();

            met.setPrecipMethod(PrecipMethod.WEIGHTED_GAGES);
            flush();
            assertNotNull(ExplorerController.child(metNode(controller), label));

            met.setPrecipMethod(PrecipMethod.HYPOTHETICAL_STORM);
            flush();
            assertNull(ExplorerController.child(metNode(controller), label));
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    private static ProjectListTreeNode metNode(ExplorerController controller) {
        ProjectListTreeNode category = controller.getProjectTree().findCategoryNode(Messages.getString("PE1_Met"));
        return ExplorerController.child(category, "Storm");
    }

    /**
     * Runs three empty tasks on the event thread, one after another. Each returns only after the
     * events queued before it have run, so updates that queue further updates have time to finish.
     */
    private static void flush() throws Exception {
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
    }
}
