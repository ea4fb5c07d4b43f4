/*
 * Checks that a SelectionUpdateListener, built on a reach table panel and a subbasin's erosion
 * parameters, reloads the table's rows when those parameters change. The test changes a reach's
 * sediment bed width three times. The first change alone leaves the table unchanged. After a
 * curve-name change the table shows 15. Once the listener is detached, neither a new width nor a
 * new curve name reaches the table.
 */
package hms.gui.listeners;

import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.Reach;
import hms.model.basin.Subbasin2;
import hms.model.basin.sediment.ErosionModel;
import hms.model.basin.sediment.ErosionParameters;
import hms.model.basin.sediment.ModelVersion;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/** A change of the erosion parameters reloads the rows of the linear reservoir reach table. */
class ErosionSelectionUpdateTest {

    @Test
    void curveChangeReloadsTheLinearReservoirRows(@TempDir Path dir) throws Exception {
        // The panel and the Swing event queue need a display, so the test is skipped when
        // headless.
        assumeFalse(GraphicsEnvironment.isHeadless());
        // The registry project and stores are set up before any basin element is created.
        Project project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        ModelRegistry.initializeStores("P", new HashMap<>());
        Basin basin = new Basin("Basin 1", "", "");
        Reach reach = (Reach) basin.createElement("Reach-1", ElementType.REACH);
        reach.getSedimentSettings().setGradeScale(ModelVersion.SIMPLE_4);
        reach.setSedimentRouteMethod(SedimentRouteMethod.LINEAR_RESERVOIR);
        Subbasin2 sub = (Subbasin2) basin.createElement("Sub-1", ElementType.SUBBASIN);
        ErosionParameters params = new ErosionModel(sub).getErosionParameters();

        // The panel lists only Reach-1, so row 0 is that reach.
        ReachTablePanel panel = new ReachTablePanel(project, new BasinModel(basin), List.of("Reach-1"), false);
        SelectionUpdateListener listener = new SelectionUpdateListener(panel, panel, params);
        // The model is taken once and read again after each change, so the assertions see reloads
        // in place.
        TableModel cells = panel.table.getModel();
        reach.getSedimentModel().setBedWidth("15");
        // An empty invokeAndWait waits until every event queued before it on the event thread has
        // run, so any reload is done before the cell is read.
        SwingUtilities.invokeAndWait(() -> { });
        // An empty cell reads as NaN, which never equals 15.0, so this holds whether column 13 is
        // blank or shows the old width.
        assertNotEquals(15.0, number(cells.getValueAt(0, 13)), "the table does not follow the width by itself");

        params.setCurveName("Soil");
        SwingUtilities.invokeAndWait(() -> { });
        // Column 13 now shows the 15 set above, so the curve change made the table read the reach
        // again.
        assertEquals(15.0, number(cells.getValueAt(0, 13)), 1e-9);

        // After detach, neither the width 20 nor the new curve name may reach the table, so the
        // cell keeps 15.
        listener.detach();
        reach.getSedimentModel().setBedWidth("20");
        params.setCurveName("Other");
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(15.0, number(cells.getValueAt(0, 13)), 1e-9, "detached");
        panel.dispose();
    }

    /**
     * Null or blank cells give NaN rather than failing in parseDouble.
     */
    private static double number(Object cell) {
        String text = cell == null ? "" : cell.toString().trim();
        return text.isEmpty() ? Double.NaN : Double.parseDouble(text);
    }
}
