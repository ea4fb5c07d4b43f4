package hms.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.Hms;
import hms.Messages;
import hms.QaGisMenuFlowTest;
import hms.core.spatial.ProjectionNames;
import hms.geometry.hdf.WindowsHdfImportTest;
import hms.gui.actions.ImportHdfAction;
import hms.map.MapView;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.mesh.TransformMethod;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import hec.map.WorldRect;

/**
 * The 2-D toolbar's import tool on the basin's map (File > Import > 2-D area): the HDF file's path typed (not browsed) enables Next; Next through the
 * basin (with a coordinate system), subbasin and area cards and Finish give the subbasin the area's mesh, switched to the 2-D
 * diffusion wave transform, though the file has no boundary-condition lines; the wizard then ends
 * and the basin's map draws the mesh.
 */
class HdfImportWizardFlowTest {

    @Test
    void typedFileIsImportedIntoTheSubbasinAndTheWizardEnds(@TempDir Path dir) throws Exception {
        Project project = QaBasinEditsAndImportsTest.start(dir);
        try {
            Basin basin = QaBasinEditsAndImportsTest.basin(project, dir).acquire();
            basin.getSpatialProperties().setCoordinateSystem(ProjectionNames.toWkt(32615));
            SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
            String source = WindowsHdfImportTest.write(dir.resolve("ras.hdf").toString());
            // View > Toolbars > 2D, View > Map: the 2-D toolbar's import tool, enabled on the map
            JMenuItem toolbar = QaBasinEditsAndImportsTest.item(Messages.getString("VM_Toolbars_TwoD_L"));
            SwingUtilities.invokeAndWait(() -> {
                if (!toolbar.isSelected()) {
                    toolbar.doClick();
                }
            });
            SwingUtilities.invokeAndWait(QaGisMenuFlowTest.item(Hms.hmsFrame().getJMenuBar(), "ViewMapAction")::doClick);
            JButton tool = null;
            for (int i = 0; i < 50 && (tool == null || !tool.isEnabled()); i++) {
                Thread.sleep(100);
                tool = importTool(Hms.hmsFrame());
            }
            SwingUtilities.invokeLater(tool::doClick);
            HdfImportDialog wizard = null;
            for (int i = 0; i < 50 && wizard == null; i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows()) {
                    wizard = w instanceof HdfImportDialog d && d.isShowing() ? d : wizard;
                }
            }
            HdfImportDialog steps = wizard;
            SwingUtilities.invokeAndWait(() -> {
                field(steps).setText(source);
                JButton next = button(steps, Messages.getString("ImportHdfWiz_Next"));
                assertTrue(next.isEnabled());
                next.doClick();
                next.doClick();
                next.doClick();
            });
            SwingUtilities.invokeLater(button(steps, Messages.getString("ImportHdfWiz_Finish"))::doClick);
            for (int i = 0; i < 100 && steps.isShowing(); i++) {
                Thread.sleep(100);
            }
            assertFalse(steps.isShowing());
            assertEquals(TransformMethod.TWO_D_DIFFUSION_WAVE, sub.getTransformMethod());

            // The basin's map draws the mesh: the face between the two cells runs along x = 100.
            MapView map = new MapView(project.getBasinProxy("B"));
            BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            SwingUtilities.invokeAndWait(() -> {
                map.setSize(200, 200);
                map.zoomTo(new WorldRect(0, 100, 200, 0), false);
                map.paint(image.getGraphics());
            });
            int gray = 0;
            for (int y = 60; y < 140; y++) {
                gray += image.getRGB(100, y) == Color.GRAY.getRGB() || image.getRGB(99, y) == Color.GRAY.getRGB() ? 1 : 0;
            }
            assertTrue(gray > 60, "mesh pixels " + gray);
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            });
        }
    }

    private static JButton importTool(Container c) {
        for (Component k : c.getComponents()) {
            JButton found = k instanceof JButton b && b.getAction() instanceof ImportHdfAction ? b
                    : k instanceof Container inner ? importTool(inner) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JTextField field(Container c) {
        for (Component k : c.getComponents()) {
            JTextField found = k instanceof JTextField f ? f : k instanceof Container inner ? field(inner) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            JButton found = k instanceof JButton b && text.equals(b.getText()) ? b
                    : k instanceof Container inner ? button(inner, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
