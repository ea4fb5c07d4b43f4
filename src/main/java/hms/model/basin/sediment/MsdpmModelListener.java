package hms.model.basin.sediment;

import hms.ParamRange;
import hms.model.ModelListener;

/**
 * Listener on a multi-sequence debris prediction method (MsdpmModel): told when its rainfall
 * intensity or minimum rainfall changes. The callbacks do nothing here.
 */
public class MsdpmModelListener extends ModelListener
{
	public MsdpmModelListener( MsdpmModel model )
	{
		super( model );
	}

	public void onIntensityChanged( ParamRange intensity )
	{
	}

	public void onMinimumChanged( ParamRange minimum )
	{
	}
}
