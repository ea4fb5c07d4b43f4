/*
 * Drives a RatioTable over a SedimentTableModel through one edit and one undo. A value is chosen
 * in a UtmZoneComboBox wrapped in a CellEditor and written to the model. The renderer then shows
 * that cell in bold and shades the read-only column. After undo the cell is plain again. A second
 * test checks that a read-only column wins over a per-cell editable switch.
 */
package hms.gui.combo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.components.table.CellEditor;
import hms.gui.components.table.RatioTable;
import hms.gui.table.model.SedimentTableModel;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * A ratio table as the storm editors use it: loaded values, a user's edit through a cell editor
 * over a first-commit combo, the changed cell shown in bold, read-only columns shaded.
 */
class GuiKitTableTest {

    @Test
    void editedCellIsModifiedUntilUndone() {
        SedimentTableModel model = new SedimentTableModel(new Object[][] {{"SHG", "1.0"}, {"SHG", "2.0"}},
                new String[] {"Zone", "Ratio"});
        RatioTable table = new RatioTable(model);
        // Makes column 1 read-only so the renderer's shading and isCellEditable can be checked on
        // it.
        model.setColumnEditable(false, 1);
        assertFalse(model.isEdited());

        UtmZoneComboBox zone = new UtmZoneComboBox();
        CellEditor editor = new CellEditor(zone);
        // Prepares the editor for cell (0, 0) with its loaded value before the combo's selection
        // changes.
        editor.getTableCellEditorComponent(table, "SHG", false, 0, 0);
        zone.setSelectedItem("UTM 12 N");
        // Writes the editor's value into the model the way a finished cell edit would, which marks
        // only that cell modified.
        model.setValueAt(editor.getCellEditorValue(), 0, 0);

        assertEquals("UTM 12 N", model.getValueAt(0, 0));
        assertTrue(model.isCellModified(0, 0));
        assertFalse(model.isCellModified(1, 0));
        assertTrue(model.isEdited());
        assertFalse(table.isCellEditable(0, 1));

        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setHighlightModified(true);
        renderer.setShadeReadOnly(true);
        Component changed = renderer.getTableCellRendererComponent(table, model.getValueAt(0, 0), false, false, 0, 0);
        assertTrue((changed.getFont().getStyle() & Font.BOLD) != 0);
        Component readOnly = renderer.getTableCellRendererComponent(table, "1.0", false, false, 0, 1);
        assertTrue(!readOnly.getBackground().equals(table.getBackground()));

        model.undo();
        assertEquals("SHG", model.getValueAt(0, 0));
        assertFalse(model.isEdited());
        // A plain JTable over the same model shows that, once the edit is undone, the renderer no
        // longer puts the cell in bold.
        JTable plain = new JTable(model);
        Component unchanged = renderer.getTableCellRendererComponent(plain, "SHG", false, false, 0, 0);
        assertEquals(Font.PLAIN, unchanged.getFont().getStyle() & Font.BOLD);
    }

    /** A cell switched on in a read-only column (a project that may not be saved) stays read-only. */
    @Test
    void cellOfAReadOnlyColumnStaysReadOnly() {
        SedimentTableModel model = new SedimentTableModel(new Object[][] {{"5 min", "1.0"}}, new String[] {"Duration", "Depth"});
        model.setColumnEditable(false, 1);
        // The cell switch comes after the column switch, and the assertion expects the column's
        // read-only setting to still hold.
        model.setCellEditable(true, 0, 1);
        assertFalse(model.isCellEditable(0, 1));
    }
}
