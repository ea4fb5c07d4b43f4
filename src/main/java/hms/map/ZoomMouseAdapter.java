package hms.map;

import java.awt.event.MouseEvent;

/**
 * The zoom tool: a click zooms in around the clicked point, a click with Shift (or the right
 * button) zooms out.
 */
public class ZoomMouseAdapter extends MapMouseAdapter {

	@Override
	public void mouseClicked(MouseEvent e) {
		MapView view = getView();
		if (view == null) {
			return;
		}
		boolean out = e.isShiftDown() || e.getButton() == MouseEvent.BUTTON3;
		view.zoomAt(view.toCanvas(e.getX(), e.getY()), out ? 0.5 : 2.0);
	}
}
