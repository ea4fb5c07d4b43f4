package hms.gui.editors;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter;

/**
 * Watches the diversion element's name and shows a new name in the editor (applyName queues the
 * label update). release detaches from the element and clears the editor.
 */
class NameListenerC extends BasinListenerAdapter {
	private DiversionPanel owner;
	final DiversionPanel outer;

	NameListenerC(DiversionPanel outer, DiversionPanel target, BasinElement2 element) {
		super(element);
		this.outer = outer;
		owner = target;
	}

	void release() {
		dispose();
		owner = null;
	}

	@Override
	public void onNameChange(String oldName, String newName) {
		if (owner != null) {
			owner.applyName(newName);
		}
	}
}
