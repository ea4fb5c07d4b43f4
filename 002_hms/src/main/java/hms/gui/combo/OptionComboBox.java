/*
 * Combo box whose items are the toString text of every OptionType constant in declaration order;
 * the model selects the first one on creation.
 */
package hms.gui.combo;

import hms.gui.OptionType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class OptionComboBox extends JComboBox {
    public OptionComboBox() {
        String[] names = Arrays.stream(OptionType.values()).map(OptionType::toString).toArray(String[]::new);

        setModel(new DefaultComboBoxModel(names));
    }
}
