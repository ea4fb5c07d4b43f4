/*
 * Combo box whose items are the toString text of every ModelType constant in declaration order;
 * the model selects the first one on creation.
 */
package hms.gui.combo;

import hms.gui.ModelType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ModelEnumComboBox extends JComboBox {
    public ModelEnumComboBox() {
        String[] dataArray = Arrays.stream(ModelType.values()).map(ModelType::toString).toArray(String[]::new);

        setModel(new DefaultComboBoxModel(dataArray));
    }
}
