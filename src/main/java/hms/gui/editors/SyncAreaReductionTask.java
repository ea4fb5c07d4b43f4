package hms.gui.editors;

import hms.Messages;
import hms.model.met.frequency.RainfallType;

/**
 * Event-thread task that selects the area reduction read when it was queued, as the loaded value:
 * TP40/TP49 and user specified have their own entries, any other type the none entry. It does
 * nothing once the editor is disposed.
 */
class SyncAreaReductionTask implements Runnable {
	final HypotheticalStormPanel panel;
	final RainfallType type;

	SyncAreaReductionTask(HypotheticalStormPanel panel, RainfallType type) {
		this.panel = panel;
		this.type = type;
	}

	@Override
	public void run() {
		if (panel.isDisposed) {
			return;
		}
		String item;
		if (RainfallType.TP_40_TP_49.equals(type)) {
			item = Messages.getString("Hypothetical_AreaReduction_TP40");
		} else if (RainfallType.USER_SPECIFIED.equals(type)) {
			item = Messages.getString("Hypothetical_AreaReduction_User");
		} else {
			item = Messages.getString("Hypothetical_AreaReduction_None");
		}
		panel.areaReductionCombo.setSelectedItem(item);
		panel.areaReductionCombo.setOriginalItem(item);
	}
}
