package hms.model.basin.clark;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.intContainer;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParamRange;
import hms.ParameterInfo;
import hms.model.DoubleParameter;
import hms.model.ModelResult;
import hms.model.NumericMethodParameter;
import hms.model.Parameter2;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BasinLink;
import hms.model.basin.Subbasin2;
import hms.model.basin.mesh.BasinComponent;
import hms.model.basin.mesh.DiscretizationType;
import hms.model.basin.mesh.MeshParameter;
import hms.model.basin.mesh.TransformMethod;
import hms.model.data.DataSet;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A unit-hydrograph transform of a subbasin (001's base of ClarkTransform): it turns the excess
 * depth of each step into direct runoff by convolving it with the transform's ordinates, the
 * runoff of one unit of excess (1 MM on KM2, or 1 IN on MI2) step by step. The subclass makes the
 * ordinates (computeOrdinates, usually through computeTimeSteps and fillOrdinates, which build a
 * Clark translation hydrograph from a time-area curve and route it through a linear reservoir);
 * applyToUnit adds the step's excess (setExcess) times the ordinates to the runoff still to come
 * (values) and records the runoff of the step. As the subbasin's transform component it is read
 * from the subbasin's block (read: loadTransform) and stepped by the subbasin's compute.
 */
public abstract class BasinTransform extends BasinComponent implements ParameterOwner
{
	/** Guards the settings; listeners are called after it is released. */
	protected final ReentrantLock lock = new ReentrantLock();

	/** The observers of the transform; synchronize on it to walk it. */
	protected final List<Observer> dataRecords = new ArrayList<>();

	/** Adds an observer of the transform's changes. */
	public void addObserver( Observer observer )
	{
		synchronized ( dataRecords )
		{
			dataRecords.add( observer );
		}
	}

	/** Removes an observer added with addObserver. */
	public void removeObserver( Observer observer )
	{
		synchronized ( dataRecords )
		{
			dataRecords.remove( observer );
		}
	}

	/** The runoff still to come from the excess so far: values[k] flows k steps after the current one. */
	protected double[] values;

	private final BasinLink link;
	private final Recorder recorder = new Recorder();
	private final Map<MeshParameter, DoubleParameter> scaleFactors = new EnumMap<>( MeshParameter.class );
	private TransformMethod modelType;
	private boolean loaded;
	private boolean simulated = true;
	private boolean dirty;
	private int timeInterval;
	private double excess;
	private double[] lastOrdinates;

	protected BasinTransform( BasinLink ownerLink )
	{
		super( (Subbasin2)ownerLink );
		link = ownerLink;
		modelType = TransformMethod.UNSPECIFIED_TRANSFORM;
	}

	// -- What the method is -- //

	public abstract TransformMethod getMethodType();

	public abstract boolean isTimeSeriesBased();

	public abstract int validate();

	public abstract void applyParameters( List<PropertyEntry> props );

	public abstract int loadTransform( String methodTag, List<PropertyEntry> props );

	public abstract int applyToUnit( TimeStep step );

	protected abstract double[] computeOrdinates();

	public abstract double getDischarge();

	public abstract int setParameter( Parameter2<?> model, HecDouble value );

	public abstract ParamRange getParameter( Parameter2<?> model );

	public abstract ParameterOwner findParameterOwner( DoubleParameter model );

	public abstract List<DoubleParameter> getRequiredParams();

	public abstract List<DoubleParameter> getOptionalParams();

	public abstract List<Parameter2<?>> getParamList();

	public abstract List<DoubleParameter> getDerivedParams();

	public abstract ParameterInfo getParameterInfo( DoubleParameter model );

	public abstract List<DoubleParameter> getSfParams();

	public abstract void copyFrom( BasinTransform input );

	public BasinLink getBasinLink()
	{
		return link;
	}

	/** The run the subbasin is computed in. */
	public Project2 getSimulation()
	{
		return link.getSimulation();
	}

	/** The method the loaded block named (loadTransform); may differ from getMethodType. */
	public TransformMethod getModelType()
	{
		return modelType;
	}

	public void setModelType( TransformMethod type )
	{
		modelType = type;
	}

	public void setLoaded( boolean loaded )
	{
		this.loaded = loaded;
	}

	public void setSimulated( boolean simulated )
	{
		applySimulated( simulated );
	}

	protected void applySimulated( boolean simulated )
	{
		this.simulated = simulated;
	}

	/** A setting changed: the transform and its subbasin's results are out of date. */
	protected void markDirty()
	{
		dirty = true;
		fireChanged();
	}

	public void notifyError( int code, Object[] args, ErrorLevel level, ErrorDestination destination )
	{
		reportError( code, args, level, destination );
	}

	// -- Parameters -- //

	/** The time window of the parameter the key names (a month or window name); 0 for its only value. */
	protected int findIndex( DoubleParameter model, String key )
	{
		if ( key == null || key.length() == 0 || key.equalsIgnoreCase( model.getName() ) )
		{
			return 0;
		}
		return -1;
	}

	/** Sets the parameter's value and reports the change; 0, as no value is refused (an unchanged one or one out of its limits is kept too). */
	protected int assignValue( DoubleParameter model, HecDouble value )
	{
		lock.lock();
		try
		{
			model.setValue( value );
		}
		finally
		{
			lock.unlock();
		}
		markDirty();
		onParameterChanged( model );
		return 0;
	}

	protected void onParameterChanged( Parameter2<?> model )
	{
		fireParameterChanged( model );
	}

	protected void fireParameterChanged( Parameter2<?> model )
	{
		dirty = true;
	}

	/** The parameter of the given kind kept by this transform (the scale factors), made on first use at 1. */
	protected DoubleParameter getDoubleParameter( MeshParameter type )
	{
		synchronized ( scaleFactors )
		{
			DoubleParameter parameter = scaleFactors.get( type );
			if ( parameter == null )
			{
				ParamRange range = new ParamRange( 0.01, 100.0, 4, Dimension2.NON_DIMENSIONAL, "", "" );
				range.setValue( 1.0 );
				parameter = new DoubleParameter( type, range );
				scaleFactors.put( type, parameter );
			}
			return parameter;
		}
	}

	/** Reads the entries of this method's parameters; 0. */
	protected int parseParameters( List<PropertyEntry> props )
	{
		applyParameters( props );
		return 0;
	}

	/** The block names another method: its entries are left for that method, nothing is loaded here. */
	protected void loadOther( List<PropertyEntry> props )
	{
		setLoaded( false );
	}

	public synchronized void setTimeInterval( int minutes )
	{
		timeInterval = minutes;
	}

	/** The compute interval in minutes: the one set, else the run's. */
	protected int getTimeInterval()
	{
		if ( timeInterval > 0 )
		{
			return timeInterval;
		}
		Project2 run = getSimulation();
		return run == null ? 60 : run.getIntervalMinutes();
	}

	// -- Writing -- //

	public synchronized void writeSummary( PrintWriter out )
	{
		out.println( "   Transform: " + getMethodType() );
	}

	/** Writes the method line of the block; the subclass writes its body and the end line. */
	public int writeTransform( PrintWriter out )
	{
		out.println( "     Transform: " + getMethodType() );
		return 0;
	}

	/**
	 * Writes the method's parameters as the subbasin's block of a basin file gives them, after
	 * the subbasin's "Transform" line: each parameter that has a value, and for Clark its method,
	 * time-area curve and the variable method's excess curves where they are not the defaults.
	 */
	public void writeParameters( PrintWriter out )
	{
		writeBody( out );
		if ( this instanceof ClarkTransform clark )
		{
			if ( clark.getClarkMethod() != ClarkMethodType.SPECIFIED )
				out.println( "     Clark Method: " + clark.getClarkMethod() );
			if ( clark.getTimeAreaMethod() != DiscretizationType.DEFAULT )
				out.println( "     Discretization Type: " + clark.getTimeAreaMethod() );
			if ( !clark.getTimeAreaCurve().isEmpty() )
				out.println( "     Time-Area Percentage Curve: " + clark.getTimeAreaCurve() );
			if ( clark.getClarkMethod() == ClarkMethodType.VARIABLE )
			{
				if ( clark.getExcessTcCurve() != null && !clark.getExcessTcCurve().isEmpty() )
					out.println( "     Excess-Tc Percentage Curve: " + clark.getExcessTcCurve() );
				if ( clark.getExcessRCurve() != null && !clark.getExcessRCurve().isEmpty() )
					out.println( "     Excess-R Percentage Curve: " + clark.getExcessRCurve() );
			}
		}
	}

	/** Writes each parameter of the method that has a value, one line each. */
	protected void writeBody( PrintWriter out )
	{
		for ( Parameter2<?> parameter : getParamList() )
		{
			if ( parameter instanceof DoubleParameter p && p.isDefined() )
			{
				out.println( "     " + p.getName() + ": " + p.getParamRange().getHecValue() );
			}
		}
	}

	// -- Tables: the base uses none -- //

	public void addTables( DataSet tSet )
	{
	}

	public int renameTable( String oldName, String newName, PairedDataType tableType )
	{
		return 0;
	}

	public int removeTable( String oldName, PairedDataType tableType )
	{
		return 0;
	}

	// -- Compute -- //

	/** The excess depth (MM or IN) of the step applyToUnit is called for next. */
	public void setExcess( double depth )
	{
		excess = depth;
	}

	public double getExcess()
	{
		return excess;
	}

	/** A new run: no runoff to come, nothing recorded. */
	public void reset()
	{
		values = null;
		recorder.clear();
	}

	protected void setOrdinates( double[] ordinates )
	{
		lastOrdinates = ordinates;
	}

	/** The ordinates last computed (flow per unit excess, one per step); null before a compute. */
	public double[] getOrdinates()
	{
		return lastOrdinates;
	}

	public Recorder getRecorder()
	{
		return recorder;
	}

	/** The largest runoff recorded in the run. */
	protected double getPeak()
	{
		return recorder.getPeak();
	}

	/**
	 * Adds the current excess times the ordinates to the runoff still to come (buffer) and takes
	 * the runoff of this step out of it; the remaining runoff, one step on, goes into holder.
	 * Runoff below zero is taken as zero.
	 */
	protected double clampOrdinates( double[] buffer, double intervalMin, double[] ordinates, doubleArrayContainer holder )
	{
		int n = Math.max( ordinates.length, buffer == null ? 0 : buffer.length );
		double[] pending = new double[n];
		if ( buffer != null )
		{
			System.arraycopy( buffer, 0, pending, 0, buffer.length );
		}
		for ( int k = 0; k < ordinates.length; k++ )
		{
			pending[k] += excess * ordinates[k];
		}
		double flow = n == 0 ? 0.0 : Math.max( pending[0], 0.0 );
		double[] next = new double[Math.max( n - 1, 0 )];
		if ( n > 1 )
		{
			System.arraycopy( pending, 1, next, 0, n - 1 );
		}
		holder.array = next;
		return flow;
	}

	/**
	 * The number of ordinates of a Clark hydrograph: the steps of the time of concentration, then
	 * those the linear reservoir of storage coefficient r takes to drain to a millionth; 0 when set,
	 * -1 when tc or r is not positive.
	 */
	protected int computeTimeSteps( int steps, double tc, double r, intContainer count )
	{
		if ( !( tc > 0.0 ) || !( r > 0.0 ) )
		{
			return -1;
		}
		double dt = getTimeInterval() / 60.0;
		int translation = (int)Math.ceil( tc / dt - 1e-9 );
		int recession = (int)Math.ceil( r / dt * Math.log( 1.0e6 ) );
		count.value = translation + recession + 1;
		return 0;
	}

	/**
	 * The Clark ordinates for one unit of excess on the subbasin's area: the translation hydrograph
	 * (the share of the area reaching the outlet in each step, from the time-area curve: the
	 * default curve 1.414 (t/tc)^1.5 up to tc/2 and 1 - 1.414 (1 - t/tc)^1.5 after it, or the
	 * paired percentage curve) routed through a linear reservoir, O = CA I + (1 - CA) O(previous)
	 * with CA = dt / (r + dt / 2). 0 when made, -1 when the curve could not be read.
	 */
	protected int fillOrdinates( int steps, double tc, double r, double area, boolean isPairedData, TableData table, int count,
		intContainer countOut, doubleArrayContainer out )
	{
		double dtHours = getTimeInterval() / 60.0;
		double seconds = dtHours * 3600.0;
		// volume of one unit of excess on the area: 1 MM on KM2 is 1000 M3, 1 IN on MI2 is 2,323,200 FT3
		double unitVolume = link.getUnitSystem() == 1 ? area * 27878400.0 / 12.0 : area * 1000.0;
		double ca = dtHours / ( r + 0.5 * dtHours );
		double[] ordinates = new double[count];
		double previousArea = 0.0;
		double outflow = 0.0;
		for ( int i = 0; i < count; i++ )
		{
			double t = Math.min( ( i + 1 ) * dtHours / tc, 1.0 );
			double share;
			if ( isPairedData )
			{
				if ( table == null )
				{
					return -1;
				}
				double percent = table.lookup( 100.0 * t, link.getUnitSystem() );
				if ( percent == -Float.MAX_VALUE || Double.isNaN( percent ) )
				{
					return -1;
				}
				share = percent / 100.0;
			}
			else if ( t <= 0.5 )
			{
				share = 1.414 * Math.pow( t, 1.5 );
			}
			else
			{
				share = 1.0 - 1.414 * Math.pow( 1.0 - t, 1.5 );
			}
			share = Math.min( Math.max( share, previousArea ), 1.0 );
			double inflow = ( share - previousArea ) * unitVolume / seconds;
			previousArea = share;
			outflow = ca * inflow + ( 1.0 - ca ) * outflow;
			ordinates[i] = outflow;
		}
		countOut.value = count;
		out.array = ordinates;
		return 0;
	}

	// -- The subbasin's transform component -- //

	@Override
	public TransformMethod getRoutingType()
	{
		return getMethodType();
	}

	/**
	 * Reads the transform's entries of the subbasin's block: those after its "Transform" line (the
	 * whole list when it has none), up to the end of the block.
	 */
	@Override
	@SuppressWarnings( "unchecked" )
	public void applyConfiguration( List records )
	{
		ProjectContext.set( link );
		List<PropertyEntry> entries = records;
		for ( int i = 0; i < records.size(); i++ )
		{
			if ( records.get( i ) instanceof PropertyEntry entry && "Transform".equalsIgnoreCase( entry.keyword ) )
			{
				entries = records.subList( i + 1, records.size() );
				break;
			}
		}
		loadTransform( getMethodType().toString(), entries );
		for ( PropertyEntry entry : entries )
		{
			if ( entry.handled )
			{
				entry.processed = true;
			}
		}
	}

	@Override
	public int countValidationErrors()
	{
		ProjectContext.set( link );
		return validate();
	}

	/** A new run: the interval of the run, the ordinates made anew, no runoff to come. */
	@Override
	public void initialize()
	{
		super.initialize();
		Project2 run = getSimulation();
		if ( run != null )
		{
			setTimeInterval( run.getIntervalMinutes() );
		}
		reset();
	}

	@Override
	public void resetState()
	{
		reset();
	}

	/** Transforms the excess set for the step (setExcess); the runoff is kept for the step. */
	@Override
	public int advanceTimeStep( int timeStep, HecTime previousTime, int computeIntervalMinutes )
	{
		ProjectContext.set( link );
		if ( computeIntervalMinutes > 0 )
		{
			timeInterval = computeIntervalMinutes;
		}
		TimeStep step = TimeStep.of( previousTime, computeIntervalMinutes );
		int status = applyToUnit( step );
		recordStepValue( timeStep, recorder.getLast() );
		return status;
	}

	@Override
	public int processTable( String tableKey, List tableData )
	{
		return 0;
	}

	@Override
	public void printSummary( PrintWriter writer )
	{
		writeSummary( writer );
	}

	@Override
	public ModelResult getNumericResult( NumericMethodParameter type )
	{
		return null;
	}

	@Override
	protected void resetParameter( NumericMethodParameter parameter )
	{
	}

	@Override
	public int setNumericValue( NumericMethodParameter type, HecDouble value )
	{
		return 0;
	}

	@Override
	public ParamRange getParameterValue( NumericMethodParameter type )
	{
		return new ParamRange();
	}

	@Override
	public List getInputs()
	{
		return new ArrayList();
	}

	@Override
	public List getOutputs()
	{
		return new ArrayList();
	}

	@Override
	public List getStates()
	{
		return new ArrayList();
	}

	@Override
	public List getAlerts()
	{
		return new ArrayList();
	}

	/** The runoff of each step of the run, in the order computed. */
	public static class Recorder
	{
		private final List<Double> flows = new ArrayList<>();
		private double peak;

		public synchronized void record( TimeStep step, double flow )
		{
			flows.add( flow );
			peak = Math.max( peak, flow );
		}

		public synchronized double getLast()
		{
			return flows.isEmpty() ? 0.0 : flows.get( flows.size() - 1 );
		}

		public synchronized double getPeak()
		{
			return peak;
		}

		synchronized void clear()
		{
			flows.clear();
			peak = 0.0;
		}
	}
}
