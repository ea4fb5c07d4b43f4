/*
 * Refreshes a GroundMeltPatternCombo whenever a parameter-value pattern is added, removed or
 * renamed. Each handler saves the selected name, rebuilds the list, then reapplies the saved name.
 * On a rename it selects the new name instead. The save must come first, since the new model
 * selects its first item.
 */
package hms.gui.combo;

import hms.model.data.PairedDataType;
import hms.model.data.PairedData;
import hms.model.data.paired.PairedDataManager;
import hms.model.data.PairedDataEditor;

import hms.Messages;

class GroundMeltPatternListener extends PairedDataEditor {
	final GroundMeltPatternCombo combo;
	
	GroundMeltPatternListener(GroundMeltPatternCombo combo, PairedDataManager dataManager) {
		super(dataManager);
		this.combo = combo;
	}
	
	@Override
	public void itemAdded(PairedData item) {
		// Patterns of other kinds also trigger this handler; the rebuild drops them, so the
		// visible list stays the same.
		if (item.getType().equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
			Object selected = combo.getSelectedItem();
			combo.refreshItems();
			combo.setSelectedItem(selected);
		}
	}
	
	@Override
	public void itemRemoved(PairedData item) {
		if (item.getType().equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
			String selected = String.valueOf(combo.getSelectedItem());
			combo.refreshItems();
			// Only a selection naming the removed pattern is dropped; any other selection is
			// restored.
			if (selected.equals(item.getName())) {
				combo.setSelectedItem(Messages.getString(""));
			} else {
				combo.setSelectedItem(selected);
			}
		}
	}
	
	@Override
	public void itemRenamed(String oldName, PairedData item) {
		if (item.getType().equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
			String selected = String.valueOf(combo.getSelectedItem());
			combo.refreshItems();
			// Example: renaming M to N while M is selected moves the selection to N.
			if (selected.equals(oldName)) {
				combo.setSelectedItem(item.getName());
			} else {
				combo.setSelectedItem(selected);
			}
		}
		
	}
}
