package hms.model.basin.routing;

/**
 * The snow component of a subbasin as its routing handler takes it (updateRoutingHandler): the
 * subbasin's snow by elevation band or on its grid, SnowMethod.RoutingComponent.
 */
public abstract class RoutingComponent implements hms.model.basin.BandedComponent
{
	/** A band's figure for the snow: the water its pack released over the step. */
	@Override
	public double bandValue( hms.model.basin.ElementBand band )
	{
		return band.getOutflow();
	}

	/** Before the bands compute the step: -1 when a band has no precipitation for it, else 0. */
	public int prepareBands( java.util.List<hms.model.basin.ElementBand> bands, hms.model.TimeStep step )
	{
		for ( hms.model.basin.ElementBand band : bands )
			if ( Double.isNaN( band.getPrecipitation() ) )
				return -1;
		return 0;
	}
}
