package hms.model.basin.greenampt;

import hec.heclib.util.HecDouble;

import hms.ParamRange;
import hms.model.DoubleParameter;
import hms.model.Parameter2;
import hms.model.basin.BasinLink;
import hms.model.basin.GageType;
import hms.model.basin.loss.LossParameters;
import hms.model.data.GridType;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

/**
 * The soil moisture accounting loss of one subbasin: water moves through a soil profile and two
 * groundwater layers, each a storage with a capacity. Each step the soil takes the water that
 * reaches it (the precipitation and the storage released to it) at up to the maximum infiltration
 * rate, scaled down as the soil fills, and never more than it has room for; what it cannot take on
 * the pervious area, with all the water on the impervious area, is excess. Water above the tension
 * zone of the soil percolates into groundwater layer 1 at up to the soil percolation rate, scaled
 * by how full the soil is and how empty layer 1 is; each groundwater layer gives lateral flow as a
 * linear reservoir (its storage times the step over its storage coefficient, hours) and percolates
 * the same way into the layer below, layer 2 out of the profile. The layers start the run filled to
 * their initial percents. Depths are in the unit system the parameters are given in, rates per
 * hour. A gridded input gives the values sampled at a cell, each with the scale it is multiplied by.
 */
public class SoilModel extends LossModel
{
	/** The parameters, in the order of their indexes below, as the subbasin's block names them. */
	static final String[] NAMES = { LossParameters.PERCENT_IMPERVIOUS, "Initial Soil Storage Percent",
		"Initial Gw1 Storage Percent", "Initial Gw2 Storage Percent", "Maximum Infiltration", "Soil Storage",
		"Tension Storage", "Soil Percolation", "Gw1 Storage", "Gw1 Percolation", "Gw1 Coefficient", "Gw2 Storage",
		"Gw2 Percolation", "Gw2 Coefficient" };

	static final int IMPERVIOUS = 0;
	static final int INITIAL_SOIL = 1;
	static final int INITIAL_GW1 = 2;
	static final int INITIAL_GW2 = 3;
	static final int MAX_INFILTRATION = 4;
	static final int SOIL_STORAGE = 5;
	static final int TENSION_STORAGE = 6;
	static final int SOIL_PERCOLATION = 7;
	static final int GW1_STORAGE = 8;
	static final int GW1_PERCOLATION = 9;
	static final int GW1_COEFFICIENT = 10;
	static final int GW2_STORAGE = 11;
	static final int GW2_PERCOLATION = 12;
	static final int GW2_COEFFICIENT = 13;

	/** The parameter values (NaN: not given) and the scales they are multiplied by. */
	private final double[] values = new double[ NAMES.length ];
	private final double[] scales = new double[ NAMES.length ];

	/** The soil profile (0) and groundwater layers 1 and 2. */
	private final SoilLayer[] layers = { new SoilLayer(), new SoilLayer(), new SoilLayer() };

	private boolean computing;
	private boolean saveState;
	private boolean started;
	private double stepHours = 1.0;
	/** The depth the soil took in the last step. */
	private double infiltration;

	public SoilModel( BasinLink owner )
	{
		super( owner );
		Arrays.fill( values, Double.NaN );
		Arrays.fill( scales, 1.0 );
	}

	/** A copy of the source's parameters for the same subbasin; its run state is not copied. */
	public SoilModel( SoilModel source )
	{
		super( source, source.owner );
		System.arraycopy( source.values, 0, values, 0, values.length );
		System.arraycopy( source.scales, 0, scales, 0, scales.length );
	}

	@Override
	public LossMethodType getMethodType()
	{
		return LossMethodType.SOIL_MOISTURE_ACCOUNT;
	}

	@Override
	public void createAccumulator()
	{
		accumulator = new LossAccumulator( this );
	}

	@Override
	public List<? extends Parameter2<?>> getAllParameters()
	{
		return getParameters();
	}

	/** Takes the parameters the subbasin's loss component read from the basin file. */
	public void setParameters( LossParameters p )
	{
		for ( int i = 0; i < NAMES.length; i++ )
		{
			values[ i ] = p.getValue( NAMES[ i ], Double.NaN );
		}
	}

