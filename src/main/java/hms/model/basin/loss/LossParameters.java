package hms.model.basin.loss;

import hms.model.basin.ParameterBlock;
import hms.model.basin.greenampt.LossMethodType;

import java.util.List;

/**
 * The loss-rate component a subbasin makes for its chosen loss method (setLossRateMethod): the
 * method's parameters as the subbasin's block of the basin file gives them, under the names the
 * loss methods and their editors use. Gridded methods name their grids and scale factors; the
 * grids are read from the method's own grid data, not from here.
 */
public class LossParameters implements LossRateComponent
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
					"Maximum Deficit Scale", "Percolation Rate Scale", "Impervious Area Scale" };
			case GREEN_AMPT:
			case LAYERED_GREEN_AMPT:
			case SMITH_PARLANGE:
				return new String[] { PERCENT_IMPERVIOUS, "Initial Variable", MOISTURE_DEFICIT, INITIAL_CONTENT,
					SATURATED_CONTENT, WETTING_FRONT_SUCTION, HYDRAULIC_CONDUCTIVITY, INITIAL_LOSS };
			case GRIDDED_GREEN_AMPT:
				return new String[] { PERCENT_IMPERVIOUS, "Initial Variable", "Moisture Deficit Scale Factor",
					"Initial Content Scale Factor", "Saturated Content Scale Factor",
					"Wetting Front Suction Scale Factor", "Hydraulic Conductivity Scale Factor" };
			case EXPONENTIAL:
				return new String[] { PERCENT_IMPERVIOUS, "Initial Range", "Initial Coefficient",
					"Coefficient Ratio", "Precipitation Exponent" };
			case SOIL_MOISTURE_ACCOUNT:
			case GRIDDED_SOIL_MOISTURE_ACCOUNT:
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
}
