package hms.model.basin.hydraulics;

import hms.model.basin.BasinElement2;
import hms.model.ModelException;
import hms.model.data.PairedDataType;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * A dam top whose crest is not level, as a reservoir's route releases through it: its
 * NonLevelDamTop (the crest of a distance-elevation table, "Top Cross-Section", and its
 * "Overflow Coefficient") gives the weir flow summed over the strips of the crest the pool stands
 * over. In a basin file it is the block "Dam Top: Non-Level Dam Top" through "End Dam Top:". The
 * dam top computes in SI units; the route's elevations and flows are in the element's.
 */
public class NonLevelDamTopStructure extends HydraulicStructure
{
	private static final double FOOT = 0.3048;

	private final NonLevelDamTop top;
	/** Whether the crest table is loaded for a compute. */
	private boolean ready;

	public NonLevelDamTopStructure( BasinElement2 element )
	{
		super( StructureType.NON_LEVEL_DAM_TOP, element );
		top = new NonLevelDamTop( new ElementContext( this ) );
	}

	/** The dam top the structure computes by. */
	public NonLevelDamTop getDamTop()
	{
		return top;
	}

	@Override
	protected String blockName()
	{
		return "Dam Top";
	}

	@Override
	public void setId( int id )
	{
		super.setId( id );
		top.setOrder( id );
	}

	@Override
	public int validate()
	{
		return top.validate();
	}

	@Override
	public void startRun( LocalDateTime start, int intervalMinutes )
	{
		super.startRun( start, intervalMinutes );
		ready = false;
		prepare();
	}

	/** Loads the crest table and the coefficient for a compute; false when the crest has none. */
	private boolean prepare()
	{
		top.setUnits( getUnitSystem() );
		if ( top.getTopCrossSection().isEmpty() || top.loadData() != 0 || top.pointCount <= 0 )
		{
			return false;
		}
		try
		{
			top.refresh();
		}
		catch ( ModelException e )
		{
			// the crest table has valleys: the dam top reported it
			return false;
		}
		ready = true;
		return true;
	}

	@Override
	public double getFlowAt( double elevation )
	{
		if ( !ready && !prepare() )
		{
			return 0.0;
		}
		boolean english = getUnitSystem() == 1;
		top.setPoolStage( english ? elevation * FOOT : elevation );
		double q = top.computeOverflowFlow( top.getPoolStage() );
		if ( q == HydraulicElement.UNDEFINED || q <= 0.0 )
		{
			return 0.0;
		}
		return english ? q / ( FOOT * FOOT * FOOT ) : q;
	}

	/** The dam top's overflow is reduced for a tailwater above its crest (NonLevelDamTop.adjustOverflowFlow). */
	@Override
	public void setTailwater( double stage )
	{
		top.setTailwaterStage( stage == HydraulicElement.UNDEFINED || getUnitSystem() != 1 ? stage : stage * FOOT );
	}

	@Override
	public int renameTable( String oldName, String newName, PairedDataType type )
	{
		return top.renameTable( oldName, newName, type );
	}

	@Override
	protected boolean readRecord( String key, String value )
	{
		PropertyEntry entry = new PropertyEntry( key, value );
		top.readProperties( List.of( entry ) );
		ready = false;
		return entry.used;
	}

	@Override
	public void writeDetails( PrintWriter writer )
	{
		writer.println( "     " + blockName() + ": " + getTypeName() );
		writer.println( "     " + directionKey() + ": " + ( isAuxiliary() ? "Auxiliary" : "Main" ) );
		top.write( writer );
	}
}
