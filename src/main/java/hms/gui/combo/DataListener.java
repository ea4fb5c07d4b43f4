package hms.gui.combo;

import hms.model.data.DataCatalog;
import hms.model.data.DataListenerBase;
import hms.model.data.GridManager;
import hms.model.data.PairedData;
import hms.model.data.grid.DataItem;

/**
 * Watches the grid store for a {@link DataSourceCombo}: a grid of the combo's type added, removed
 * or replaced (or the whole store reloaded) reloads the combo's names, keeping its selection; a
 * renamed grid goes to the combo's rename handler, which follows a renamed selection. detach stops
 * watching. For a {@link ParameterValueCombo} it watches the data catalog instead: a record added
 * goes to the combo's add handler, a renamed one to its rename handler.
 */
class DataListener extends DataListenerBase {

	private final DataSourceCombo combo;
	/** The parameter value combo, when this listens for one (the combo above is then null). */
	private final ParameterValueCombo values;

	DataListener(DataSourceCombo combo, GridManager store) {
		super(store);
		this.combo = combo;
		this.values = null;
	}

	DataListener(ParameterValueCombo values, DataCatalog catalog) {
		super(catalog);
		this.combo = null;
		this.values = values;
	}

	@Override
	public void addPairedData(PairedData data) {
		values.onAdded(data);
	}

	@Override
	public void replacePairedData(String oldPath, PairedData newData) {
		values.onValueChanged(newData, oldPath);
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
		if (combo == null) {
			return;
		}
		String selected = combo.getSelectedValue();
		combo.reloadOptions().setSelectedValue(selected);
	}
}
