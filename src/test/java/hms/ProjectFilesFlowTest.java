package hms;

import static hms.MainWindowFlowTest.actionItem;
import static hms.MainWindowFlowTest.findButton;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.DialogAnswers;
import hms.model.Project;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File menu flows of the main window on projects the test makes: new, delete, save as, reopen. */
class ProjectFilesFlowTest {

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
    }

    @AfterAll
    static void close() throws Exception {
        for (Window w : Window.getWindows()) {
            SwingUtilities.invokeAndWait(w::dispose);
        }
    }

    /** File > New with the SI option: the project and the met model made in it keep SI (2), also reopened. */
    @Test
    void newProjectKeepsItsUnitSystem(@TempDir Path dir) throws Exception {
        DialogAnswers answers = DialogAnswers.start("Metric", dir.toFile(), "");
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "NewProjectAction")::doClick);
        assertTrue(answers.finish());
        JButton[] si = new JButton[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog d && d.isShowing()) {
                    si[0] = findButton(d.getContentPane(), Messages.getString("FI_New_UnitSystem_SI"));
                }
            }
            return si[0] != null;
        });
        SwingUtilities.invokeAndWait(si[0]::doClick);
        waitFor(() -> Hms.hmsEngine().project() != null && "Metric".equals(Hms.hmsEngine().project().getName()));
        Project project = Hms.hmsEngine().project();
        assertEquals(2, project.getUnitSystem());
        project.createNewMet("Storm", "", false);
        Project reopened = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        assertEquals(2, reopened.getMetProxy("Storm").getModel().getUnitSystem());
    }
}
