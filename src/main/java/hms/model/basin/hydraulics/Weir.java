package hms.model.basin.hydraulics;

import hms.model.basin.BasinElement2;

import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A weir crest a reservoir spills over: a broad-crested or ogee spillway, or a level dam top. The
 * flow over a crest of length L at elevation z with the pool at elevation h is the weir equation
 * Q = C L (h - z)^1.5, with C the weir coefficient in the element's units (about 1.7 m^0.5/s or
 * 3.1 ft^0.5/s for a broad crest).
 * <p>
 * A spillway may carry gates (getSpillway, "Gate:" blocks in its block); then it passes only the
 * flow of its gates at the opening their controls give at each step of a run (Gate.flow).
 */
public class Weir extends HydraulicStructure
{
	private final String block;
	private double length = Double.NaN;
	private double crestElevation = Double.NaN;
	private double coefficient = Double.NaN;
	/** The spillway's gates; null for a dam top. */
	private final GatedSpillway spillway;
	/** The records of the gate block being read; null outside one. */
	private List< PropertyEntry > gateBlock;
	/** The end of the step being computed; null outside a run. */
	private LocalDateTime stepTime;

	public Weir( StructureType type, String block, BasinElement2 element )
	{
		super( type, element );
		this.block = block;
		this.spillway = block.equals( "Spillway" ) ? new GatedSpillway( this ) : null;
	}

	/** The spillway with its gates; null for a dam top. */
	public GatedSpillway getSpillway()
	{
		return spillway;
	}

	private boolean isGated()
	{
		return spillway != null && !spillway.getGates().isEmpty();
	}

	@Override
	public void startRun( LocalDateTime start, int intervalMinutes )
	{
		super.startRun( start, intervalMinutes );
		stepTime = start;
		if ( spillway != null )
		{
			spillway.startRun( start, intervalMinutes );
		}
	}

	@Override
	public void beginStep( LocalDateTime time )
	{
		super.beginStep( time );
		stepTime = time;
	}

	public double getLength()
	{
		return length;
	}

	public void setLength( double length )
	{
		this.length = length;
	}

	public double getCrestElevation()
	{
		return crestElevation;
	}

	public void setCrestElevation( double elevation )
	{
		crestElevation = elevation;
	}

	public double getCoefficient()
	{
		return coefficient;
	}

	public void setCoefficient( double coefficient )
	{
		this.coefficient = coefficient;
	}

	@Override
	public double getFlowAt( double elevation )
	{
		if ( validateCrest() > 0 )
		{
			return 0.0;
		}
		if ( isGated() )
		{
			return spillway.flow( elevation, stepTime );
		}
		return weirFlow( coefficient, length, elevation - crestElevation );
	}

	@Override
	public int validate()
	{
		int errors = validateCrest();
		if ( spillway != null )
		{
			errors += spillway.validate();
		}
		return errors;
	}

	/** The number of problems of the crest's values. */
	private int validateCrest()
	{
		int errors = 0;
		if ( Double.isNaN( length ) || length <= 0.0 )
		{
			errors++;
		}
		if ( Double.isNaN( crestElevation ) )
		{
			errors++;
		}
		if ( Double.isNaN( coefficient ) || coefficient <= 0.0 )
		{
			errors++;
		}
		return errors;
	}

	@Override
	protected String blockName()
	{
		return block;
	}

	@Override
	protected boolean readRecord( String key, String value )
	{
		if ( spillway != null && ( gateBlock != null || key.equalsIgnoreCase( "Gate" ) ) )
		{
			if ( gateBlock == null )
			{
				gateBlock = new ArrayList<>();
			}
			gateBlock.add( new PropertyEntry( key, value ) );
			if ( key.equalsIgnoreCase( "EndGate" ) )
			{
				spillway.readProperties( gateBlock );
				gateBlock = null;
			}
			return true;
		}
		if ( key.equalsIgnoreCase( "Length" ) )
		{
			length = parse( value );
		}
		else if ( key.equalsIgnoreCase( "Elevation" ) || key.equalsIgnoreCase( "CrestElevation" ) )
		{
			crestElevation = parse( value );
		}
		else if ( key.equalsIgnoreCase( "Coefficient" ) || key.equalsIgnoreCase( "WeirCoefficient" ) )
		{
			coefficient = parse( value );
		}
		else
		{
			return false;
		}
		return true;
	}

	@Override
	protected void writeValues( PrintWriter writer )
	{
		write( writer, "Length", length );
		write( writer, "Crest Elevation", crestElevation );
		write( writer, "Coefficient", coefficient );
		if ( spillway != null )
		{
			spillway.writeDetails( writer );
		}
	}
}
