package hms.model.basin.hydraulics;

import hms.ParamRange;
import hms.model.Attribute2;
import hms.model.Model;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.basin.DischargeFunction;
import hms.model.basin.ReservoirElement;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.data.MeasuredValue;
import hms.model.data.PairedDataType;
import hms.model.data.TimeSeriesRecord;
import hms.util.PropertyEntry;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A hydraulic structure a reservoir releases through (an outlet, a spillway, a dam top, a pump):
 * its kind, whether it discharges to the main or the auxiliary outlet, and its discharge at a pool
 * elevation (getFlowAt), computed from its geometry and the head over it. Values are in the units
 * of the element's unit system (1 English: ft, cfs; 2 SI: m, m3/s).
 * <p>
 * In a basin file a structure is a block of records, "Outlet: kind", "Spillway: kind",
 * "Dam Top: kind" or "Pump: kind" through its "End ...:" record (readProperties, writeDetails).
 * <p>
 * A structure that keeps a state from step to step (an outlet tower, which fills and drains) is
 * computed as a model of its own: its parameters are attributes (setAttributeText,
 * setAttributeValue), a run loads them (loadParameterValues), starts it (prepareToCompute), and at
 * each step sets the compute time, starts the step (prepareToIterate), asks the outflow for trial
 * pool elevations (solveOneIteration) and keeps the one the step ends with (saveState,
 * saveValues). Such a structure reads and writes its whole block itself (readParameters,
 * writeParameters).
 */
public abstract class HydraulicStructure extends HydraulicModel implements DischargeFunction, Model
{
	/** Gravitational acceleration, m/s2 and ft/s2. */
	protected static final double G_SI = 9.80665;
	protected static final double G_EN = 32.174;

	private final StructureType type;
	private int unitSystem = 2;
	private int id = 1;

	/** Guards the parameters of a structure edited while a run reads them. */
	protected final ReentrantLock lock = new ReentrantLock();
	private LocalDateTime computeTime;
	private int timeStepSeconds;
	private double outflow;
	private final TimeSeriesRecord outflowSeries = new TimeSeriesRecord( DssDataType.INST_VAL, 2,
		new MeasuredValue( "M3/S", "CFS", MeasuredValue.lookupFactor( 120, 220 ) ) );

	protected HydraulicStructure( StructureType type, BasinElement2 element )
	{
		super( element );
		this.type = type;
	}

	/** A structure whose type its class gives (getStructureType). */
	protected HydraulicStructure( BasinElement2 element )
	{
		this( ( StructureType ) null, element );
	}

	/** A copy of source for element. */
	protected HydraulicStructure( HydraulicStructure source, BasinElement2 element )
	{
		this( source.type, element );
		this.auxiliary = source.auxiliary;
		this.unitSystem = source.unitSystem;
	}

	@Override
	public StructureType getStructureType()
	{
		return type;
	}

	@Override
	public double computeDischarge( double elevation )
	{
		return getFlowAt( elevation );
	}

	public String getTypeName()
	{
		return getStructureType().getLabel();
	}

	public int getUnitSystem()
	{
		return unitSystem;
	}

	/** The structure's number among the reservoir's structures, from 1. */
	public int getId()
	{
		return id;
	}

	public void setId( int id )
	{
		this.id = id;
	}

	public void setUnitSystem( int unitSystem )
	{
		this.unitSystem = unitSystem;
	}

	/** A copy of the value with the units of its kind in the structure's unit system, as an editor labels it. */
	protected ParamRange withUnits( ParamRange value, ParamRange.Kind kind )
	{
		ParamRange shown = new ParamRange( kind, unitSystem );
		shown.setValue( value.getValue() );
		return shown;
	}

	/** Gravitational acceleration in the element's units. */
	protected double gravity()
	{
		return unitSystem == 1 ? G_EN : G_SI;
	}

	/**
	 * The discharge at the pool elevation; 0 where the pool is below the structure. A structure
	 * that keeps a state gives the outflow of its trial for the step being computed.
	 */
	public double getFlowAt( double elevation )
	{
		return solveOneIteration( elevation );
	}

	@Override
	public double discharge( double elevation )
	{
		return getFlowAt( elevation );
	}

	/** The step ended with the pool at the elevation (structures that keep a state take it). */
	public void endStep( double elevation )
	{
		setOutflow( getFlowAt( elevation ) );
		saveState( computeTime );
	}

