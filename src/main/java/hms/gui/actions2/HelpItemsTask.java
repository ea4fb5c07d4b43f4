package hms.gui.actions2;

import java.awt.Desktop;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Refreshes the Help menu: the items that open pages of the online help are enabled while the system can open them.
 */
class HelpItemsTask implements Runnable {
	final MainFrame mainFrame;

	HelpItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		boolean browse = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE);
		JMenuBar bar = mainFrame.getJMenuBar();
		if (bar == null || bar.getMenuCount() == 0) {
			return;
		}
		// The Help menu is the last menu; its first four items (quick help, user guide, technical
		// reference, applications guide) open pages.
		JMenu help = bar.getMenu(bar.getMenuCount() - 1);
		for (int i = 0; i < help.getItemCount() && i < 4; i++) {
			if (help.getItem(i) != null) {
				help.getItem(i).setEnabled(browse);
			}
		}
	}
}
