package hms.model.basin;

import hms.model.data.SeriesKind;

/**
 * The gage of a regulated element's reference (unregulated) outflow: a flow gage whose series are
 * the reference flow, its residual against the element's unregulated outflow and its cumulative
 * volume.
 */
public class ReferenceGage extends ObservedFlowGage
{
	public ReferenceGage( BasinElement4 owner )
	{
		super( owner );
	}

	public ReferenceGage( ReferenceGage source, BasinElement4 owner )
	{
		super( source, owner );
	}

	@Override
	protected SeriesKind[] kinds()
	{
		return new SeriesKind[] { SeriesKind.REFERENCE_FLOW, SeriesKind.RESIDUAL_REFERENCE_FLOW, SeriesKind.CUMULATIVE_REFERENCE_FLOW };
	}
}
