package hms.model.data.distribution;

/**
 * The Weibull distribution under the name the 001 distributions create it by
 * ({@link ProbabilityDistribution#create}): the 002 {@link WeibullModel} of its shape and scale,
 * for the uncertain parameter that is its context.
 */
public class WeibullDistributionData extends WeibullModel {

    public WeibullDistributionData(ModelContext context, boolean isController) {
        super((UncertainParameter) context, isController);
    }

    public WeibullDistributionData(WeibullDistributionData copyFrom, ModelContext context) {
        super(copyFrom, (UncertainParameter) context);
    }
}
