package hms.model.basin.hydraulics;

import hms.model.basin.BasinElement2;
import hms.model.data.DataComparators;
import hms.model.data.PairedDataType;
import hms.util.PropertyEntry;

import java.io.PrintWriter;

/**
 * Pumps that lift water out of a reservoir: a head-discharge pump (HeadDischargePump) whose
 * pumps switch on when the pool rises to the on elevation and off when it falls to the off
 * elevation, each then passing the discharge its head-discharge table gives for the head (the
 * tailwater above the pool; none without a tailwater). Whether the pumps run in a step follows the
 * state the previous step ended in (endStep).
 */
public class Pump extends HydraulicStructure
{
	private final HeadDischargePump pump;

	public Pump( BasinElement2 element )
	{
		super( StructureType.HEAD_DISCHARGE_PUMP, element );
		pump = new HeadDischargePump( element );
	}

	public HeadDischargePump getPump()
	{
		return pump;
	}

	@Override
	public void setUnitSystem( int unitSystem )
	{
		super.setUnitSystem( unitSystem );
		pump.setUnitSystem( unitSystem );
	}

	@Override
	public double getFlowAt( double elevation )
	{
		pump.setTrialStage( elevation, null );
		double flow = pump.computeFlow( elevation );
		return flow < 0.0 ? 0.0 : flow;
	}

	/** The pumps lift the pool to the tailwater: the head is the tailwater above the pool. */
	@Override
	public void setTailwater( double stage )
	{
		pump.setDefaultTailwater( stage );
	}

	@Override
	public void endStep( double elevation )
	{
		pump.setStage( elevation, null );
		pump.computeFlow( elevation );
		pump.saveState();
	}

	@Override
	public void initialize()
	{
		pump.initialize();
	}

	@Override
	public int validate()
	{
		return pump.validate();
	}

	@Override
	public int renameTable( String oldName, String newName, PairedDataType type )
	{
		if ( type.equals( PairedDataType.STAGE_FLOW_TABLE ) && DataComparators.nameComparator().equals( oldName, pump.getTableName() ) )
		{
			pump.setTableName( newName );
			return 1;
		}
		return 0;
	}

	@Override
	protected String blockName()
	{
		return "Pump";
	}

	@Override
	protected boolean readRecord( String key, String value )
	{
		return pump.loadProperty( new PropertyEntry( key, value ) );
	}

	@Override
	protected void writeValues( PrintWriter writer )
	{
		pump.writeValues( writer, "     " );
	}
}
