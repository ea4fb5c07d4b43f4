/*
 * Checks through the running program that the linear-reservoir groundwater table sets a subbasin's
 * layer count and third-layer coefficient, and that both survive a save and reopen. The program
 * starts once for the class, and its frame is closed after all tests. The test builds a basin in
 * code and opens the table from the Parameters menu. It edits and applies, checks the element,
 * then saves, reopens and reads the new table.
 */
package hms;

import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.findButton;
import static hms.MainWindowFlowTest.openTable;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.element.ElementType;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Parameters > Baseflow > Linear Reservoir opens the groundwater layers table (002
 * GroundwaterLayers rows): a third layer and its coefficient applied reach the subbasin's baseflow,
 * and the reopened project shows them.
 */
class GroundwaterLayersFlowTest {

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
    }

    @AfterAll
    static void close() throws Exception {
        if (Hms.hmsFrame() != null) {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    @Test
    void thirdLayerAppliedAndKeptOnReopen(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Layers", dir.toString(), "");
        Basin basin = project.createNewBasin("Aquifer", "", false).acquire();
        // Only the three subbasins get linear reservoir; the two reaches show the table lists
        // subbasins alone, so it has three rows.
        for (String name : new String[] {"Sub-1", "Sub-2", "Sub-3"}) {
            ((SubbasinElement) basin.createElement(name, ElementType.SUBBASIN)).setBaseflowMethod(BaseflowMethod.LINEAR_RESERVOIR);
        }
        basin.createElement("Reach-1", ElementType.REACH);
        basin.createElement("Reach-2", ElementType.REACH);
        JFrame frame = openTable("Aquifer", "BPM_Linear_L");
        JTable table = (JTable) find(frame.getContentPane(), JTable.class, 0);
        assertEquals(3, table.getRowCount());
        SwingUtilities.invokeAndWait(() -> {
            // Rows are matched by the name in column 0, not by position, so the test does not rely
            // on row order.
            for (int row = 0; row < table.getRowCount(); row++) {
                if ("Sub-2".equals(table.getValueAt(row, 0))) {
                    table.setValueAt("3", row, 1);
                    // layer 3: type, initial flow, initial rate, fraction, coefficient (column 19)
                    table.setValueAt("12", row, 19);
                }
            }
            // Apply runs in the same event-thread task as the edits, so it sees them.
            findButton(frame.getContentPane(), Messages.get("Global_Apply")).doClick();
        });
        SubbasinElement sub = (SubbasinElement) basin.getElement("Sub-2");
        // Read back by parameter name from the element's baseflow parameters, not from the table.
        assertEquals(12, sub.getBaseflowParameters().getValue("GW 3 Coefficient", 0), 1e-9);
        assertEquals(3, sub.getBaseflowParameters().getValue("Number Layers", 0), 1e-9);
        SwingUtilities.invokeAndWait(frame::dispose);

        ResultsReopenFlowTest.save();
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        // openProject yields a new project object, so the table checked below comes from the
        // reopened project, not the edited one.
        assertNotSame(project, Hms.hmsEngine().project());
        JFrame again = openTable("Aquifer", "BPM_Linear_L");
        JTable reread = (JTable) find(again.getContentPane(), JTable.class, 0);
        int row = 0;
        // Finds Sub-2's row in the new table; cells come back as strings, hence the parse of
        // column 19.
        while (!"Sub-2".equals(reread.getValueAt(row, 0))) {
            row++;
        }
        assertEquals("3", reread.getValueAt(row, 1));
        assertEquals(12, Double.parseDouble((String) reread.getValueAt(row, 19)), 1e-9);
        SwingUtilities.invokeAndWait(again::dispose);
    }
}
