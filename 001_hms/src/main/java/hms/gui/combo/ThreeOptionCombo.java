/*
 * Plain combo box whose three entries are the titles of the primary, secondary and tertiary option
 * tables, in that order, with the primary title selected first.
 */
package hms.gui.combo;

import hms.gui.table.option.PrimaryTable;
import hms.gui.table.option.SecondaryTable;
import hms.gui.table.option.TertiaryTable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ThreeOptionCombo extends JComboBox<String> {

    public ThreeOptionCombo() {
        String [] tables = new String[]{
                PrimaryTable.getTitle(),
                SecondaryTable.getTitle(),
                TertiaryTable.getTitle()
        };

        setModel(new DefaultComboBoxModel<>(tables));
    }
}
