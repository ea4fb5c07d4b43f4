package hms.gui.editors;

/**
 * Event-thread task run when the stored area-reduction tables change: the reduction table list is
 * read again and the storm's table selected in it. It does nothing once the editor is disposed.
 */
class RefreshAreaReductionTask implements Runnable {
	final HypotheticalStormPanel panel;

	RefreshAreaReductionTask(HypotheticalStormPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		if (panel.isDisposed) {
			return;
		}
		panel.loadAreaReductionFactors();
		panel.updateArUser(true);
	}
}
