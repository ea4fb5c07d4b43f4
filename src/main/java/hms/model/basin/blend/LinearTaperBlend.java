package hms.model.basin.blend;

import hms.model.basin.BasinElement4;
import hms.model.data.TimeSeriesRecord;

/**
 * The observed flow up to the last observation; after it the computed flow plus the difference
 * between observed and computed flow at the last observation, tapered linearly to nothing at the
 * end of the window, so the blended flow joins the observed one without a step.
 */
public class LinearTaperBlend extends BlendMethod
{
	public LinearTaperBlend( BasinElement4 element, TimeSeriesRecord outflow )
	{
		super( element, outflow );
	}

	public LinearTaperBlend( LinearTaperBlend source, BasinElement4 element, TimeSeriesRecord outflow )
	{
		super( source, element, outflow );
	}

	@Override
	public BlendType getType()
	{
		return BlendType.LINEAR_TAPER_BLEND;
	}

	@Override
	protected double blendValue( int period, double computed, int lastObserved, double difference, int count )
	{
		if ( count <= lastObserved )
		{
			return computed;
		}
		double weight = (double)( count - period ) / ( count - lastObserved );
		return computed + difference * Math.max( weight, 0.0 );
	}
}
