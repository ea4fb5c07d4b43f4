package hms.gui.table.cell;

import hms.gui.components.table.CellEditorFactory;

/** The text field of a table cell (see {@link CellEditorFactory}). */
public class NumberTextField extends CellEditorFactory {
}
