package hms.gui.common.table;

import hms.gui.components.table.CellEditorFactory;

/** The text field of a table cell (see {@link CellEditorFactory}). */
public class CellTextField extends CellEditorFactory {
}
