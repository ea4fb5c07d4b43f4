package hms.model.basin.hydraulics;

import hms.model.basin.BasinElement2;
import hms.model.basin.ObservedFlowGage;
import hms.model.data.TimeSeriesRecord;

import java.io.PrintWriter;
import java.time.LocalDateTime;

/**
 * An additional release of a reservoir: the flow a discharge gage recorded, released at each step
 * whatever the pool elevation (as a specified-outflow reservoir releases its gage). In a basin
 * file it is the block "Release: Gage Release" through "End Release:", with "Release Gage: name".
 */
public class GageRelease extends HydraulicStructure
{
	private static final double MISSING = -3.4028234663852886E38;

	private final ObservedFlowGage gage;

	public GageRelease( BasinElement2 element )
	{
		super( StructureType.GAGE_RELEASE, element );
		gage = new ObservedFlowGage( element );
	}

	public String getGageName()
	{
		return gage.getName();
	}

	public void setGageName( String name )
	{
		gage.setName( name );
		gage.setValid( false );
	}

	@Override
	public void initialize()
	{
		gage.setValid( false );
	}

	/** The gage's flow at the compute time; none without a gage or a value. */
	@Override
	public double getFlowAt( double elevation )
	{
		LocalDateTime time = getComputeTime();
		if ( time == null || getGageName() == null || getGageName().isEmpty() || gage.compute( getParent().getRun() ) != 0 )
		{
			return 0.0;
		}
		TimeSeriesRecord observed = gage.getObservedSeries();
		double q = observed == null ? MISSING : observed.getValueAt( time );
		return q == MISSING || Double.isNaN( q ) || q < 0.0 ? 0.0 : q;
	}

	@Override
	public int validate()
	{
		return getGageName() == null || getGageName().isEmpty() ? 1 : 0;
	}

	@Override
	protected String blockName()
	{
		return "Release";
	}

	@Override
	protected boolean readRecord( String key, String value )
	{
		if ( key.equalsIgnoreCase( "ReleaseGage" ) )
		{
			setGageName( value );
			return true;
		}
		return false;
	}

	@Override
	protected void writeValues( PrintWriter writer )
	{
		if ( getGageName() != null && !getGageName().isEmpty() )
		{
			writer.println( "     Release Gage: " + getGageName() );
		}
	}
}
