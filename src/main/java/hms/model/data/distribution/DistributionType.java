package hms.model.data.distribution;

/** The kinds of probability distribution an uncertain parameter is drawn from. */
public enum DistributionType {
	UNDEFINED,
	BETA,
	CONSTANT,
	EMPIRICAL,
	EXPONENTIAL,
	GAMMA,
	GEV,
	GUMBEL,
	KAPPA,
	LOG_NORMAL,
	NORMAL,
	TRIANGULAR,
	UNIFORM,
	WEIBULL
}
