package hms.gui.editors;

/**
 * Event-thread task run when the stored percent tables change: the pattern list is read again
 * and the storm's pattern selected in it. It does nothing once the editor is disposed.
 */
class RefreshPatternTask implements Runnable {
	final HypotheticalStormPanel panel;

	RefreshPatternTask(HypotheticalStormPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		if (panel.isDisposed) {
			return;
		}
		panel.loadPatternTables();
		panel.updatePatternSelection(true);
	}
}
