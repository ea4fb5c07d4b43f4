/*
 * Builds a project with three Snyder subbasins, two of them set to the Fort Worth method, and
 * opens the basin's Snyder parameter table through the shared main-window helpers. It checks that
 * the table shows only those two rows, then that a value typed in column 4 and applied becomes the
 * slope of Sub-3's transform. MainWindowFlowTest starts the window once for the class and closes
 * it after.
 */
package hms;

import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.findButton;
import static hms.MainWindowFlowTest.openTable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.transform.SnyderUnitHydrograph;
import hms.model.element.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Parameters > Transform > Snyder of a basin whose Snyder subbasins use the Fort Worth regression. */
class FortWorthSnyderTableTest {

    @BeforeAll
    static void start() throws Exception {
        MainWindowFlowTest.start();
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    /**
     * The table (001 SnyderTableModel) lists the Fort Worth subbasins only; an applied weighted
     * slope reaches the subbasin's transform.
     */
    @Test
    void fortWorthTableAppliesToTheTransform(@TempDir Path dir) throws Exception {
        // Skips rather than fails without a display, since a frame and its table must show.
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Regression", dir.toString(), "");
        Basin basin = project.createNewBasin("Trinity", "", false).acquire();
        for (String name : new String[] {"Sub-1", "Sub-2", "Sub-3"}) {
            SubbasinElement sub = (SubbasinElement) basin.createElement(name, ElementType.SUBBASIN);
            SnyderUnitHydrograph snyder = (SnyderUnitHydrograph) sub.setTransformMethod(TransformMethod.SNYDER);
            // Sub-2 keeps the plain Snyder method, so it is the subbasin the table must leave out;
            // Sub-1 and Sub-3 get Fort Worth with length 4 and centroid length 2.
            if (!name.equals("Sub-2")) {
                snyder.getParameters().setText(SnyderUnitHydrograph.METHOD, "Fort Worth");
                snyder.getParameters().setText(SnyderUnitHydrograph.LENGTH, "4");
                snyder.getParameters().setText(SnyderUnitHydrograph.CENTROID_LENGTH, "2");
            }
        }
        JFrame frame = openTable("Trinity", "TPM_Snyder_L");
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        // Two rows, one for each Fort Worth subbasin, with eight columns each.
        assertEquals(2, table.getRowCount());
        assertEquals(8, table.getColumnCount());
        // Row order is not assumed: when row 0 is not Sub-3, Sub-3 is taken to be row 1.
        int row = "Sub-3".equals(table.getValueAt(0, 0).toString()) ? 0 : 1;
        // The edit and the Apply click both run on the event thread, and invokeAndWait returns
        // only after both, so the model can be read right after.
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt("9", row, 4);
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
        });
        SubbasinElement sub = (SubbasinElement) basin.getElement("Sub-3");
        SnyderUnitHydrograph snyder = (SnyderUnitHydrograph) sub.getTransformComponent();
        // The 9 typed in column 4 must come back as Sub-3's SLOPE value at index 0.
        assertEquals(9, snyder.getValue(SnyderUnitHydrograph.SLOPE, 0), 1e-9);
        SwingUtilities.invokeAndWait(frame::dispose);
    }
}
