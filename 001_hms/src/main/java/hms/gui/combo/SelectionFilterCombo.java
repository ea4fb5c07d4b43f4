/*
 * Offers two localized filter choices, show-initial first and therefore preselected, then
 * show-all. The public constants let callers compare the selected item with either one.
 */
package hms.gui.combo;

import hms.Messages;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class SelectionFilterCombo extends JComboBox<String> {

    public final static String SHOW_ALL = Messages.getString("Global_Selection_Show_All");
    public final static String SHOW_INITIAL = Messages.getString("Global_Selection_Show_Initial");

    public SelectionFilterCombo() {
        String [] list = new String[]{
                SHOW_INITIAL,
                SHOW_ALL
        };
        setModel(new DefaultComboBoxModel<>(list));
    }
}
