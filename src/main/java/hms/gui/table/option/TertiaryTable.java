package hms.gui.table.option;

/** The tertiary option table; its title names it in the option choices. */
public final class TertiaryTable {

    private TertiaryTable() {
    }

    public static String getTitle() {
        return "Tertiary";
    }
}
