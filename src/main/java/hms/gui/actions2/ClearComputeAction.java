package hms.gui.actions2;

import hms.Messages;
import hms.model.data.ModelRegistry;
import hms.model.element.ComputeResult;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Compute > None: no compute stays the current one; the registry tells the main window, which
 * clears its compute box, menus and tools.
 */
class ClearComputeAction extends AbstractAction {

	ClearComputeAction() {
		super(Messages.getString("CO_ComputeNone_L"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ModelRegistry.setComputeSpecification((ComputeResult) null, MainFrame.class);
	}
}
