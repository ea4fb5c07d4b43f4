package hms.model.basin.canopy;

import hms.ParamRange;

/**
 * Told of the changes to a simple canopy's settings (BasinCanopy), each callback with the new
 * value. Every callback does nothing here; a subclass overrides the ones it needs.
 */
public abstract class CanopyModelListener extends CanopyObserver
{
	protected CanopyModelListener( BasinCanopy model )
	{
		super( model );
	}

	public void onInitialMethodChanged( BasinMethod methodOption )
	{
	}

	public void onInitialStorageChanged( ParamRange valueRecord )
	{
	}

	public void onInitialDepthChanged( ParamRange valueRecord )
	{
	}

	public void onCropCoefficientChanged( ParamRange valueRecord )
	{
	}

	public void onMaxStorageChanged( ParamRange valueRecord )
	{
	}

	public void onSimultaneousChanged( boolean wetAndDry )
	{
	}

	public void onPlantUptakeChanged( PlantUptakeSetting settings )
	{
	}
}
