/*
 * Binds the generic change-method dialog to the erosion method of subbasins. The base builds the
 * list and buttons, and runs current and set for each subbasin still selected on OK.
 */
package hms.gui;

import hms.model.basin.Subbasin2;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.element.ElementType;

import java.awt.Frame;
import java.util.List;

/**
 * Parameters > Erosion > Change: the erosion method picked is given to the selected subbasins (all without a selection).
 */
public class ChangeErosionDialog extends ChangeMethodDialog<ErosionMethod> {
	/**
	 * Six choices in this order; the box opens on BUILD_UP_WASH_OFF, and NONE comes last.
	 */
	private static final ErosionMethod[] METHODS = { ErosionMethod.BUILD_UP_WASH_OFF, ErosionMethod.MUSLE, ErosionMethod.LA_DEBRIS_FLOW, ErosionMethod.MSDPM,
			ErosionMethod.USGS_LONG_TERM, ErosionMethod.NONE };

	public ChangeErosionDialog(Frame owner, BasinModel proxy, List<?> selections) {
		super(owner, "PM_Change_SubbasinErosion_L", proxy, selections, ElementType.SUBBASIN, METHODS);
	}

	@Override
	ErosionMethod current(BasinElement4 element) {
		return element instanceof Subbasin2 e ? e.getErosionMethod() : null;
	}

	@Override
	void set(BasinElement4 element, ErosionMethod newMethod) {
		// The type check makes set do nothing for any element that is not a subbasin.
		if (element instanceof Subbasin2 e) {
			e.setErosionMethod(newMethod);
		}
	}
}
