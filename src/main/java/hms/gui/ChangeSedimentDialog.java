package hms.gui;

import hms.model.basin.Reach;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.element.ElementType;

import java.awt.Frame;
import java.util.List;

/**
 * Parameters > Channel Sediment > Change: the sediment routing method picked is given to the selected reaches (all without a selection); the items of that menu are Fischer's, linear reservoir, none and volume ratio (SWAT).
 */
public class ChangeSedimentDialog extends ChangeMethodDialog<SedimentRouteMethod> {
	private static final SedimentRouteMethod[] METHODS = { SedimentRouteMethod.FISCHER, SedimentRouteMethod.LINEAR_RESERVOIR, SedimentRouteMethod.SWAT, SedimentRouteMethod.NONE };

	public ChangeSedimentDialog(Frame owner, BasinModel proxy, List<?> selections) {
		super(owner, "PM_Change_ReachSediment_L", proxy, selections, ElementType.REACH, METHODS);
	}

	@Override
	SedimentRouteMethod current(BasinElement4 element) {
		return element instanceof Reach e ? e.getSedimentRouteMethod() : null;
	}

	@Override
	void set(BasinElement4 element, SedimentRouteMethod newMethod) {
		if (element instanceof Reach e) {
			e.setSedimentRouteMethod(newMethod);
		}
	}
}
