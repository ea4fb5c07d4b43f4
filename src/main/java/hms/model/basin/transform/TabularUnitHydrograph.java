package hms.model.basin.transform;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.basin.BasinLink;
import hms.model.basin.clark.ProjectContext;
import hms.model.basin.mesh.TransformMethod;
import hms.model.data.JunctionData;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;

/**
 * A user-specified unit hydrograph: the unit hydrograph table (Unit Hydrograph, of the project's
 * paired data) gives the flow of one unit of excess at each time (minutes, or hours when its time
 * units say so) for excess lasting the table's time step. For the compute interval the
 * S-curve method makes it anew: the S-curve S(t) = sum over k of U(t - k D) and
 * U'(t) = (S(t) - S(t - dt)) D / dt; its ordinates at the end of each step are scaled to hold
 * one unit of excess.
 */
public class TabularUnitHydrograph extends UnitGraphTransform
{
	public static final String TABLE = "Unit Hydrograph";

	public TabularUnitHydrograph( BasinLink ownerLink )
	{
		super( ownerLink, TABLE );
	}

	@Override
	public int renameTable( String oldName, String newName, PairedDataType tableType )
	{
		return renameTable( TABLE, PairedDataType.UHG_TABLE, oldName, newName, tableType );
	}

	@Override
	public TransformMethod getMethodType()
	{
		return TransformMethod.TABULAR_TRANSFORM;
	}

	/**
	 * As the unit hydrograph's check, with a table that is not named or not in the project
	 * reported as the Clark transform reports a missing table (ERROR 45906: table, subbasin, unit system).
	 */
	@Override
	public int validate()
	{
		String name = block.getText( TABLE ) == null ? "" : block.getText( TABLE );
		if ( name.isEmpty() || ModelRegistry.findPointAsJunction( name, PairedDataType.UHG_TABLE ) == null )
		{
			notifyError( 45906, new Object[] { name, ProjectContext.getName(), ProjectContext.getUnitSystem().name() },
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			return 1;
		}
		return super.validate();
	}

	@Override
	protected double[] makeOrdinates( int intervalMinutes )
	{
		String name = block.getText( TABLE );
		if ( name == null || name.isEmpty() )
			return null;
		JunctionData table = ModelRegistry.findPointAsJunction( name, PairedDataType.UHG_TABLE );
		if ( table == null || table.getXValues().length < 2 )
			return null;
		double factor = table.getXUnits().toUpperCase().startsWith( "H" ) ? 60.0 : 1.0;
		double[] time = table.getXValues().clone();
		for ( int i = 0; i < time.length; i++ )
			time[i] *= factor;
		double[] flow = table.getYValues();
		double duration = time[1] - time[0];
		double end = time[time.length - 1] + duration;
		int count = (int)Math.ceil( end / intervalMinutes );
		double[] shape = new double[count];
		for ( int i = 0; i < count; i++ )
		{
			double t = ( i + 1 ) * intervalMinutes;
			shape[i] = sCurve( time, flow, duration, t ) - sCurve( time, flow, duration, t - intervalMinutes );
		}
		return scaleToUnitVolume( shape, intervalMinutes );
	}

	private static double sCurve( double[] time, double[] flow, double duration, double t )
	{
		double sum = 0.0;
		for ( double lagged = t; lagged >= time[0]; lagged -= duration )
			sum += lagged > time[time.length - 1] ? 0.0 : interpolate( time, flow, lagged );
		return sum;
	}
}
