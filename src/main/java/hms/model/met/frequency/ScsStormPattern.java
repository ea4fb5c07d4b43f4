package hms.model.met.frequency;

/**
 * The SCS (NRCS) 24-hour storm patterns of a hypothetical storm, types I, IA, II and III: the
 * storm's depth, reduced for its area, is spread over 24 hours by the type's dimensionless
 * cumulative rainfall distribution (NRCS TR-55, 1986), read by linear interpolation between the
 * tabulated hours. Each step of the hyetograph holds the depth that falls during the step.
 */
public class ScsStormPattern extends PrecipListener {

    /** The storm lasts 24 hours. */
    private static final int DURATION_MINUTES = 1440;

    private static final double[] HOURS = {
        0.0, 2.0, 4.0, 6.0, 7.0, 8.0, 8.5, 9.0, 9.5, 9.75, 10.0, 10.5, 11.0, 11.5, 11.75, 12.0,
        12.5, 13.0, 13.5, 14.0, 16.0, 20.0, 24.0 };

    /** Cumulative fractions of the 24-hour depth at HOURS, per type. */
    private static final double[] TYPE_I = {
        0.000, 0.035, 0.076, 0.125, 0.156, 0.194, 0.219, 0.254, 0.303, 0.362, 0.515, 0.583, 0.624,
        0.654, 0.669, 0.682, 0.706, 0.727, 0.748, 0.767, 0.830, 0.926, 1.000 };

    private static final double[] TYPE_II = {
        0.000, 0.022, 0.048, 0.080, 0.098, 0.120, 0.133, 0.147, 0.163, 0.172, 0.181, 0.204, 0.235,
        0.283, 0.357, 0.663, 0.735, 0.772, 0.799, 0.820, 0.880, 0.952, 1.000 };

    private static final double[] TYPE_III = {
        0.000, 0.020, 0.043, 0.072, 0.089, 0.115, 0.130, 0.148, 0.167, 0.178, 0.189, 0.216, 0.250,
        0.298, 0.339, 0.500, 0.702, 0.751, 0.785, 0.811, 0.886, 0.957, 1.000 };

    /** Type IA is tabulated at its own hours (its peak comes near hour 8). */
    private static final double[] HOURS_IA = {
        0.0, 2.0, 4.0, 6.0, 7.0, 7.5, 7.75, 8.0, 8.5, 9.0, 9.5, 9.75, 10.0, 10.5, 11.0, 11.5, 11.75,
        12.0, 12.5, 13.0, 13.5, 14.0, 16.0, 20.0, 24.0 };

    private static final double[] TYPE_IA = {
        0.000, 0.050, 0.116, 0.206, 0.268, 0.310, 0.425, 0.480, 0.520, 0.550, 0.577, 0.588, 0.601,
        0.624, 0.641, 0.660, 0.667, 0.676, 0.690, 0.708, 0.722, 0.735, 0.783, 0.868, 1.000 };

    private StormPatternType type = StormPatternType.SCS_TYPE_II;

    public ScsStormPattern(HypotheticalStorm storm) {
        super(storm);
    }

    public ScsStormPattern(ScsStormPattern source, HypotheticalStorm storm) {
        super(source, storm);
        this.type = source.type;
    }

    /** Sets the SCS type (SCS_TYPE_I, SCS_TYPE_IA, SCS_TYPE_II or SCS_TYPE_III). */
    public void setType(StormPatternType type) {
        switch (type) {
            case SCS_TYPE_I, SCS_TYPE_IA, SCS_TYPE_II, SCS_TYPE_III -> this.type = type;
            default -> throw new IllegalArgumentException(type + " is not an SCS storm type");
        }
    }

    @Override
    public StormPatternType getMethodType() {
        return type;
    }

    @Override
    protected int getDurationMinutes() {
        return DURATION_MINUTES;
    }

    /** The fraction of the 24-hour depth fallen by the given hour. */
    double cumulativeFraction(double hour) {
        double[] hours = type == StormPatternType.SCS_TYPE_IA ? HOURS_IA : HOURS;
        double[] fractions = switch (type) {
            case SCS_TYPE_I -> TYPE_I;
            case SCS_TYPE_IA -> TYPE_IA;
            case SCS_TYPE_III -> TYPE_III;
            default -> TYPE_II;
        };
        if (hour <= hours[0]) {
            return fractions[0];
        }
        for (int i = 1; i < hours.length; i++) {
            if (hour <= hours[i]) {
                double w = (hour - hours[i - 1]) / (hours[i] - hours[i - 1]);
                return fractions[i - 1] + w * (fractions[i] - fractions[i - 1]);
            }
        }
        return fractions[fractions.length - 1];
    }

    /**
     * A leading zero and one depth per step of the 24 hours: the storm depth, reduced for the
     * storm area, times the rise of the cumulative distribution over the step.
     */
    @Override
    protected double[] computeHyetograph(int stepMinutes) {
        int stepCount = DURATION_MINUTES / stepMinutes + 1;
        double[] result = new double[stepCount];
        double stormDepth = scaleDepth(getDepthParam().getHecValue().value());
        double prior = 0.0;
        for (int i = 1; i < stepCount; i++) {
            double cumulative = cumulativeFraction(i * stepMinutes / 60.0);
            result[i] = stormDepth * (cumulative - prior);
            prior = cumulative;
        }
        return result;
    }
}
