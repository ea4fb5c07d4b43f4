package hms.model.data.math;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

/**
 * Linear interpolation through a table of points whose x values increase (a storm's cumulative
 * depth at its durations). Before the first point and after the last one the function keeps the
 * first or last y.
 */
public class DataInterpolator implements UnivariateInterpolator {

    /**
     * The function through the points (x[i], y[i]).
     * @throws IllegalArgumentException with no points, arrays of different lengths or x values
     * that do not increase
     */
    @Override
    public UnivariateFunction interpolate(double[] x, double[] y) {
        if (x == null || y == null || x.length != y.length || x.length == 0) {
            throw new IllegalArgumentException("one y for each x, and at least one point, are needed");
        }
        for (int i = 1; i < x.length; i++) {
            if (!(x[i] > x[i - 1])) {
                throw new IllegalArgumentException("x values must increase");
            }
        }
        final double[] xs = x.clone();
        final double[] ys = y.clone();
        return value -> {
            int last = xs.length - 1;
            if (value <= xs[0]) {
                return ys[0];
            }
            if (value >= xs[last]) {
                return ys[last];
            }
            int i = 1;
            while (value > xs[i]) {
                i++;
            }
            return ys[i - 1] + (ys[i] - ys[i - 1]) * (value - xs[i - 1]) / (xs[i] - xs[i - 1]);
        };
    }
}
