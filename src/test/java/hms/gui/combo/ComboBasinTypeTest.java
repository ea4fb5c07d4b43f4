/*
 * Checks that the basin type combo lists NONE first and leaves out UNDEFINED, and that a label
 * chosen in it maps back to its ModelType.
 */
package hms.gui.combo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import hms.model.basin.snow.ModelType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ComboBasinTypeTest {
	@Test
	void noneLeadsUndefinedIsLeftOutAndSelectionMapsBack() {
		BasinTypeCombo combo = new BasinTypeCombo();
		List<String> items = new ArrayList<>();
		for (int i = 0; i < combo.getItemCount(); i++) {
			items.add(combo.getItemAt(i));
		}
		assertEquals(ModelType.NONE.getLabel(), items.get(0));
		// One item fewer than the enum has, because UNDEFINED is the one value left out.
		assertEquals(ModelType.values().length - 1, items.size());
		assertFalse(items.contains(ModelType.UNDEFINED.getLabel()));
		assertEquals(ModelType.NONE, combo.getSelected());

		// Chosen by display label; getSelected must turn that label back into the enum value.
		combo.setSelectedItem(ModelType.GRIDDED_HYBRID.getLabel());
		assertEquals(ModelType.GRIDDED_HYBRID, combo.getSelected());
	}
}
