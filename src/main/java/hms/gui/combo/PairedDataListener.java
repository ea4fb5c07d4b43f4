package hms.gui.combo;

import hms.model.data.DataCatalog;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;

/**
 * Keeps a DataListCombo's names in step with the paired data of the point store: an added or
 * removed record of the combo's type reloads the list and keeps the selection; a rename goes to
 * the combo's rename handler, which follows a renamed selection.
 */
class PairedDataListener extends PairedDataEditor {
	private final DataListCombo combo;

	PairedDataListener(DataListCombo combo, DataCatalog catalog) {
		super(catalog);
		this.combo = combo;
	}

	@Override
	public void addPairedData(PairedData data) {
		reload(data);
	}

	@Override
	public void removePairedData(PairedData data) {
		reload(data);
	}

	@Override
	public void replacePairedData(String oldPath, PairedData newData) {
		combo.onRename(newData, oldPath);
	}

	private void reload(PairedData data) {
		if (data.getType().equals(combo.getOwner())) {
			// setSelectedValue reloads the names before it selects.
			combo.setSelectedValue(combo.getSelectedValue());
		}
	}
}
