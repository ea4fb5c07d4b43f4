package hms.model.basin.erosion;

import hms.model.data.TimeSeriesRecord;

import java.util.List;

/**
 * Routes the sediment load a 2-D connection takes from the mesh over the periods of a run.
 */
public final class SedimentRouting
{
	private static final double MISSING = -3.4028234663852886E38;

	private SedimentRouting()
	{
	}

	/**
	 * Completes the load over its first count periods: a period where the classes of the load
	 * hold values takes their sum as its total; a period without class values keeps the total
	 * the mesh gave it.
	 */
	public static void route( int count, ElementSelectionContext context, ComputeSettings settings,
		SedimentLoadSeries load )
	{
		TimeSeriesRecord total = load.getTotal();
		List< TimeSeriesRecord > grades = load.getGrades();
		int periods = Math.min( count + 1, total.size() );
		for ( int i = 0;  i < periods;  i++ )
		{
			double sum = MISSING;
			for ( int g = 0;  g < Math.min( grades.size(), settings.getClassCount() );  g++ )
			{
				double v = grades.get( g ).getValue( i );
				if ( v != MISSING )
				{
					sum = sum == MISSING ? v : sum + v;
				}
			}
			if ( sum != MISSING )
			{
				total.setValue( i, sum );
			}
		}
	}
}
