package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.map.MapView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * View > Zoom In: the selected map shows half the area around its center.
 */
class ZoomInAction extends AbstractAction {

	ZoomInAction() {
		super(Messages.getString("VM_ZoomIn_L"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MapView view = Hms.hmsFrame().getActiveMapPanel();
		if (view != null) {
			view.zoomIn();
		}
	}
}
