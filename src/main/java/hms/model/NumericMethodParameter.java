package hms.model;

import hms.ParamRange;

import java.io.PrintWriter;

/**
 * One numeric parameter of a basin method: its type (a constant of the method's parameter enum,
 * InterceptionParameter.STORAGE_CAPACITY ...), its bounded value and its index in the method's
 * list of parameters. Elements fill, set and report parameters by it (BasinElement4
 * .fillParameter, setParameter, getParameterValue).
 */
public class NumericMethodParameter
{
	private final Object type;
	private final ParamRange value;
	private int index;

	public NumericMethodParameter( Object type, ParamRange value )
	{
		this.type = type;
		this.value = new ParamRange( value );
	}

	public NumericMethodParameter( NumericMethodParameter other )
	{
		this( other.type, other.value );
		index = other.index;
	}

	/** A parameter made from a template, its value in the unit system given. */
	public NumericMethodParameter( NumericMethodParameter template, int unitSystem )
	{
		this( template );
		value.setUnitSystem( unitSystem );
	}

	/**
	 * A parameter read back from the text write gives its value ("0.5"); the type is not in the
	 * text, so the reader gives it by the record's key.
	 */
	public static NumericMethodParameter parse( String text )
	{
		ParamRange value = new ParamRange();
		value.parse( text == null ? "" : text.trim() );
		return new NumericMethodParameter( null, value );
	}

	public Object getType()
	{
		return type;
	}

	public Object getParameterType()
	{
		return type;
	}

	/** The name of the method the parameter belongs to: the parameter enum's name. */
	public String getMethodName()
	{
		if ( type instanceof Enum )
		{
			return ( (Enum<?>)type ).getDeclaringClass().getSimpleName();
		}
		return type == null ? "" : type.getClass().getSimpleName();
	}

	public ParamRange getValue()
	{
		return value;
	}

	public void setValue( ParamRange other )
	{
		value.copyFrom( other );
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex( int index )
	{
		this.index = index;
	}

	/** Writes the parameter as a basin-file record: its type's name and its value. */
	public void write( PrintWriter out )
	{
		out.println( "     " + type + ": " + value );
	}
}