	/** Takes another soil moisture account's parameters and scales; the run state is kept. */
	@Override
	public synchronized void copyFrom( BasinElement other )
	{
		super.copyFrom( other );
		if ( other instanceof SoilModel source )
		{
			System.arraycopy( source.values, 0, values, 0, values.length );
			System.arraycopy( source.scales, 0, scales, 0, scales.length );
		}
	}

	public void setComputing( boolean computing )
	{
		this.computing = computing;
	}

	public boolean isComputing()
	{
		return computing;
	}

	/** With saveState the layers keep their water when the run finishes, for a run that follows on. */
	public void setSaveState( boolean saveState )
	{
		this.saveState = saveState;
	}

	/** Drops the listeners and the accumulator. */
	public void release()
	{
		dispose();
	}

	/** Gridded values come set and scaled from their grids; the lumped loss has nothing to set up. */
	public void prepare( GridType type, ParamRange range )
	{
	}

	// -- Values a gridded input gives for a cell -- //

	private void set( int index, HecDouble value )
	{
		values[ index ] = value == null || !value.isDefined() ? Double.NaN : value.value();
	}

	public void setInitialSoil( HecDouble value )
	{
		set( INITIAL_SOIL, value );
	}

	public void setInitialGroundwater1( HecDouble value )
	{
		set( INITIAL_GW1, value );
	}

	public void setInitialGroundwater2( HecDouble value )
	{
		set( INITIAL_GW2, value );
	}

	public void setMaxInfiltration( HecDouble value )
	{
		set( MAX_INFILTRATION, value );
	}

	public void setImpervious( HecDouble value )
	{
		set( IMPERVIOUS, value );
	}

	public void setSoilStorage( HecDouble value )
	{
		set( SOIL_STORAGE, value );
	}

	public void setTensionStorage( HecDouble value )
	{
		set( TENSION_STORAGE, value );
	}

	public void setSoilPercolation( HecDouble value )
	{
		set( SOIL_PERCOLATION, value );
	}

	public void setGroundwater1Storage( HecDouble value )
	{
		set( GW1_STORAGE, value );
	}

	public void setGroundwater1Percolation( HecDouble value )
	{
		set( GW1_PERCOLATION, value );
	}

	public void setGroundwater1Coefficient( HecDouble value )
	{
		set( GW1_COEFFICIENT, value );
	}

	public void setGroundwater2Storage( HecDouble value )
	{
		set( GW2_STORAGE, value );
	}

	public void setGroundwater2Percolation( HecDouble value )
	{
		set( GW2_PERCOLATION, value );
	}

	public void setGroundwater2Coefficient( HecDouble value )
	{
		set( GW2_COEFFICIENT, value );
	}

	public void setMaxInfiltrationScale( double scale )
	{
		scales[ MAX_INFILTRATION ] = scale;
	}

	public void setImperviousScale( double scale )
	{
		scales[ IMPERVIOUS ] = scale;
	}

	public void setSoilStorageScale( double scale )
	{
		scales[ SOIL_STORAGE ] = scale;
	}

	public void setTensionStorageScale( double scale )
	{
		scales[ TENSION_STORAGE ] = scale;
	}

	public void setSoilPercolationScale( double scale )
	{
		scales[ SOIL_PERCOLATION ] = scale;
	}

	public void setGroundwater1StorageScale( double scale )
	{
		scales[ GW1_STORAGE ] = scale;
	}

	public void setGroundwater1PercolationScale( double scale )
	{
		scales[ GW1_PERCOLATION ] = scale;
	}

	public void setGroundwater1CoefficientScale( double scale )
	{
		scales[ GW1_COEFFICIENT ] = scale;
	}

	public void setGroundwater2StorageScale( double scale )
	{
		scales[ GW2_STORAGE ] = scale;
	}

	public void setGroundwater2PercolationScale( double scale )
	{
		scales[ GW2_PERCOLATION ] = scale;
	}

	/** A parameter times its scale; 0 when it was not given. */
	private double value( int index )
	{
		double v = values[ index ];
		return Double.isNaN( v ) || v == -Float.MAX_VALUE ? 0.0 : v * scales[ index ];
	}

