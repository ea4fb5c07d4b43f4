package hms.model.basin.core;

import hms.ParamRange;
import hms.model.basin.Basin;

/**
 * 003's listener on an open basin network: hms.model.basin.BasinListener (registered with the
 * basin when made, until dispose) with the callbacks of 003's basin editor listeners added. Each
 * default does nothing, and a subclass overrides the ones it needs.
 */
public class BasinListener extends hms.model.basin.BasinListener
{
	public BasinListener( BasinModel basin )
	{
		super( (Basin)basin );
	}

	/** Whether the basin wants its elements' geometry changed. */
	public void geometryRequiredChanged( boolean wantsGeometry ) {}
	/** The basin's simulation methods changed. */
	public void simulationMethodChanged( boolean wantL ) {}
	public void quantityAdded( ParamRange quantity ) {}
	public void quantityRemoved( ParamRange quantity ) {}
	public void quantityChanged( ParamRange quantity ) {}
	/** The view of the given id is shown. */
	public void viewChanged( int viewId ) {}
}
