package hms.gui.table.option;

import hms.Messages;

/** The tertiary option table; its title names it in the option choices. */
public final class TertiaryTable {

    private TertiaryTable() {
    }

    public static String getTitle() {
        return Messages.getString("OptionTable_Tertiary");
    }
}
