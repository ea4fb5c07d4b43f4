package hms.gui.editors;

import hms.model.met.frequency.FrequencyComponent;
import hms.model.met.frequency.FrequencyHypotheticalMethod;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Attached to the frequency storm's parameters: when they change (other than through the editor's
 * own apply, which detaches it first) the frequency editor loads its fields again. dispose
 * detaches it from the parameters.
 */
class CalcUpdater extends FrequencyComponent implements ChangeListener {
	private FrequencyPanel owner;

	CalcUpdater(FrequencyPanel owner, FrequencyHypotheticalMethod method) {
		super(method);
		this.owner = owner;
	}

	void dispose() {
		release();
		owner = null;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		FrequencyPanel panel = owner;
		if (panel != null) {
			panel.refresh();
		}
	}
}
