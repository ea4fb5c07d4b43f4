package hms.model.basin.greenampt;

import hms.ParamRange;
import hms.model.DoubleParameter;
import hms.model.Parameter2;
import hms.model.basin.BasinLink;
import hms.model.basin.ParameterBlock;
import hms.model.basin.loss.LossParameters;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The SCS curve-number loss of one subbasin. The potential retention S follows from the curve
 * number (S = 1000 / CN - 10 inches; in SI units, where the owner's unit system is 2, times 25.4
 * for millimetres), the initial abstraction Ia is 0.2 S unless given. Over the run the cumulative
 * excess of the pervious area is Pe = (P - Ia)^2 / (P - Ia + S) for cumulative precipitation P
 * above Ia, and 0 below it; the step's excess is the growth of Pe plus all the water that falls on
 * the impervious area, and the rest of the step's water is loss.
 */
public class ScsModel extends LossModel
{
	private double curveNumber = -1.0;
	/** Negative until given: then 0.2 S is used. */
	private double initialAbstraction = -1.0;
	private double imperviousFraction;
	private boolean computing;

	private double cumulativePrecipitation;
	private double cumulativeExcess;

	public ScsModel( BasinLink owner )
	{
		super( owner );
	}

	/** A computing copy of the source's parameters for the owner. */
	public ScsModel( ScsModel source, BasinLink owner )
	{
		super( source, owner );
		copyFrom( source );
	}

	/** A model with the parameters a subbasin's loss component read from its basin file. */
	public ScsModel( LossParameters parameters, BasinLink owner )
	{
		super( owner );
		setParameters( parameters );
	}

	/** Takes the curve number, initial abstraction and percent impervious area of the component. */
	public void setParameters( LossParameters parameters )
	{
		curveNumber = parameters.getValue( LossParameters.CURVE_NUMBER, -1.0 );
		initialAbstraction = parameters.getValue( LossParameters.INITIAL_ABSTRACTION, -1.0 );
		imperviousFraction = parameters.getImperviousFraction();
	}

	@Override
	public LossMethodType getMethodType()
	{
		return LossMethodType.SCS_LOSS;
	}

	@Override
	public void createAccumulator()
	{
		accumulator = new LossAccumulator( this );
	}

	@Override
	public List<? extends Parameter2<?>> getAllParameters()
	{
		List<Parameter2<?>> list = new ArrayList<>();
		if ( imperviousParam != null )
			list.add( imperviousParam );
		return list;
	}

	public synchronized void copyFrom( ScsModel source )
	{
		super.copyFrom( source );
		curveNumber = source.curveNumber;
		initialAbstraction = source.initialAbstraction;
		imperviousFraction = source.imperviousFraction;
	}

	public void setComputing( boolean computing )
	{
		this.computing = computing;
	}

	public boolean isComputing()
	{
		return computing;
	}

	public void setCurveNumber( double curveNumber )
	{
		this.curveNumber = curveNumber;
	}

	public double getCurveNumber()
	{
		return curveNumber;
	}

	/** The initial abstraction in the owner's depth unit (inches, or millimetres in SI). */
	public void setInitialAbstraction( double depth )
	{
		this.initialAbstraction = depth;
	}

	public double getInitialAbstraction()
	{
		return initialAbstraction >= 0.0 ? initialAbstraction : 0.2 * getCapacity();
	}

	public void setImperviousFraction( double fraction )
	{
		this.imperviousFraction = fraction;
	}

	private boolean isMetric()
	{
		return owner != null && owner.getUnitSystem() == 2;
	}

	/** The potential retention S in the owner's depth unit. */
	@Override
	public double getCapacity()
	{
		double s = 1000.0 / curveNumber - 10.0;
		return isMetric() ? s * 25.4 : s;
	}

	/** The curve number not given or not above 0 and up to 100 is reported; the number of such errors. */
	@Override
	public int countErrors()
	{
		return reportInvalid( LossParameters.CURVE_NUMBER, curveNumber != -1.0, curveNumber > 0.0 && curveNumber <= 100.0 );
	}

	/**
	 * The step's water is its precipitation plus the storage that reaches the soil with it (the
	 * surface water released in the step); -1 when the curve number is not above 0 and up to 100.
	 */
	@Override
	public int computeLoss( LocalDateTime time, double precipitation, double storage )
	{
		if ( curveNumber <= 0.0 || curveNumber > 100.0 )
			return -1;
		double water = Math.max( precipitation, 0.0 ) + Math.max( storage, 0.0 );
		cumulativePrecipitation += water;
		double s = getCapacity();
		double ia = getInitialAbstraction();
		double pe = 0.0;
		if ( cumulativePrecipitation > ia )
		{
			double d = cumulativePrecipitation - ia;
			pe = d * d / ( d + s );
		}
		double perviousExcess = Math.max( pe - cumulativeExcess, 0.0 );
		cumulativeExcess = pe;
		excess = imperviousFraction * water + ( 1.0 - imperviousFraction ) * perviousExcess;
		loss = water - excess;
		alpha = water > 0.0 ? excess / water : 0.0;
		return 0;
	}

	/** The run ended: the next run starts with no precipitation counted. */
	public void finish()
	{
		cumulativePrecipitation = 0.0;
		cumulativeExcess = 0.0;
		excess = 0.0;
		loss = 0.0;
		alpha = 0.0;
	}

	/** The model is discarded: its listeners are dropped and its state cleared. */
	public void release()
	{
		dispose();
		finish();
	}

	/** Takes the parameters the loss entry's block gives; 0 when one was read, -1 otherwise. */
	public int applyLossRecord( String value, List<PropertyEntry> entries )
	{
		ParameterBlock block = new ParameterBlock( LossParameters.PERCENT_IMPERVIOUS, LossParameters.CURVE_NUMBER,
			LossParameters.INITIAL_ABSTRACTION );
		if ( block.read( entries ) == 0 )
			return -1;
		curveNumber = block.getValue( LossParameters.CURVE_NUMBER, curveNumber );
		initialAbstraction = block.getValue( LossParameters.INITIAL_ABSTRACTION, initialAbstraction );
		imperviousFraction = block.getValue( LossParameters.PERCENT_IMPERVIOUS, imperviousFraction * 100.0 ) / 100.0;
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
		out.println( LossParameters.CURVE_NUMBER + ": " + curveNumber );
		out.println( LossParameters.INITIAL_ABSTRACTION + ": " + getInitialAbstraction() );
		out.println( LossParameters.PERCENT_IMPERVIOUS + ": " + imperviousFraction * 100.0 );
		return 0;
	}

	@Override
	public ParamRange getParameterRange( Parameter2<?> parameter )
	{
		return parameter instanceof DoubleParameter ? ( (DoubleParameter)parameter ).getRange() : null;
	}
}
