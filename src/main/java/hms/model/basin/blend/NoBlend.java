package hms.model.basin.blend;

import hms.model.basin.BasinElement4;
import hms.model.data.TimeSeriesRecord;

/** Keeps the computed outflow as it is; the simulated series still holds a copy of it. */
public class NoBlend extends BlendMethod
{
	public NoBlend( BasinElement4 element, TimeSeriesRecord outflow )
	{
		super( element, outflow );
	}

	public NoBlend( NoBlend source, BasinElement4 element, TimeSeriesRecord outflow )
	{
		super( source, element, outflow );
	}

	@Override
	public BlendType getType()
	{
		return BlendType.NO_BLEND;
	}

	@Override
	protected double blendValue( int period, double computed, int lastObserved, double difference, int count )
	{
		return computed;
	}
}
