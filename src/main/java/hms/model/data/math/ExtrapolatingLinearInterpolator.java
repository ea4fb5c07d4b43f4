package hms.model.data.math;

import org.apache.commons.math3.analysis.UnivariateFunction;

/**
 * Linear interpolation through a table of points that goes on past the table's ends: below the
 * first point and above the last one the function follows the line of the first or last segment
 * (RatingTableHolder reads a rating table beyond its range with it).
 */
public class ExtrapolatingLinearInterpolator
{
	/**
	 * The function through the points (x[i], y[i]); x must increase.
	 * @throws IllegalArgumentException with fewer than two points, arrays of different lengths or
	 * x values that do not increase
	 */
	public UnivariateFunction interpolate( double[] x, double[] y )
	{
		if ( x == null  ||  y == null  ||  x.length != y.length  ||  x.length < 2 )
		{
			throw new IllegalArgumentException( "at least two points with one y for each x are needed" );
		}
		for ( int i = 1;  i < x.length;  i++ )
		{
			if ( !( x[i] > x[i - 1] ) )
			{
				throw new IllegalArgumentException( "x values must increase" );
			}
		}
		final double[] xs = x.clone();
		final double[] ys = y.clone();
		return value ->
		{
			int last = xs.length - 1;
			// the segment the value falls in; the end segments reach past the table
			int i = 1;
			while ( i < last  &&  value > xs[i] )
			{
				i++;
			}
			double slope = ( ys[i] - ys[i - 1] ) / ( xs[i] - xs[i - 1] );
			return ys[i - 1] + slope * ( value - xs[i - 1] );
		};
	}
}
