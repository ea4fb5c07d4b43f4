package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.met.frequency.DepthSourceType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/** The precipitation depth methods of a hypothetical storm (point depth, frequency grid) by name. */
public class PrecipMethodComboBox extends SearchableComboBox<String> {

	private PrecipMethodComboBox() {
		setModel(new DefaultComboBoxModel<>(
				Arrays.stream(DepthSourceType.values()).map(DepthSourceType::toString).toArray(String[]::new)));
	}

	public static PrecipMethodComboBox create() {
		return new PrecipMethodComboBox();
	}

	/** The method shown selected; null when none is. */
	public DepthSourceType selectedMethod() {
		String name = getSelection();
		return name == null ? null : DepthSourceType.fromString(name);
	}
}
