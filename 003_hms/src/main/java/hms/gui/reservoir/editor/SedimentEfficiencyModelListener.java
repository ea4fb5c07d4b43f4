/*
 * Routes trap-efficiency changes to the SedimentEfficiencyPanel refresh for the grain class named
 * in the event. The new value is ignored and reread from the model, and grain types outside the
 * six listed cases fall to the empty default branch.
 */
package hms.gui.reservoir.editor;

import hms.ParamRange;
import hms.model.basin.reservoir.EfficiencyListener;
import hms.model.basin.reservoir.SedimentTrap;
import hms.model.basin.sediment.GrainType;

class SedimentEfficiencyModelListener extends EfficiencyListener
{
	final SedimentEfficiencyPanel sedimentPanel;

	SedimentEfficiencyModelListener(SedimentEfficiencyPanel panel, SedimentTrap reservoir)
	{
		super(reservoir);
		this.sedimentPanel = panel;
	}

	@Override
	public void efficiencyChanged(GrainType grainType, ParamRange newValue)
	{
		switch(grainType)
		{
			case CLAY:
				sedimentPanel.refreshClay();
				break;
			case SILT:
				sedimentPanel.refreshSilt();
				break;
			case SAND:
				sedimentPanel.refreshSand();
				break;
			case GRAVEL:
				sedimentPanel.refreshGravel();
				break;
			case COBBLE:
				sedimentPanel.refreshCobble();
				break;
			case BOULDER:
				sedimentPanel.refreshBoulder();
				break;
			default:
				break;
		}
	}
}
