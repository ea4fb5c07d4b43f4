package hms.gui.actions2;

/**
 * The zone configuration box of the component toolbar works on a selected map whose basin has
 * zone configurations.
 */
class ZoneToolsTask implements Runnable {
	final MainFrame mainFrame;
	final boolean enable;

	ZoneToolsTask(MainFrame mainFrame, boolean enable) {
		this.mainFrame = mainFrame;
		this.enable = enable;
	}

	@Override
	public void run() {
		mainFrame.getComponentComboBox().setEnabled(enable);
	}
}
