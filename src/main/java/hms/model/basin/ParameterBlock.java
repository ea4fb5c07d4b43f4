package hms.model.basin;

import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The parameters of one method of a subbasin, as its block of a basin file gives them: the method
 * names its parameters ("Curve Number", "Initial Abstraction" ...) and read takes the records whose
 * keyword is one of those names, compared without blanks and ignoring case as the basin reader
 * compares its keywords ("CurveNumber" and "Curve Number" are the same parameter). A record read is
 * marked processed so the reader does not report it as unused.
 */
public class ParameterBlock
{
	private final String[] names;
	private final Map<String, String> values = new LinkedHashMap<>();

	public ParameterBlock( String... names )
	{
		this.names = names;
	}

	/** The keywords that start a method's lines in a subbasin's block. */
	private static final Set<String> METHOD_KEYWORDS = Set.of( "canopy", "canopy1", "canopy2", "surface", "surface1",
		"surface2", "lossrate", "lossrate1", "lossrate2", "transform", "baseflow", "erosion", "waterquality", "snow" );

	/**
	 * Takes the values of this block's parameters from the records; the number read. The
	 * parameters of a method follow its method line ("LossRate: SCS" ...) up to the next one:
	 * the basin reader marks a method line read just before its component reads, so the
	 * records taken are those after the last method line read, up to the next method line not
	 * read yet (all records when no method line was read). A name is taken from its first
	 * unprocessed record only. So methods whose parameters share a name (the soil moisture
	 * accounting Gw1 Coefficient and the linear reservoir's GW 1 Coefficient) and the two planes
	 * of a kinematic wave subbasin (Lossrate1 and Lossrate2 ...) each keep their own.
	 */
	public int read( List records )
	{
		int first = 0;
		for ( int i = 0; i < records.size(); i++ )
		{
			if ( records.get( i ) instanceof PropertyEntry record && record.processed && isMethodLine( record ) )
				first = i + 1;
		}
		int count = 0;
		Set<String> taken = new HashSet<>();
		for ( Object o : records.subList( first, records.size() ) )
		{
			if ( !( o instanceof PropertyEntry ) )
				continue;
			PropertyEntry record = (PropertyEntry)o;
			if ( record.processed || record.keyword == null )
				continue;
			if ( isMethodLine( record ) )
				break;
			String name = find( record.keyword );
			if ( name != null && taken.add( name ) )
			{
				values.put( name, record.value == null ? "" : record.value.trim() );
				record.processed = true;
				count++;
			}
		}
		return count;
	}

	private static boolean isMethodLine( PropertyEntry record )
	{
		return record.keyword != null && METHOD_KEYWORDS.contains( squeeze( record.keyword ).toLowerCase() );
	}

	private String find( String keyword )
	{
		String key = squeeze( keyword );
		for ( String name : names )
		{
			if ( squeeze( name ).equalsIgnoreCase( key ) )
				return name;
		}
		return null;
	}

	private static String squeeze( String text )
	{
		return text.replace( " ", "" ).replace( "\t", "" );
	}

	/** The parameter names of the method. */
	public String[] getNames()
	{
		return names.clone();
	}

	public boolean has( String name )
	{
		return values.containsKey( name );
	}

	/** The text the file gave the parameter; null when it gave none. */
	public String getText( String name )
	{
		return values.get( name );
	}

	/** The parameter's value; the fallback when the file gave none or gave no number. */
	public double getValue( String name, double fallback )
	{
		String text = values.get( name );
		if ( text == null || text.isEmpty() )
			return fallback;
		try
		{
			return Double.parseDouble( text );
		}
		catch ( NumberFormatException e )
		{
			return fallback;
		}
	}

	public void setValue( String name, double value )
	{
		values.put( name, Double.toString( value ) );
	}

	/**
	 * Sets the parameter the keyword names (compared as read compares keywords); false when the
	 * method has no such parameter.
	 */
	public boolean fill( String keyword, double value )
	{
		String name = keyword == null ? null : find( keyword );
		if ( name == null )
			return false;
		setValue( name, value );
		return true;
	}

	/** The value of the parameter the keyword names; NaN when the method has none or no value for it. */
	public double valueOf( String keyword )
	{
		String name = keyword == null ? null : find( keyword );
		return name == null ? Double.NaN : getValue( name, Double.NaN );
	}

	/** Writes each parameter that has a value, in the method's order, one "Name: value" line each. */
	public void write( PrintWriter writer )
	{
		for ( String name : names )
		{
			String text = values.get( name );
			if ( text != null && !text.isEmpty() )
				writer.println( "     " + name + ": " + text );
		}
	}

	/** Sets the parameter's text as an editor gives it (blank text: no value). */
	public void setText( String name, String text )
	{
		values.put( name, text == null ? "" : text.trim() );
	}
}
