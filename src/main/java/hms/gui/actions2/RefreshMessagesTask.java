package hms.gui.actions2;

/**
 * Shows the latest messages of the message list; queued by MainFrame.refreshMessages.
 */
class RefreshMessagesTask implements Runnable {
	final MainFrame mainFrame;

	RefreshMessagesTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		if (mainFrame.getDesktop() != null) {
			mainFrame.getDesktop().refreshMessages();
		}
	}
}
