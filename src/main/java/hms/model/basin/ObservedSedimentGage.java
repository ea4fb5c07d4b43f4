package hms.model.basin;

/**
 * An element's observed sediment load gage (the name 002 elements use): 001's
 * {@link SedimentGage}, observed and residual load, period-cumulative in tonnes or tons.
 */
public class ObservedSedimentGage extends SedimentGage
{
	public ObservedSedimentGage( BasinElement4 owner )
	{
		super( owner );
	}

	public ObservedSedimentGage( ObservedSedimentGage source, BasinElement4 owner )
	{
		super( source, owner );
	}
}
