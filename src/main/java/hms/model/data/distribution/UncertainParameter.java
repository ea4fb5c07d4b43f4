package hms.model.data.distribution;

import hms.model.DoubleParameter;

/**
 * The uncertain parameter a {@link DistributionModel} belongs to, as the 002 distributions see
 * their parent: the context of the distribution, whose parameter is a value range (its default
 * value and the owner that names it in error messages).
 */
public interface UncertainParameter extends ModelContext {

	@Override
	DoubleParameter getParameter();
}
