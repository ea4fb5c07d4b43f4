package hms;

import static hms.MainWindowFlowTest.actionItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.editors.FrequencyPanel;
import hms.gui.editors.MetModelPanel;
import hms.model.Project;
import hms.model.data.DataEntry;
import hms.model.data.GridManager;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.met.MetModel;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.snow.SnowMethod;
import hms.model.met.temperature.MetMethodType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A met model selected in the explorer shows its editor (MetModelPanel): the precipitation, air
 * temperature (with its grid), shortwave radiation (with its settings) and snowmelt methods chosen
 * there are set on the model, the
 * frequency storm's editor shows below them once that method is chosen, and File > Save keeps the
 * choices through a reopen.
 */
class MetEditorFlowTest {

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        SwingUtilities.invokeAndWait(() -> { });
    }

    @AfterAll
    static void close() throws Exception {
        if (Hms.hmsFrame() != null) {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> void choose(MetModelPanel panel, int index, E value) throws Exception {
        JComboBox<E> combo = (JComboBox<E>) find(panel, JComboBox.class, index);
        SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(value));
    }

    @Test
    void methodsChosenInTheEditorAreSaved(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Choices", dir.toString(), "");
        GridManager grids = ModelRegistry.getDataStore();
        grids.putGrid(new DataEntry("Air", "", GridType.TEMPERATURE, grids));
        project.createNewMet("Met", "", false);
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Met"));
        waitFor(() -> find(Hms.hmsFrame().getContentPane(), MetModelPanel.class, 0) != null);
        MetModelPanel panel = (MetModelPanel) find(Hms.hmsFrame().getContentPane(), MetModelPanel.class, 0);
        assertNotNull(panel);

        choose(panel, 0, PrecipMethod.FREQ_HYPOTHETICAL);
        choose(panel, 1, MetMethodType.GRID_TEMPERATURE);
        choose(panel, 2, "Air");
        choose(panel, 5, SnowMethod.TEMPERATURE_INDEX);
        // the gridded Bristow-Campbell method shows its settings below the form's ten choices: its air temperature grid first
        choose(panel, 3, hms.model.met.radiation.shortwave.ShortwaveMethod.GRIDDED_BRISTOW_CAMPBELL);
        choose(panel, 10, "Air");
        MetModel met = project.getMetProxy("Met").getModel();
        assertEquals(PrecipMethod.FREQ_HYPOTHETICAL, met.getPrecipMethod());
        assertEquals("Air", met.getDefaultSource().getGridName());
        assertNotNull(find(panel, FrequencyPanel.class, 0));

        SwingUtilities.invokeAndWait(actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAction")::doClick);
        java.io.File file = new java.io.File(new java.io.File(project.projectFileName()).getParentFile(), "Met.met");
        waitFor(() -> file.length() > 0);
        assertTrue(file.length() > 0, file.toString());
        Thread.sleep(500);
        Hms.hmsEngine().openProject(new java.io.File(project.projectFileName()), new java.util.HashMap<>());
        MetModel again = Hms.hmsEngine().project().getMetProxy("Met").getModel();
        assertEquals(PrecipMethod.FREQ_HYPOTHETICAL, again.getPrecipMethod());
        assertEquals(MetMethodType.GRID_TEMPERATURE, again.getTemperatureMethod());
        assertEquals("Air", again.getDefaultSource().getGridName());
        assertEquals(SnowMethod.TEMPERATURE_INDEX, again.getSnowMethod());
        assertEquals("Air", ((hms.model.met.radiation.bristowcampbell.BristowCampbellRadiation)
                again.getShortwaveSource()).getGridName());
    }
}
