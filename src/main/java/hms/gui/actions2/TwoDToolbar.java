package hms.gui.actions2;

import hms.Messages;
import hms.gui.actions.ImportHdfAction;

import java.awt.Component;

import javax.swing.JInternalFrame;
import javax.swing.JToolBar;

/**
 * The 2-D toolbar of the main window (View > Toolbars > 2D). Its tools work on the selected map
 * frame: they are enabled while the selected frame is the map and disabled otherwise.
 */
class TwoDToolbar extends JToolBar {

	TwoDToolbar() {
		super(Messages.getString("VM_Toolbars_TwoD_L"));
		setFloatable(true);
		// the 2-D area import (File > Import > 2-D area), whose mesh the map then draws
		add(new ImportHdfAction());
		setActiveFrame(null);
	}

	/** Follows the selected desktop frame (null: none). */
	void setActiveFrame(JInternalFrame frame) {
		boolean map = frame != null && MainFrameSupport.isMapActive();
		for (Component c : getComponents()) {
			c.setEnabled(map);
		}
	}
}
