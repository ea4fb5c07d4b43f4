/*
 * Binds the generic change-method dialog to a subbasin's canopy method, held as a GriddingMode.
 * The base lists the subbasins and, on OK, calls current and set for each one still selected.
 */
package hms.gui;

import hms.model.basin.Subbasin2;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.element.ElementType;

import java.awt.Frame;
import java.util.List;

/**
 * Parameters > Canopy > Change: the canopy method picked is given to the selected subbasins (all without a selection).
 */
public class ChangeCanopyDialog extends ChangeMethodDialog<GriddingMode> {
	private static final GriddingMode[] METHODS = { GriddingMode.DYNAMIC, GriddingMode.GRIDDED_SIMPLE, GriddingMode.SIMPLE, GriddingMode.NONE };

	public ChangeCanopyDialog(Frame owner, BasinModel proxy, List<?> selections) {
		super(owner, "PM_Change_SubbasinCanopy_L", proxy, selections, ElementType.SUBBASIN, METHODS);
	}

	@Override
	GriddingMode current(BasinElement4 element) {
		return element instanceof Subbasin2 e ? e.getCanopyMethod() : null;
	}

	@Override
	void set(BasinElement4 element, GriddingMode newMethod) {
		if (element instanceof Subbasin2 e) {
			// Only reached when the subbasin's current method differs, since the base compares it
			// with current first.
			e.setCanopyMethod(newMethod);
		}
	}
}
