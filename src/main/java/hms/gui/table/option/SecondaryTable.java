package hms.gui.table.option;

import hms.Messages;

/** The secondary option table; its title names it in the option choices. */
public final class SecondaryTable {

    private SecondaryTable() {
    }

    public static String getTitle() {
        return Messages.getString("OptionTable_Secondary");
    }
}
