package hms.gui.actions2;

import java.awt.Container;
import javax.swing.JComboBox;

/**
 * Turns the basin tools of the component toolbar off: the element tools (the buttons after the select and zoom tools) and the zone configuration box.
 */
class DisableBasinToolsTask implements Runnable {
	final MainFrame mainFrame;

	DisableBasinToolsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		JComboBox zones = mainFrame.getComponentComboBox();
		Container toolbar = zones.getParent();
		// The element tools sit at indices 2 to 9, between the select and zoom tools and the box.
		for (int i = 2; i < toolbar.getComponentCount() && i < 10; i++) {
			toolbar.getComponent(i).setEnabled(false);
		}
		zones.setEnabled(false);
	}
}
