package hms.model.basin.canopy;

import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.model.DoubleParameter;
import hms.model.Parameter2;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BasinConnection;
import hms.model.basin.BasinLink;
import hms.model.basin.interception.CanopyParameters;
import hms.model.basin.interception.GriddingMode;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The simple canopy of a subbasin as its editor shows it: how the initial storage is given (a
 * percent of the maximum storage, or a depth), the initial storage percent or depth, the maximum
 * storage, the crop coefficient, whether evapotranspiration goes on in wet and dry periods alike,
 * and the plant uptake. Setters take the text typed in the editor; a value that changes marks the
 * canopy and its basin modified and is reported to the CanopyModelListeners after the lock is
 * released.
 */
public class BasinCanopy extends MethodParameters
{
	private BasinMethod initialMethod = BasinMethod.PERCENT;
	private final ParamRange initialStorage;
	private final ParamRange initialDepth;
	private final ParamRange maxStorage;
	private final ParamRange cropCoefficient;
	private boolean simultaneous;
	private PlantUptakeSetting plantUptake = new PlantUptakeSetting( TensionFactor.NONE );
	/** The subbasin's canopy component that the basin file and the run read; each edit is written to it. */
	private CanopyParameters component;

	public BasinCanopy( BasinLink basin )
	{
		super( basin );
		int unitSystem = basin == null ? 2 : basin.getUnitSystem();
		initialStorage = new ParamRange( 0.0, 100.0, 2, Dimension2.NON_DIMENSIONAL, "%", "%" );
		initialDepth = new ParamRange( 0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "MM", "IN" );
		maxStorage = new ParamRange( 0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "MM", "IN" );
		cropCoefficient = new ParamRange( 0.0, Double.MAX_VALUE, 2, Dimension2.NON_DIMENSIONAL, "", "" );
		initialDepth.setUnitSystem( unitSystem );
		maxStorage.setUnitSystem( unitSystem );
	}

	/**
	 * The simple canopy of the subbasin with the values its canopy component read from the basin
	 * file (initial storage percent, storage capacity, crop coefficient and uptake method; unset where absent).
	 */
	public BasinCanopy( BasinLink basin, CanopyParameters component )
	{
		this( basin );
		setValue( initialStorage, component.getValue( CanopyParameters.INITIAL_STORAGE, Double.NaN ) );
		setValue( maxStorage, component.getValue( CanopyParameters.STORAGE_CAPACITY, Double.NaN ) );
		setValue( cropCoefficient, component.getValue( CanopyParameters.CROP_COEFFICIENT, Double.NaN ) );
		simultaneous = component.getText( "Evapotranspiration" ).toLowerCase( Locale.ROOT ).startsWith( "wet" );
		for ( TensionFactor factor : TensionFactor.values() )
			if ( factor.name().equalsIgnoreCase( component.getText( "Uptake Method" ) ) )
				plantUptake = new PlantUptakeSetting( factor );
		this.component = component;
	}

	/** Writes an edited value to the subbasin's canopy component, when the canopy has one. */
	private void store( String name, String text )
	{
		if ( component != null && name != null )
			component.setText( name, text );
	}

	private static void setValue( ParamRange range, double value )
	{
		if ( !Double.isNaN( value ) )
		{
			range.setValue( value );
		}
	}

	@Override
	public GriddingMode getType()
	{
		return GriddingMode.SIMPLE;
	}

	// -- Settings -- //

	public BasinMethod getInitialMethod()
	{
		return initialMethod;
	}

	public void setInitialMethod( BasinMethod method )
	{
		if ( method == null || method == initialMethod )
		{
			return;
		}
		lock.lock();
		try
		{
			initialMethod = method;
		}
		finally
		{
			lock.unlock();
		}
		markModified();
		for ( Object l : getListeners() )
		{
			( (CanopyModelListener)l ).onInitialMethodChanged( method );
		}
	}

	public ParamRange getInitialStorage()
	{
		return initialStorage;
	}

