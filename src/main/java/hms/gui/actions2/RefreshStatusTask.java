package hms.gui.actions2;

/**
 * Refreshes what the window shows of the project's state: the title and the Save items.
 */
class RefreshStatusTask implements Runnable {
	final MainFrame mainFrame;

	RefreshStatusTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		new RefreshTitleTask(mainFrame).run();
		new EnableFileItemsTask(mainFrame).run();
	}
}
