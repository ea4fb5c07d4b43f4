package hms.model.basin.blend;

import hms.model.basin.BasinElement4;
import hms.model.data.TimeSeriesRecord;

/** The observed flow up to the last observation, the computed flow from the next period on. */
public class StepBlend extends BlendMethod
{
	public StepBlend( BasinElement4 element, TimeSeriesRecord outflow )
	{
		super( element, outflow );
	}

	public StepBlend( StepBlend source, BasinElement4 element, TimeSeriesRecord outflow )
	{
		super( source, element, outflow );
	}

	@Override
	public BlendType getType()
	{
		return BlendType.STEP_BLEND;
	}

	@Override
	protected double blendValue( int period, double computed, int lastObserved, double difference, int count )
	{
		return computed;
	}
}
