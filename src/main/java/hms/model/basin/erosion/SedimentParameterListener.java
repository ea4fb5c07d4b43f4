package hms.model.basin.erosion;

import hms.ParamRange;
import hms.model.ModelListener;

/**
 * Listener on the 2-D sediment transport parameters of a subbasin (SedimentParameters). The
 * callbacks do nothing here.
 */
public class SedimentParameterListener extends ModelListener
{
	public SedimentParameterListener( SedimentParameters model )
	{
		super( model );
	}

	public void onTotalLoadScalingChanged( ParamRange factor )
	{
	}

	public void onMobilityChanged( ParamRange factor )
	{
	}

	public void onErodibilityChanged( ParamRange factor )
	{
	}

	public void onRoughnessChanged( ParamRange factor )
	{
	}

	public void onAdaptationChanged( ParamRange factor )
	{
	}
}
