/*
 * Offers the display names of three ClearWaterMethod values, in the fixed order methodNames gives,
 * as plain strings with no typed getter for the selection.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.sediment.ClearWaterMethod;

import java.util.List;

public class ClearWaterMethodComboBox extends SearchableComboBox<String> {

	public ClearWaterMethodComboBox() {
		super();

		setItems(methodNames());
	}

	private List<String> methodNames() {
		return List.of(ClearWaterMethod.CLEAR_WATER.getDisplayName(),
				ClearWaterMethod.KUMBHAKAR.getDisplayName(),
				ClearWaterMethod.RICHARDSON_ZAKI.getDisplayName());
	}

}
