package hms.model.basin.loss;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.basin.ParameterBlock;
import hms.model.basin.greenampt.InitialVariable;
import hms.model.basin.greenampt.LossMethodType;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The loss-rate component a subbasin makes for its chosen loss method (setLossRateMethod): the
 * method's parameters as the subbasin's block of the basin file gives them, under the names the
 * loss methods and their editors use. Gridded methods name their grids and scale factors; the
 * grids are read from the method's own grid data, not from here.
 */
public class LossParameters implements LossRateComponent, LossComponent
{
	public static final String PERCENT_IMPERVIOUS = "Percent Impervious Area";
	public static final String CURVE_NUMBER = "Curve Number";
	public static final String INITIAL_ABSTRACTION = "Initial Abstraction";
	public static final String INITIAL_LOSS = "Initial Loss";
	public static final String CONSTANT_RATE = "Constant Rate";
	public static final String INITIAL_DEFICIT = "Initial Deficit";
	public static final String MAXIMUM_DEFICIT = "Maximum Deficit";
	public static final String PERCOLATION_RATE = "Percolation Rate";
	public static final String MOISTURE_DEFICIT = "Moisture Deficit";
	public static final String INITIAL_CONTENT = "Initial Content";
	public static final String SATURATED_CONTENT = "Saturated Content";
	public static final String WETTING_FRONT_SUCTION = "Wetting Front Suction";
	public static final String HYDRAULIC_CONDUCTIVITY = "Hydraulic Conductivity";

	private final LossMethodType method;
	private final ParameterBlock block;

	public LossParameters( LossMethodType method )
	{
		this.method = method;
		this.block = new ParameterBlock( namesOf( method ) );
	}

	/** The parameter names of a loss method, as its block of a basin file gives them. */
	static String[] namesOf( LossMethodType method )
	{
		switch ( method )
		{
			case SCS_LOSS:
				return new String[] { PERCENT_IMPERVIOUS, CURVE_NUMBER, INITIAL_ABSTRACTION };
			case GRIDDED_SCS_LOSS:
				return new String[] { PERCENT_IMPERVIOUS, "Curve Number Grid", "Potential Retention Scale Factor",
					"Initial Abstraction Ratio" };
			case INITIAL_CONSTANT:
				return new String[] { PERCENT_IMPERVIOUS, INITIAL_LOSS, CONSTANT_RATE };
			case DEFICIT_CONSTANT:
			case LINEAR_DEFICIT_CONSTANT:
				return new String[] { PERCENT_IMPERVIOUS, INITIAL_DEFICIT, MAXIMUM_DEFICIT, CONSTANT_RATE,
					PERCOLATION_RATE };
			case GRIDDED_DEFICIT_CONSTANT:
				return new String[] { PERCENT_IMPERVIOUS, "Moisture Deficit Grid", "Initial Deficit Scale",
					"Maximum Deficit Scale", "Percolation Rate Scale", "Impervious Area Scale", "Maximum Deficit Grid",
					"Percolation Rate Grid", "Impervious Area Grid" };
			case LAYERED_GREEN_AMPT:
				return new String[] { PERCENT_IMPERVIOUS, "Initial Variable", MOISTURE_DEFICIT, INITIAL_CONTENT,
					SATURATED_CONTENT, WETTING_FRONT_SUCTION, HYDRAULIC_CONDUCTIVITY, INITIAL_LOSS, "Layer 1 Thickness",
					"Layer 2 Moisture Deficit", "Layer 2 Wetting Front Suction", "Layer 2 Hydraulic Conductivity" };
			case GREEN_AMPT:
			case SMITH_PARLANGE:
				return new String[] { PERCENT_IMPERVIOUS, "Initial Variable", MOISTURE_DEFICIT, INITIAL_CONTENT,
					SATURATED_CONTENT, WETTING_FRONT_SUCTION, HYDRAULIC_CONDUCTIVITY, INITIAL_LOSS };
			case GRIDDED_GREEN_AMPT:
				return new String[] { PERCENT_IMPERVIOUS, "Initial Variable", "Moisture Deficit Scale Factor",
					"Initial Content Scale Factor", "Saturated Content Scale Factor",
					"Wetting Front Suction Scale Factor", "Hydraulic Conductivity Scale Factor", "Moisture Deficit Grid",
					"Initial Content Grid", "Saturated Content Grid", "Wetting Front Suction Grid",
					"Hydraulic Conductivity Grid", "Impervious Area Grid" };
			case EXPONENTIAL:
				return new String[] { PERCENT_IMPERVIOUS, "Initial Range", "Initial Coefficient",
					"Coefficient Ratio", "Precipitation Exponent" };
			case GRIDDED_SOIL_MOISTURE_ACCOUNT:
			{
				// the values' grids and scales (the impervious area's too); the initial storages as values
				String[] values = namesOf( LossMethodType.SOIL_MOISTURE_ACCOUNT );
				List<String> names = new ArrayList<>( List.of( PERCENT_IMPERVIOUS, PERCENT_IMPERVIOUS + " Grid",
					PERCENT_IMPERVIOUS + " Scale" ) );
				for ( String name : List.of( values ).subList( 4, values.length ) )
				{
					names.add( name + " Grid" );
					names.add( name + " Scale" );
				}
				names.addAll( List.of( values ).subList( 1, 4 ) );
				return names.toArray( new String[0] );
			}
			case SOIL_MOISTURE_ACCOUNT:
				return new String[] { PERCENT_IMPERVIOUS, "Initial Soil Storage Percent",
					"Initial Gw1 Storage Percent", "Initial Gw2 Storage Percent", "Maximum Infiltration",
					"Soil Storage", "Tension Storage", "Soil Percolation", "Gw1 Storage", "Gw1 Percolation",
					"Gw1 Coefficient", "Gw2 Storage", "Gw2 Percolation", "Gw2 Coefficient" };
			default:
				return new String[0];
		}
	}

