package hms.gui.actions2;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * GIS > Compute > Subbasin Characteristics of the current basin: the characteristics table of its subbasins.
 */
class ComputeSubbasinCharacteristicsAction extends AbstractAction {

	ComputeSubbasinCharacteristicsAction() {
		super(Messages.getString("GS_ComputeSubbasinCharacteristics_L"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// as Parameters > Characteristics, which MainFrame.refreshCharacteristicsItems enables
		if (Hms.hmsFrame().subbasinCharItem.isEnabled()) {
			EditorLauncher.openSubbasinEditor();
		}
	}
}
