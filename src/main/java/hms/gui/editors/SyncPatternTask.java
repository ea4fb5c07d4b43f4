package hms.gui.editors;

import hms.Messages;

/**
 * Event-thread task that selects the pattern table read when it was queued, as the loaded value;
 * a null or empty name, or one no longer listed, selects the none entry. It does nothing once the
 * editor is disposed.
 */
class SyncPatternTask implements Runnable {
	final HypotheticalStormPanel panel;
	final String patternName;

	SyncPatternTask(HypotheticalStormPanel panel, String patternName) {
		this.panel = panel;
		this.patternName = patternName;
	}

	@Override
	public void run() {
		if (panel.isDisposed) {
			return;
		}
		if (patternName != null && patternName.length() > 0) {
			panel.patternCombo.setSelectedItem(patternName);
			panel.patternCombo.setOriginalItem(patternName);
			if (panel.patternCombo.getSelectedItem() == null) {
				panel.patternCombo.setSelectedItem(Messages.getString("Hypothetical_Pattern_None"));
				panel.patternCombo.setOriginalItem(Messages.getString("Hypothetical_Pattern_None"));
			}
		} else {
			panel.patternCombo.setSelectedItem(Messages.getString("Hypothetical_Pattern_None"));
			panel.patternCombo.setOriginalItem(Messages.getString("Hypothetical_Pattern_None"));
		}
	}
}
