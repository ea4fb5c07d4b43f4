package hms.compute.output;

import hms.client.view.ElementSelector;
import hms.model.element.DataSelection;

/**
 * Selections derived from a compute's output selection.
 */
public final class SelectionFilters {

	private SelectionFilters() {
	}

	/**
	 * A copy of the selection as it stands, for reading what is recorded while the selection
	 * itself takes edits.
	 */
	public static <T extends DataSelection> ElementSelector<T> forSelector(ElementSelector<T> selector) {
		return new ElementSelector<>(selector);
	}
}
