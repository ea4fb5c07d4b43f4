package hms.model.basin.surface;

import hec.heclib.util.HecTime;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParamRange;
import hms.model.TimeStep;
import hms.model.basin.BasinLink;
import hms.model.basin.ParameterBlock;
import hms.util.Formatter;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.function.Consumer;

/**
 * The Pak and Lee infiltration limit of a burned subbasin (BoundaryType.PAK_LEE): after the burn
 * date the burned percent of the subbasin infiltrates at its initial rate (the dry, water
 * repellent burned soil) until rain of at least the rain intensity threshold wets it; wetted, it
 * infiltrates at the maximum rate until it has had no such rain for the dry duration (hours) and
 * is repellent again. The unburned rest infiltrates at the maximum rate, so the limit is the
 * area-weighted rate f·burned + (1 − f)·maximum with f the percent burned / 100. Before the burn
 * date there is no limit. The settings are kept in the surface's parameter block (the basin
 * file's lines), so they are saved with the subbasin.
 */
public class BurnInfiltrationLimit extends InfiltrationLimit
{
	public static final String BURN_DATE = "Burn Date";
	public static final String PERCENT_BURN = "Percent Burned";
	public static final String INITIAL_RATE = "Initial Rate";
	public static final String MAXIMUM_RATE = "Maximum Rate";
	public static final String RAIN_THRESHOLD = "Rain Intensity Threshold";
	public static final String DRY_DURATION = "Dry Duration";

	/** The names the limit keeps in a parameter block, in the order of its lines. */
	public static final String[] NAMES = { BURN_DATE, PERCENT_BURN, INITIAL_RATE, MAXIMUM_RATE, RAIN_THRESHOLD,
		DRY_DURATION };

	private final ParameterBlock block;

	/** Values taken by updateScale for a run. */
	private LocalDateTime start;
	private double fraction;
	private double initial;
	private double maximum;
	private double threshold;
	private double dryHours;
	/** The last time of the run with rain at or above the threshold; null while not wetted. */
	private LocalDateTime lastWet;

	public BurnInfiltrationLimit( LimiterOwner owner, ParameterBlock block )
	{
		super( owner );
		this.block = block;
	}

	@Override
	public BoundaryType getType()
	{
		return BoundaryType.PAK_LEE;
	}

	private int unitSystem()
	{
		BasinLink element = getOwner() == null ? null : getOwner().getElement();
		return element == null ? 0 : element.getUnitSystem();
	}

	private ParamRange range( String name )
	{
		ParamRange range;
		if ( PERCENT_BURN.equals( name ) )
			range = new ParamRange( 0.0, 100.0, 2, Dimension2.NON_DIMENSIONAL, "%", "%" );
		else if ( DRY_DURATION.equals( name ) )
			range = new ParamRange( 0.0, Double.MAX_VALUE, 2, Dimension2.NON_DIMENSIONAL, "HR", "HR" );
		else
		{
			range = new ParamRange( 0.0, 1000.0, 2, Dimension2.LENGTH_SHORT, "MM/HR", "IN/HR" );
			range.setUnitSystem( unitSystem() );
		}
		String text = block.getText( name );
		if ( text != null && !text.isEmpty() )
			range.parse( text );
		return range;
	}

	/** The burn date at its midnight; null when none is given. */
	public LocalDateTime getBurnDate()
	{
		String text = block.getText( BURN_DATE );
		if ( text == null || text.isBlank() )
			return null;
		return new HecTime( text ).getLocalDateTime().toLocalDate().atStartOfDay();
	}

	public ParamRange getPercentBurn()
	{
		return range( PERCENT_BURN );
	}

	public ParamRange getInitialRate()
	{
		return range( INITIAL_RATE );
	}

	public ParamRange getMaximumRate()
	{
		return range( MAXIMUM_RATE );
	}

	public ParamRange getRainThreshold()
	{
		return range( RAIN_THRESHOLD );
	}

	public ParamRange getDryDuration()
	{
		return range( DRY_DURATION );
	}

	public void setBurnDate( LocalDate date )
	{
		String text = date == null ? "" : Formatter.format( date.atStartOfDay() );
		if ( text.equals( block.getText( BURN_DATE ) == null ? "" : block.getText( BURN_DATE ) ) )
			return;
		lock.lock();
		try
		{
			block.setText( BURN_DATE, text );
		}
		finally
		{
			lock.unlock();
		}
		LocalDateTime burnDate = getBurnDate();
		fire( l -> l.onBurnDateChanged( burnDate ) );
	}

