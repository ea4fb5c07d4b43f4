package hms.model.basin.snow;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.AbortFlag;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * The energy budget snow settings of one basin: whether the run starts from default initial
 * values or from the seven initial state grids (snow water equivalent, surface temperature, pack
 * temperature, liquid water, surface albedo, pack energy, pack depth; a null name is no grid),
 * and the basin-wide parameters (rain and snow threshold temperatures, albedo method, new and
 * minimum snow albedo, albedo refresh depth, albedo decay method, pattern and constant, snow
 * thermal conductivity, capillary retention fraction, snow hydraulic conductivity and soil
 * depth). The update methods take a value from its text and return 0, or, for text that is no
 * number or out of range, the parse status with the value left as it was. Each change is told to
 * the {@link SnowGridListener}s and {@link SnowParameterListener}s of the basin.
 */
public class SnowBasin
{
	private final String basinName;
	private final AbortFlag element = new AbortFlag();
	private final DecayPattern decayPattern = new DecayPattern( this );

	private boolean useDefaultInitialValues = true;
	private String snowWaterEquivalentGridName;
	private String surfaceTemperatureGridName;
	private String snowPackTemperatureGridName;
	private String liquidWaterGridName;
	private String surfaceAlbedoGridName;
	private String snowPackEnergyGridName;
	private String snowPackDepthGridName;

	private final ParamRange rainThresholdTemp = new ParamRange( -Double.MAX_VALUE, Double.MAX_VALUE, 2, Dimension2.TEMPERATURE, "DEG C", "DEG F" );
	private final ParamRange snowThresholdTemp = new ParamRange( -Double.MAX_VALUE, Double.MAX_VALUE, 2, Dimension2.TEMPERATURE, "DEG C", "DEG F" );
	private AlbedoMethod albedoMethod = AlbedoMethod.UNDEFINED;
	private final ParamRange newSnowAlbedo = new ParamRange( 0.0, 1.0, 3, Dimension2.NON_DIMENSIONAL, "", "" );
	private final ParamRange minSnowAlbedo = new ParamRange( 0.0, 1.0, 3, Dimension2.NON_DIMENSIONAL, "", "" );
	private final ParamRange albedoRefreshDepth = new ParamRange( 0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "MM", "IN" );
	private AlbedoDecayMethod albedoDecayMethod = AlbedoDecayMethod.FIXED_VALUE;
	private final ParamRange albedoDecayConstant = new ParamRange( 0.0, Double.MAX_VALUE, 4, Dimension2.NON_DIMENSIONAL, "", "" );
	private final ParamRange snowThermalCond = new ParamRange( 0.0, Double.MAX_VALUE, 4, Dimension2.NON_DIMENSIONAL, "", "" );
	private final ParamRange capillaryRetentionFraction = new ParamRange( 0.0, 1.0, 3, Dimension2.NON_DIMENSIONAL, "", "" );
	private final ParamRange snowHydraulicCond = new ParamRange( 0.0, Double.MAX_VALUE, 4, Dimension2.NON_DIMENSIONAL, "", "" );
	private final ParamRange soilDepth = new ParamRange( 0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "MM", "IN" );

	private final List<SnowGridListener> gridListeners = new CopyOnWriteArrayList<>();
	private final List<SnowParameterListener> parameterListeners = new CopyOnWriteArrayList<>();

	public SnowBasin( String basinName )
	{
		this.basinName = basinName;
	}

	public String getBasinName()
	{
		return basinName;
	}

	/** The basin element these settings belong to, told of its renames. */
	public AbortFlag getAbortFlag()
	{
		return element;
	}

	void addGridListener( SnowGridListener listener )
	{
		gridListeners.add( listener );
	}

	void removeGridListener( SnowGridListener listener )
	{
		gridListeners.remove( listener );
	}

	void addParameterListener( SnowParameterListener listener )
	{
		parameterListeners.add( listener );
	}

	void removeParameterListener( SnowParameterListener listener )
	{
		parameterListeners.remove( listener );
	}

	// ------------------------------------------------------------------ initial conditions

	public boolean isUseDefaultInitialValues()
	{
		return useDefaultInitialValues;
	}

	public void setUseDefaultInitialValues( boolean useDefaults )
	{
		useDefaultInitialValues = useDefaults;
		gridListeners.forEach( l -> l.onInitializationChanged( useDefaults ) );
	}

	/** A blank name is no grid (null). */
	private static String gridName( String name )
	{
		return name == null || name.isBlank() ? null : name;
	}

	public String getSnowWaterEquivalentGridName()
	{
		return snowWaterEquivalentGridName;
	}

	public void setSnowWaterEquivalentGridName( String name )
	{
		snowWaterEquivalentGridName = gridName( name );
		gridListeners.forEach( l -> l.onSweGridChanged( snowWaterEquivalentGridName ) );
	}

	public String getSurfaceTemperatureGridName()
	{
		return surfaceTemperatureGridName;
	}

	public void setSurfaceTemperatureGridName( String name )
	{
		surfaceTemperatureGridName = gridName( name );
		gridListeners.forEach( l -> l.onSurfaceTempGridChanged( surfaceTemperatureGridName ) );
	}

	public String getSnowPackTemperatureGridName()
	{
		return snowPackTemperatureGridName;
	}

	public void setSnowPackTemperatureGridName( String name )
	{
		snowPackTemperatureGridName = gridName( name );
		gridListeners.forEach( l -> l.onPackTempGridChanged( snowPackTemperatureGridName ) );
	}

	public String getLiquidWaterGridName()
	{
		return liquidWaterGridName;
	}

