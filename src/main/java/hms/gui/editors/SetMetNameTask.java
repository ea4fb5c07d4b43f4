package hms.gui.editors;

/**
 * Event-thread task that shows a new name of the met model in the storm editor; it does nothing
 * once the editor is disposed.
 */
class SetMetNameTask implements Runnable {
	final HypotheticalStormPanel panel;
	final String name;

	SetMetNameTask(HypotheticalStormPanel panel, String name) {
		this.panel = panel;
		this.name = name;
	}

	@Override
	public void run() {
		if (panel.isDisposed) {
			return;
		}
		panel.nameValueLabel.setText(name);
	}
}
