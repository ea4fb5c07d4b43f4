package hms.model.basin.lossrate;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.DoubleParameter;
import hms.model.Parameter2;
import hms.model.basin.BasinLink;
import hms.model.basin.greenampt.BasinElement;
import hms.model.basin.greenampt.LossModel;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.loss.LossParameters;
import hms.model.data.GridType;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The deficit and constant loss of one subbasin. The soil has a moisture deficit, starting at the
 * initial deficit: in a step it takes the step's water up to its deficit plus the constant rate
 * times the step, and it percolates at the constant rate all the step, so its deficit shrinks by
 * what it took and grows by what percolated, never beyond the maximum deficit (between storms it
 * drains back toward the maximum). Water on the impervious area is all excess. Depths are in the
 * unit system the parameters are given in. The linear deficit and constant loss percolates at the
 * constant rate times the share of the maximum deficit the soil holds (maximum less deficit, over
 * the maximum), so a dry soil percolates nothing and a full one at the constant rate.
 */
public class DeficitConstantLoss extends LossModel
{
	private final ParamRange initialDeficit = new ParamRange( 0.0, 10000.0, 2, Dimension2.LENGTH_SHORT, "MM", "IN" );
	private final ParamRange maximumDeficit = new ParamRange( 0.0, 10000.0, 2, Dimension2.LENGTH_SHORT, "MM", "IN" );
	private final ParamRange percolationRate = new ParamRange( 0.0, 10000.0, 2, Dimension2.LENGTH_SHORT, "MM/HR",
		"IN/HR" );
	private final ParamRange percentImpervious = new ParamRange( 0.0, 100.0, 2, Dimension2.NON_DIMENSIONAL, "%", "%" );

	/** Scales a gridded input's cell values are multiplied by (1 unless set). */
	private double initialDeficitScale = 1.0;
	private double maximumDeficitScale = 1.0;
	private double percolationScale = 1.0;
	private double imperviousScale = 1.0;
	private boolean gridded;
	/** Linear deficit and constant: the soil percolates in proportion to the water it holds. */
	private boolean linear;

	/** The subbasin's loss parameters the values came from: what the basin file keeps and a run starts from. */
	private LossParameters lossParameters;

	private boolean started;
	private double deficit;
	private double percolation;

	public DeficitConstantLoss( BasinLink owner )
	{
		super( owner );
	}

	/** A computing copy of the source's parameters for the owner. */
	public DeficitConstantLoss( DeficitConstantLoss source, BasinLink owner )
	{
		super( source, owner );
		update( source );
	}

	@Override
	public LossMethodType getMethodType()
	{
		if ( linear )
			return LossMethodType.LINEAR_DEFICIT_CONSTANT;
		return gridded ? LossMethodType.GRIDDED_DEFICIT_CONSTANT : LossMethodType.DEFICIT_CONSTANT;
	}

	/** The loss computes one subbasin's values; it sums no cells of its own. */
	@Override
	public void createAccumulator()
	{
	}

	@Override
	public List<? extends Parameter2<?>> getAllParameters()
	{
		return getParameters();
	}

	/** Takes the parameters the subbasin's loss component read from the basin file. */
	public void setParameters( LossParameters p )
	{
		lossParameters = p;
		set( initialDeficit, p.getText( LossParameters.INITIAL_DEFICIT ) );
		set( maximumDeficit, p.getText( LossParameters.MAXIMUM_DEFICIT ) );
		String rate = p.getText( LossParameters.CONSTANT_RATE );
		set( percolationRate, rate != null ? rate : p.getText( LossParameters.PERCOLATION_RATE ) );
		set( percentImpervious, p.getText( LossParameters.PERCENT_IMPERVIOUS ) );
		linear = p.getLossType() == LossMethodType.LINEAR_DEFICIT_CONSTANT;
	}

	/** Takes the source's parameters; the state of the run so far is kept. */
	public synchronized void update( DeficitConstantLoss source )
	{
		initialDeficit.set( source.initialDeficit );
		maximumDeficit.set( source.maximumDeficit );
		percolationRate.set( source.percolationRate );
		percentImpervious.set( source.percentImpervious );
		initialDeficitScale = source.initialDeficitScale;
		maximumDeficitScale = source.maximumDeficitScale;
		percolationScale = source.percolationScale;
		imperviousScale = source.imperviousScale;
		gridded = source.gridded;
		linear = source.linear;
	}

	public void setGridded( boolean gridded )
	{
		this.gridded = gridded;
	}

	@Override
	public boolean isGridded()
	{
		return gridded;
	}

	/** The subbasin the loss belongs to. */
	public BasinLink getElement()
	{
		return subbasin;
	}

	// -- Parameters -- //

	public ParamRange getInitialDeficit()
	{
		return initialDeficit;
	}

	public ParamRange getMaximumDeficit()
	{
		return maximumDeficit;
	}

	public ParamRange getPercolationRate()
	{
		return percolationRate;
	}

	public ParamRange getPercentImpervious()
	{
		return percentImpervious;
	}

	public int applyInitialDeficit( String text )
	{
		return change( initialDeficit, text, LossParameters.INITIAL_DEFICIT, o -> o.initialDeficitChanged( initialDeficit ) );
	}

	public int applyMaximumDeficit( String text )
	{
		return change( maximumDeficit, text, LossParameters.MAXIMUM_DEFICIT, o -> o.maximumDeficitChanged( maximumDeficit ) );
	}

	public int applyPercolationRate( String text )
	{
		return change( percolationRate, text, LossParameters.CONSTANT_RATE, o -> o.percolationRateChanged( percolationRate ) );
	}

