package hms;

import static hms.QaGisMenuFlowTest.click;
import static hms.QaGisMenuFlowTest.close;
import static hms.QaGisMenuFlowTest.dialog;
import static hms.QaGisMenuFlowTest.find;
import static hms.QaGisMenuFlowTest.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.model.basin.Basin;
import hms.terrain.TerrainData;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The terrain of a basin as a user ties it from the main window: GIS > Coordinate System names the
 * terrain data (and gives the basin its coordinate system); GIS > Process Sinks then fills the
 * terrain's sinks, and the basin file keeps the terrain's name.
 */
class GisTerrainFlowTest {

    @Test
    void terrainTiedFromTheGisMenuIsProcessedAndKeptInTheBasinFile(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try {
            Basin basin = QaGisMenuFlowTest.opened(dir, "");
            JMenuItem system = item(Hms.hmsFrame().getJMenuBar(), "CoordinateSystemAction");
            SwingUtilities.invokeLater(system::doClick);
            JDialog chooser = null;
            for (int i = 0; i < 50 && chooser == null; i++) {
                Thread.sleep(100);
                chooser = dialog(Messages.getString("GS_CoordinateSystem_L"));
            }
            JDialog d = chooser;
            SwingUtilities.invokeAndWait(() -> {
                find(d, JComboBox.class).setSelectedItem("Valley");
                click(d, javax.swing.UIManager.getString("OptionPane.okButtonText"));
            });
            for (int i = 0; i < 50 && basin.getTerrainReference().getName().isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertEquals("Valley", basin.getTerrainReference().getName());
            TerrainData terrain = basin.getTerrainData().getTerrain();
            assertEquals(terrain.getTerrainCrs(), basin.getSpatialProperties().getCoordinateSystem());

            SwingUtilities.invokeAndWait(item(Hms.hmsFrame().getJMenuBar(), "ProcessSinksAction")::doClick);
            Path filled = Path.of(terrain.getSinkFillPath(basin.getSpatialProperties().getWkt()));
            for (int i = 0; i < 100 && !Files.exists(filled); i++) {
                Thread.sleep(100);
            }
            assertTrue(Files.exists(filled));

            Path file = dir.resolve("kept.basin");
            assertEquals(0, basin.write(file.toString()));
            assertEquals("Valley", Basin.open(file.toString(), dir.toString(), null, false, false)
                    .getTerrainReference().getName());
        } finally {
            close();
        }
    }

    /** A coordinate system that can't be read fails the sink fill, whose progress dialog still closes. */
    @Test
    void unreadableCoordinateSystemClosesTheSinkFillProgress(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try {
            Basin basin = QaGisMenuFlowTest.opened(dir);
            basin.getSpatialProperties().setCoordinateSystem("not a coordinate system");
            SwingUtilities.invokeAndWait(item(Hms.hmsFrame().getJMenuBar(), "ProcessSinksAction")::doClick);
            String title = Messages.getString("SinkFill_Process_Title") + " [B1]";
            Thread.sleep(3000);
            SwingUtilities.invokeAndWait(() -> assertNull(dialog(title)));
        } finally {
            close();
        }
    }
}
