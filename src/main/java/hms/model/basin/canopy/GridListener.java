package hms.model.basin.canopy;

import hec.heclib.util.HecTime;

import hms.model.data.GridRecord;
import hms.model.data.TimeObserver;

/**
 * Ties a canopy method to a grid record it reads (storage capacity, crop coefficient): when the
 * grid's data change, the method is marked modified. detach ends the tie.
 */
class GridListener extends TimeObserver
{
	private final MethodParameters method;

	GridListener( MethodParameters method, GridRecord record )
	{
		super( record );
		this.method = method;
	}

	@Override
	public void onTimeChanged( HecTime time )
	{
		method.markModified();
	}
}
