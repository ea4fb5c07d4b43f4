package hms.gui.table.option;

/** The primary option table; its title names it in the option choices. */
public final class PrimaryTable {

    private PrimaryTable() {
    }

    public static String getTitle() {
        return "Primary";
    }
}
