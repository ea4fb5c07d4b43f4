/*
 * Makes every change reported by the parameter table of a grid record reset the state of the
 * target GriddedPrecipitation. This covers an entry added, removed or updated, a name change, a
 * change event and a generic change.
 */
package hms.model.met.frequency;

import hms.model.data.GridRecord;
import hms.model.data.ParameterTableAdapter;
import hms.model.data.event.ChangeNotifier;

class ModelStateResetter extends ParameterTableAdapter {

	private GriddedPrecipitation	target;

	public ModelStateResetter(GriddedPrecipitation target, GridRecord dataRecord) {
		super(dataRecord);
		this.target = target;
	}

	@Override
	public	void	detach() {
		super.detach();
		// Clears the target after the superclass detaches, so this adapter no longer holds the
		// precipitation object.
		target = null;
	}

	@Override
	public void onEntryAdded(String name) {
		target.resetState();
	}

	@Override
	public void onEntryRemoved(String name) {
		target.resetState();
	}

	@Override
	public void onEntryUpdated(String oldName, String newName) {
		target.resetState();
	}

	@Override
	public void onNameChanged(String property) {
		target.resetState();
	}

	@Override
	public void onDataSourceChanged(ChangeNotifier change) {
		target.resetState();
	}

	@Override
	public void onChanged() {
		target.resetState();
	}
}
