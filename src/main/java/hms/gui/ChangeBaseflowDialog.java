/*
 * Binds the generic change-method dialog to the baseflow method of subbasins. The base lists the
 * subbasins and offers the methods below, then on OK calls current and set for each subbasin still
 * selected.
 */
package hms.gui;

import hms.model.basin.Subbasin2;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.element.ElementType;

import java.awt.Frame;
import java.util.List;

/**
 * Parameters > Baseflow > Change: the baseflow method picked is given to the selected subbasins (all without a selection).
 */
public class ChangeBaseflowDialog extends ChangeMethodDialog<BaseflowMethod> {
	/**
	 * These are the choices in the method box, shown in this order by their toString; the box
	 * opens on the first one.
	 */
	private static final BaseflowMethod[] METHODS = { BaseflowMethod.BOUNDED_RECESSION, BaseflowMethod.LINEAR_RESERVOIR, BaseflowMethod.MONTHLY_CONSTANT,
			BaseflowMethod.NL_BOUSSINESQ, BaseflowMethod.RECESSION, BaseflowMethod.BASEFLOW_NONE };

	public ChangeBaseflowDialog(Frame owner, BasinModel proxy, List<?> selections) {
		super(owner, "PM_Change_SubbasinBaseflow_L", proxy, selections, ElementType.SUBBASIN, METHODS);
	}

	@Override
	BaseflowMethod current(BasinElement4 element) {
		// Returns null for anything but a subbasin, so the base sees a difference and calls set,
		// which ignores that element.
		return element instanceof Subbasin2 e ? e.getBaseflowMethod() : null;
	}

	@Override
	void set(BasinElement4 element, BaseflowMethod newMethod) {
		if (element instanceof Subbasin2 e) {
			e.setBaseflowMethod(newMethod);
		}
	}
}
