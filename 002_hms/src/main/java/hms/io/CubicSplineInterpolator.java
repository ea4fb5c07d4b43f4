package hms.io;

/**
 * Piecewise cubic interpolation through a set of points. The derivative at
 * each point is estimated from the slopes of the neighbouring segments and
 * each interval is then evaluated as a cubic polynomial.
 */
public class CubicSplineInterpolator {
	
	/**
	 * Derivative estimate at each abscissa. The value is the harmonic mean of the
	 * neighbouring segment slopes, or zero where the slopes change sign.
	 */
	private double[] secondDerivatives;
	
	/**
	 * x-coordinate array or abscissas.
	 */
	private double[] xValues;
	
	/**
	 * y-coordinate array or ordinates.
	 */
	private double[] yValues;
	
	/**
	 * Upper index of the interval that is checked first during interpolation.
	 */
	private int searchIndex;
	
	/**
	 * constructor initializes this object on a pair of arrays.
	 * @param xs - x values for the function.
	 * @param ys - y values for function.
	 */
	public CubicSplineInterpolator(double[] xs, double[] ys){
		// The inputs are copied, so later changes to the caller's arrays do not affect
		// interpolation.
		initialize(xs, ys);
	}
	
	/**
	 * responsible for obtaining data points for the instance.
	 * @param xs - the x data values.
	 * @param ys - the y data values, at least as many as the x values.
	 */
	private void initialize(double[] xs, double[] ys 
		){

		// The length comes from xs. A shorter ys throws ArrayIndexOutOfBoundsException, and extra
		// ys values are ignored.
		int length = xs.length;
		xValues = new double[length];
		System.arraycopy(xs, 0, xValues, 0, length);
		yValues = new double[length];
		System.arraycopy(ys, 0, yValues, 0, length);
		secondDerivatives = new double[length];
		// Starting at 1 makes the first interval checked [x0, x1].
		searchIndex = 1;
		computeCoefficients(xValues, yValues);
	}
				
	/**
	 * Computes the derivative estimate at each point from the slopes of the
	 * neighbouring segments.
	 * @param xs - x-ordinates, strictly ascending. 
	 * @param ys - array of corresponding y-ordinates.
	 * @throws IllegalArgumentException - if there are fewer than two points or
	 *  the x values are not strictly ascending.
	 */	
	private void computeCoefficients(double[] xs, double[] ys 
		){
		
		int length = xs.length;
		if (length < 2){
			throw new IllegalArgumentException();
		}
		double slope = 0;
		double dx = xs[1] - xs[0];
		if (dx <= 0){
			throw new IllegalArgumentException();
		}
		else {
			slope = (ys[1] - ys[0]) / dx;
		}
		// With exactly two points this is the single segment slope, and interpolation between them
		// is linear.
		secondDerivatives[0] = slope;
		secondDerivatives[1] = slope;
		if (length > 2){
			boolean signChangeFound = false;
			double lastSlope = 0;
			for (int i = 0; i < length; i++){
				secondDerivatives[i] = 0;
				int index = i;
				double leftSlope;
				double rightSlope;
				if (i < length - 1){
					// At i == 1, the values left by i == 0 are reused: lastSlope holds segment
					// [x0,x1] and slope holds segment [x1,x2].
					if (i != 1){
						signChangeFound = false;
						if (i == 0){
							index = 1;
						}
						lastSlope = slope;
						dx = xs[index + 1] - xs[index];
						if (dx <= 0){
							throw new IllegalArgumentException();
						}
						else {
							slope = (ys[index + 1] - ys[index]) / dx;
						}
					}
					leftSlope = lastSlope;
					rightSlope = slope;
					// The derivative stays zero where the slopes do not share a sign
					if (!((lastSlope < 0 && slope < 0) || (lastSlope > 0 && slope > 0))){
						signChangeFound = true;
						if (i > 0){
							continue;
						}
					}
					// The missing left slope is extrapolated as 2*s0 - s1 or damped. For s0 = 1,
					// s1 = 3 the damped value is 1/(2/1 - 1/3) = 0.6, and the derivative is the
					// harmonic mean of 0.6 and 1, which is 0.75.
					if (i == 0){
						rightSlope = lastSlope;
						leftSlope = 2.0 * lastSlope - slope;
						if (!signChangeFound 
							&& Math.abs(lastSlope) < Math.abs(slope)
							){
							if (lastSlope != 0 && slope != 0){
								double d = 2.0/lastSlope - 1.0/slope; 
								if (d == 0){
									// Avoids division by zero when 2/s0 equals 1/s1, which happens
									// when s1 = s0/2.
									d = 1.e-6;
								}
								leftSlope = 1.0 / d;
							}
						}
					}
				}
				else {
					// The last point mirrors the first: the missing right slope is 2*s_last -
					// s_prev, or the damped form when the last segment is the flatter one.
					leftSlope = slope;
					rightSlope = 2.0 * slope - lastSlope;
					if (!signChangeFound 
						&& Math.abs(slope) < Math.abs(lastSlope)
						){
						if (lastSlope != 0 && slope != 0){
							double d = 2.0/slope - 1.0/lastSlope; 
							if (d == 0){
								d = 1.e-6;
							}
							rightSlope = 1.0 / d;
						}
					}
				}
				if (leftSlope != 0 && rightSlope != 0){
					// Harmonic mean 2ab/(a+b), biased toward the smaller slope. For example,
					// slopes 1 and 3 give 1.5. Opposite signs make d zero and leave the derivative
					// at 0.
					double d = 0.5 / leftSlope + 0.5 / rightSlope;
					if (d != 0){
						secondDerivatives[i] = 1.0 / d;
					}
				}
			}
		}
	}

