/*
 * Disables the ten method submenus themselves, not their items. The loss and erosion refresh tasks
 * turn their own submenu back on when a subbasin method or writable files call for it.
 */
package hms.gui.actions2;

/**
 * Disables the method menus of the Parameters menu.
 */
class DisableMethodItemsTask implements Runnable {
	final MainFrame mainFrame;

	DisableMethodItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.discretizationMenu.setEnabled(false);
		mainFrame.canopyMenu.setEnabled(false);
		mainFrame.surfaceMenu.setEnabled(false);
		mainFrame.lossMenu.setEnabled(false);
		mainFrame.transformMenu.setEnabled(false);
		mainFrame.baseflowMenu.setEnabled(false);
		mainFrame.erosionMenu.setEnabled(false);
		mainFrame.routingMenu.setEnabled(false);
		mainFrame.channelLossMenu.setEnabled(false);
		mainFrame.channelSedimentMenu.setEnabled(false);
	}
}
