package hms.gui.table.option;

import hms.Messages;

/** The primary option table; its title names it in the option choices. */
public final class PrimaryTable {

    private PrimaryTable() {
    }

    public static String getTitle() {
        return Messages.getString("OptionTable_Primary");
    }
}