	/**
	 * Throws IllegalArgumentException for x outside the x range unless extrapolate is true.
	 */
	public double interpolate(double x, boolean extrapolate){
		
		/*
		 * Evaluates the cubic polynomial of the interval that contains x.
		 * Outside the range the value is extrapolated linearly if allowed.
		 */
		
		int length = xValues.length;
		double s2 = secondDerivatives[0];
		// left end of range
		if (x < xValues[0]){
			if (extrapolate){
				// Beyond either end, the line uses the end point's derivative estimate, not the
				// end segment's slope.
				return linearValue(0, x);
			}
			else {
				throw new IllegalArgumentException();
			}
		}
		// right end of range
		else if (x > xValues[length - 1]){
			if (extrapolate){
				return linearValue(length - 1, x);
			}
			else {
				throw new IllegalArgumentException();
			}
		}
		else if (length == 2){
			return linearValue(0, x);
		}
		else {
			for (int i = 1; i < length; i++){
				// searchIndex persists between calls, so ascending queries find their interval
				// without rescanning. The scan wraps to 1 and checks each interval once, so only a
				// NaN x reaches the NaN return.
				if (xValues[searchIndex - 1] <= x
					&& x <= xValues[searchIndex]
				){
					int index = searchIndex - 1;
					double t = x - xValues[index];
					double dy = yValues[index + 1] - yValues[index];
					double dx = xValues[index + 1] - xValues[index];
					// Hermite form with p, q the end derivatives and m = dy/dx: y0 + p t + ((3m -
					// 2p - q)/dx) t^2 + ((p + q - 2m)/dx^2) t^3. It gives y1 with slope q at t =
					// dx.
					double s3 = (3.0 * dy / dx 
						- 2.0 * secondDerivatives[index]
						- secondDerivatives[index + 1])
						/ dx;
					double cubic = (secondDerivatives[index]
						+ secondDerivatives[index + 1] - 2.0 * dy / dx 
						) / Math.pow(dx, 2);
					double value = yValues[index] + secondDerivatives[index] * t 
						+ s3 * Math.pow(t, 2) 
						+ cubic * Math.pow(t, 3);
					double derivative = secondDerivatives[index]
						+ 2.0 * s3 * t
						+ 3.0 * cubic * Math.pow(t, 2);
					return value;
				}
				else {
					int next = searchIndex + 1;
					searchIndex = next;
					if (searchIndex > length - 1){
						searchIndex = 1;
					}
				}
			}
			return Double.NaN;
		}
	}
	
	/**
	 * A straight line through point index, using that point's derivative estimate as the slope.
	 */
	private double linearValue(int index, double x){
		
		return yValues[index] + (x - xValues[index]) 
			* secondDerivatives[index];
	}
}
