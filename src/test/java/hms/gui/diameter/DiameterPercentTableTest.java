/*
 * Opens the basin sediment dialogs on a one-reach basin without a dialog manager. The registry's
 * project and stores are set up first, then a reach is made with a sediment route method, then the
 * dialog is built on the basin model. The first test edits cells of the dialog's table and commits
 * them to the reach's route, then passes on a table rename. The second wires a PairedTableListener
 * and checks the reach's row as a diameter table is added and removed. Both dialogs are disposed
 * in finally blocks.
 */
package hms.gui.diameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Messages;
import hms.gui.listeners.ReachTablePanel;
import hms.gui.sediment.SedimentReachPanel;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.Reach;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.LinearReservoirRoute;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.element.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The linear reservoir editor the main window opens for a basin (without the dialog manager): a
 * reach's retention time edited in its table reaches the reach's route, and a renamed diameter
 * table, handed on as the diameter listener does, shows in the reach's row. In the no-method
 * editor a table added under the name a row already names leaves the row as it is, and the row of
 * a removed table shows no table.
 */
class DiameterPercentTableTest {

    @Test
    void retentionEditedInTheDialogReachesTheRoute(@TempDir Path dir) {
        // Builds Swing windows, so it is skipped on a headless JVM.
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = new Project("P", "", dir.toString());
        // Project and stores must be registered before the basin and dialog use the paired-data
        // manager.
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        ModelRegistry.initializeStores("P", new HashMap<>());
        Basin basin = new Basin("Basin 1", "", "");
        Reach reach = (Reach) basin.createElement("Reach-1", ElementType.REACH);
        // With the linear reservoir method the dialog shows the retention columns, and the route
        // read back later is a LinearReservoirRoute.
        reach.setSedimentRouteMethod(SedimentRouteMethod.LINEAR_RESERVOIR);

        DiameterPercentTable dialog = new DiameterPercentTable(project, new BasinModel(basin), List.of("Reach-1"), false);
        try {
            // The dialog's first content component is the reach table panel; the cast fails if the
            // layout changes.
            ReachTablePanel panel = (ReachTablePanel) dialog.getContentPane().getComponent(0);
            TableModel cells = panel.table.getModel();
            // Row 0 is Reach-1; column 1 holds the retention value written as text.
            cells.setValueAt("2", 0, 1);
            // The table is created before column 7 names it.
            ModelRegistry.getPairedDataManager().createTable("Bed A", PairedDataType.DIAMETER_PERCENT_TABLE);
            cells.setValueAt("Bed A", 0, 7);
            // The test expects commitValues(false) to succeed and write the row into the reach's
            // route.
            assertTrue(panel.commitValues(false));
            LinearReservoirRoute route = (LinearReservoirRoute) reach.getSedimentModel().getRouteMethod();
            // The value "2" typed into the cell is expected back as 2.0 for the clay grain class.
            assertEquals(2.0, route.getRetention(GrainType.CLAY.ordinal()).value(), 1e-9);

            // Passes the old and new table names as the diameter listener would, and the row's
            // cell shows the new name.
            dialog.update("Bed A", "Bed B");
            assertEquals("Bed B", cells.getValueAt(0, 7));
        } finally {
            dialog.dispose();
        }
    }

    @Test
    void addedTableKeepsTheRowsNamingItAndRemovedOneLeavesThem(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        ModelRegistry.initializeStores("P", new HashMap<>());
        Basin basin = new Basin("Basin 1", "", "");
        Reach reach = (Reach) basin.createElement("Reach-1", ElementType.REACH);
        // With no route method the dialog is a SedimentPanel whose column 1 names a diameter
        // table.
        reach.setSedimentRouteMethod(SedimentRouteMethod.NONE);

        SedimentPanel dialog = new SedimentPanel(project, new BasinModel(basin), List.of("Reach-1"), false);
        // The listener gets the dialog in both roles and is disposed before the dialog.
        PairedTableListener listener = new PairedTableListener(dialog, dialog, ModelRegistry.getPairedDataManager());
        try {
            TableModel cells = ((SedimentReachPanel) dialog.getContentPane().getComponent(0)).table.getModel();
            // The row names "Bed A" before any table has that name.
            cells.setValueAt("Bed A", 0, 1);
            ModelRegistry.getPairedDataManager().createTable("Bed A", PairedDataType.DIAMETER_PERCENT_TABLE);
            // Adding a table under a name the row already uses leaves the cell unchanged.
            assertEquals("Bed A", cells.getValueAt(0, 1));
            ModelRegistry.getPairedDataManager().removeRecord("Bed A", PairedDataType.DIAMETER_PERCENT_TABLE);
            // After the table is removed the row shows the localized no-table text instead of the
            // old name.
            assertEquals(Messages.get("Global_SedimentNONEReach_TableNoName"), cells.getValueAt(0, 1));
        } finally {
            listener.dispose();
            dialog.dispose();
        }
    }
}
