package hms.gui.editors;

import hms.model.met.MetListener;
import hms.model.met.MetModel;

/**
 * Watches the met model a storm editor shows: a new name of the model is shown in the editor's
 * name label (setStatus queues the update). release (or dispose) detaches from the model.
 */
class StateListener extends MetListener {
	private BaseMetPanel owner;

	StateListener(BaseMetPanel owner, MetModel model) {
		super(model);
		this.owner = owner;
	}

	@Override
	public void release() {
		super.release();
		owner = null;
	}

	@Override
	public void nameChanged(String name) {
		if (owner != null) {
			owner.setStatus(name);
		}
	}
}
