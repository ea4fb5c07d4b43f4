package hms.gui.basin;

/**
 * What a {@link BasinTableModel} asks of the basin table window that shows it (the window's list
 * manager): the same as {@link TableOwner}, the unit system of the basin whose elements it lists.
 */
public interface TableContext extends TableOwner {
}
