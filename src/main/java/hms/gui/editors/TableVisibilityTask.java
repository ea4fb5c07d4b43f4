package hms.gui.editors;

import hms.Messages;

/**
 * Event-thread task that shows the area-dependent table (and its header) only when the method
 * read when it was queued is the area-dependent one. It does nothing once the editor is disposed.
 */
class TableVisibilityTask implements Runnable {
	final HypotheticalStormPanel panel;
	final String method;

	TableVisibilityTask(HypotheticalStormPanel panel, String method) {
		this.panel = panel;
		this.method = method;
	}

	@Override
	public void run() {
		if (panel.isDisposed) {
			return;
		}
		boolean visible = Messages.getString("Hypothetical_Method_UserArea").equals(method);
		panel.ratioTable.setVisible(visible);
		panel.ratioTable.getTableHeader().setVisible(visible);
	}
}
