/*
 * Binds the generic change-method dialog to the loss/gain type of reaches rather than subbasins.
 * The element list holds reaches only, and current and set act on a Reach.
 */
package hms.gui;

import hms.model.basin.Reach;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.element.ElementType;

import java.awt.Frame;
import java.util.List;

/**
 * Parameters > Channel Loss > Change: the channel loss/gain method picked is given to the selected reaches (all without a selection).
 */
public class ChangeChannelLossDialog extends ChangeMethodDialog<ChannelLossGainComponent> {
	/**
	 * Three choices, offered in this order; NONE comes last, so the box opens on CONSTANT.
	 */
	private static final ChannelLossGainComponent[] METHODS = { ChannelLossGainComponent.CONSTANT, ChannelLossGainComponent.PERCOLATION, ChannelLossGainComponent.NONE };

	public ChangeChannelLossDialog(Frame owner, BasinModel proxy, List<?> selections) {
		super(owner, "PM_Change_ReachLoss_L", proxy, selections, ElementType.REACH, METHODS);
	}

	@Override
	ChannelLossGainComponent current(BasinElement4 element) {
		// Null for non-reaches means set is still called but leaves those elements unchanged.
		return element instanceof Reach e ? e.getLossType() : null;
	}

	@Override
	void set(BasinElement4 element, ChannelLossGainComponent newMethod) {
		if (element instanceof Reach e) {
			e.setLossType(newMethod);
		}
	}
}