	/** A run starts at the time given with steps of the interval: the structure loads its values and starts. */
	public void startRun( LocalDateTime start, int intervalMinutes )
	{
		computeTime = start;
		timeStepSeconds = intervalMinutes * 60;
		loadParameterValues();
		prepareToCompute( TimeStep.of( start.minusMinutes( intervalMinutes ), intervalMinutes ), false );
		prepareToIterate( start );
	}

	/** The stage below the structure (its reservoir's tailwater) for the step, in the element's units; missing for none. */
	public void setTailwater( double stage )
	{
	}

	/** The step that ends at the time given starts. */
	public void beginStep( LocalDateTime time )
	{
		setComputeTime( time );
		prepareToIterate( time );
	}

	/** Clears the state a compute left. */
	public void initialize()
	{
	}

	/** The number of problems in the structure's data. */
	public int validate()
	{
		return validateStructure();
	}

	/** The number of problems in the data of a structure that reports them to its element's log. */
	public int validateStructure()
	{
		return 0;
	}

	/** Renames a table the structure uses; the number of names changed. */
	public int renameTable( String oldName, String newName, PairedDataType type )
	{
		return 0;
	}

	/** The record that starts the structure's block, without the colon ("Outlet", "Spillway" ...). */
	protected String blockName()
	{
		return "Outlet";
	}

	/** Whether the structure is an outlet (a conduit), not a spillway, a dam top or a pump. */
	public boolean isOutlet()
	{
		return blockName().equals( "Outlet" );
	}

	/** The record that says where the structure discharges (an outlet is a conduit, as an outlet tower's). */
	protected String directionKey()
	{
		return blockName().equals( "Outlet" ) ? "Conduit Outlet" : blockName() + " Outlet";
	}

	/** Takes one record of the structure's block (key without blanks); false when it is not the structure's. */
	protected boolean readRecord( String key, String value )
	{
		return false;
	}

	/** Writes the records of the structure's values. */
	protected void writeValues( PrintWriter writer )
	{
	}

	/** Whether the structure reads and writes its block itself (readParameters, writeParameters). */
	private boolean readsOwnBlock()
	{
		try
		{
			return getClass().getMethod( "readParameters", List.class ).getDeclaringClass() != HydraulicStructure.class;
		}
		catch ( NoSuchMethodException e )
		{
			return false;
		}
	}

	/** Reads the records of the structure's block (a structure that reads its block itself). */
	public void readParameters( List< PropertyEntry > records )
	{
	}

	/** Writes the records that open the structure's block; a structure that writes its block adds the rest. */
	public void writeParameters( PrintWriter writer )
	{
		writer.println( "     " + blockName() + ": " + getTypeName() );
		writer.println( "     " + directionKey() + ": " + ( isAuxiliary() ? "Auxiliary" : "Main" ) );
	}

	/**
	 * Reads the records of the block from the position after its first record through its end
	 * record, marking those it takes; returns the position after the block.
	 */
	public int readProperties( List< PropertyEntry > records, int from )
	{
		if ( readsOwnBlock() )
		{
			List< PropertyEntry > block = records.subList( from, records.size() );
			readParameters( block );
			int i = from;
			for ( ; i < records.size(); i++ )
			{
				PropertyEntry record = records.get( i );
				record.processed |= record.used;
				if ( record.used && record.key.replace( " ", "" ).equalsIgnoreCase( "End" + getTypeName().replace( " ", "" ) ) )
				{
					return i + 1;
				}
			}
			return i;
		}
		String end = "End" + blockName().replace( " ", "" );
		String direction = directionKey().replace( " ", "" );
		int i = from;
		for ( ; i < records.size(); i++ )
		{
			PropertyEntry record = records.get( i );
			if ( record.processed )
			{
				continue;
			}
			String key = record.key.replace( " ", "" );
			if ( key.equalsIgnoreCase( end ) || key.equalsIgnoreCase( "End" ) )
			{
				record.processed = !key.equalsIgnoreCase( "End" );
				return i + 1;
			}
			if ( key.equalsIgnoreCase( direction ) )
			{
				setAuxiliary( record.value.trim().equalsIgnoreCase( "Auxiliary" ) );
				record.processed = true;
			}
			else
			{
				try
				{
					record.processed = readRecord( key, record.value.trim() );
				}
				catch ( NumberFormatException e )
				{
					record.processed = false;
				}
			}
		}
		return i;
	}

