package hms.model.data;

import hec.heclib.util.HecTime;
import hms.model.ModelListener;

/**
 * A listener on the gage store. GageManager reports a gage added, removed, renamed or copied and
 * values set or appended; each report calls the hooks below that apply, which do nothing here.
 * Subclasses override the hooks they need, under the names the parts give them (onGageAdded,
 * gageAdded, onRecordAdded, onDataAdded ...); storeRecord hears of any change to a gage's data and
 * storeRecordWithName of a rename.
 */
public class DataListenerAdapter extends ModelListener {

	public DataListenerAdapter(GageManager manager) {
		super(manager);
	}

	public void added(DataGage gage) {
		onGageAdded(gage);
		gageAdded(gage);
		onRecordAdded(gage);
		onDataAdded(gage);
		storeRecord(gage);
	}

	/** A copy of a gage was made: reported as the copy added. */
	public void copied(DataGage gage, String name) {
		added(gage);
	}

	public void removed(DataGage gage) {
		onGageRemoved(gage);
		gageRemoved(gage);
		onRecordRemoved(gage);
		onGageChanged(gage);
		onDataChanged(gage);
		storeRecord(gage);
	}

	public void renamed(String oldName, DataGage gage) {
		onGageRenamed(oldName, gage);
		gageRenamed(oldName, gage);
		onNameChanged(oldName, gage);
		onDataRenamed(oldName, gage);
		storeRecordWithName(oldName, gage);
	}

	public void valueSet(DataGage gage, String pathname, HecTime start, HecTime end) {
		onGageChanged(gage);
		onDataChanged(gage);
		storeRecord(gage);
	}

	public void valuesSet(DataGage gage, String pathname, HecTime recordStart, HecTime recordEnd,
			HecTime periodStart, HecTime periodEnd) {
		onGageChanged(gage);
		onDataChanged(gage);
		storeRecord(gage);
	}

	public void valueAppended(DataGage gage, String pathname, HecTime start, HecTime end) {
		onGageChanged(gage);
		onDataChanged(gage);
		storeRecord(gage);
	}

	/** The store was reloaded: the listener starts over. */
	public void refresh() {
		onReset();
	}

	public void onReset() {
	}

	public void onGageAdded(DataGage gage) {
	}

	public void gageAdded(DataGage gage) {
	}

	public void onRecordAdded(DataGage gage) {
	}

	public void onGageRemoved(DataGage gage) {
	}

	public void gageRemoved(DataGage gage) {
	}

	public void onRecordRemoved(DataGage gage) {
	}

	public void onGageChanged(DataGage gage) {
	}

	public void onGageRenamed(String oldName, DataGage gage) {
	}

	public void gageRenamed(String oldName, DataGage gage) {
	}

	public void onNameChanged(String oldName, DataGage gage) {
	}

	public void onDataAdded(DataGage gage) {
	}

	public void onDataChanged(DataGage gage) {
	}

	public void onDataRenamed(String oldName, DataGage gage) {
	}

	public void storeRecord(DataGage gage) {
	}

	public void storeRecordWithName(String oldName, DataGage gage) {
	}
}
