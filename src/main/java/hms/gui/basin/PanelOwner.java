package hms.gui.basin;

import javax.swing.table.TableModel;

/**
 * What a {@link BasinTablePanel} is made for: the owner of the element rows (the basin-wide
 * window's list of one method's elements) hands the panel the table model it shows.
 */
public interface PanelOwner {

    /** The model of the element rows the panel shows and edits. */
    TableModel getTableModel();
}
