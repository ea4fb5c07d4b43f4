package hms.gui.editors;

/**
 * Event-thread task that shows the pattern's storm duration read when it was queued, as the
 * loaded value of the duration field. It does nothing once the editor is disposed.
 */
class SyncPatternTextTask implements Runnable {
	final HypotheticalStormPanel panel;
	final String duration;

	SyncPatternTextTask(HypotheticalStormPanel panel, String duration) {
		this.panel = panel;
		this.duration = duration;
	}

	@Override
	public void run() {
		if (panel.isDisposed) {
			return;
		}
		panel.durationField.setOriginalText(duration);
	}
}
