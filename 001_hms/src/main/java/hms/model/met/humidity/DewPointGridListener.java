/*
 * Forwards every change reported for the watched grid record to the owning GridDewPointMet's
 * invalidate. That covers entries added, removed, updated or renamed, and generic change events.
 * detach drops the owner reference, and GridDewPointMet.rebindGrid detaches the old listener
 * before creating a new one.
 */
package hms.model.met.humidity;

import hms.model.data.GridRecord;
import hms.model.data.ParameterTableAdapter;
import hms.model.data.event.ChangeNotifier;

class DewPointGridListener extends ParameterTableAdapter {
	private GridDewPointMet owner;

	public DewPointGridListener(GridDewPointMet owner, GridRecord grid) {
		super(grid);
		this.owner = owner;
	}

	@Override
	public void detach() {
		super.detach();
		this.owner = null;
	}

	@Override
	public void onEntryAdded(String name) {
		this.owner.invalidate();
	}

	@Override
	public void onEntryRemoved(String name) {
		this.owner.invalidate();
	}

	@Override
	public void onEntryUpdated(String oldName, String newName) {
		this.owner.invalidate();
	}

	@Override
	public void onNameChanged(String name) {
		this.owner.invalidate();
	}

	@Override
	public void onDataSourceChanged(ChangeNotifier notifier) {
		this.owner.invalidate();
	}

	@Override
	public void onChanged() {
		this.owner.invalidate();
	}
}