	public void setLiquidWaterGridName( String name )
	{
		liquidWaterGridName = gridName( name );
		gridListeners.forEach( l -> l.onLiquidGridChanged( liquidWaterGridName ) );
	}

	public String getSurfaceAlbedoGridName()
	{
		return surfaceAlbedoGridName;
	}

	public void setSurfaceAlbedoGridName( String name )
	{
		surfaceAlbedoGridName = gridName( name );
		gridListeners.forEach( l -> l.onAlbedoGridChanged( surfaceAlbedoGridName ) );
	}

	public String getSnowPackEnergyGridName()
	{
		return snowPackEnergyGridName;
	}

	public void setSnowPackEnergyGridName( String name )
	{
		snowPackEnergyGridName = gridName( name );
		gridListeners.forEach( l -> l.onPackEnergyGridChanged( snowPackEnergyGridName ) );
	}

	public String getSnowPackDepthGridName()
	{
		return snowPackDepthGridName;
	}

	public void setSnowPackDepthGridName( String name )
	{
		snowPackDepthGridName = gridName( name );
		gridListeners.forEach( l -> l.onSnowDepthGridChanged( snowPackDepthGridName ) );
	}

	// ------------------------------------------------------------------ parameters

	/**
	 * Takes the value from its text into the range when it parses and lies in range (status 0),
	 * then tells the parameter listeners; otherwise returns the status and keeps the value.
	 */
	private int update( ParamRange range, String text, BiConsumer<SnowParameterListener, ParamRange> event )
	{
		ParamRange candidate = new ParamRange( range );
		int status = candidate.parse( text );
		if ( status != 0 )
		{
			return status;
		}
		range.set( candidate );
		parameterListeners.forEach( l -> event.accept( l, range ) );
		return 0;
	}

	public ParamRange getRainThresholdTemp()
	{
		return rainThresholdTemp;
	}

	public int updateRainThresholdTemp( String text )
	{
		return update( rainThresholdTemp, text, SnowParameterListener::onRainThresholdChanged );
	}

	public ParamRange getSnowThresholdTemp()
	{
		return snowThresholdTemp;
	}

	public int updateSnowThresholdTemp( String text )
	{
		return update( snowThresholdTemp, text, SnowParameterListener::onSnowThresholdChanged );
	}

	public AlbedoMethod getAlbedoMethod()
	{
		return albedoMethod;
	}

	public void setAlbedoMethod( AlbedoMethod method )
	{
		albedoMethod = method == null ? AlbedoMethod.UNDEFINED : method;
		parameterListeners.forEach( l -> l.onAlbedoMethodChanged( albedoMethod ) );
	}

	public ParamRange getNewSnowAlbedo()
	{
		return newSnowAlbedo;
	}

	public int updateNewSnowAlbedo( String text )
	{
		return update( newSnowAlbedo, text, SnowParameterListener::onNewSnowAlbedoChanged );
	}

	public ParamRange getMinSnowAlbedo()
	{
		return minSnowAlbedo;
	}

	public int updateMinSnowAlbedo( String text )
	{
		return update( minSnowAlbedo, text, SnowParameterListener::onMinSnowAlbedoChanged );
	}

	public ParamRange getAlbedoRefreshDepth()
	{
		return albedoRefreshDepth;
	}

	public int updateAlbedoRefreshDepth( String text )
	{
		return update( albedoRefreshDepth, text, SnowParameterListener::onAlbedoRefreshDepthChanged );
	}

	public AlbedoDecayMethod getAlbedoDecayMethod()
	{
		return albedoDecayMethod;
	}

	/** Chooses the albedo decay method; null is refused with -1. */
	public int updateAlbedoDecayMethod( AlbedoDecayMethod method )
	{
		if ( method == null )
		{
			return -1;
		}
		albedoDecayMethod = method;
		parameterListeners.forEach( l -> l.onAlbedoDecayMethodChanged( method ) );
		return 0;
	}

	public DecayPattern getDecayPattern()
	{
		return decayPattern;
	}

	/** Names the albedo decay pattern; a blank name is no pattern (null). */
	public void updateAlbedoDecayPatternName( String name )
	{
		String key = name == null || name.isBlank() ? null : name;
		decayPattern.setKey( key );
		parameterListeners.forEach( l -> l.onAlbedoDecayPatternChanged( key ) );
	}

	public ParamRange getAlbedoDecayConstant()
	{
		return albedoDecayConstant;
	}

	public int updateAlbedoDecayConstant( String text )
	{
		return update( albedoDecayConstant, text, SnowParameterListener::onAlbedoDecayConstantChanged );
	}

	public ParamRange getSnowThermalCond()
	{
		return snowThermalCond;
	}

	public int updateSnowThermalCond( String text )
	{
		return update( snowThermalCond, text, SnowParameterListener::onSnowThermalCondChanged );
	}

	public ParamRange getCapillaryRetentionFraction()
	{
		return capillaryRetentionFraction;
	}

	public int updateCapillaryRetentionFraction( String text )
	{
		return update( capillaryRetentionFraction, text, SnowParameterListener::onCapillaryRetentionChanged );
	}

	public ParamRange getSnowHydraulicCond()
	{
		return snowHydraulicCond;
	}

	public int updateSnowHydraulicCond( String text )
	{
		return update( snowHydraulicCond, text, SnowParameterListener::onSnowHydraulicCondChanged );
	}

	public ParamRange getSoilDepth()
	{
		return soilDepth;
	}

	public int updateSoilDepth( String text )
	{
		return update( soilDepth, text, SnowParameterListener::onSoilDepthChanged );
	}
}
