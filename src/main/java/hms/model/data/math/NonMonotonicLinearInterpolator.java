package hms.model.data.math;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

/**
 * Linear interpolation through points taken in the order given, whose x values need not increase
 * everywhere (a storm hyetograph whose start may coincide with the day's start, or whose end may
 * pass the window's end). A value is read on the first segment, in that order, whose x range
 * holds it; segments of no width are skipped. Outside every segment the function keeps the y of
 * the nearer end point.
 */
public class NonMonotonicLinearInterpolator implements UnivariateInterpolator {

    /**
     * The function through the points (x[i], y[i]) in their order.
     * @throws IllegalArgumentException with no points or arrays of different lengths
     */
    @Override
    public UnivariateFunction interpolate(double[] x, double[] y) {
        if (x == null || y == null || x.length != y.length || x.length == 0) {
            throw new IllegalArgumentException("one y for each x, and at least one point, are needed");
        }
        final double[] xs = x.clone();
        final double[] ys = y.clone();
        return value -> {
            for (int i = 1; i < xs.length; i++) {
                double a = xs[i - 1];
                double b = xs[i];
                if (a == b) {
                    continue;
                }
                if ((value >= a && value <= b) || (value <= a && value >= b)) {
                    return ys[i - 1] + (ys[i] - ys[i - 1]) * (value - a) / (b - a);
                }
            }
            int last = xs.length - 1;
            return Math.abs(value - xs[0]) <= Math.abs(value - xs[last]) ? ys[0] : ys[last];
        };
    }
}
