package hms;

import static hms.QaGisMenuFlowTest.close;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.grid.io.DssGridBase;
import hms.model.data.ModelRegistry;
import hms.terrain.TerrainData;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Faults of the GIS and terrain flows as a new user meets them from the main window, on the
 * valley DEM of QaGisMenuFlowTest (10 by 10 cells of 30 m, 100 + 2 |column - 5| + (9 - row)).
 */
class GisTerrainFaultsFlowTest {

    /**
     * Components > Terrain Data Manager > New takes the elevation file picked and a name; the new
     * terrain's Compute Slopes gives the west-east slope of the hand computation, (104 - 108) / 60
     * at row 4, column 2; Compute Solar Shading of day 400 tells the message list why it failed.
     */
    @Test
    void terrainMadeInTheManagerComputesSlopesAndReportsABadDay(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try {
            QaGisMenuFlowTest.opened(dir);
            SwingUtilities.invokeAndWait(QaGisMenuFlowTest.item(Hms.hmsFrame().getJMenuBar(), "TerrainDataManagerAction")::doClick);
            MainWindowFlowTest.waitFor(() -> QaGisMenuFlowTest.dialog(Messages.getString("CM_TerrainDataManager_L")) != null);
            SwingUtilities.invokeLater(() -> QaGisMenuFlowTest.click(
                    QaGisMenuFlowTest.dialog(Messages.getString("CM_TerrainDataManager_L")), Messages.getString("CM_Manager_New")));
            JFileChooser[] chooser = new JFileChooser[1];
            MainWindowFlowTest.waitFor(() -> {
                for (Window w : Window.getWindows()) {
                    chooser[0] = w.isShowing() && w instanceof javax.swing.JDialog d
                            ? QaGisMenuFlowTest.find(d.getContentPane(), JFileChooser.class) : chooser[0];
                }
                return chooser[0] != null;
            });
            MainWindowFlowTest.answer("Hill");
            SwingUtilities.invokeAndWait(() -> {
                chooser[0].setSelectedFile(dir.resolve("dem.tif").toFile());
                chooser[0].approveSelection();
            });
            MainWindowFlowTest.waitFor(() -> ModelRegistry.getDataAccess().getTerrain("Hill") != null
                    && ModelRegistry.getDataAccess().getTerrain("Hill").hasTerrainFile());
            TerrainData hill = ModelRegistry.getDataAccess().getTerrain("Hill");
            Thread.sleep(500);
            JTree tree = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
            MainWindowFlowTest.popup(tree, "Hill", Messages.getString("PE1_Popup_Terrain_Slopes"));
            MainWindowFlowTest.waitFor(hill::hasSlopeFiles);
            try (DssGridBase slopes = DssGridBase.open(hill.getWestEastSlopePath())) {
                assertEquals(-4.0 / 60, slopes.toFloatRaster().getBand(1)[4 * 10 + 2], 1e-5);
            }

            JTextArea messages = (JTextArea) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTextArea.class, 0);
            MainWindowFlowTest.answer("400");
            MainWindowFlowTest.popup(tree, "Hill", Messages.getString("PE1_Popup_Terrain_Shading"));
            MainWindowFlowTest.waitFor(() -> messages.getText().contains("366"));
            assertTrue(messages.getText().contains("Day of year must be from 1 to 366"), messages.getText());
        } finally {
            close();
        }
    }
}
