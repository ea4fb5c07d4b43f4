package hms.map;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.element.ElementType;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * The reach tool: pressing the mouse marks the reach's upstream end and releasing it its
 * downstream end; a reach named uniquely is created between the two.
 */
public class ReachMouseAdapter extends MapMouseAdapter {
	private Point2D upstream;

	@Override
	public void mousePressed(MouseEvent e) {
		MapView view = getView();
		upstream = view == null ? null : view.toCanvas(e.getX(), e.getY());
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		MapView view = getView();
		if (view == null || upstream == null) {
			return;
		}
		Point2D downstream = view.toCanvas(e.getX(), e.getY());
		BasinModel proxy = view.getBasinProxy();
		Basin basin = proxy.getModel();
		try {
			String name = basin.createUniqueName(ElementType.REACH, null);
			BasinElement4 reach = basin.createElement(name, ElementType.REACH);
			if (reach != null) {
				reach.getModel().setPosition(downstream.getX(), downstream.getY());
				reach.getModel().setUpstreamPoint(upstream.getX(), upstream.getY());
			}
		} finally {
			proxy.release();
			upstream = null;
		}
		view.repaint();
	}
}
