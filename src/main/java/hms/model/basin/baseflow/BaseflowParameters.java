package hms.model.basin.baseflow;

import hec.heclib.util.HecTime;

import hms.model.basin.HydraulicCell;
import hms.model.basin.ParameterBlock;
import hms.model.basin.Subbasin2;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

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
		"GW 2 Initial", "GW 2 Coefficient", "GW 2 Reservoirs", "GW 1 Fraction", "Constant Flow", "January", "February",
		"March", "April", "May", "June", "July", "August", "September", "October", "November", "December",
		"Flow Length", "Conductivity", "Drainable Porosity", "Number Layers", "Initial Type", "GW 1 Initial Per Area",
		"GW 1 Type", "GW 2 Initial Per Area", "GW 2 Fraction", "GW 2 Type", "GW 3 Initial", "GW 3 Initial Per Area",
		"GW 3 Coefficient", "GW 3 Reservoirs", "GW 3 Fraction", "GW 3 Type" );

	/** The months as the constant monthly and bounded recession methods name their flows. */
	private static final String[] MONTHS = { "January", "February", "March", "April", "May", "June", "July",
		"August", "September", "October", "November", "December" };

	private double heldVolume;
	private double baseflow;

	public BaseflowParameters( BaseflowMethod method )
	{
		this.method = method;
	}

	private Subbasin2 subbasin;

	/** The parameters of the subbasin's baseflow method. */
	public BaseflowParameters( BaseflowMethod method, Subbasin2 subbasin )
	{
		this( method );
		this.subbasin = subbasin;
	}

	/** The subbasin whose baseflow this is; null when made without one. */
	public Subbasin2 getSubbasin()
	{
		return subbasin;
	}

	/** The names of the method's parameters, in the order of its block of a basin file (its editor's rows). */
	public String[] getNames()
	{
		String[] recession = { INITIAL_DISCHARGE, "Initial Discharge Per Area", RECESSION_FACTOR, THRESHOLD_FLOW, RATIO_TO_PEAK };
		return switch ( method )
		{
			case RECESSION -> recession;
			// never reset by a storm (computeBaseflow): no threshold
			case BOUNDED_RECESSION -> Stream.concat( Stream.of( recession ).limit( 3 ), Stream.of( MONTHS ) ).toArray( String[]::new );
			case MONTHLY_CONSTANT -> MONTHS.clone();
			case NL_BOUSSINESQ -> new String[] { INITIAL_DISCHARGE, "Initial Discharge Per Area", THRESHOLD_FLOW, RATIO_TO_PEAK,
				"Flow Length", "Conductivity", "Drainable Porosity" };
			default -> block.getNames();
		};
	}

	/** The parameter's text as the basin file gave it or it was last set; empty when there is none. */
	public String getText( String name )
	{
		String text = block.getText( name );
		return text == null ? "" : text;
	}

	/**
	 * Sets the parameter from a typed value: 0 when taken (an empty text removes the value; a
	 * type is kept as its text), -1 when the text is no number or a negative one.
	 */
	public int setText( String name, String text )
	{
		if ( text == null || text.trim().isEmpty() )
		{
			block.setText( name, "" );
			return 0;
		}
		if ( name.endsWith( "Type" ) )
		{
			// how a linear reservoir's initial outflow is given (Flow Per Area, or a discharge)
			block.setText( name, text.trim() );
			return 0;
		}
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

	/** Writes the parameters that have a value, as the subbasin's block of a basin file gives them. */
	public void write( PrintWriter writer )
	{
		block.write( writer );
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

	// -- Baseflow of a subbasin run -- //

	private boolean started;
	private boolean receding;
	private double recessionFlow;
	private double peakFlow;
	private double lastTotal;
	/** Nonlinear Boussinesq: the flow the current recession started from and its recession rate (1/S). */
	private double recessionStart;
	private double boussinesqRate;
	/** Linear reservoir: the outflow of each reservoir of the two layers. */
	private double[] layer1;
	private double[] layer2;
	private double[] layer3;

	/** A new run: the recession starts again from the initial discharge, the reservoirs from their initial outflow. */
	public void startRun()
	{
		started = false;
		receding = false;
		recessionFlow = 0.0;
		peakFlow = 0.0;
		lastTotal = 0.0;
		layer1 = null;
		layer2 = null;
		layer3 = null;
		stepBaseflow = 0.0;
	}

	/**
	 * The baseflow of one step of the subbasin's method, given the step's direct runoff, the
	 * water the loss method took in over the step (as a flow) and the step's start:
	 * <ul>
	 * <li>recession and nonlinear Boussinesq: see computeRecession;</li>
	 * <li>bounded recession: the initial discharge recedes by the recession factor per day and
	 * is never reset by the runoff, but does not fall below the flow of the step's month;</li>
	 * <li>constant monthly: the flow of the step's month;</li>
	 * <li>linear reservoir: the water taken in (the share GW 1 Fraction to the first layer, the
	 * rest to the second) is routed through each layer's reservoirs in series, each of storage
	 * coefficient GW n Coefficient (hours), starting at the outflow GW n Initial; the baseflow
	 * is the outflow of the last reservoir of both layers. Under soil moisture accounting its
	 * groundwater layers' lateral flows (layerInflows) feed the first and second layers instead.</li>
	 * </ul>
	 * Other methods: 0.
	 */
	public double computeBaseflow( double direct, double infiltration, double[] layerInflows, HecTime start, int intervalMinutes )
	{
		stepBaseflow = baseflowOf( direct, infiltration, layerInflows, start, intervalMinutes );
		return stepBaseflow;
	}

	/** The baseflow of the step last computed by computeBaseflow (a run's state, kept by its snapshot). */
	public double getStepBaseflow()
	{
		return stepBaseflow;
	}

	/**
	 * The discharge a run starts from: a snapshot's baseflow restored for the run (NaN: none, the
	 * method's initial discharge).
	 */
	public void setStartDischarge( double discharge )
	{
		startDischarge = discharge;
	}

	/**
	 * The baseflow at a run's first time (start): the restored discharge, else the method's: the
	 * flow of the start's month (constant monthly), the initial outflows of the reservoirs' layers
	 * (linear reservoir), the initial discharge (the others).
	 */
	public double getInitialFlow( HecTime start )
	{
		if ( Double.isNaN( startDischarge ) && method == BaseflowMethod.MONTHLY_CONSTANT && start != null )
			return block.getValue( MONTHS[monthOf( start ) - 1], 0.0 );
		if ( Double.isNaN( startDischarge ) && method == BaseflowMethod.LINEAR_RESERVOIR )
		{
			int layers = Math.min( 3, Math.max( 1, (int)block.getValue( "Number Layers", 2.0 ) ) );
			double flow = 0.0;
			for ( int layer = 1; layer <= layers; layer++ )
			{
				double[] outflow = reservoirs( layer );
				flow += outflow.length > 0 ? outflow[outflow.length - 1] : 0.0;
			}
			return flow;
		}
		return initialDischarge();
	}

	private double stepBaseflow;
	private double startDischarge = Double.NaN;

	/** The month of the step that starts at the time (a start at midnight, 24:00 of a month's last day, is in the next month). */
	private static int monthOf( HecTime start )
	{
		HecTime inside = new HecTime( start );
		inside.addMinutes( 1 );
		return inside.month();
	}

	private double baseflowOf( double direct, double infiltration, double[] layerInflows, HecTime start, int intervalMinutes )
	{
		switch ( method )
		{
			case RECESSION:
			case NL_BOUSSINESQ:
				return computeRecession( direct, intervalMinutes );
			case BOUNDED_RECESSION:
			{
				double factor = Math.pow( block.getValue( RECESSION_FACTOR, 1.0 ), intervalMinutes / 1440.0 );
				recessionFlow = ( started ? recessionFlow : initialDischarge() ) * factor;
				started = true;
				return Math.max( recessionFlow, block.getValue( MONTHS[monthOf( start ) - 1], 0.0 ) );
			}
			case MONTHLY_CONSTANT:
				return block.getValue( MONTHS[monthOf( start ) - 1], 0.0 );
			case LINEAR_RESERVOIR:
			{
				int layers = Math.min( 3, Math.max( 1, (int)block.getValue( "Number Layers", 2.0 ) ) );
				if ( layer1 == null )
				{
					layer1 = reservoirs( 1 );
					layer2 = layers > 1 ? reservoirs( 2 ) : new double[0];
					layer3 = layers > 2 ? reservoirs( 3 ) : new double[0];
				}
				// each layer takes its fraction of the infiltration; the last one what the others leave
				double fraction = block.getValue( "GW 1 Fraction", 1.0 );
				double fraction2 = layers > 2 ? block.getValue( "GW 2 Fraction", 0.0 ) : 1.0 - fraction;
				double seconds = intervalMinutes * 60.0;
				if ( layerInflows != null )
					return route( layer1, block.getValue( STORAGE_COEFFICIENT, 0.0 ), layerInflows[0], seconds )
						+ route( layer2, block.getValue( "GW 2 Coefficient", 0.0 ), layerInflows[1], seconds );
				return route( layer1, block.getValue( STORAGE_COEFFICIENT, 0.0 ), fraction * infiltration, seconds )
					+ route( layer2, block.getValue( "GW 2 Coefficient", 0.0 ), fraction2 * infiltration, seconds )
					+ route( layer3, block.getValue( "GW 3 Coefficient", 0.0 ), ( 1.0 - fraction - fraction2 ) * infiltration, seconds );
			}
			default:
				return 0.0;
		}
	}

	/** The reservoirs of a layer, each at the layer's initial outflow; none when the layer has no coefficient. */
	private double[] reservoirs( int layer )
	{
		if ( block.getValue( "GW " + layer + " Coefficient", 0.0 ) <= 0.0 )
			return new double[0];
		double[] outflow = new double[Math.max( (int)block.getValue( "GW " + layer + " Reservoirs", 1.0 ), 1 )];
		double initial = "Flow Per Area".equalsIgnoreCase( getText( "Initial Type" ) ) && subbasin != null
			? block.getValue( "GW " + layer + " Initial Per Area", 0.0 ) * subbasin.getArea().getHecValue().value()
			: block.getValue( "GW " + layer + " Initial", 0.0 );
		Arrays.fill( outflow, initial );
		return outflow;
	}

	/**
	 * Routes a step's inflow through the reservoirs in series: each linear reservoir (S = K O)
	 * under an inflow steady over the step gives O = I + (O0 - I) exp(-dt / K); the last one's outflow.
	 */
	private static double route( double[] outflow, double hours, double inflow, double seconds )
	{
		double flow = inflow;
		for ( int i = 0; i < outflow.length; i++ )
		{
			double decay = Math.exp( -seconds / ( hours * 3600.0 ) );
			outflow[i] = flow + ( outflow[i] - flow ) * decay;
			flow = outflow[i];
		}
		return outflow.length == 0 ? 0.0 : flow;
	}

	/**
	 * The baseflow of one step of a recession method, given the step's direct runoff: the initial
	 * discharge recedes; once the total flow (direct runoff plus baseflow) falls below the
	 * threshold (the ratio to the peak total flow, or the threshold flow) after its peak, the
	 * total flow recedes from there, the baseflow being what it holds beyond the direct runoff.
	 * Recession recedes by the recession factor per day; nonlinear Boussinesq by the drainage of
	 * a horizontal aquifer (Boussinesq; Brutsaert and Nieber), Q = Q0 / (1 + a t)^2 with
	 * a = 1.115 K D / (f B^2), the aquifer depth D from Q0 = 0.862 K A D^2 / B^2 (the channel
	 * drained from both sides over the subbasin's area A), B the flow length, K the conductivity
	 * and f the drainable porosity. Other methods: 0.
	 */
	public double computeRecession( double direct, int intervalMinutes )
	{
		if ( method != BaseflowMethod.RECESSION && method != BaseflowMethod.BOUNDED_RECESSION
			&& method != BaseflowMethod.NL_BOUSSINESQ )
			return 0.0;
		if ( !started )
		{
			started = true;
			recessionFlow = initialDischarge();
			startRecession( recessionFlow );
		}
		// each step ends an interval after the last one: the window's first step too
		recessionFlow = recede( recessionFlow, intervalMinutes );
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
			startRecession( total );
			return base;
		}
		lastTotal = total;
		return recessionFlow;
	}

	/** The initial discharge: as given, or the discharge per area times the subbasin's area. */
	private double initialDischarge()
	{
		if ( !Double.isNaN( startDischarge ) )
			return startDischarge;
		if ( getText( INITIAL_DISCHARGE ).isEmpty() && block.has( "Initial Discharge Per Area" ) && subbasin != null )
			return block.getValue( "Initial Discharge Per Area", 0.0 ) * subbasin.getArea().getHecValue().value();
		return block.getValue( INITIAL_DISCHARGE, 0.0 );
	}

	/** A recession starts from the flow: the Boussinesq rate follows from it. */
	private void startRecession( double flow )
	{
		recessionStart = flow;
		if ( method != BaseflowMethod.NL_BOUSSINESQ || subbasin == null || flow <= 0.0 )
			return;
		boolean english = subbasin.getUnitSystem() == 1;
		// to M3/S, M, M/S and M2
		double q = english ? flow * 0.0283168466 : flow;
		double length = block.getValue( "Flow Length", 0.0 ) * ( english ? 0.3048 : 1.0 );
		double conductivity = block.getValue( "Conductivity", 0.0 ) * ( english ? 0.0254 : 0.001 ) / 3600.0;
		double porosity = block.getValue( "Drainable Porosity", 0.0 );
		double area = subbasin.getArea().getHecValue().value() * ( english ? 2589988.11 : 1.0e6 );
		if ( length <= 0.0 || conductivity <= 0.0 || porosity <= 0.0 || area <= 0.0 )
		{
			boussinesqRate = 0.0;
			return;
		}
		double depth = Math.sqrt( q * length * length / ( 0.862 * conductivity * area ) );
		boussinesqRate = 1.115 * conductivity * depth / ( porosity * length * length );
	}

	/** The flow a step after the given one on the current recession. */
	private double recede( double flow, int intervalMinutes )
	{
		if ( method == BaseflowMethod.NL_BOUSSINESQ )
		{
			if ( flow <= 0.0 || recessionStart <= 0.0 )
				return 0.0;
			if ( boussinesqRate <= 0.0 )
				return flow;
			// the time since the recession started, from Q = Q0 / (1 + a t)^2, one step on
			double elapsed = ( Math.sqrt( recessionStart / flow ) - 1.0 ) / boussinesqRate;
			double next = 1.0 + boussinesqRate * ( elapsed + intervalMinutes * 60.0 );
			return recessionStart / ( next * next );
		}
		return flow * Math.pow( block.getValue( RECESSION_FACTOR, 1.0 ), intervalMinutes / 1440.0 );
	}
}
