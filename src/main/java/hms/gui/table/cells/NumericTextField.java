package hms.gui.table.cells;

import hms.gui.components.table.CellEditorFactory;

/** The text field of a table cell (see {@link CellEditorFactory}). */
public class NumericTextField extends CellEditorFactory {
}
