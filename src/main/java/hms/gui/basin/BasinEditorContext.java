package hms.gui.basin;

import javax.swing.table.TableModel;

/**
 * What a {@link BasinTableEditor} is made for: the basin-wide window's rows of one gridded
 * method, as the table model the editor shows.
 */
public interface BasinEditorContext {

    /** The model of the element rows the editor shows and edits. */
    TableModel getTableModel();
}