	/** Sets the initial storage percent from its text; the initial storage is then given as a percent. */
	public int setInitialStorage( String text )
	{
		boolean wasDepth = initialMethod == BasinMethod.DEPTH;
		setInitialMethod( BasinMethod.PERCENT );
		int status = setRange( initialStorage, text, Field.INITIAL_STORAGE );
		if ( wasDepth && status != -1 )
			store( CanopyParameters.INITIAL_STORAGE, initialStorage.toString() );
		return status;
	}

	public ParamRange getInitialDepth()
	{
		return initialDepth;
	}

	/** Sets the initial storage depth from its text; the initial storage is then given as a depth. */
	public int setInitialDepth( String text )
	{
		setInitialMethod( BasinMethod.DEPTH );
		int status = setRange( initialDepth, text, Field.INITIAL_DEPTH );
		storeDepth();
		return status;
	}

	/**
	 * The basin file and the run know the initial storage only as a percent of the maximum
	 * storage: a depth is written to the component as the percent of the maximum it fills.
	 */
	private void storeDepth()
	{
		if ( initialMethod == BasinMethod.DEPTH && initialDepth.isDefined() && maxStorage.doubleValue() > 0.0 )
			store( CanopyParameters.INITIAL_STORAGE, Double.toString( initialDepth.doubleValue() / maxStorage.doubleValue() * 100.0 ) );
	}

	public ParamRange getMaxStorage()
	{
		return maxStorage;
	}

	public int setMaxStorage( String text )
	{
		int status = setRange( maxStorage, text, Field.MAX_STORAGE );
		storeDepth();
		return status;
	}

	public ParamRange getCropCoefficient()
	{
		return cropCoefficient;
	}

	public int setCropCoefficient( String text )
	{
		return setRange( cropCoefficient, text, Field.CROP_COEFFICIENT );
	}

	/** True when evapotranspiration takes water in wet and dry periods alike, false in dry periods only. */
	public boolean isSimultaneous()
	{
		return simultaneous;
	}

	public void setSimultaneous( boolean wetAndDry )
	{
		if ( wetAndDry == simultaneous )
		{
			return;
		}
		lock.lock();
		try
		{
			simultaneous = wetAndDry;
		}
		finally
		{
			lock.unlock();
		}
		store( "Evapotranspiration", wetAndDry ? "Wet and Dry Periods" : "Dry Periods Only" );
		markModified();
		for ( Object l : getListeners() )
		{
			( (CanopyModelListener)l ).onSimultaneousChanged( wetAndDry );
		}
	}

	public PlantUptakeSetting getPlantUptake()
	{
		return plantUptake;
	}

	public void setTensionFactor( TensionFactor factor )
	{
		if ( factor == null || factor == plantUptake.getTensionFactor() )
		{
			return;
		}
		PlantUptakeSetting setting = new PlantUptakeSetting( factor );
		lock.lock();
		try
		{
			plantUptake = setting;
		}
		finally
		{
			lock.unlock();
		}
		store( "Uptake Method", factor.name() );
		markModified();
		for ( Object l : getListeners() )
		{
			( (CanopyModelListener)l ).onPlantUptakeChanged( setting );
		}
	}

	private enum Field
	{
		INITIAL_STORAGE, INITIAL_DEPTH, MAX_STORAGE, CROP_COEFFICIENT
	}

	/**
	 * Sets the range from the text. A text that is no number leaves the value as it was and gives
	 * -1; otherwise the range check is returned, and a changed value marks the canopy modified and
	 * is reported to the listeners.
	 */
	private int setRange( ParamRange range, String text, Field field )
	{
		String before = range.toString();
		int status;
		lock.lock();
		try
		{
			status = range.parse( text );
		}
		finally
		{
			lock.unlock();
		}
		if ( status == -1 || before.equals( range.toString() ) )
		{
			return status;
		}
		store( switch ( field )
		{
			case INITIAL_STORAGE -> CanopyParameters.INITIAL_STORAGE;
			case MAX_STORAGE -> CanopyParameters.STORAGE_CAPACITY;
			case CROP_COEFFICIENT -> CanopyParameters.CROP_COEFFICIENT;
			default -> null;
		}, range.toString() );
		markModified();
		for ( Object l : getListeners() )
		{
			CanopyModelListener listener = (CanopyModelListener)l;
			switch ( field )
			{
				case INITIAL_STORAGE -> listener.onInitialStorageChanged( range );
				case INITIAL_DEPTH -> listener.onInitialDepthChanged( range );
				case MAX_STORAGE -> listener.onMaxStorageChanged( range );
				case CROP_COEFFICIENT -> listener.onCropCoefficientChanged( range );
			}
		}
		return status;
	}

