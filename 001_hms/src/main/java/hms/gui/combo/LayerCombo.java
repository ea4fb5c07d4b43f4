package hms.gui.combo;

import hms.map.layer.LayerType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Supports selecting the type of layer
 * 
 *
 */
public class LayerCombo extends JComboBox<String>{

	/**
	 * Constructor
	 */
	public LayerCombo(){
		String[] values = Arrays.stream(LayerType.values())
				.map(LayerType::getDisplayName)
				.toArray(String[]::new);
		this.setModel(new DefaultComboBoxModel<>(values));
	}
}
