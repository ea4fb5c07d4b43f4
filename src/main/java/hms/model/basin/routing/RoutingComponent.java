package hms.model.basin.routing;

import hms.model.TimeStep;
import hms.model.basin.BandedComponent;
import hms.model.basin.ElementBand;
import java.util.List;

/**
 * The snow component of a subbasin as its routing handler takes it (updateRoutingHandler): the
 * subbasin's snow by elevation band or on its grid, SnowMethod.RoutingComponent.
 */
public abstract class RoutingComponent implements BandedComponent
{
	/** A band's figure for the snow: the water its pack released over the step. */
	@Override
	public double bandValue( ElementBand band )
	{
		return band.getOutflow();
	}

	/** Before the bands compute the step: -1 when a band has no precipitation for it, else 0. */
	public int prepareBands( List<ElementBand> bands, TimeStep step )
	{
		for ( ElementBand band : bands )
			if ( Double.isNaN( band.getPrecipitation() ) )
				return -1;
		return 0;
	}
}
