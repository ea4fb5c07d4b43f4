package hms.gui.actions2;

import hms.model.basin.BasinElement;
import hms.model.data.ModelRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

/**
 * Edit > Clear Selection: no element of the current basin stays selected.
 */
class ClearSelectionListener implements ActionListener {
	final MainFrame mainFrame;

	ClearSelectionListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ModelRegistry.setSelection((Collection<BasinElement>) null, MainFrame.class);
	}
}
