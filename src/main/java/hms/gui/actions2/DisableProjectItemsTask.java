/*
 * Turns off, with no check, the same twenty-four controls that EnableProjectItemsTask sets from
 * whether a project is open and its files writable, so running that task afterwards brings them
 * back.
 */
package hms.gui.actions2;

/**
 * Disables the items that work on the open project (component and compute managers, creating,
 * reports, tables, parameter samples, delete results).
 */
class DisableProjectItemsTask implements Runnable {
	final MainFrame mainFrame;

	DisableProjectItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.createComponentsMenu.setEnabled(false);
		mainFrame.componentItem8.setEnabled(false);
		mainFrame.componentItem9.setEnabled(false);
		mainFrame.componentItem10.setEnabled(false);
		mainFrame.componentItem11.setEnabled(false);
		mainFrame.componentItem12.setEnabled(false);
		mainFrame.componentItem13.setEnabled(false);
		mainFrame.componentItem14.setEnabled(false);
		mainFrame.createMenu.setEnabled(false);
		// computeItem3 to computeItem7 are also switched by the run, trial, forecast, uncertainty
		// and depth-area tasks, so whichever task runs last decides their state.
		mainFrame.computeItem3.setEnabled(false);
		mainFrame.computeItem4.setEnabled(false);
		mainFrame.computeItem5.setEnabled(false);
		mainFrame.computeItem6.setEnabled(false);
		mainFrame.computeItem7.setEnabled(false);
		mainFrame.reportsMenu.setEnabled(false);
		mainFrame.basinModelReportItem.setEnabled(false);
		mainFrame.simRunReportItem.setEnabled(false);
		mainFrame.reachTablesMenu.setEnabled(false);
		mainFrame.reachTablesItem.setEnabled(false);
		mainFrame.reservoirTablesMenu.setEnabled(false);
		mainFrame.reservoirTablesItem1.setEnabled(false);
		mainFrame.reservoirTablesItem2.setEnabled(false);
		mainFrame.parameterSampleItem.setEnabled(false);
		// The create menus and this item follow writable files in the enabling task, but here they
		// go off like the rest.
		mainFrame.deleteItem.setEnabled(false);
	}
}
