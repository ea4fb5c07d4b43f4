/*
 * Refreshes a DryMeltPatternCombo on each add, removal or rename of a parameter-value pattern.
 * Before refreshItems it saves the selected name, because the new model resets the selection to
 * its first item. After the rebuild it puts that name back, or moves it to the new name on a
 * rename.
 */
package hms.gui.combo;

import hms.model.data.PairedDataType;
import hms.model.data.PairedData;
import hms.model.data.paired.PairedDataManager;
import hms.model.data.PairedDataEditor;

import hms.Messages;

class DryMeltPatternListener extends PairedDataEditor {
	final DryMeltPatternCombo combo;
	
	DryMeltPatternListener(DryMeltPatternCombo combo, PairedDataManager dataManager) {
		super(dataManager);
		this.combo = combo;
	}
	
	@Override
	public void itemAdded(PairedData item) {
		// Fires for patterns of every kind; refreshItems filters out those of other kinds, so for
		// them the handler only reapplies the same selection.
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
			// The removed pattern's name is not reselected; any other selection is restored.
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
			// Example: renaming D1 to D2 while D1 is selected moves the selection to D2.
			if (selected.equals(oldName)) {
				combo.setSelectedItem(item.getName());
			} else {
				combo.setSelectedItem(selected);
			}
		}
		
	}
}
