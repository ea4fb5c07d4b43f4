package hms.gui.basin;

/**
 * What a basin table model asks of the window that shows it: the unit system of the basin whose
 * elements it lists (1 English, 2 SI), which picks the unit of its column headers.
 */
public interface TableOwner {

    int getUnitSystem();
}
