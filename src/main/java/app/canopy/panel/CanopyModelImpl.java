package app.canopy.panel;

import hms.model.basin.BasinElement4;
import hms.model.basin.BasinLink;
import hms.model.basin.CanopyModel;

/**
 * Keeps a BasinCanopyPanel in step with its subbasin: when the subbasin's parameters change in
 * the basin, the panel builds its rows again from the model.
 */
class CanopyModelImpl extends CanopyModel
{
	private final BasinCanopyPanel panel;
	private final BasinLink link;

	CanopyModelImpl( BasinCanopyPanel panel, BasinLink link )
	{
		super( link.getBasin() );
		this.panel = panel;
		this.link = link;
	}

	@Override
	public void onBasinChanged( BasinElement4 element )
	{
		if ( element == link )
		{
			panel.refreshComponents();
		}
	}
}
