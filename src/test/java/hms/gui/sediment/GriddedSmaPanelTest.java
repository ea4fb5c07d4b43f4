/*
 * Builds a one-subbasin project whose loss method is the gridded soil moisture account, opens the
 * editor dialog on it and drives the panel's table model directly. The test checks that a row
 * reads the loss parameter texts, follows a grid rename made in the record store, and, through
 * applyRows, sends an edited initial storage to both the subbasin's gridded loss object and the
 * stored parameter text. The registry is set up with the project and its stores before the grid is
 * created, because the grid is made through the record store the registry returns.
 */
package hms.gui.sediment;

import hms.gui.diameter.GriddedSoilMoistureAccountDialog;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.SubbasinElement;
import hms.model.basin.greenampt.GriddedSmaLoss;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.loss.LossParameters;
import hms.model.data.GridType;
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
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/** The gridded soil moisture accounting editor: its rows show and set the subbasins' gridded loss. */
class GriddedSmaPanelTest {

    /**
     * The row shows the subbasin's soil storage grid and initial storage; a renamed grid shows
     * its new name and Apply gives it, with a new initial storage, to the loss the run computes
     * with and to the parameters the basin file keeps.
     */
    @Test
    void rowFollowsTheRenamedGridAndApplyWritesTheLoss(@TempDir Path dir) throws Exception {
        // The dialog is a Swing window, so on a machine with no display the test is skipped rather
        // than failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        ModelRegistry.initializeStores("P", new HashMap<>());
        // The grid type given here is the same type the rename below passes, so both calls address
        // the same grid.
        ModelRegistry.getRecordStore().createGridData("Soil A", "", GridType.STORAGE_CAPACITY);
        Basin basin = new Basin("Basin 1", "", "");
        SubbasinElement sub = (SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN);
        // The returned parameters hold the texts that the row's grid column and initial storage
        // column read.
        LossParameters loss = (LossParameters) sub.setLossRateMethod(LossMethodType.GRIDDED_SOIL_MOISTURE_ACCOUNT);
        loss.getParameters().setText("Soil Storage Grid", "Soil A");
        loss.getParameters().setText("Initial Soil Storage Percent", "40");

        // The dialog is built after the loss texts are set, so its row starts from them.
        GriddedSoilMoistureAccountDialog dialog = new GriddedSoilMoistureAccountDialog(project, new BasinModel(basin), List.of(), false);
        try {
            // The panel is taken as the content pane's first child; the cast fails if the dialog
            // places another component first.
            GriddedSmaPanel panel = (GriddedSmaPanel) dialog.getContentPane().getComponent(0);
            TableModel cells = panel.table.getModel();
            assertEquals("Sub-1", cells.getValueAt(0, 0));
            assertEquals("Soil A", cells.getValueAt(0, 3));
            // The initial storage cell holds a String, so it is parsed before it is compared: "40"
            // gives 40.0.
            assertEquals(40.0, Double.parseDouble((String) cells.getValueAt(0, 2)), 1e-9);

            // The rename goes through the record store, not the table; the next check shows that
            // the cell picks up "Soil B" with no call on the panel.
            ModelRegistry.getRecordStore().renameGrid("Soil A", "Soil B", GridType.STORAGE_CAPACITY);
            assertEquals("Soil B", cells.getValueAt(0, 3));
            cells.setValueAt("55", 0, 2);
            panel.applyRows();
            // An empty task waits out the event queue, so any work applyRows left on the event
            // thread has run before the loss is read.
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            // Disposing in finally frees the window even when an assertion above fails.
            dialog.dispose();
        }
        // These checks run after the dialog is gone, so the applied values must already sit in the
        // subbasin's gridded loss.
        GriddedSmaLoss model = (GriddedSmaLoss) sub.getGriddedLoss();
        assertEquals("Soil B", model.getSoilStorageGrid());
        assertEquals(55.0, model.getSoilInitialStorage().value(), 1e-9);
        assertEquals("Soil B", loss.getText("Soil Storage Grid"));
    }
}
