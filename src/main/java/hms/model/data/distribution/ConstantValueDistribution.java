/*
 * Models a point mass at one fixed value as a commons-math real distribution, so code that samples
 * from or takes quantiles of any AbstractRealDistribution can treat a fixed value the same way.
 */
package hms.model.data.distribution;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.random.Well19937c;

/** The distribution of a value that never varies: every quantile is the value. */
class ConstantValueDistribution extends AbstractRealDistribution {
	private static final long serialVersionUID = 1L;

	private final double value;

	ConstantValueDistribution(double value) {
		// The generator feeds the inherited sample method, which inverts the cumulative
		// probability; since every quantile is value, each sample is value too.
		super(new Well19937c());
		this.value = value;
	}

	@Override
	public double cumulativeProbability(double x) {
		// A step at value: with value 5, x of 4.9 gives 0 and x of 5 gives 1.
		return x < value ? 0.0 : 1.0;
	}

	@Override
	public double inverseCumulativeProbability(double p) {
		return value;
	}

	@Override
	public double density(double x) {
		return x == value ? Double.POSITIVE_INFINITY : 0.0;
	}

	@Override
	public double getNumericalMean() {
		return value;
	}

	@Override
	public double getNumericalVariance() {
		return 0.0;
	}

	@Override
	public double getSupportLowerBound() {
		return value;
	}

	@Override
	public double getSupportUpperBound() {
		return value;
	}

	@Override
	public boolean isSupportLowerBoundInclusive() {
		return true;
	}

	@Override
	public boolean isSupportUpperBoundInclusive() {
		return true;
	}

	@Override
	public boolean isSupportConnected() {
		return true;
	}
}
