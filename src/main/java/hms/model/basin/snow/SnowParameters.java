package hms.model.basin.snow;

import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.DoubleParameter;
import hms.model.Parameter2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The eight parameters of the gridded hybrid snow model, A to H, in the basin's unit system:
 * A the liquid water holding capacity (percent of the snow water equivalent), B the melt factor
 * (MM/DEG C or IN/DEG F per hour), C the maximum negative melt factor (same units), D the wind
 * function (MM/MB per 6 hours for each M/S of wind), E the antecedent temperature index decay
 * (per 6 hours), F the rain threshold temperature, G the snow threshold temperature and H the
 * base temperature. They are written in the model's basin-file block as "Parameter A" to
 * "Parameter H" and read back from it.
 */
public class SnowParameters
{
	private static final String[] NAMES = { "A", "B", "C", "D", "E", "F", "G", "H" };

	private final GriddedSnowModel owner;
	private final ParamRange[] ranges = new ParamRange[8];
	private int period;

	public SnowParameters( GriddedSnowModel owner )
	{
		this.owner = owner;
		ranges[0] = new ParamRange( 0.0, 100.0, 2, Dimension2.NON_DIMENSIONAL, "%", "%" );
		ranges[1] = new ParamRange( 0.0, Double.MAX_VALUE, 5, Dimension2.NON_DIMENSIONAL, "MM/DEG C-HR", "IN/DEG F-HR" );
		ranges[2] = new ParamRange( 0.0, Double.MAX_VALUE, 5, Dimension2.NON_DIMENSIONAL, "MM/DEG C-HR", "IN/DEG F-HR" );
		ranges[3] = new ParamRange( 0.0, Double.MAX_VALUE, 3, Dimension2.NON_DIMENSIONAL, "", "" );
		ranges[4] = new ParamRange( 0.0, 1.0, 3, Dimension2.NON_DIMENSIONAL, "", "" );
		for ( int i = 5; i < 8; i++ )
			ranges[i] = new ParamRange( -Double.MAX_VALUE, Double.MAX_VALUE, 1, Dimension2.NON_DIMENSIONAL, "DEG C", "DEG F" );
	}

	/** A copy of that's values for the owner. */
	public SnowParameters( SnowParameters that, GriddedSnowModel owner )
	{
		this( owner );
		for ( int i = 0; i < 8; i++ )
			ranges[i].setValue( that.ranges[i] );
		period = that.period;
	}

	public GriddedSnowModel getOwner()
	{
		return owner;
	}

	private int set( int i, String text )
	{
		return ranges[i].parse( text );
	}

	public int setA( String text ) { return set( 0, text ); }
	public int setB( String text ) { return set( 1, text ); }
	public int setC( String text ) { return set( 2, text ); }
	public int setD( String text ) { return set( 3, text ); }
	public int setE( String text ) { return set( 4, text ); }
	public int setF( String text ) { return set( 5, text ); }
	public int setG( String text ) { return set( 6, text ); }
	public int setH( String text ) { return set( 7, text ); }

	public ParamRange parameterA() { return ranges[0]; }
	public ParamRange parameterB() { return ranges[1]; }
	public ParamRange parameterC() { return ranges[2]; }
	public ParamRange parameterD() { return ranges[3]; }
	public ParamRange parameterE() { return ranges[4]; }
	public ParamRange parameterF() { return ranges[5]; }
	public ParamRange parameterG() { return ranges[6]; }
	public ParamRange parameterH() { return ranges[7]; }

	/** The value of parameter A to H (0 to 7); NaN when unset. */
	double value( int i )
	{
		return ranges[i].isSet() ? ranges[i].doubleValue() : Double.NaN;
	}

	/** The range of the parameter the id names ("A" to "H"); null for another. */
	public ParamRange getOutput( Parameter2<?> id )
	{
		for ( int i = 0; i < 8; i++ )
			if ( id != null && NAMES[i].equalsIgnoreCase( String.valueOf( id.getId() ) ) )
				return ranges[i];
		return null;
	}

	/** Copies the value of the parameter the id names into value: 0, or -1 for no such parameter. */
	public int getOutputInto( Parameter2<?> id, HecDouble value )
	{
		ParamRange range = getOutput( id );
		if ( range == null || value == null )
			return -1;
		value.set( range.doubleValue() );
		return 0;
	}

	/** The parameters have one value for the whole run: the period is only kept. */
	public void setPeriod( int period )
	{
		this.period = period;
	}

	public int getPeriod()
	{
		return period;
	}

	/** Writes a "Parameter X" line for each parameter that is set. */
	public void printParameters( PrintWriter out )
	{
		for ( int i = 0; i < 8; i++ )
			if ( ranges[i].isSet() )
				out.println( "     Parameter " + NAMES[i] + ": " + ranges[i] );
	}

	/** Reads the "Parameter X" lines that no other reader took (the reader drops the keywords' blanks). */
	public void readProperties( List<PropertyEntry> entries )
	{
		for ( PropertyEntry entry : entries )
		{
			if ( entry.consumed || entry.key == null )
				continue;
			String key = entry.key.replace( " ", "" );
			for ( int i = 0; i < 8; i++ )
				if ( key.equalsIgnoreCase( "Parameter" + NAMES[i] ) )
				{
					set( i, entry.value );
					entry.consumed = true;
				}
		}
	}

	public List<DoubleParameter> getOutputVariables()
	{
		return new ArrayList<>();
	}

	public List<Parameter2<?>> getInputVariables()
	{
		return new ArrayList<>();
	}

	public List<DoubleParameter> getDerivedVariables()
	{
		return new ArrayList<>();
	}
}
