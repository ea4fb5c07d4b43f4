package hms.model.basin.hydraulics;

import hms.model.basin.BasinElement2;
import hms.model.basin.DischargeFunction;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * A hydraulic structure a reservoir releases through (an outlet, a spillway, a dam top, a pump):
 * its kind, whether it discharges to the main or the auxiliary outlet, and its discharge at a pool
 * elevation (getFlowAt), computed from its geometry and the head over it. Values are in the units
 * of the element's unit system (1 English: ft, cfs; 2 SI: m, m3/s).
 * <p>
 * In a basin file a structure is a block of records, "Outlet: kind", "Spillway: kind",
 * "Dam Top: kind" or "Pump: kind" through its "End ...:" record (readProperties, writeDetails).
 */
public abstract class HydraulicStructure extends HydraulicModel implements DischargeFunction
{
	/** Gravitational acceleration, m/s2 and ft/s2. */
	protected static final double G_SI = 9.80665;
	protected static final double G_EN = 32.174;

	private final StructureType type;
	private int unitSystem = 2;

	protected HydraulicStructure( StructureType type, BasinElement2 element )
	{
		super( element );
		this.type = type;
	}

	@Override
	public StructureType getStructureType()
	{
		return type;
	}

	@Override
	public double computeDischarge( double elevation )
	{
		return getFlowAt( elevation );
	}

	public String getTypeName()
	{
		return type.getLabel();
	}

	public int getUnitSystem()
	{
		return unitSystem;
	}

	public void setUnitSystem( int unitSystem )
	{
		this.unitSystem = unitSystem;
	}

	/** Gravitational acceleration in the element's units. */
	protected double gravity()
	{
		return unitSystem == 1 ? G_EN : G_SI;
	}

	/** The discharge at the pool elevation; 0 where the pool is below the structure. */
	public abstract double getFlowAt( double elevation );

	@Override
	public double discharge( double elevation )
	{
		return getFlowAt( elevation );
	}

	/** The step ended with the pool at the elevation (structures that keep a state take it). */
	public void endStep( double elevation )
	{
	}

	/** Clears the state a compute left. */
	public void initialize()
	{
	}

	/** The number of problems in the structure's data. */
	public abstract int validate();

	/** The record that starts the structure's block, without the colon ("Outlet", "Spillway" ...). */
	protected abstract String blockName();

	/** The record that says where the structure discharges (an outlet is a conduit, as an outlet tower's). */
	protected String directionKey()
	{
		return blockName().equals( "Outlet" ) ? "Conduit Outlet" : blockName() + " Outlet";
	}

	/** Takes one record of the structure's block (key without blanks); false when it is not the structure's. */
	protected abstract boolean readRecord( String key, String value );

	/** Writes the records of the structure's values. */
	protected abstract void writeValues( PrintWriter writer );

	/**
	 * Reads the records of the block from the position after its first record through its end
	 * record, marking those it takes; returns the position after the block.
	 */
	public int readProperties( List< PropertyEntry > records, int from )
	{
		String end = "End" + blockName().replace( " ", "" );
		String direction = directionKey().replace( " ", "" );
		int i = from;
		for ( ; i < records.size(); i++ )
		{
			PropertyEntry record = records.get( i );
			if ( record.processed )
			{
				continue;
			}
			String key = record.key.replace( " ", "" );
			if ( key.equalsIgnoreCase( end ) || key.equalsIgnoreCase( "End" ) )
			{
				record.processed = !key.equalsIgnoreCase( "End" );
				return i + 1;
			}
			if ( key.equalsIgnoreCase( direction ) )
			{
				setAuxiliary( record.value.trim().equalsIgnoreCase( "Auxiliary" ) );
				record.processed = true;
			}
			else
			{
				try
				{
					record.processed = readRecord( key, record.value.trim() );
				}
				catch ( NumberFormatException e )
				{
					record.processed = true;
				}
			}
		}
		return i;
	}

	public void writeDetails( PrintWriter writer )
	{
		writer.println( "     " + blockName() + ": " + getTypeName() );
		writer.println( "     " + directionKey() + ": " + ( isAuxiliary() ? "Auxiliary" : "Main" ) );
		writeValues( writer );
		writer.println( "     End " + blockName() + ":" );
	}

	/** A value of a record; a blank value is missing. */
	protected static double parse( String value )
	{
		return value.isEmpty() ? Double.NaN : Double.parseDouble( value );
	}

	protected static void write( PrintWriter writer, String name, double value )
	{
		if ( !Double.isNaN( value ) )
		{
			writer.println( "     " + name + ": " + value );
		}
	}

	/** Free flow over a sharp or broad crest: Q = C L H^1.5 (0 for no head). */
	protected static double weirFlow( double coefficient, double length, double head )
	{
		return head <= 0.0 ? 0.0 : coefficient * length * Math.pow( head, 1.5 );
	}

	/** Flow through an opening of area A under head H over its centre: Q = C A sqrt(2 g H). */
	protected double orificeFlow( double coefficient, double area, double head )
	{
		return head <= 0.0 ? 0.0 : coefficient * area * Math.sqrt( 2.0 * gravity() * head );
	}

	/** Makes a structure of the block and kind named; null for a kind that has none. */
	public static HydraulicStructure create( String block, String kind, BasinElement2 element )
	{
		StructureType type = StructureType.fromName( kind.trim() );
		if ( type == null )
		{
			return null;
		}
		String name = block.replace( " ", "" );
		if ( name.equalsIgnoreCase( "Outlet" ) )
		{
			return switch ( type )
			{
				case CULVERT -> new Culvert( element );
				case ORIFICE, GATED_ORIFICE -> new GateOrificeWeir( type, element );
				default -> null;
			};
		}
		if ( name.equalsIgnoreCase( "Spillway" ) )
		{
			return switch ( type )
			{
				case BROAD_CRESTED_SPILLWAY, OGEE_SPILLWAY -> new Weir( type, "Spillway", element );
				default -> null;
			};
		}
		if ( name.equalsIgnoreCase( "DamTop" ) )
		{
			return type == StructureType.LEVEL_DAM_TOP ? new Weir( type, "Dam Top", element ) : null;
		}
		if ( name.equalsIgnoreCase( "Pump" ) )
		{
			return type == StructureType.HEAD_DISCHARGE_PUMP ? new Pump( element ) : null;
		}
		return null;
	}
}
