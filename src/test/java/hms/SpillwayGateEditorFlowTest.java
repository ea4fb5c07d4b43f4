/*
 * Opens the element editor from the main window's menu on a reservoir that is built in code with
 * controlled outflow and one broad-crested spillway. It picks a gate method in the spillway tab,
 * types the gate's numbers and saves. The resulting gate is then checked on the route and after
 * writing and reopening the basin file. Widgets are found by class and by index inside the tab, so
 * the test depends on the order in which the tab lays out its combo and number fields. The finally
 * block closes the editor's window and the main frame even when an assertion fails.
 */
package hms;

import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.combo.GateMethodCombo;
import hms.gui.editor.BasinElementEditor;
import hms.gui.reservoir.outlet2.SpillwayEditor;
import hms.gui.widget.NumberField;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.PercentGateControl;
import hms.model.basin.hydraulics.SluiceGate;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.element.ElementType;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A controlled-outflow reservoir's spillway in the element editor (Parameters > Area Editor): a tab
 * per spillway gate (003's SpillwayEditor); choosing Sluice Gate there puts a gate on the spillway,
 * whose values and percent gate control typed in the tab are the ones the basin file keeps.
 */
class SpillwayGateEditorFlowTest {

    @Test
    void sluiceGateChosenAndSetInTheSpillwayTab(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        BasinElementEditor[] editor = new BasinElementEditor[1];
        try {
            Project project = Hms.hmsEngine().createProject("Gates", dir.toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            Reservoir pond = (Reservoir) basin.createElement("Pond", ElementType.RESERVOIR);
            pond.setRouteMethod(BasinOutflowType.CONTROLLED_OUTFLOW);
            ControlledOutflowRoute route = (ControlledOutflowRoute) pond.getRouteElement();
            // One broad-crested spillway is set up, so that getSpillway(0) exists for the checks
            // below.
            route.setSpillwayCount(StructureType.BROAD_CRESTED_SPILLWAY, 1);
            MainWindowFlowTest.waitForRows("Upper", "Pond");
            // The basin row is selected first because the Area Editor menu item is polled for
            // enabled state right after.
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
            JMenuItem areaEditor = deepItem(Hms.hmsFrame().getJMenuBar(), "PM_AreaEditor_L");
            waitFor(areaEditor::isEnabled);
            // invokeLater queues the click and returns at once; the poll below then looks for the
            // editor among the showing windows.
            SwingUtilities.invokeLater(areaEditor::doClick);
            waitFor(() -> {
                for (Window w : Window.getWindows()) {
                    // The pattern match leaves editor[0] unset while find returns nothing, so the
                    // poll keeps running until some showing window holds an editor.
                    if (w.isShowing() && find(w, BasinElementEditor.class, 0) instanceof BasinElementEditor e) {
                        editor[0] = e;
                    }
                }
                return editor[0] != null;
            });
            SwingUtilities.invokeAndWait(() -> {
                SpillwayEditor tab = (SpillwayEditor) find(editor[0].getTabs(), SpillwayEditor.class, 0);
                assertNotNull(tab);
                ((GateMethodCombo) find(tab, GateMethodCombo.class, 0)).setSelectedItem("Sluice Gate");
                // width, gate and orifice coefficients, then the control's maximum opening
                ((NumberField) find(tab, NumberField.class, 0)).setText("3");
                ((NumberField) find(tab, NumberField.class, 1)).setText("0.6");
                ((NumberField) find(tab, NumberField.class, 2)).setText("0.7");
                ((NumberField) find(tab, NumberField.class, 3)).setText("1.5");
                editor[0].save();
            });
            // assertInstanceOf both checks the type and returns the cast gate for the value
            // checks.
            SluiceGate gate = assertInstanceOf(SluiceGate.class, route.getSpillway(0).getGate(1));
            // A delta of 0.0 demands exactly the 3 typed into the first number field.
            assertEquals(3.0, gate.getWidth().getDoubleValue(), 0.0);
            // The 1.5 typed into the fourth field must end up as the percent control's maximum
            // gate opening.
            assertEquals(1.5, ((PercentGateControl) gate.getGateControl()).getMaximumGateOpening().getDoubleValue(), 0.0);

            Path file = dir.resolve("Copy.basin");
            assertEquals(0, basin.write(file.toString()));
            Basin reopened = Basin.open(file.toString(), dir.toString(), null, false, false);
            ControlledOutflowRoute read = (ControlledOutflowRoute) ((Reservoir) reopened.getElement("Pond"))
                    .getRouteElement();
            // The 0.7 from the third field must come back from the reopened file as the gate's
            // orifice coefficient.
            assertEquals(0.7, read.getSpillway(0).getGate(1).getOrificeCoefficient().getDoubleValue(), 0.0);
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                if (editor[0] != null && SwingUtilities.getWindowAncestor(editor[0]) != null) {
                    SwingUtilities.getWindowAncestor(editor[0]).dispose();
                }
                Hms.hmsFrame().dispose();
            });
        }
    }
}