	public void writeDetails( PrintWriter writer )
	{
		if ( readsOwnBlock() )
		{
			writeParameters( writer );
			return;
		}
		writer.println( "     " + blockName() + ": " + getTypeName() );
		writer.println( "     " + directionKey() + ": " + ( isAuxiliary() ? "Auxiliary" : "Main" ) );
		writeValues( writer );
		writer.println( "     End " + blockName() + ":" );
	}

	/** A value of a record; a blank value is missing. */
	protected static double parse( String value )
	{
		return value.isEmpty() ? Double.NaN : Double.parseDouble( value );
	}

	protected static void write( PrintWriter writer, String name, double value )
	{
		if ( !Double.isNaN( value ) )
		{
			writer.println( "     " + name + ": " + value );
		}
	}

	/** Free flow over a sharp or broad crest: Q = C L H^1.5 (0 for no head). */
	protected static double weirFlow( double coefficient, double length, double head )
	{
		return head <= 0.0 ? 0.0 : coefficient * length * Math.pow( head, 1.5 );
	}

	/** Flow through an opening of area A under head H over its centre: Q = C A sqrt(2 g H). */
	protected double orificeFlow( double coefficient, double area, double head )
	{
		return head <= 0.0 ? 0.0 : coefficient * area * Math.sqrt( 2.0 * gravity() * head );
	}

	// -- A structure computed as a model of its own ------------------------------------------- //

	/** The element whose structure this is (the reservoir). */
	public BasinElement2 getParent()
	{
		return element;
	}

	public String getName()
	{
		return getLabel();
	}

	/** The structure as its editors and messages name it: its number among its reservoir's outlets, else its kind. */
	public String getLabel()
	{
		if ( element instanceof ReservoirElement reservoir
			&& reservoir.getRouteElement() instanceof ControlledOutflowRoute route )
		{
			int index = route.getStructures().indexOf( this );
			if ( index >= 0 )
			{
				return Integer.toString( index + 1 );
			}
		}
		return getTypeName();
	}

	/** Where the structure reports: its element's message log. */
	public StructureLog getMessageLog()
	{
		return new StructureLog( this );
	}

	/** The settings the structure computes by (its unit system). */
	public HydraulicStructure getComputeSettings()
	{
		return this;
	}

	/** The element's parameters follow the alternate (forecast) index given. */
	public void applyAlternateIndex( int alternateIndex )
	{
	}

	/** The structure changed: its element is to be saved. */
	public void setModified()
	{
		if ( element != null )
		{
			element.setModified( true );
		}
	}

	public void markModified()
	{
		setModified();
	}

	/** Sets an attribute's value (SI) and tells the listeners. */
	protected void setAttributeValue( Attribute2 attribute, HecDouble value )
	{
		lock.lock();
		try
		{
			attribute.setValue( value );
		}
		finally
		{
			lock.unlock();
		}
		notifyParameterChanged( attribute );
	}

	/** Sets an attribute from text (a value in the element's units) and tells the listeners. */
	protected void setAttributeText( Attribute2 attribute, String text )
	{
		lock.lock();
		try
		{
			if ( attribute.getQuantity().toString().equalsIgnoreCase( text ) )
			{
				return;
			}
			attribute.setFromString( text );
		}
		finally
		{
			lock.unlock();
		}
		notifyParameterChanged( attribute );
	}

	/** An attribute changed; the structure tells its listeners. */
	protected void notifyParameterChanged( Parameter2< ? > parameter )
	{
		setModified();
	}

	@Override
	public Model createChild( Attribute2 attribute )
	{
		return getModelParent( attribute );
	}

	/** The model that holds the attribute; null when it is not the structure's. */
	public Model getModelParent( Attribute2 attribute )
	{
		return null;
	}

	/** The value of a parameter of the structure (an optimization or forecast parameter). */
	public ParamRange getParameterValue( Parameter2< ? > request )
	{
		return new ParamRange();
	}

	/** Sets a parameter of the structure to a value; the number of values set. */
	public int applyParameterValue( Parameter2< ? > parameter, HecDouble value )
	{
		return 0;
	}

	/** Caches the parameter values the compute uses. */
	public void loadParameterValues()
	{
	}

	/** The compute starts at the time step given. */
	public void prepareToCompute( TimeStep initialTimeStep, boolean isContinuousRun )
	{
		computeTime = initialTimeStep.getTime();
		timeStepSeconds = initialTimeStep.getIntervalMinutes() * 60;
		outflow = 0.0;
	}

