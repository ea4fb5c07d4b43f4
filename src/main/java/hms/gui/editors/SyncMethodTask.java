package hms.gui.editors;

import hms.Messages;
import hms.model.met.frequency.StormPatternType;

/**
 * Event-thread task that selects the storm method read when it was queued, as the loaded value;
 * a type with no entry leaves the combo as it is. It does nothing once the editor is disposed.
 */
class SyncMethodTask implements Runnable {
	final HypotheticalStormPanel panel;
	final StormPatternType type;

	SyncMethodTask(HypotheticalStormPanel panel, StormPatternType type) {
		this.panel = panel;
		this.type = type;
	}

	@Override
	public void run() {
		if (panel.isDisposed || type == null) {
			return;
		}
		String key = switch (type) {
			case SCS_TYPE_I -> "Hypothetical_Method_Scs1";
			case SCS_TYPE_IA -> "Hypothetical_Method_Scs1A";
			case SCS_TYPE_II -> "Hypothetical_Method_Scs2";
			case SCS_TYPE_III -> "Hypothetical_Method_Scs3";
			case SPECIFIED_PATTERN -> "Hypothetical_Method_UserSimple";
			case AREA_DEPENDENT_PATTERN -> "Hypothetical_Method_UserArea";
			default -> null;
		};
		if (key != null) {
			panel.methodCombo.setSelectedItem(Messages.getString(key));
			panel.methodCombo.setOriginalItem(Messages.getString(key));
		}
	}
}
