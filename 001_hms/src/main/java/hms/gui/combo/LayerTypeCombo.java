/*
 * Plain combo box of every LayerType label in enum declaration order, with none filtered out and
 * no default selection set.
 */
package hms.gui.combo;

import hms.map.layer.LayerType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/** Combo box containing list of layer types
 *
 */
public class LayerTypeCombo extends JComboBox<String> {

    public LayerTypeCombo() {
        String [] items = Arrays
                .stream(LayerType.values())
                .map(LayerType::getLabel)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(items));

    }
}
