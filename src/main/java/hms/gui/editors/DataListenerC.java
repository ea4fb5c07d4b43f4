package hms.gui.editors;

import hms.model.basin.diverter.DiversionListener;
import hms.model.basin.diverter.InflowDiversion;

/**
 * Watches the inflow diversion's table name: a new name makes the editor select it again
 * (onDiversionChanged queues the update). release detaches from the diverter and clears the editor.
 */
class DataListenerC extends DiversionListener {
	private DiversionPanel owner;
	final DiversionPanel outer;

	DataListenerC(DiversionPanel outer, DiversionPanel target, InflowDiversion diversion) {
		super(diversion);
		this.outer = outer;
		owner = target;
	}

	void release() {
		dispose();
		owner = null;
	}

	@Override
	public void tableChanged(String tableName) {
		if (owner != null) {
			owner.onDiversionChanged();
		}
	}
}
