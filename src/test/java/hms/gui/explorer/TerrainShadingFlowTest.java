package hms.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.QaGisMenuFlowTest;
import hms.terrain.TerrainData;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A terrain's explorer popup computes, for the days typed, its solar shading
 * (TerrainData.computeSolarShading) away from the event thread.
 */
class TerrainShadingFlowTest {

    @Test
    void terrainPopupComputesShadingOfTheDaysTyped(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try {
            TerrainData terrain = QaGisMenuFlowTest.opened(dir).getTerrainData().getTerrain();
            ExplorerController controller = Hms.hmsFrame().getExplorer().getController();
            ExplorerRenameTest.click(ExplorerRenameTest.popupEntry(controller, "Valley", "terrain_shading", "171-172"));
            for (int i = 0; i < 100 && !terrain.hasSolarShadingDay(172); i++) {
                Thread.sleep(100);
            }
            assertTrue(terrain.hasSolarShadingDay(171) && terrain.hasSolarShadingDay(172));
        } finally {
            QaGisMenuFlowTest.close();
        }
    }
}
