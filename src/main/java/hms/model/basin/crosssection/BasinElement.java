package hms.model.basin.crosssection;

import hec.heclib.util.HecDouble;

import hms.ParamRange;
import hms.model.DoubleParameter;
import hms.model.Parameter2;
import hms.model.basin.RouteMethod;
import hms.model.data.DataSet;
import hms.model.data.PairedDataType;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the reach cross sections (eight-point, tabular): the reach's routing method it belongs
 * to (its context), the reach length, energy slope and main channel Manning's n every section has,
 * the children it tells of table changes, and the lock its setters hold. A parameter set through
 * assignParameter that changes is reported to onParameterChanged after the lock is released.
 * <p>
 * The two sections name the same things differently: the three parameters are lengthParam,
 * energySlopeParam and manningsNParam in one and lengthParameter, slopeParameter and
 * manningsParameter in the other (a section fills one trio), and each of the hydraulic questions
 * has a name in each (computeFlowArea and areaAt ...). The base answers under every name, each
 * pair giving the same answer, so a section overrides the name it uses.
 */
public abstract class BasinElement
{
	/** Held by the setters while they change the section. */
	protected final ReentrantLock lock = new ReentrantLock();

	protected DoubleParameter lengthParam;
	protected DoubleParameter energySlopeParam;
	protected DoubleParameter manningsNParam;

	protected DoubleParameter lengthParameter;
	protected DoubleParameter slopeParameter;
	protected DoubleParameter manningsParameter;

	/** The main channel n as the routing reads it. */
	protected double manningsValue;

	/** The most iterations a depth solve takes (as the basin's RootFinder allows). */
	protected int maxIterations = 100;
	/** The number of depth solves that ran out of iterations. */
	protected int dataContext;
	/** The largest error a depth solve ended with when it ran out of iterations. */
	protected double recordFields;

	private ReachContext context;
	private int unitSystem;
	private final List<Object> children = new ArrayList<>();

	protected BasinElement( ReachContext context )
	{
		this.context = context;
		this.unitSystem = context == null ? 2 : context.getUnitSystem();
	}

	/** A section of no reach, in the unit system. */
	protected BasinElement( int unitSystem )
	{
		this.unitSystem = unitSystem;
	}

	/**
	 * A section for the reach made from another: a section of the same kind gives its parameters
	 * (copied); the subclasses take what they need of another kind.
	 */
	protected BasinElement( ReachContext context, BasinElement template )
	{
		this( context );
		if ( template != null && template.getClass() == getClass() )
		{
			lengthParam = copy( template.lengthParam );
			energySlopeParam = copy( template.energySlopeParam );
			manningsNParam = copy( template.manningsNParam );
			lengthParameter = copy( template.lengthParameter );
			slopeParameter = copy( template.slopeParameter );
			manningsParameter = copy( template.manningsParameter );
			manningsValue = template.manningsValue;
		}
	}

	private static DoubleParameter copy( DoubleParameter p )
	{
		return p == null ? null : new DoubleParameter( p );
	}

	private DoubleParameter length()
	{
		return lengthParam != null ? lengthParam : lengthParameter;
	}

	private DoubleParameter slope()
	{
		return energySlopeParam != null ? energySlopeParam : slopeParameter;
	}

	private DoubleParameter mannings()
	{
		return manningsNParam != null ? manningsNParam : manningsParameter;
	}

	/** The reach's routing method; null for a section of no reach. */
	public ReachContext getContext()
	{
		return context;
	}

	public int getUnitSystem()
	{
		return unitSystem;
	}

	/** Moves the parameters to the unit system. */
	public synchronized void setUnits( int unitSystem )
	{
		this.unitSystem = unitSystem;
		for ( DoubleParameter p : new DoubleParameter[] { length(), slope(), mannings() } )
		{
			if ( p != null )
			{
				p.setUnits( unitSystem );
			}
		}
	}

	/** The kind of section (getType and getState are the same question). */
	public BasinState getType()
	{
		return getState();
	}

	public BasinState getState()
	{
		return getType();
	}

	// ------------------------------------------------------------------ parameters

	public DoubleParameter getLengthParameter()
	{
		return length();
	}

	public DoubleParameter getEnergySlopeParameter()
	{
		return slope();
	}

	public DoubleParameter getManningsParameter()
	{
		return mannings();
	}

	public ParamRange getLengthRange()
	{
		return length().getRange();
	}

