package hms.model.basin.transform;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleArrayContainer;

import hms.ParamRange;
import hms.ParameterInfo;
import hms.model.DoubleParameter;
import hms.model.Parameter2;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BasinLink;
import hms.model.basin.ParameterBlock;
import hms.model.basin.clark.BasinTransform;
import hms.model.basin.mesh.TransformMethod;
import hms.model.data.DataComparators;
import hms.model.data.PairedDataType;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A transform that turns each step's excess into direct runoff through a unit hydrograph made
 * from its parameters (the SCS, Snyder, user-specified unit hydrograph and S-graph methods): the
 * parameters are those the subbasin's block gives after its "Transform" line, under the names
 * the method lists; the ordinates (the runoff of one unit of excess, 1 MM on KM2 or 1 IN on MI2,
 * at the end of each step after it) are made once per run for the run's interval and convolved
 * with the excess step by step (BasinTransform.clampOrdinates).
 */
public abstract class UnitGraphTransform extends BasinTransform
{
	protected final ParameterBlock block;
	private double[] ordinates;
	private int ordinateInterval;

	protected UnitGraphTransform( BasinLink ownerLink, String... names )
	{
		super( ownerLink );
		block = new ParameterBlock( names );
	}

	/** A paired data table renamed: the table the parameter names follows when it is of that type; 1 when it did. */
	protected int renameTable( String name, PairedDataType type, String oldName, String newName, PairedDataType tableType )
	{
		if ( tableType != type || !DataComparators.nameComparator().equals( oldName, block.getText( name ) ) )
			return 0;
		setText( name, newName );
		return 1;
	}

	/**
	 * The unit hydrograph for the interval (minutes), one ordinate per step; null when the
	 * parameters do not give one.
	 */
	protected abstract double[] makeOrdinates( int intervalMinutes );

	/** The volume of one unit of excess on the subbasin (M3 or FT3). */
	protected double unitVolume()
	{
		double area = getBasinLink().getArea().getHecValue().value();
		return getBasinLink().getUnitSystem() == 1 ? area * 27878400.0 / 12.0 : area * 1000.0;
	}

	/**
	 * Ordinates of the dimensionless or shaped hydrograph at the end of each step, scaled so
	 * that they hold one unit of excess (their sum times the step is the unit volume); null
	 * when they hold nothing.
	 */
	protected double[] scaleToUnitVolume( double[] shape, int intervalMinutes )
	{
		double sum = 0.0;
		for ( double v : shape )
			sum += v;
		if ( !( sum > 0.0 ) )
			return null;
		double factor = unitVolume() / ( intervalMinutes * 60.0 * sum );
		double[] result = new double[shape.length];
		for ( int i = 0; i < shape.length; i++ )
			result[i] = shape[i] * factor;
		return result;
	}

	/** The method's parameters as the basin file names them. */
	public ParameterBlock getParameters()
	{
		return block;
	}

	public double getValue( String name, double fallback )
	{
		return block.getValue( name, fallback );
	}

	public String getText( String name )
	{
		return block.getText( name );
	}

	public void setValue( String name, double value )
	{
		block.setValue( name, value );
		markDirty();
	}

	/** Sets the parameter's text (a number, a method or a table name) as the transform tab gives it. */
	public void setText( String name, String text )
	{
		block.setText( name, text );
		markDirty();
	}

	@Override
	public boolean isTimeSeriesBased()
	{
		return false;
	}

	/** The number of the method's parameters that give no ordinates (0 when they do). */
	@Override
	public int validate()
	{
		return makeOrdinates( getTimeInterval() ) == null ? 1 : 0;
	}

	@Override
	public void applyParameters( List<PropertyEntry> props )
	{
		block.read( props );
	}

	@Override
	public int loadTransform( String methodTag, List<PropertyEntry> props )
	{
		setModelType( TransformMethod.fromName( methodTag ) );
		applyParameters( props );
		setLoaded( true );
		return 0;
	}

	@Override
	public void writeParameters( PrintWriter out )
	{
		block.write( out );
	}

	@Override
	public void reset()
	{
		super.reset();
		ordinates = null;
	}

	@Override
	protected double[] computeOrdinates()
	{
		int interval = getTimeInterval();
		if ( ordinates == null || ordinateInterval != interval )
		{
			ordinates = makeOrdinates( interval );
			ordinateInterval = interval;
			setOrdinates( ordinates );
		}
		return ordinates;
	}

	/** Adds the step's excess times the ordinates to the runoff to come; -1 without ordinates. */
	@Override
	public int applyToUnit( TimeStep step )
	{
		double[] unit = computeOrdinates();
		if ( unit == null )
			return -1;
		doubleArrayContainer holder = new doubleArrayContainer();
		double flow = clampOrdinates( values, step.getIntervalMinutes(), unit, holder );
		values = holder.array;
		getRecorder().record( step, flow );
		return 0;
	}

	@Override
	public double getDischarge()
	{
		return getPeak();
	}

	@Override
	public int setParameter( Parameter2<?> model, HecDouble value )
	{
		if ( model == null || !has( model.getName() ) )
			return 0;
		setValue( model.getName(), value.value() );
		return 1;
	}

	private boolean has( String name )
	{
		for ( String n : block.getNames() )
			if ( n.equalsIgnoreCase( name ) )
				return true;
		return false;
	}

	@Override
	public ParamRange getParameter( Parameter2<?> model )
	{
		ParamRange range = new ParamRange();
		if ( model != null && block.has( model.getName() ) )
			range.setValue( block.getValue( model.getName(), 0.0 ) );
		return range;
	}

	@Override
	public ParameterOwner findParameterOwner( DoubleParameter model )
	{
		return model != null && has( model.getName() ) ? this : null;
	}

	@Override
	public List<DoubleParameter> getRequiredParams()
	{
		return new ArrayList<>();
	}

	@Override
	public List<DoubleParameter> getOptionalParams()
	{
		return new ArrayList<>();
	}

	@Override
	public List<Parameter2<?>> getParamList()
	{
		return new ArrayList<>();
	}

	@Override
	public List<DoubleParameter> getDerivedParams()
	{
		return new ArrayList<>();
	}

	@Override
	public ParameterInfo getParameterInfo( DoubleParameter model )
	{
		return new ParameterInfo( getParameter( model ) );
	}

	@Override
	public List<DoubleParameter> getSfParams()
	{
		return new ArrayList<>();
	}

	/** Takes the parameters of a transform of the same method. */
	@Override
	public void copyFrom( BasinTransform input )
	{
		if ( input instanceof UnitGraphTransform other && other.getMethodType() == getMethodType() )
		{
			for ( String name : block.getNames() )
			{
				String text = other.block.getText( name );
				if ( text != null )
					block.setText( name, text );
			}
			markDirty();
		}
	}

	/** Linear interpolation in a table of increasing x; the ends beyond it. */
	protected static double interpolate( double[] x, double[] y, double at )
	{
		if ( at <= x[0] )
			return y[0];
		for ( int i = 1; i < x.length; i++ )
		{
			if ( at <= x[i] )
				return y[i - 1] + ( y[i] - y[i - 1] ) * ( at - x[i - 1] ) / ( x[i] - x[i - 1] );
		}
		return y[y.length - 1];
	}
}
