/*
 * Lists the display string of each DryMeltRateMethod constant except UNDEFINED, in declaration
 * order. The list is fixed at construction and needs no release.
 */
package hms.gui.combo;

import hms.model.met.snow.DryMeltRateMethod;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

@SuppressWarnings("serial")
public class DryMeltRateMethodCombo extends JComboBox {
	public DryMeltRateMethodCombo() {
		String[] items = Arrays.stream(DryMeltRateMethod.values())
							   .filter(drmr -> ! drmr.equals(DryMeltRateMethod.UNDEFINED))
							   .map(DryMeltRateMethod::getDisplayString)
							   .toArray(String[]::new);
		
		setModel(new DefaultComboBoxModel<>(items));
	}
}
