package hms.model.basin.routing;

import hec.heclib.util.HecDouble;

import hms.ParamRange;
import hms.Value;
import hms.model.Attribute2;
import hms.model.Parameter2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The numeric parameters of a reach method (a route, a channel loss): Attribute2s keyed by their
 * names. The basin file holds each as a "Name: value" record in the reach's block; a record is
 * matched to a parameter by the name, blanks and case ignored.
 */
public class MethodParameters
{
	public static final double MISSING = HecDouble.UNDEFINED;

	private final List< Attribute2 > parameters = new ArrayList<>();

	/** Adds a parameter with its limits, decimals and units (the same in both unit systems). */
	public Attribute2 add( String key, double minimum, double maximum, int digits, String units )
	{
		Attribute2 parameter = new Attribute2( key, new ParamRange( minimum, maximum, digits, null, units, units ) );
		parameters.add( parameter );
		return parameter;
	}

	/** The parameter's value; MISSING while it is not set. */
	public static double valueOf( Attribute2 parameter )
	{
		ParamRange range = parameter.getValue();
		return range.isDefined() ? range.doubleValue() : MISSING;
	}

	public List< Attribute2 > list()
	{
		return new ArrayList<>( parameters );
	}

	public void setIndex( int index )
	{
		for ( Attribute2 parameter : parameters )
		{
			parameter.setIndex( index );
		}
	}

	public Attribute2 find( String name )
	{
		String wanted = name.replace( " ", "" );
		for ( Attribute2 parameter : parameters )
		{
			if ( parameter.getName().replace( " ", "" ).equalsIgnoreCase( wanted ) )
			{
				return parameter;
			}
		}
		return null;
	}

	/** The number of parameters not set. */
	public int countUnset()
	{
		int unset = 0;
		for ( Attribute2 parameter : parameters )
		{
			if ( !parameter.getValue().isDefined() )
			{
				unset++;
			}
		}
		return unset;
	}

	/** Reads the unhandled records that name a parameter, marking them handled. */
	public void read( List< PropertyEntry > records )
	{
		for ( PropertyEntry record : records )
		{
			if ( record.handled )
			{
				continue;
			}
			Attribute2 parameter = find( record.name );
			if ( parameter != null )
			{
				record.handled = true;
				parameter.setFromString( record.value.trim() );
			}
		}
	}

	/** Writes the parameters that are set. */
	public void write( PrintWriter writer )
	{
		for ( Attribute2 parameter : parameters )
		{
			parameter.write( writer );
		}
	}

	/** Takes the values of the other's parameters of the same names. */
	public void copyFrom( MethodParameters other )
	{
		for ( Attribute2 parameter : parameters )
		{
			Attribute2 source = other.find( parameter.getName() );
			if ( source != null )
			{
				parameter.setValue( source.getValue() );
			}
		}
	}

	/** The value of the named parameter (unset for a name the method has not). */
	public Value getValue( Attribute2 attribute )
	{
		Attribute2 parameter = find( attribute.getName() );
		Value value = new Value( attribute.getPrecision() );
		if ( parameter != null )
		{
			value.setValue( parameter.getValue() );
		}
		return value;
	}

	public ParamRange getQuantity( Parameter2< ? > parameter )
	{
		Attribute2 own = find( parameter.getName() );
		return own == null ? new ParamRange() : own.getValue();
	}

	/** Sets the named parameter; returns the range check (0 in range), -1 for a name the method has not. */
	public int setValue( Parameter2< ? > parameter, HecDouble value )
	{
		Attribute2 own = find( parameter.getName() );
		return own == null ? -1 : own.getValue().setValue( value );
	}
}
