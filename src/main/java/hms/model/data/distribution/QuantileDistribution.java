package hms.model.data.distribution;

import java.util.function.DoubleUnaryOperator;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.random.Well19937c;

/**
 * A continuous distribution given by its cumulative distribution and quantile functions, for the
 * distributions commons-math lacks (generalized extreme value, kappa); the density is the
 * derivative of the cumulative distribution, by central differences.
 */
class QuantileDistribution extends AbstractRealDistribution {
	private static final long serialVersionUID = 1L;

	private final DoubleUnaryOperator cdf;
	private final DoubleUnaryOperator quantile;

	private QuantileDistribution(DoubleUnaryOperator cdf, DoubleUnaryOperator quantile) {
		super(new Well19937c());
		this.cdf = cdf;
		this.quantile = quantile;
	}

	/** The generalized extreme value distribution; the Gumbel where the shape is 0. */
	static QuantileDistribution gev(double location, double scale, double shape) {
		if (shape == 0) {
			return new QuantileDistribution(x -> Math.exp(-Math.exp(-(x - location) / scale)),
					p -> location - scale * Math.log(-Math.log(p)));
		}
		return new QuantileDistribution(x -> {
			double t = 1 + shape * (x - location) / scale;
			return t <= 0 ? (shape > 0 ? 0.0 : 1.0) : Math.exp(-Math.pow(t, -1 / shape));
		}, p -> location + scale / shape * (Math.pow(-Math.log(p), -shape) - 1));
	}

	/** Hosking's four-parameter kappa distribution; where h is 0, the GEV of shape -k; where k is 0, his limit x(F) = xi - alpha ln((1 - F^h) / h). */
	static QuantileDistribution kappa(double location, double scale, double k, double h) {
		if (h == 0) {
			return gev(location, scale, -k);
		}
		return new QuantileDistribution(x -> {
			double t = 1 - k * (x - location) / scale;
			if (t <= 0) {
				return k > 0 ? 1.0 : 0.0;
			}
			double u = 1 - h * (k == 0 ? Math.exp(-(x - location) / scale) : Math.pow(t, 1 / k));
			return u <= 0 ? 0.0 : Math.min(1.0, Math.pow(u, 1 / h));
		}, p -> k == 0 ? location - scale * Math.log((1 - Math.pow(p, h)) / h)
				: location + scale / k * (1 - Math.pow((1 - Math.pow(p, h)) / h, k)));
	}

	@Override
	public double cumulativeProbability(double x) {
		return cdf.applyAsDouble(x);
	}

	@Override
	public double inverseCumulativeProbability(double p) {
		return quantile.applyAsDouble(p);
	}

	@Override
	public double density(double x) {
		double h = Math.max(1.0E-6, Math.abs(x) * 1.0E-6);
		return (cdf.applyAsDouble(x + h) - cdf.applyAsDouble(x - h)) / (2 * h);
	}

	@Override
	public double getNumericalMean() {
		return Double.NaN;
	}

	@Override
	public double getNumericalVariance() {
		return Double.NaN;
	}

	@Override
	public double getSupportLowerBound() {
		return inverseCumulativeProbability(0.0);
	}

	@Override
	public double getSupportUpperBound() {
		return inverseCumulativeProbability(1.0);
	}

	@Override
	public boolean isSupportLowerBoundInclusive() {
		return false;
	}

	@Override
	public boolean isSupportUpperBoundInclusive() {
		return false;
	}

	@Override
	public boolean isSupportConnected() {
		return true;
	}
}
