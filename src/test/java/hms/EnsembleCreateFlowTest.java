package hms;

import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.rows;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.DialogAnswers;
import hms.model.Project;
import hms.model.element.Run;
import hms.model.ensemble.EnsembleAnalysis;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Compute > Create Compute > Ensemble Analysis names an analysis and takes the simulation runs
 * picked as its members; the compute tree lists it at once.
 */
class EnsembleCreateFlowTest {

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
    }

    @AfterAll
    static void close() throws Exception {
        if (Hms.hmsFrame() != null) {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    @Test
    void createMenuMakesAnEnsembleOfThePickedRuns(@TempDir Path dir) throws Exception {
        Run first = MainWindowFlowTest.demoRun(dir, "Ensembles");
        Project project = Hms.hmsEngine().project();
        Run second = project.getRunManager().createRun("Run 2");
        second.setBasinName(first.getBasinName());
        second.setMetName(first.getMetName());
        second.setControlName(first.getControlName());

        DialogAnswers answers = DialogAnswers.start("Members",
                (Consumer<JOptionPane>) pane -> ((JList<?>) find(pane, JList.class, 0))
                        .setSelectionInterval(0, 1));
        SwingUtilities.invokeLater(MainWindowFlowTest.actionItem(Hms.hmsFrame().getJMenuBar(), "CreateEnsembleAnalysisAction")::doClick);
        assertTrue(answers.finish());
        waitFor(() -> project.getEnsembleAnalysisManager().getAnalysis("Members") != null
                && project.getEnsembleAnalysisManager().getAnalysis("Members").getMemberNames().size() == 2);
        EnsembleAnalysis analysis = project.getEnsembleAnalysisManager().getAnalysis("Members");
        assertEquals(List.of("Run 1", "Run 2"), analysis.getMemberNames());
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        waitFor(() -> rows(computes).contains("Members"));
        assertTrue(rows(computes).contains("Members"));
    }
}
