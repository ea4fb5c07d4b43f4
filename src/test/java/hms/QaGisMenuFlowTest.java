package hms;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.a.e.raster.TiffWriter;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.terrain.TerrainData;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The GIS menu as a user runs it on a basin selected in the explorer, its map open (View > Map): Identify Streams (its
 * threshold answered with 5 cells of 900 m²) and Delineate Elements (OK) make the basin's
 * elements. The DEM slopes to column 5 and south; the terrain programs run through mpiexec and
 * must be on the PATH (stubs/bin).
 */
class QaGisMenuFlowTest {

    @Test
    void identifyStreamsThenDelineateFromTheGisMenu(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        try {
            Project project = Hms.hmsEngine().createProject("QaGis", dir.toString(), "");
            SpatialReference utm = new SpatialReference();
            utm.ImportFromEPSG(32615);
            GridDefinition grid = GridDefinition.builder().setOriginX(500000).setOriginY(4000300)
                    .setDx(30).setDy(-30).setNx(10).setNy(10).setCrs(utm.ExportToWkt()).build();
            float[] dem = new float[100];
            for (int i = 0; i < 100; i++) {
                dem[i] = 100f + 2f * Math.abs(i % 10 - 5) + (9 - i / 10);
            }
            String input = dir.resolve("dem.tif").toString();
            try (TiffWriter writer = TiffWriter.create(input)) {
                writer.write(FloatRaster.builder().setGrid(grid).setBands(1).setData(dem).setNoData(-9999f).build());
            }
            TerrainData terrain = ModelRegistry.getDataAccess().createTerrain("Valley");
            terrain.setDirectory(dir.resolve("terrain").toString());
            terrain.setMetric();
            terrain.importTerrain(input, true);
            Basin basin = project.createNewBasin("B1", "", false).acquire();
            basin.getTerrainReference().setName("Valley");
            basin.getSpatialProperties().setCoordinateSystem(terrain.getTerrainCrs());
            Thread.sleep(500);
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "B1"));

            JMenuItem map = item(Hms.hmsFrame().getJMenuBar(), "ViewMapAction");
            for (int i = 0; i < 50 && !map.isEnabled(); i++) {
                Thread.sleep(100);
            }
            SwingUtilities.invokeAndWait(map::doClick);
            JMenuItem streams = item(Hms.hmsFrame().getJMenuBar(), "IdStreamsAction");
            for (int i = 0; i < 50 && !streams.isEnabled(); i++) {
                Thread.sleep(100);
            }
            run("IdStreamsAction", "IdStreams_QuestionTitle");
            run("DelineateElementsAction", "GS_DelineateElements_L");
            for (int i = 0; i < 100 && basin.getElements(ElementType.SUBBASIN).isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertFalse(basin.getElements(ElementType.SUBBASIN).isEmpty());
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** Fires the GIS item of that action and answers its dialog of that title: the threshold, then OK. */
    private static void run(String action, String title) throws Exception {
        JMenuItem item = item(Hms.hmsFrame().getJMenuBar(), action);
        SwingUtilities.invokeLater(item::doClick);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog d && d.isShowing() && title.equals(d.getTitle())) {
                    SwingUtilities.invokeAndWait(() -> answer(d));
                    Thread.sleep(3000);
                    return;
                }
            }
        }
    }

    private static void answer(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTextComponent text && text.isEditable()) {
                text.setText("0.0045");
            } else if (k instanceof JButton b && b.getText().endsWith("OK")) {
                b.doClick();
                return;
            } else if (k instanceof Container inner) {
                answer(inner);
            }
        }
    }

    private static JMenuItem item(MenuElement menu, String action) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem it && it.getAction() != null
                    && it.getAction().getClass().getSimpleName().equals(action)) {
                return it;
            }
            JMenuItem found = item(e, action);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean select(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTree tree) {
                for (int r = 0; r < tree.getRowCount(); r++) {
                    tree.expandRow(r);
                    if (String.valueOf(tree.getPathForRow(r).getLastPathComponent()).equals(text)) {
                        tree.setSelectionRow(r);
                        return true;
                    }
                }
            } else if (k instanceof Container inner && select(inner, text)) {
                return true;
            }
        }
        return false;
    }
}
