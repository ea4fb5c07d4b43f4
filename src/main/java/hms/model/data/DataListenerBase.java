package hms.model.data;

import hms.model.ModelComponent;
import hms.model.data.grid.DataItem;

/**
 * A listener on the grid store. GridManager reports a grid added, removed, renamed or replaced;
 * each report calls the hooks below that apply, which do nothing here. Subclasses override the
 * hooks they need (onRecordAdded, onRecordRemoved, onNameChanged, onRecordReplaced);
 * storeRecord hears of any change to the grid under a name and storeRecordWithName of a rename.
 * It is a PairedDataEditor, so that one listener class can serve a grid store and a paired-data
 * store (hms.gui.combo.DataListener); a grid store calls only the grid hooks.
 */
public class DataListenerBase extends PairedDataEditor {

	public DataListenerBase(ModelComponent component) {
		super(component);
	}

	public void gridAdded(DataItem item) {
		onRecordAdded(item);
		storeRecord(item);
	}

	public void gridRemoved(DataItem item) {
		onRecordRemoved(item);
		storeRecord(item);
	}

	public void gridRenamed(String oldName, DataItem item) {
		onNameChanged(oldName, item);
		storeRecordWithName(oldName, item);
	}

	public void gridReplaced(DataItem oldItem, DataItem newItem) {
		onRecordReplaced(oldItem, newItem);
		storeRecord(newItem);
	}

	/** The store was reloaded: the listener starts over. */
	public void refresh() {
		onReset();
	}

	public void onReset() {
	}

	public void onRecordAdded(DataItem item) {
	}

	public void onRecordRemoved(DataItem item) {
	}

	public void onNameChanged(String oldName, DataItem item) {
	}

	public void onRecordReplaced(DataItem oldItem, DataItem newItem) {
	}

	public void storeRecord(DataItem item) {
	}

	public void storeRecordWithName(String oldName, DataItem item) {
	}
}
