package hms.model.data;

import java.util.Arrays;

/**
 * One output variable of a model that a results matrix fills step by step: the variable it is
 * and its values by matrix index.
 */
public class OutputVariable
{
	/** The state variables a gridded snow model reports. */
	public enum Variable
	{
		AIR_TEMPERATURE,
		ALBEDO,
		LIQUID_WATER_CONTENT,
		HEAT_DEFICIT,
		ATI,
		SWE,
		SOLAR_SHADING_COEFFICIENT
	}

	private final Variable variable;
	private double[] values;

	public OutputVariable( Variable variable, int size )
	{
		this.variable = variable;
		this.values = new double[Math.max( size, 0 )];
	}

	public Variable getVariable()
	{
		return variable;
	}

	public void setValue( int index, double value )
	{
		if ( index >= values.length )
			values = Arrays.copyOf( values, index + 1 );
		values[index] = value;
	}

	public double getValue( int index )
	{
		return index < values.length ? values[index] : Double.NaN;
	}
}
