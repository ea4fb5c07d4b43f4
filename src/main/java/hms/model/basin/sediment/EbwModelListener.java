package hms.model.basin.sediment;

import hms.ParamRange;
import hms.model.ModelListener;

/**
 * Listener on a build-up wash-off method (EbwModel): told when one of its parameters changes.
 * Every callback does nothing here; a subclass overrides those it follows.
 */
public class EbwModelListener extends ModelListener
{
	public EbwModelListener( EbwModel model )
	{
		super( model );
	}

	public void onInitTimeChanged( ParamRange value )
	{
	}

	public void onBuildUpTimeChanged( ParamRange value )
	{
	}

	public void onMaxSolidsChanged( ParamRange value )
	{
	}

	public void onCurbDensityChanged( ParamRange value )
	{
	}

	public void onSweepPercentChanged( ParamRange value )
	{
	}

	public void onSweepEfficiencyChanged( ParamRange value )
	{
	}

	public void onSweepIntervalChanged( ParamRange value )
	{
	}

	public void onWashOffCoefficientChanged( ParamRange value )
	{
	}
}
