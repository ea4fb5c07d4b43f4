package hms.map;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.element.ElementType;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import javax.swing.SwingUtilities;

/**
 * The reach tool: pressing the mouse marks the reach's upstream end and releasing it its
 * downstream end; a reach named uniquely is created between the two. An element pressed on flows
 * into the new reach and the reach into an element released on, so drawing a reach from one
 * element to another connects them; a sink flows nowhere and a subbasin or source takes no
 * inflow, so these are not joined. A basin whose elements are locked takes no reach.
 */
public class ReachMouseAdapter extends MapMouseAdapter {
	private Point2D upstream;
	private BasinElement4 upstreamElement;

	@Override
	public void mousePressed(MouseEvent e) {
		MapView view = SwingUtilities.isRightMouseButton(e) ? null : getView();
		upstream = view == null ? null : view.toCanvas(e.getX(), e.getY());
		upstreamElement = view == null ? null : view.elementAt(e.getX(), e.getY());
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		MapView view = getView();
		if (view == null || upstream == null) {
			return;
		}
		Point2D downstream = view.toCanvas(e.getX(), e.getY());
		BasinElement4 downstreamElement = view.elementAt(e.getX(), e.getY());
		BasinModel proxy = view.getBasinProxy();
		Basin basin = proxy.getModel();
		try {
			if (basin.getLockSettings().isElementsLocked()) {
				return;
			}
			String name = basin.createUniqueName(ElementType.REACH, null);
			BasinElement4 reach = basin.createElement(name, ElementType.REACH);
			if (reach != null) {
				reach.getModel().setPosition(downstream.getX(), downstream.getY());
				reach.getModel().setUpstreamPoint(upstream.getX(), upstream.getY());
				if (upstreamElement != null && upstreamElement != downstreamElement && upstreamElement.getElementType() != ElementType.SINK) {
					basin.connect(upstreamElement.getName(), name, true);
				}
				if (downstreamElement != null && downstreamElement.getElementType() != ElementType.SUBBASIN
						&& downstreamElement.getElementType() != ElementType.SOURCE) {
					basin.connect(name, downstreamElement.getName(), true);
				}
			}
		} finally {
			proxy.release();
			upstream = null;
			upstreamElement = null;
		}
		view.repaint();
	}
}
