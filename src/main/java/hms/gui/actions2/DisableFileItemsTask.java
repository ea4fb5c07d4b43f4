package hms.gui.actions2;

/**
 * Disables the File items that need an open project (save, save as, rename, delete, the save
 * button, import and export).
 */
class DisableFileItemsTask implements Runnable {
	final MainFrame mainFrame;

	DisableFileItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.fileItem1.setEnabled(false);
		mainFrame.fileItem2.setEnabled(false);
		mainFrame.fileItem3.setEnabled(false);
		mainFrame.fileItem4.setEnabled(false);
		mainFrame.getSaveButton().setEnabled(false);
		mainFrame.importMenu.setEnabled(false);
		mainFrame.importItem1.setEnabled(false);
		mainFrame.importItem2.setEnabled(false);
		mainFrame.importItem3.setEnabled(false);
		mainFrame.importItem4.setEnabled(false);
		mainFrame.importItem5.setEnabled(false);
		mainFrame.importItem6.setEnabled(false);
		mainFrame.importItem7.setEnabled(false);
		mainFrame.exportMenu.setEnabled(false);
	}
}
