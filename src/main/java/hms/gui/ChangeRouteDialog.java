/*
 * Supplies the routing-method version of the shared change-method dialog. It passes the reach
 * element type, its message key and the nine offered methods to the base class, and reads or
 * writes a reach's routing method through the two overrides.
 */
package hms.gui;

import hms.model.basin.Reach;
import hms.model.basin.RouteMethod;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.element.ElementType;

import java.awt.Frame;
import java.util.List;

/**
 * Parameters > Routing > Change: the routing method picked is given to the selected reaches (all without a selection).
 */
public class ChangeRouteDialog extends ChangeMethodDialog<RouteMethod> {
	private static final RouteMethod[] METHODS = { RouteMethod.KINEMATIC_WAVE_ROUTE, RouteMethod.LAG, RouteMethod.LAG_AND_K, RouteMethod.MODIFIED_PULS,
			RouteMethod.MUSKINGUM, RouteMethod.MUSKINGUM_CUNGE, RouteMethod.NORMAL_DEPTH, RouteMethod.STRADDLE_STAGGER,
			RouteMethod.ROUTE_NONE };

	public ChangeRouteDialog(Frame owner, BasinModel proxy, List<?> selections) {
		super(owner, "PM_Change_ReachRoute_L", proxy, selections, ElementType.REACH, METHODS);
	}

	@Override
	RouteMethod current(BasinElement4 element) {
		// An element that is not a Reach has no routing method, so null is returned for it.
		return element instanceof Reach e ? e.getRouteMethod() : null;
	}

	@Override
	void set(BasinElement4 element, RouteMethod newMethod) {
		if (element instanceof Reach e) {
			e.setRouteMethod(newMethod);
		}
	}
}
