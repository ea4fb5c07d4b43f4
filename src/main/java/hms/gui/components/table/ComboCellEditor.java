package hms.gui.components.table;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/** The combo box of a table cell; a {@link CellEditor} over it edits the cell. */
public class ComboCellEditor<T> extends JComboBox<T> {

    public ComboCellEditor() {
        super();
    }

    public ComboCellEditor(DefaultComboBoxModel<T> model) {
        super(model);
    }
}
