package hms.gui.actions2;

import hms.Messages;
import hms.model.basin.BasinElement;
import hms.model.data.ModelRegistry;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;

/**
 * View > Clear Selection: no element of the map's basin stays selected (the item is enabled while
 * the map is the selected frame or elements are selected).
 */
class ClearSelectionAction extends AbstractAction {

	ClearSelectionAction() {
		super(Messages.getString("VM_ClearSelection_L"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ModelRegistry.setSelection((Collection<BasinElement>) null, MainFrame.class);
	}
}
