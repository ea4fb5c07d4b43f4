package hms.gui.actions2;

import hms.ErrorProcessor;

/**
 * Enables the File items that need an open project: save as and delete, the import and export
 * menus, and, when the project's files can be written, save, rename, the save button and the
 * imports. With no project they stay off.
 */
class EnableFileItemsTask implements Runnable {
	final MainFrame mainFrame;

	EnableFileItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		boolean open = mainFrame.getProjectOrNull() != null;
		boolean writable = open && ErrorProcessor.canProjectFilesBeSaved();
		mainFrame.fileItem1.setEnabled(writable);
		mainFrame.fileItem2.setEnabled(open);
		mainFrame.fileItem3.setEnabled(writable);
		mainFrame.fileItem4.setEnabled(open);
		mainFrame.getSaveButton().setEnabled(writable);
		mainFrame.importMenu.setEnabled(open);
		mainFrame.importItem1.setEnabled(writable);
		mainFrame.importItem2.setEnabled(writable);
		mainFrame.importItem3.setEnabled(writable);
		mainFrame.importItem4.setEnabled(writable);
		mainFrame.importItem5.setEnabled(writable);
		mainFrame.importItem6.setEnabled(writable);
		mainFrame.importItem7.setEnabled(writable);
		mainFrame.exportMenu.setEnabled(open);
	}
}
