/*
 * Fills a searchable combo with the display names of all characteristic types except UNSPECIFIED,
 * in enum declaration order.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.sediment.ErosionLimitMethod;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Combo box which provides a list of characteristic types
 * 
 *
 */
public class ReachTypeCombo extends SearchableComboBox<String>{

	/**
	 * Constructor
	 */
	public ReachTypeCombo() {
		this.setItems(this.reachTypeNames());
	}
	
	/**
	 * Gets a list of characteristic types
	 * @return characteristic types
	 */
	private List<String> reachTypeNames() {
		// Built once in the constructor; the class has no getter mapping the selection back to a
		// CharacteristicType, so the selected value is the display text itself.
		return Arrays.stream(ErosionLimitMethod.values())
				.filter(e -> !e.equals(ErosionLimitMethod.UNSPECIFIED))
				.map(ErosionLimitMethod::getDisplayName)
				.collect(Collectors.toList());
	}

}