	public int applyPercentImpervious( String text )
	{
		return change( percentImpervious, text, LossParameters.PERCENT_IMPERVIOUS, o -> o.percentImperviousChanged( percentImpervious ) );
	}

	/** Sets the value from the text, in the loss parameters too: the parse status (0 when it worked); a change is told. */
	private int change( ParamRange range, String text, String name, Consumer<DeficitConstantObserver> event )
	{
		String before = range.toString();
		int status = range.parse( text );
		if ( status == 0 && lossParameters != null )
			lossParameters.getParameters().setText( name, range.toString() );
		if ( !before.equals( range.toString() ) )
		{
			markModified();
			List<Object> copy;
			synchronized ( listeners )
			{
				copy = new ArrayList<>( listeners );
			}
			for ( Object l : copy )
			{
				if ( l instanceof DeficitConstantObserver )
					event.accept( (DeficitConstantObserver)l );
			}
		}
		return status;
	}

	public void setInitialDeficit( double value )
	{
		initialDeficit.setValue( value );
	}

	public void setMaximumDeficit( double value )
	{
		maximumDeficit.setValue( value );
	}

	public void setPercolation( double value )
	{
		percolationRate.setValue( value );
	}

	public void setImpervious( double percent )
	{
		percentImpervious.setValue( percent );
	}

	public void setInitialDeficitScale( double scale )
	{
		initialDeficitScale = scale;
	}

	public void setMaximumDeficitScale( double scale )
	{
		maximumDeficitScale = scale;
	}

	public void setPercolationScale( double scale )
	{
		percolationScale = scale;
	}

	public void setImperviousScale( double scale )
	{
		imperviousScale = scale;
	}

	/** Gridded values come scaled from their grids; the loss holds no grid of its own to set up. */
	public void prepare( GridType type, ParamRange range )
	{
	}

	// -- Compute -- //

	/** Each parameter not given or out of its range is reported; the number of such errors. */
	@Override
	public int countErrors()
	{
		return reportInvalid( LossParameters.INITIAL_DEFICIT, initialDeficit ) + reportInvalid( LossParameters.MAXIMUM_DEFICIT, maximumDeficit )
			+ reportInvalid( LossParameters.CONSTANT_RATE, percolationRate ) + reportInvalid( LossParameters.PERCENT_IMPERVIOUS, percentImpervious );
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
		if ( !started )
		{
			deficit = valueOf( initialDeficit ) * initialDeficitScale;
			started = true;
		}
		double maximum = valueOf( maximumDeficit ) * maximumDeficitScale;
		double rate = valueOf( percolationRate ) * percolationScale;
		// linear: the constant rate is that of the full soil, scaled by the share of the maximum
		// deficit the soil holds at the step's start
		if ( linear && maximum > 0.0 )
			rate *= Math.min( Math.max( maximum - deficit, 0.0 ) / maximum, 1.0 );
		double impervious = Math.min( valueOf( percentImpervious ) * imperviousScale / 100.0, 1.0 );

		double water = Math.max( precipitation, 0.0 ) + Math.max( storage, 0.0 );
		capacity = deficit + rate * hours;
		double taken = Math.min( water, capacity );
		// the soil percolates at the constant rate all the step: its deficit grows by that and
		// shrinks by what it took, up to the maximum
		percolation = rate * hours;
		deficit = Math.min( deficit - taken + percolation, maximum );
		excess = impervious * water + ( 1.0 - impervious ) * ( water - taken );
		loss = water - excess;
		alpha = water > 0.0 ? excess / water : 0.0;
		return 0;
	}

	/** The demand the soil gives up grows its deficit, up to the maximum deficit. */
	@Override
	public void takeUptake( double demand )
	{
		deficit = Math.max( deficit, Math.min( deficit + Math.max( demand, 0.0 ), valueOf( maximumDeficit ) * maximumDeficitScale ) );
	}

	/** The depth the soil could take in the last step: its deficit plus the step's percolation. */
	@Override
	public double getCapacity()
	{
		return capacity;
	}

	/** The soil's moisture deficit after the last step. */
	public double getDeficit()
	{
		return deficit;
	}

	/** The depth percolated in the last step. */
	public double getPercolation()
	{
		return percolation;
	}

	/** The run ended: the next run starts from the initial deficit. */
	public void finish()
	{
		started = false;
		lastTime = null;
		deficit = 0.0;
		percolation = 0.0;
		excess = 0.0;
		loss = 0.0;
		alpha = 0.0;
		capacity = 0.0;
	}

	/** Takes the parameters the loss entry's block gives; 0 when one was read, -1 otherwise. */
	public int applyLossRecords( String value, List<PropertyEntry> entries )
	{
		LossParameters p = new LossParameters( LossMethodType.DEFICIT_CONSTANT );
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
		for ( DeficitConstantParameter p : DeficitConstantParameter.values() )
		{
			ParamRange range = p == DeficitConstantParameter.INITIAL_DEFICIT ? initialDeficit
				: p == DeficitConstantParameter.MAXIMUM_DEFICIT ? maximumDeficit
				: p == DeficitConstantParameter.PERCOLATION_RATE ? percolationRate : percentImpervious;
			out.println( p.getKey( false ) + ": " + range );
		}
		return 0;
	}

	@Override
	public ParamRange getParameterRange( Parameter2<?> parameter )
	{
		return parameter instanceof DoubleParameter ? ( (DoubleParameter)parameter ).getRange() : null;
	}
}
