/*
 * Runnable that sets up and shows the main frame in a fixed order: icon, initialize, editor
 * panels' frame, layout, current project, then visibility.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.IconResources;
import hms.gui.editor.AbstractEditorPanel;

class MainFrameStarter implements Runnable {
	final MainFrame mainFrame;

	MainFrameStarter(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		try {
			mainFrame.setIconImage(IconResources.getIcon("PROG_16").getImage());
			mainFrame.initialize();
			AbstractEditorPanel.setMainFrame(Hms.hmsFrame());
			mainFrame.buildLayout();
			if (mainFrame.getProjectOrNull() != null) {
				mainFrame.onProjectChanged(mainFrame.getProjectOrNull());
			}
			mainFrame.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