	/**
	 * Each parameter the run needs that is not given (those of the soil profile, and those of a
	 * groundwater layer given a storage above 0) and each given outside its range (a percent outside 0
	 * to 100, a depth, rate or coefficient below 0) is reported; the number of such errors.
	 */
	@Override
	public int countErrors()
	{
		int count = 0;
		for ( int i = 0; i < NAMES.length; i++ )
		{
			boolean layer1 = i == INITIAL_GW1 || ( i >= GW1_STORAGE && i <= GW1_COEFFICIENT );
			boolean layer2 = i == INITIAL_GW2 || i >= GW2_STORAGE;
			boolean needed = layer1 ? values[ GW1_STORAGE ] > 0.0 : layer2 ? values[ GW2_STORAGE ] > 0.0 : true;
			double v = values[ i ];
			if ( needed || isGiven( i ) )
				count += reportInvalid( NAMES[ i ], isGiven( i ), v >= 0.0 && ( i > INITIAL_GW2 || v <= 100.0 ) );
		}
		return count;
	}

	private boolean isGiven( int index )
	{
		return !Double.isNaN( values[ index ] ) && values[ index ] != -Float.MAX_VALUE;
	}

	// -- Layers -- //

	/** The number of layers: the soil profile and the groundwater layers that have a capacity. */
	public int getLayerCount()
	{
		if ( value( SOIL_STORAGE ) <= 0.0 )
			return 0;
		if ( value( GW1_STORAGE ) <= 0.0 )
			return 1;
		return value( GW2_STORAGE ) > 0.0 ? 3 : 2;
	}

	/** The layer: 0 the soil profile, 1 and 2 the groundwater layers. */
	public SoilLayer getLayer( int index )
	{
		return layers[ index ];
	}

	/** The layers' capacities and rates from the parameters; their water is kept. */
	private void applyLayers()
	{
		layers[ 0 ].capacity = value( SOIL_STORAGE );
		layers[ 0 ].rate = value( SOIL_PERCOLATION );
		layers[ 1 ].capacity = value( GW1_STORAGE );
		layers[ 1 ].rate = value( GW1_PERCOLATION );
		layers[ 1 ].coefficient = value( GW1_COEFFICIENT );
		layers[ 2 ].capacity = value( GW2_STORAGE );
		layers[ 2 ].rate = value( GW2_PERCOLATION );
		layers[ 2 ].coefficient = value( GW2_COEFFICIENT );
	}

	/** The soil storage capacity: the largest deficit the soil can have. */
	public double getMaximumDeficit()
	{
		return value( SOIL_STORAGE );
	}

	// -- Compute -- //

	/**
	 * The step's water is its precipitation plus the storage released to the soil in the step.
	 * The step's length is the time since the previous step's time, or the interval when the
	 * times do not give it.
	 */
	@Override
	public int computeLoss( LocalDateTime time, double precipitation, double storage )
	{
		double hours = intervalMinutes / 60.0;
		if ( time != null && lastTime != null && time.isAfter( lastTime ) )
			hours = Duration.between( lastTime, time ).toSeconds() / 3600.0;
		lastTime = time;
		stepHours = hours;
		applyLayers();
		SoilLayer soil = layers[ 0 ];
		SoilLayer gw1 = layers[ 1 ];
		SoilLayer gw2 = layers[ 2 ];
		if ( !started )
		{
			soil.storage = soil.capacity * value( INITIAL_SOIL ) / 100.0;
			gw1.storage = gw1.capacity * value( INITIAL_GW1 ) / 100.0;
			gw2.storage = gw2.capacity * value( INITIAL_GW2 ) / 100.0;
			started = true;
		}

		double water = Math.max( precipitation, 0.0 ) + Math.max( storage, 0.0 );
		// the soil takes water at the maximum rate when empty, none when full
		double room = Math.max( soil.capacity - soil.storage, 0.0 );
		capacity = soil.isDefined() ? Math.min( value( MAX_INFILTRATION ) * hours * ( 1.0 - soil.fraction() ), room ) : 0.0;
		infiltration = Math.min( water, capacity );
		soil.storage += infiltration;

		// the soil's gravity water (above the tension zone) percolates into groundwater layer 1
		double gravity = Math.max( soil.storage - value( TENSION_STORAGE ), 0.0 );
		soil.percolation = Math.min( gravity, soil.rate * hours * soil.fraction() * ( 1.0 - gw1.fraction() ) );
		soil.storage -= soil.percolation;
		double inflow = soil.percolation;
		for ( int i = 1; i < layers.length; i++ )
		{
			SoilLayer layer = layers[ i ];
			if ( !layer.isDefined() )
			{
				layer.storage = 0.0;
				layer.flow = 0.0;
				layer.percolation = 0.0;
				continue;
			}
			layer.storage += inflow;
			layer.flow = layer.coefficient > 0.0 ? layer.storage * Math.min( hours / layer.coefficient, 1.0 ) : 0.0;
			layer.storage -= layer.flow;
			double below = i + 1 < layers.length ? layers[ i + 1 ].fraction() : 0.0;
			layer.percolation = Math.min( layer.storage, layer.rate * hours * layer.fraction() * ( 1.0 - below ) );
			layer.storage -= layer.percolation;
			if ( layer.storage > layer.capacity )
			{
				// what the layer cannot hold leaves it laterally
				layer.flow += layer.storage - layer.capacity;
				layer.storage = layer.capacity;
			}
			inflow = layer.percolation;
		}

		double impervious = Math.min( value( IMPERVIOUS ) / 100.0, 1.0 );
		excess = impervious * water + ( 1.0 - impervious ) * ( water - infiltration );
		loss = water - excess;
		alpha = water > 0.0 ? excess / water : 0.0;
		return 0;
	}

