package hms.model.basin.snow;

/**
 * Hears of the initial condition choices of a basin's energy budget snow ({@link SnowBasin}):
 * whether default initial values are used and the seven initial state grids. It registers with
 * the basin when made, until closed; {@link #refresh()} tells the current choices again.
 * Subclasses override the changes they care about.
 */
public class SnowGridListener
{
	private SnowBasin basin;

	public SnowGridListener( SnowBasin basin )
	{
		this.basin = basin;
		if ( basin != null )
		{
			basin.addGridListener( this );
		}
	}

	/** Stops listening; later calls do nothing. */
	public void close()
	{
		SnowBasin b = basin;
		basin = null;
		if ( b != null )
		{
			b.removeGridListener( this );
		}
	}

	/** Tells every callback the basin's current choices. */
	public void refresh()
	{
		SnowBasin b = basin;
		if ( b == null )
		{
			return;
		}
		onInitializationChanged( b.isUseDefaultInitialValues() );
		onSweGridChanged( b.getSnowWaterEquivalentGridName() );
		onSurfaceTempGridChanged( b.getSurfaceTemperatureGridName() );
		onPackTempGridChanged( b.getSnowPackTemperatureGridName() );
		onLiquidGridChanged( b.getLiquidWaterGridName() );
		onAlbedoGridChanged( b.getSurfaceAlbedoGridName() );
		onPackEnergyGridChanged( b.getSnowPackEnergyGridName() );
		onSnowDepthGridChanged( b.getSnowPackDepthGridName() );
	}

	/** true: default initial values are used; false: the initial state grids. */
	public void onInitializationChanged( boolean useDefaults ) {}

	public void onSweGridChanged( String gridName ) {}

	public void onSurfaceTempGridChanged( String gridName ) {}

	public void onPackTempGridChanged( String gridName ) {}

	public void onLiquidGridChanged( String gridName ) {}

	public void onAlbedoGridChanged( String gridName ) {}

	public void onPackEnergyGridChanged( String gridName ) {}

	public void onSnowDepthGridChanged( String gridName ) {}
}
