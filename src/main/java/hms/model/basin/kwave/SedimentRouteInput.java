package hms.model.basin.kwave;

import java.util.Arrays;

/**
 * The water a reach's route moves, as the reach's sediment model reads it: the reach gives one
 * instance to both its route and its sediment model before a run (null when sediment is not routed).
 * The route records the inflow and the routed outflow of each period it computes (by the index of
 * the period's end in the run's window); the sediment model then moves its load with that water.
 */
public class SedimentRouteInput
{
	private double[] inflow = new double[ 0 ];
	private double[] outflow = new double[ 0 ];

	/** Records the flows of the period ending at the index. */
	public void record( int index, double inflowValue, double outflowValue )
	{
		if ( index >= inflow.length )
		{
			int size = Math.max( index + 1, inflow.length * 2 );
			inflow = grow( inflow, size );
			outflow = grow( outflow, size );
		}
		inflow[ index ] = inflowValue;
		outflow[ index ] = outflowValue;
	}

	private static double[] grow( double[] values, int size )
	{
		double[] grown = Arrays.copyOf( values, size );
		Arrays.fill( grown, values.length, size, RouteMethod.MISSING );
		return grown;
	}

	/** The reach's inflow at the end of the period; missing when the route has not computed it. */
	public double getInflow( int index )
	{
		return index < inflow.length ? inflow[ index ] : RouteMethod.MISSING;
	}

	/** The reach's routed outflow at the end of the period; missing when not computed. */
	public double getOutflow( int index )
	{
		return index < outflow.length ? outflow[ index ] : RouteMethod.MISSING;
	}
}
