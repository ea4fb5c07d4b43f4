package hms.model.basin.snow;

import hms.ParamRange;

/**
 * Hears of the parameter changes of a basin's energy budget snow ({@link SnowBasin}), registered
 * through the basin's albedo decay pattern when made, until closed. Subclasses override the
 * changes they care about; {@link #refresh()} tells every parameter's current value again.
 * The gridded snow model tells its listeners of its initial condition grid changes through the
 * grid callbacks.
 */
public class SnowParameterListener extends ModelListener
{
	private SnowBasin basin;

	public SnowParameterListener( DecayPattern pattern )
	{
		this.basin = pattern == null ? null : pattern.getBasin();
		if ( basin != null )
		{
			basin.addParameterListener( this );
		}
	}

	/** Stops listening; later calls do nothing. */
	public void close()
	{
		SnowBasin b = basin;
		basin = null;
		if ( b != null )
		{
			b.removeParameterListener( this );
		}
	}

	/** Tells every callback the basin's current values. */
	public void refresh()
	{
		SnowBasin b = basin;
		if ( b == null )
		{
			return;
		}
		onRainThresholdChanged( b.getRainThresholdTemp() );
		onSnowThresholdChanged( b.getSnowThresholdTemp() );
		onAlbedoMethodChanged( b.getAlbedoMethod() );
		onNewSnowAlbedoChanged( b.getNewSnowAlbedo() );
		onMinSnowAlbedoChanged( b.getMinSnowAlbedo() );
		onAlbedoRefreshDepthChanged( b.getAlbedoRefreshDepth() );
		onAlbedoDecayMethodChanged( b.getAlbedoDecayMethod() );
		onAlbedoDecayPatternChanged( b.getDecayPattern().getKey() );
		onAlbedoDecayConstantChanged( b.getAlbedoDecayConstant() );
		onSnowThermalCondChanged( b.getSnowThermalCond() );
		onCapillaryRetentionChanged( b.getCapillaryRetentionFraction() );
		onSnowHydraulicCondChanged( b.getSnowHydraulicCond() );
		onSoilDepthChanged( b.getSoilDepth() );
	}

	public void onRainThresholdChanged( ParamRange value ) {}

	public void onSnowThresholdChanged( ParamRange value ) {}

	public void onAlbedoMethodChanged( AlbedoMethod method ) {}

	public void onNewSnowAlbedoChanged( ParamRange value ) {}

	public void onMinSnowAlbedoChanged( ParamRange value ) {}

	public void onAlbedoRefreshDepthChanged( ParamRange value ) {}

	public void onAlbedoDecayMethodChanged( AlbedoDecayMethod method ) {}

	public void onAlbedoDecayPatternChanged( String patternName ) {}

	public void onAlbedoDecayConstantChanged( ParamRange value ) {}

	public void onSnowThermalCondChanged( ParamRange value ) {}

	public void onCapillaryRetentionChanged( ParamRange value ) {}

	public void onSnowHydraulicCondChanged( ParamRange value ) {}

	public void onSoilDepthChanged( ParamRange value ) {}

	public void useDefaultInitialValuesChanged( boolean useDefaults ) {}

	public void albedoGridNameChanged( String gridName ) {}

	public void liquidWaterGridNameChanged( String gridName ) {}

	public void sweGridNameChanged( String gridName ) {}

	public void heatDeficitGridNameChanged( String gridName ) {}

	public void atiGridNameChanged( String gridName ) {}

	public void timeShiftChanged( int minutes ) {}

	public void gridNameChanged( String gridName ) {}
}
