package hms.model.basin.transform;

import hms.model.basin.BasinLink;
import hms.model.basin.clark.LagMethod;
import hms.model.basin.mesh.Mesh;
import hms.model.basin.mesh.TransformMethod;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import java.util.ArrayList;
import java.util.List;

/**
 * A user-specified S-graph: the S-graph (S-Graph, a percentage curve of the project's paired
 * data) gives the runoff volume so far, in percent of the whole, against the time in percent of
 * the lag (past its last time, its last percent); the lag (Lag, hours) is given (Lag Method Specified) or by the Maricopa County
 * Drainage Design Manual's regression Lag = 24 Kn (L Lc / S^p)^m (hours; L and Lc in MI, S in FT/MI; Length,
 * Centroid Length, Slope, Kn; the exponents m = 0.38 and p = 0.5 unless M Exponent and P Exponent
 * give others). The unit hydrograph of a step is the rise of the S-graph over
 * the step times the unit volume over the step.
 */
public class SGraphUnitHydrograph extends UnitGraphTransform implements SGraphTransform
{
	public static final String CURVE = "S-Graph";
	public static final String LAG = "Lag";
	public static final String LAG_METHOD = "Lag Method";
	public static final String M_EXPONENT = "M Exponent";
	public static final String P_EXPONENT = "P Exponent";
	/** The transform as the S-graph tables edit it; made when first asked for. */
	private Mesh mesh;

	public SGraphUnitHydrograph( BasinLink ownerLink )
	{
		super( ownerLink, LAG_METHOD, CURVE, LAG, "Length", "Centroid Length", "Slope", "Kn", M_EXPONENT, P_EXPONENT );
	}

	/** The transform as the S-graph tables edit it (its parameters, under the table's names). */
	public Mesh getMesh()
	{
		if ( mesh == null )
			mesh = new Mesh( getBasinLink(), block );
		return mesh;
	}

	@Override
	public int renameTable( String oldName, String newName, PairedDataType tableType )
	{
		return renameTable( CURVE, PairedDataType.PERCENT_TABLE, oldName, newName, tableType );
	}

	@Override
	public TransformMethod getMethodType()
	{
		return TransformMethod.S_GRAPH_TRANSFORM;
	}

	@Override
	public SGraphMethod getMethod()
	{
		return LagMethod.forName( String.valueOf( block.getText( LAG_METHOD ) ) ) == LagMethod.MARICOPA
			? SGraphMethod.MARICOPA : SGraphMethod.SPECIFIED;
	}

	/** The lag in hours; NaN when its parameters are not given. */
	double getLag()
	{
		if ( getMethod() == SGraphMethod.SPECIFIED )
			return block.getValue( LAG, Double.NaN );
		boolean si = getBasinLink().getUnitSystem() != 1;
		double length = block.getValue( "Length", Double.NaN ) / ( si ? 1.609344 : 1.0 );
		double centroid = block.getValue( "Centroid Length", Double.NaN ) / ( si ? 1.609344 : 1.0 );
		// M/KM to FT/MI
		double slope = block.getValue( "Slope", Double.NaN ) * ( si ? 5.28 : 1.0 );
		return 24.0 * block.getValue( "Kn", Double.NaN )
			* Math.pow( length * centroid / Math.pow( slope, block.getValue( P_EXPONENT, 0.5 ) ), block.getValue( M_EXPONENT, 0.38 ) );
	}

	@Override
	protected double[] makeOrdinates( int intervalMinutes )
	{
		String name = block.getText( CURVE );
		double lag = getLag();
		if ( name == null || name.isEmpty() || !( lag > 0.0 ) )
			return null;
		TableData table = ModelRegistry.findPointAlt( name, PairedDataType.PERCENT_TABLE );
		if ( table == null )
			return null;
		int system = getBasinLink().getUnitSystem();
		double previous = 0.0;
		List<Double> shape = new ArrayList<>();
		for ( int i = 1; previous < 100.0 && i < 100000; i++ )
		{
			double percent = table.lookup( Math.min( 100.0 * i * intervalMinutes / 60.0 / lag, table.getMaxX( system ) ), system );
			if ( percent == -Float.MAX_VALUE || Double.isNaN( percent ) )
				return null;
			percent = Math.min( Math.max( percent, previous ), 100.0 );
			shape.add( percent - previous );
			if ( percent == previous && percent > 0.0 && i * intervalMinutes / 60.0 > 10.0 * lag )
				break;
			previous = percent;
		}
		double[] result = new double[shape.size()];
		for ( int i = 0; i < result.length; i++ )
			result[i] = shape.get( i ) / 100.0 * unitVolume() / ( intervalMinutes * 60.0 );
		return result;
	}
}