	/** The time the step being computed ends at. */
	public LocalDateTime getComputeTime()
	{
		return computeTime;
	}

	/** Sets the time the step being computed ends at (the route, before it asks the outflow). */
	public void setComputeTime( LocalDateTime time )
	{
		if ( computeTime != null && time.isAfter( computeTime ) )
		{
			timeStepSeconds = ( int ) computeTime.until( time, ChronoUnit.SECONDS );
		}
		computeTime = time;
	}

	/** The length of the compute step (seconds, SI). */
	public ParamRange getTimeStep()
	{
		return new ParamRange( timeStepSeconds );
	}

	/** A step starts at the compute time. */
	public void prepareToIterate( LocalDateTime time )
	{
	}

	/** The step ends at the compute time with the last trial's state. */
	public void saveState( LocalDateTime time )
	{
	}

	/** The outflow for a trial pool elevation at the compute time. */
	public double solveOneIteration( double headReference )
	{
		double q = computeOutflow( headReference );
		setOutflow( q );
		return q;
	}

	/** The outflow at a pool elevation of a structure with no state. */
	protected double computeOutflow( double headReference )
	{
		return getFlowAt( headReference );
	}

	/** The lowest elevation at which the structure passes water. */
	public double getMinLevelElevation()
	{
		return Double.NEGATIVE_INFINITY;
	}

	protected void setOutflow( double outflow )
	{
		this.outflow = outflow;
	}

	public double getOutflow()
	{
		return outflow;
	}

	/** The structure's outflow series of a run. */
	public TimeSeriesRecord getOutflowSeries()
	{
		return outflowSeries;
	}

	public void createSeries( LocalDateTime start, LocalDateTime end, int intervalMinutes )
	{
		outflowSeries.create( start, end, intervalMinutes );
	}

	public void clearSeries()
	{
		outflowSeries.clear();
	}

	public void saveValues( TimeStep step )
	{
		outflowSeries.setValue( step, outflow );
	}

	public void addValues( TimeStep step )
	{
		outflowSeries.addValue( step, outflow );
	}

	public void setSeriesPath( String path, String location, String version )
	{
		outflowSeries.setPath( path, toLocation( location ), "FLOW", version );
	}

	/** The location part of the structure's series: the element's and the structure's label. */
	protected String toLocation( String location )
	{
		return location + "-" + getLabel();
	}

	/** Makes a structure of the block and kind named; null for a kind that has none. */
	public static HydraulicStructure create( String block, String kind, BasinElement2 element )
	{
		StructureType type = StructureType.fromName( kind.trim() );
		if ( type == null )
		{
			return null;
		}
		String name = block.replace( " ", "" );
		if ( name.equalsIgnoreCase( "Outlet" ) )
		{
			return switch ( type )
			{
				case CULVERT -> new Culvert( element );
				case ORIFICE -> new OutletRatingElement( element );
				case GATED_ORIFICE -> new GateOrificeWeir( type, element );
				case GENERAL_OUTLET -> new StructureElement( element );
				case OUTLET_TOWER -> element instanceof ReservoirElement reservoir ? new OutletTower( reservoir ) : null;
				default -> null;
			};
		}
		if ( name.equalsIgnoreCase( "Spillway" ) )
		{
			return switch ( type )
			{
				case BROAD_CRESTED_SPILLWAY, OGEE_SPILLWAY -> new Weir( type, "Spillway", element );
				case RATING_CURVE_SPILLWAY -> new RatingCurveSpillwayStructure( element );
				default -> null;
			};
		}
		if ( name.equalsIgnoreCase( "DamTop" ) )
		{
			if ( type == StructureType.NON_LEVEL_DAM_TOP )
			{
				return new NonLevelDamTopStructure( element );
			}
			return type == StructureType.LEVEL_DAM_TOP ? new Weir( type, "Dam Top", element ) : null;
		}
		if ( name.equalsIgnoreCase( "Pump" ) )
		{
			return type == StructureType.HEAD_DISCHARGE_PUMP ? new Pump( element ) : null;
		}
		if ( name.equalsIgnoreCase( "DamBreak" ) )
		{
			return type == StructureType.OVERTOP_BREACH ? new OvertopBreach( element ) : null;
		}
		if ( name.equalsIgnoreCase( "Release" ) )
		{
			return type == StructureType.GAGE_RELEASE ? new GageRelease( element ) : null;
		}
		return null;
	}
}
