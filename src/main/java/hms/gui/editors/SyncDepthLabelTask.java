package hms.gui.editors;

/**
 * Event-thread task that shows the depth caption with the storm's depth units. It does nothing
 * once the editor is disposed.
 */
class SyncDepthLabelTask implements Runnable {
	final HypotheticalStormPanel panel;
	final String text;

	SyncDepthLabelTask(HypotheticalStormPanel panel, String text) {
		this.panel = panel;
		this.text = text;
	}

	@Override
	public void run() {
		if (panel.isDisposed) {
			return;
		}
		panel.depthLabel.setLabelText(text);
	}
}