	// -- MethodParameters -- //

	@Override
	protected void onParameterChanged( Parameter2<?> parameter )
	{
		fireParameterChanged( parameter );
	}

	/** Sets the initial storage percent. */
	@Override
	public void setStorageValue( int value )
	{
		setInitialStorage( Integer.toString( value ) );
	}

	@Override
	public synchronized void copyFrom( MethodParameters other )
	{
		super.copyFrom( other );
		if ( other instanceof BasinCanopy c )
		{
			initialMethod = c.initialMethod;
			initialStorage.set( c.initialStorage );
			initialDepth.set( c.initialDepth );
			maxStorage.set( c.maxStorage );
			cropCoefficient.set( c.cropCoefficient );
			simultaneous = c.simultaneous;
			plantUptake = c.plantUptake;
		}
	}

	@Override
	public synchronized void writeDetails( PrintWriter writer )
	{
		super.writeDetails( writer );
		if ( initialMethod == BasinMethod.DEPTH )
			writer.println( "     Initial Canopy Storage Depth: " + initialDepth );
		else
			writer.println( "     " + CanopyParameters.INITIAL_STORAGE + ": " + initialStorage );
		writer.println( "     " + CanopyParameters.STORAGE_CAPACITY + ": " + maxStorage );
		writer.println( "     " + CanopyParameters.CROP_COEFFICIENT + ": " + cropCoefficient );
		writer.println( "     Evapotranspiration: " + ( simultaneous ? "Wet and Dry Periods" : "Dry Periods Only" ) );
		writer.println( "     Uptake Method: " + plantUptake.getTensionFactor().name() );
	}

	/** Not supported; reports an error. */
	@Override
	public int reportUnsupported3( double rainfallIntensity, double potentialEvap, double timeFactor )
	{
		ErrorProcessor.notifyError( 42492, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
		return -1;
	}

	/** Not supported; reports an error. */
	@Override
	public int reportUnsupported2( double inflow, double currentLoss )
	{
		ErrorProcessor.notifyError( 42492, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
		return -1;
	}

	@Override
	public double getDerivativeUnsupported( double inflow, double loss )
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public double getSecondDerivativeUnsupported( double inflow, double loss )
	{
		throw new UnsupportedOperationException();
	}

	/** The settings come through the setters; nothing is read here. */
	@Override
	public int loadParameters( String segmentName, List<PropertyEntry> params )
	{
		return 0;
	}

	@Override
	public void setBasinLink( BasinConnection link )
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void clearBasinLink( BasinConnection connection )
	{
		throw new UnsupportedOperationException();
	}

	/** The canopy has no optimizable parameters: none is set (0). */
	@Override
	public int setDoubleParameter( Parameter2<?> parameter, HecDouble value )
	{
		return 0;
	}

	@Override
	public ParamRange getParameterValue( Parameter2<?> parameter )
	{
		return new ParamRange();
	}

	@Override
	public ParameterOwner getOwnerFor( DoubleParameter parameter )
	{
		return null;
	}

	@Override
	public List<DoubleParameter> getParameters()
	{
		return new ArrayList<>();
	}

	@Override
	public List<DoubleParameter> getStateParameters()
	{
		return new ArrayList<>();
	}

	@Override
	public List<Parameter2<?>> getParameterList()
	{
		return new ArrayList<>();
	}

	@Override
	public List<DoubleParameter> getOutputParameters()
	{
		return new ArrayList<>();
	}

	@Override
	public List<DoubleParameter> getInputParameters()
	{
		return new ArrayList<>();
	}

	@Override
	public double getFactor( TimeStep timeStep )
	{
		throw new UnsupportedOperationException();
	}
}
