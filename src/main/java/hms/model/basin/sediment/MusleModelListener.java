package hms.model.basin.sediment;

import hms.ParamRange;
import hms.model.ModelListener;

/** Hears the changes of a subbasin's MUSLE factors; each hook does nothing unless overridden. */
public class MusleModelListener extends ModelListener
{
	public MusleModelListener( MusleModel model )
	{
		super( model );
	}

	public void onErodibilityChanged( ParamRange erodibility )
	{
	}

	public void onSlopeChanged( ParamRange slope )
	{
	}

	public void onCoverChanged( ParamRange cover )
	{
	}

	public void onErosionControlChanged( ParamRange erosionControl )
	{
	}
}
