package hms.model.basin.greenampt;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.DoubleParameter;
import hms.model.Parameter2;
import hms.model.basin.BasinLink;
import hms.model.basin.loss.LossParameters;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The initial and constant loss of one subbasin: the soil first takes all the water until the
 * initial loss is satisfied, then loses water at the constant rate; what it cannot take on the
 * pervious area, with all the water on the impervious area, is excess. Depths are in the unit
 * system the parameters are given in.
 */
public class InitialConstantLoss extends LossModel
{
	private final ParamRange initialLoss = new ParamRange( 0.0, 10000.0, 2, Dimension2.LENGTH_SHORT, "MM", "IN" );
	private final ParamRange constantRate = new ParamRange( 0.0, 10000.0, 2, Dimension2.LENGTH_SHORT, "MM/HR",
		"IN/HR" );
	private final ParamRange percentImpervious = new ParamRange( 0.0, 100.0, 2, Dimension2.NON_DIMENSIONAL, "%", "%" );

	private double initialTaken;

	public InitialConstantLoss( BasinLink owner )
	{
		super( owner );
	}

	/** A computing copy of the source's parameters for the owner. */
	public InitialConstantLoss( InitialConstantLoss source, BasinLink owner )
	{
		super( source, owner );
		update( source );
	}

	@Override
	public LossMethodType getMethodType()
	{
		return LossMethodType.INITIAL_CONSTANT;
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

	/** Takes the parameters of another initial and constant loss; the state of the run is kept. */
	public synchronized void update( BasinElement element )
	{
		if ( element instanceof InitialConstantLoss source )
		{
			initialLoss.set( source.initialLoss );
			constantRate.set( source.constantRate );
			percentImpervious.set( source.percentImpervious );
		}
	}

	/** Takes the parameters the subbasin's loss component read from the basin file. */
	public void setParameters( LossParameters p )
	{
		set( initialLoss, p.getText( LossParameters.INITIAL_LOSS ) );
		set( constantRate, p.getText( LossParameters.CONSTANT_RATE ) );
		set( percentImpervious, p.getText( LossParameters.PERCENT_IMPERVIOUS ) );
	}

	public ParamRange getInitialLoss()
	{
		return initialLoss;
	}

	public ParamRange getConstantRate()
	{
		return constantRate;
	}

	public ParamRange getPercentImpervious()
	{
		return percentImpervious;
	}

	/** Each parameter not given or out of its range is reported; the number of such errors. */
	@Override
	public int countErrors()
	{
		return reportInvalid( LossParameters.INITIAL_LOSS, initialLoss ) + reportInvalid( LossParameters.CONSTANT_RATE, constantRate )
			+ reportInvalid( LossParameters.PERCENT_IMPERVIOUS, percentImpervious );
	}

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

		double water = Math.max( precipitation, 0.0 ) + Math.max( storage, 0.0 );
		double remaining = Math.max( valueOf( initialLoss ) - initialTaken, 0.0 );
		double toInitial = Math.min( water, remaining );
		initialTaken += toInitial;
		// once the initial loss is satisfied the rest of the step loses at the constant rate
		double constant = initialTaken >= valueOf( initialLoss ) ? Math.min( water - toInitial,
			valueOf( constantRate ) * hours ) : 0.0;
		capacity = remaining + valueOf( constantRate ) * hours;
		double taken = toInitial + constant;
		double impervious = valueOf( percentImpervious ) / 100.0;
		excess = impervious * water + ( 1.0 - impervious ) * ( water - taken );
		loss = water - excess;
		alpha = water > 0.0 ? excess / water : 0.0;
		return 0;
	}

	/** The depth the soil could take in the last step. */
	@Override
	public double getCapacity()
	{
		return capacity;
	}

	/** The run ended: the next run starts with the initial loss unsatisfied. */
	public void finish()
	{
		initialTaken = 0.0;
		lastTime = null;
		excess = 0.0;
		loss = 0.0;
		alpha = 0.0;
		capacity = 0.0;
	}

	/** Takes the parameters the loss entry's block gives; 0 when one was read, -1 otherwise. */
	public int applyLossRecords( String value, List<PropertyEntry> entries )
	{
		LossParameters p = new LossParameters( LossMethodType.INITIAL_CONSTANT );
		if ( !p.read( entries ) )
			return -1;
		setParameters( p );
		return 0;
	}

	@Override
	public boolean applyLossRecords( List<PropertyEntry> entries )
	{
		return applyLossRecords( "", entries ) == 0;
	}

	@Override
	public int readProperties( String name, List<PropertyEntry> entries )
	{
		return applyLossRecords( name, entries ) == 0 ? 1 : 0;
	}

	@Override
	public synchronized int writeReport( PrintWriter out )
	{
		out.println( LossParameters.INITIAL_LOSS + ": " + initialLoss );
		out.println( LossParameters.CONSTANT_RATE + ": " + constantRate );
		out.println( LossParameters.PERCENT_IMPERVIOUS + ": " + percentImpervious );
		return 0;
	}

	@Override
	public ParamRange getParameterRange( Parameter2<?> parameter )
	{
		return parameter instanceof DoubleParameter ? ( (DoubleParameter)parameter ).getRange() : null;
	}
}
