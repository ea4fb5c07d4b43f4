package hms.gui.editors;

import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.PairedDataType;
import hms.model.data.paired.PairedDataManager;

/**
 * Watches the paired data store: when an inflow diversion table is added, removed or renamed, the
 * editor's list of tables is rebuilt and the element's table selected again. Tables of other types
 * are ignored. release detaches from the store and clears the editor.
 */
class ChangeListenerC extends PairedDataEditor {
	private DiversionPanel owner;
	final DiversionPanel outer;

	ChangeListenerC(DiversionPanel outer, DiversionPanel target, PairedDataManager store) {
		super(store);
		this.outer = outer;
		owner = target;
	}

	@Override
	public void release() {
		super.release();
		owner = null;
	}

	private void changed(PairedData data) {
		if (owner != null && data != null && PairedDataType.INFLOW_DIVERSION_TABLE.equals(data.getType())) {
			owner.onDiversionChanged();
		}
	}

	@Override
	public void addPairedData(PairedData data) {
		changed(data);
	}

	@Override
	public void removePairedData(PairedData data) {
		changed(data);
	}

	@Override
	public void replacePairedData(String oldName, PairedData data) {
		changed(data);
	}
}
