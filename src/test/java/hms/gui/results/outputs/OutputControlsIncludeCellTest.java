/*
 * Checks that the include-column renderer draws a check box that is ticked by the cell's Boolean
 * value and enabled by whether the table's model lets that row be edited.
 */
package hms.gui.results.outputs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class OutputControlsIncludeCellTest {

    /** The include column shows a check box, disabled on rows the model will not let change. */
    @Test
    void includeCellIsCheckBoxEnabledOnlyWhereEditable() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{true, "J1"}, {false, "R1"}},
                new Object[] {"Include", "Element"}) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Only row 1 takes edits, so row 0 stands for a series, such as flow, that cannot
                // be changed.
                return row == 1;
            }
        };
        JTable table = new JTable(model);
        CheckBoxCellRenderer renderer = new CheckBoxCellRenderer();

        // Row 0 refuses edits, so Boolean.TRUE must come back as a ticked but disabled box.
        Component fixed = renderer.getTableCellRendererComponent(table, Boolean.TRUE, false, false, 0, 0);
        assertTrue(((JCheckBox) fixed).isSelected());
        assertFalse(fixed.isEnabled());

        // Row 1 is editable, so Boolean.FALSE must give an empty box that is enabled.
        Component open = renderer.getTableCellRendererComponent(table, Boolean.FALSE, false, false, 1, 0);
        assertFalse(((JCheckBox) open).isSelected());
        assertTrue(open.isEnabled());
    }
}
