package hms.model.basin;

import hec.heclib.util.HecDoubleArray;
import hec.model.PairedValues;

import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;

import java.io.PrintWriter;

/**
 * An element's rating (stage-flow) table: the name of a stage-flow paired data table in the
 * project, looked up when needed, and the stage it gives for a flow. The table's first column is
 * the stage and its second the flow; a flow between two rows gives the linearly interpolated
 * stage, and a flow outside the table takes the stage of the nearer end row.
 */
public class StageFlowTable
{
	private final BasinElement4 owner;
	private String tableName = "";

	StageFlowTable( BasinElement4 owner )
	{
		this.owner = owner;
	}

	void setTableName( String name )
	{
		tableName = name == null ? "" : name;
	}

	String getTableName()
	{
		return tableName;
	}

	/** The table of that name in the project; with reload, its values are read again first. */
	TableData getTable( boolean reload )
	{
		TableData table = ModelRegistry.findPairedData( tableName, PairedDataType.STAGE_FLOW_TABLE );
		if ( table != null && reload )
			table.refresh();
		return table;
	}

	/** The table exists in the project and has at least two rows. */
	boolean isValid()
	{
		TableData table = getTable( false );
		if ( table == null )
			return false;
		return table.getValues( new HecDoubleArray(), new HecDoubleArray() ) >= 2;
	}

	/**
	 * Fills stages with the stage for each of the first count flows. Returns 0, or -1 when the
	 * table is missing or has fewer than two rows.
	 */
	int computeValues( int count, double[] flows, double[] stages )
	{
		TableData table = getTable( false );
		if ( table == null )
			return -1;
		// the rows in the element's units, those of its flows
		PairedValues values = table.getPairedValues( owner.getUnitSystem() );
		double[] stage = values.getXArray();
		double[] flow = values.getYArray();
		int rows = stage.length;
		if ( rows < 2 )
			return -1;
		for ( int i = 0; i < count; i++ )
			stages[i] = stageFor( flows[i], stage, flow, rows );
		return 0;
	}

	private static double stageFor( double q, double[] stage, double[] flow, int rows )
	{
		if ( q <= flow[0] )
			return stage[0];
		if ( q >= flow[rows - 1] )
			return stage[rows - 1];
		for ( int j = 1; j < rows; j++ )
		{
			if ( q <= flow[j] )
			{
				double span = flow[j] - flow[j - 1];
				if ( span == 0.0 )
					return stage[j];
				return stage[j - 1] + ( q - flow[j - 1] ) / span * ( stage[j] - stage[j - 1] );
			}
		}
		return stage[rows - 1];
	}

	/** The line the element's block in a basin file carries for the table. */
	void writeSummary( PrintWriter writer )
	{
		if ( tableName.length() > 0 )
			writer.println( "     Rating Table Name: " + tableName );
	}

	void dispose()
	{
		tableName = "";
	}
}
