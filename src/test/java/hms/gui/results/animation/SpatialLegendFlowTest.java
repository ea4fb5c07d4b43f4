package hms.gui.results.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.gui.DialogAnswers;
import hms.gui.UserPreferences;
import hms.gui.actions.SpatialAnimationAction;
import hms.model.element.Run;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The legend of a spatial results animation, as the animation toolbar draws a run's variable. */
class SpatialLegendFlowTest {

    /**
     * A project saved before its run's first compute: the animation of the run's incremental
     * precipitation (5, 10 and 15 mm in its hours) has a legend that reaches 15 mm, not the
     * settings' 0 to 1.
     */
    @Test
    void incrementalPrecipitationLegendSpansTheRun(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        try {
            Run run = QaSpatialAnimationTest.delineatedRun(dir, "Legend");
            SwingUtilities.invokeAndWait(() -> QaSpatialAnimationTest.select(Hms.hmsFrame().getContentPane(), "Run 1"));
            // File > Save
            for (Component item : Hms.hmsFrame().getJMenuBar().getMenu(0).getMenuComponents()) {
                if (item instanceof JMenuItem save && save.getAction() != null
                        && save.getAction().getClass().getSimpleName().equals("SaveProjectAction")) {
                    SwingUtilities.invokeAndWait(save::doClick);
                }
            }
            Thread.sleep(500);
            assertEquals(0, run.compute());
            SwingUtilities.invokeAndWait(() -> new SpatialAnimationAction().actionPerformed(null));
            AnimationToolbar toolbar = Hms.hmsFrame().getResultsToolbar();
            for (int i = 0; i < 300 && !(toolbar.isShowing() && toolbar.variableCombo.isEnabled()); i++) {
                Thread.sleep(100);
            }
            SwingUtilities.invokeAndWait(() -> toolbar.variableCombo.dispatchEvent(new MouseEvent(toolbar.variableCombo,
                    MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
            DialogAnswers tiles = DialogAnswers.start(JOptionPane.OK_OPTION);
            SwingUtilities.invokeLater(() -> toolbar.variableCombo.setSelectedItem("INC_PRECIP"));
            assertTrue(tiles.finish());
            for (int i = 0; i < 300 && toolbar.animationModel.getStepCount() == 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(15.0, toolbar.animationModel.getColorManager().getScale().getValues().lastEntry().getValue(), 1e-6);
            SwingUtilities.invokeAndWait(toolbar::stopAnimation);
        } finally {
            // the toolbar animates nothing more: it stays listening after its window is gone
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().getResultsToolbar().variableCombo.setSelectedIndex(0));
            UserPreferences.getInstance().setSpatialResultsToolbarShown(false);
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }
}