	public LossMethodType getLossType()
	{
		return method;
	}

	/** True when at least one parameter of the method was read. */
	@Override
	public boolean read( List records )
	{
		return block.read( records ) > 0;
	}

	/** Writes the parameters that have a value, as the subbasin's block of a basin file gives them. */
	public void write( PrintWriter writer )
	{
		block.write( writer );
	}

	/** The parameter names of the method. */
	public String[] getNames()
	{
		return block.getNames();
	}

	/** The method's parameters as the basin file names them. */
	public ParameterBlock getParameters()
	{
		return block;
	}

	/** The value of the named parameter; the fallback when the file gave none. */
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
	}

	/** The percent impervious area as a fraction (0 to 1). */
	public double getImperviousFraction()
	{
		return block.getValue( PERCENT_IMPERVIOUS, 0.0 ) / 100.0;
	}

	// -- The Green and Ampt parameters as the loss tab edits them -- //

	public static final String INITIAL_VARIABLE = "Initial Variable";
	public static final String CAPILLARITY_METHOD = "Capillarity Method";
	public static final String SOIL_SORPTIVITY = "Soil Sorptivity";

	private final List<LossController> controllers = new ArrayList<>();

	/** The unit system (1 U.S., 2 SI) of the basin whose values the block gives; the ranges show its units. */
	private int unitSystem = 2;

	public void setUnitSystem( int unitSystem )
	{
		this.unitSystem = unitSystem;
	}

	void addController( LossController controller )
	{
		synchronized ( controllers )
		{
			controllers.add( controller );
		}
	}

	void removeController( LossController controller )
	{
		synchronized ( controllers )
		{
			controllers.remove( controller );
		}
	}

	private void tell( Consumer<LossController> callback )
	{
		List<LossController> copy;
		synchronized ( controllers )
		{
			copy = new ArrayList<>( controllers );
		}
		copy.forEach( callback );
	}

	/** The initial variable the loss starts from; null when none is given. */
	public CanopyInitialState getCanopyInitialState()
	{
		String text = block.getText( INITIAL_VARIABLE );
		if ( text == null && block.getText( INITIAL_CONTENT ) != null )
			return CanopyInitialState.WATER_CONTENT;
		return CanopyInitialState.of( InitialVariable.fromName( text ) );
	}

	public void setCanopyInitialState( CanopyInitialState state )
	{
		if ( state == null || state == getCanopyInitialState() )
			return;
		block.setText( INITIAL_VARIABLE, state.getVariable().toString() );
		tell( c -> c.initialStateChanged( state ) );
	}

	public CapillaryMode getCapillaryMode()
	{
		return CapillaryMode.fromName( block.getText( CAPILLARITY_METHOD ) );
	}

	public void setCapillaryMode( CapillaryMode mode )
	{
		if ( mode == null || mode == getCapillaryMode() )
			return;
		block.setText( CAPILLARITY_METHOD, mode.name() );
		tell( c -> c.capillaryModeChanged( mode ) );
	}

	/** The range of an edited parameter with its value from the block (unset when none is given). */
	private ParamRange range( String name )
	{
		ParamRange range;
		switch ( name )
		{
			case PERCENT_IMPERVIOUS:
				range = new ParamRange( 0.0, 100.0, 2, Dimension2.NON_DIMENSIONAL, "%", "%" );
				break;
			case WETTING_FRONT_SUCTION:
				range = new ParamRange( 0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "MM", "IN" );
				break;
			case HYDRAULIC_CONDUCTIVITY:
				range = new ParamRange( 0.0, Double.MAX_VALUE, 3, Dimension2.LENGTH_SHORT, "MM/HR", "IN/HR" );
				break;
			case SOIL_SORPTIVITY:
				range = new ParamRange( 0.0, Double.MAX_VALUE, 3, Dimension2.NON_DIMENSIONAL, "", "" );
				break;
			default:
				range = new ParamRange( 0.0, 1.0, 3, Dimension2.NON_DIMENSIONAL, "", "" );
				break;
		}
		range.setUnitSystem( unitSystem );
		String text = block.getText( name );
		if ( text != null )
			range.parse( text );
		return range;
	}

	/**
	 * Sets the named parameter from the text typed in the editor: a grid's name or the initial
	 * variable as typed, else -1 (nothing changes) when the text is no number, else the range
	 * check; a changed value is told to the controllers.
	 */
	public int setText( String name, String text )
	{
		if ( name.endsWith( " Grid" ) || name.equals( INITIAL_VARIABLE ) )
		{
			block.setText( name, text );
			return 0;
		}
		ParamRange range = range( name );
		String before = range.toString();
		int status = range.parse( text );
		if ( status == -1 )
			return status;
		block.setText( name, text );
		if ( !before.equals( range.toString() ) )
			tell( c -> c.parameterChanged( name, range ) );
		return status;
	}

	public ParamRange getInitialContent()
	{
		return range( INITIAL_CONTENT );
	}

	public int setInitialContent( String text )
	{
		return setText( INITIAL_CONTENT, text );
	}

	public ParamRange getSaturatedContent()
	{
		return range( SATURATED_CONTENT );
	}

	public int setSaturatedContent( String text )
	{
		return setText( SATURATED_CONTENT, text );
	}

	public ParamRange getInitialDeficit()
	{
		return range( MOISTURE_DEFICIT );
	}

	public int setInitialDeficit( String text )
	{
		return setText( MOISTURE_DEFICIT, text );
	}

	public ParamRange getWettingFront()
	{
		return range( WETTING_FRONT_SUCTION );
	}

	public int setWettingFront( String text )
	{
		return setText( WETTING_FRONT_SUCTION, text );
	}

	public ParamRange getSoilSorptivity()
	{
		return range( SOIL_SORPTIVITY );
	}

	public int setSoilSorptivity( String text )
	{
		return setText( SOIL_SORPTIVITY, text );
	}

	public ParamRange getConductivity()
	{
		return range( HYDRAULIC_CONDUCTIVITY );
	}

	public int setConductivity( String text )
	{
		return setText( HYDRAULIC_CONDUCTIVITY, text );
	}

	public ParamRange getImpervious()
	{
		return range( PERCENT_IMPERVIOUS );
	}

	public int setImpervious( String text )
	{
		return setText( PERCENT_IMPERVIOUS, text );
	}
}
