package hms.gui.combo;

import hms.model.data.DataCatalog;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;

/**
 * Watches the data catalog for a {@link ParameterValueByGridCombo}: a record added goes to the
 * combo's add handler, which reloads the list when it is a parameter value pattern.
 */
class PairedDataTable extends PairedDataEditor {
	private final ParameterValueByGridCombo combo;

	PairedDataTable(ParameterValueByGridCombo combo, DataCatalog catalog) {
		super(catalog);
		this.combo = combo;
	}

	@Override
	public void addPairedData(PairedData data) {
		combo.onAdded(data);
	}
}
