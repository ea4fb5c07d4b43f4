package hms;

import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.gui.combo.BasinOutflowComboBox;
import hms.gui.combo.StageGageSelector;
import hms.gui.editor.BasinElementEditor;
import hms.gui.widgets.LabeledField;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.SpecifiedOutflowRoute;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JMenuItem;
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
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        BasinElementEditor[] editor = new BasinElementEditor[1];
        try {
            Project project = Hms.hmsEngine().createProject("Release", dir.toString(), "");
            DataGage gage = ModelRegistry.getGageManager().addGage("Release", "", GageType.FLOW_GAGE);
            gage.setIntervalValue(60, false);
            TimeSeriesContainer series = new TimeSeriesContainer();
            series.values = new double[25];
            for (int i = 0; i < series.values.length; i++) {
                series.values[i] = 4.0 + 0.5 * i;
            }
            series.numberValues = series.values.length;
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
            Thread.sleep(500);
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
            JMenuItem areaEditor = deepItem(Hms.hmsFrame().getJMenuBar(), "PM_AreaEditor_L");
            waitFor(areaEditor::isEnabled);
            SwingUtilities.invokeLater(areaEditor::doClick);
            waitFor(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && find(w, BasinElementEditor.class, 0) instanceof BasinElementEditor e) {
                        editor[0] = e;
                    }
                }
                return editor[0] != null;
            });
            assertNotNull(editor[0]);
            SwingUtilities.invokeAndWait(() -> ((BasinOutflowComboBox) find(editor[0].getTabs(),
                    BasinOutflowComboBox.class, 0)).setSelectedItem(BasinOutflowType.SPECIFIED_OUTFLOW.getDisplayName()));
            SwingUtilities.invokeAndWait(() -> {
                ((StageGageSelector) after(editor[0].getTabs(), "ElementReservoir_OutflowGage_L")).setSelectedItem("Release");
                editor[0].save();
            });
            assertEquals("Release", ((SpecifiedOutflowRoute) pond.getRouteElement()).getOutflowGage());

            Path file = dir.resolve("Copy.basin");
            assertEquals(0, basin.write(file.toString()));
            Basin reopened = Basin.open(file.toString(), dir.toString(), null, false, false);
            assertEquals("Release", ((SpecifiedOutflowRoute) ((Reservoir) reopened.getElement("Pond"))
                    .getRouteElement()).getOutflowGage());

            project.addMetProxy(new MetProxy(new MetModel("Met")));
            ControlHandle control = project.createNewControl("Jan", "", false);
            control.setStartTime(new HecTime("01Jan2020", "0000"));
            control.setEndTime(new HecTime("02Jan2020", "0000"));
            control.setTimeInterval(60);
            project.saveControl();
            Run run = project.getRunManager().createRun("Run 1");
            run.setBasinName("Upper");
            run.setMetName("Met");
            run.setControlName("Jan");
            assertEquals(0, run.compute());
            for (int i = 1; i <= 24; i++) {
                assertEquals(4.0 + 0.5 * i, pond.getOutflowRecord().getValue(i), 1e-9, "period " + i);
            }
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                if (editor[0] != null && SwingUtilities.getWindowAncestor(editor[0]) != null) {
                    SwingUtilities.getWindowAncestor(editor[0]).dispose();
                }
                Hms.hmsFrame().dispose();
            });
        }
    }

    /** The component laid out after the label with the text (the field of its row). */
    private static Component after(Container c, String label) {
        Component[] row = c.getComponents();
        for (int i = 0; i < row.length; i++) {
            if (row[i] instanceof LabeledField l && label.equals(l.getText()) && i + 1 < row.length) {
                return row[i + 1];
            }
            if (row[i] instanceof Container inner && after(inner, label) instanceof Component found) {
                return found;
            }
        }
        return null;
    }
}