	public int setPercentBurn( String text )
	{
		return set( PERCENT_BURN, text, l -> l.onPercentBurnChanged( getPercentBurn() ) );
	}

	public int setInitialRate( String text )
	{
		return set( INITIAL_RATE, text, l -> l.onInitialRateChanged( getInitialRate() ) );
	}

	public int setMaximumRate( String text )
	{
		return set( MAXIMUM_RATE, text, l -> l.onMaximumRateChanged( getMaximumRate() ) );
	}

	public int setRainThreshold( String text )
	{
		return set( RAIN_THRESHOLD, text, l -> l.onRainThresholdChanged( getRainThreshold() ) );
	}

	public int setDryDuration( String text )
	{
		return set( DRY_DURATION, text, l -> l.onDryDurationChanged( getDryDuration() ) );
	}

	/**
	 * Sets the value from its text: -1 (nothing changes) when the text is no number, else the
	 * range check; a changed value is told to the listeners after the lock is released.
	 */
	private int set( String name, String text, Consumer<BurnModelListener> callback )
	{
		ParamRange range = range( name );
		String before = range.toString();
		int status;
		lock.lock();
		try
		{
			status = range.parse( text );
			if ( status == -1 )
				return status;
			block.setText( name, text );
		}
		finally
		{
			lock.unlock();
		}
		if ( !before.equals( range.toString() ) )
			fire( callback );
		return status;
	}

	private void fire( Consumer<BurnModelListener> callback )
	{
		fireChanged();
		BasinLink element = getOwner() == null ? null : getOwner().getElement();
		if ( element != null && element.getBasin() != null )
			element.getBasin().setModified( true );
		for ( LimiterListener l : getListeners() )
		{
			if ( l instanceof BurnModelListener b )
				callback.accept( b );
		}
	}

	private static double value( ParamRange range, double fallback )
	{
		return range.isSet() ? range.getValue().value() : fallback;
	}

	/** Takes the settings for the run; the burned soil starts dry. */
	@Override
	public void updateScale()
	{
		super.updateScale();
		start = getBurnDate();
		fraction = value( getPercentBurn(), 0.0 ) / 100.0;
		initial = value( getInitialRate(), 0.0 );
		maximum = value( getMaximumRate(), initial );
		threshold = value( getRainThreshold(), 0.0 );
		dryHours = value( getDryDuration(), 0.0 );
		lastWet = null;
	}

	/** The burn limit reads no series: its state follows the rain rateAt is given. */
	@Override
	void loadRateTable( TimeStep step )
	{
		if ( start == null )
			updateScale();
	}

	/**
	 * The limit at the time for rain of the given intensity (in the rates' units): none before the
	 * burn date, else the burned part at the initial rate while dry and at the maximum rate while
	 * wetted (rain at or above the threshold within the dry duration), the unburned part at the
	 * maximum rate.
	 */
	@Override
	public double rateAt( LocalDateTime date, double precip, double flow )
	{
		if ( start == null || date.isBefore( start ) )
			return 1.0e10;
		if ( precip >= threshold && precip > 0.0 )
			lastWet = date;
		boolean wetted = lastWet != null
			&& Duration.between( lastWet, date ).toMinutes() < dryHours * 60.0;
		double burned = wetted ? maximum : initial;
		return fraction * burned + ( 1.0 - fraction ) * maximum;
	}

	@Override
	protected void readProperties( List<PropertyEntry> entries )
	{
		block.read( entries );
	}

	@Override
	protected void printSummary( PrintWriter writer )
	{
		writer.println( "     Infiltration Limit: " + getType() );
		for ( String name : NAMES )
		{
			String text = block.getText( name );
			if ( text != null && !text.isBlank() )
				writer.println( "     " + name + ": " + text );
		}
	}

	@Override
	protected void setPrecision( int decimals )
	{
		// the values keep the text they were given; the ranges are made with two decimals
	}

	/** Each value not given or out of its range is one error (49450, the limiter's rate message). */
	@Override
	protected int validate( MessageLog log )
	{
		int total = 0;
		Object[] args = { getOwner().getElement().getName() };
		if ( getBurnDate() == null )
		{
			log.addMessage( 49450, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			total++;
		}
		for ( ParamRange range : List.of( getPercentBurn(), getInitialRate(), getMaximumRate(), getRainThreshold(),
			getDryDuration() ) )
		{
			if ( !range.isSet() || range.checkRange() != 0 )
			{
				log.addMessage( range.isSet() ? 49451 : 49450, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
				total++;
			}
		}
		return total;
	}
}
