package hms.gui.actions2;

/**
 * Shows or hides the project explorer and the desktop of the main window.
 */
class ViewsVisibilityTask implements Runnable {
	final MainFrame mainFrame;
	final boolean visible;

	ViewsVisibilityTask(MainFrame mainFrame, boolean visible) {
		this.mainFrame = mainFrame;
		this.visible = visible;
	}

	@Override
	public void run() {
		if (mainFrame.mainSplitPane != null) {
			mainFrame.mainSplitPane.setVisible(visible);
			mainFrame.mainSplitPane.revalidate();
		}
	}
}
