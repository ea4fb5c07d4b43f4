package hms.model.basin.snow;

import hms.model.basin.Basin;
import hms.model.basin.BasinObserver;

/**
 * An observer of a basin's gridded energy budget snow (registered with BasinComponent.addObserver)
 * told of each change of its settings: whether default initial values are used and the name of
 * each initial-state grid. Subclasses override the changes they show.
 */
public class ParameterView extends BasinObserver
{
	public ParameterView( Basin basin )
	{
		super( basin );
	}

	public void useDefaultInitialValuesChanged( boolean useDefaultInitialValues )
	{
	}

	public void liquidWaterGridNameChanged( String name )
	{
	}

	public void snowPackEnergyGridNameChanged( String name )
	{
	}

	public void snowPackTemperatureGridNameChanged( String name )
	{
	}

	public void surfaceAlbedoGridNameChanged( String name )
	{
	}

	public void snowPackDepthGridNameChanged( String name )
	{
	}

	public void snowWaterEquivalentGridNameChanged( String name )
	{
	}

	public void surfaceTemperatureGridNameChanged( String name )
	{
	}
}
