package hms.gui.combo;

import hms.model.met.snow.WetMeltRateMethod;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/** The wet melt rate methods a snow parameter table offers (all but the undefined one). */
@SuppressWarnings("serial")
public class WetMeltMethodCombo extends JComboBox {
	public WetMeltMethodCombo() {
		String[] items = Arrays.stream(WetMeltRateMethod.values())
							   .filter(m -> ! m.equals(WetMeltRateMethod.UNDEFINED))
							   .map(WetMeltRateMethod::getDisplayString)
							   .toArray(String[]::new);

		setModel(new DefaultComboBoxModel<>(items));
	}
}
