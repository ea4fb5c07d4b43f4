package hms.model.basin;

import hms.model.basin.erosion.ErosionMethod;

/**
 * Listener of a subbasin's erosion method: registered with the subbasin when made, told when its
 * erosion method is replaced (onMethodChanged). The handler does nothing here; a subclass
 * overrides it. detach takes it off the subbasin.
 */
public class ErosionMethodModelListener extends BasinListenerAdapter
{
	public ErosionMethodModelListener( Subbasin2 subbasin )
	{
		super( subbasin );
	}

	/** Stops the notifications. */
	public void detach()
	{
		dispose();
	}

	@Override
	public void erosionMethodChanged( ErosionMethod erosion )
	{
		onMethodChanged( erosion );
	}

	/** The subbasin's erosion method was replaced. */
	public void onMethodChanged( ErosionMethod method )
	{
	}
}
