package hms.gui.editors;

import hms.Messages;

/**
 * Event-thread task that selects the user reduction table read when it was queued, as the loaded
 * value; a null or empty name, or one no longer listed, selects the none entry. It does nothing
 * once the editor is disposed.
 */
class SyncArUserTask implements Runnable {
	final HypotheticalStormPanel panel;
	final String tableName;

	SyncArUserTask(HypotheticalStormPanel panel, String tableName) {
		this.panel = panel;
		this.tableName = tableName;
	}

	@Override
	public void run() {
		if (panel.isDisposed) {
			return;
		}
		if (tableName != null && tableName.length() > 0) {
			panel.arUserCombo.setSelectedItem(tableName);
			panel.arUserCombo.setOriginalItem(tableName);
			if (panel.arUserCombo.getSelectedItem() == null) {
				panel.arUserCombo.setSelectedItem(Messages.getString("Hypothetical_ARUser_None"));
				panel.arUserCombo.setOriginalItem(Messages.getString("Hypothetical_ARUser_None"));
			}
		} else {
			panel.arUserCombo.setSelectedItem(Messages.getString("Hypothetical_ARUser_None"));
			panel.arUserCombo.setOriginalItem(Messages.getString("Hypothetical_ARUser_None"));
		}
	}
}
