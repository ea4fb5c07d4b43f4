package hms.gui.actions2;

/**
 * Brings the basin tools of the component toolbar to the current basin: the zone configuration box is filled from it and the element tools follow the active frame.
 */
class EnableBasinToolsTask implements Runnable {
	final MainFrame mainFrame;

	EnableBasinToolsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.updateZoneConfigCombo(true);
		mainFrame.updateActiveFrame();
	}
}
