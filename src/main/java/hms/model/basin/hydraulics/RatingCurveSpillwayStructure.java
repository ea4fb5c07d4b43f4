package hms.model.basin.hydraulics;

import hms.model.basin.BasinElement2;
import hms.model.data.PairedDataType;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * A spillway whose outflow a stage-flow table gives, as a reservoir's route releases through it:
 * its RatingCurveSpillway (the table named by "Spillway Rating Curve Name"). In a basin file it is
 * the block "Spillway: Rating Curve Spillway" through "End Spillway:". The spillway computes in SI
 * units; the route's elevations and flows are in the element's.
 */
public class RatingCurveSpillwayStructure extends HydraulicStructure
{
	private static final double FOOT = 0.3048;

	private final RatingCurveSpillway spillway;

	public RatingCurveSpillwayStructure( BasinElement2 element )
	{
		super( StructureType.RATING_CURVE_SPILLWAY, element );
		spillway = new RatingCurveSpillway( new ElementContext( this ) );
	}

	/** The spillway the structure computes by. */
	public RatingCurveSpillway getRatingSpillway()
	{
		return spillway;
	}

	@Override
	protected String blockName()
	{
		return "Spillway";
	}

	@Override
	public int validate()
	{
		return spillway.validate();
	}

	@Override
	public double getFlowAt( double elevation )
	{
		boolean english = getUnitSystem() == 1;
		double q = spillway.updateFlow( english ? elevation * FOOT : elevation );
		if ( q == HydraulicElement.UNDEFINED )
		{
			return 0.0;
		}
		return english ? q / ( FOOT * FOOT * FOOT ) : q;
	}

	@Override
	public int renameTable( String oldName, String newName, PairedDataType type )
	{
		return spillway.onTableRenamed( oldName, newName, type );
	}

	@Override
	protected boolean readRecord( String key, String value )
	{
		PropertyEntry entry = new PropertyEntry( key, value );
		spillway.readProperties( List.of( entry ) );
		return entry.handled;
	}

	@Override
	public void writeDetails( PrintWriter writer )
	{
		spillway.setAuxiliary( isAuxiliary() );
		spillway.writeDetails( writer );
	}
}
