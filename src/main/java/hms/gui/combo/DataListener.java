package hms.gui.combo;

import hms.model.data.DataListenerBase;
import hms.model.data.GridManager;
import hms.model.data.grid.DataItem;

/**
 * Watches the grid store for a {@link DataSourceCombo}: a grid of the combo's type added, removed
 * or replaced (or the whole store reloaded) reloads the combo's names, keeping its selection; a
 * renamed grid goes to the combo's rename handler, which follows a renamed selection. detach stops
 * watching.
 */
class DataListener extends DataListenerBase {

	private final DataSourceCombo combo;

	DataListener(DataSourceCombo combo, GridManager store) {
		super(store);
		this.combo = combo;
	}

	private void reload(DataItem item) {
		if (item != null && item.getType().equals(combo.getDataType())) {
			String selected = combo.getSelectedValue();
			combo.reloadOptions().setSelectedValue(selected);
		}
	}

	@Override
	public void onRecordAdded(DataItem item) {
		reload(item);
	}

	@Override
	public void onRecordRemoved(DataItem item) {
		reload(item);
	}

	@Override
	public void onRecordReplaced(DataItem oldItem, DataItem newItem) {
		reload(newItem);
	}

	@Override
	public void onNameChanged(String oldName, DataItem item) {
		combo.onRenamed(item, oldName);
	}

	/** The store was reloaded: the names are read again, keeping the selection. */
	@Override
	public void onReset() {
		String selected = combo.getSelectedValue();
		combo.reloadOptions().setSelectedValue(selected);
	}
}
