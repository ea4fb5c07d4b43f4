package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.map.MapView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * View > Zoom to Extents: the selected map shows its whole basin.
 */
class ZoomExtentsAction extends AbstractAction {

	ZoomExtentsAction() {
		super(Messages.getString("VM_ZoomExtents_L"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MapView view = Hms.hmsFrame().getActiveMapPanel();
		if (view != null) {
			view.zoomExtents();
		}
	}
}
