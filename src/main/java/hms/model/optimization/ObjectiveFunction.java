package hms.model.optimization;

/**
 * The measure of fit a trial minimises, of the computed flow against the observed flow at the
 * trial's element, over the steps where both are known: the sum of absolute residuals, the sum of
 * squared residuals, the peak-weighted root mean square error (each squared residual weighted by
 * (observed + mean observed) / (2 mean observed)), the percent error in peak and the percent error
 * in volume.
 */
public enum ObjectiveFunction {
	SUM_ABSOLUTE_RESIDUALS,
	SUM_SQUARED_RESIDUALS,
	PEAK_WEIGHTED_RMS,
	PERCENT_ERROR_PEAK,
	PERCENT_ERROR_VOLUME;

	private static final double MISSING_LIMIT = -3.0E38;

	/** The measure of the computed against the observed flows, paired by index; NaN with no pair. */
	public double evaluate(double[] computed, double[] observed) {
		int n = 0;
		double sumAbs = 0, sumSq = 0, sumC = 0, sumO = 0, peakC = -Double.MAX_VALUE, peakO = -Double.MAX_VALUE;
		int count = Math.min(computed.length, observed.length);
		for (int i = 0; i < count; i++) {
			double c = computed[i];
			double o = observed[i];
			if (c <= MISSING_LIMIT || o <= MISSING_LIMIT || Double.isNaN(c) || Double.isNaN(o)) {
				continue;
			}
			n++;
			sumAbs += Math.abs(o - c);
			sumSq += (o - c) * (o - c);
			sumC += c;
			sumO += o;
			peakC = Math.max(peakC, c);
			peakO = Math.max(peakO, o);
		}
		if (n == 0) {
			return Double.NaN;
		}
		switch (this) {
			case SUM_ABSOLUTE_RESIDUALS:
				return sumAbs;
			case SUM_SQUARED_RESIDUALS:
				return sumSq;
			case PEAK_WEIGHTED_RMS: {
				double meanO = sumO / n;
				double weighted = 0;
				for (int i = 0; i < count; i++) {
					double c = computed[i];
					double o = observed[i];
					if (c <= MISSING_LIMIT || o <= MISSING_LIMIT || Double.isNaN(c) || Double.isNaN(o)) {
						continue;
					}
					weighted += (o - c) * (o - c) * (o + meanO) / (2.0 * meanO);
				}
				return Math.sqrt(weighted / n);
			}
			case PERCENT_ERROR_PEAK:
				return 100.0 * Math.abs(peakC - peakO) / peakO;
			default:
				return 100.0 * Math.abs(sumC - sumO) / sumO;
		}
	}
}