	public ParamRange getEnergySlopeRange()
	{
		return slope().getRange();
	}

	public ParamRange getManningsNRange()
	{
		return mannings().getRange();
	}

	public ParamRange getMainChannelN()
	{
		return getManningsNRange();
	}

	public HecDouble getLength()
	{
		return length().getHecValue();
	}

	public HecDouble getSlope()
	{
		return slope().getHecValue();
	}

	public HecDouble getManningsN()
	{
		return mannings().getHecValue();
	}

	/** The energy slope as a number. */
	public double getEnergySlope()
	{
		return slope().getRange().value();
	}

	public int setLengthValue( HecDouble value )
	{
		return assignParameter( length(), value );
	}

	public int setLength( HecDouble value )
	{
		return setLengthValue( value );
	}

	public int setEnergySlopeValue( HecDouble value )
	{
		return assignParameter( slope(), value );
	}

	public int setSlope( HecDouble value )
	{
		return setEnergySlopeValue( value );
	}

	public int setManningsN( HecDouble value )
	{
		return assignParameter( mannings(), value );
	}

	/** Sets the parameter from its text; 0, or -3 when the text is no number. */
	protected int assignParameter( DoubleParameter parameter, String text )
	{
		HecDouble value;
		try
		{
			value = DoubleParameter.parse( text );
		}
		catch ( NumberFormatException e )
		{
			return -3;
		}
		return assignParameter( parameter, value );
	}

	/** Sets the parameter's value; a change is reported to onParameterChanged. 0 always. */
	protected int assignParameter( DoubleParameter parameter, HecDouble value )
	{
		boolean changed;
		lock.lock();
		try
		{
			changed = parameter.setValue( value );
		}
		finally
		{
			lock.unlock();
		}
		if ( changed )
		{
			onParameterChanged( parameter );
		}
		return 0;
	}

	protected abstract void onParameterChanged( Parameter2<?> parameter );

	/** Sets a parameter's value; the number of values set (setParameterValue, validateParameter). */
	public int setParameterValue( Parameter2<?> parameter, HecDouble value )
	{
		return validateParameter( parameter, value );
	}

	public int validateParameter( Parameter2<?> parameter, HecDouble value )
	{
		return setParameterValue( parameter, value );
	}

	/** The range of a parameter (getParameterValue, parameterRange). */
	public ParamRange getParameterValue( Parameter2<?> parameter )
	{
		return parameterRange( parameter );
	}

	public ParamRange parameterRange( Parameter2<?> parameter )
	{
		return getParameterValue( parameter );
	}

	/** The length, energy slope and main channel n parameters. */
	public List<Parameter2<?>> getAllParameters()
	{
		List<Parameter2<?>> all = new ArrayList<>();
		for ( DoubleParameter p : new DoubleParameter[] { length(), slope(), mannings() } )
		{
			if ( p != null )
			{
				all.add( p );
			}
		}
		return all;
	}

	/** The parameters by row of the section's parameter table: length, energy slope, main channel n. */
	public List<DoubleParameter> getRowParameters()
	{
		List<DoubleParameter> rows = new ArrayList<>();
		for ( DoubleParameter p : new DoubleParameter[] { length(), slope(), mannings() } )
		{
			if ( p != null )
			{
				rows.add( p );
			}
		}
		return rows;
	}

	/** The parameters shown in the section's component table; the base shows none of its own. */
	public List<DoubleParameter> getTableParameters()
	{
		return new ArrayList<>();
	}

	/** The parameters' keys now belong to a reach of the route method. */
	protected void updateReferences( RouteMethod route )
	{
		for ( DoubleParameter p : new DoubleParameter[] { length(), slope(), mannings() } )
		{
			if ( p != null && p.getKey() instanceof SectionParameter key )
			{
				key.updateReferences( route );
			}
		}
	}

	/** Takes the other section's length, slope and main channel n. */
	public synchronized void copyFrom( BasinElement other )
	{
		setLengthValue( other.getLength() );
		setEnergySlopeValue( other.getSlope() );
		setManningsN( other.getManningsN() );
	}

	// ------------------------------------------------------------------ children

	public void addChild( Object child )
	{
		synchronized ( children )
		{
			children.add( child );
		}
	}

	public void removeChild( Object child )
	{
		synchronized ( children )
		{
			children.remove( child );
		}
	}

