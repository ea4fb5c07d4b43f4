package hms.model.basin;

import hec.heclib.util.HecDouble;

import java.io.PrintWriter;
import hms.ParameterValue;

/**
 * Calibration variable of a method parameter: its value is held by the variable's own copy of
 * the parameter definition.
 */
public class MethodCalibrationVariable extends CalibrationVariable
{
	public MethodCalibrationVariable( ComputationPoint owner )
	{
		super( owner );
	}

	@Override
	public VariableType getType()
	{
		return VariableType.METHOD;
	}

	@Override
	public ParameterValue getValues()
	{
		return new ParameterValue( getDefinition().getValue() );
	}

	@Override
	public int setValue( HecDouble value )
	{
		return getDefinition().getValue().setValue( value );
	}

	@Override
	public void print( PrintWriter pw )
	{
		super.print( pw );
		pw.println( "     End Calibration Variable:" );
	}
}