	/** The soil profile's storage gives up the demand, as far as it holds water. */
	@Override
	public void takeUptake( double demand )
	{
		layers[ 0 ].storage -= Math.min( Math.max( demand, 0.0 ), layers[ 0 ].storage );
	}

	/** The depth the soil could take in the last step. */
	@Override
	public double getCapacity()
	{
		return capacity;
	}

	/** The depth the soil took in the last step. */
	public double getInfiltration()
	{
		return infiltration;
	}

	/** The state of a layer (0 the soil, 1 and 2 groundwater) at the end of the last step. */
	public GageType getLayerState( int index )
	{
		SoilLayer layer = layers[ index ];
		GageType state = new GageType();
		state.storage = layer.storage;
		state.capacity = layer.capacity;
		state.rate = layer.rate;
		state.percolation = layer.percolation;
		state.flow = layer.flow;
		return state;
	}

	/** A value of the last step. */
	public static final class StepValue
	{
		private final double value;

		StepValue( double value )
		{
			this.value = value;
		}

		public double getValue()
		{
			return value;
		}
	}

	/** The step the last values were computed for. */
	public static final class RunContext
	{
		private final double hours;

		RunContext( double hours )
		{
			this.hours = hours;
		}

		/** The length of the step, hours. */
		public HecDouble getInterval()
		{
			return new HecDouble( hours );
		}
	}

	/** The depth lost in the last step. */
	public StepValue getLossRate()
	{
		return new StepValue( loss );
	}

	public RunContext getRunContext()
	{
		return new RunContext( stepHours );
	}

	/** The run ended: the next run starts from the initial storages, unless the state is saved. */
	public void finish()
	{
		if ( !saveState )
		{
			started = false;
			for ( SoilLayer layer : layers )
			{
				layer.storage = 0.0;
			}
		}
		lastTime = null;
		excess = 0.0;
		loss = 0.0;
		alpha = 0.0;
		capacity = 0.0;
		infiltration = 0.0;
	}

	/** Takes the parameters the loss entry's block gives; 0 when one was read, -1 otherwise. */
	public int applyLossRecord( String value, List<PropertyEntry> entries )
	{
		LossParameters p = new LossParameters( LossMethodType.SOIL_MOISTURE_ACCOUNT );
		if ( !p.read( entries ) )
			return -1;
		setParameters( p );
		return 0;
	}

	@Override
	public boolean applyLossRecords( List<PropertyEntry> entries )
	{
		return applyLossRecord( "", entries ) == 0;
	}

	@Override
	public int readProperties( String name, List<PropertyEntry> entries )
	{
		return applyLossRecord( name, entries ) == 0 ? 1 : 0;
	}

	@Override
	public synchronized int writeReport( PrintWriter out )
	{
		for ( int i = 0; i < NAMES.length; i++ )
		{
			if ( !Double.isNaN( values[ i ] ) )
				out.println( NAMES[ i ] + ": " + values[ i ] );
		}
		return 0;
	}

	@Override
	public ParamRange getParameterRange( Parameter2<?> parameter )
	{
		return parameter instanceof DoubleParameter ? ( (DoubleParameter)parameter ).getRange() : null;
	}
}
