package hms.model.basin.baseflow;

import hec.heclib.util.HecTime;

import hms.model.basin.HydraulicCell;
import hms.model.basin.ParameterBlock;

import java.util.List;

/**
 * The baseflow component a subbasin makes for its chosen baseflow method (setBaseflowMethod): the
 * method's parameters as the subbasin's block of the basin file gives them, and for a 2-D mesh
 * subbasin the water its cells hold at each step. For the mesh linear reservoir the step's
 * baseflow is the held volume drained through the reservoir's storage coefficient (hours).
 */
public class BaseflowParameters implements WaterBalanceStore
{
	public static final String INITIAL_DISCHARGE = "Initial Discharge";
	public static final String RECESSION_FACTOR = "Recession Factor";
	public static final String THRESHOLD_FLOW = "Threshold Flow";
	public static final String RATIO_TO_PEAK = "Ratio to Peak";
	public static final String STORAGE_COEFFICIENT = "GW 1 Coefficient";

	private final BaseflowMethod method;
	private final ParameterBlock block = new ParameterBlock( INITIAL_DISCHARGE, "Initial Discharge Per Area",
		RECESSION_FACTOR, THRESHOLD_FLOW, RATIO_TO_PEAK, "GW 1 Initial", STORAGE_COEFFICIENT, "GW 1 Reservoirs",
		"GW 2 Initial", "GW 2 Coefficient", "GW 2 Reservoirs", "Constant Flow" );

	private double heldVolume;
	private double baseflow;

	public BaseflowParameters( BaseflowMethod method )
	{
		this.method = method;
	}

	private hms.model.basin.Subbasin2 subbasin;

	/** The parameters of the subbasin's baseflow method. */
	public BaseflowParameters( BaseflowMethod method, hms.model.basin.Subbasin2 subbasin )
	{
		this( method );
		this.subbasin = subbasin;
	}

	/** The subbasin whose baseflow this is; null when made without one. */
	public hms.model.basin.Subbasin2 getSubbasin()
	{
		return subbasin;
	}

	/** The names of the method's parameters, in the order of its block of a basin file (its editor's rows). */
	public String[] getNames()
	{
		return block.getNames();
	}

	/** The parameter's text as the basin file gave it or it was last set; empty when there is none. */
	public String getText( String name )
	{
		String text = block.getText( name );
		return text == null ? "" : text;
	}

	/**
	 * Sets the parameter from a typed value: 0 when taken (an empty text leaves the value as it
	 * is), -1 when the text is no number or a negative one.
	 */
	public int setText( String name, String text )
	{
		if ( text == null || text.trim().isEmpty() )
			return 0;
		double value;
		try
		{
			value = Double.parseDouble( text.trim() );
		}
		catch ( NumberFormatException e )
		{
			return -1;
		}
		if ( value < 0.0 )
			return -1;
		if ( !text.trim().equals( getText( name ) ) )
			block.setValue( name, value );
		return 0;
	}

	public BaseflowMethod getBaseflowType()
	{
		return method;
	}

	@Override
	public void read( List records )
	{
		block.read( records );
	}

	public double getValue( String name, double fallback )
	{
		return block.getValue( name, fallback );
	}

	@Override
	public void reset()
	{
		heldVolume = 0.0;
	}

	/** Adds the volume the cell holds (its depth of runoff over its area). */
	@Override
	public void addCell( HydraulicCell cell )
	{
		heldVolume += cell.getRunoffDepth() * cell.getArea();
	}

	@Override
	public void completeStep( int timeStep, HecTime previousTime, int computeIntervalMinutes )
	{
		double hours = block.getValue( STORAGE_COEFFICIENT, 0.0 );
		double seconds = computeIntervalMinutes * 60.0;
		if ( hours <= 0.0 || seconds <= 0.0 )
		{
			baseflow = 0.0;
			return;
		}
		// linear reservoir: outflow = storage / k, limited to what is held over the step
		baseflow = Math.min( heldVolume / ( hours * 3600.0 ), heldVolume / seconds );
	}

	/** The baseflow of the last completed step. */
	public double getBaseflow()
	{
		return baseflow;
	}

	// -- Recession baseflow of a subbasin run -- //

	private boolean started;
	private boolean receding;
	private double recessionFlow;
	private double peakFlow;
	private double lastTotal;

	/** A new run: the recession starts again from the initial discharge. */
	public void startRun()
	{
		started = false;
		receding = false;
		recessionFlow = 0.0;
		peakFlow = 0.0;
		lastTotal = 0.0;
	}

	/**
	 * The baseflow of one step of a recession method, given the step's direct runoff: the initial
	 * discharge recedes by the recession factor per day; once the total flow (direct runoff plus
	 * baseflow) falls below the threshold (the ratio to the peak total flow, or the threshold
	 * flow) after its peak, the total flow recedes from there by the same factor, the baseflow
	 * being what it holds beyond the direct runoff. Other methods: 0.
	 */
	public double computeRecession( double direct, int intervalMinutes )
	{
		if ( method != BaseflowMethod.RECESSION && method != BaseflowMethod.BOUNDED_RECESSION )
			return 0.0;
		double factor = Math.pow( block.getValue( RECESSION_FACTOR, 1.0 ), intervalMinutes / 1440.0 );
		if ( !started )
		{
			started = true;
			recessionFlow = block.getValue( INITIAL_DISCHARGE, 0.0 );
		}
		else
		{
			recessionFlow *= factor;
		}
		if ( receding )
		{
			return Math.max( recessionFlow - direct, 0.0 );
		}
		double total = direct + recessionFlow;
		peakFlow = Math.max( peakFlow, total );
		double ratio = block.getValue( RATIO_TO_PEAK, -1.0 );
		double threshold = ratio >= 0.0 ? ratio * peakFlow : block.getValue( THRESHOLD_FLOW, 0.0 );
		if ( total < lastTotal && total <= threshold && direct > 0.0 )
		{
			receding = true;
			double base = recessionFlow;
			recessionFlow = total;
			return base;
		}
		lastTotal = total;
		return recessionFlow;
	}
}
