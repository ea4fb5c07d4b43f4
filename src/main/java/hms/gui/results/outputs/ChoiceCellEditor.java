package hms.gui.results.outputs;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Edits the interval column of the output-control table: a drop-down list of the labels a series
 * can be recorded at; the chosen label becomes the cell value.
 */
class ChoiceCellEditor extends DefaultCellEditor {

    ChoiceCellEditor(String[] choices) {
        super(new JComboBox<>(choices));
    }
}