	/** The children told of a renamed table. */
	protected List<BasinComponent> getChildren()
	{
		List<BasinComponent> found = new ArrayList<>();
		synchronized ( children )
		{
			for ( Object c : children )
			{
				if ( c instanceof BasinComponent b )
				{
					found.add( b );
				}
			}
		}
		return found;
	}

	/** The children told of changed tables. */
	protected List<Component> getComponents()
	{
		List<Component> found = new ArrayList<>();
		synchronized ( children )
		{
			for ( Object c : children )
			{
				if ( c instanceof Component b )
				{
					found.add( b );
				}
			}
		}
		return found;
	}

	// ------------------------------------------------------------------ life cycle

	/** Lets go of the children and the reach (release and dispose are the same). */
	public void release()
	{
		synchronized ( children )
		{
			children.clear();
		}
		context = null;
	}

	public void dispose()
	{
		release();
	}

	/** The section's data changed: its derived values are out of date. */
	protected void onChanged()
	{
		invalidateCache();
	}

	/** Tells the reach's routing that the section changed. */
	protected void invalidateCache()
	{
		if ( context != null )
		{
			context.invalidate();
		}
	}

	/** Reads the section's rows from its table; the base has no table (0). */
	protected int computeRows()
	{
		return 0;
	}

	/** Reads the section's rows from its table now, as a run does before it routes; the number read. */
	public int loadRows()
	{
		return computeRows();
	}

	/** The number of errors in the section; the base checks nothing of its own. */
	public int validate()
	{
		return 0;
	}

	// ------------------------------------------------------------------ tables

	/** Adds the tables the section reads to the data set; the base reads none. */
	public void attachTables( DataSet set )
	{
	}

	public void registerDataReferences( DataSet set )
	{
		attachTables( set );
	}

	/** A table was renamed; the number of references updated (the base refers to no table). */
	public int renameTable( String oldName, String newName, PairedDataType type )
	{
		return 0;
	}

	public int renameTableReference( String oldName, String newName, PairedDataType type )
	{
		return renameTable( oldName, newName, type );
	}

	/** A table was removed; the number of references cleared (the base refers to no table). */
	public int removeTable( String name, PairedDataType type )
	{
		return 0;
	}

	public int clearTableReference( String name, PairedDataType type )
	{
		return removeTable( name, type );
	}

	// ------------------------------------------------------------------ basin file

	/** Writes the length, energy slope and main channel n lines. */
	public synchronized void writeTo( PrintWriter writer )
	{
		for ( DoubleParameter p : new DoubleParameter[] { length(), slope(), mannings() } )
		{
			if ( p != null )
			{
				p.writeTo( writer );
			}
		}
	}

	/** Reads the section's entries (loadProperties and applyProperties are the same). */
	public void loadProperties( List<PropertyEntry> entries )
	{
		applyProperties( entries );
	}

	public void applyProperties( List<PropertyEntry> entries )
	{
		loadProperties( entries );
	}

	// ------------------------------------------------------------------ hydraulics

	/** Top width at the depth (computeConveyance, widthAt). */
	public double computeConveyance( double depth )
	{
		return widthAt( depth );
	}

	public double widthAt( double depth )
	{
		return computeConveyance( depth );
	}

	/** Wetted perimeter at the depth (computeArea, perimeterAt). */
	public double computeArea( double depth )
	{
		return perimeterAt( depth );
	}

	public double perimeterAt( double depth )
	{
		return computeArea( depth );
	}

	/** dQ/dA at the depth (computeSlope, flowPerArea). */
	public double computeSlope( double depth )
	{
		return flowPerArea( depth );
	}

	public double flowPerArea( double depth )
	{
		return computeSlope( depth );
	}

	/** Mean velocity at the depth (computeVelocity, velocityAt). */
	public double computeVelocity( double depth )
	{
		return velocityAt( depth );
	}

	public double velocityAt( double depth )
	{
		return computeVelocity( depth );
	}

	/** Flow area at the depth (computeFlowArea, areaAt). */
	public double computeFlowArea( double depth )
	{
		return areaAt( depth );
	}

	public double areaAt( double depth )
	{
		return computeFlowArea( depth );
	}

	/** The depth that carries the flow (solveDepth, stageAt). */
	public double solveDepth( double flow )
	{
		return stageAt( flow );
	}

	public double stageAt( double flow )
	{
		return solveDepth( flow );
	}
}
