/*
 * Lists every SedimentRouteMethod except UNSPECIFIED by display name, starts on NO_SEDIMENT, and
 * converts the selection both ways through display names.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.sediment.SedimentRouteMethod;

import java.util.stream.Stream;

public class SedimentTypeComboBox extends SearchableComboBox {
	public SedimentTypeComboBox() {
		super();

		var sedimentStrings = Stream.of(SedimentRouteMethod.values())
				.filter(type -> type != SedimentRouteMethod.UNSPECIFIED)
				.map(SedimentRouteMethod::getDisplayName).toList();
		setItems(sedimentStrings);
		// Comes after setItems so the display name of NO_SEDIMENT is already among the choices.
		setSedimentType(SedimentRouteMethod.NO_SEDIMENT);
	}

	public SedimentRouteMethod selectedSedimentType() {
		return SedimentRouteMethod.fromDisplayName(selectedText());
	}

	public void setSedimentType(SedimentRouteMethod sedimentRouteMethod) {
		selectItem(sedimentRouteMethod.getDisplayName());
	}

	public String selectedText() {
		return (String) getItemAt(getSelectedIndex());
	}

	/**
	 * Inherited code that calls selectedValue gets the text at the selected index, the same string
	 * selectedSedimentType looks up.
	 */
	@Override
	public Object selectedValue() { return selectedText(); }

}
