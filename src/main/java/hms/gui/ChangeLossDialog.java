/*
 * Binds the generic change-method dialog to the loss rate method of subbasins. The base supplies
 * the list, the buttons and the apply loop, which calls current and set for each subbasin still
 * selected on OK. It then marks the basin's data changed once.
 */
package hms.gui;

import hms.model.basin.Subbasin2;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.element.ElementType;

import java.awt.Frame;
import java.util.List;

/**
 * Parameters > Loss > Change: the loss rate method picked is given to the selected subbasins (all without a selection).
 */
public class ChangeLossDialog extends ChangeMethodDialog<LossMethodType> {
	/**
	 * Thirteen choices in this order, with LOSS_RATE_NONE last; the box opens on DEFICIT_CONSTANT.
	 */
	private static final LossMethodType[] METHODS = { LossMethodType.DEFICIT_CONSTANT, LossMethodType.EXPONENTIAL, LossMethodType.GREEN_AMPT,
			LossMethodType.GRIDDED_DEFICIT_CONSTANT, LossMethodType.GRIDDED_GREEN_AMPT, LossMethodType.GRIDDED_SCS_LOSS,
			LossMethodType.GRIDDED_SOIL_MOISTURE_ACCOUNT, LossMethodType.INITIAL_CONSTANT, LossMethodType.LAYERED_GREEN_AMPT,
			LossMethodType.SCS_LOSS, LossMethodType.SMITH_PARLANGE, LossMethodType.SOIL_MOISTURE_ACCOUNT,
			LossMethodType.LOSS_RATE_NONE };

	public ChangeLossDialog(Frame owner, BasinModel proxy, List<?> selections) {
		super(owner, "PM_Change_SubbasinLoss_L", proxy, selections, ElementType.SUBBASIN, METHODS);
	}

	@Override
	LossMethodType current(BasinElement4 element) {
		// The base compares this by identity with the pick, so a subbasin that already has the
		// picked method is skipped.
		return element instanceof Subbasin2 e ? e.getLossRateMethod() : null;
	}

	@Override
	void set(BasinElement4 element, LossMethodType newMethod) {
		if (element instanceof Subbasin2 e) {
			e.setLossRateMethod(newMethod);
		}
	}
}
