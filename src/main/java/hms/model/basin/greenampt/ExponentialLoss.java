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
 * The exponential loss of one subbasin: the loss rate falls as the loss accumulates. With the
 * cumulative loss L (inches), the initial range R, the initial coefficient K0, the coefficient
 * ratio r and the precipitation exponent e, the coefficient is K = K0 / r^(L / 10) plus, while L is
 * within the initial range, the extra 0.2 R (1 - L / R)^2; the loss rate is K times the rainfall
 * rate (in/hr) to the power e, never more than the rainfall. The formula works in inches; in SI
 * units (the owner's unit system 2) depths are converted from and back to millimetres.
 */
public class ExponentialLoss extends LossModel
{
	public static final String INITIAL_RANGE = "Initial Range";
	public static final String INITIAL_COEFFICIENT = "Initial Coefficient";
	public static final String COEFFICIENT_RATIO = "Coefficient Ratio";
	public static final String PRECIPITATION_EXPONENT = "Precipitation Exponent";

	private final ParamRange initialRange = new ParamRange( 0.0, 10000.0, 2, Dimension2.LENGTH_SHORT, "MM", "IN" );
	private final ParamRange initialCoefficient = new ParamRange( 0.0, 100.0, 3, Dimension2.NON_DIMENSIONAL, "", "" );
	private final ParamRange coefficientRatio = new ParamRange( 1.0, 100.0, 3, Dimension2.NON_DIMENSIONAL, "", "" );
	private final ParamRange precipitationExponent = new ParamRange( 0.0, 1.0, 3, Dimension2.NON_DIMENSIONAL, "",
		"" );
	private final ParamRange percentImpervious = new ParamRange( 0.0, 100.0, 2, Dimension2.NON_DIMENSIONAL, "%", "%" );

	/** The cumulative loss of the run, in inches. */
	private double cumulativeLoss;

	public ExponentialLoss( BasinLink owner )
	{
		super( owner );
	}

	/** A computing copy of the source's parameters for the owner. */
	public ExponentialLoss( ExponentialLoss source, BasinLink owner )
	{
		super( source, owner );
		update( source );
	}

	@Override
	public LossMethodType getMethodType()
	{
		return LossMethodType.EXPONENTIAL;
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

	/** Takes the parameters of another exponential loss; the state of the run is kept. */
	public synchronized void update( BasinElement element )
	{
		if ( element instanceof ExponentialLoss source )
		{
			initialRange.set( source.initialRange );
			initialCoefficient.set( source.initialCoefficient );
			coefficientRatio.set( source.coefficientRatio );
			precipitationExponent.set( source.precipitationExponent );
			percentImpervious.set( source.percentImpervious );
		}
	}

	/** Takes the parameters the subbasin's loss component read from the basin file. */
	public void setParameters( LossParameters p )
	{
		set( initialRange, p.getText( INITIAL_RANGE ) );
		set( initialCoefficient, p.getText( INITIAL_COEFFICIENT ) );
		set( coefficientRatio, p.getText( COEFFICIENT_RATIO ) );
		set( precipitationExponent, p.getText( PRECIPITATION_EXPONENT ) );
		set( percentImpervious, p.getText( LossParameters.PERCENT_IMPERVIOUS ) );
	}

	private double inchesPerUnit()
	{
		return owner != null && owner.getUnitSystem() == 2 ? 1.0 / 25.4 : 1.0;
	}

	/**
	 * The step's water is its precipitation plus the storage released to the soil in the step.
	 * The step's length is the time since the previous step's time, or the interval when the
	 * times do not give it. -1 when the coefficient ratio is below 1.
	 */
	@Override
	public int computeLoss( LocalDateTime time, double precipitation, double storage )
	{
		double ratio = valueOf( coefficientRatio );
		if ( ratio < 1.0 )
			return -1;
		double hours = intervalMinutes / 60.0;
		if ( time != null && lastTime != null && time.isAfter( lastTime ) )
			hours = Duration.between( lastTime, time ).toSeconds() / 3600.0;
		lastTime = time;

		double toInches = inchesPerUnit();
		double water = Math.max( precipitation, 0.0 ) + Math.max( storage, 0.0 );
		double rangeInches = valueOf( initialRange ) * toInches;
		double k = valueOf( initialCoefficient ) / Math.pow( ratio, cumulativeLoss / 10.0 );
		if ( rangeInches > 0.0 && cumulativeLoss < rangeInches )
		{
			double f = 1.0 - cumulativeLoss / rangeInches;
			k += 0.2 * rangeInches * f * f;
		}
		double rate = hours > 0.0 ? water * toInches / hours : 0.0;
		double lossRate = k * Math.pow( rate, valueOf( precipitationExponent ) );
		capacity = lossRate * hours / toInches;
		double taken = Math.min( water, capacity );
		double impervious = valueOf( percentImpervious ) / 100.0;
		excess = impervious * water + ( 1.0 - impervious ) * ( water - taken );
		loss = water - excess;
		cumulativeLoss += loss * toInches;
		alpha = water > 0.0 ? excess / water : 0.0;
		return 0;
	}

	/** The depth the soil could take in the last step. */
	@Override
	public double getCapacity()
	{
		return capacity;
	}

	/** The run ended: the next run starts with no loss counted. */
	public void finish()
	{
		cumulativeLoss = 0.0;
		lastTime = null;
		excess = 0.0;
		loss = 0.0;
		alpha = 0.0;
		capacity = 0.0;
	}

	/** Takes the parameters the loss entry's block gives; 0 when one was read, -1 otherwise. */
	public int applyLossRecords( String value, List<PropertyEntry> entries )
	{
		LossParameters p = new LossParameters( LossMethodType.EXPONENTIAL );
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
		out.println( INITIAL_RANGE + ": " + initialRange );
		out.println( INITIAL_COEFFICIENT + ": " + initialCoefficient );
		out.println( COEFFICIENT_RATIO + ": " + coefficientRatio );
		out.println( PRECIPITATION_EXPONENT + ": " + precipitationExponent );
		out.println( LossParameters.PERCENT_IMPERVIOUS + ": " + percentImpervious );
		return 0;
	}

	@Override
	public ParamRange getParameterRange( Parameter2<?> parameter )
	{
		return parameter instanceof DoubleParameter ? ( (DoubleParameter)parameter ).getRange() : null;
	}
}
