package hms.gui.table.option;

/** The secondary option table; its title names it in the option choices. */
public final class SecondaryTable {

    private SecondaryTable() {
    }

    public static String getTitle() {
        return "Secondary";
    }
}
