package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.map.MapView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * View > Zoom Out: the selected map shows twice the area around its center.
 */
class ZoomOutAction extends AbstractAction {

	ZoomOutAction() {
		super(Messages.getString("VM_ZoomOut_L"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MapView view = Hms.hmsFrame().getActiveMapPanel();
		if (view != null) {
			view.zoomOut();
		}
	}
}
