/*
 * Starts the application, builds a project whose one reservoir routes by a single maximum-release
 * rule, opens the area editor from the main window's menu and types a value into the rule's number
 * field. It then checks that the value reached the rule object fetched before the editor opened,
 * that the reservoir still routes through a RuleBasedRoute, and that a basin file written
 * afterwards holds the value. The editor window and main frame are disposed in the finally block,
 * whether or not an assertion fails.
 */
package hms;

import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.editor.BasinElementEditor;
import hms.gui.reservoir.release.ReleaseRuleView;
import hms.gui.widget.NumberField;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.ReleaseRule;
import hms.model.basin.reservoir.ReleaseRuleType;
import hms.model.basin.reservoir.ReservoirModel;
import hms.model.basin.reservoir.RuleBasedRoute;
import hms.model.element.ElementType;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A rule-based reservoir in the element editor (Parameters > Area Editor): each release rule has
 * its tab (003 ReleaseRuleView), and the value typed there is the one the route applies and the
 * basin file keeps.
 */
class ReleaseRuleEditorFlowTest {

    @Test
    void releaseRuleValueTypedInItsTab(@TempDir Path dir) throws Exception {
        // Without a display the test is skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        // A one-element array lets the polling lambda store the editor it finds and the finally
        // block read it, since lambdas only capture effectively final locals.
        BasinElementEditor[] editor = new BasinElementEditor[1];
        try {
            Project project = Hms.hmsEngine().createProject("Rules", dir.toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            Reservoir pond = (Reservoir) basin.createElement("Pond", ElementType.RESERVOIR);
            pond.setRouteMethod(BasinOutflowType.RULE_BASED);
            // The rule count must be set before getRules is read, or there is no rule at index 0
            // to fetch and type.
            ReservoirModel.of(pond).setRuleCount(1);
            ReleaseRule rule = ReservoirModel.of(pond).getRules().get(0);
            rule.setRuleType(ReleaseRuleType.MAXIMUM_RELEASE_MAIN);
            MainWindowFlowTest.waitForRows("Upper", "Pond");
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
            JMenuItem areaEditor = deepItem(Hms.hmsFrame().getJMenuBar(), "PM_AreaEditor_L");
            waitFor(areaEditor::isEnabled);
            // The click is queued with invokeLater, so the test thread goes straight on to poll
            // for the editor window instead of waiting on the click.
            SwingUtilities.invokeLater(areaEditor::doClick);
            waitFor(() -> {
                for (Window w : Window.getWindows()) {
                    // The pattern test is false when find returns no editor; the loop does not
                    // break, so the last showing window with an editor is kept.
                    if (w.isShowing() && find(w, BasinElementEditor.class, 0) instanceof BasinElementEditor e) {
                        editor[0] = e;
                    }
                }
                return editor[0] != null;
            });
            // Typing and saving run in one event-thread task, so the save sees the typed text
            // before the assertions below read the model.
            SwingUtilities.invokeAndWait(() -> {
                ReleaseRuleView view = (ReleaseRuleView) find(editor[0].getTabs(), ReleaseRuleView.class, 0);
                assertNotNull(view);
                ((NumberField) find(view, NumberField.class, 0)).setText("12.5");
                editor[0].save();
            });
            // A delta of 0.0 asks for exact equality, which holds because 12.5 is exactly
            // representable as a double.
            assertEquals(12.5, rule.getValue().value(), 0.0);
            assertEquals(RuleBasedRoute.class, pond.getRouteElement().getClass());
            Path file = dir.resolve("Copy.basin");
            // A return of 0 from write is taken as success.
            assertEquals(0, basin.write(file.toString()));
            assertEquals(true, Files.readString(file).contains("Release Rule Value: 12.5"));
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                // The editor may not have been found or may already be out of its window, so its
                // ancestor is checked before disposing.
                if (editor[0] != null && SwingUtilities.getWindowAncestor(editor[0]) != null) {
                    SwingUtilities.getWindowAncestor(editor[0]).dispose();
                }
                Hms.hmsFrame().dispose();
            });
        }
    }
}
