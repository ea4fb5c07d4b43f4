package hms.gui.component;

import hms.gui.table.common.EditorTextField;

import javax.swing.SwingConstants;

/**
 * Editor of a structured grid's cell size: a text field, right aligned as the table's numbers are.
 * The row parses the text it ends with.
 */
@SuppressWarnings("serial")
public class CellSizeField extends EditorTextField {

    public CellSizeField() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }
}
