package hms.map;

import hms.model.ElementModel;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.ConnectionLink;
import hms.model.basin.Diversion;
import hms.model.basin.Reservoir;
import hms.model.element.ElementType;

import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * The split tool: clicking on a reach splits it at that point. A junction is made at the point and
 * a new reach from the reach's upstream end to the junction takes over the reach's inputs; the
 * reach itself then runs from the junction to its downstream end.
 */
public class SplitMapTool extends MapMouseAdapter {
	/** How near (in pixels) to a reach's line a click must be. */
	private static final int TOLERANCE = 5;

	@Override
	public void mouseClicked(MouseEvent e) {
		MapView view = getView();
		if (view == null) {
			return;
		}
		Point2D point = view.toCanvas(e.getX(), e.getY());
		double tolerance = point.distance(view.toCanvas(e.getX() + TOLERANCE, e.getY()));
		BasinModel proxy = view.getBasinProxy();
		Basin basin = proxy.getModel();
		try {
			BasinElement4 reach = reachAt(basin, point, tolerance);
			if (reach != null && !basin.getLockSettings().isElementsLocked()) {
				split(basin, reach, point);
			}
		} finally {
			proxy.release();
		}
		view.repaint();
	}

	/** The reach whose line passes nearest the point, within the tolerance; null if none. */
	static BasinElement4 reachAt(Basin basin, Point2D point, double tolerance) {
		BasinElement4 nearest = null;
		double best = tolerance;
		for (BasinElement4 element : basin.getElements(ElementType.REACH)) {
			ElementModel m = element.getModel();
			double d = Line2D.ptSegDist(m.getUpstreamX(), m.getUpstreamY(), m.getX(), m.getY(), point.getX(), point.getY());
			if (d <= best) {
				best = d;
				nearest = element;
			}
		}
		return nearest;
	}

	/** Splits the reach at the point (see the class comment). */
	static void split(Basin basin, BasinElement4 reach, Point2D point) {
		ElementModel m = reach.getModel();
		BasinElement4 upper = basin.createElement(basin.createUniqueName(ElementType.REACH, null), ElementType.REACH);
		BasinElement4 junction = basin.createElement(basin.createUniqueName(ElementType.JUNCTION, null), ElementType.JUNCTION);
		if (upper == null || junction == null) {
			return;
		}
		upper.getModel().setPosition(point.getX(), point.getY());
		upper.getModel().setUpstreamPoint(m.getUpstreamX(), m.getUpstreamY());
		junction.getModel().setPosition(point.getX(), point.getY());

		// a diversion's divert link and a reservoir's auxiliary outflow go to the upper reach as well
		for (ConnectionLink link : new ArrayList<ConnectionLink>(reach.getInputs())) {
			BasinElement4 input = link.getSource().getCell();
			if (!link.isAuxiliary()) {
				input.unlink(reach);
				input.linkTo(upper, false);
			} else if (input instanceof Diversion diversion) {
				diversion.clearConnection();
				diversion.connectTo(upper, false);
			} else if (input instanceof Reservoir reservoir) {
				reservoir.validateStep(link);
				reservoir.addAuxiliaryFlow(upper, false);
			}
		}
		upper.linkTo(junction, false);
		junction.linkTo(reach, false);
		m.setUpstreamPoint(point.getX(), point.getY());
	}
}
