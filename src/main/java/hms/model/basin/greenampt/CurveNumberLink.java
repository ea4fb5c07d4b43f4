package hms.model.basin.greenampt;

import hec.heclib.util.HecTime;

import hms.model.data.GridRecord;
import hms.model.data.TimeObserver;

/**
 * Ties a gridded loss method to one grid it reads (the SCS curve number grid, the Green and Ampt
 * conductivity grid ...): when the grid's data change, the method is marked modified so that its
 * results are computed again. detach (or dispose) ends the tie.
 */
class CurveNumberLink extends TimeObserver
{
	private final BasinElement loss;

	CurveNumberLink( BasinElement loss, GridRecord grid )
	{
		super( grid );
		this.loss = loss;
	}

	@Override
	public void onTimeChanged( HecTime time )
	{
		loss.markModified();
	}

	void dispose()
	{
		detach();
	}
}
