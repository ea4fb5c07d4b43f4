package hms.gui.basin;

/**
 * What a {@link SummaryTableModel} asks of the basin table window that shows it (the window's list
 * manager): the unit system of the basin whose elements it lists (1 English, 2 SI).
 */
public interface SummaryContext extends TableOwner {
}
