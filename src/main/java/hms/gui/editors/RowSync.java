package hms.gui.editors;

import hms.model.met.MetListener;
import hms.model.met.MetModel;
import hms.model.met.method.MetMethod;

/**
 * Watches the met model of the frequency editor: when a basin is added to or removed from the
 * model, or its methods change, the rows of the depth table are loaded again (refreshTable).
 * dispose detaches from the model.
 */
class RowSync extends MetListener {
	private FrequencyPanel owner;

	RowSync(FrequencyPanel owner, MetModel model) {
		super(model);
		this.owner = owner;
	}

	@Override
	public void release() {
		super.release();
		owner = null;
	}

	private void sync() {
		FrequencyPanel panel = owner;
		if (panel != null && !panel.disposed) {
			panel.refreshTable();
		}
	}

	@Override
	public void basinAdded(String name) {
		sync();
	}

	@Override
	public void basinRemoved(String name) {
		sync();
	}

	@Override
	public void metMethodChanged(MetMethod method) {
		sync();
	}
}
