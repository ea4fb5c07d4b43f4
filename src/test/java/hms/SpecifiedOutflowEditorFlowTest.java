/*
 * Runs the live application end to end for a reservoir whose outflow comes from a specified gage.
 * It builds a project with an hourly flow gage whose 25 values climb from 4.0 by 0.5, then adds a
 * reservoir on the event thread. Through the element editor's widgets it switches the reservoir's
 * method and picks the gage. The gage name is then checked on the route in memory and after a
 * basin write and reopen, and the gage values are checked in the computed outflow. The editor sits
 * in a one-slot array so lambdas can set it and the finally block can close its window with the
 * main frame.
 */
package hms;

import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.gui.combo.BasinOutflowComboBox;
import hms.gui.combo.StageGageSelector;
import hms.gui.editor.BasinElementEditor;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.SpecifiedOutflowRoute;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assumptions.assumeFalse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A specified-outflow reservoir in the element editor (basin selected, Parameters > Area Editor):
 * choosing the method shows its outflow gage row; the flow gage chosen there is the route's after
 * Apply, kept in the basin file, and the run releases what the gage recorded.
 */
class SpecifiedOutflowEditorFlowTest {

    @Test
    void outflowGageChosenInTheReservoirTabIsReleased(@TempDir Path dir) throws Exception {
        // Hms.main opens a Swing frame, so on a headless machine the test is skipped rather than
        // failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        BasinElementEditor[] editor = new BasinElementEditor[1];
        try {
            Project project = Hms.hmsEngine().createProject("Release", dir.toString(), "");
            DataGage gage = ModelRegistry.getGageManager().addGage("Release", "", GageType.FLOW_GAGE);
            // The 60-minute gage interval has to agree with series.interval below, or the written
            // record would not line up with the gage.
            gage.setIntervalValue(60, false);
            TimeSeriesContainer series = new TimeSeriesContainer();
            series.values = new double[25];
            for (int i = 0; i < series.values.length; i++) {
                // For i from 0 to 24 this gives 4.0, 4.5, … up to 16.0.
                series.values[i] = 4.0 + 0.5 * i;
            }
            series.numberValues = series.values.length;
            // The 25 hourly values start at 01Jan2020 00:00, so they cover the hours from 00:00
            // through 24:00.
            series.startTime = new HecTime("01Jan2020", "0000").value();
            series.interval = 60;
            series.units = "M3/S";
            series.type = "INST-VAL";
            gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            Reservoir[] made = new Reservoir[1];
            // the element is added on the event thread, as the basin map adds it
            SwingUtilities.invokeAndWait(() -> made[0] = (Reservoir) basin.createElement("Pond", ElementType.RESERVOIR));
            Reservoir pond = made[0];
            // Waits until the explorer lists the basin and its element, so the editor has a basin
            // row to open on.
            MainWindowFlowTest.waitForRows("Upper", "Pond");
            editor[0] = ModifiedPulsEditorFlowTest.openAreaEditor();
            // The combo takes the method's display name, not the enum constant.
            SwingUtilities.invokeAndWait(() -> ((BasinOutflowComboBox) find(editor[0].getTabs(),
                    BasinOutflowComboBox.class, 0)).setSelectedItem(BasinOutflowType.SPECIFIED_OUTFLOW.getDisplayName()));
            // The outflow gage selector is found as the widget after its label, a row that exists
            // only once the method change above has taken effect; saving in the same event-thread
            // task applies the choice.
            SwingUtilities.invokeAndWait(() -> {
                ((StageGageSelector) ModifiedPulsEditorFlowTest.after(editor[0].getTabs(), Messages.getString("ElementReservoir_OutflowGage_L"))).setSelectedItem("Release");
                editor[0].save();
            });
            assertEquals("Release", ((SpecifiedOutflowRoute) pond.getRouteElement()).getOutflowGage());

            Path file = dir.resolve("Copy.basin");
            // A return of 0 from write is what the test takes as success.
            assertEquals(0, basin.write(file.toString()));
            Basin reopened = Basin.open(file.toString(), dir.toString(), null, false, false);
            assertEquals("Release", ((SpecifiedOutflowRoute) ((Reservoir) reopened.getElement("Pond"))
                    .getRouteElement()).getOutflowGage());

            ModifiedPulsEditorFlowTest.computeRun(project);
            for (int i = 1; i <= 24; i++) {
                // Only periods 1 to 24 are compared; for example, period 24 must equal 4.0 + 0.5 ×
                // 24 = 16.0 to within 1e-9.
                assertEquals(4.0 + 0.5 * i, pond.getOutflowRecord().getValue(i), 1e-9, "period " + i);
            }
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                // The editor may never have opened if an earlier step failed, so its window is
                // closed only when one exists.
                if (editor[0] != null && SwingUtilities.getWindowAncestor(editor[0]) != null) {
                    SwingUtilities.getWindowAncestor(editor[0]).dispose();
                }
                Hms.hmsFrame().dispose();
            });
        }
    }
}
