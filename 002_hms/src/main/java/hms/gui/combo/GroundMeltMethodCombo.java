/*
 * Lists the display string of each GroundMeltMethod constant except UNDEFINED, in declaration
 * order. The list never changes after construction.
 */
package hms.gui.combo;

import hms.model.met.snow.GroundMeltMethod;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

@SuppressWarnings("serial")
public class GroundMeltMethodCombo extends JComboBox {
	public GroundMeltMethodCombo() {
		String[] items = Arrays.stream(GroundMeltMethod.values())
				   .filter(gmm -> ! gmm.equals(GroundMeltMethod.UNDEFINED))
				   .map(GroundMeltMethod::getDisplayString)
				   .toArray(String[]::new);

		setModel(new DefaultComboBoxModel<>(items));
	}
}
