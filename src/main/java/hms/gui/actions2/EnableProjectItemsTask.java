package hms.gui.actions2;

import hms.ErrorProcessor;

/**
 * Enables the items that work on the open project: the component managers, the compute managers,
 * reports, the reach and reservoir tables, parameter samples and delete results; creating
 * components and computes also needs project files that can be written.
 */
class EnableProjectItemsTask implements Runnable {
	final MainFrame mainFrame;

	EnableProjectItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		boolean open = mainFrame.getProjectOrNull() != null;
		boolean writable = open && ErrorProcessor.canProjectFilesBeSaved();
		mainFrame.createComponentsMenu.setEnabled(writable);
		mainFrame.componentItem8.setEnabled(open);
		mainFrame.componentItem9.setEnabled(open);
		mainFrame.componentItem10.setEnabled(open);
		mainFrame.componentItem11.setEnabled(open);
		mainFrame.componentItem12.setEnabled(open);
		mainFrame.componentItem13.setEnabled(open);
		mainFrame.componentItem14.setEnabled(open);
		mainFrame.createMenu.setEnabled(writable);
		mainFrame.computeItem3.setEnabled(open);
		mainFrame.computeItem4.setEnabled(open);
		mainFrame.computeItem5.setEnabled(open);
		mainFrame.computeItem6.setEnabled(open);
		mainFrame.computeItem7.setEnabled(open);
		mainFrame.reportsMenu.setEnabled(open);
		mainFrame.basinModelReportItem.setEnabled(open);
		mainFrame.simRunReportItem.setEnabled(open);
		mainFrame.reachTablesMenu.setEnabled(open);
		mainFrame.reachTablesItem.setEnabled(open);
		mainFrame.reservoirTablesMenu.setEnabled(open);
		mainFrame.reservoirTablesItem1.setEnabled(open);
		mainFrame.reservoirTablesItem2.setEnabled(open);
		mainFrame.parameterSampleItem.setEnabled(open);
		mainFrame.deleteItem.setEnabled(writable);
	}
}
